/*
 * Runs the attendance dashboard: it shows the stored profile, loads the organization's work sites
 * and attendance status, and drives clock in and out. A clock action goes from a button tap
 * through a location fix and a geofence check against currentWorkSite into PhotoCaptureActivity.
 * Only after a taken or skipped photo does it reach the token-authenticated POST. The action and
 * location wait in the pending fields between the photo launch and its result. Site detection runs
 * only once loadedSites is filled, is debounced to ten seconds and may replace currentWorkSite.
 * Unrecoverable token errors end in navigateToLogin.
 */
package com.soldalia.kiosk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.soldalia.kiosk.camera.PhotoCaptureActivity
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.soldalia.kiosk.utils.ApiHelper
import com.soldalia.kiosk.utils.ApiResult
import com.soldalia.kiosk.utils.LocationHelper
import com.soldalia.kiosk.utils.SiteDetectionResult
import com.soldalia.kiosk.utils.SiteDistance
import com.soldalia.kiosk.utils.LocationResult
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DashboardActivity : AppCompatActivity() {

    private lateinit var welcomeText: TextView
    private lateinit var userName: TextView
    private lateinit var employeeId: TextView
    private lateinit var currentStatus: TextView
    private lateinit var dailyHours: TextView
    private lateinit var clockInTime: TextView
    private lateinit var clockInTimeContainer: LinearLayout
    private lateinit var recentActivityText: TextView
    private lateinit var clockInButton: Button
    private lateinit var clockOutButton: Button
    private lateinit var logoutButton: Button
    private lateinit var viewHistoryButton: Button
    private lateinit var loadingIndicator: ProgressBar
    lateinit var debugLocationText: TextView
    private lateinit var debugSiteText: TextView
    private lateinit var getLocationButton: Button

    // Site detection UI components
    private lateinit var siteStatusIndicator: TextView
    private lateinit var currentSiteName: TextView
    private lateinit var currentSiteDistance: TextView
    private lateinit var siteValidationMessage: TextView
    private lateinit var refreshSiteButton: Button

    /**
     * This is public, as is gson below, because ClockInResponseHandler and ClockOutResponseHandler
     * read both through the activity to parse responses and store the attendance id.
     */
    lateinit var tokenManager: SimpleTokenManager
    private lateinit var apiHelper: ApiHelper
    private lateinit var locationHelper: LocationHelper
    val gson = Gson()

    /**
     * This is the site whose coordinates and geofenceRadius clock in and out are checked against,
     * and whose id goes into the request. It stays null until sites load, and while it is null
     * both actions stop early.
     */
    private var currentWorkSite: WorkSite? = null
    /**
     * Holds every site returned for the organization. An empty list means nothing has loaded yet,
     * and startSiteDetection returns at once in that state.
     */
    private var loadedSites: List<WorkSite> = emptyList()

    /**
     * These hold the action ("clock_in" or "clock_out") and the location from startPhotoCapture
     * until the photo result arrives. They are plain fields, not saved in the instance state, so
     * after the activity is recreated both are null and handlePhotoSuccess takes its error branch.
     */
    private var pendingAttendanceAction: String? = null
    private var pendingAttendanceLocation: Location? = null
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED. A taken photo and a skipped photo both go on to
     * handlePhotoSuccess. Any other result code drops the pending action and location and passes
     * the activity to DashboardStateRunnable with 10.
     */
    private val photoCaptureResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            PhotoCaptureActivity.RESULT_PHOTO_TAKEN -> {
                Log.d(TAG, "Photo captured successfully for $pendingAttendanceAction")
                handlePhotoSuccess()
            }
            PhotoCaptureActivity.RESULT_PHOTO_SKIPPED -> {
                Log.d(TAG, "Photo capture skipped for $pendingAttendanceAction")
                handlePhotoSuccess()
            }
            else -> {
                Log.d(TAG, "Photo capture cancelled, cancelling $pendingAttendanceAction")
                Log.d(TAG, "Photo capture cancelled, resetting attendance action")
                runOnUiThread(DashboardStateRunnable(this, 10))
                pendingAttendanceAction = null
                pendingAttendanceLocation = null
            }
        }
    }

    /**
     * The status load and the clock calls can each end in navigateToLogin(), so it can be reached
     * more than once. The flag is never cleared because the activity finishes.
     */
    private var isNavigatingToLogin = false // Prevent multiple login navigations

    companion object {
        const val TAG = "SoldaLia"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "DashboardActivity onCreate() started")

        // The helpers are created before setContentView, and the views are bound before the
        // listeners and displayUserInfo touch them. onInitializationComplete comes last because it
        // writes to debugSiteText and starts the network loads.
        tokenManager = SimpleTokenManager(this)
        apiHelper = ApiHelper(this)
        locationHelper = LocationHelper(this)

        setContentView(R.layout.activity_dashboard)

        initializeViews()
        setupClickListeners()
        displayUserInfo()
        
        // Complete initialization
        onInitializationComplete()
    }
    
    private fun initializeViews() {
        welcomeText = findViewById(R.id.welcome_text)
        userName = findViewById(R.id.user_name)
        employeeId = findViewById(R.id.employee_id)
        currentStatus = findViewById(R.id.current_status)
        dailyHours = findViewById(R.id.daily_hours)
        clockInTime = findViewById(R.id.clock_in_time)
        clockInTimeContainer = findViewById(R.id.clock_in_time_container)
        recentActivityText = findViewById(R.id.recent_activity_text)
        clockInButton = findViewById(R.id.clock_in_button)
        clockOutButton = findViewById(R.id.clock_out_button)
        logoutButton = findViewById(R.id.logout_button)
        viewHistoryButton = findViewById(R.id.view_history_button)
        loadingIndicator = findViewById(R.id.loading_indicator)
        debugLocationText = findViewById(R.id.debug_location_text)
        debugSiteText = findViewById(R.id.debug_site_text)
        getLocationButton = findViewById(R.id.get_location_button)

        siteStatusIndicator = findViewById(R.id.site_status_indicator)
        currentSiteName = findViewById(R.id.current_site_name)
        currentSiteDistance = findViewById(R.id.current_site_distance)
        siteValidationMessage = findViewById(R.id.site_validation_message)
        refreshSiteButton = findViewById(R.id.refresh_site_button)
    }
    
    /**
     * Each button gets its own DashboardClickListener, built from the activity and a distinct
     * integer from 0 to 5.
     */
    private fun setupClickListeners() {
        logoutButton.setOnClickListener(DashboardClickListener(this, 0))
        clockInButton.setOnClickListener(DashboardClickListener(this, 1))
        clockOutButton.setOnClickListener(DashboardClickListener(this, 2))
        viewHistoryButton.setOnClickListener(DashboardClickListener(this, 3))
        getLocationButton.setOnClickListener(DashboardClickListener(this, 4))
        refreshSiteButton.setOnClickListener(DashboardClickListener(this, 5))
    }
    
    private fun displayUserInfo() {
        // The displayed name falls back to the email and then to "Unknown User". The employee id
        // line is hidden when the stored id is null, blank or the literal "N/A".
        val userEmail = tokenManager.getUserEmail()
        val storedUserName = tokenManager.getUserName()
        val storedEmployeeId = tokenManager.getEmployeeId()

        // Display user profile
        userName.text = storedUserName ?: userEmail ?: "Unknown User"

        if (!storedEmployeeId.isNullOrBlank() && storedEmployeeId != "N/A") {
            employeeId.text = "Employee ID: $storedEmployeeId"
            employeeId.visibility = android.view.View.VISIBLE
        } else {
            employeeId.visibility = android.view.View.GONE
        }

        // Set personalized welcome message based on time of day
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 6 to 11 give "Good Morning" and 12 to 17 give "Good Afternoon". Every other hour,
        // including 0 to 5, falls to "Good Evening", so at 5 in the morning the greeting is
        // evening.
        val timeBasedGreeting = when (currentHour) {
            in 6..11 -> "Good Morning"
            in 12..17 -> "Good Afternoon"
            else -> "Good Evening"
        }

        val organizationData = tokenManager.getOrganizationData()
        // The organization name is added on a second line only when it is non-blank, so with no
        // organization the welcome is just the greeting, such as "Good Afternoon".
        val organizationInfo = if (organizationData != null && !organizationData.name.isNullOrBlank()) {
            "\n${organizationData.name}"
        } else {
            ""
        }

        welcomeText.text = "$timeBasedGreeting$organizationInfo"

        Log.d(TAG, "User profile displayed - Name: $storedUserName, Email: $userEmail, Organization: ${organizationData?.name}")
    }
    
    private fun onInitializationComplete() {
        // Load work sites, attendance status and the current site
        Log.d(TAG, "Loading work sites...")

        // Reset state when loading
        loadedSites = emptyList()
        // Emptying loadedSites makes the startSiteDetection() call below return at its first
        // check without touching the debounce timestamp. Real detection starts from
        // loadWorkSites() once the sites arrive.
        currentWorkSite = null
        debugSiteText.text = "Work Site: Loading..."
        // loadWorkSites and loadAttendanceStatus each launch their own coroutine, so the two
        // requests run independently and can finish in either order.
        loadWorkSites()
        loadAttendanceStatus()
        startSiteDetection()
        
        Log.d(TAG, "DashboardActivity onCreate() completed")
    }

    /**
     * Load work sites with proper multi-tenant support and coroutines
     */
    private fun loadWorkSites() {
        // lifecycleScope dispatches on the main thread, so views can be written directly in this
        // block, and the coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val apiBaseUrl = tokenManager.getApiBaseUrl()

                // The requestBuilder lambda builds the sites GET for whatever token
                // executeWithTokenRefresh hands it, and the parser turns the body into
                // SitesResponse.
                val result = apiHelper.executeWithTokenRefresh(
                    requestBuilder = { token ->
                        apiHelper.buildHeaders()
                            .url("${apiBaseUrl}attendance/sites")
                            .header("Authorization", "Bearer $token")
                            .get()
                            .build()
                    },
                    responseParser = { jsonResponse ->
                        gson.fromJson(jsonResponse, SitesResponse::class.java)
                    }
                )

                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        val organizationId = tokenManager.getOrganizationId()
                        Log.d("SoldaLia", "Sites API response received for organization: $organizationId")

                        val sites = response.sites
                        Log.d("SoldaLia", "API returned ${sites.size} sites: ${sites.map { "${it.name} (${it.latitude}, ${it.longitude})" }}")

                        if (sites.isNotEmpty()) {
                            loadedSites = sites
                            // Picks the first site flagged active, or the first site when none is.
                            // The id is persisted, and startSiteDetection below may later swap in
                            // the site nearest the device.
                            currentWorkSite = sites.find { it.isActive } ?: sites.first()
                            tokenManager.setCurrentSiteId(currentWorkSite?.id)
                            runOnUiThread(DashboardUpdateRunnable(currentWorkSite, this@DashboardActivity, 5))

                            Log.d("SoldaLia", "Loaded ${sites.size} work sites for organization: $organizationId")

                            // Start site detection after sites are loaded
                            startSiteDetection()
                        } else {
                            // With an empty list, loadedSites stays empty, so site detection never
                            // starts and clock in and out stop at their no-site checks.
                            Log.w("SoldaLia", "No work sites found")
                            debugSiteText.text = "Work Site: No sites configured"
                            setSiteStatus("No work sites configured", "Configure sites in admin panel", "gray")
                        }
                    }
                    is ApiResult.Error -> {
                        Log.e("SoldaLia", "Failed to load work sites: ${result.message}")
                        // This is the same substring test as in loadAttendanceStatus, but here an
                        // unrecoverable token only changes the label. The redirect to login is
                        // left to the status load, which runs alongside.
                        if (result.message.contains("No valid access token") || result.message.contains("Failed to refresh token")) {
                            debugSiteText.text = "Work Site: Authentication failed"
                        } else {
                            debugSiteText.text = "Work Site: Load failed"
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading work sites", e)
                debugSiteText.text = "Work Site: Error loading sites"
            }
        }
    }

    fun updateSiteDisplay(site: WorkSite) {
        runOnUiThread {
            // "%.6f" fixes both coordinates to six decimals, so a latitude of 1.5 shows as
            // 1.500000. Wrapping the update in runOnUiThread lets callers on any thread use this
            // method.
            val siteInfo = "${site.name} (${"%.6f".format(site.latitude)}, ${"%.6f".format(site.longitude)})"
            debugSiteText.text = "Work Site: $siteInfo"
            Log.d(TAG, "Site display updated: $siteInfo")
        }
    }
    
    /**
     * The progress bar is shown before the coroutine starts, so it is visible for the whole time
     * executeWithTokenRefresh is running.
     */
    fun loadAttendanceStatus() {
        Log.d(TAG, "Loading attendance status...")
        
        // Show loading state
        loadingIndicator.visibility = View.VISIBLE
        
        // Execute network call asynchronously
        lifecycleScope.launch {
            val apiBaseUrl = tokenManager.getApiBaseUrl()
            val result = apiHelper.executeWithTokenRefresh(
                requestBuilder = { token ->
                    Request.Builder()
                        .url("${apiBaseUrl}attendance/status")
                        .header("Authorization", "Bearer $token")
                        .get()
                        .build()
                },
                responseParser = { jsonResponse ->
                    gson.fromJson(jsonResponse, AttendanceStatus::class.java)
                }
            )

            // The spinner is hidden before branching, so both the success path and the error path
            // leave it off.
            loadingIndicator.visibility = View.GONE

            when (result) {
                is ApiResult.Success -> {
                    Log.d("SoldaLia", "Attendance status loaded successfully")
                    runOnUiThread(DashboardUpdateRunnable(this@DashboardActivity, result.data, 2))
                }
                is ApiResult.Error -> {
                    Log.e("SoldaLia", "Failed to load attendance status: ${result.message}")
                    // These two messages mean the token cannot be recovered, so the user is sent to login.
                    // The match is on substrings, so changing that wording breaks it. Other errors
                    // show the clocked-out state.
                    if (result.message.contains("No valid access token") || result.message.contains("Failed to refresh token")) {
                        navigateToLogin()
                    } else {
                        runOnUiThread(DashboardStateRunnable(this@DashboardActivity, 7))
                    }
                }
            }
        }
    }

    fun updateAttendanceUI(status: AttendanceStatus) {
        runOnUiThread {
            // Only an explicit true counts as clocked in, so a null isClockedIn shows the
            // clocked-out layout. Afterwards exactly one of the two buttons is enabled, and both
            // labels are reset from any in-progress text.
            if (status.isClockedIn == true) {
                currentStatus.text = "✅ Currently Clocked In"
                currentStatus.setTextColor(getColor(R.color.success))
                clockInButton.isEnabled = false
                clockInButton.text = "Clock In"
                clockOutButton.isEnabled = true
                clockOutButton.text = "Clock Out"

                // The clock-in time is shown as the raw string from the server. When lastClockIn
                // is null, the container keeps whatever visibility it had before.
                val clockInTimeValue = status.lastClockIn
                if (clockInTimeValue != null) {
                    try {
                        clockInTime.text = clockInTimeValue
                        clockInTimeContainer.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing clock in time", e)
                    }
                }
            } else {
                currentStatus.text = "⏸️ Currently Clocked Out"
                currentStatus.setTextColor(getColor(R.color.gray))
                clockInButton.isEnabled = true
                clockInButton.text = "Clock In"
                clockOutButton.isEnabled = false
                clockOutButton.text = "Clock Out"
                clockInTimeContainer.visibility = View.GONE
            }

            // A missing dailyHours shows as 0.0. The value is rounded to one decimal in the
            // default locale, so 7.26 reads "7.3 hours", and some locales use a comma instead of a
            // point.
            val hours = status.dailyHours ?: 0.0
            dailyHours.text = "%.1f hours".format(hours)
            recentActivityText.text = status.lastActivity ?: "No recent activity"
        }
    }

    fun onGetLocationClicked() {
        // This is just for debugging - check if location permission is available
        if (!locationHelper.hasLocationPermission()) {
            // Without permission, this only asks for it and returns, leaving the button enabled,
            // so the user taps again after onRequestPermissionsResult has run.
            requestLocationPermission()
            return
        }

        // Disabling the button while the fix is pending stops a second tap from starting a
        // parallel location request.
        getLocationButton.isEnabled = false
        getLocationButton.text = "Getting Location..."
        debugLocationText.text = "Location: Getting current position..."

        lifecycleScope.launch {
            try {
                val result = locationHelper.getCurrentLocation()

                when (result) {
                    is LocationResult.Success -> {
                        val location = result.location
                        Log.d("SoldaLia", "Debug Location: ${location.latitude}, ${location.longitude}")
                        runOnUiThread(DashboardUpdateRunnable(this@DashboardActivity, location, 0))
                    }
                    is LocationResult.Error -> {
                        runOnUiThread(DashboardUpdateRunnable(this@DashboardActivity, result, 1))
                    }
                }
            } catch (e: Exception) {
                Log.e("SoldaLia", "Debug location error", e)
                runOnUiThread(ErrorDisplayRunnable(this@DashboardActivity, e, 0))
            } finally {
                // Re-enable the location button whatever the outcome
                runOnUiThread(DashboardStateRunnable(this@DashboardActivity, 0))
            }
        }
    }

    fun resetLocationButton() {
        getLocationButton.isEnabled = true
        getLocationButton.text = "Get Current Location"
    }
    
    /**
     * Unlike the clocked-out branch of updateAttendanceUI, this also resets the hours and
     * recent-activity lines to fixed placeholders, and it leaves the button labels as they are.
     */
    fun showClockedOutState() {
        runOnUiThread {
            currentStatus.text = "⏸️ Currently Clocked Out"
            currentStatus.setTextColor(getColor(R.color.gray))
            clockInButton.isEnabled = true
            clockOutButton.isEnabled = false
            clockInTimeContainer.visibility = android.view.View.GONE
            dailyHours.text = "0.0 hours"
            recentActivityText.text = "Tap 'View All' to see last 7 days"
        }
    }

    /**
     * Enables both buttons at once, whereas updateAttendanceUI keeps exactly one of them enabled.
     */
    fun resetClockButtons() {
        clockInButton.isEnabled = true
        clockInButton.text = "Clock In"
        clockOutButton.isEnabled = true
        clockOutButton.text = "Clock Out"
    }

    /**
     * Restores the clock-in button after the clock-in flow has disabled it and replaced its label
     * with a progress text.
     */
    fun resetClockInButton() {
        clockInButton.isEnabled = true
        clockInButton.text = "Clock In"
    }

    fun resetClockOutButton() {
        clockOutButton.isEnabled = true
        clockOutButton.text = "Clock Out"
    }

    fun onClockInClicked() {
        Log.d(TAG, "Clock In requested")

        if (!locationHelper.hasLocationPermission()) {
            Log.d(TAG, "Location permissions not granted, requesting...")
            // Clock in offers a dialog whose positive button goes to DialogClickListener with 0,
            // while clock out only shows a message. In both cases the method returns before the
            // button is disabled.
            AlertDialog.Builder(this)
                .setTitle("Location Permission Required")
                .setMessage("SoldaLia needs location access to verify you are at the work site for clock in/out.")
                .setPositiveButton("Grant Permission", DialogClickListener(this, 0))
                .setNegativeButton("Cancel", null)
                .show()
            return
        }

        // Show loading state
        clockInButton.isEnabled = false
        clockInButton.text = "Getting Location..."

        // Get location, then take the attendance photo
        lifecycleScope.launch { performClockIn() }
    }

    fun onClockOutClicked() {
        Log.d(TAG, "Clock Out requested")

        if (!locationHelper.hasLocationPermission()) {
            Log.d(TAG, "Location permissions not granted")
            showPermissionMessage("Permission Required", "Location access is required for clock out.")
            return
        }

        // Show loading state
        clockOutButton.isEnabled = false
        clockOutButton.text = "Getting Location..."

        // Get location, then take the attendance photo
        lifecycleScope.launch { performClockOut() }
    }

    /**
     * Shows any title and message in a one-button dialog, and the clock flows also use it for
     * location and geofence errors. The dialog is posted through runOnUiThread, so this method can
     * be called from any thread.
     */
    fun showPermissionMessage(title: String, message: String) {
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }
    }

    /**
     * Load and show recent activity with proper coroutines
     */
    fun loadAndShowRecentActivity() {
        lifecycleScope.launch {
            try {
                val endDate = Calendar.getInstance()
                // The start of the window is exactly seven days before the end, and both ends are
                // read from the device clock in its default time zone.
                val startDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }

                // The pattern carries no zone offset. Locale.US keeps the digits and separators
                // fixed whatever the device language is.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                val startDateStr = dateFormat.format(startDate.time)
                val endDateStr = dateFormat.format(endDate.time)

                val apiBaseUrl = tokenManager.getApiBaseUrl()
                val result = apiHelper.executeWithTokenRefresh(
                    requestBuilder = { token ->
                        Request.Builder()
                            .url("${apiBaseUrl}attendance/history?start_date=$startDateStr&end_date=$endDateStr")
                            .header("Authorization", "Bearer $token")
                            .get()
                            .build()
                    },
                    responseParser = { it } // Return raw JSON
                )

                when (result) {
                    is ApiResult.Success -> {
                        // The raw JSON string is handed on unparsed, and showAttendanceHistory does any
                        // decoding.
                        runOnUiThread(DashboardUpdateRunnable(this@DashboardActivity, result.data, 3))
                    }
                    is ApiResult.Error -> {
                        Log.e("SoldaLia", "Failed to load recent activity: ${result.message}")
                        Toast.makeText(this@DashboardActivity, "Failed to load activity history", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                Log.e("SoldaLia", "Error loading recent activity", e)
                Toast.makeText(this@DashboardActivity, "Error loading activity history", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showAttendanceHistory(jsonData: String) {
        runOnUiThread {
            try {
                // If Gson cannot read the body, or if it yields a null response or a null record
                // list, the outer catch takes over and shows a toast instead of the dialog.
                val response = gson.fromJson(jsonData, AttendanceListResponse::class.java)
                val builder = StringBuilder()

                if (response.attendanceRecords.isEmpty()) {
                    builder.append("No attendance records in the last 7 days")
                } else {
                    builder.append("Last ${response.attendanceRecords.size} attendance events:\n\n")

                    // Lists at most the first 15 records, in the order the server sent them.
                    for (record in response.attendanceRecords.take(15)) {
                        try {
                            // The timestamp is split on T, and a time part such as HH:mm:ss is cut
                            // to HH:mm. With no T, the whole string becomes the date and the time
                            // reads "Unknown Time". A time part shorter than five characters makes
                            // substring throw, and the inner catch then prints the type and the
                            // raw timestamp, so one bad record does not lose the dialog.
                            val parts = record.timestamp.split("T")
                            val date = parts.getOrNull(0) ?: "Unknown Date"
                            val time = parts.getOrNull(1)?.substring(0, 5) ?: "Unknown Time"
                            // Known types get a coloured marker, and any other type string is
                            // shown unchanged.
                            val label = when (record.type) {
                                "CLOCK_IN" -> "🟢 Clock In"
                                "CLOCK_OUT" -> "🔴 Clock Out"
                                else -> record.type
                            }
                            builder.append("$label\n")
                            builder.append("📅 $date at $time\n\n")
                        } catch (e: Exception) {
                            Log.e(TAG, "Error formatting record", e)
                            builder.append("${record.type} - ${record.timestamp}\n\n")
                        }
                    }
                }

                AlertDialog.Builder(this)
                    .setTitle("Recent Activity (Last 7 Days)")
                    .setMessage(builder.toString().trim())
                    .setPositiveButton("Close", null)
                    .show()
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing attendance data", e)
                Toast.makeText(this, "Error displaying activity history: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onRefreshSiteClicked() {
        Log.d(TAG, "Manual site refresh requested")
        // Reset the debounce timer for manual refresh
        lastSiteDetectionTime = 0L
        startSiteDetection()
    }

    /**
     * The session is cleared here directly as well, because navigateToLogin returns early at its
     * guard when a navigation is already under way.
     */
    fun logoutAndNavigate() {
        tokenManager.clearSession()
        navigateToLogin()
    }

    fun navigateToLogin() {
        // Prevent multiple navigation calls
        if (isNavigatingToLogin) {
            Log.d(TAG, "Already navigating to login, skipping duplicate navigation")
            return
        }
        isNavigatingToLogin = true

        Log.d(TAG, "Clearing all cached authentication data before navigating to login")

        // Clear all authentication and session data
        tokenManager.clearSession()

        // Navigate to login
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the existing task before MainActivity starts,
        // so pressing back from login cannot return to this dashboard. finish() then ends this
        // instance as well.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    // === CAMERA / PHOTO CAPTURE ===

    private fun startPhotoCapture(action: String, location: Location) {
        Log.d(TAG, "Starting photo capture for: $action")
        // The pending fields are written before the launch because the result callback only
        // receives a result code. It reads the action and location back from these fields.
        pendingAttendanceAction = action
        pendingAttendanceLocation = location

        val userEmail = tokenManager.getUserEmail()
        val storedUserName = tokenManager.getUserName()
        val userId = tokenManager.getUserId()

        val intent = Intent(this, PhotoCaptureActivity::class.java)
        // When the user id is missing, the email is sent as the employee id, and when the stored
        // name is missing, the email is sent as the name.
        intent.putExtra(PhotoCaptureActivity.EXTRA_EMPLOYEE_ID, userId ?: userEmail)
        intent.putExtra(PhotoCaptureActivity.EXTRA_EMPLOYEE_NAME, storedUserName ?: userEmail)
        intent.putExtra(PhotoCaptureActivity.EXTRA_ACTION, action)

        when (action) {
            "clock_in" -> clockInButton.text = "Taking Photo..."
            "clock_out" -> clockOutButton.text = "Taking Photo..."
        }

        photoCaptureResult.launch(intent)
    }

    /**
     * On photo capture success, start the clock in/out work.
     */
    private fun handlePhotoSuccess() {
        val action = pendingAttendanceAction
        val location = pendingAttendanceLocation

        // Clearing the pending fields after the launch does not affect the coroutine, which
        // already holds the action and location as arguments. Clearing them keeps a later result
        // from reusing them.
        if (action != null && location != null) {
            lifecycleScope.launch { handlePhotoSuccess(action, location) }
        } else {
            Log.e(TAG, "Missing pending action or location after photo capture")
            runOnUiThread(DashboardStateRunnable(this, 10))
        }

        pendingAttendanceAction = null
        pendingAttendanceLocation = null
    }

    /**
     * Handle photo success with proper coroutines
     */
    private suspend fun handlePhotoSuccess(action: String, location: android.location.Location) {
        // Only the two action strings set by startPhotoCapture are handled here, and any other
        // string calls nothing.
        when (action) {
            "clock_in" -> performClockInApi(location)
            "clock_out" -> performClockOutApi(location)
        }
    }

    // === ATTENDANCE API CALLS ===

    private suspend fun performClockInApi(location: Location) {
        clockInButton.text = "Clocking In..."

        try {
            // The work site is read again here rather than carried over from the geofence step. A
            // site detection that finishes while the photo is being taken can therefore change
            // which site id is sent.
            val workSite = currentWorkSite
            if (workSite == null) {
                Log.e(TAG, "No work site loaded for attendance request")
                runOnUiThread(DashboardStateRunnable(this, 8))
                return
            }

            // LocationHelper.toLocationMap pairs the fix with the site id, and Gson turns that map
            // into the JSON body, sent as application/json.
            val requestData = LocationHelper.toLocationMap(location, workSite.id)
            val json = gson.toJson(requestData)
            val requestBody = json.toRequestBody("application/json".toMediaType())

            // The factory and the handler are plain function objects. The factory receives the
            // token and builds the POST, and the handler stores the attendance id and returns the
            // body, which becomes result.data.
            val result = apiHelper.executeWithTokenRefresh(
                ClockInRequestFactory(tokenManager.getApiBaseUrl(), requestBody),
                ClockInResponseHandler(this)
            )

            if (result is ApiResult.Success) {
                Log.d(TAG, "Clock-in successful: ${result.data}")
                runOnUiThread(DashboardStateRunnable(this, 4))
            } else if (result is ApiResult.Error) {
                Log.e(TAG, "Clock-in failed: ${result.message}")
                runOnUiThread(ApiErrorRunnable(result, this, 0))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock-in API call", e)
            runOnUiThread(ErrorDisplayRunnable(this, e, 1))
        }
    }

    private suspend fun performClockOutApi(location: Location) {
        clockOutButton.text = "Clocking Out..."

        try {
            val workSite = currentWorkSite
            if (workSite == null) {
                Log.e(TAG, "No work site loaded for attendance request")
                runOnUiThread(DashboardStateRunnable(this, 9))
                return
            }

            val requestData = LocationHelper.toLocationMap(location, workSite.id)
            val json = gson.toJson(requestData)
            val requestBody = json.toRequestBody("application/json".toMediaType())

            val result = apiHelper.executeWithTokenRefresh(
                ClockOutRequestFactory(tokenManager.getApiBaseUrl(), requestBody),
                ClockOutResponseHandler(this)
            )

            if (result is ApiResult.Success) {
                Log.d(TAG, "Clock-out successful: ${result.data}")
                try {
                    // Gson reads a JSON object into a Map with its numbers as Double, so a
                    // session_hours of 7.5 yields 7.5. A missing or non-numeric value yields 0.0.
                    // A body that is not an object throws, and DashboardStateRunnable with 6 runs
                    // instead of the toast.
                    val responseMap = gson.fromJson(result.data, Map::class.java)
                    val sessionHours = responseMap["session_hours"] as? Double ?: 0.0
                    runOnUiThread(ClockOutToastRunnable(this, sessionHours))
                } catch (e: Exception) {
                    runOnUiThread(DashboardStateRunnable(this, 6))
                }
            } else if (result is ApiResult.Error) {
                Log.e(TAG, "Clock-out failed: ${result.message}")
                runOnUiThread(ApiErrorRunnable(result, this, 1))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock-out API call", e)
            runOnUiThread(ErrorDisplayRunnable(this, e, 2))
        }
    }

    // === CLOCK IN / OUT ===

    private suspend fun performClockIn() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained: ${location.latitude}, ${location.longitude}")
                    
                    // Validate geofence
                    val site = currentWorkSite
                    if (site != null) {
                        // The fix is compared with currentWorkSite's centre and geofenceRadius.
                        // Only inside the fence does the flow go on to the photo; otherwise the
                        // geofence message is shown and the clock-in button is restored.
                        val geofenceResult = LocationHelper.checkGeofence(
                            location,
                            site.latitude,
                            site.longitude,
                            site.geofenceRadius
                        )
                        
                        Log.d(TAG, "Geofence validation: ${geofenceResult.message}")
                        
                        if (geofenceResult.isWithinGeofence) {
                            // Proceed to photo capture
                            startPhotoCapture("clock_in", location)
                        } else {
                            showPermissionMessage("Location Error", geofenceResult.message)
                            resetClockInButton()
                        }
                    } else {
                        Log.e(TAG, "No work site loaded for geofence validation")
                        // With no loaded site there is nothing to check against, so the flow stops
                        // here and DashboardStateRunnable receives 3.
                        runOnUiThread(DashboardStateRunnable(this, 3))
                    }
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error: ${locationResult.message}")
                    // The dialog and the button reset are called directly because this coroutine
                    // already runs on the main thread.
                    showPermissionMessage("Location Error", locationResult.message)
                    resetClockInButton()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock in", e)
            runOnUiThread(ErrorDisplayRunnable(this, e, 1))
        }
    }

    /**
     * This method follows performClockIn step for step, but with the clock-out action and button.
     * It passes 5 to DashboardStateRunnable when no site is loaded and 2 to ErrorDisplayRunnable
     * on unexpected errors.
     */
    private suspend fun performClockOut() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained for clock out: ${location.latitude}, ${location.longitude}")
                    
                    // Validate geofence
                    val site = currentWorkSite
                    if (site != null) {
                        val geofenceResult = LocationHelper.checkGeofence(
                            location,
                            site.latitude,
                            site.longitude,
                            site.geofenceRadius
                        )
                        
                        Log.d(TAG, "Geofence validation: ${geofenceResult.message}")
                        
                        if (geofenceResult.isWithinGeofence) {
                            // Proceed to photo capture
                            startPhotoCapture("clock_out", location)
                        } else {
                            showPermissionMessage("Location Error", geofenceResult.message)
                            resetClockOutButton()
                        }
                    } else {
                        Log.e(TAG, "No work site loaded for geofence validation")
                        runOnUiThread(DashboardStateRunnable(this, 5))
                    }
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error: ${locationResult.message}")
                    showPermissionMessage("Location Error", locationResult.message)
                    resetClockOutButton()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during clock out", e)
            runOnUiThread(ErrorDisplayRunnable(this, e, 2))
        }
    }

    private suspend fun performSiteDetection() {
        try {
            val locationResult = locationHelper.getCurrentLocation()
            when (locationResult) {
                is LocationResult.Success -> {
                    val location = locationResult.location
                    Log.d(TAG, "Location obtained for site detection: ${location.latitude}, ${location.longitude}")
                    
                    // Find nearest site
                    val workSites = loadedSites.map { site ->
                        mapOf(
                            "id" to site.id,
                            "name" to site.name,
                            "latitude" to site.latitude,
                            "longitude" to site.longitude,
                            "geofence_radius" to site.geofenceRadius,
                            "is_active" to site.isActive
                        )
                    }
                    
                    // Before this call, each WorkSite is flattened into a map with the keys id,
                    // name, latitude, longitude, geofence_radius and is_active. The list is then
                    // copied into an ArrayList for findNearestSite.
                    val nearestSite = LocationHelper.findNearestSite(location, ArrayList(workSites))
                    
                    // The detection result goes to DashboardUpdateRunnable with 4, while location
                    // failures and exceptions below paint the site panel red directly.
                    runOnUiThread(DashboardUpdateRunnable(
                        this, nearestSite,
                        4
                    ))
                }
                is LocationResult.Error -> {
                    Log.e(TAG, "Location error during site detection: ${locationResult.message}")
                    setSiteStatus("Location unavailable", locationResult.message, "red")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during site detection", e)
            setSiteStatus("Detection failed", "Error: ${e.message}", "red")
        }
    }

    // === PERMISSIONS ===

    fun requestLocationPermission() {
        // Fine and coarse access are requested together under one request code, which
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            LocationHelper.LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            LocationHelper.LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only the first result, fine location, decides the outcome. An empty array, which
                // Android delivers when the request is interrupted, counts as denied. The clock
                // action is not resumed, so the toast asks the user to try again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Location permissions granted")
                    Toast.makeText(this, "Location permission granted. Please try clock in/out again.", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d(TAG, "Location permissions denied")
                    Toast.makeText(this, "Location permission is required for attendance tracking.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    // === SITE DETECTION FUNCTIONALITY ===

    private var lastSiteDetectionTime = 0L

    /**
     * The checks run in this order: no sites, then no permission, then the debounce. Because of
     * that order, a missing permission does not use up the ten-second window.
     */
    fun startSiteDetection() {
        // Don't start site detection if sites haven't loaded yet
        if (loadedSites.isEmpty()) {
            Log.d(TAG, "No sites loaded yet, skipping site detection")
            return
        }

        // Check location permissions first
        if (!locationHelper.hasLocationPermission()) {
            Log.d(TAG, "Location permissions not available for site detection")
            setSiteStatus("Location permissions required", "Grant location access to detect work sites", "gray")
            return
        }

        // Debounce rapid site detection calls (10 seconds)
        val currentTime = System.currentTimeMillis()
        // The timestamp is set before the launch, so even a detection that fails blocks the next
        // automatic try for ten seconds. For example, a call 4000 ms after the last one is
        // skipped, and a call at exactly 10000 ms proceeds.
        if (currentTime - lastSiteDetectionTime < 10000L) {
            Log.d(TAG, "Site detection called too recently, skipping")
            return
        }
        lastSiteDetectionTime = currentTime

        Log.d(TAG, "Starting site detection...")
        setSiteStatus("Detecting work site...", "Getting your current location...", "gray")

        lifecycleScope.launch { performSiteDetection() }
    }

    /**
     * Handle site detection result and update UI accordingly
     */
    fun handleSiteDetectionResult(result: SiteDetectionResult) {
        runOnUiThread {
            val organizationId = tokenManager.getOrganizationId()
            Log.d(TAG, "Processing site detection result for organization: $organizationId")

            if (result is SiteDetectionResult.Success) {
                val nearestSite = result.nearestSite
                val allSitesInRange = result.allSitesInRange

                Log.d(TAG, "Site detection found nearest: ${nearestSite.name} at ${nearestSite.distance.toInt()}m")
                Log.d(TAG, "Sites in range: ${allSitesInRange.map { "${it.name} (${it.distance.toInt()}m)" }}")

                // The first entry of allSitesInRange is preferred, with nearestSite as the
                // fallback when no site is in range. The chosen SiteDistance drives the panel even
                // when its id is not in loadedSites.
                val activeSite = if (allSitesInRange.isNotEmpty()) {
                    allSitesInRange.first() // Use nearest site from allSitesInRange
                } else {
                    nearestSite // Fallback to nearest site
                }

                // Find the corresponding WorkSite object
                val matchingWorkSite = loadedSites.find { it.id == activeSite.id }
                // Only a site found in loadedSites by id becomes currentWorkSite and is persisted.
                // Otherwise the previous site stays the one that clock in and out validate
                // against, though the panel still shows the detected site.
                if (matchingWorkSite != null) {
                    currentWorkSite = matchingWorkSite
                    tokenManager.setCurrentSiteId(matchingWorkSite.id)
                    Log.d(TAG, "Site detection confirmed: ${matchingWorkSite.name} belongs to organization: $organizationId")
                } else {
                    Log.w(TAG, "Warning: Detected site ${activeSite.name} not found in loaded sites for organization: $organizationId")
                }

                updateSiteDetectionUI(activeSite, allSitesInRange)

                // Log completion of site detection
                Log.d(TAG, "Site detection completed: ${activeSite.name} at ${activeSite.distance.toInt()}m")
            } else if (result is SiteDetectionResult.NoSitesAvailable) {
                // Any result other than Success or NoSitesAvailable leaves the site panel as it
                // was.
                setSiteStatus("No work sites available", "Contact administrator", "gray")
            }
        }
    }

    /**
     * Update UI with site detection results
     */
    private fun updateSiteDetectionUI(activeSite: SiteDistance, allSitesInRange: List<SiteDistance>) {
        // Update site status indicators
        val distanceMeters = activeSite.distance.toInt()
        // toInt truncates, so a distance of 99.9 shows as "99m away".
        val statusText = "${distanceMeters}m away"

        // Determine status color based on distance and range
        val statusColor = when {
            // The status is green when the site reports itself in range. Otherwise it is yellow up
            // to 1.5 times the radius and red beyond that. With a radius of 100, a distance of 130
            // gives yellow and "Move 30m closer", and 180 gives red and "Too far from work site
            // (100m required)".
            activeSite.isWithinRange -> "green"
            activeSite.distance <= activeSite.radius * 1.5 -> "yellow"
            else -> "red"
        }

        val statusDistance = when {
            activeSite.isWithinRange -> "✓ Ready to clock in"
            activeSite.distance <= activeSite.radius * 1.5 -> "Move ${(activeSite.distance - activeSite.radius).toInt()}m closer to clock in"
            else -> "Too far from work site (${activeSite.radius.toInt()}m required)"
        }

        // Update UI elements
        setSiteStatus(
            title = activeSite.name,
            distance = statusText,
            color = statusColor
        )

        // Add detailed status message if needed
        if (activeSite.isWithinRange || activeSite.distance <= activeSite.radius * 2) {
            // The hint is shown up to twice the radius. With a radius of 100, the red text at 180
            // m is visible, while at 250 m it is hidden.
            siteValidationMessage.visibility = android.view.View.VISIBLE
            siteValidationMessage.text = statusDistance
        } else {
            siteValidationMessage.visibility = android.view.View.GONE
        }

        // If multiple sites in range, add that info
        if (allSitesInRange.size > 1) {
            // When more than one site is in range, the hint is always shown with the count
            // appended, even if the distance rule above hid it.
            siteValidationMessage.text = "$statusDistance (${allSitesInRange.size} sites in range)"
            siteValidationMessage.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Set site status with visual feedback
     */
    private fun setSiteStatus(title: String, distance: String, color: String) {
        runOnUiThread {
            currentSiteName.text = title
            currentSiteDistance.text = distance

            // Colour names are matched case-insensitively using Locale.ROOT, so the device
            // language cannot change the lowercase form, and an unknown name falls to the gray
            // circle. The surrounding runOnUiThread lets the load and detection paths call this
            // method from any thread.
            val indicatorDrawable = when (color.lowercase(Locale.ROOT)) {
                "green" -> R.drawable.circle_green
                "yellow" -> R.drawable.circle_yellow
                "red" -> R.drawable.circle_red
                else -> R.drawable.circle_gray
            }
            siteStatusIndicator.setBackgroundResource(indicatorDrawable)

            Log.d(TAG, "Site detection UI updated: $title, $distance, $color")
        }
    }
}
