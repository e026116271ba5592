package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import d.b.c.a.m;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Flutter's activity, under its shortened name. It is the plug-in registry: every
 * registrar hands out its one messenger, and the permission results that it receives go to the
 * listeners handed to them. The messenger's class is named in full, as m.c_2 is the registrar here.
 */
public class a_2 extends Activity implements m {
    public final d.b.c.a.c_2 messenger = new d.b.c.a.c_2();

    public final Set<String> plugins = new HashSet<>();

    public final List<m.d_2> permissionListeners = new ArrayList<>();

    @Override
    public boolean a(String key) {
        return plugins.contains(key);
    }

    @Override
    public m.c_2 b(String key) {
        plugins.add(key);
        return new m.c_2() {
            public d.b.c.a.c_2 f() {
                return messenger;
            }

            public Context b() {
                return getApplicationContext();
            }

            public Activity activity() {
                return a_2.this;
            }

            public Context activeContext() {
                return a_2.this;
            }

            public void addRequestPermissionsResultListener(m.d_2 listener) {
                permissionListeners.add(listener);
            }
        };
    }

    /** Hands the result on to the listeners until one handles it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (m.d_2 listener : permissionListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }
}
