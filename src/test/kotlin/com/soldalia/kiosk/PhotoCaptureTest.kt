/*
 * Tests the photo screen that runs before a clock event: the overlays filled from the intent
 * extras, the countdown before capture, the saved file with its EXIF details, and the result code
 * for each way the screen closes. The companion's intent builder and takePhoto helper are also
 * used by the upload test, so both suites open the screen the same way. takePhoto waits for the
 * ready instructions, taps Take Photo, and records each countdown digit as it first appears until
 * the activity finishes. Camera permission is granted before setup in every test except the one
 * that checks denial.
 */
package com.soldalia.kiosk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.TestSupport.textOf
import com.soldalia.kiosk.camera.PhotoCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J16: the photo screen opened before a clock event. */
@RunWith(RobolectricTestRunner::class)
class PhotoCaptureTest {

    companion object {
        /**
         * Instructions shown once the camera is ready. takePhoto and the failure test wait for
         * exactly this text before tapping.
         */
        const val READY = "Position your face in the camera and press 'Take Photo'"

        /** The intent DashboardActivity.startPhotoCapture builds. */
        fun photoIntent(id: String? = "user-1", name: String? = "Ada Worker", action: String? = "clock_in") =
            Intent(app, PhotoCaptureActivity::class.java).apply {
                // An extra is added only when its argument is non-null, so a test can drop one,
                // for example the name, to build an invalid request.
                id?.let { putExtra("employee_id", it) }
                name?.let { putExtra("employee_name", it) }
                action?.let { putExtra("action", it) }
            }

        /** Taps Take Photo and pumps through the countdown until the screen finishes; returns the digits shown. */
        fun takePhoto(activity: PhotoCaptureActivity): List<String> {
            // The tap is made only after the camera reports ready, so it is not made before the
            // screen can take a picture.
            pumpUntil { textOf(activity.findViewById(R.id.instructionsText)) == READY }
            activity.findViewById<View>(R.id.captureButton).performClick()
            val countdown = activity.findViewById<TextView>(R.id.countdownText)
            val shown = mutableListOf<String>()
            pumpUntil {
                // A digit is added only when it differs from the last one recorded. A "3" that
                // stays visible over several 50 ms steps appears once, giving "3", "2", "1".
                if (countdown.visibility == View.VISIBLE && shown.lastOrNull() != countdown.text.toString()) shown += countdown.text.toString()
                // Pumping ends when the activity finishes, which happens after the photo is saved
                // and the result is set.
                activity.isFinishing
            }
            return shown
        }
    }

    private fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    @Test
    fun capturesPhotoWithCountdownAndExifDetails() {
        grantCamera()
        Robolectric.buildActivity(PhotoCaptureActivity::class.java, photoIntent()).setup().use { controller ->
            val activity = controller.get()
            assertEquals("Ada Worker", textOf(activity.findViewById(R.id.employeeNameOverlay)))
            assertEquals("ID: user-1", textOf(activity.findViewById(R.id.employeeIdOverlay)))
            val actionView = activity.findViewById<TextView>(R.id.actionOverlay)
            assertEquals("Clock In", actionView.text.toString())
            // The clock-in action is drawn in the platform's light green.
            assertEquals(app.getColor(android.R.color.holo_green_light), actionView.currentTextColor)

            // The countdown must show exactly three digits, counting down, before the capture.
            assertEquals(listOf("3", "2", "1"), takePhoto(activity))
            assertEquals(PhotoCaptureActivity.RESULT_PHOTO_TAKEN, shadowOf(activity).resultCode)

            // The photo directory is expected to hold only this capture. Its name is the employee
            // id, the capture date and time, then the action, for example
            // user-1_<date>_<time>_clock_in.jpg.
            val photos = File(app.filesDir, "employee_photos").listFiles()!!.toList()
            assertEquals(1, photos.size)
            assertTrue(photos[0].name, photos[0].name.matches(Regex("""user-1_\d{4}-\d{2}-\d{2}_\d{2}-\d{2}-\d{2}_clock_in\.jpg""")))
            val exif = ExifInterface(photos[0].absolutePath)
            // Only the prefix is compared, because the time that follows depends on when the test
            // runs.
            assertTrue(exif.getAttribute(ExifInterface.TAG_USER_COMMENT)!!.startsWith("Employee: Ada Worker (user-1) | Action: clock_in | Time: "))
            assertEquals("SoldaLia Kiosk v1.0", exif.getAttribute(ExifInterface.TAG_SOFTWARE))
        }
    }

    @Test
    fun cancelIsIgnoredWhileCapturingAndFailedCaptureReenablesButtons() {
        grantCamera()
        Robolectric.buildActivity(PhotoCaptureActivity::class.java, photoIntent()).setup().use { controller ->
            val activity = controller.get()
            pumpUntil { textOf(activity.findViewById(R.id.instructionsText)) == READY }
            // Taken after the ready text appears, so the camera was bound before being removed and
            // the failure comes from the capture itself.
            ProcessCameraProvider.getInstance(app).get().unbindAll() // the camera goes away: takePicture reports an error
            val capture = activity.findViewById<TextView>(R.id.captureButton)
            capture.performClick()
            // Cancel is tapped while the capture is in progress. The screen must stay open and
            // keep the busy label.
            activity.findViewById<View>(R.id.cancelButton).performClick()
            assertFalse(activity.isFinishing)
            assertEquals("Taking Photo...", capture.text.toString())

            // The capture button being enabled again marks the end of the failed capture. After
            // that the screen must be fully back in its ready state.
            pumpUntil { capture.isEnabled }
            assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Photo capture failed: "))
            assertEquals("Take Photo", capture.text.toString())
            assertEquals(READY, textOf(activity.findViewById(R.id.instructionsText)))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.countdownText).visibility)
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun skipCancelAndRejectedRequestsFinishTheScreen() {
        grantCamera()
        // Each button is tried on a fresh activity, because either tap finishes the screen with
        // its own result code.
        for ((button, code) in listOf(R.id.skipButton to PhotoCaptureActivity.RESULT_PHOTO_SKIPPED, R.id.cancelButton to Activity.RESULT_CANCELED)) {
            Robolectric.buildActivity(PhotoCaptureActivity::class.java, photoIntent()).setup().use { controller ->
                val activity = controller.get()
                activity.findViewById<View>(button).performClick()
                assertTrue(activity.isFinishing)
                assertEquals(code, shadowOf(activity).resultCode)
            }
        }

        // Without the employee name the request is invalid, and the screen finishes during setup
        // with a toast.
        Robolectric.buildActivity(PhotoCaptureActivity::class.java, photoIntent(name = null)).setup().use { controller ->
            assertTrue(controller.get().isFinishing)
            assertEquals("Invalid photo capture request", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun deniedCameraPermissionFinishesTheScreen() {
        // Camera permission is not granted in this test, so setup asks for it and the screen waits
        // for the answer.
        Robolectric.buildActivity(PhotoCaptureActivity::class.java, photoIntent()).setup().use { controller ->
            val activity = controller.get()
            assertFalse(activity.isFinishing)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            // Feeds a denial back through the activity's own callback using the recorded request
            // code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertTrue(activity.isFinishing)
            assertEquals("Camera permission is required for photo verification", ShadowToast.getTextOfLatestToast())
        }
    }
}
