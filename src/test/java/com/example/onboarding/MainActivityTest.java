/*
 * Checks that MainActivity's onCreate claims each plug-in key, sets a handler of the right type on
 * each channel and adds exactly one permission listener. It then runs every registration entry
 * point a second time and checks that none of that changes.
 */
package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.onboarding.logging.LogEventHandler;
import com.example.onboarding.wifi.WifiMethodHandler;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void onCreateRegistersEachChannelOnceUnderItsKey() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.plugins.containsAll(List.of("io.flutter.plugins.GeneratedPluginRegistrant",
                "tv.pixellot.connect/flutter.native.channel/event_logging",
                "flutter.native/helper", "tv.pixellot.connect/flutter.native.channel/build_info")));
        // Copies are taken now, so the comparison below can see a handler that was replaced or a
        // listener that was added by the second round.
        Map<String, Object> handlers = new HashMap<>(activity.messenger.handlers);
        assertTrue(handlers.get("tv.pixellot.connect/flutter.native.channel/event_logging") instanceof LogEventHandler);
        assertTrue(handlers.get("flutter.native/helper") instanceof WifiMethodHandler);
        assertTrue(handlers.get("tv.pixellot.connect/flutter.native.channel/build_info") instanceof BuildInfoPlugin);
        List<PluginRegistry.RequestPermissionsResultListener> listeners = new ArrayList<>(activity.permissionListeners);
        assertEquals(1, listeners.size());

        // Each entry point must find its key already claimed through hasPlugin and do nothing.
        // Registering anyway would put a new handler in the map or add a second listener.
        GeneratedPluginRegistrant.registerWith(activity);
        LogEventHandler.Companion.register(activity);
        WifiMethodHandler.PluginRegistrant.register(activity);
        BuildInfoPlugin.Companion.registerWithRegistry(activity);

        assertEquals(handlers, activity.messenger.handlers);
        assertEquals(listeners, activity.permissionListeners);
    }
}
