package com.soldalia.kiosk

// Data class for login API response
data class LoginResponse(
    val access_token: String,
    val refresh_token: String?,
    val token_type: String,
    val expires_in: Int?,
    val user: UserInfo?
)
