/*
 * Base for the plugins: the companion loads the "sinaiXFlutter" native library once, and each
 * construction copies the packaged Flutter assets to external storage, then passes that location
 * and the activity to native initialization.
 */
package com.lansavio.flutter_sinaix

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.MethodChannel

abstract class SinaiXPlugin(
    m_activity: Activity,
    protected val m_context : Context,
    protected val m_channel : MethodChannel)
    : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * The native methods declared below and in subclasses can only be bound after this library
         * has loaded.
         */
        init {
            System.loadLibrary("sinaiXFlutter")
        }
    }

    private external fun nativeInitialize(assetsLocation : String, activity : Activity)

    init {
        // The copy must finish before nativeInitialize, which receives the copied location as its
        // assets path.
        SinaiXAssetsUtil.CopyAssets(
            m_context,
            "flutter_assets/packages/flutter_sinaix",
            "flutter_sinaix")

        nativeInitialize(
            SinaiXAssetsUtil.getExternalDataDirectory()!!.absolutePath + "/flutter_sinaix/assets",
            m_activity
        )
    }
}
