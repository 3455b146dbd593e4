/*
 * Abstract Java peer passed as the last argument of XamarinApi.handleRequest; calling success
 * hands one message string to the managed n_Success registered at class load.
 */
package com.lansavio.xamarin;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public abstract class XamarinApiResponse implements IGCUserPeer {
    public static final String __md_methods;

    private ArrayList refList;

    private native void n_Success(String message);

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
        __md_methods = "n_Success:(Ljava/lang/String;)V:__export__\n";
        // The managed type name registered here includes the Android.Api namespace, and the same
        // string is used for activation below, so the two must change together.
        mono.android.Runtime.register("Android.Api.XamarinApiResponse, Android.Api", XamarinApiResponse.class, XamarinApiResponse.__md_methods);
    }

    public XamarinApiResponse() {
        super();
        if(this.getClass() == XamarinApiResponse.class) {
            TypeManager.Activate("Android.Api.XamarinApiResponse, Android.Api", "", this, new Object[0]);
        }
    }

    /**
     * Forwards the message unchanged to the native method.
     */
    public void success(String message) {
        this.n_Success(message);
    }
}
