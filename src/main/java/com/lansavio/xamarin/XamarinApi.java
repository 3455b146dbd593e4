/*
 * Acts as the Java-side peer of a Mono managed type: loading the class registers its four native
 * methods with the Mono runtime, constructing it activates the managed object, and each public
 * method forwards its arguments to the matching native method. A request carries endpoint, method
 * and body strings plus a XamarinApiResponse, while callback and log handlers are handed over
 * through their own setters.
 */
package com.lansavio.xamarin;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class XamarinApi implements IGCUserPeer {
    public static final String __md_methods;

    /**
     * Created on the first monodroidAddReference and only emptied, never reset to null, by
     * monodroidClearReferences.
     */
    private ArrayList refList;

    private native void n_HandleRequest(String endpoint, String method, String body, XamarinApiResponse response);

    private static native XamarinApi n_Instance();

    private native void n_SetCallbackHandler(XamarinApiCallback cb);

    private native void n_SetLogHandler(XamarinLogCallback cb);

    @Override  // mono.android.IGCUserPeer
    public void monodroidAddReference(Object obj) {
        if(this.refList == null) {
            this.refList = new ArrayList();
        }
        this.refList.add(obj);
    }

    @Override  // mono.android.IGCUserPeer
    public void monodroidClearReferences() {
        if(this.refList != null) {
            this.refList.clear();
        }
    }

    static {
        // One newline-terminated entry per native method: name, JNI signature, then the __export__
        // marker; each must match a native declaration above.
        __md_methods = "n_Instance:()Lcom/lansavio/xamarin/XamarinApi;:__export__\nn_HandleRequest:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/lansavio/xamarin/XamarinApiResponse;)V:__export__\nn_SetCallbackHandler:(Lcom/lansavio/xamarin/XamarinApiCallback;)V:__export__\nn_SetLogHandler:(Lcom/lansavio/xamarin/XamarinLogCallback;)V:__export__\n";
        mono.android.Runtime.register("Android.Application.XamarinApi, Android.Application", XamarinApi.class, XamarinApi.__md_methods);
    }

    public XamarinApi() {
        super();
        // Activation runs only for an exact XamarinApi, not for a subclass instance.
        if(this.getClass() == XamarinApi.class) {
            TypeManager.Activate("Android.Application.XamarinApi, Android.Application", "", this, new Object[0]);
        }
    }

    public static XamarinApi instance() {
        return XamarinApi.n_Instance();
    }

    public void handleRequest(String endpoint, String method, String body, XamarinApiResponse callback) {
        this.n_HandleRequest(endpoint, method, body, callback);
    }

    public void setCallbackHandler(XamarinApiCallback cb) {
        this.n_SetCallbackHandler(cb);
    }

    public void setLogHandler(XamarinLogCallback cb) {
        this.n_SetLogHandler(cb);
    }
}
