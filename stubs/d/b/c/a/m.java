package d.b.c.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Flutter's plug-in registry, under its shortened name.
 */
public interface m {
    /** Whether the key is claimed. */
    boolean a(String key);

    /** Claims the key and returns a registrar for it. */
    c_2 b(String key);

    /** Stand-in for Flutter's registrar: what a plug-in registers through. */
    interface c_2 {
        /** The messenger that channels talk over. */
        d.b.c.a.c_2 f();

        /** The application context. */
        Context b();

        Activity activity();

        Context activeContext();

        void addRequestPermissionsResultListener(d_2 listener);
    }

    /** Stand-in for Flutter's permission-result listener; true when it handled the request. */
    interface d_2 {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
