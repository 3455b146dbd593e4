/*
 * Registers the app's plugins with one engine: three take a registrar that a shim registry builds
 * on that engine, keyed by the plugin's class name, and one is added to the engine's own plugin
 * registry.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with the engine that FlutterActivity creates.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        com.lansavio.asset_finder.AssetFinderPlugin.registerWith(shimPluginRegistry.registrarFor("com.lansavio.asset_finder.AssetFinderPlugin"));
        com.lansavio.lansavio_logging.LansavioLoggingPlugin.registerWith(shimPluginRegistry.registrarFor("com.lansavio.lansavio_logging.LansavioLoggingPlugin"));
        com.lansavio.flutter_sinaix.FlutterSinaixPlugin.registerWith(shimPluginRegistry.registrarFor("com.lansavio.flutter_sinaix.FlutterSinaixPlugin"));
        // This plugin is added to the engine's registry, which calls its onAttachedToEngine,
        // instead of being handed a registrar.
        flutterEngine.getPlugins().add(new com.lansavio.xamarin_api.XamarinApiPlugin());
    }
}
