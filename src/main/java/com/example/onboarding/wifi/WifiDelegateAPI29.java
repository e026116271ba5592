/*
 * Connects the app to a Wi-Fi network given by SSID and WPA2 passphrase through a network request,
 * then binds the whole process to that network once it becomes available. A connect keeps its
 * method result as the single pending answer. The network callback, a missing-argument check or
 * Wi-Fi being off later reports one status through reportStatus, which answers on the main looper
 * and clears the pending state. disconnect unregisters the callback, unbinds the process and
 * answers any pending connect before replying true.
 */
package com.example.onboarding.wifi;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;

import com.example.onboarding.logging.Logger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WifiDelegateAPI29 implements WifiDelegate {
    /**
     * The callback of the latest request, kept so it can be unregistered before a new request or
     * on disconnect; null when none is active.
     */
    private NetworkCallback networkCallback;

    /**
     * Bound to the activity's main looper; statuses and the disconnect reply are delivered through
     * it.
     */
    private final Handler handler;

    private final WifiManager wifiManager;

    private final ConnectivityManager connectivityManager;

    /**
     * The one connect result still waiting for a status; null once answered.
     */
    private MethodChannel.Result pendingResult;

    private MethodCall pendingCall;

    public void connect(MethodCall methodCall,
                  final MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "methodCall");
        Intrinsics.checkNotNullParameter(result, "result");

        Logger.logger.debug("WifiDelegateAPI29", "class WifiDelegateAPI29 connection");
        // Both arguments must be present; if either is null the result is INCORRECT_DATA and Wi-Fi
        // is not touched.
        final String ssid = methodCall.argument("ssid");
        final String password = methodCall.argument("password");
        // Stored before the arguments are checked, so the INCORRECT_DATA path also answers through
        // reportStatus. A newer connect answers an earlier unanswered result NOT_CONNECTED and
        // replaces it.
        if (this.pendingResult != null) {
            this.pendingResult.success(WifiConnectionStatus.NOT_CONNECTED.name());
        }
        this.pendingResult = result;
        if (ssid != null && password != null) {
            this.connectWifi(ssid, password);
        } else {
            Logger.logger.warn("WifiDelegateAPI29", "Can't connect to wifi; WifiConnectionStatus = INCORRECT_DATA");
            this.reportStatus(WifiConnectionStatus.INCORRECT_DATA);
        }
    }

    private final void connectWifi(final String ssid, String password) {
        Logger.logger.debug("WifiDelegateAPI29", "class WifiDelegateAPI29 connect");
        NetworkCallback callback = this.networkCallback;
        if (callback != null) {
            // Unregistering the old callback first stops a late answer from an earlier request
            // from being reported against the new pending result.
            this.connectivityManager.unregisterNetworkCallback(callback);
            this.networkCallback = null;
        }

        // With Wi-Fi off, no request is made and the pending result gets WIFI_DISABLED.
        if (!this.wifiManager.isWifiEnabled()) {
            this.reportStatus(WifiConnectionStatus.WIFI_DISABLED);
        } else {
            WifiNetworkSpecifier specifier = (new WifiNetworkSpecifier.Builder()).setSsid(ssid).setWpa2Passphrase(password).build();
            Intrinsics.checkNotNullExpressionValue(specifier, "WifiNetworkSpecifier.Bui\u2026\n                .build()");
            // Removing NET_CAPABILITY_INTERNET lets a network with no internet access still match.
            NetworkRequest request = (new NetworkRequest.Builder()).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(specifier).build();
            // A new callback is made for each request; it reports through the enclosing instance,
            // not through the result directly.
            this.networkCallback = new NetworkCallback() {
                public void onAvailable(Network network) {
                    Intrinsics.checkNotNullParameter(network, "network");
                    super.onAvailable(network);
                    Logger.logger.warn("WifiDelegateAPI29", "connect to WiFi success. onAvailable. network = " + network + "  hash = " + this.hashCode());
                    // Binding the process sends its sockets over this network even though the
                    // network may offer no internet access.
                    WifiDelegateAPI29.getConnectivityManager(WifiDelegateAPI29.this).bindProcessToNetwork(network);
                    WifiDelegateAPI29.reportStatusOf(WifiDelegateAPI29.this, WifiConnectionStatus.CONNECTED);
                }

                // Reported as NOT_CONNECTED when the system cannot provide a matching network.
                public void onUnavailable() {
                    super.onUnavailable();
                    Logger.logger.warn("WifiDelegateAPI29", "connect to WiFi failed. Network is unavailable");
                    WifiDelegateAPI29.reportStatusOf(WifiDelegateAPI29.this, WifiConnectionStatus.NOT_CONNECTED);
                }
            };
            this.connectivityManager.requestNetwork(request, this.networkCallback);
        }
    }

    /**
     * Posted to the main looper, so the pending result is read when the task runs, not when it is
     * posted; if it was already answered and cleared, nothing is sent, so a repeated callback adds
     * no second answer.
     */
    private final void reportStatus(final WifiConnectionStatus status) {
        this.handler.post(new Runnable() {
            public final void run() {
                MethodChannel.Result it = WifiDelegateAPI29.getPendingResult(WifiDelegateAPI29.this);
                if (it != null) {
                    // The status is sent as its constant name, for example CONNECTED.
                    it.success(status.name());
                }

                WifiDelegateAPI29.setPendingResult(WifiDelegateAPI29.this, null);
                WifiDelegateAPI29.setPendingCall(WifiDelegateAPI29.this, null);
            }
        });
    }

    public void disconnect(MethodCall methodCall,
                     final MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "methodCall");
        Intrinsics.checkNotNullParameter(result, "result");
        Logger.logger.warn("WifiDelegateAPI29", " disconnect ");
        NetworkCallback callback = this.networkCallback;
        if (callback != null) {
            this.connectivityManager.unregisterNetworkCallback(callback);
            this.networkCallback = null;
        }

        // A connect still in progress is answered NOT_CONNECTED before its result is dropped.
        if (this.pendingResult != null) {
            this.pendingResult.success(WifiConnectionStatus.NOT_CONNECTED.name());
        }
        this.pendingResult = null;
        // Passing null removes the process binding set in onAvailable, returning traffic to the
        // default network.
        this.connectivityManager.bindProcessToNetwork(null);
        // The true reply is delayed by 500 ms on the main looper before it is sent.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                result.success(true);
            }
        }, 500L);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        throw new kotlin.NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    /**
     * A non-null pendingResult here is treated as a connect answer already waiting for a status.
     */
    public WifiDelegateAPI29(Activity activity, WifiManager wifiManager,
                             ConnectivityManager connectivityManager, MethodChannel.Result pendingResult, MethodCall pendingCall) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(wifiManager, "wifiManager");
        Intrinsics.checkNotNullParameter(connectivityManager, "connectivityManager");
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.pendingResult = pendingResult;
        this.handler = new Handler(activity.getMainLooper());
    }

    public WifiDelegateAPI29(Activity activity, WifiManager wifiManager,
                             ConnectivityManager connectivityManager) {
        this(activity, wifiManager, connectivityManager, null, null);
        Logger.logger.debug("WifiDelegateAPI29", "class WifiDelegateAPI29 created");
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    static {
        new Companion(null);
    }

    /**
     * These static accessors let the anonymous callback and runnable reach this instance's private
     * state.
     */
    public static final ConnectivityManager getConnectivityManager(WifiDelegateAPI29 delegate) {
        return delegate.connectivityManager;
    }

    public static final void reportStatusOf(WifiDelegateAPI29 delegate, WifiConnectionStatus status) {
        delegate.reportStatus(status);
    }

    public static final void setPendingCall(WifiDelegateAPI29 delegate, MethodCall call) {
        delegate.pendingCall = call;
    }

    public static final void setPendingResult(WifiDelegateAPI29 delegate, MethodChannel.Result result) {
        delegate.pendingResult = result;
    }

    public static final MethodChannel.Result getPendingResult(WifiDelegateAPI29 delegate) {
        return delegate.pendingResult;
    }

}
