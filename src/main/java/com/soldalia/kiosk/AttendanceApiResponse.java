/*
 * Immutable value holder for one attendance entry: who, which site, what type of event, when, the
 * optional position and accuracy, how it was recorded, plus device_id, notes, is_verified and
 * created_at. The constructor rejects null for the eight required strings, while the three
 * coordinates, device_id and notes may be null. equals, hashCode and toString all walk the
 * thirteen fields in declaration order, so two objects that compare equal also produce the same
 * hash.
 */
package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ValueClassHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class AttendanceApiResponse {
    /**
     * Only id has a getter; every other field is read only by equals, hashCode and toString inside
     * this class.
     */
    private final String id;
    private final String user_id;
    private final String site_id;
    private final String type;
    private final String timestamp;
    /**
     * Coordinates and accuracy are boxed Doubles, so a missing value stays null instead of turning
     * into 0.0.
     */
    private final Double latitude;
    private final Double longitude;
    private final Double location_accuracy;
    private final String source;
    private final String device_id;
    private final String notes;
    /**
     * is_verified is kept as a required String, not a boolean, so it is compared and printed as
     * received.
     */
    private final String is_verified;
    private final String created_at;

    /**
     * All null checks run before any assignment, so a null required argument stops construction
     * with an exception naming that parameter.
     */
    public AttendanceApiResponse(String id, String user_id, String site_id, String type, String timestamp, Double latitude, Double longitude, Double location_accuracy, String source, String device_id, String notes, String is_verified, String created_at) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(user_id, "user_id");
        Intrinsics.checkNotNullParameter(site_id, "site_id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(is_verified, "is_verified");
        Intrinsics.checkNotNullParameter(created_at, "created_at");
        this.id = id;
        this.user_id = user_id;
        this.site_id = site_id;
        this.type = type;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_accuracy = location_accuracy;
        this.source = source;
        this.device_id = device_id;
        this.notes = notes;
        this.is_verified = is_verified;
        this.created_at = created_at;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false. areEqual
     * treats two nulls as equal, and the Double fields compare with Double.equals, so NaN equals
     * NaN but 0.0 and -0.0 differ.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttendanceApiResponse)) {
            return false;
        }
        AttendanceApiResponse attendanceApiResponse = (AttendanceApiResponse) obj;
        if (!Intrinsics.areEqual(this.id, attendanceApiResponse.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.user_id, attendanceApiResponse.user_id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.site_id, attendanceApiResponse.site_id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, attendanceApiResponse.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timestamp, attendanceApiResponse.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latitude, attendanceApiResponse.latitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.longitude, attendanceApiResponse.longitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.location_accuracy, attendanceApiResponse.location_accuracy)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.source, attendanceApiResponse.source)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.device_id, attendanceApiResponse.device_id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notes, attendanceApiResponse.notes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.is_verified, attendanceApiResponse.is_verified)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.created_at, attendanceApiResponse.created_at)) {
            return false;
        }
        return true;
    }

    /**
     * Each step adds one field's hash to the running value and multiplies by 31; id can be hashed
     * directly because the constructor forbids null.
     */
    public int hashCode() {
        int hash = this.id.hashCode() * 31;
        hash = ValueClassHelpers.foldHash(this.user_id, hash, 31);
        hash = ValueClassHelpers.foldHash(this.site_id, hash, 31);
        hash = ValueClassHelpers.foldHash(this.type, hash, 31);
        hash = ValueClassHelpers.foldHash(this.timestamp, hash, 31);
        // A null nullable field adds 0, so with latitude null a running value h simply becomes h *
        // 31.
        hash = (hash + (this.latitude == null ? 0 : this.latitude.hashCode())) * 31;
        hash = (hash + (this.longitude == null ? 0 : this.longitude.hashCode())) * 31;
        hash = (hash + (this.location_accuracy == null ? 0 : this.location_accuracy.hashCode())) * 31;
        hash = ValueClassHelpers.foldHash(this.source, hash, 31);
        hash = (hash + (this.device_id == null ? 0 : this.device_id.hashCode())) * 31;
        hash = (hash + (this.notes == null ? 0 : this.notes.hashCode())) * 31;
        hash = ValueClassHelpers.foldHash(this.is_verified, hash, 31);
        // created_at, the last field, is added without a final multiply by 31, and it is non-null
        // by the constructor check.
        return this.created_at.hashCode() + hash;
    }

    /**
     * Prints every field as name=value in declaration order, with null fields shown as null. The
     * last field and the closing parenthesis are handed to finishToString.
     */
    public String toString() {
        String id = this.id;
        String userId = this.user_id;
        String siteId = this.site_id;
        String type = this.type;
        String timestamp = this.timestamp;
        Double latitude = this.latitude;
        Double longitude = this.longitude;
        Double locationAccuracy = this.location_accuracy;
        String source = this.source;
        String deviceId = this.device_id;
        String notes = this.notes;
        String isVerified = this.is_verified;
        String createdAt = this.created_at;
        StringBuilder sb = new StringBuilder("AttendanceApiResponse(id=");
        sb.append(id);
        sb.append(", user_id=");
        sb.append(userId);
        sb.append(", site_id=");
        sb.append(siteId);
        sb.append(", type=");
        sb.append(type);
        sb.append(", timestamp=");
        sb.append(timestamp);
        sb.append(", latitude=");
        sb.append(latitude);
        sb.append(", longitude=");
        sb.append(longitude);
        sb.append(", location_accuracy=");
        sb.append(locationAccuracy);
        sb.append(", source=");
        sb.append(source);
        sb.append(", device_id=");
        sb.append(deviceId);
        sb.append(", notes=");
        sb.append(notes);
        sb.append(", is_verified=");
        sb.append(isVerified);
        sb.append(", created_at=");
        return ValueClassHelpers.finishToString(sb, createdAt, ")");
    }
}
