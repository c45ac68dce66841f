package com.soldalia.kiosk.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Centralized API helper for the kiosk
 * Provides logging, automatic token management, and automatic retries
 * 
 * This helper eliminates the need to manually add "Authorization" and "X-Organization-ID" 
 * headers to every API call. It automatically handles:
 * - Access token management and refresh
 * - Organization ID header
 * - Automatic retry on 401 errors with token refresh
 * - Logging
 */
class ApiHelper(private val context: Context) {
    
    companion object {
        private const val TAG = "ApiHelper"
    }
    
    /**
     * One client with 30-second connect, read and write timeouts serves every call, including the
     * refresh request.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    private val tokenManager = SimpleTokenManager.getInstance(context)
    private val gson = Gson()
    
    /**
     * Build headers with automatic token management
     */
    fun buildHeaders(): Request.Builder {
        // Carries no URL or method, so the caller must set them before build().
        val builder = Request.Builder()

        // Add organization ID header
        tokenManager.getOrganizationId()?.let { orgId ->
            if (orgId.isNotBlank()) {
                // Added only for a non-blank ID; a null or blank ID sends the request without this
                // header.
                builder.addHeader("X-Organization-ID", orgId)
            }
        }
        return builder
    }
    
    /**
     * Execute API request with automatic retry on 401
     * Handles token validation, refresh, and request execution
     * Runs on a background dispatcher for network operations
     */
    suspend fun <T> executeWithTokenRefresh(
        requestBuilder: (String) -> Request,
        responseParser: (String) -> T
    ): ApiResult<T> {
        // The early returns below leave only this block, with their ApiResult as its value.
        return withContext(Dispatchers.IO) {
            try {
                // Get valid access token (will refresh if needed)
                val accessToken = getValidAccessToken()
                    ?: return@withContext ApiResult.Error("No valid access token available")

                // Build request with valid token
                val request = requestBuilder(accessToken)

                // Execute request
                val response = httpClient.newCall(request).execute()

                // Check if we got a 401 and need to retry with refreshed token
                if (response.code == 401) {
                    Log.d(TAG, "Received 401, attempting token refresh...")
                    response.close()
                    
                    // Try to refresh the token
                    val refreshedToken = refreshAccessToken()
                    
                    // Only one retry is made; a second 401 falls through to the generic "API
                    // Error: 401 - ..." result.
                    if (refreshedToken != null) {
                        // Retry with refreshed token
                        val retryRequest = requestBuilder(refreshedToken)
                        // requestBuilder is called a second time, so it must be able to build the
                        // same request again with a different token.
                        val retryResponse = httpClient.newCall(retryRequest).execute()
                        
                        if (retryResponse.isSuccessful) {
                            val responseBody = retryResponse.body?.string()
                            if (responseBody != null) {
                                // An exception thrown by the parser is caught below and returned
                                // as an Error, not rethrown.
                                val parsedData = responseParser(responseBody)
                                return@withContext ApiResult.Success(parsedData)
                            } else {
                                return@withContext ApiResult.Error("Empty response body")
                            }
                        } else {
                            val errorBody = retryResponse.body?.string() ?: "Unknown error"
                            return@withContext ApiResult.Error("API Error: ${retryResponse.code} - $errorBody")
                        }
                    } else {
                        return@withContext ApiResult.Error("Failed to refresh token")
                    }
                } else if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if (responseBody != null) {
                        val parsedData = responseParser(responseBody)
                        ApiResult.Success(parsedData)
                    } else {
                        ApiResult.Error("Empty response body")
                    }
                } else {
                    val errorBody = response.body?.string() ?: "Unknown error"
                    ApiResult.Error("API Error: ${response.code} - $errorBody")
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "API request failed", e)
                // An exception with no message becomes "Unknown error".
                ApiResult.Error(e.message ?: "Unknown error")
            }
        }
    }
    
    /**
     * Get valid access token, refreshing if necessary
     */
    suspend fun getValidAccessToken(): String? {
        // Get current access token
        val accessToken = tokenManager.getAccessToken()
        // Without an access token no refresh is attempted, even if a refresh token is stored.
        if (accessToken == null) {
            Log.e(TAG, "No access token available")
            return null
        }
        
        // Check if token is expired
        if (tokenManager.isTokenExpired()) {
            // If the refresh fails this returns null, never the expired token.
            Log.d(TAG, "Access token expired, attempting refresh...")
            
            // Try to refresh the token
            return refreshAccessToken()
        }
        
        return accessToken
    }
    
    /**
     * Create a complete HTTP request builder with valid authentication
     * Refreshes the access token first if needed; returns null when no valid token is available
     */
    suspend fun createAuthenticatedApiRequest(): Request.Builder? {
        // A null token gives a null builder, so callers must handle it rather than send an
        // unauthenticated request.
        val accessToken = getValidAccessToken() ?: return null
        
        // Build headers with authorization
        val headers = buildHeaders().addHeader("Authorization", "Bearer $accessToken")
        return headers
    }
    
    /**
     * Refresh the access token using the refresh token
     * Runs on a background dispatcher for network operations
     */
    private suspend fun refreshAccessToken(): String? {
        return withContext(Dispatchers.IO) {
            try {
                val refreshToken = tokenManager.getRefreshToken()
                // Returns null without any network call when no refresh token is stored.
                if (refreshToken == null) {
                    Log.e(TAG, "No refresh token available")
                    return@withContext null
                }
                
                // Serialized as {"refresh_token":"<token>"}.
                val refreshBody = mapOf("refresh_token" to refreshToken)
                val jsonBody = gson.toJson(refreshBody)
                val requestBody = jsonBody.toRequestBody("application/json".toMediaType())
                // "auth/refresh" is appended with no separator, so the base URL must end with "/".
                val refreshRequest = Request.Builder()
                    .url(tokenManager.getApiBaseUrl() + "auth/refresh")
                    .post(requestBody)
                    .build()

                Log.d(TAG, "Attempting to refresh access token...")
                
                val refreshResponse = httpClient.newCall(refreshRequest).execute()
                
                if (refreshResponse.isSuccessful) {
                    val responseBody = refreshResponse.body?.string()
                    if (responseBody != null) {
                        val jsonObject = JsonParser.parseString(responseBody).asJsonObject
                        val newAccessToken = jsonObject.get("access_token")?.asString
                        val newRefreshToken = jsonObject.get("refresh_token")?.asString
                        // Without "expires_in" the token is saved as valid for 1800 seconds (30
                        // minutes).
                        val expiresInSeconds = jsonObject.get("expires_in")?.asInt ?: 1800
                        
                        // A 2xx reply without "access_token" still counts as a failed refresh and
                        // saves nothing.
                        if (newAccessToken != null) {
                            // Save the new tokens
                            tokenManager.saveTokens(
                                newAccessToken,
                                expiresInSeconds,
                                newRefreshToken ?: refreshToken
                            )
                            
                            Log.d(TAG, "Access token refreshed successfully")
                            return@withContext newAccessToken
                        }
                    }
                    // Reached on an empty body or a missing access token.
                    null
                } else {
                    Log.e(TAG, "Failed to refresh token: ${refreshResponse.code} - ${refreshResponse.body?.string()}")
                    null
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing token", e)
                null
            }
        }
    }
}
