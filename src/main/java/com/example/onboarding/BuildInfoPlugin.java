/*
 * Answers the getAll method-channel call with a map describing the installed app: its label,
 * package name, version name, build code and three fixed source-control strings. The companion
 * creates the channel on a registrar's messenger and gives it a handler that holds the application
 * context. registerWithRegistry first checks the registry under this class's name, so a repeated
 * call returns early. Package data is read afresh on every call, so nothing is cached between
 * calls.
 */
package com.example.onboarding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class BuildInfoPlugin implements MethodChannel.MethodCallHandler {

    private Context appContext;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");

        try {
            // Only getAll is handled; any other method name is answered as not implemented and
            // nothing is read.
            if (!Intrinsics.areEqual(call.method, "getAll")) {
                result.notImplemented();
                return;
            }
            PackageManager pm = appContext.getPackageManager();
            // Flags 0 asks for the basic package record only; if the package cannot be found, the
            // catch below turns it into an error result.
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            Map<String, Object> map = new HashMap<>();
            map.put("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
            map.put("packageName", appContext.getPackageName());
            map.put("version", packageInfo.versionName);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "info");
            // The build code is sent as a decimal string, so a version code of 42 arrives as the
            // string 42.
            map.put("buildNumber", String.valueOf(Companion.versionCodeOf(Companion, packageInfo)));

            // These three values are string literals fixed in the source, not read from the device
            // or the package at run time.
            map.put("git_log_time", "2021-06-24 20:38:34 -0700");
            map.put("git_sha", "c5f0633");
            map.put("git_tag", "1.5.1-dirty");

            result.success(map);
        } catch (PackageManager.NameNotFoundException e) {
            // The error code is the fixed text Name not found, with the exception message as
            // details and no extra data.
            result.error("Name not found", e.getMessage(), null);
        }
    }

    public BuildInfoPlugin(Context applicationContext) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");

        appContext = applicationContext;
    }


    public static final class Companion {
        private final long getVersionCode(PackageInfo info) {
            // From API 28 the long version code is used, which also carries the major version in
            // its upper 32 bits; older releases read the int field, widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        }

        /**
         * Keyed on this class's canonical name. When the registry check fails, the name is passed
         * to registry.registrarFor before returning false, and only that path goes on to create a
         * channel.
         */
        private final boolean isAlreadyRegistered(PluginRegistry registry) {
            String name = BuildInfoPlugin.class.getCanonicalName();
            if (registry.hasPlugin(name)) {
                return true;
            }

            registry.registrarFor(name);
            return false;
        }

        public static final long versionCodeOf(Companion companion, PackageInfo info) {
            return companion.getVersionCode(info);
        }

        public final void registerWith(PluginRegistry.Registrar registrar) {
            Intrinsics.checkNotNullParameter(registrar, "registrar");
            BinaryMessenger messenger = registrar.messenger();
            // The Dart side must open a channel with this exact name to reach the handler.
            MethodChannel channel = new MethodChannel(messenger, "tv.pixellot.connect/flutter.native.channel/build_info");
            Context context = registrar.context();
            Intrinsics.checkNotNullExpressionValue(context, "registrar.context()");
            channel.setMethodCallHandler(new BuildInfoPlugin(context));
        }

        public final void registerWithRegistry(PluginRegistry registry) {
            Intrinsics.checkNotNullParameter(registry, "registry");

            if (this.isAlreadyRegistered(registry)) {
                return;
            }

            PluginRegistry.Registrar registrar = registry.registrarFor("tv.pixellot.connect/flutter.native.channel/build_info");

            Intrinsics.checkNotNullExpressionValue(registrar, "registry.registrarFor(PLATFORM_CHANNEL)");

            this.registerWith(registrar);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    public static final Companion Companion = new Companion(null);
}
