/*
 * Captures Material elevation-overlay theme values and the screen density from a Context once, in
 * the constructor. Every field is final, so a later theme or density change needs a new instance.
 */
package ui.metrics;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class DisplayMetricsConfig {
    /**
     * Math.round gives the long 5 here, which the cast narrows to int.
     */
    public static final int DEFAULT_SPACING = (int) Math.round(5.1000000000000005);
    public final int elevationOverlayColor;
    public final float density;
    public final int elevationOverlayAccentColor;
    public final int colorSurface;
    public final boolean elevationOverlayEnabled;

    // Reads the theme attributes and screen density of the given context once.
    public DisplayMetricsConfig(Context context) {
        // An attribute missing from the theme falls back to false for the boolean and to 0 for
        // each colour.
        this.elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.elevationOverlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.elevationOverlayAccentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.colorSurface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // density is the display's scale factor from dp to pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
