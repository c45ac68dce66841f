/*
 * Value object describing a work site: an id, a name, an optional address, a centre point, a
 * geofence radius and an active flag. Equality, hashing and the text form cover all seven fields,
 * so two sites match only when every field does.
 */
package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ValueClassHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class WorkSite {
    private final String id;
    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;
    
    private final double geofence_radius;
    
    private final boolean is_active;

    public WorkSite(String id, String name, String address, double latitude, double longitude, double geofenceRadius, boolean isActive) {
        // Only id and name are checked for null. Address may be null, and equals and hashCode both
        // handle that case.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geofence_radius = geofenceRadius;
        this.is_active = isActive;
    }

    public final double getGeofenceRadius() {
        return this.geofence_radius;
    }

    public final String getId() {
        return this.id;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkSite)) {
            return false;
        }
        WorkSite workSite = (WorkSite) obj;
        if (!Intrinsics.areEqual(this.id, workSite.id) || !Intrinsics.areEqual(this.name, workSite.name) || !Intrinsics.areEqual(this.address, workSite.address)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        // This keeps equals consistent with Double.hashCode.
        if (Double.compare(this.latitude, workSite.latitude) != 0 || Double.compare(this.longitude, workSite.longitude) != 0 || Double.compare(this.geofence_radius, workSite.geofence_radius) != 0 || this.is_active != workSite.is_active) {
            return false;
        }
        return true;
    }

    public final boolean isActive() {
        return this.is_active;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31: first id, then name through
        // ValueClassHelpers.foldHash, then address, where null contributes 0.
        int hashCode = (ValueClassHelpers.foldHash(this.name, this.id.hashCode() * 31, 31) + (this.address == null ? 0 : this.address.hashCode())) * 31;
        int hashCode2 = (Double.hashCode(this.latitude) + hashCode) * 31;
        int hashCode3 = (Double.hashCode(this.longitude) + hashCode2) * 31;
        int hashCode4 = (Double.hashCode(this.geofence_radius) + hashCode3) * 31;
        boolean active = this.is_active;
        // true adds 1 and false adds 0 in the final step, so an inactive site hashes to exactly
        // hashCode4.
        int activeHash = active ? 1 : 0;
        return hashCode4 + activeHash;
    }

    @Override
    public final String toString() {
        // Every field is listed under its own name, including geofence_radius and is_active, and a
        // null address prints as "address=null".
        StringBuilder sb = new StringBuilder("WorkSite(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", address=");
        sb.append(this.address);
        sb.append(", latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", geofence_radius=");
        sb.append(this.geofence_radius);
        sb.append(", is_active=");
        sb.append(this.is_active);
        sb.append(")");
        return sb.toString();
    }
}
