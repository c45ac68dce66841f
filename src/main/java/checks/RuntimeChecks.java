package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks of the location value classes, as Kotlin's runtime makes them.
 */
public final class RuntimeChecks {
    private RuntimeChecks() {}

    public static void checkParameterNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean objectsEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
