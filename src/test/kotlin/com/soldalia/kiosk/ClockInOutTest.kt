/*
 * Robolectric tests of clocking in and out from DashboardActivity against a backend started for
 * each test. Setup grants location access, opens the dashboard with a signed-in intent and feeds
 * positions until Main Yard and a status appear. A tap passes the geofence check and starts
 * PhotoCaptureActivity for a result, and the result code the test hands back drives what follows.
 * The tests then check status text, toasts, buttons, the stored attendance id and the history
 * dialog.
 */
package com.soldalia.kiosk

import android.app.Activity
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import backend.BackendServer
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.dialogMessage
import com.soldalia.kiosk.TestSupport.latestDialog
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.TestSupport.sendFix
import com.soldalia.kiosk.camera.PhotoCaptureActivity
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClockInOutTest {
    private lateinit var backend: BackendServer
    private lateinit var controller: ActivityController<DashboardActivity>
    private val dashboard get() = controller.get()

    @Before fun start() {
        backend = TestSupport.startBackend()
        TestSupport.grantLocation()
        controller = Robolectric.buildActivity(DashboardActivity::class.java, TestSupport.signIn()).setup()
        // 45.0003 lies about 0.0003° × 111 km ≈ 33 m north of Main Yard at 45.0, 9.0, inside the
        // 100 m range implied by the refusal message tested below.
        pumpUntil { sendFix(45.0003, 9.0); text(R.id.current_site_name) == "Main Yard" && text(R.id.current_status).isNotEmpty() }
    }
    @After fun stop() { controller.close(); backend.stop() }

    private fun text(id: Int) = TestSupport.textOf(dashboard.findViewById(id))
    private fun button(id: Int) = dashboard.findViewById<Button>(id)

    /** Taps the button at the given fix; returns the photo screen's intent when the geofence lets it open. */
    private fun tap(id: Int, lat: Double = 45.0003, lon: Double = 9.0): Intent? {
        // Toasts and started activities are cleared first, so what is read after the click comes
        // from this tap.
        ShadowToast.reset()
        shadowOf(dashboard).clearNextStartedActivities()
        button(id).performClick()
        // Waits until either the photo screen was started or a dialog shows, the two outcomes of
        // the geofence check.
        pumpUntil { sendFix(lat, lon); shadowOf(dashboard).peekNextStartedActivityForResult() != null || latestDialog()?.isShowing == true }
        // Null when only the dialog appeared.
        return shadowOf(dashboard).nextStartedActivityForResult?.intent
    }

    private fun photoResult(intent: Intent, code: Int) = shadowOf(dashboard).receiveResult(intent, code, null)

    @Test
    fun clockInThenOutRecordsBothAndUpdatesStatus() {
        val photo = tap(R.id.clock_in_button)!!
        assertEquals(PhotoCaptureActivity::class.java.name, photo.component!!.className)
        assertEquals("user-1", photo.getStringExtra("employee_id"))
        assertEquals("clock_in", photo.getStringExtra("action"))
        // While the photo screen is open, the clock-in button shows this progress text.
        assertEquals("Taking Photo...", text(R.id.clock_in_button))
        // Handing back the photo-taken code is what leads to the clock-in recorded below.
        photoResult(photo, PhotoCaptureActivity.RESULT_PHOTO_TAKEN)
        pumpUntil { text(R.id.current_status) == "✅ Currently Clocked In" }
        assertEquals("✅ Clocked in successfully!", ShadowToast.getTextOfLatestToast())
        // The attendance id from the clock-in is kept under last_attendance_id.
        assertEquals("att-1", SimpleTokenManager(app).getPreference("last_attendance_id"))
        assertFalse(button(R.id.clock_in_button).isEnabled)
        assertTrue(button(R.id.clock_out_button).isEnabled)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.clock_in_time_container).visibility)
        assertTrue(text(R.id.recent_activity_text).startsWith("Clock In at "))

        // A skipped photo still leads to a clock-out, as the status below shows.
        photoResult(tap(R.id.clock_out_button)!!, PhotoCaptureActivity.RESULT_PHOTO_SKIPPED)
        pumpUntil { text(R.id.current_status) == "⏸️ Currently Clocked Out" }
        // Both calls are seconds apart, so the session reads 0.0 hours.
        assertEquals("✅ Clocked out successfully!\nSession: 0.0 hours", ShadowToast.getTextOfLatestToast())
        assertTrue(text(R.id.recent_activity_text).startsWith("Clock Out at "))

        button(R.id.view_history_button).performClick()
        pumpUntil { latestDialog()?.isShowing == true }
        val history = dialogMessage(latestDialog()!!)
        // Newest first: the clock-out is listed before the clock-in.
        assertTrue(history, history.startsWith("Last 2 attendance events:\n\n🔴 Clock Out\n📅 "))
        assertTrue(history, history.contains("🟢 Clock In\n📅 "))
    }

    @Test
    fun clockInOutsideGeofenceIsRefused() {
        assertEquals(null, tap(R.id.clock_in_button, 45.00117, 9.0))
        // 45.00117 is about 0.00117° × 111 km ≈ 130 m from the site; 130 − 30 gives a 100 m range.
        assertEquals("You are 130m from work site (30m outside range)", dialogMessage(latestDialog()!!))
        assertTrue(button(R.id.clock_in_button).isEnabled)
        // The refusal leaves the button enabled with its normal label.
        assertEquals("Clock In", text(R.id.clock_in_button))
    }

    @Test
    fun refusedAndUnauthorizedClockCallsShowTheirOutcome() {
        // another device clocked this user in after the screen loaded
        val tokens = SimpleTokenManager(app)
        val body = """{"site_id":"site-1","location":{"latitude":45.0,"longitude":9.0,"accuracy":5.0}}"""
        // Posted straight to attendance/clock-in with the session's token, bypassing the
        // dashboard, whose buttons still allow clock-in.
        OkHttpClient().newCall(Request.Builder().url("${backend.baseUrl()}attendance/clock-in")
            .header("Authorization", "Bearer ${tokens.getAccessToken()}").post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
        photoResult(tap(R.id.clock_in_button)!!, PhotoCaptureActivity.RESULT_PHOTO_TAKEN)
        // The server's refusal reaches the user as a dialog, and clock-in stays available.
        pumpUntil { latestDialog()?.isShowing == true && dialogMessage(latestDialog()!!).contains("Already clocked in") }
        assertTrue(button(R.id.clock_in_button).isEnabled)
        latestDialog()!!.dismiss()

        // A refused token with a refresh token the server does not know makes the next clock-out
        // fail authentication.
        tokens.saveTokens("revoked-token", 1800, "unknown-refresh-token")
        photoResult(tap(R.id.clock_out_button)!!, PhotoCaptureActivity.RESULT_PHOTO_SKIPPED)
        // The dashboard finishes itself after showing the expiry dialog and starting MainActivity.
        pumpUntil { dashboard.isFinishing }
        assertEquals("Your session has expired. Please log in again.", dialogMessage(latestDialog()!!))
        assertEquals(MainActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelledPhotoResetsBothButtons() {
        // A cancelled photo puts both buttons back to enabled with their plain labels, including
        // clock-out, which was disabled while clocked out.
        photoResult(tap(R.id.clock_in_button)!!, Activity.RESULT_CANCELED)
        pumpUntil { button(R.id.clock_out_button).isEnabled }
        assertTrue(button(R.id.clock_in_button).isEnabled)
        assertEquals("Clock In", text(R.id.clock_in_button))
        assertEquals("Clock Out", text(R.id.clock_out_button))
    }

    @Test
    fun clockInWithoutPermissionExplainsAndRequests() {
        // Denied after setup, so the click meets no permission and explains first instead of
        // reading a position.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        button(R.id.clock_in_button).performClick()
        val dialog = latestDialog()!!
        assertTrue(dialogMessage(dialog).contains("needs location access"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pumpUntil { true }
        assertTrue(shadowOf(dashboard).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
