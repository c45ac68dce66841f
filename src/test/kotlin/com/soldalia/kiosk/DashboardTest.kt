/*
 * Robolectric tests of what DashboardActivity shows after it loads from a backend started for each
 * test: the header, work sites, status and buttons, site detection, history, the debug location
 * tools and logout. open builds the activity from a signed-in intent, records its controller for
 * closing and waits until a caller-chosen condition holds. By default that condition is a
 * non-empty status and a site line no longer reading Loading. Some tests alter stored tokens or
 * stop the backend between signing in and opening, to steer what the two loads see.
 */
package com.soldalia.kiosk

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import backend.BackendServer
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.latestDialog
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.TestSupport.sendFix
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var backend: BackendServer
    /**
     * Each controller that open creates is closed in stop, before the backend stops.
     */
    private val controllers = mutableListOf<ActivityController<DashboardActivity>>()

    @Before fun start() { backend = TestSupport.startBackend() }
    @After fun stop() { controllers.forEach { it.close() }; backend.stop() }

    private fun open(intent: Intent = TestSupport.signIn(), loaded: (DashboardActivity) -> Boolean = {
        text(it, R.id.current_status).isNotEmpty() && text(it, R.id.debug_site_text) != "Work Site: Loading..."
    }): DashboardActivity {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        controllers.add(controller)
        val dashboard = controller.get()
        pumpUntil { loaded(dashboard) }
        return dashboard
    }

    private fun text(activity: DashboardActivity, id: Int) = TestSupport.textOf(activity.findViewById(id))

    /**
     * Drawable instances differ per lookup, so the indicator background is compared through its
     * constant state.
     */
    private fun indicatorIs(activity: DashboardActivity, drawable: Int) =
        activity.findViewById<View>(R.id.site_status_indicator).background.constantState == app.getDrawable(drawable)!!.constantState

    /** Detection asks for a fix; the device reports this one until the site line changes. */
    private fun detect(activity: DashboardActivity, lat: Double, lon: Double, refresh: Boolean = true) {
        // refresh = false skips the button for a detection the dashboard starts on its own once it
        // opens with location access.
        if (refresh) activity.findViewById<View>(R.id.refresh_site_button).performClick()
        // The same position is sent each round until the site name leaves its detecting text.
        pumpUntil { sendFix(lat, lon); text(activity, R.id.current_site_name) != "Detecting work site..." }
    }

    @Test
    fun headerShowsGreetingOrganizationAndUser() {
        val dashboard = open()
        // Hours 6–11 give Good Morning, 12–17 Good Afternoon, and any other hour, such as 18 or 3,
        // Good Evening.
        val greeting = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 6..11 -> "Good Morning"; in 12..17 -> "Good Afternoon"; else -> "Good Evening"
        }
        assertEquals("$greeting\nSolda Construction", text(dashboard, R.id.welcome_text))
        assertEquals("Ada Worker", text(dashboard, R.id.user_name))
        assertEquals("Employee ID: EMP-001", text(dashboard, R.id.employee_id))
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.employee_id).visibility)
    }

    @Test
    fun workSitesLoadWithFirstActiveSiteCurrent() {
        // The first active site, with its coordinates printed to six decimals.
        assertEquals("Work Site: Main Yard (45.000000, 9.000000)", text(open(), R.id.debug_site_text))
    }

    @Test
    fun userWithoutEmployeeIdOrSitesSeesNeither() {
        // A second account, whose dashboard the assertions expect to have no employee id and no
        // sites.
        val dashboard = open(TestSupport.signIn("visitor@example.com", "secret456"))
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.employee_id).visibility)
        assertTrue(text(dashboard, R.id.welcome_text).endsWith("\nVisitor Services"))
        assertEquals("Work Site: No sites configured", text(dashboard, R.id.debug_site_text))
        assertEquals("No work sites configured", text(dashboard, R.id.current_site_name))
    }

    @Test
    fun statusShowsClockedOutStateAndButtons() {
        val dashboard = open()
        assertEquals("⏸️ Currently Clocked Out", text(dashboard, R.id.current_status))
        // Clocked out shows the status in gray, with only clock-in enabled.
        assertEquals(app.getColor(R.color.gray), dashboard.findViewById<TextView>(R.id.current_status).currentTextColor)
        assertTrue(dashboard.findViewById<Button>(R.id.clock_in_button).isEnabled)
        assertFalse(dashboard.findViewById<Button>(R.id.clock_out_button).isEnabled)
        assertEquals("0.0 hours", text(dashboard, R.id.daily_hours))
        assertEquals("No recent activity", text(dashboard, R.id.recent_activity_text))
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.loading_indicator).visibility)
    }

    @Test
    fun unreachableBackendLeavesLoadFailedAndClockedOut() {
        val intent = TestSupport.signIn()
        // Signing in happens while the backend runs; stopping it afterwards makes both loads on
        // opening fail.
        backend.stop()
        val dashboard = open(intent)
        assertEquals("Work Site: Load failed", text(dashboard, R.id.debug_site_text))
        // With the activity load failed, the recent activity line falls back to this hint, and the
        // history button later reports the failure as a toast.
        pumpUntil { text(dashboard, R.id.recent_activity_text) == "Tap 'View All' to see last 7 days" }
        dashboard.findViewById<View>(R.id.view_history_button).performClick()
        pumpUntil { ShadowToast.getTextOfLatestToast() == "Failed to load activity history" }
    }

    @Test
    fun refusedTokenRefreshSendsUserToLogin() {
        val intent = TestSupport.signIn()
        // Saved after sign-in and before opening, so both loads start from a refused token and a
        // refresh token the server rejects.
        SimpleTokenManager(app).saveTokens("revoked-token", 1800, "unknown-refresh-token")
        // The dashboard finishes, so loading is awaited by finishing plus a site line past
        // Loading.
        val dashboard = open(intent) { it.isFinishing && text(it, R.id.debug_site_text) != "Work Site: Loading..." }
        assertEquals("Work Site: Authentication failed", text(dashboard, R.id.debug_site_text))
        val login = shadowOf(dashboard).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        // Exactly these two flags, so the login screen starts a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertNull(SimpleTokenManager(app).getAccessToken())
    }

    @Test
    fun expiredStoredTokenIsRefreshedByBothLoads() {
        val intent = TestSupport.signIn()
        val tokens = SimpleTokenManager(app)
        // An expiry of -10 is already past, and keeping the real refresh token lets each load
        // refresh instead of failing.
        tokens.saveTokens("revoked-token", -10, tokens.getRefreshToken())
        val dashboard = open(intent)
        assertEquals("⏸️ Currently Clocked Out", text(dashboard, R.id.current_status))
        assertEquals("Work Site: Main Yard (45.000000, 9.000000)", text(dashboard, R.id.debug_site_text))
        // Neither load sent the user to login.
        assertFalse(dashboard.isFinishing)
    }

    @Test
    fun siteDetectionRatesTheNearestSite() {
        TestSupport.grantLocation()
        val dashboard = open()
        // 33 m from Main Yard at 45.0, 9.0: inside range, so the indicator is green.
        detect(dashboard, 45.0003, 9.0, refresh = false)
        assertEquals("Main Yard", text(dashboard, R.id.current_site_name))
        assertEquals("33m away", text(dashboard, R.id.current_site_distance))
        assertEquals("✓ Ready to clock in", text(dashboard, R.id.site_validation_message))
        assertTrue(indicatorIs(dashboard, R.drawable.circle_green))

        // About 130 m: 30 m past the 100 m range, so the message gives the gap and the indicator
        // turns yellow.
        detect(dashboard, 45.00117, 9.0)
        assertEquals("130m away", text(dashboard, R.id.current_site_distance))
        assertEquals("Move 30m closer to clock in", text(dashboard, R.id.site_validation_message))
        assertTrue(indicatorIs(dashboard, R.drawable.circle_yellow))

        // North Depot is now the nearest site; it is shown red, with the validation message
        // hidden.
        detect(dashboard, 45.05, 9.0)
        assertEquals("North Depot", text(dashboard, R.id.current_site_name))
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.site_validation_message).visibility)
        assertTrue(indicatorIs(dashboard, R.drawable.circle_red))

        // the detected site becomes the one clock-in checks against
        detect(dashboard, 45.01, 9.0)
        // At 45.01 Main Yard is about 1.1 km away, so the photo screen opening shows the check
        // used the newly detected site.
        dashboard.findViewById<View>(R.id.clock_in_button).performClick()
        pumpUntil { sendFix(45.01, 9.0); shadowOf(dashboard).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun siteDetectionWithoutPermissionAsksForIt() {
        val dashboard = open()
        // No grantLocation here, so detection stops at the permission message with a gray
        // indicator.
        assertEquals("Location permissions required", text(dashboard, R.id.current_site_name))
        assertTrue(indicatorIs(dashboard, R.drawable.circle_gray))
    }

    @Test
    fun emptyHistoryShowsNoRecords() {
        val dashboard = open()
        dashboard.findViewById<View>(R.id.view_history_button).performClick()
        pumpUntil { latestDialog()?.isShowing == true }
        // With no clock events yet, the history dialog shows this line.
        assertEquals("No attendance records in the last 7 days", TestSupport.dialogMessage(latestDialog()!!))
    }

    @Test
    fun debugLocationShowsAndCopiesCoordinates() {
        val dashboard = open()
        val button = dashboard.findViewById<Button>(R.id.get_location_button)
        button.performClick()
        // Without permission, the first click requests it instead of reading a position.
        assertTrue(shadowOf(dashboard).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        TestSupport.grantLocation()
        button.performClick()
        // Disabled while a reading is pending, and enabled again once one arrives.
        assertFalse(button.isEnabled)
        pumpUntil { sendFix(45.0001, 9.0); latestDialog()?.isShowing == true }
        // Six decimals on screen, while the dialog and the clip use the plain Double text, 45.0001
        // and 9.0.
        assertEquals("Location: 45.000100, 9.000000\nAccuracy: 5.0m", text(dashboard, R.id.debug_location_text))
        assertTrue(button.isEnabled)
        val dialog = latestDialog()!!
        assertTrue(TestSupport.dialogMessage(dialog).startsWith("Latitude: 45.0001\nLongitude: 9.0\nAccuracy: 5.0m"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pumpUntil { ShadowToast.getTextOfLatestToast() == "Coordinates copied to clipboard" }
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copied as latitude, a comma and a space, then longitude.
        assertEquals("45.0001, 9.0", clip.getItemAt(0).text)
    }

    @Test
    fun debugLocationWithoutAFixEndsInAnError() {
        TestSupport.grantLocation()
        val dashboard = open()
        val button = dashboard.findViewById<Button>(R.id.get_location_button)
        button.performClick()
        // 31 seconds of main-looper time passes the 30-second limit with no position sent, so the
        // request ends in this error and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("Location: Error - Unable to get location: No location fix within 30 seconds",
            text(dashboard, R.id.debug_location_text))
        assertTrue(button.isEnabled)
    }

    @Test
    fun logoutAfterConfirmationClearsSessionKeepsApiUrl() {
        val dashboard = open()
        dashboard.findViewById<View>(R.id.logout_button).performClick()
        val dialog = latestDialog()!!
        assertEquals("Are you sure you want to logout?", TestSupport.dialogMessage(dialog))
        // Confirming logs out, finishes the dashboard and opens login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pumpUntil { dashboard.isFinishing }
        val login = shadowOf(dashboard).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val tokens = SimpleTokenManager(app)
        assertNull(tokens.getAccessToken())
        // The session token is gone but the API base URL stays, so the next sign-in goes to the
        // same backend.
        assertEquals(backend.baseUrl(), tokens.getApiBaseUrl())
    }
}
