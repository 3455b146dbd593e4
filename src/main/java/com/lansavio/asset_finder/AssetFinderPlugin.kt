/*
 * Answers "locateAsset" calls on the "asset_finder" channel by copying the named asset into app
 * storage through AssetUtility and replying with the resulting path. registerWith binds a handler
 * that keeps the registrar used for each copy.
 */
package com.lansavio.asset_finder

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class AssetFinderPlugin(private val m_registrar: PluginRegistry.Registrar) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "locateAsset") {
            val arguments = call.arguments as Map<String, Any?>
            // getValue throws if a key is absent, so callers must send key, package and
            // copyRecursive; only package may be null.
            val assetName = arguments.getValue("key") as String
            val assetPackage = arguments.getValue("package") as String?
            val copyRecursive = arguments.getValue("copyRecursive") as Boolean
            result.success(AssetUtility.filePathForAsset(assetName, m_registrar, assetPackage, copyRecursive))
        } else {
            result.notImplemented()
        }
    }

    companion object {
        /** Plugin registration.  */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "asset_finder")
            channel.setMethodCallHandler(AssetFinderPlugin(registrar))
        }
    }
}
