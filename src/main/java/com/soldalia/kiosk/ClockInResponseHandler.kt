/*
 * Parses a clock-in response with the activity's Gson and stores its id through tokenManager. A
 * parse failure is only logged, and the raw body is always returned unchanged to the caller.
 */
package com.soldalia.kiosk

import android.util.Log
import com.soldalia.kiosk.DashboardActivity.Companion.TAG

class ClockInResponseHandler(private val activity: DashboardActivity) : (String) -> String {
    override fun invoke(responseBody: String): String {
        try {
            val attendanceResponse = activity.gson.fromJson(responseBody, AttendanceApiResponse::class.java)
            activity.tokenManager.setLastAttendanceId(attendanceResponse.id)
            Log.d(TAG, "Saved clock-in attendance record ID: ${attendanceResponse.id}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse clock-in attendance response for ID", e)
        }
        return responseBody
    }
}
