/*
 * Holds one user's account fields, role and status flags, plus an optional organization reference.
 */
package com.soldalia.kiosk.data

/**
 * Both organization fields can be null independently; organization defaults to null when omitted.
 */
data class UserWithOrganization(
    val id: String,
    val email: String,
    val name: String,
    val employeeId: String,
    val role: String,
    val isActive: Boolean,
    val isVerified: Boolean,
    val organizationId: String?,
    val organization: OrganizationData? = null
)
