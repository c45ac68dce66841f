/*
 * Immutable user record in which only id and email are non-null.
 */
package com.soldalia.kiosk

data class UserInfo(
    val id: String,
    val email: String,
    val name: String?,
    val employee_id: String?,
    val role: String?,
    val organization_id: String?
)
