/*
 * Shows a login screen that posts the email and password as JSON to the backend's auth/login
 * endpoint. On success it stores tokens and user info through SimpleTokenManager, then opens
 * DashboardActivity. onCreate skips the screen when a stored access token has not expired, and
 * clears the session when it has. Requests run on Dispatchers.IO inside lifecycleScope, while view
 * changes go back to the main thread. Three quick taps on the title open a dialog that stores a
 * custom https base URL, which later requests read back through getApiBaseUrl.
 */
package com.soldalia.kiosk

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.soldalia.kiosk.data.OrganizationData
import com.soldalia.kiosk.data.UserWithOrganization
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Main Activity with Login Screen
 * Handles authentication and navigates to Dashboard after successful login
 * Uses Android Views with XML layout
 */
class MainActivity : AppCompatActivity() {

    /**
     * Set first thing in onCreate, before any branch reads the stored session, so every later
     * method can use it.
     */
    private lateinit var tokenManager: SimpleTokenManager
    private val gson = Gson()
    /**
     * A call that passes any of these 10-second limits throws SocketTimeoutException, which
     * performLogin reports as a timeout instead of a general network error.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().apply {
            // Bodies carry passwords and tokens, so only request lines and status codes are logged
            level = HttpLoggingInterceptor.Level.BASIC
        })
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    // View references
    private lateinit var appTitle: android.widget.TextView
    private lateinit var emailInput: android.widget.EditText
    private lateinit var passwordInput: android.widget.EditText
    private lateinit var loginButton: android.widget.Button
    private lateinit var registerButton: android.widget.Button
    private lateinit var statusText: android.widget.TextView
    private lateinit var progressBar: android.widget.ProgressBar

    // Title tap detection for API URL configuration
    private var titleTapCount = 0
    /**
     * Epoch millis of the previous title tap; starting at 0 makes the very first tap look far
     * apart, so it opens a new sequence.
     */
    private var lastTapTime = 0L

    companion object {
        /**
         * Shared log tag for every Log call in this activity.
         */
        const val TAG = "KioskApp"
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        Log.d(TAG, "MainActivity onCreate() - Step 1: Started")

        try {
            super.onCreate(savedInstanceState)
            Log.d(TAG, "MainActivity onCreate() - Step 2: super.onCreate() completed")

            // Initialize TokenManager
            tokenManager = SimpleTokenManager(this)
            Log.d(TAG, "MainActivity onCreate() - Step 3: TokenManager initialized")

            // Check if user is already logged in
            val hasAccessToken = tokenManager.getAccessToken() != null

            // A saved token alone is not enough; its expiry is checked next so a stale session
            // never reaches the dashboard.
            if (hasAccessToken) {
                val tokenExpired = tokenManager.isTokenExpired()

                if (!tokenExpired) {
                    Log.d(TAG, "MainActivity onCreate() - Step 4: User already logged in with valid token, navigating to dashboard")
                    startActivity(Intent(this, DashboardActivity::class.java))
                    finish()
                    // Returning here skips setContentView and bindViews, so the lateinit views
                    // stay unset on this path and nothing after this point may touch them.
                    return
                } else {
                    Log.d(TAG, "MainActivity onCreate() - Step 4: Found expired token, clearing cached data")
                    // Clearing the expired session drops its tokens, so the next launch takes the
                    // login path directly.
                    tokenManager.clearSession()
                }
            }

            Log.d(TAG, "MainActivity onCreate() - Step 4: User not logged in or token expired, showing login screen")

            setContentView(R.layout.activity_login_simple)
            Log.d(TAG, "MainActivity onCreate() - Step 5: Layout set successfully")

            bindViews()
            Log.d(TAG, "MainActivity onCreate() - Step 6: Views initialized")

            setupListeners()
            Log.d(TAG, "MainActivity onCreate() - Step 7: Listeners setup")

            // Pre-fill the last used email
            val savedEmail = tokenManager.getSavedEmail() ?: ""
            emailInput.setText(savedEmail)
            Log.d(TAG, "MainActivity onCreate() - Step 8: Saved email loaded: $savedEmail")
            Log.d(TAG, "MainActivity onCreate() - COMPLETED SUCCESSFULLY")
        } catch (e: Exception) {
            Log.e(TAG, "MainActivity onCreate() - CRASHED at some step", e)
            // Rethrown after logging, so a failure here still crashes the activity as it would
            // without the try.
            throw e
        }
    }

    /**
     * Must run after setContentView, because findViewById only finds ids in the inflated
     * activity_login_simple layout.
     */
    fun bindViews() {
        appTitle = findViewById(R.id.app_title)
        emailInput = findViewById(R.id.email_input)
        passwordInput = findViewById(R.id.password_input)
        loginButton = findViewById(R.id.login_button)
        registerButton = findViewById(R.id.register_button)
        statusText = findViewById(R.id.status_text)
        progressBar = findViewById(R.id.progress_bar)
    }

    fun setupListeners() {
        // App title tap for API URL configuration (3 taps within 500ms each)
        appTitle.setOnClickListener(MainClickListener(this, 0))

        // The login and register buttons share one listener class and differ only in the integer
        // passed with the activity.
        loginButton.setOnClickListener(MainClickListener(this, 1))

        registerButton.setOnClickListener(MainClickListener(this, 2))
    }

    /**
     * Worked example: taps 300 ms and then 400 ms apart raise the count 1, 2, 3 and open the
     * dialog. A 600 ms gap instead restarts the count at 1.
     */
    fun handleTitleTap() {
        val currentTime = System.currentTimeMillis()

        // Reset count if more than 500ms passed since last tap
        if (currentTime - lastTapTime < 500) {
            titleTapCount++

            // Require 3 consecutive rapid taps
            if (titleTapCount >= 3) {
                showApiUrlDialog()
                // Setting 0 rather than 1 means three more rapid taps are needed before the dialog
                // opens again.
                titleTapCount = 0 // Reset after dialog opens
            }
        } else {
            titleTapCount = 1 // Start new sequence
        }

        lastTapTime = currentTime
    }

    private fun showApiUrlDialog() {
        // With no custom URL stored, the field shows this default address so the user edits from a
        // working value.
        val currentUrl = tokenManager.getCustomApiUrl() ?: "https://api.kiosk-backend.example/api/v1/"

        val input = android.widget.EditText(this).apply {
            setText(currentUrl)
            // Places the cursor at the end of the prefilled text.
            setSelection(currentUrl.length)
        }

        AlertDialog.Builder(this)
            .setTitle("API Settings")
            .setMessage("Enter the backend API URL:")
            .setView(input)
            .setPositiveButton("Save", DialogClickHandler(input, this, 1))
            .setNegativeButton("Cancel", null)
            .setNeutralButton("Reset to Default", DialogClickListener(this, 2))
            .show()
    }

    fun saveApiUrl(input: android.widget.EditText) {
        val url = input.text.toString().trim()
        // Blank input does nothing at all: no URL is saved and no message is shown.
        if (url.isNotBlank()) {
            val finalUrl = if (url.endsWith("/")) url else "$url/"
            // Credentials go to this address, so only a valid https URL is taken.
            if (finalUrl.toHttpUrlOrNull()?.isHttps != true) {
                Toast.makeText(this, "API URL must be a valid https:// address", Toast.LENGTH_LONG).show()
                return
            }
            tokenManager.setCustomApiUrl(finalUrl)
            // The login code reads the base URL on each request, but other screens may cache it,
            // hence the restart hint.
            Toast.makeText(this, "API URL updated. Please restart the app.", Toast.LENGTH_LONG).show()
        }
    }

    fun resetApiUrl() {
        // Storing null drops the custom address, so getApiBaseUrl falls back to its default.
        tokenManager.setCustomApiUrl(null)
        Toast.makeText(this, "API URL reset to default", Toast.LENGTH_SHORT).show()
    }

    fun showError(message: String) {
        runOnUiThread(DashboardUpdateRunnable(this, message, 6))
    }

    /**
     * Touches views directly, so it must be called on the main thread.
     */
    fun showStatus(message: String) {
        statusText.text = message
        statusText.visibility = android.view.View.VISIBLE
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Wrapped in runOnUiThread so the coroutine's finally block can call it from whichever thread
     * it resumes on.
     */
    fun setLoading(loading: Boolean) {
        runOnUiThread {
            progressBar.visibility = if (loading) android.view.View.VISIBLE else android.view.View.GONE
            loginButton.isEnabled = !loading
            registerButton.isEnabled = !loading
            emailInput.isEnabled = !loading
            passwordInput.isEnabled = !loading
        }
    }

    fun performLogin() {
        val email = emailInput.text.toString().trim()
        val password = passwordInput.text.toString()

        // The email is trimmed but the password is not, since spaces may belong to a password;
        // either being blank stops the request before any network work.
        if (email.isBlank() || password.isBlank()) {
            showError("Email and password are required")
            return
        }

        Log.d(TAG, "Starting login for: $email")
        setLoading(true)

        // lifecycleScope cancels this coroutine when the activity is destroyed, so a late response
        // cannot reach views that are gone.
        lifecycleScope.launch {
            try {
                // Prepare request
                val loginData = mapOf("email" to email, "password" to password)
                val json = gson.toJson(loginData)
                val requestBody = json.toRequestBody("application/json".toMediaType())

                val baseUrl = tokenManager.getApiBaseUrl()
                val request = Request.Builder()
                    .url("${baseUrl}auth/login")
                    .post(requestBody)
                    .build()

                Log.d(TAG, "Sending login request to: ${baseUrl}auth/login")

                // Execute request
                withContext(Dispatchers.IO) {
                    // The blocking execute call runs on the IO dispatcher; use then closes the
                    // response after the body is read on the calling thread.
                    httpClient.newCall(request).execute()
                }.use { response ->
                    if (response.isSuccessful) {
                        val responseBody = response.body?.string() ?: ""
                        Log.d(TAG, "Login successful")

                        try {
                            val loginResponse = gson.fromJson(responseBody, LoginResponse::class.java)

                            // Save tokens and user info
                            tokenManager.saveTokens(
                                accessToken = loginResponse.access_token,
                                refreshToken = loginResponse.refresh_token,
                                expiresIn = loginResponse.expires_in ?: 1800
                            )
                            tokenManager.saveUserInfo(
                                email = email,
                                name = loginResponse.user?.name,
                                userId = loginResponse.user?.id,
                                employeeId = loginResponse.user?.employee_id
                            )

                            // Fetch and save organization data
                            val organizationId = loginResponse.user?.organization_id
                            if (!organizationId.isNullOrBlank()) {
                                // Awaited before navigation, so organization data is stored by the
                                // time the dashboard opens; its own failures are only logged and
                                // never block login.
                                fetchAndSaveOrganizationData(organizationId)
                            }

                            // Navigate to dashboard
                            val intent = Intent(this@MainActivity, DashboardActivity::class.java)
                            startActivity(intent)
                            // finish removes the login screen from the back stack, so Back from
                            // the dashboard does not return here.
                            finish()
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to parse login response", e)
                            showError("Login successful but failed to process response")
                        }
                    } else {
                        val responseBody = response.body?.string() ?: "Unknown error"
                        Log.e(TAG, "Login failed (${response.code}): $responseBody")
                        try {
                            // The server's detail message is shown when present; a body that is
                            // not valid JSON falls back to showing the HTTP status code.
                            val error = gson.fromJson(responseBody, ErrorResponse::class.java)
                            showError(error.detail ?: "Login failed")
                        } catch (e: Exception) {
                            showError("Login failed: ${response.code}")
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                Log.e(TAG, "Login timeout", e)
                showError("Login timeout - Please check your network connection and try again")
            } catch (e: IOException) {
                Log.e(TAG, "Network error during login", e)
                showError("Network error: Please check your connection")
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected error during login", e)
                showError("Login failed: Please try again")
            } finally {
                // Runs on every outcome, including after finish, so the inputs are never left
                // disabled on an error path.
                setLoading(false)
            }
        }
    }

    private suspend fun fetchAndSaveOrganizationData(organizationId: String) {
        try {
            val baseUrl = tokenManager.getApiBaseUrl()
            // Without an access token there is nothing to authorize auth/me with, so the fetch is
            // skipped silently.
            val accessToken = tokenManager.getAccessToken() ?: return

            val request = Request.Builder()
                .url("${baseUrl}auth/me")
                .addHeader("Authorization", "Bearer $accessToken")
                .addHeader("X-Organization-ID", organizationId)
                .get()
                .build()

            withContext(Dispatchers.IO) {
                httpClient.newCall(request).execute()
            }.use { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    try {
                        // If the response has no organization object, a record with just the known
                        // id and the name "Organization" is stored instead.
                        val orgData = gson.fromJson(responseBody, UserWithOrganization::class.java).organization ?: OrganizationData(
                            id = organizationId,
                            name = "Organization"
                        )
                        tokenManager.saveOrganizationData(orgData)
                        Log.d(TAG, "Organization data saved")
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to parse organization data", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Catches network and other failures so they never reach performLogin's handlers,
            // which would otherwise show a login error after tokens were already saved.
            Log.e(TAG, "Failed to fetch organization data", e)
        }
    }
}
