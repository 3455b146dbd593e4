/*
 * Dispatches calls on the "com.lansavio.sinaix.editor" channel to editor controllers, each keyed
 * by the id of the Flutter surface texture it draws into. "initialize" creates the texture and
 * controller, starts the controller, stores both and returns the id to Dart. "resize", "engineApi"
 * and "dispose" look the pair up by that id. "dispose" is the last valid call for an id: it tells
 * the controller, releases the texture entry and removes the pair. The block comment below lists
 * each call's argument map.
 */
package com.lansavio.flutter_sinaix

import android.app.Activity
import android.content.Context
import android.util.LongSparseArray
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.view.TextureRegistry

/*
initialize:
{
    width: number,
    height: number,
    devicePixelRatio: number
}

resize:
{
    id: number,
    width: number,
    height: number,
    devicePixelRatio: number
}

engineApi:
{
    id: number,
    method: string,
    data: string
}

dispose:
{
    id: number
}

*/

class SinaiXEditorPlugin(
        activity: Activity,
        context: Context,
        channel: MethodChannel,
        private val _textureRegistry: TextureRegistry)
    : SinaiXPlugin(activity, context, channel) {

    /**
     * Holds the texture entry next to its controller so that dispose can release both under the
     * same id.
     */
    private val _controllers = LongSparseArray<Pair<TextureRegistry.SurfaceTextureEntry, SinaiXEditorController>>()

    companion object {
        private val TAG = className<SinaiXEditorPlugin>()

        // Registers through the v1 Registrar, which supplies the activity, context, messenger and
        // texture registry.
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "com.lansavio.sinaix.editor")

            channel.setMethodCallHandler(
                SinaiXEditorPlugin(registrar.activity(), registrar.context(), channel, registrar.textures())
            )
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every branch reads this as a map of named arguments, so each call from Dart must send a
        // map.
        val arguments = call.arguments as Map<String, Any>

        when(call.method) {

            "initialize" -> {
                val entry = _textureRegistry.createSurfaceTexture()
                val texture = entry.surfaceTexture()

                // Reading through Number accepts both ints and doubles from Dart; for example
                // 300.0 becomes 300, and 299.7 is truncated to 299.
                val width = (arguments.getValue("width") as Number).toInt()
                val height = (arguments.getValue("height") as Number).toInt()
                val devicePixelRatio  = (arguments.getValue("devicePixelRatio") as Number).toFloat()

                // The assets path is the same one SinaiXPlugin passes to nativeInitialize, so the
                // editor reads the assets copied there.
                val controller = SinaiXEditorController(
                    entry.id(),
                    m_context,
                    texture,
                    width,
                    height,
                    devicePixelRatio,
                    SinaiXAssetsUtil.getExternalDataDirectory()!!.absolutePath + "/flutter_sinaix/assets",
                    m_channel
                )
                controller.start()
                _controllers.put(entry.id(), Pair(entry, controller))
                // The texture id doubles as the editor id that Dart must pass to every later call.
                result.success(entry.id())
            }
            "resize" -> {
                val id = (arguments.getValue("id") as Number).toLong()

                // The id must be one returned by "initialize" that has not yet been disposed.
                val editor = _controllers.get(id).second
                val newWidth  = (arguments.getValue("width") as Number).toInt()
                val newHeight  = (arguments.getValue("height") as Number).toInt()
                val newDevicePixelRatio  = (arguments.getValue("devicePixelRatio") as Number).toFloat()

                editor.resize(newWidth, newHeight, newDevicePixelRatio)
                result.success(null)
            }
            "engineApi" -> {
                val id = (arguments.getValue("id") as Number).toLong()
                val method = arguments.getValue("method") as String
                // "data" is optional; a missing or null value is sent to the engine as an empty
                // string.
                val data = (arguments.get("data") ?: "") as String

                // The result is answered from the callback, not when this branch returns.
                _controllers.get(id).second.callEngineApi(method, data) {
                    result.success(it)
                }
            }
            "dispose" -> {
                // Release the texture identifier and surface.
                val id = (arguments.getValue("id") as Number).toLong()

                SinaiXLogger.i(TAG, "Disposing SinaiXController ${id}.")

                val controller = _controllers.get(id)
                // The controller is notified before its texture entry is released, and the pair is
                // removed from the map afterwards, so the id is unusable from then on.
                controller.first.apply {
                    controller.second.onDispose()
                    release()
                }
                _controllers.delete(id)

                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
