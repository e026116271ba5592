package e.y.d;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's kotlin.jvm.internal.Intrinsics under the shortened name that the Java files call; each
 * member hands on to kotlin-stdlib's.
 */
public final class i {
    public static void b(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void a(Object value, String name) {
        Intrinsics.checkNotNullExpressionValue(value, name);
    }

    public static void a() {
        Intrinsics.throwNpe();
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    private i() {
    }
}
