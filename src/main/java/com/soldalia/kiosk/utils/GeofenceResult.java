/*
 * Carries the outcome of one geofence check: whether a point is inside, its distance, the radius
 * and a message. It is an immutable value with field-by-field equals, hashCode and toString. Only
 * the flag and the message have getters, so distance and radius show outside only through
 * equality, hashing and the text form.
 */
package com.soldalia.kiosk.utils;

import kotlin.jvm.internal.Intrinsics;

public final class GeofenceResult {
    private final double distanceMeters;
    private final boolean isWithinGeofence;
    private final String message;
    private final double radiusMeters;

    public GeofenceResult(boolean isWithinGeofence, double distanceMeters, double radiusMeters, String message) {
        // A null message fails here, before any field is set.
        Intrinsics.checkNotNullParameter(message, "message");
        this.isWithinGeofence = isWithinGeofence;
        this.distanceMeters = distanceMeters;
        this.radiusMeters = radiusMeters;
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isWithinGeofence() {
        return this.isWithinGeofence;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeofenceResult)) {
            return false;
        }
        GeofenceResult geofenceResult = (GeofenceResult) other;
        if (this.isWithinGeofence != geofenceResult.isWithinGeofence) {
            return false;
        }
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which matches Double.hashCode.
        if (Double.compare(this.distanceMeters, geofenceResult.distanceMeters) != 0) {
            return false;
        }
        if (Double.compare(this.radiusMeters, geofenceResult.radiusMeters) != 0) {
            return false;
        }
        return Intrinsics.areEqual(this.message, geofenceResult.message);
    }

    public int hashCode() {
        boolean withinGeofence = this.isWithinGeofence;
        // Expands to h(message) + 31·h(radius) + 961·h(distance) + 29791·flag in int arithmetic
        // that wraps on overflow. The flag is 1 inside and 0 outside, and the four fields are the
        // same ones equals compares.
        return this.message.hashCode() + ((Double.hashCode(this.radiusMeters) + ((Double.hashCode(this.distanceMeters) + ((withinGeofence ? 1 : 0) * 31)) * 31)) * 31);
    }

    public String toString() {
        boolean withinGeofence = this.isWithinGeofence;
        double distance = this.distanceMeters;
        double radius = this.radiusMeters;
        String text = this.message;
        StringBuilder sb = new StringBuilder("GeofenceResult(isWithinGeofence=");
        sb.append(withinGeofence);
        sb.append(", distanceMeters=");
        sb.append(distance);
        sb.append(", radiusMeters=");
        sb.append(radius);
        sb.append(", message=");
        return ValueClassHelpers.finishToString(sb, text, ")");
    }
}
