/*
 * Writes each message to Android's Log and also forwards it on the "com.lansavio.sinaix.logger"
 * channel as a "d", "i" or "e" call carrying a "message" map. Forwarding is posted to a
 * main-looper Handler, so the channel is invoked on the main thread whatever thread logs. Until
 * registerWith sets the channel, ?. skips forwarding and only Log receives the message.
 */
package com.lansavio.flutter_sinaix

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

object SinaiXLogger : MethodChannel.MethodCallHandler {

    private var channel : MethodChannel? = null
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Only "initialized" is answered, with success and no value; any other call is reported as not
     * implemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initialized" -> {
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    fun d(tag : String, msg: String) {
        uiHandler.post { channel?.invokeMethod("d", mapOf("message" to msg)) }
        Log.d(tag, msg)
    }

    fun i(tag : String, msg: String) {
        uiHandler.post { channel?.invokeMethod("i", mapOf("message" to msg)) }
        Log.i(tag, msg)
    }

    fun e(tag : String, msg: String, tr: Throwable?) {
        // The throwable is appended to the forwarded text; a null one appears as the word "null",
        // for example "load failed null".
        uiHandler.post { channel?.invokeMethod("e", mapOf("message" to "$msg ${tr.toString()}")) }
        Log.e(tag, msg, tr)
    }

    fun registerWith(registrar: PluginRegistry.Registrar) {
        channel = MethodChannel(registrar.messenger(), "com.lansavio.sinaix.logger")
        channel?.setMethodCallHandler(this)
    }
}
