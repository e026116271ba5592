/*
 * Contract for Wi-Fi handlers that answer connect and disconnect method calls and also receive
 * permission-request results.
 */
package com.example.onboarding.wifi;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public interface WifiDelegate extends PluginRegistry.RequestPermissionsResultListener {
    void connect(MethodCall methodCall, MethodChannel.Result result);

    void disconnect(MethodCall methodCall, MethodChannel.Result result);
}
