/*
 * Checks the build-info channel from the Dart side's end. getAll answers one map holding the app's
 * name, package, version, build number and git fields. Any other method answers not implemented. A
 * package that the package manager cannot find gives one error answer. The first test goes through
 * the running MainActivity's messenger; the second builds the plugin by hand over a context that
 * reports another package.
 */
package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.Received;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuildInfoPluginTest {
    private static final String CHANNEL = "tv.pixellot.connect/flutter.native.channel/build_info";

    @Test
    public void getAllAnswersThePackageDataAndOtherMethodsAreNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keeps both answers in the order they arrive. send runs the handler during the call, so
        // the looper never has to idle here.
        Received answers = new Received();

        activity.messenger.send(CHANNEL, "getAll", null, answers);
        activity.messenger.send(CHANNEL, "getVersion", null, answers);

        assertEquals(List.of(Map.of("appName", "Onboarding", "packageName", "com.example.onboarding",
                "version", "1.5.1", "buildNumber", "1", "git_log_time", "2021-06-24 20:38:34 -0700",
                "git_sha", "c5f0633", "git_tag", "1.5.1-dirty"), "not implemented"), answers);
    }

    @Test
    public void aMissingPackageAnswersNameNotFound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only getPackageName is overridden, so every other lookup still goes to the real
        // application context.
        BuildInfoPlugin plugin = new BuildInfoPlugin(new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return "com.example.missing";
            }
        });
        Received answers = new Received();

        plugin.onMethodCall(new MethodCall("getAll", null), answers);

        assertEquals(1, answers.size());
        // Error answers read "error code: message, details", so this checks only the code and
        // ignores the message.
        assertTrue(answers.get(0).toString().startsWith("error Name not found: "));
    }
}
