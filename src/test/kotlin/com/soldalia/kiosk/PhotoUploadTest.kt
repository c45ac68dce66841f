/*
 * Follows a photo from the capture screen through the background upload to the local backend, then
 * checks the upload worker's results on its own. The first test signs in and opens the dashboard
 * so a work site is chosen, marks the network as validated, and starts the androidx startup
 * provider so WorkManager exists. It then takes a photo and waits for the server to store the
 * upload and its JSON metadata. WorkManager's static instances are cleared afterwards. The second
 * test builds WorkerParameters by hand and runs the worker directly, checking failure and retry
 * results for a missing file, a signed-out state and a refused token.
 */
package com.soldalia.kiosk

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.google.gson.JsonParser
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.camera.PhotoCaptureActivity
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.soldalia.kiosk.services.PhotoUploadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.io.path.name
import kotlin.io.path.readText

/** J17: a captured photo is uploaded in the background by WorkManager. */
@RunWith(RobolectricTestRunner::class)
class PhotoUploadTest {

    /**
     * A fresh directory for each test instance. The backend writes uploads here, and the test
     * lists them afterwards.
     */
    private val uploads: Path = Files.createTempDirectory("uploads")
    private lateinit var server: BackendServer

    @Before
    fun startBackend() {
        // as TestSupport.startBackend, but with an uploads directory this test can read
        SimpleTokenManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system pick a free port. The URL is then read back from the server.
        server = BackendServer.start(0, Paths.get("stubs/backend/backend-data.json"), uploads)
        SimpleTokenManager(app).setCustomApiUrl(server.baseUrl())
    }

    @After
    fun stopBackend() = server.stop()

    /**
     * Files.list keeps the directory open, so the stream is closed by use.
     */
    private fun uploaded(): List<Path> = Files.list(uploads).use { it.toList() }

    @Test
    fun photoTakenOnTheScreenIsUploadedWithItsMetadata() {
        // the dashboard keeps the current work site for the upload
        Robolectric.buildActivity(DashboardActivity::class.java, TestSupport.signIn()).setup().use { dashboard ->
            pumpUntil { TestSupport.textOf(dashboard.get().findViewById(R.id.debug_site_text)).startsWith("Work Site: Main Yard") }
        }
        // Robolectric's default network is connected but not validated, which WorkManager (API 26+) counts as offline
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as having internet access and as validated, so WorkManager's
        // connectivity constraint counts it as online.
        val capabilities = ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Creates the androidx startup provider under the app's authority so its initializers run
        // before the photo is taken.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.soldalia.kiosk.androidx-startup")
        try {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            Robolectric.buildActivity(PhotoCaptureActivity::class.java, PhotoCaptureTest.photoIntent()).setup().use {
                PhotoCaptureTest.takePhoto(it.get())
            }
            val photo = File(app.filesDir, "employee_photos").listFiles()!!.single()

            // Waits up to 30 seconds instead of the default 15, since the upload only starts once
            // WorkManager picks up the job.
            pumpUntil(30_000) { uploaded().any { it.name.endsWith(".json") } }
            val meta = uploaded().single { it.name.endsWith(".json") }
            val json = JsonParser.parseString(meta.readText()).asJsonObject
            // The photo name is user-1_ (7 characters) followed by the 19-character capture time,
            // so characters 7 to 26 hold yyyy-MM-dd_HH-mm-ss in local time.
            val captured = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).parse(photo.name.substring(7, 26))!!
            // The metadata must carry the capture time converted to UTC in ISO form.
            val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            assertEquals(
                listOf("user-1", "Ada Worker", "clock_in", utc.format(captured), "site-1", "user-1", "org-1", photo.name),
                listOf("employee_id", "employee_name", "action_type", "captured_at", "site_id", "user_id", "organization_id", "file_name").map { json[it].asString }
            )
            // The server stores the photo under the metadata file's base name, an underscore, and
            // the original photo name. The bytes must match the local file exactly.
            val stored = uploads.resolve(meta.name.removeSuffix(".json") + "_" + photo.name)
            assertArrayEquals(photo.readBytes(), Files.readAllBytes(stored))
        } finally {
            // WorkManager keeps its instance in statics that outlive this test's application
            WorkManagerImpl.getInstance()?.cancelAllWork()
            // Both static instances are cleared so the next test does not get a WorkManager bound
            // to this test's application.
            for (field in listOf("sDefaultInstance", "sDelegatedInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
        }
    }

    private fun work(photoPath: String, runAttemptCount: Int = 0): Result {
        val input = Data.Builder()
            .putString("photo_path", photoPath).putString("employee_id", "user-1").putString("employee_name", "Ada Worker")
            .putString("action_type", "clock_in").putLong("captured_at", 0L).build()
        // Runs each task inline on the calling thread, so the worker's setup needs no background
        // executor.
        val direct = Executor { it.run() }
        // No other worker is created, and both the progress and foreground callbacks throw, so any
        // attempt to report progress or go to the foreground fails the test.
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), runAttemptCount, 0, direct,
            Dispatchers.Default, WorkManagerTaskExecutor(direct), object : WorkerFactory() { override fun createWorker(c: Context, n: String, p: WorkerParameters) = null },
            { _, _, _ -> error("no progress expected") }, { _, _, _ -> error("no foreground expected") }
        )
        // doWork suspends, so runBlocking waits here for its result.
        return runBlocking { PhotoUploadService(app, params).doWork() }
    }

    @Test
    fun workerFailsForAMissingPhotoAndRetriesWhileSignedOutOrRefused() {
        val photo = File(app.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // A missing photo fails outright, and the attempt count does not matter.
        assertEquals(Result.failure(), work(File(app.filesDir, "gone.jpg").path))
        // With no token saved, the upload is retried even at attempt count 5.
        assertEquals(Result.retry(), work(photo.path, runAttemptCount = 5))

        SimpleTokenManager.getInstance(app).saveTokens("not-issued-by-backend", 3600, null) // answered with 401
        // A refused upload is retried at attempt count 2 but fails at 3, so retries stop between
        // those counts.
        assertEquals(listOf(Result.retry(), Result.failure()), listOf(work(photo.path, 2), work(photo.path, 3)))
        // None of these runs reached the server's upload directory.
        assertEquals(emptyList<Path>(), uploaded())
    }
}
