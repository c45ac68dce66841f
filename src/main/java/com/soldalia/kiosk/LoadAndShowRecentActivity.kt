package com.soldalia.kiosk

import android.util.Log
import android.widget.Toast
import com.soldalia.kiosk.utils.ApiResult
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Load and show recent activity with proper coroutines
 */
private suspend fun DashboardActivity.loadAndShowRecentActivity() {
    try {
        val endDate = Calendar.getInstance()
        // The history window covers the last 7 days up to now, both ends taken from the device
        // clock.
        val startDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }

        // Local time with no zone offset. Locale.US keeps the digits ASCII whatever the device
        // language is.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val startDateStr = dateFormat.format(startDate.time)
        val endDateStr = dateFormat.format(endDate.time)

        val tokenManager = this.tokenManager
        val apiBaseUrl = tokenManager.getApiBaseUrl()
        val result = apiHelper.executeWithTokenRefresh(
            requestBuilder = { token ->
                Request.Builder()
                    .url("${apiBaseUrl}attendance/history?start_date=$startDateStr&end_date=$endDateStr")
                    .header("Authorization", "Bearer $token")
                    .get()
                    .build()
            },
            parseResponse = { it } // Return raw JSON
        )

        when (result) {
            is ApiResult.Success -> {
                // The raw JSON string is handed on unparsed, and addActivityItem does any
                // decoding.
                runOnUiThread { addActivityItem(result.data) }
            }
            is ApiResult.Error -> {
                Log.e("SoldaLia", "Failed to load recent activity: ${result.message}")
                Toast.makeText(this, "Failed to load activity history", Toast.LENGTH_SHORT).show()
            }
        }

    } catch (e: Exception) {
        Log.e("SoldaLia", "Error loading recent activity", e)
        Toast.makeText(this, "Error loading activity history", Toast.LENGTH_SHORT).show()
    }
}
