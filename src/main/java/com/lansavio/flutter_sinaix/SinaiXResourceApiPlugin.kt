/*
 * Serves the resource API method channel by answering getTableOfContentsEntry. onMethodCall
 * unpacks the Dart arguments, the native lookup runs on a dedicated HandlerThread, and the decoded
 * string reply is posted back to the main looper before result.success is called. uiHandler and
 * bgHandler are shared by every call, so lookups run one at a time in arrival order.
 */
package com.lansavio.flutter_sinaix

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class SinaiXResourceApiPlugin(
    activity: Activity,
    context: Context,
    channel: MethodChannel,
) : SinaiXPlugin(activity,
                    context,
                    channel) {

    companion object {
        /**
         * Creates the channel under its fixed name and makes a new plugin instance its handler;
         * the Dart side must use the same channel name.
         */
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "com.lansavio.sinaix.resourceapi")
            channel.setMethodCallHandler(SinaiXResourceApiPlugin(registrar.activity(), registrar.context(), channel))
        }
    }

    private val uiHandler = Handler(Looper.getMainLooper())
    private val bgThread = HandlerThread("com.lansavio.sinaix.resourceapi")
    init {
        if (!bgThread.isAlive) bgThread.start()
    }
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so bgThread.looper
     * is available here only because the init block above has already started the thread.
     */
    private val bgHandler = Handler(bgThread.looper) // This must be the last field after bgThread

    external private fun nativeGetTableOfContentsEntry(
        resourcePath: String,
        licensesDirectory: String,
        userId: String,
        isLocal: Boolean,
        entryId: Long,
    ): ByteArray

    private fun getTableOfContentsEntry(
        result: Result,
        resourcePath: String,
        licensesDirectory: String,
        userId: String,
        isLocal: Boolean,
        entryId: Long,
    ) {
        // Runs the blocking native call off the main thread; the reply goes back through uiHandler
        // because a method channel result must be answered on the main thread.
        bgHandler.post {
            val data = nativeGetTableOfContentsEntry(
                    resourcePath,
                    licensesDirectory,
                    userId,
                    isLocal,
                    entryId,
            )
            val value = JniUtil.byteArrayToString(data)
            uiHandler.post {
                result.success(value)
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Every call must carry a map of arguments; getValue throws if a key is missing, and the
        // casts throw on other types.
        val map = call.arguments as Map<String, Any>
        when (call.method) {
            "getTableOfContentsEntry" -> {
                // entryId is read as Number because the codec may deliver an Int or a Long, e.g. 5
                // can arrive as an Int and becomes 5L here.
                val entryId = (map.getValue("entryId") as Number).toLong()
                val resourcePath = map.getValue("resourcePath") as String
                val licensesDirectory = map.getValue("licensesDirectory") as String
                val userId = map.getValue("userId") as String
                // isLocal is always passed as true from this handler.
                getTableOfContentsEntry(result, resourcePath, licensesDirectory, userId, true, entryId)
            }
            else -> result.notImplemented()
        }
    }
}
