/*
 * Result of ranking sites by distance: the nearest site with those in range, or none usable.
 */
package com.soldalia.kiosk.utils

sealed class SiteDetectionResult {
    data class Success(
        val nearestSite: SiteDistance,
        val allSitesInRange: List<SiteDistance>,
        val totalSites: Int
    ) : SiteDetectionResult()
    
    object NoSitesAvailable : SiteDetectionResult()
}
