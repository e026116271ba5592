package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Stand-in for the generated plug-in registrant. The app's third-party Flutter plug-ins are neither
 * known nor served here, so it claims its own key and registers none.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        String key = GeneratedPluginRegistrant.class.getCanonicalName();
        if (!registry.hasPlugin(key)) {
            registry.registrarFor(key);
        }
    }

    private GeneratedPluginRegistrant() {
    }
}
