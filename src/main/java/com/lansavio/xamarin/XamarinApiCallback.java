/*
 * Abstract Java peer accepted by XamarinApi.setCallbackHandler; its handleCallback passes an
 * endpoint, a method and a value string to the managed method registered when the class loads.
 */
package com.lansavio.xamarin;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public abstract class XamarinApiCallback implements IGCUserPeer {
    public static final String __md_methods;

    /**
     * Lazily created list that keeps objects given to monodroidAddReference reachable until
     * monodroidClearReferences empties it.
     */
    private ArrayList refList;

    private native void n_HandleCallback(String endpoint, String method, String value);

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
        // Single entry whose signature takes three Strings and returns void, matching
        // n_HandleCallback.
        __md_methods = "n_HandleCallback:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:__export__\n";
        mono.android.Runtime.register("XamarinApiCallback, Android.Api", XamarinApiCallback.class, XamarinApiCallback.__md_methods);
    }

    public XamarinApiCallback() {
        super();
        if(this.getClass() == XamarinApiCallback.class) {
            TypeManager.Activate("XamarinApiCallback, Android.Api", "", this, new Object[0]);
        }
    }

    /**
     * Forwards all three arguments unchanged, with no null checks on the Java side.
     */
    public void handleCallback(String endpoint, String method, String value) {
        this.n_HandleCallback(endpoint, method, value);
    }
}
