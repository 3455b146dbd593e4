// Stand-in for Flutter's v1 PluginRegistry: its Registrar gives a plugin what it registers with.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.TextureRegistry;

public interface PluginRegistry {
    final class Registrar {
        private final FlutterEngine engine;

        public Registrar(FlutterEngine engine) {
            this.engine = engine;
        }

        public Activity activity() {
            return engine.getActivity();
        }

        public Context context() {
            return engine.getActivity().getApplicationContext();
        }

        public Context activeContext() {
            return engine.getActivity();
        }

        public BinaryMessenger messenger() {
            return engine.getDartExecutor();
        }

        public TextureRegistry textures() {
            return engine.getRenderer();
        }

        /** The asset's key in the APK, as Flutter lays out the app's assets. */
        public String lookupKeyForAsset(String asset) {
            return "flutter_assets/" + asset;
        }

        public String lookupKeyForAsset(String asset, String packageName) {
            return lookupKeyForAsset("packages/" + packageName + "/" + asset);
        }
    }
}
