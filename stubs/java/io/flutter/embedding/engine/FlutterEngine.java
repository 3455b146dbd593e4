// Stand-in for the Flutter engine, which can't be had here: it holds the messenger that stands for
// the Dart side, the texture registry and the plugins of one activity.
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final Activity activity;
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final TextureRegistry renderer = new TextureRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Activity activity) {
        this.activity = activity;
        this.plugins = new PluginRegistry(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
