/*
 * Describes one site relative to a position: its id and name, coordinates, distance, radius and an
 * in-range flag. It is an immutable value class whose equals, hashCode and toString cover all
 * seven fields. Latitude and longitude have no getters, so outside code sees them only through
 * those three methods.
 */
package com.soldalia.kiosk.utils;

import kotlin.jvm.internal.Intrinsics;

public final class SiteDistance {
    private final double distance;
    private final String id;
    private final boolean isWithinRange;
    private final double latitude;
    private final String name;
    private final double longitude;
    private final double radius;

    /**
     * The in-range flag is stored as given, not derived from distance and radius, so nothing here
     * ties them together. For example, distance 120 with radius 100 can still be stored as in
     * range.
     */
    public SiteDistance(String id, String name, double latitude, double longitude, double distance, double radius, boolean isWithinRange) {
        // A null id or name fails before any field is assigned; the numeric fields accept any
        // double, including NaN.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.radius = radius;
        this.isWithinRange = isWithinRange;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final double getRadius() {
        return this.radius;
    }

    public final boolean isWithinRange() {
        return this.isWithinRange;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SiteDistance)) {
            return false;
        }
        SiteDistance siteDistance = (SiteDistance) other;
        if (!Intrinsics.areEqual(this.id, siteDistance.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, siteDistance.name)) {
            return false;
        }
        // Double.compare makes NaN coordinates equal each other, keeping equals consistent with
        // the Double.hashCode values used in hashCode.
        if (Double.compare(this.latitude, siteDistance.latitude) != 0) {
            return false;
        }
        if (Double.compare(this.longitude, siteDistance.longitude) != 0) {
            return false;
        }
        if (Double.compare(this.distance, siteDistance.distance) != 0) {
            return false;
        }
        if (Double.compare(this.radius, siteDistance.radius) != 0) {
            return false;
        }
        return this.isWithinRange == siteDistance.isWithinRange;
    }

    public int hashCode() {
        int nameHash = ValueClassHelpers.foldHash(this.name, this.id.hashCode() * 31, 31);
        int latitudeHash = Double.hashCode(this.latitude);
        int longitudeHash = Double.hashCode(this.longitude);
        int distanceHash = Double.hashCode(this.distance);
        int radiusHash = Double.hashCode(this.radius);
        int withinRange = this.isWithinRange ? 1 : 0;
        // Each earlier term is multiplied by 31 before the next hash is added, and the flag comes
        // last. Given the same name hash, two sites that differ only in isWithinRange therefore
        // hash exactly 1 apart.
        return ((radiusHash + ((distanceHash + ((longitudeHash + ((latitudeHash + nameHash) * 31)) * 31)) * 31)) * 31) + withinRange;
    }

    public String toString() {
        String siteId = this.id;
        String siteName = this.name;
        double siteLatitude = this.latitude;
        double siteLongitude = this.longitude;
        double siteDistance = this.distance;
        double siteRadius = this.radius;
        boolean withinRange = this.isWithinRange;
        // Builds the full text inline and closes with ")" itself. Doubles use Java's default
        // formatting, so a radius of 100 appears as 100.0.
        StringBuilder sb = new StringBuilder("SiteDistance(id=");
        sb.append(siteId);
        sb.append(", name=");
        sb.append(siteName);
        sb.append(", latitude=");
        sb.append(siteLatitude);
        sb.append(", longitude=");
        sb.append(siteLongitude);
        sb.append(", distance=");
        sb.append(siteDistance);
        sb.append(", radius=");
        sb.append(siteRadius);
        sb.append(", isWithinRange=");
        sb.append(withinRange);
        sb.append(")");
        return sb.toString();
    }
}
