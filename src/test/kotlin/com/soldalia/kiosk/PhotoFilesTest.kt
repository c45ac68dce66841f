/*
 * Checks the photo file helpers against files written directly into the app's photo directory. One
 * half covers the capture manager's listing, employee and date filters, size total and age-based
 * clean-up. The other half covers the storage manager's details read from file names and EXIF, its
 * thumbnails and its deletions. File ages are set through last-modified times relative to a shared
 * timestamp, so the filters and clean-up see fixed gaps of hours. The capture manager is also
 * started and stopped on a bare lifecycle owner to show that capture is refused once the camera is
 * down.
 */
package com.soldalia.kiosk

import android.Manifest
import androidx.camera.view.PreviewView
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.TestSupport.pumpUntil
import com.soldalia.kiosk.camera.PhotoCaptureManager
import com.soldalia.kiosk.data.PhotoStorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO

/** J18 (PhotoCaptureManager's file listing and clean-up) and J19 (PhotoStorageManager's photo details). */
@RunWith(RobolectricTestRunner::class)
class PhotoFilesTest {

    /**
     * A getter that creates the directory on each use, so every helper can write into it without
     * setup order mattering.
     */
    private val dir get() = File(app.filesDir, "employee_photos").apply { mkdirs() }
    /**
     * Rounded down to a whole second, so last-modified times survive file systems with second
     * precision and the date-range bounds compare exactly.
     */
    private val now = System.currentTimeMillis() / 1000 * 1000
    private val hour = 3_600_000L

    /**
     * Writes zero bytes of the given size, enough for listing and size checks but not a readable
     * image.
     */
    private fun photo(name: String, ageMs: Long = 0, size: Int = 10) =
        File(dir, name).apply { writeBytes(ByteArray(size)); setLastModified(now - ageMs) }

    /**
     * Writes a real 640 by 480 JPEG, so EXIF tags and thumbnails can be read back from it.
     */
    private fun jpeg(name: String, ageMs: Long = 0) = File(dir, name).apply {
        ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", this); setLastModified(now - ageMs)
    }

    @Test
    fun captureManagerListsFiltersMeasuresAndCleansUpPhotos() {
        val old = photo("E7_2026-01-01_08-00-00_clock_in.jpg", 72 * hour, 100)
        val other = photo("E77_2026-01-02_08-00-00_clock_in.JPG", 36 * hour, 200)
        val recent = photo("E7_2026-01-03_08-00-00_clock_out.jpg", 12 * hour, 300)
        val notes = photo("notes.txt", 240 * hour, 1000)
        File(dir, "E7_folder.jpg").mkdir()
        val manager = PhotoCaptureManager(app)

        // The list is newest first. It includes the upper-case .JPG file and leaves out both the
        // text file and the directory whose name ends in .jpg.
        assertEquals(listOf(recent, other, old), manager.getAllPhotoFiles())
        // The filter for E7 must not match E77, so it is not a bare prefix check on the id.
        assertEquals(listOf(recent, old), manager.getPhotosForEmployee("E7"))
        // Both ranges show that a file whose time equals a bound is excluded: other starts the
        // first range and is left out, and recent ends the second and is left out.
        assertEquals(listOf(recent), manager.getPhotosInDateRange(Date(other.lastModified()), Date(now)))
        assertEquals(listOf(other, old), manager.getPhotosInDateRange(Date(0), Date(recent.lastModified())))
        // The total is 100 + 200 + 300. The 1000-byte text file and the directory do not count.
        assertEquals(600L, manager.getTotalStorageUsed())

        // With an argument of 2, the 72-hour file is deleted and the 36-hour one kept. The text
        // file is older than both but survives, so only photo files are cleaned up.
        assertEquals(1, runBlocking { manager.cleanupOldPhotos(2) })
        assertEquals(listOf(recent, other), manager.getAllPhotoFiles())
        assertTrue(notes.exists())
    }

    @Test
    fun captureManagerRefusesToCaptureAfterStopOrRelease() {
        val owner = object : LifecycleOwner {
            // createUnsafe builds a registry that skips the main-thread check, so it can be used
            // as an owner from test code.
            override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        var error: String? = null
        // Called before the permission is granted. It reports the error without the main looper
        // being pumped, so runBlocking returns.
        runBlocking { PhotoCaptureManager(app).startCamera(owner, PreviewView(app), { error = "ready" }, { error = it }) }
        assertEquals("Camera permission not granted", error)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val metadata = PhotoCaptureManager.PhotoMetadata("E7", "Ada Worker", "clock_in", now)
        // The same check runs once after stopCamera and once after release. Each gets its own
        // manager that was started successfully first.
        for (stop in listOf<(PhotoCaptureManager) -> Unit>({ it.stopCamera() }, { it.release() })) {
            val manager = PhotoCaptureManager(app)
            var ready = false
            // startCamera switches to Dispatchers.Main: run it there and keep the main looper going
            CoroutineScope(Dispatchers.Main).launch { manager.startCamera(owner, PreviewView(app), { ready = true }) }
            pumpUntil { ready }
            stop(manager)
            val result = runBlocking { manager.capturePhoto(metadata) }
            assertFalse(result.success)
            assertEquals("Camera not initialized", result.errorMessage)
        }
        // Neither refused capture left a file behind.
        assertEquals(emptyList<File>(), PhotoCaptureManager(app).getAllPhotoFiles())
    }

    @Test
    fun storageManagerReadsDetailsFromFileNameAndExif() {
        val tagged = jpeg("E7_2026-12-16_09-00-00_clock_out.jpg", hour)
        ExifInterface(tagged.absolutePath).apply {
            // A user comment in the same form the capture screen writes, from which the employee
            // name is read.
            setAttribute(ExifInterface.TAG_USER_COMMENT, "Employee: Ada Worker (E7) | Action: clock_out | Time: Dec 16, 2026 09:00:00")
            setLatLong(45.4642, 9.19)
            saveAttributes()
        }
        jpeg("E8_2026-12-16_08-00-00_clock_in.jpg", 2 * hour)
        photo("E9_clock.jpg")
        photo("portrait.jpg")

        val infos = runBlocking { PhotoStorageManager(app).getPhotosWithInfo() }
        // The E7 photo has its name and position from EXIF. The E8 photo has neither and falls
        // back to "Unknown" with no location. The two zero-byte files with other name forms are
        // absent from the list.
        assertEquals(
            listOf("E7|clock_out|Ada Worker|45.4642,9.1900", "E8|clock_in|Unknown|null"),
            infos.map { "${it.employeeId}|${it.action}|${it.employeeName}|${it.location?.let { (lat, lon) -> "%.4f,%.4f".format(lat, lon) }}" }
        )
    }

    @Test
    fun storageManagerDeletesAndThumbnailsPhotos() {
        val file = jpeg("E7_2026-12-16_09-00-00_clock_in.jpg")
        val storage = PhotoStorageManager(app)

        val thumbnail = runBlocking { storage.getThumbnail(file, 100) }!!
        // The thumbnail is a quarter of the 640 by 480 source on each side, not exactly the
        // requested 100.
        assertEquals(listOf(160, 120), listOf(thumbnail.width, thumbnail.height))

        // The first delete succeeds and the second reports false, because the file is already
        // gone.
        assertEquals(listOf(true, false), runBlocking { listOf(storage.deletePhoto(file), storage.deletePhoto(file)) })
        assertFalse(file.exists())
    }
}
