package com.soldalia.kiosk

import android.app.Activity
import android.util.Log
import com.soldalia.kiosk.utils.LocationHelper
import com.soldalia.kiosk.utils.LocationResult

class DashboardActivity : Activity() {

    companion object {
        const val TAG = "SoldaLia"
    }

    // Location helper for GPS operations
    private lateinit var locationHelper: LocationHelper
    
    // Current work site data for geofence validation
    private var currentWorkSite: WorkSite? = null

    /**
     * Photo capture starts only when a location is obtained, a work site is loaded and the fix
     * lies inside that site's geofence. Every other path shows a message and re-enables clock-in
     * so the user can retry.
     */
    private suspend fun performClockIn() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained: ${location.latitude}, ${location.longitude}")
                    
                    // Validate geofence
                    val site = currentWorkSite
                    // With no site loaded there is nothing to check against, so clock-in is
                    // refused rather than let through unchecked.
                    if (site != null) {
                        val geofenceResult = locationHelper.checkGeofence(
                            location,
                            site.latitude,
                            site.longitude,
                            site.geofenceRadius
                        )
                        
                        Log.d(TAG, "Geofence validation: ${geofenceResult.message}")
                        
                        if (geofenceResult.isWithinGeofence) {
                            // Proceed to photo capture
                            startPhotoCapture("clock_in", location)
                        } else {
                            showPermissionMessage("Location Error", geofenceResult.message)
                            enableClockIn()
                        }
                    } else {
                        Log.e(TAG, "No work site loaded for geofence validation")
                        showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.")
                        enableClockIn()
                    }
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error: ${locationResult.message}")
                    showPermissionMessage("Location Error", locationResult.message)
                    enableClockIn()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock in", e)
            showPermissionMessage("Error", "Unexpected error: ${e.message}")
            enableClockIn()
        }
    }

    /**
     * Same flow as performClockIn, but it passes "clock_out" and re-enables the clock-out control
     * on each failure path.
     */
    private suspend fun performClockOut() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained for clock out: ${location.latitude}, ${location.longitude}")
                    
                    // Validate geofence
                    val site = currentWorkSite
                    // A missing site blocks clock-out just as it blocks clock-in.
                    if (site != null) {
                        val geofenceResult = locationHelper.checkGeofence(
                            location,
                            site.latitude,
                            site.longitude,
                            site.geofenceRadius
                        )
                        
                        Log.d(TAG, "Geofence validation: ${geofenceResult.message}")
                        
                        if (geofenceResult.isWithinGeofence) {
                            // Proceed to photo capture
                            startPhotoCapture("clock_out", location)
                        } else {
                            showPermissionMessage("Location Error", geofenceResult.message)
                            enableClockOut()
                        }
                    } else {
                        Log.e(TAG, "No work site loaded for geofence validation")
                        showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.")
                        enableClockOut()
                    }
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error: ${locationResult.message}")
                    showPermissionMessage("Location Error", locationResult.message)
                    enableClockOut()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock out", e)
            showPermissionMessage("Error", "Unexpected error: ${e.message}")
            enableClockOut()
        }
    }

    /**
     * Unlike clock-in and clock-out, this runs no geofence check and re-enables no control.
     * Failures only set the site status, shown in red.
     */
    private suspend fun performSiteDetection() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained for site detection: ${location.latitude}, ${location.longitude}")
                    
                    // Find nearest site
                    val workSites = loadedSites.map { site ->
                        mapOf(
                            "id" to site.id,
                            "name" to site.name,
                            "latitude" to site.latitude,
                            "longitude" to site.longitude,
                            "geofence_radius" to site.geofenceRadius,
                            "is_active" to site.isActive
                        )
                    }
                    
                    // Every loaded site is passed in with its is_active flag, so inactive sites
                    // are not filtered out before this call.
                    val nearestSite = locationHelper.findNearestSite(location, workSites)
                    
                    // runOnUiThread runs the update at once when already on the UI thread and
                    // posts it otherwise.
                    runOnUiThread(DashboardUpdateRunnable(
                        this, nearestSite,
                        4
                    ))
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error during site detection: ${locationResult.message}")
                    setSiteStatus("Location unavailable", locationResult.message, "red")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during site detection", e)
            setSiteStatus("Detection failed", "Error: ${e.message}", "red")
        }
    }
}
