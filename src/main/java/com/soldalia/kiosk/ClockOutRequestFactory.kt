package com.soldalia.kiosk

import n4.a0_2
import n4.e0_2

/**
 * The token is supplied per call. apiUrl needs a trailing "/" because the path is appended without
 * a separator.
 */
class ClockOutRequestFactory(private val apiUrl: String, private val requestBody: e0_2) : (String) -> Any {
    override fun invoke(token: String): Any {
        return a0_2().apply {
            f("${apiUrl}attendance/clock-out")
            c("Authorization", "Bearer $token")
            e(requestBody)
        }.b()
    }
}
