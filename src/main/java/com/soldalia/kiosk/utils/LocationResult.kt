/*
 * Outcome of a location request: either a device fix or a readable failure message.
 */
package com.soldalia.kiosk.utils

import android.location.Location

sealed class LocationResult {
    data class Success(val location: Location) : LocationResult()
    data class Error(val message: String) : LocationResult()
}
