/*
 * Holds one page of attendance records together with the overall total, the page number, the page
 * size and the page count. Equality, hashing and printing cover the list and all four counters, so
 * two pages are equal only when their records match element by element and every counter matches.
 */
package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ValueClassHelpers;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class AttendanceListResponse {
    /**
     * The list is stored exactly as passed, without a copy in this class, and the getter returns
     * that same reference. Later changes to it therefore change equals and hashCode.
     */
    private final List<AttendanceRecord> attendance_records;
    /**
     * The counters are plain ints with no range or consistency checks; page is not validated
     * against total_pages.
     */
    private final int total;
    private final int page;
    private final int page_size;
    private final int total_pages;

    public AttendanceListResponse(List<AttendanceRecord> attendance_records, int total, int page, int page_size, int total_pages) {
        Intrinsics.checkNotNullParameter(attendance_records, "attendance_records");
        this.attendance_records = attendance_records;
        this.total = total;
        this.page = page;
        this.page_size = page_size;
        this.total_pages = total_pages;
    }

    public final List<AttendanceRecord> getAttendanceRecords() {
        return this.attendance_records;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttendanceListResponse)) {
            return false;
        }
        AttendanceListResponse attendanceListResponse = (AttendanceListResponse) obj;
        // List equality compares elements in order using AttendanceRecord.equals, so the same
        // records in a different order are not equal.
        if (!Intrinsics.areEqual(this.attendance_records, attendanceListResponse.attendance_records)) {
            return false;
        }
        if (this.total != attendanceListResponse.total) {
            return false;
        }
        if (this.page != attendanceListResponse.page) {
            return false;
        }
        if (this.page_size != attendanceListResponse.page_size) {
            return false;
        }
        if (this.total_pages != attendanceListResponse.total_pages) {
            return false;
        }
        return true;
    }

    /**
     * Starts from the list hash times 31, then adds and multiplies for total, page and page_size;
     * total_pages is added last without a multiply.
     */
    public int hashCode() {
        int hash = this.attendance_records.hashCode() * 31;
        hash = (Integer.hashCode(this.total) + hash) * 31;
        hash = (Integer.hashCode(this.page) + hash) * 31;
        hash = (Integer.hashCode(this.page_size) + hash) * 31;
        return Integer.hashCode(this.total_pages) + hash;
    }

    public String toString() {
        List<AttendanceRecord> records = this.attendance_records;
        int total = this.total;
        int page = this.page;
        int pageSize = this.page_size;
        int totalPages = this.total_pages;
        StringBuilder sb = new StringBuilder("AttendanceListResponse(attendance_records=");
        sb.append(records);
        sb.append(", total=");
        sb.append(total);
        sb.append(", page=");
        sb.append(page);
        sb.append(", page_size=");
        sb.append(pageSize);
        sb.append(", total_pages=");
        return ValueClassHelpers.finishToString(sb, totalPages, ")");
    }
}
