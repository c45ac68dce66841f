package com.soldalia.kiosk

import android.util.Log
import android.view.View
import com.soldalia.kiosk.utils.ApiResult
import okhttp3.Request

/**
 * Load attendance status with proper coroutines
 */
private suspend fun DashboardActivity.loadAttendanceStatus() {
    val tokenManager = this.tokenManager
    val apiBaseUrl = tokenManager.getApiBaseUrl()
    val result = apiHelper.executeWithTokenRefresh(
        requestBuilder = { token ->
            Request.Builder()
                .url("${apiBaseUrl}attendance/status")
                .header("Authorization", "Bearer $token")
                .get()
                .build()
        },
        parseResponse = { jsonResponse ->
            gson.fromJson(jsonResponse, AttendanceStatus::class.java)
        }
    )

    // This is hidden before branching, so it goes away on both success and error.
    loadingIndicator.visibility = View.GONE

    when (result) {
        is ApiResult.Success -> {
            Log.d("SoldaLia", "Attendance status loaded successfully")
            runOnUiThread { updateAttendanceStatus(result.data) }
        }
        is ApiResult.Error -> {
            Log.e("SoldaLia", "Failed to load attendance status: ${result.message}")
            // These two messages mean the token cannot be recovered, so the user is sent to login.
            // The match is on substrings, so changing that wording breaks it. Other errors only
            // show a message.
            if (result.message.contains("No valid access token") || result.message.contains("Failed to refresh token")) {
                navigateToLogin()
            } else {
                runOnUiThread { showError("Failed to load attendance status") }
            }
        }
    }
}
