package e.y.d;

/**
 * Kotlin's kotlin.jvm.internal.DefaultConstructorMarker under the shortened name that the Java
 * files use; kotlin-stdlib's own is final and closed, and like it this one is only passed as null.
 */
public final class g_2 {
    private g_2() {
    }
}
