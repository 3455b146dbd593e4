/*
 * Serves the resource display method channel, keeping one display controller per Flutter texture.
 * initialize creates a surface texture, starts a controller drawing into it and returns the
 * texture id. The Dart side passes that id back as id to resize, dispose and engineApi.
 * _controllers maps the id to its texture entry and controller, so those three calls need an id
 * that initialize returned and dispose has not yet removed.
 */
package com.lansavio.flutter_sinaix

import android.app.Activity
import android.content.Context
import android.util.LongSparseArray
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.view.TextureRegistry
import io.flutter.view.TextureRegistry.SurfaceTextureEntry

class SinaiXResourceDisplayPlugin(
    activity: Activity,
    context: Context,
    channel: MethodChannel,
    private val _textureRegistry: TextureRegistry,
) : SinaiXPlugin(activity,
        context,
        channel) {
    companion object {
        private val TAG = SinaiXResourceDisplayPlugin::class.qualifiedName!!

        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "com.lansavio.sinaix.resourcedisplay")
            channel.setMethodCallHandler(SinaiXResourceDisplayPlugin(registrar.activity(), registrar.context(), channel, registrar.textures()))
        }
    }

    /**
     * Keyed by texture id; each value pairs the registry entry, needed to release the texture,
     * with the controller drawing into it.
     */
    private val _controllers = LongSparseArray<Pair<SurfaceTextureEntry, SinaiXResourceDisplayController>>()

    override fun onMethodCall(call: MethodCall, result: Result) {
        val map = call.arguments as Map<String, Any>
        when (call.method) {
            "initialize" -> {
                val entry = _textureRegistry.createSurfaceTexture();
                val surfaceTexture = entry.surfaceTexture();
                val width = (map.getValue("width") as Number).toInt()
                val height = (map.getValue("height") as Number).toInt()
                val devicePixelRatio = (map.getValue("devicePixelRatio") as Number).toFloat()
                // Assets are read from flutter_sinaix/assets under the external data directory; a
                // null directory makes the !! throw before the controller is created.
                val sinaiXAssetsPath = SinaiXAssetsUtil.getExternalDataDirectory()!!.absolutePath + "/flutter_sinaix/assets";
                val controller = SinaiXResourceDisplayController(entry.id(), m_context, surfaceTexture, width, height, devicePixelRatio, sinaiXAssetsPath, m_channel)
                // start() is called before the controller is stored and before its id is returned
                // to Dart.
                controller.start()
                _controllers.put(entry.id(), Pair(entry, controller))
                result.success(entry.id())
            }
            "dispose" -> {
                val textureId = (map.getValue("id") as Number).toLong()
                SinaiXLogger.i(TAG, "Disposing SinaiXController ${textureId}.")
                // LongSparseArray.get returns null for an unknown id, so the destructuring needs
                // an id that is still registered.
                val (surfaceEntry, controller) = _controllers.get(textureId);
                // The controller is disposed before the texture it draws into is released, and
                // then the map entry is dropped so the id no longer resolves.
                controller.onDispose()
                surfaceEntry.release()
                this._controllers.delete(textureId)
                result.success(null)
            }
            "resize" -> {
                val textureId = (map.getValue("id") as Number).toLong()
                val (_, controller) = _controllers.get(textureId);
                val width = (map.getValue("width") as Number).toInt()
                val height = (map.getValue("height") as Number).toInt()
                val devicePixelRatio = (map.getValue("devicePixelRatio") as Number).toFloat()
                controller.resize(width, height, devicePixelRatio)
                result.success(null)
            }
            "engineApi" -> {
                val textureId = (map.getValue("id") as Number).toLong()
                val methodName = map.getValue("method") as String
                // data is optional and defaults to an empty string, e.g. a call that sends only id
                // and method passes "" as the JSON data.
                val jsonData = (map.getOrElse("data", { "" }) as String)
                val (_, controller) = _controllers.get(textureId);
                // result is answered by the callback passed to the controller, not directly in
                // this branch.
                controller.callEngineApi(methodName, jsonData, { resultString -> result.success(resultString) });
            }
            else -> result.notImplemented()
        }
    }
}
