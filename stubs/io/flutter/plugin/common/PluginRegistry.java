package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Flutter's plug-in registry.
 */
public interface PluginRegistry {
    /** Whether the key is claimed. */
    boolean hasPlugin(String key);

    /** Claims the key and returns a registrar for it. */
    Registrar registrarFor(String key);

    /** Stand-in for Flutter's registrar: what a plug-in registers through. */
    interface Registrar {
        /** The messenger that channels talk over. */
        BinaryMessenger messenger();

        /** The application context. */
        Context context();

        Activity activity();

        Context activeContext();

        /**
         * Flutter's Registrar also offers activity-result listeners, the view, textures and asset
         * lookup; this stub has none of them.
         */
        void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    /** Stand-in for Flutter's permission-result listener; true when it handled the request. */
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
