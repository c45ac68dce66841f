/*
 * Turns a bearer token into a clock-out POST that reuses one body for every call; apiUrl needs a
 * trailing slash because the path is appended directly.
 */
package com.soldalia.kiosk

import okhttp3.Request
import okhttp3.RequestBody

class ClockOutRequestFactory(private val apiUrl: String, private val requestBody: RequestBody) : (String) -> Request {
    override fun invoke(token: String): Request {
        return Request.Builder().apply {
            url("${apiUrl}attendance/clock-out")
            addHeader("Authorization", "Bearer $token")
            post(requestBody)
        }.build()
    }
}
