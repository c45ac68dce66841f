package com.soldalia.kiosk.utils;

/**
 * The app's own outlined helpers for the generated equals/hashCode/toString of its value classes.
 */
public final class ValueClassHelpers {
    private ValueClassHelpers() {}

    /** One step of a 31-fold hash: adds the string's hash to the running value, then multiplies. */
    public static int foldHash(String value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }

    /** Appends the last field and the closing text of a toString. */
    public static String finishToString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /** Appends the last field and the closing text of a toString. */
    public static String finishToString(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
