package com.soldalia.kiosk

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration

/** Shared steps of the tests: the backend stand-in, the main looper, sign-in and location fixes. */
object TestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the backend stand-in on a free port of this machine and points the app's API URL setting at it. */
    fun startBackend(): BackendServer {
        // the token store is a process-wide singleton: drop the one bound to an earlier test's application
        SimpleTokenManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val server = BackendServer.start(0, Paths.get("stubs/backend/backend-data.json"), Files.createTempDirectory("uploads"))
        SimpleTokenManager(app).setCustomApiUrl(server.baseUrl())
        return server
    }

    /** Runs the main looper (advancing its clock) until the condition holds, while other threads work. */
    fun pumpUntil(timeoutMs: Long = 15_000, step: Duration = Duration.ofMillis(50), cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            if (cond()) return
            check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** A GPS fix as the device reports it; delivered to whoever listens now. */
    fun sendFix(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /** Signs in on the login screen as a user does; returns the intent that opens the dashboard. */
    fun signIn(email: String = "worker@example.com", password: String = "secret123"): android.content.Intent {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val login = controller.get()
            login.findViewById<EditText>(R.id.email_input).setText(email)
            login.findViewById<EditText>(R.id.password_input).setText(password)
            login.findViewById<View>(R.id.login_button).performClick()
            pumpUntil { login.isFinishing }
            val next = shadowOf(login).nextStartedActivity
            assertNotNull(next)
            return next
        }
    }

    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    fun dialogMessage(dialog: AlertDialog): String = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun textOf(view: View): String = (view as TextView).text.toString()

    fun <T : View> findView(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), type)?.let { return it }
        return null
    }
}
