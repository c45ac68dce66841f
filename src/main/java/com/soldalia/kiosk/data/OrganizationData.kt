/*
 * Organization record whose omitted status fields default to active and not trial.
 */
package com.soldalia.kiosk.data

data class OrganizationData(
    val id: String,
    val name: String,
    val subdomain: String? = null,
    val isActive: Boolean = true,
    val isTrial: Boolean = false
)
