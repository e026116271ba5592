/*
 * Runs MainActivity the way a device would and scripts it from the command line. main hands its
 * arguments to the JUnit run through a system property. start splits them into device settings and
 * calls, starts the device, then sends each call and plays the device's side. It answers a new
 * permission request and brings the network up or down after a connect with an ssid. Then it runs
 * every pending task, delayed ones too, before the next call. startDevice, answerPermissions,
 * networkUp and networkDown also serve the Wi-Fi tests.
 */
package com.example.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import io.flutter.plugin.common.Received;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start example: launches MainActivity under Robolectric as Android does, plays the Dart side
 * that calls its channels, and plays the device that answers the Wi-Fi code. Its arguments are the
 * device's settings, then the calls, each a channel, a method and its key=value arguments:
 * <pre>
 *   --sdk=N              the Android version that the device reports (35)
 *   --wifi=off           Wi-Fi is off (on)
 *   --network=down       the requested network never comes up (up)
 *   --permission=denied  the answer of the permission dialog (granted)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    static final String LOGGING = "tv.pixellot.connect/flutter.native.channel/event_logging";

    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so they travel joined by newlines and start
        // splits them back apart.
        System.setProperty("start.args", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        // The exit status is 0 only when the test passed, and it is set after each failure's stack
        // trace has printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Map<String, String> device = new HashMap<>();
        List<List<String>> calls = new ArrayList<>();
        // Example: --sdk=28 flutter.native/helper connect ssid=Home password=x gives sdk 28 and
        // one call. A token without '=' opens a new call when there is none yet or the last call
        // already has its method. Otherwise, like "connect" here, it becomes that call's method.
        // Tokens with '=' are added to the last call as arguments.
        for (String token : System.getProperty("start.args", "").split("\n")) {
            if (token.startsWith("--")) {
                device.put(token.substring(2, token.indexOf('=')), token.substring(token.indexOf('=') + 1));
            } else if (!token.contains("=") && (calls.isEmpty() || calls.get(calls.size() - 1).size() > 1)) {
                calls.add(new ArrayList<>(List.of(token)));
            } else if (!token.isEmpty()) {
                calls.get(calls.size() - 1).add(token);
            }
        }
        // The version is 35 unless --sdk is given, and Wi-Fi is on unless --wifi is exactly off.
        MainActivity activity = startDevice(Integer.parseInt(device.getOrDefault("sdk", "35")),
                !"off".equals(device.get("wifi")));
        // An array, so the printer below can read the send time that the loop resets before each
        // call.
        long[] sent = {SystemClock.uptimeMillis()};
        Received printer = new Received() {
            @Override
            public boolean add(Object arrived) {
                // Robolectric's clock moves only as queued tasks run up to their time, so this is
                // the simulated delay. For example, an answer from a task posted 8000 ms after the
                // send prints as +8000 ms.
                System.out.println("  +" + (SystemClock.uptimeMillis() - sent[0]) + " ms  " + arrived);
                return super.add(arrived);
            }
        };
        // Listening starts before any call, so every call's log lines print. The idle delivers the
        // connection's first line.
        activity.messenger.listen(LOGGING, printer);
        shadowOf(Looper.getMainLooper()).idle();
        // Holds the request already answered. The shadow keeps returning the last request even
        // after it was answered, so only a new request object gets answered, and only once.
        PermissionsRequest answered = null;
        for (List<String> call : calls) {
            System.out.println(String.join(" ", call));
            Map<String, String> arguments = new HashMap<>();
            for (String pair : call.subList(2, call.size())) {
                // Splits at the first '=', so ssid=a=b gives the key ssid with the value a=b.
                arguments.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            sent[0] = SystemClock.uptimeMillis();
            // The printer takes both the call's answer and the log events, so they print
            // interleaved in the order they arrive.
            activity.messenger.send(call.get(0), call.get(1), arguments, printer);
            // Runs what the call posted for now, so any permission request it made is recorded
            // before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                answerPermissions(activity, !"denied".equals(device.get("permission")));
            }
            // This runs only after any permission answer, so the connect has had its chance to
            // register a callback or receiver. --network=down picks the failure instead.
            if ("connect".equals(call.get(1)) && arguments.containsKey("ssid")) {
                if ("down".equals(device.get("network"))) {
                    networkDown(activity);
                } else {
                    networkUp(activity, arguments.get("ssid"));
                }
            }
            // Also runs delayed tasks, moving the clock to the last of them. A call's timeout or
            // late answer therefore lands before the next call is printed.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        activity.messenger.cancel(LOGGING);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts MainActivity on a device that reports the Android version sdk, as newly installed: the
     * permissions that the Wi-Fi code asks for at run time are not granted yet.
     */
    static MainActivity startDevice(int sdk, boolean wifiOn) {
        // Set before the activity is built, so the code sees this version from onCreate on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denied after setup, so the permissions are missing when the first call checks them.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
        activity.getApplicationContext().getSystemService(WifiManager.class).setWifiEnabled(wifiOn);
        return activity;
    }

    /** The permission dialog's answer to the last request, for every permission in it. */
    static void answerPermissions(Activity activity, boolean granted) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The array starts as all zeros, which is PERMISSION_GRANTED, so a grant needs no fill. A
        // denial sets every entry to PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            // The grant is also recorded in the application, so later permission checks pass, as
            // they would after a real dialog.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Android's own path for the dialog's answer, which also ends the request in progress.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "permissions"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device brings up the link to ssid: the network callbacks that the code registered see it
     * available, and the receivers see the link drop, then connect.
     */
    static void networkUp(Activity activity, String ssid) {
        broadcast(activity, wifi(NetworkInfo.State.DISCONNECTED));
        WifiInfo target = ShadowWifiInfo.newInstance();
        shadowOf(target).setSSID(ssid);
        // The link is set before the callbacks run, so code that reads the connection in
        // onAvailable sees ssid connected.
        link(activity, target, NetworkInfo.State.CONNECTED);
        for (ConnectivityManager.NetworkCallback callback : callbacks(activity)) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        broadcast(activity, wifi(NetworkInfo.State.CONNECTED));
    }

    /** Sets the Wi-Fi link that WifiManager and ConnectivityManager report. */
    private static void link(Activity activity, WifiInfo info, NetworkInfo.State state) {
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi(state));
    }

    private static List<ConnectivityManager.NetworkCallback> callbacks(Activity activity) {
        // Returns a copy, so a callback that unregisters itself during onAvailable or
        // onUnavailable does not change the list being walked.
        return new ArrayList<>(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
    }

    private static NetworkInfo wifi(NetworkInfo.State state) {
        // Example: CONNECTED gives an available Wi-Fi NetworkInfo with subtype 0 and detailed
        // state CONNECTED. valueOf works because both states used here have a DetailedState of the
        // same name.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private static void broadcast(Activity activity, NetworkInfo info) {
        if (!shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty()) {
            activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        }
        // Broadcasts are delivered on the main looper, so the receivers have run by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device finds no such network: the network callbacks that the code registered hear so, and
     * the link that Robolectric's WifiManager makes up on reconnect is dropped.
     */
    static void networkDown(Activity activity) {
        link(activity, ShadowWifiInfo.newInstance(), NetworkInfo.State.DISCONNECTED);
        for (ConnectivityManager.NetworkCallback callback : callbacks(activity)) {
            callback.onUnavailable();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
