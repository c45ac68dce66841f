package ui.metrics;

import android.content.Context;

import themeattrs.BooleanAttributes;

import themevalues.IntAttributes;

/**
 * All fields are final and set once in the constructor, so a theme or density change needs a new
 * instance.
 */
public final class DisplayMetricsConfig {
    /**
     * Math.round gives the long 5, so DEFAULT_SPACING is 5.
     */
    public static final int DEFAULT_SPACING = (int) Math.round(5.1000000000000005);
    public final int borderWidth;
    public final float density;
    public final int elevation;
    public final int cornerRadius;
    public final boolean useMaterial;

    // Reads the theme attributes and screen density of the given context once.
    public DisplayMetricsConfig(Context context) {
        boolean useMaterial = BooleanAttributes.resolveBoolean(context, 2130968994, false);
        int borderWidth = IntAttributes.resolveInt(context, 2130968993, 0);
        int elevation = IntAttributes.resolveInt(context, 2130968992, 0);
        int cornerRadius = IntAttributes.resolveInt(context, 2130968867, 0);
        float density = context.getResources().getDisplayMetrics().density;
        
        this.useMaterial = useMaterial;
        this.borderWidth = borderWidth;
        this.elevation = elevation;
        this.cornerRadius = cornerRadius;
        this.density = density;
    }
}
