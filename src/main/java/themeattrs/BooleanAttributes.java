package themeattrs;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads a boolean attribute of a context's theme.
 */
public final class BooleanAttributes {
    private BooleanAttributes() {}

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
