package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.onboarding.logging.LogEventHandler;
import com.example.onboarding.wifi.WifiMethodHandler;

import d.b.c.a.m;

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

        assertTrue(activity.plugins.containsAll(List.of("d.b.d.a_2",
                "tv.pixellot.connect/flutter.native.channel/event_logging",
                "flutter.native/helper", "tv.pixellot.connect/flutter.native.channel/build_info")));
        Map<String, Object> handlers = new HashMap<>(activity.messenger.handlers);
        assertTrue(handlers.get("tv.pixellot.connect/flutter.native.channel/event_logging") instanceof LogEventHandler);
        assertTrue(handlers.get("flutter.native/helper") instanceof WifiMethodHandler);
        assertTrue(handlers.get("tv.pixellot.connect/flutter.native.channel/build_info") instanceof BuildInfoPlugin);
        List<m.d_2> listeners = new ArrayList<>(activity.permissionListeners);
        assertEquals(1, listeners.size());

        d.b.d.a_2.b(activity);
        LogEventHandler.Companion.register(activity);
        WifiMethodHandler.PluginRegistrant.register(activity);
        BuildInfoPlugin.Companion.registerWithRegistry(activity);

        assertEquals(handlers, activity.messenger.handlers);
        assertEquals(listeners, activity.permissionListeners);
    }
}
