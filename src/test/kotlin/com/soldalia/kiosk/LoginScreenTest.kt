/*
 * Drives the login activity through Robolectric against a local backend server that each test
 * starts and stops, so sign-in calls go over real HTTP. Each test checks what the screen shows,
 * what it starts next, and what the token store holds afterwards. The login helper fills both
 * fields, taps the button, pumps the main looper until the button reports enabled again, and
 * returns the status text. Stopping the backend partway through a test is how the network-error
 * path is reached. Token state is read through a fresh SimpleTokenManager on the test's
 * application, so the tests observe what the activity saved.
 */
package com.soldalia.kiosk

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private lateinit var backend: BackendServer
    /**
     * A getter rather than a stored value, so each use builds a manager over the current test's
     * application instead of one captured at construction.
     */
    private val tokens get() = SimpleTokenManager(app)

    /**
     * startBackend clears the process-wide token singleton and points the API URL setting at the
     * new server. It must run before any activity is built, or the screen would call an earlier
     * server.
     */
    @Before fun start() { backend = TestSupport.startBackend() }
    @After fun stop() = backend.stop()

    /**
     * The controller is closed by use after the block, even when an assertion inside it throws.
     */
    private fun <T> onLoginScreen(block: (MainActivity) -> T): T =
        Robolectric.buildActivity(MainActivity::class.java).setup().use { block(it.get()) }

    private fun login(activity: MainActivity, email: String, password: String): String {
        activity.findViewById<EditText>(R.id.email_input).setText(email)
        activity.findViewById<EditText>(R.id.password_input).setText(password)
        activity.findViewById<View>(R.id.login_button).performClick()
        // The enabled state of the login button is the completion signal. Pumping stops as soon as
        // it reads enabled, and the status text is read only after that.
        pumpUntil { activity.findViewById<View>(R.id.login_button).isEnabled }
        return TestSupport.textOf(activity.findViewById(R.id.status_text))
    }

    @Test
    fun launcherActivityShowsLoginScreen() {
        // The launch intent is looked up from the manifest, so this checks that the packaged
        // launcher is the login activity and not just that the class can be built.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().use { controller ->
            val activity = controller.get()
            assertEquals("SoldaLia Kiosk", TestSupport.textOf(activity.findViewById(R.id.app_title)))
            for (id in listOf(R.id.email_input, R.id.password_input, R.id.login_button, R.id.register_button)) {
                assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
            }
        }
    }

    @Test
    fun handWrittenIdsAreThoseOfThePackagedResources() {
        var defined = 0
        // Walks every nested class of R by reflection and checks each of its fields against the
        // resources actually packaged in the app.
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            // Resource names in R replace dots with underscores for styles, so a field A_B is
            // looked up as the style A.B.
            val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
            // getIdentifier returns 0 for a name that is not packaged. Those fields are skipped
            // rather than failed.
            val packaged = app.resources.getIdentifier(name, type.simpleName, app.packageName)
            // The message names the field, so a mismatch points straight at the wrong constant.
            if (packaged != 0) { defined++; assertEquals("R.${type.simpleName}.${field.name}", field.getInt(null), packaged) }
        }
        // Pins how many fields matched, so a resource that silently stops resolving lowers the
        // count and fails the test.
        assertEquals(53, defined)
    }

    @Test
    fun signInSavesSessionAndOrganizationThenOpensDashboard() {
        // signIn taps through the real login screen and returns the intent that screen started
        // next.
        val next = TestSupport.signIn()
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertNotNull(tokens.getAccessToken())
        assertTrue(!tokens.isTokenExpired())
        assertEquals("Ada Worker", tokens.getUserName())
        assertEquals("EMP-001", tokens.getEmployeeId())
        assertEquals("Solda Construction", tokens.getOrganizationData()!!.name)
        assertEquals("org-1", tokens.getOrganizationId())
    }

    @Test
    fun signInErrorsShowTheirMessages() {
        // One screen instance walks through three failures in order. An empty form fails locally
        // with no request, a wrong password is refused by the server, and a stopped server gives
        // the network message.
        onLoginScreen { activity ->
            activity.findViewById<View>(R.id.login_button).performClick()
            assertEquals("Email and password are required", TestSupport.textOf(activity.findViewById(R.id.status_text)))
            assertEquals("Incorrect email or password", login(activity, "worker@example.com", "wrong"))
            // A refused sign-in must leave no access token behind.
            assertNull(tokens.getAccessToken())
            backend.stop()
            // The backend stopped on the line above, so this request cannot connect. The same text
            // is expected both in the status view and as a toast.
            assertEquals("Network error: Please check your connection", login(activity, "worker@example.com", "secret123"))
            assertEquals("Network error: Please check your connection", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun storedSessionSkipsLoginUnlessExpired() {
        // A token with 1800 seconds left counts as valid. The activity finishes during setup and
        // starts the dashboard without showing the form.
        tokens.saveTokens("valid-token", 1800, "refresh")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            assertTrue(controller.get().isFinishing)
            assertEquals(DashboardActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        }
        // Saved user details make it visible that the expired session below is cleared, not just
        // ignored.
        tokens.saveUserInfo("worker@example.com", "Ada Worker", "user-1", "EMP-001")
        tokens.saveTokens("old-token", 30, "refresh") // within the minute before expiry
        // With only 30 seconds left the token counts as expired. The token and user name are
        // wiped, while the saved email is kept to prefill the form.
        onLoginScreen { activity ->
            assertNull(tokens.getAccessToken())
            assertNull(tokens.getUserName())
            assertEquals("worker@example.com", activity.findViewById<EditText>(R.id.email_input).text.toString())
        }
    }

    @Test
    fun threeQuickTitleTapsOpenApiSettings() {
        onLoginScreen { activity ->
            val title = activity.findViewById<View>(R.id.app_title)
            // Three taps in a row must open the API settings dialog, identified by its message
            // text.
            fun openSettings(): AlertDialog {
                repeat(3) { title.performClick() }
                val dialog = TestSupport.latestDialog()!!
                assertEquals("Enter the backend API URL:", TestSupport.dialogMessage(dialog))
                return dialog
            }
            fun save(url: String) = openSettings().let { dialog ->
                TestSupport.findView(dialog.window!!.decorView, EditText::class.java)!!.setText(url)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // pumpUntil with a condition that is always true runs exactly one 50 ms idle step,
                // enough for work posted by the click to run.
                pumpUntil { true }
            }
            save("https://127.0.0.1:9/api/v2")
            // The saved base URL gains a trailing slash, so the path entered without one becomes
            // path plus "/".
            assertEquals("https://127.0.0.1:9/api/v2/", tokens.getApiBaseUrl())
            save("http://127.0.0.1:9/api/v3") // credentials go to it: https only
            assertEquals("API URL must be a valid https:// address", ShadowToast.getTextOfLatestToast())
            // Blank input is rejected without a message being checked, and the previous URL stays
            // in place.
            save("   ")
            assertEquals("https://127.0.0.1:9/api/v2/", tokens.getApiBaseUrl())
            // Clearing the session must not drop the custom API URL, which is only removed by the
            // dialog's neutral button.
            tokens.clearSession()
            assertEquals("https://127.0.0.1:9/api/v2/", tokens.getCustomApiUrl())
            openSettings().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            pumpUntil { true }
            assertNull(tokens.getCustomApiUrl())
            assertEquals("API URL reset to default", ShadowToast.getTextOfLatestToast())
            // two taps are not enough
            title.performClick(); title.performClick()
            // Two taps open no dialog, so the latest dialog is still the one dismissed earlier,
            // and it must not be showing.
            assertTrue(TestSupport.latestDialog()!!.let { !it.isShowing })
        }
    }

    @Test
    fun registerOpensRegistration() {
        onLoginScreen { activity ->
            activity.findViewById<View>(R.id.register_button).performClick()
            // The register button must start the registration activity and nothing else.
            assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
