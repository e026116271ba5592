/*
 * Checks the Wi-Fi channel on a device that reports version 35. There, connect answers without any
 * permission dialog being answered and binds the process to the network that comes up. disconnect
 * undoes that and answers after 500 ms, and each failure answers with its own reason.
 */
package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import io.flutter.plugin.common.Received;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiDelegateAPI29Test {
    private static final String CHANNEL = "flutter.native/helper";

    private final Received answers = new Received();

    @Test
    public void connectBindsTheNetworkThatComesUpAndDisconnectUnbindsIt() {
        MainActivity activity = StartExample.startDevice(35, true);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        // The second connect replaces the pending one, which answers NOT_CONNECTED, and only one
        // network callback stays registered.
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Office", "password", "other"), answers);
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Home", "password", "secret"), answers);
        StartExample.networkUp(activity, "Home");
        assertEquals(List.of("NOT_CONNECTED", "CONNECTED"), answers);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        // The process is bound to the network with id 1 that networkUp reported.
        assertEquals(1, connectivity.getBoundNetworkForProcess().getNetId());

        activity.messenger.send(CHANNEL, "disconnect", null, answers);
        // At 499 ms the process is already unbound and the callback is gone, but disconnect's true
        // arrives only at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(2, answers.size());
        assertNull(connectivity.getBoundNetworkForProcess());
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("NOT_CONNECTED", "CONNECTED", true), answers);
    }

    @Test
    public void connectAnswersWhyItDidNotConnectAndOtherMethodsAreNotImplemented() {
        MainActivity activity = StartExample.startDevice(35, true);

        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Home", "password", "secret"), answers);
        // disconnect ends the pending connect, whose NOT_CONNECTED arrives ahead of disconnect's
        // own true.
        activity.messenger.send(CHANNEL, "disconnect", null, answers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Home", "password", "secret"), answers);
        // This time the network is unavailable, so this connect answers NOT_CONNECTED.
        StartExample.networkDown(activity);
        // With no password, connect answers INCORRECT_DATA.
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Home"), answers);
        shadowOf(Looper.getMainLooper()).idle();
        activity.messenger.send(CHANNEL, "scan", null, answers);
        // With Wi-Fi off, connect answers WIFI_DISABLED at this version.
        activity.getApplicationContext().getSystemService(WifiManager.class).setWifiEnabled(false);
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Home", "password", "secret"), answers);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("NOT_CONNECTED", true, "NOT_CONNECTED", "INCORRECT_DATA", "not implemented",
                "WIFI_DISABLED"), answers);
    }
}
