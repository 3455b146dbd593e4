/*
 * Abstract Java peer accepted by XamarinApi.setLogHandler; handleCallback forwards a level string
 * and a message string to the managed n_HandleCallback registered when the class loads.
 */
package com.lansavio.xamarin;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public abstract class XamarinLogCallback implements IGCUserPeer {
    public static final String __md_methods;

    private ArrayList refList;

    private native void n_HandleCallback(String level, String message);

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
        // Declares a two-String void signature; it shares its name with the three-argument method
        // in XamarinApiCallback but belongs to a separate class, so the two registrations do not
        // collide.
        __md_methods = "n_HandleCallback:(Ljava/lang/String;Ljava/lang/String;)V:__export__\n";
        mono.android.Runtime.register("XamarinLogCallback, Android.Api", XamarinLogCallback.class, XamarinLogCallback.__md_methods);
    }

    public XamarinLogCallback() {
        super();
        if(this.getClass() == XamarinLogCallback.class) {
            TypeManager.Activate("XamarinLogCallback, Android.Api", "", this, new Object[0]);
        }
    }

    /**
     * Passes level and message through in the same order the native method declares them.
     */
    public void handleCallback(String level, String message) {
        this.n_HandleCallback(level, message);
    }
}
