package com.soldalia.kiosk

/**
 * Handle photo success with proper coroutines
 */
private suspend fun DashboardActivity.handlePhotoSuccess(action: String, location: android.location.Location) {
    // Any other action value is ignored and no API call is made.
    when (action) {
        "clock_in" -> performClockInApi(location)
        "clock_out" -> performClockOutApi(location)
    }
}
