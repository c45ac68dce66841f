/*
 * Pairs optional organization details with an id, and both default to null.
 */
package com.soldalia.kiosk.data

data class OrganizationContext(
    val organization: OrganizationData? = null,
    val organizationId: String? = null
)
