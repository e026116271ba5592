/*
 * Checks connect on devices that report versions 26 and 28. It covers the request for run-time
 * permissions and the wait for their answer, and the replacement of a saved configuration. It also
 * covers connecting through broadcasts at 26, the 8-second timeout, and the answers to bad input,
 * disabled Wi-Fi and a second call while one is pending.
 */
package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import io.flutter.plugin.common.Received;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WifiDelegateImplTest {
    private static final String CHANNEL = "flutter.native/helper";

    private final Received answers = new Received();

    /**
     * Idles so the work the call posted gets to run. It returns the activity so a network step can
     * follow in the same expression.
     */
    private MainActivity connect(MainActivity activity, String ssid, String password) {
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", ssid, "password", password), answers);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A device on which the permissions were granted before. */
    private static MainActivity permittedDevice(int sdk, boolean wifiOn) {
        MainActivity activity = StartExample.startDevice(sdk, wifiOn);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
        return activity;
    }

    @Test
    public void connectAsksForThePermissionsAndResumesOnTheAnswer() {
        MainActivity activity = connect(StartExample.startDevice(28, true), "Home", "secret");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions come in one request, CHANGE_WIFI_STATE first, and connect holds its
        // answer until the dialog answers.
        assertEquals(List.of(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(request.requestedPermissions));
        assertEquals(List.of(), answers);
        StartExample.answerPermissions(activity, false);
        assertEquals(List.of("APPROVAL_FAILED"), answers);

        // A new connect asks again, and this time the grant lets it go on and connect.
        connect(activity, "Home", "secret");
        StartExample.answerPermissions(activity, true);
        StartExample.networkUp(activity, "Home");
        assertEquals(List.of("APPROVAL_FAILED", "CONNECTED"), answers);

        MainActivity partly = connect(StartExample.startDevice(28, true), "Home", "secret");
        // One denial among the results is enough for APPROVAL_FAILED. The request code comes from
        // the first activity's request, so this holds only while every request uses the same code.
        partly.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("APPROVAL_FAILED", "CONNECTED", "APPROVAL_FAILED"), answers);
    }

    @Test
    public void connectReplacesTheSavedConfigurationAndConnectsThroughTheCallbackAbove26() {
        // Wi-Fi starts off, yet each connect still reaches CONNECTED.
        MainActivity activity = permittedDevice(28, false);
        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);

        StartExample.networkUp(connect(activity, "Home", "old"), "Home");
        StartExample.networkUp(connect(activity, "Office", "other"), "Office");
        StartExample.networkUp(connect(activity, "Home", "new"), "Home");

        assertEquals(List.of("CONNECTED", "CONNECTED", "CONNECTED"), answers);
        // Only one saved configuration for Home remains, holding the last key. SSID and key are
        // kept in quotes, as WifiConfiguration expects.
        assertEquals(List.of("\"new\""), wifi.getConfiguredNetworks().stream()
                .filter(config -> config.SSID.equals("\"Home\"")).map(config -> config.preSharedKey)
                .collect(Collectors.toList()));
    }

    @Test
    public void connectThroughTheBroadcastsAt26() {
        MainActivity activity = permittedDevice(26, true);

        StartExample.networkUp(connect(activity, "Home", "secret"), "Home");

        assertEquals(List.of("CONNECTED"), answers);
        // No receiver is left registered once the connect has answered.
        assertEquals(List.of(), shadowOf(activity.getApplication()).getRegisteredReceivers());
    }

    @Test
    public void connectFailsWithoutLinkWifiOrDataAndDisconnectAnswersAtOnce() {
        MainActivity activity = permittedDevice(28, true);

        StartExample.networkDown(connect(activity, "Home", "secret"));
        Received busy = new Received();
        activity.messenger.send(CHANNEL, "connect", Map.of("ssid", "Office", "password", "other"), busy);
        // A connect sent while another is pending answers NOT_CONNECTED at once. The pending one
        // is not ended by onUnavailable and times out 8000 ms after it was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertEquals(List.of("NOT_CONNECTED"), busy);
        assertEquals(List.of(), answers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("NOT_CONNECTED"), answers);

        activity.messenger.send(CHANNEL, "connect", Map.of("password", "secret"), answers);
        // disconnect answers during send, so its true lands ahead of INCORRECT_DATA, which arrives
        // only when the looper idles.
        activity.messenger.send(CHANNEL, "disconnect", null, answers);
        shadowOf(Looper.getMainLooper()).idle();
        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // Wi-Fi is off and may not be changed, so connect cannot turn it on and answers
        // NOT_CONNECTED.
        shadowOf(wifi).setWifiModifiable(false);
        connect(activity, "Home", "secret");

        assertEquals(List.of("NOT_CONNECTED", true, "INCORRECT_DATA", "NOT_CONNECTED"), answers);
    }
}
