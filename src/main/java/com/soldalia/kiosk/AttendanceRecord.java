/*
 * Immutable value holder for one attendance event inside a list page: identifiers, event type,
 * timestamp, an optional position with its accuracy, and the source. The constructor rejects null
 * for the six strings, while the three Doubles may be null. Only the timestamp and type are
 * exposed through getters. equals, hashCode and toString cover all nine fields in the same order.
 */
package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ValueClassHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class AttendanceRecord {
    private final String id;
    private final String user_id;
    private final String site_id;
    private final String type;
    private final String timestamp;
    private final Double latitude;
    private final Double longitude;
    private final Double location_accuracy;
    private final String source;

    /**
     * The six required strings are checked before anything is assigned; latitude, longitude and
     * location_accuracy are left unchecked and may be null.
     */
    public AttendanceRecord(String id, String user_id, String site_id, String type, String timestamp, Double latitude, Double longitude, Double location_accuracy, String source) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(user_id, "user_id");
        Intrinsics.checkNotNullParameter(site_id, "site_id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(source, "source");
        this.id = id;
        this.user_id = user_id;
        this.site_id = site_id;
        this.type = type;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_accuracy = location_accuracy;
        this.source = source;
    }

    /**
     * Returns the timestamp string as received; nothing in this class parses or validates its
     * format.
     */
    public final String getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the type string unchanged; no set of allowed values is enforced here.
     */
    public final String getType() {
        return this.type;
    }

    /**
     * Compares all nine fields in declaration order and stops at the first difference. The
     * nullable Doubles are compared null-safely with Double.equals semantics.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttendanceRecord)) {
            return false;
        }
        AttendanceRecord attendanceRecord = (AttendanceRecord) obj;
        if (!Intrinsics.areEqual(this.id, attendanceRecord.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.user_id, attendanceRecord.user_id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.site_id, attendanceRecord.site_id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, attendanceRecord.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timestamp, attendanceRecord.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latitude, attendanceRecord.latitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.longitude, attendanceRecord.longitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.location_accuracy, attendanceRecord.location_accuracy)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.source, attendanceRecord.source)) {
            return false;
        }
        return true;
    }

    /**
     * The nested calls run from the inside out: id * 31 is folded first, then user_id, site_id,
     * type and timestamp. This is the same order as the first five fields of
     * AttendanceApiResponse.
     */
    public int hashCode() {
        int stringsHash = ValueClassHelpers.foldHash(this.timestamp, ValueClassHelpers.foldHash(this.type, ValueClassHelpers.foldHash(this.site_id, ValueClassHelpers.foldHash(this.user_id, this.id.hashCode() * 31, 31), 31), 31), 31);
        // Stays 0 when location_accuracy is null, matching the zero contribution used for the
        // other null Doubles.
        int accuracyHash = 0;
        // latitude and then longitude are each added to the running value and multiplied by 31,
        // with null counting as 0.
        int latitudeHash = (stringsHash + (this.latitude == null ? 0 : this.latitude.hashCode())) * 31;
        Double longitude = this.longitude;
        int longitudeHash = (latitudeHash + (longitude == null ? 0 : longitude.hashCode())) * 31;
        Double locationAccuracy = this.location_accuracy;
        if (locationAccuracy != null) {
            accuracyHash = locationAccuracy.hashCode();
        }
        // source is added last without a multiply; it cannot be null because the constructor
        // checks it.
        return this.source.hashCode() + ((longitudeHash + accuracyHash) * 31);
    }

    /**
     * Prints the nine fields as name=value in declaration order and passes source with the closing
     * parenthesis to finishToString.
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
        StringBuilder sb = new StringBuilder("AttendanceRecord(id=");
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
        return ValueClassHelpers.finishToString(sb, source, ")");
    }
}
