package d.b.d;

import d.b.c.a.m;

/**
 * Stand-in for the generated plug-in registrant. The app's third-party Flutter plug-ins are neither
 * known nor served here, so it claims its own key and registers none.
 */
public final class a_2 {
    public static void b(m registry) {
        String key = a_2.class.getCanonicalName();
        if (!registry.a(key)) {
            registry.b(key);
        }
    }

    private a_2() {
    }
}
