/*
 * Parses a clock-out response and stores its id through setLastAttendanceId, the same setter
 * clock-in uses. A parse failure is only logged, and the raw body is always returned unchanged.
 */
package com.soldalia.kiosk

import android.util.Log
import com.soldalia.kiosk.DashboardActivity.Companion.TAG

class ClockOutResponseHandler(private val activity: DashboardActivity) : (String) -> String {
    override fun invoke(responseBody: String): String {
        try {
            val attendanceResponse = activity.gson.fromJson(responseBody, AttendanceApiResponse::class.java)
            activity.tokenManager.setLastAttendanceId(attendanceResponse.id)
            Log.d(TAG, "Saved clock-out attendance record ID: ${attendanceResponse.id}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse clock-out attendance response for ID", e)
        }
        return responseBody
    }
}
