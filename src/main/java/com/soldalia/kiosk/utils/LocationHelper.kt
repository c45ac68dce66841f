/*
 * Obtains one fresh device location through the fused location provider and compares positions
 * against work sites. getCurrentLocation checks both location permissions, asks for a single
 * high-accuracy update and suspends until the callback delivers it, the 30-second timeout passes
 * or the caller is cancelled; every failure becomes a LocationResult.Error. The companion
 * functions need no instance. calculateDistanceMeters supplies the distance that checkGeofence
 * tests against one site's radius and that findNearestSite applies to each usable site map,
 * ranking the sites nearest first. toLocationMap packs a fix and a site id into nested maps.
 */
package com.soldalia.kiosk.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Helper class for all location operations including:
 * - Getting current GPS position
 * - Calculating distance between coordinates (Haversine formula)
 * - Checking if worker is within site geofence
 */
class LocationHelper(private val context: Context) {

    /**
     * One client per helper is used for the request and for both removal paths, so callbacks are
     * removed from the client that registered them.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    companion object {
        const val TAG = "LocationHelper"
        const val LOCATION_PERMISSION_REQUEST_CODE = 1001

        // A device without a fix (GPS off, indoors) delivers no update; the wait ends after this.
        const val LOCATION_TIMEOUT_MS = 30_000L
        
        // Default geofence radius in meters
        const val DEFAULT_GEOFENCE_RADIUS_METERS = 100.0

        /**
         * Calculate distance between two GPS coordinates using Haversine formula
         * Returns distance in meters
         */
        fun calculateDistanceMeters(
            lat1: Double, lon1: Double,
            lat2: Double, lon2: Double
        ): Double {
            // Mean Earth radius in kilometres; the result is scaled to metres on return. Example:
            // one degree of latitude apart on the same meridian gives dLat 0.017453 rad, c
            // 0.017453 and 6371 × 0.017453 × 1000 ≈ 111,195 m.
            val R = 6371.0 // Earth radius in km
            
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            
            // The haversine of the central angle, which lies between 0 and 1. The cosine factors
            // shrink longitude differences toward the poles.
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                    sin(dLon / 2) * sin(dLon / 2)
            
            // c is the central angle in radians. For a between 0 and 1 this equals 2·asin(√a).
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            
            return R * c * 1000 // Convert to meters
        }
        
        /**
         * Check if location is within geofence of a site
         */
        fun checkGeofence(
            workerLocation: Location,
            siteLatitude: Double,
            siteLongitude: Double,
            radiusMeters: Double = DEFAULT_GEOFENCE_RADIUS_METERS
        ): GeofenceResult {
            val distance = calculateDistanceMeters(
                workerLocation.latitude, workerLocation.longitude,
                siteLatitude, siteLongitude
            )
            
            // The boundary is inclusive, so a distance exactly equal to the radius counts as
            // inside.
            val isWithinGeofence = distance <= radiusMeters
            
            // Both messages truncate toward zero. For example, a distance of 130.7 m with a 100 m
            // radius reads "130m … (30m outside range)".
            return GeofenceResult(
                isWithinGeofence,
                distance,
                radiusMeters,
                if (isWithinGeofence) {
                    "You are ${distance.toInt()}m from work site (within range)"
                } else {
                    "You are ${distance.toInt()}m from work site (${(distance - radiusMeters).toInt()}m outside range)"
                }
            )
        }
        
        /**
         * Find nearest site from a list based on worker's GPS location
         * Sites are sorted by distance, nearest first
         */
        fun findNearestSite(
            workerLocation: Location,
            sites: ArrayList<*>
        ): SiteDetectionResult {
            // An empty input and a list with no usable entries both end in NoSitesAvailable, so
            // callers cannot tell the two cases apart.
            if (sites.isEmpty()) {
                return SiteDetectionResult.NoSitesAvailable
            }
            
            // Calculate distance for each site
            val sitesWithDistance = sites.mapNotNull { site ->
                val map = site as? Map<*, *>
                // Any Number is accepted (Int, Long, Double). Non-numeric coordinates or non-map
                // elements yield null, and the site is dropped.
                val lat = (map?.get("latitude") as? Number)?.toDouble()
                val lon = (map?.get("longitude") as? Number)?.toDouble()
                // A missing or non-numeric radius falls back to 100 m.
                val radius = (map?.get("geofence_radius") as? Number)?.toDouble() ?: DEFAULT_GEOFENCE_RADIUS_METERS
                // Only an explicit Boolean false excludes a site. A missing value, or one that is
                // not a Boolean, counts as active.
                val isActive = map?.get("is_active") as? Boolean ?: true
                
                if (lat == null || lon == null || !isActive) {
                    null
                } else {
                    val distance = calculateDistanceMeters(
                        workerLocation.latitude, workerLocation.longitude,
                        lat, lon
                    )
                    // An absent or non-string id or name gets a fixed fallback instead of dropping
                    // the site.
                    SiteDistance(
                        map["id"] as? String ?: "",
                        map["name"] as? String ?: "Unknown Site",
                        lat,
                        lon,
                        distance,
                        radius,
                        distance <= radius
                    )
                }
            }.sortedBy { it.distance }
            
            if (sitesWithDistance.isEmpty()) {
                return SiteDetectionResult.NoSitesAvailable
            }
            
            // After the ascending sort the first entry is nearest. sortedBy is stable, so sites
            // tied on distance keep their input order.
            val nearestSite = sitesWithDistance.first()
            // The in-range list keeps nearest-first order and may be empty even though nearestSite
            // is set. totalSites counts usable active sites, not the input size.
            val sitesInRange = sitesWithDistance.filter { it.isWithinRange }
            
            return SiteDetectionResult.Success(
                nearestSite = nearestSite,
                allSitesInRange = sitesInRange,
                totalSites = sitesWithDistance.size
            )
        }
        
        /**
         * Create a location map for a site
         */
        fun toLocationMap(location: Location, siteId: String): Map<String, Any> {
            // Accuracy is the Location's float estimate in metres.
            return mapOf(
                "site_id" to siteId,
                "location" to mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "accuracy" to location.accuracy
                )
            )
        }
    }

    /**
     * Get current device location
     * Requires ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION permissions
     */
    suspend fun getCurrentLocation(): LocationResult {
        // This check runs before anything is registered with the provider.
        if (!hasLocationPermission()) {
            return LocationResult.Error("Location permissions not granted")
        }
        
        return try {
            // Try to get a fresh location using LocationCallback
            val freshLocation = withTimeoutOrNull(LOCATION_TIMEOUT_MS) {
                // When the timeout fires, withTimeoutOrNull cancels this coroutine, which triggers
                // invokeOnCancellation to remove the callback. The resulting null becomes the
                // thrown Exception that the generic catch turns into an Error.
                suspendCancellableCoroutine<Location> { continuation ->
                    val locationRequest = LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        5000L // 5 seconds interval
                    ).setMaxUpdates(1) // Only want one update
                        .setMaxUpdateDelayMillis(10000L)
                        .build()
                
                    // The callback removes itself before resuming, so no later update can try to
                    // resume the continuation a second time.
                    val locationCallback = object : LocationCallback() {
                        override fun onLocationResult(locationResult: com.google.android.gms.location.LocationResult) {
                            // Remove the callback to prevent further calls
                            fusedLocationClient.removeLocationUpdates(this)
                        
                            val location = locationResult.lastLocation
                            if (location != null) {
                                continuation.resume(location)
                            } else {
                                continuation.resumeWithException(Exception("No location available"))
                            }
                        }
                    }
                
                    try {
                        // Callbacks are delivered on the main looper, so resumption is driven from
                        // the main thread.
                        fusedLocationClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            context.mainLooper
                        )
                    
                        // Cleanup is registered only after the request succeeds. If the request
                        // fails, there is nothing to remove.
                        continuation.invokeOnCancellation {
                            fusedLocationClient.removeLocationUpdates(locationCallback)
                        }
                    } catch (e: SecurityException) {
                        // A SecurityException raised during registration is rethrown from the
                        // suspension point and handled by the SecurityException catch below.
                        continuation.resumeWithException(e)
                    }
                }
            } ?: throw Exception("No location fix within ${LOCATION_TIMEOUT_MS / 1000} seconds")
            
            LocationResult.Success(freshLocation)
        } catch (e: SecurityException) {
            Log.e(TAG, "Security exception getting location", e)
            // This wording differs from the pre-check message, so it shows that the provider
            // refused even after the permission check had passed.
            LocationResult.Error("Location permissions denied")
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so it must be rethrown here. Otherwise
            // the generic catch would swallow the caller's cancellation.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error getting location", e)
            LocationResult.Error("Unable to get location: ${e.message}")
        }
    }
    
    /**
     * Check if location permissions are granted
     */
    fun hasLocationPermission(): Boolean {
        // Both fine and coarse permissions must be granted. A coarse-only grant returns false.
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
