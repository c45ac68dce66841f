package com.soldalia.kiosk

// Error response returned by the API
data class ErrorResponse(
    val detail: String?
)
