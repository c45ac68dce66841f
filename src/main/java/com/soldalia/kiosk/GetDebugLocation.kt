package com.soldalia.kiosk

import android.util.Log
import com.soldalia.kiosk.utils.LocationResult

/**
 * Get current location with proper coroutines
 */
private suspend fun DashboardActivity.getDebugLocation() {
    // Views are only touched inside runOnUiThread, so this works whichever thread the coroutine
    // resumes on.
    try {
        val locationHelper = this.locationHelper
        val result = locationHelper.getCurrentLocation()

        when (result) {
            is LocationResult.Success -> {
                val location = result.location
                Log.d("SoldaLia", "Debug Location: ${location.latitude}, ${location.longitude}")
                runOnUiThread { updateCurrentLocation(location) }
            }
            is LocationResult.Error -> {
                runOnUiThread { showError(result.message) }
            }
        }
    } catch (e: Exception) {
        Log.e("SoldaLia", "Debug location error", e)
        runOnUiThread { showError("Failed to get location: ${e.message}") }
    } finally {
        // Re-enable the location button whatever the outcome
        runOnUiThread {
            // Runs on success, error and exception alike, so the button is never left disabled.
            getLocationButton.isEnabled = true
            getLocationButton.text = "Get Current Location"
        }
    }
}
