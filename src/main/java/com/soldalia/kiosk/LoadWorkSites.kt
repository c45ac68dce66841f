package com.soldalia.kiosk

import android.util.Log
import com.soldalia.kiosk.utils.ApiResult

/**
 * Load work sites with proper multi-tenant support and coroutines
 */
private suspend fun DashboardActivity.loadWorkSites() {
    val tokenManager = this.tokenManager
    val apiBaseUrl = tokenManager.getApiBaseUrl()

    val result = apiHelper.executeWithTokenRefresh(
        requestBuilder = { token ->
            apiHelper.buildHeaders()
                .url("${apiBaseUrl}attendance/sites")
                .header("Authorization", "Bearer $token")
                .get()
                .build()
        },
        parseResponse = { jsonResponse ->
            gson.fromJson(jsonResponse, SitesResponse::class.java)
        }
    )

    when (result) {
        is ApiResult.Success -> {
            val response = result.data
            val organizationId = tokenManager.getOrganizationId()
            Log.d("SoldaLia", "Sites API response received for organization: $organizationId")

            val sites = response.sites
            Log.d("SoldaLia", "API returned ${sites.size} sites: ${sites.map { "${it.name} (${it.latitude}, ${it.longitude})" }}")

            if (sites.isNotEmpty()) {
                loadedSites = sites
                // Picks the first active site, falling back to the first in the list. first()
                // cannot throw here because the list is known to be non-empty.
                currentWorkSite = sites.find { it.isActive } ?: sites.first()
                runOnUiThread { setupSiteSpinner() }

                Log.d("SoldaLia", "Loaded ${sites.size} work sites for organization: $organizationId")

                // Start site detection after sites are loaded
                startSiteDetection()
            } else {
                Log.w("SoldaLia", "No work sites found")
                // An empty list leaves loadedSites and currentWorkSite as they were.
                debugSiteText.text = "Work Site: No sites configured"
                setSiteStatus("No work sites configured", "Configure sites in admin panel", "gray")
            }
        }
        is ApiResult.Error -> {
            Log.e("SoldaLia", "Failed to load work sites: ${result.message}")
            // Unlike loadAttendanceStatus, a token failure here only updates the label and does
            // not navigate to login.
            if (result.message.contains("No valid access token") || result.message.contains("Failed to refresh token")) {
                debugSiteText.text = "Work Site: Authentication failed"
            } else {
                debugSiteText.text = "Work Site: Load failed"
            }
        }
    }
}
