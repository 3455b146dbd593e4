/*
 * Gives Flutter's plugin registrar a single static entry point, which passes it on to the logger,
 * resource display, resource API and editor plugins in that order.
 */
package com.lansavio.flutter_sinaix

import android.content.Context

import io.flutter.plugin.common.PluginRegistry

class FlutterSinaixPlugin(private val context: Context) {
    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            SinaiXLogger.registerWith(registrar)
            SinaiXResourceDisplayPlugin.registerWith(registrar)
            SinaiXResourceApiPlugin.registerWith(registrar)
            SinaiXEditorPlugin.registerWith(registrar)
        }
    }
}
