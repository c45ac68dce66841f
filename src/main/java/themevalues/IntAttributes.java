package themevalues;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads an integer (or colour) attribute of a context's theme.
 */
public final class IntAttributes {
    private IntAttributes() {}

    public static int resolveInt(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return defaultValue;
    }
}
