/*
 * Runs a kiosk screen that shows the camera preview, lets the employee take, skip or cancel a
 * verification photo, and returns the outcome to the caller. onCreate reads the employee id, name
 * and action from the intent, and if any is missing it finishes at once. Otherwise it builds the
 * views, fills the overlay and starts the camera once permission is granted. A capture runs a
 * three-second countdown, asks PhotoCaptureManager for the photo, hands the saved file to
 * PhotoUploadService, and sets RESULT_PHOTO_TAKEN. The isCapturing flag makes the button handlers
 * ignore clicks while a countdown or capture is running.
 */
package com.soldalia.kiosk.camera

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.soldalia.kiosk.R
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.soldalia.kiosk.services.PhotoUploadService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhotoCaptureActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "PhotoCaptureActivity"

        // Intent extras
        const val EXTRA_EMPLOYEE_ID = "employee_id"
        const val EXTRA_EMPLOYEE_NAME = "employee_name"
        const val EXTRA_ACTION = "action"

        // Result codes
        const val RESULT_PHOTO_TAKEN = 1001
        /**
         * Custom result codes for the caller. Cancel and permission denial finish without
         * setResult, so the caller receives the default RESULT_CANCELED.
         */
        const val RESULT_PHOTO_SKIPPED = 1002
    }

    // UI Components
    private lateinit var previewView: PreviewView
    private lateinit var employeeNameOverlay: TextView
    private lateinit var employeeIdOverlay: TextView
    private lateinit var actionOverlay: TextView
    private lateinit var countdownText: TextView
    internal lateinit var instructionsText: TextView
    private lateinit var cancelButton: MaterialButton
    private lateinit var captureButton: MaterialButton
    private lateinit var skipButton: MaterialButton
    private lateinit var progressBar: ProgressBar
    private lateinit var statusText: TextView

    // State
    private lateinit var photoCaptureManager: PhotoCaptureManager
    /**
     * Set true when the countdown starts. resetCaptureState clears it only after a failure. On
     * success the activity finishes with the flag still set.
     */
    private var isCapturing = false
    private var employeeId: String? = null
    private var employeeName: String? = null
    internal var action: String? = null

    // Permission launcher
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            startCamera()
        } else {
            showError("Camera permission is required for photo verification")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_capture)

        Log.d(TAG, "PhotoCaptureActivity onCreate")

        // Get intent extras
        employeeId = intent.getStringExtra(EXTRA_EMPLOYEE_ID)
        employeeName = intent.getStringExtra(EXTRA_EMPLOYEE_NAME)
        action = intent.getStringExtra(EXTRA_ACTION)

        // All three extras are required. Later code uses `!!` on them and relies on this check,
        // because the listeners that start a capture are attached only after it passes.
        if (employeeId == null || employeeName == null || action == null) {
            Log.e(TAG, "Missing required intent extras")
            // Views are not initialised yet. showError still works because hideStatus returns
            // early when statusText is not set.
            showError("Invalid photo capture request")
            finish()
            return
        }

        // Created only after validation, which is why onDestroy checks isInitialized before
        // releasing it.
        photoCaptureManager = PhotoCaptureManager(this)

        initializeViews()
        setupListeners()
        updateOverlayInfo()
        checkCameraPermissionAndStart()
    }

    private fun initializeViews() {
        previewView = findViewById(R.id.previewView)
        employeeNameOverlay = findViewById(R.id.employeeNameOverlay)
        employeeIdOverlay = findViewById(R.id.employeeIdOverlay)
        actionOverlay = findViewById(R.id.actionOverlay)
        countdownText = findViewById(R.id.countdownText)
        instructionsText = findViewById(R.id.instructionsText)
        cancelButton = findViewById(R.id.cancelButton)
        captureButton = findViewById(R.id.captureButton)
        skipButton = findViewById(R.id.skipButton)
        progressBar = findViewById(R.id.progressBar)
        statusText = findViewById(R.id.statusText)
    }

    private fun setupListeners() {
        // Each button gets its own listener instance, told apart by the integer passed with this
        // activity.
        cancelButton.setOnClickListener(PhotoCaptureClickListener(this, 0))
        captureButton.setOnClickListener(PhotoCaptureClickListener(this, 1))
        skipButton.setOnClickListener(PhotoCaptureClickListener(this, 2))
    }

    /**
     * Ignored during a countdown or capture, so the activity cannot close in the middle of taking
     * a photo.
     */
    fun onCancelClicked(view: View) {
        if (!isCapturing) {
            finish()
        }
    }

    fun onCaptureClicked(view: View) {
        if (!isCapturing) {
            startPhotoCaptureWithCountdown()
        }
    }

    fun onSkipClicked(view: View) {
        if (!isCapturing) {
            skipPhotoCapture()
        }
    }

    private fun updateOverlayInfo() {
        // Update overlay information
        employeeNameOverlay.text = employeeName
        employeeIdOverlay.text = "ID: $employeeId"

        // Update action overlay with appropriate text and color
        when (action) {
            "login" -> {
                actionOverlay.text = "Login Verification"
                actionOverlay.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_light))
            }
            "clock_in" -> {
                actionOverlay.text = "Clock In"
                actionOverlay.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_light))
            }
            "clock_out" -> {
                actionOverlay.text = "Clock Out"
                actionOverlay.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_light))
            }
            else -> {
                // Unknown actions are shown with the first letter capitalised, for example
                // "overtime" becomes "Overtime". The colour is left at the layout default. The
                // "Action" fallback is reached only when action is null.
                actionOverlay.text = action?.replaceFirstChar { it.uppercase() } ?: "Action"
            }
        }
    }

    private fun checkCameraPermissionAndStart() {
        when {
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                startCamera()
            }
            else -> {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun startCamera() {
        showStatus("Initializing camera...")

        lifecycleScope.launch {
            try {
                // Two callbacks are passed. The first runs when the preview is ready and replaces
                // the status with instructions. The second reports a camera error as a toast but
                // keeps the activity open. The catch covers exceptions thrown by the startCamera
                // call itself.
                photoCaptureManager.startCamera(
                    this@PhotoCaptureActivity,
                    previewView,
                    {
                        hideStatus()
                        // The instruction text is chosen the same way as in resetCaptureState.
                        // Change both together.
                        val instructionsMessage = when (action) {
                            "login" -> "Position your face in the camera for login verification"
                            else -> "Position your face in the camera and press 'Take Photo'"
                        }
                        instructionsText.text = instructionsMessage
                    },
                    { error ->
                        Log.e(TAG, "Camera initialization error: $error")
                        showError("Camera error: $error")
                    }
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start camera", e)
                showError("Failed to initialize camera")
            }
        }
    }

    private fun startPhotoCaptureWithCountdown() {
        // Set before the coroutine launches, so a second tap that arrives during the first delay
        // is already ignored.
        isCapturing = true
        // All three buttons are disabled, including Cancel, until a failure resets them or the
        // activity finishes.
        updateButtonStates(false)

        lifecycleScope.launch {
            try {
                instructionsText.text = "Get ready..."
                countdownText.visibility = View.VISIBLE

                // Countdown from 3 to 1
                for (i in 3 downTo 1) {
                    countdownText.text = i.toString()
                    delay(1000)
                }

                countdownText.visibility = View.GONE
                instructionsText.text = "Capturing photo..."

                // Capture the photo
                capturePhoto()

            } catch (e: Exception) {
                Log.e(TAG, "Error during photo capture countdown", e)
                showError("Photo capture failed")
                resetCaptureState()
            }
        }
    }

    private fun capturePhoto() {
        lifecycleScope.launch {
            try {
                showStatus("Capturing photo...")

                val metadata = PhotoCaptureManager.PhotoMetadata(
                    employeeId = employeeId!!,
                    employeeName = employeeName!!,
                    action = action!!,
                    timestamp = System.currentTimeMillis()
                )

                // The status callback is wrapped in runOnUiThread because it may be called from a
                // thread other than the main one.
                val result = photoCaptureManager.capturePhoto(metadata) { status ->
                    runOnUiThread { showStatus(status) }
                }

                if (result.success) {
                    Log.d(TAG, "Photo captured successfully: ${result.filePath}")
                    showSuccess("Photo captured successfully!")

                    // Start background upload service
                    schedulePhotoUpload(result.filePath!!, metadata)

                    // Return success result
                    setResult(RESULT_PHOTO_TAKEN)
                    finish()
                } else {
                    Log.e(TAG, "Photo capture failed: ${result.errorMessage}")
                    showError("Photo capture failed: ${result.errorMessage}")
                    // On a reported failure, the buttons and instructions are restored so the
                    // employee can try again.
                    resetCaptureState()
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error during photo capture", e)
                showError("Photo capture error: ${e.message}")
                resetCaptureState()
            }
        }
    }

    private fun schedulePhotoUpload(photoPath: String, metadata: PhotoCaptureManager.PhotoMetadata) {
        try {
            val tokenManager = SimpleTokenManager.getInstance(this)
            // The attendance and site ids come from stored preferences, not from the intent. They
            // are passed through as whatever getPreference returns.
            val attendanceId = tokenManager.getPreference("last_attendance_id")
            val siteId = tokenManager.getPreference("current_site_id")

            PhotoUploadService.scheduleUpload(
                this,
                photoPath,
                metadata.employeeId,
                metadata.employeeName,
                metadata.action,
                metadata.timestamp,
                metadata.location?.latitude,
                metadata.location?.longitude,
                metadata.location?.accuracy,
                attendanceId,
                siteId
            )
            Log.d(TAG, "Photo upload scheduled for: $photoPath")
            // This status is followed straight away by finish() in capturePhoto, so it may show
            // only briefly.
            showStatus("Photo will be uploaded in background")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to schedule photo upload", e)
        }
    }

    private fun skipPhotoCapture() {
        // No photo is taken and no upload is scheduled. The caller sees only RESULT_PHOTO_SKIPPED.
        setResult(RESULT_PHOTO_SKIPPED)
        finish()
    }

    private fun resetCaptureState() {
        isCapturing = false
        hideStatus()
        updateButtonStates(true)
        val instructionsMessage = when (action) {
            "login" -> "Position your face in the camera for login verification"
            else -> "Position your face in the camera and press 'Take Photo'"
        }
        instructionsText.text = instructionsMessage
        // Hides the countdown in case the failure happened while it was still showing a number.
        countdownText.visibility = View.GONE
    }

    /**
     * Called with false when a capture starts and with true from resetCaptureState. The label
     * shows that a photo is being taken.
     */
    private fun updateButtonStates(enabled: Boolean) {
        captureButton.isEnabled = enabled
        cancelButton.isEnabled = enabled
        skipButton.isEnabled = enabled

        if (enabled) {
            captureButton.text = "Take Photo"
        } else {
            captureButton.text = "Taking Photo..."
        }
    }

    private fun showStatus(message: String) {
        statusText.text = message
        statusText.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    private fun hideStatus() {
        // Views are not set up yet when the request is rejected in onCreate
        if (!::statusText.isInitialized) return
        statusText.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    private fun showSuccess(message: String) {
        // Short toast on success. showError uses a long toast so errors stay visible longer.
        hideStatus()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun showError(message: String) {
        hideStatus()
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when onCreate finished early because of missing extras, since the manager was
        // never created then.
        if (::photoCaptureManager.isInitialized) {
            photoCaptureManager.release()
        }
    }
}
