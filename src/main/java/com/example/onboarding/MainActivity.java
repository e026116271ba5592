package com.example.onboarding;

import android.os.Bundle;

import com.example.onboarding.logging.LogEventHandler;
import com.example.onboarding.wifi.WifiMethodHandler;

/**
 * Log and build-info registrations take this activity as their registry and return early on a
 * repeat call.
 */
public final class MainActivity extends io.flutter.app.a_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.b.d.a_2.b(this);
        LogEventHandler.Companion.register(this);
        WifiMethodHandler.PluginRegistrant.register(this);
        BuildInfoPlugin.Companion.registerWithRegistry(this);
    }

}
