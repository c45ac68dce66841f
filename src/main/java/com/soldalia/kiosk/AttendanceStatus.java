/*
 * Snapshot of a user's current clock state: whether they are clocked in, the hours worked today,
 * the last clock-in and the last activity. Every field is nullable and none is checked, so any
 * part of the state may be absent. equals, hashCode and toString treat null as an ordinary value.
 */
package com.soldalia.kiosk;

import kotlin.jvm.internal.Intrinsics;

public final class AttendanceStatus {
    /**
     * A boxed Boolean has three states, true, false and null. Callers of getIsClockedIn must
     * handle null before unboxing.
     */
    private final Boolean is_clocked_in;
    private final Double daily_hours;
    private final String last_clock_in;
    private final String last_activity;

    /**
     * No null checks are made, so a status with every field null is valid.
     */
    public AttendanceStatus(Boolean is_clocked_in, Double daily_hours, String last_clock_in, String last_activity) {
        this.is_clocked_in = is_clocked_in;
        this.daily_hours = daily_hours;
        this.last_clock_in = last_clock_in;
        this.last_activity = last_activity;
    }

    public final Double getDailyHours() {
        return this.daily_hours;
    }

    public final String getLastActivity() {
        return this.last_activity;
    }

    public final String getLastClockIn() {
        return this.last_clock_in;
    }

    public final Boolean getIsClockedIn() {
        return this.is_clocked_in;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttendanceStatus)) {
            return false;
        }
        AttendanceStatus attendanceStatus = (AttendanceStatus) obj;
        // areEqual is null-safe, so two statuses that both lack a field still compare equal on
        // that field.
        if (!Intrinsics.areEqual(this.is_clocked_in, attendanceStatus.is_clocked_in)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.daily_hours, attendanceStatus.daily_hours)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.last_clock_in, attendanceStatus.last_clock_in)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.last_activity, attendanceStatus.last_activity)) {
            return false;
        }
        return true;
    }

    /**
     * Null fields contribute 0. With all four fields null the trace is 0*31 = 0, (0+0)*31 = 0,
     * (0+0)*31 = 0 and then 0+0, so the hash is 0.
     */
    public int hashCode() {
        Boolean clockedIn = this.is_clocked_in;
        int activityHash = 0;
        int clockedInHash = (clockedIn == null ? 0 : clockedIn.hashCode()) * 31;
        Double dailyHours = this.daily_hours;
        int hoursHash = (clockedInHash + (dailyHours == null ? 0 : dailyHours.hashCode())) * 31;
        String lastClockIn = this.last_clock_in;
        int clockInHash = (hoursHash + (lastClockIn == null ? 0 : lastClockIn.hashCode())) * 31;
        String lastActivity = this.last_activity;
        if (lastActivity != null) {
            activityHash = lastActivity.hashCode();
        }
        return clockInHash + activityHash;
    }

    /**
     * String concatenation prints a missing field as the text null.
     */
    public String toString() {
        Boolean clockedIn = this.is_clocked_in;
        Double dailyHours = this.daily_hours;
        String lastClockIn = this.last_clock_in;
        String lastActivity = this.last_activity;
        return "AttendanceStatus(is_clocked_in=" + clockedIn + ", daily_hours=" + dailyHours + ", last_clock_in=" + lastClockIn + ", last_activity=" + lastActivity + ")";
    }
}
