/*
 * Sets up the v1 Flutter activity: generated plugins are registered first, then the logging event
 * channel, the Wi-Fi method handler and the build-info channel, all with this activity as the
 * registry.
 */
package com.example.onboarding;

import android.os.Bundle;

import com.example.onboarding.logging.LogEventHandler;
import com.example.onboarding.wifi.WifiMethodHandler;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        LogEventHandler.Companion.register(this);
        WifiMethodHandler.PluginRegistrant.register(this);
        BuildInfoPlugin.Companion.registerWithRegistry(this);
    }

}
