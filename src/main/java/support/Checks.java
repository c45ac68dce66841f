package support;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks of the value classes, as Kotlin's runtime makes them.
 */
public final class Checks {
    private Checks() {}

    public static void notNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
