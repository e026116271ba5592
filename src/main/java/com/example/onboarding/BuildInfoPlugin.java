package com.example.onboarding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import d.b.c.a.c_2;
import d.b.c.a.j;
import d.b.c.a.k;
import d.b.c.a.m;

import e.y.d.g_2;
import e.y.d.i;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers only "getAll", with app name, package name, version, build number and fixed build-stamp
 * fields. Any other method name takes the early branch without reading package data.
 */
public final class BuildInfoPlugin implements k.c_2 {

    private Context appContext;

    @Override
    public void a(j call, k.d_2 result) {
        i.b(call, "call");
        i.b(result, "result");

        try {
            if (!i.a((Object) call.a, (Object) "getAll")) {
                result.a();
                return;
            }
            Context context = appContext;
            if (context == null) i.a();
            PackageManager pm = context.getPackageManager();
            Context context2 = appContext;
            if (context2 == null) i.a();
            // Flag 0 asks for no extra package detail. A missing package throws
            // NameNotFoundException, which is answered with the "Name not found" code and the
            // exception message.
            PackageInfo packageInfo = pm.getPackageInfo(context2.getPackageName(), 0);
            Map<String, Object> map = new HashMap<>();
            map.put("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
            Context context3 = appContext;
            if (context3 == null) i.a();
            map.put("packageName", context3.getPackageName());
            map.put("version", packageInfo.versionName);
            i.a((Object) packageInfo, "info");
            // The build number is the long version code as text; for example, version code 42
            // gives "42".
            map.put("buildNumber", String.valueOf(Companion.versionCodeOf(Companion, packageInfo)));

            // These are constants rather than values read from the package, so every install of
            // this build reports the same three values.
            map.put("git_log_time", "2021-06-24 20:38:34 -0700");
            map.put("git_sha", "c5f0633");
            map.put("git_tag", "1.5.1-dirty");

            result.a(map);
        } catch (PackageManager.NameNotFoundException e) {
            result.a("Name not found", e.getMessage(), null);
        }
    }

    public BuildInfoPlugin(Context ac) {
        i.b(ac, "applicationContext");

        appContext = ac;
    }


    public static final class Companion {
        /**
         * getLongVersionCode exists from API 28 and includes the major version bits. Older devices
         * have only the int versionCode field.
         */
        private final long getVersionCode(PackageInfo info) {
            if (Build.VERSION.SDK_INT >= 28) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        }

        /**
         * Keyed on this class's canonical name. When the registry check fails, the name is passed
         * to registry.b before returning false, and only that path goes on to create a channel.
         */
        private final boolean isAlreadyRegistered(m registry) {
            String name = BuildInfoPlugin.class.getCanonicalName();
            if (registry.a(name)) {
                return true;
            }

            registry.b(name);
            return false;
        }

        public static final long versionCodeOf(Companion companion, PackageInfo info) {
            return companion.getVersionCode(info);
        }

        public final void registerWith(m.c_2 registrar) {
            i.b(registrar, "registrar");
            c_2 messenger = registrar.f();
            // The channel name must match the one the Dart side opens. The plugin keeps the
            // registrar's context for its package lookups.
            k channel = new k(messenger, "tv.pixellot.connect/flutter.native.channel/build_info");
            Context context = registrar.b();
            i.a((Object) context, "registrar.context()");
            channel.a((k.c_2) (new BuildInfoPlugin(context)));
        }

        public final void registerWithRegistry(m registry) {
            i.b(registry, "registry");

            if (this.isAlreadyRegistered(registry)) {
                return;
            }

            // The registrar key is the channel name, while the duplicate check above uses the
            // class name.
            m.c_2 registrar = registry.b("tv.pixellot.connect/flutter.native.channel/build_info");

            i.a((Object) registrar, "registry.registrarFor(PLATFORM_CHANNEL)");

            this.registerWith(registrar);
        }

        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

    }

    public static final Companion Companion = new Companion((g_2) null);
}
