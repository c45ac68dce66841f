package com.soldalia.kiosk.utils

/**
 * API Result wrapper for better error handling
 */
sealed class ApiResult<out T> {
    /**
     * Holds the value returned by the caller's response parser.
     */
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Typed as ApiResult<Nothing>, so it fits any ApiResult<T>; only a message is kept, not the
     * status code.
     */
    data class Error(val message: String) : ApiResult<Nothing>()
}
