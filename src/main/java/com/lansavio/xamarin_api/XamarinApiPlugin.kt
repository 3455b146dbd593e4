/*
 * Bridges the Flutter channel "xamarin_api" to XamarinApi. Each "makeRequest" call runs on a
 * pooled worker thread. The first one made while an activity is attached loads the runtime and
 * registers handlers that relay Xamarin callbacks and log lines back over the same channel.
 * Replies reach Dart through XamarinApiResponseImpl or the error path, and channel traffic is
 * posted to the main looper. The activity lifecycle callbacks keep the context that initialization
 * needs.
 */
package com.lansavio.xamarin_api

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.lansavio.xamarin.XamarinApi
import com.lansavio.xamarin.XamarinApiRuntime

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

import java.util.concurrent.Executors

class XamarinApiPlugin: FlutterPlugin, ActivityAware, MethodCallHandler {
    private lateinit var channel : MethodChannel

    /**
     * Channel calls and results are posted through this main-looper handler, because Flutter
     * expects them on the platform thread while requests and callbacks arrive on other threads.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    private var context: Context? = null
    /**
     * A cached pool starts threads as needed, so several requests can run at once with no ordering
     * between them.
     */
    private val threadPool = Executors.newCachedThreadPool()
    private lateinit var xamarinRuntime: XamarinApiRuntime

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // A fresh runtime per engine attachment starts uninitialized, so the first request after
        // attaching loads and registers handlers again.
        xamarinRuntime = XamarinApiRuntime()
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "xamarin_api")
        channel.setMethodCallHandler(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Arguments are cast to a String map for every call; getValue below throws if api, method
        // or request is absent, and that is answered as an error.
        val args = call.arguments as Map<String, String>
        when (call.method) {
            "makeRequest" -> {
                threadPool.submit {
                    try {
                        // With no activity attached, initialization is skipped, and until the
                        // runtime has loaded the request is answered with an error.
                        context?.let {
                            // After the first successful load this returns at once, so the
                            // handlers below are registered only once per runtime.
                            xamarinRuntime.ensureInitialized(it.applicationContext) {
                                XamarinApi.instance().setCallbackHandler(
                                    CallbackHandler { api, method, request ->
                                        uiHandler.post {
                                            channel.invokeMethod(
                                                "handleCallback",
                                                mapOf("api" to api,
                                                    "method" to method,
                                                    "request" to request))
                                        }
                                    })
                                XamarinApi.instance().setLogHandler(
                                    LogHandler { level, message ->
                                        uiHandler.post {
                                            channel.invokeMethod(
                                                "handleXamarinLog",
                                                mapOf("level" to level,
                                                    "message" to message)
                                            )
                                        }
                                    })
                            }
                        }
                        // Once the flag is true, requests keep working even after the activity
                        // detaches, since the context is only needed for loading.
                        check(xamarinRuntime.initialized) { "The Xamarin runtime is not loaded" }
                        // The worker returns right after handing off; the Dart result is answered
                        // later, when XamarinApi calls success on the wrapper.
                        XamarinApi.instance().handleRequest(args.getValue("api"),
                        args.getValue("method"),
                        args.getValue("request"),
                        XamarinApiResponseImpl(result))
                    } catch (e: Exception) {
                        // A missing argument or a failing call is answered as an error, on the
                        // main thread.
                        uiHandler.post { result.error("Error making request", e.message, null) }
                    }
                }
            }
            else -> {
                // Any method name other than "makeRequest" is reported as not implemented to Dart.
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops new calls from Dart.
        channel.setMethodCallHandler(null)
    }

    /**
     * The context is cleared, so requests made before any reattach cannot trigger initialization.
     */
    override fun onDetachedFromActivity() {
        context = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The activity is stored, but only its application context is handed to the runtime.
        context = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        context = binding.activity
    }

    /**
     * Clearing it during a configuration change means a first request made mid-rotation fails
     * rather than loads.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        context = null
    }
}
