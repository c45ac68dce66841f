package com.soldalia.kiosk.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.soldalia.kiosk.data.OrganizationData

/**
 * Synchronous SharedPreferences wrapper for tokens, user info and organization data.
 */
class SimpleTokenManager(context: Context) {
    
    companion object {
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_TOKEN_EXPIRY = "token_expiry"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_EMPLOYEE_ID = "employee_id"
        private const val KEY_CUSTOM_API_URL = "custom_api_url"
        private const val KEY_ORGANIZATION_DATA = "organization_data"
        private const val KEY_ORGANIZATION_ID = "organization_id"
        private const val KEY_SAVED_EMAIL = "saved_email"
        
        @Volatile
        private var INSTANCE: SimpleTokenManager? = null
        
        fun getInstance(context: Context): SimpleTokenManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SimpleTokenManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    private val sharedPrefs: SharedPreferences =
        context.getSharedPreferences("soldalia_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Get access token synchronously (null if not present).
     */
    fun getAccessToken(): String? {
        return sharedPrefs.getString(KEY_ACCESS_TOKEN, null)
    }

    /**
     * Get refresh token synchronously (null if not present).
     */
    fun getRefreshToken(): String? {
        return sharedPrefs.getString(KEY_REFRESH_TOKEN, null)
    }
    
    /**
     * Check if token is expired or about to expire (within one minute).
     * Returns true if token should be refreshed.
     */
    fun isTokenExpired(): Boolean {
        val expiry = sharedPrefs.getLong(KEY_TOKEN_EXPIRY, 0L)
        // A missing expiry reads as 0, so the token counts as expired. A token expiring at
        // 10:00:00 is reported expired from 09:59:00 on.
        return System.currentTimeMillis() >= (expiry - 60000L)
    }

    /**
     * Store access and refresh tokens with expiry.
     *
     * @param accessToken The access token
     * @param expiresIn Token expiry time in seconds
     * @param refreshToken Optional refresh token
     */
    fun saveTokens(accessToken: String, expiresIn: Int, refreshToken: String?) {
        // Calculate expiry timestamp
        val expiryTime = System.currentTimeMillis() + (expiresIn * 1000L)

        // Save tokens and expiry to SharedPreferences
        sharedPrefs.edit().apply {
            putString(KEY_ACCESS_TOKEN, accessToken)
            // A null refresh token leaves any previously stored one in place.
            if (refreshToken != null) {
                putString(KEY_REFRESH_TOKEN, refreshToken)
            }
            // With expiresIn = 3600 this stores now + 3,600,000 ms. Multiplying by 1000L keeps the
            // arithmetic in Long.
            putLong(KEY_TOKEN_EXPIRY, expiryTime)
            // The in-memory values change at once, so later reads through these preferences see
            // them before the disk write finishes.
            apply() // Async write
        }
    }

    /**
     * Store user info.
     */
    fun saveUserInfo(email: String, name: String?, userId: String?, employeeId: String?) {
        sharedPrefs.edit().apply {
            putString(KEY_USER_EMAIL, email)
            putString(KEY_SAVED_EMAIL, email)
            // A null argument keeps whatever value was stored earlier for that field.
            if (name != null) {
                putString(KEY_USER_NAME, name)
            }
            if (userId != null) {
                putString(KEY_USER_ID, userId)
            }
            if (employeeId != null) {
                putString(KEY_EMPLOYEE_ID, employeeId)
            }
            apply()
        }
    }

    /**
     * Get user email synchronously (null if not present).
     */
    fun getUserEmail(): String? {
        return sharedPrefs.getString(KEY_USER_EMAIL, null)
    }

    /**
     * The e-mail of the last sign-in, kept across clearSession to pre-fill the login screen.
     */
    fun getSavedEmail(): String? {
        return sharedPrefs.getString(KEY_SAVED_EMAIL, null)
    }
    /**
     * Get user name synchronously (null if not present).
     */
    fun getUserName(): String? {
        return sharedPrefs.getString(KEY_USER_NAME, null)
    }

    /**
     * Get user ID synchronously (null if not present).
     */
    fun getUserId(): String? {
        return sharedPrefs.getString(KEY_USER_ID, null)
    }

    /**
     * Get employee ID synchronously (null if not present).
     */
    fun getEmployeeId(): String? {
        return sharedPrefs.getString(KEY_EMPLOYEE_ID, null)
    }

    /**
     * Save the API base URL (custom server URL). A null or blank value removes it.
     */
    fun setCustomApiUrl(url: String?) {
        // Blank input is removed, not stored, so a stored custom URL is non-blank.
        if (url.isNullOrBlank()) {
            sharedPrefs.edit().remove(KEY_CUSTOM_API_URL).apply()
        } else {
            sharedPrefs.edit().putString(KEY_CUSTOM_API_URL, url).apply()
        }
    }

    /**
     * Get the custom API URL.
     */
    fun getCustomApiUrl(): String? {
        return sharedPrefs.getString(KEY_CUSTOM_API_URL, null)
    }

    /**
     * Get the API base URL.
     * Custom URL takes precedence over default.
     */
    fun getApiBaseUrl(): String {
        val customUrl = getCustomApiUrl()
        // Callers append relative paths such as "photos/upload", so a custom URL needs a trailing
        // "/" like the default.
        return customUrl ?: "https://api.kiosk-backend.example/api/v1/"
    }

    /**
     * Store the last created attendance record ID for photo upload.
     */
    fun setLastAttendanceId(id: String?) {
        if (id.isNullOrBlank()) {
            sharedPrefs.edit().remove("last_attendance_id").apply()
        } else {
            sharedPrefs.edit().putString("last_attendance_id", id).apply()
        }
    }

    /**
     * Store the current work site ID for photo upload.
     */
    fun setCurrentSiteId(id: String?) {
        if (id.isNullOrBlank()) {
            sharedPrefs.edit().remove("current_site_id").apply()
        } else {
            sharedPrefs.edit().putString("current_site_id", id).apply()
        }
    }

    /**
     * Save organization data to local storage.
     */
    fun saveOrganizationData(orgData: OrganizationData) {
        val json = gson.toJson(orgData)
        sharedPrefs.edit().apply {
            putString(KEY_ORGANIZATION_DATA, json)
            // The id is stored on its own so getOrganizationId still works if the JSON later fails
            // to parse.
            putString(KEY_ORGANIZATION_ID, orgData.id)
            apply()
        }
    }

    /**
     * Get cached organization data.
     */
    fun getOrganizationData(): OrganizationData? {
        val json = sharedPrefs.getString(KEY_ORGANIZATION_DATA, null) ?: return null
        // Unparseable JSON is treated the same as no cached data.
        return try {
            gson.fromJson(json, OrganizationData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Get organization ID (even without full org data).
     */
    fun getOrganizationId(): String? {
        return sharedPrefs.getString(KEY_ORGANIZATION_ID, null)
    }

    /**
     * General purpose preference getter for SharedPreferences keys.
     */
    fun getPreference(key: String): String? {
        // SharedPreferences.getString throws ClassCastException for a key holding a non-String,
        // such as the Long token expiry.
        return sharedPrefs.getString(key, null)
    }
    
    /**
     * Clear all stored data, keeping only the custom API URL and the last sign-in e-mail.
     * Reads the values to keep, clears everything, then re-applies them.
     */
    fun clearSession() {
        // Preserve the custom API URL before clearing
        val preservedApiUrl = getCustomApiUrl()
        val preservedEmail = getSavedEmail()

        // Clear session-specific data: tokens and user info
        sharedPrefs.edit().apply {
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_TOKEN_EXPIRY)
            apply()
        }
        sharedPrefs.edit().apply {
            remove(KEY_USER_EMAIL)
            remove(KEY_USER_NAME)
            remove(KEY_USER_ID)
            remove(KEY_EMPLOYEE_ID)
            apply()
        }
        sharedPrefs.edit().apply {
            remove(KEY_ORGANIZATION_DATA)
            remove(KEY_ORGANIZATION_ID)
            apply()
        }

        // Clear everything else
        sharedPrefs.edit().apply {
            // clear() also removes the custom API URL, which is why it was read before the first
            // edit.
            clear()
            apply()
        }

        // Re-persist the custom API URL after clear
        if (!preservedApiUrl.isNullOrBlank()) {
            // This edit is applied after the clear, so the URL survives it.
            setCustomApiUrl(preservedApiUrl)
        }
        if (preservedEmail != null) {
            sharedPrefs.edit().putString(KEY_SAVED_EMAIL, preservedEmail).apply()
        }
    }
}
