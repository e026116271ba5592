package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Flutter's activity. It is the plug-in registry: every registrar hands out its one
 * messenger, and the permission results that it receives go to the listeners handed to them.
 */
public class FlutterActivity extends Activity implements PluginRegistry {
    public final BinaryMessenger messenger = new BinaryMessenger();

    public final Set<String> plugins = new HashSet<>();

    public final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

    @Override
    public boolean hasPlugin(String key) {
        return plugins.contains(key);
    }

    @Override
    public PluginRegistry.Registrar registrarFor(String key) {
        // Claiming a key that is already in use just returns another registrar here, unlike
        // Flutter's registry, which throws IllegalStateException.
        plugins.add(key);
        return new PluginRegistry.Registrar() {
            public BinaryMessenger messenger() {
                return messenger;
            }

            public Context context() {
                return getApplicationContext();
            }

            public Activity activity() {
                return FlutterActivity.this;
            }

            public Context activeContext() {
                return FlutterActivity.this;
            }

            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
            }
        };
    }

    /** Hands the result on to the listeners until one handles it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }
}
