/*
 * Wraps CameraX to show a live preview and take employee photos as JPEG files in app-private
 * storage, stamps EXIF metadata on each file, and lists, filters, sizes and deletes those files.
 * startCamera gets the camera provider, then binds a preview use case and an image-capture use
 * case on the main thread. capturePhoto uses the stored ImageCapture, so it returns a failure
 * result until binding succeeds, and again after stopCamera clears it. Each file name begins with
 * the employee id, then the formatted timestamp and the action, and getPhotosForEmployee depends
 * on that layout.
 */
package com.soldalia.kiosk.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PhotoCaptureManager(private val context: Context) {

    companion object {
        private const val TAG = "PhotoCaptureManager"
        private const val PHOTOS_DIR_NAME = "employee_photos"
        private const val PHOTO_QUALITY = 85
        /**
         * Used as both width and height of the target resolution, so CameraX picks the closest
         * size the device supports.
         */
        private const val MAX_PHOTO_SIZE = 1920
    }

    /**
     * Set by bindCameraUseCases and cleared by stopCamera; while null, capturePhoto fails with
     * "Camera not initialized".
     */
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Builds the file-name timestamp with hyphens and an underscore instead of spaces or colons.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
    /**
     * Used only for the readable time inside the EXIF user comment.
     */
    private val displayDateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US)

    /**
     * On success, filePath and fileSize are filled; on failure, only errorMessage is set.
     */
    data class PhotoResult(
        val success: Boolean,
        val filePath: String? = null,
        val errorMessage: String? = null,
        val fileSize: Long = 0L
    )

    /**
     * timestamp is epoch milliseconds and feeds both the file name and the EXIF fields; a non-null
     * location adds GPS tags.
     */
    data class PhotoMetadata(
        val employeeId: String,
        val employeeName: String,
        val action: String,
        val timestamp: Long,
        val location: Location? = null
    )

    /**
     * Failures are reported through onError rather than thrown, and the permission check runs
     * before any camera work.
     */
    suspend fun startCamera(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        onCameraReady: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        if (!hasCameraPermission()) {
            onError("Camera permission not granted")
            return
        }

        try {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            // get() blocks the calling thread until the provider is ready, and anything it throws
            // lands in the catch below.
            cameraProvider = cameraProviderFuture.get()

            // CameraX binding must happen on the main thread, so only this step switches
            // dispatcher.
            withContext(Dispatchers.Main) {
                bindCameraUseCases(lifecycleOwner, previewView, onCameraReady, onError)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start camera", e)
            onError("Failed to initialize camera: ${e.message}")
        }
    }

    private fun bindCameraUseCases(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        onCameraReady: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Reads the field set in startCamera; if it is missing, the caller is notified and nothing
        // is bound.
        val cameraProvider = cameraProvider ?: run {
            onError("CameraProvider is null")
            return
        }

        try {
            // Preview use case
            preview = Preview.Builder().build().apply {
                setSurfaceProvider(previewView.surfaceProvider)
            }

            // Image capture use case
            imageCapture = ImageCapture.Builder()
                .setJpegQuality(PHOTO_QUALITY)
                .setTargetResolution(Size(MAX_PHOTO_SIZE, MAX_PHOTO_SIZE))
                .build()

            // Camera selector (prefer front camera)
            val cameraSelector = if (hasFrontCamera()) {
                // Chosen when hasFrontCamera reports true; otherwise the back camera is used,
                // including when the query throws.
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }

            // Unbind all use cases before rebinding
            cameraProvider.unbindAll()

            // Bind use cases to camera
            camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview,
                imageCapture
            )

            Log.d(TAG, "Camera bound successfully")
            // Runs on the main thread and only after bindToLifecycle returns without throwing.
            onCameraReady()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to bind camera use cases", e)
            onError("Failed to setup camera: ${e.message}")
        }
    }

    /**
     * Returns false when no provider is stored or the lookup throws, which makes the back camera
     * the fallback.
     */
    private fun hasFrontCamera(): Boolean {
        return try {
            cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Runs on the IO dispatcher, blocks there until the save callback fires, and then writes EXIF.
     * Any exception becomes a failure PhotoResult, and onProgress is called from the IO thread.
     */
    suspend fun capturePhoto(metadata: PhotoMetadata, onProgress: (String) -> Unit = {}): PhotoResult {
        return withContext(Dispatchers.IO) {
            // Copied into a local so a later stopCamera cannot null it during this capture.
            val imageCapture = imageCapture ?: return@withContext PhotoResult(
                success = false,
                errorMessage = "Camera not initialized"
            )

            try {
                onProgress("Preparing photo capture...")

                // Create photos directory
                val photosDir = getPhotosDirectory()
                if (!photosDir.exists()) {
                    // The directory is created lazily on the first capture, so listing methods
                    // must handle its absence.
                    photosDir.mkdirs()
                }

                // Generate unique filename with metadata
                val timestamp = dateTimeFormat.format(Date(metadata.timestamp))
                // With employeeId "E12" and action "IN", the name is "E12_<timestamp>_IN.jpg". Two
                // captures for the same employee and action within one second get the same name
                // and target the same file.
                val fileName = "${metadata.employeeId}_${timestamp}_${metadata.action}.jpg"
                val photoFile = File(photosDir, fileName)

                onProgress("Capturing photo...")

                // Create output file options
                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

                // Block this thread until the capture callback reports back
                var result: PhotoResult? = null
                // Count of one: whichever callback fires counts it down once and releases the
                // await below.
                val latch = java.util.concurrent.CountDownLatch(1)

                imageCapture.takePicture(
                    outputFileOptions,
                    ContextCompat.getMainExecutor(context),
                    object : ImageCapture.OnImageSavedCallback {
                        // Both callbacks run on the main executor. Writing result before countDown
                        // makes it visible to this thread once await returns.
                        override fun onError(exception: ImageCaptureException) {
                            Log.e(TAG, "Photo capture failed", exception)
                            result = PhotoResult(
                                success = false,
                                errorMessage = "Photo capture failed: ${exception.message}"
                            )
                            latch.countDown()
                        }

                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            Log.d(TAG, "Photo captured successfully: ${photoFile.absolutePath}")

                            result = PhotoResult(
                                success = true,
                                filePath = photoFile.absolutePath,
                                fileSize = photoFile.length()
                            )
                            latch.countDown()
                        }
                    }
                )

                // Wait for capture to complete
                latch.await()

                // Fallback in case the await finishes without either callback having set result.
                val finalResult = result ?: PhotoResult(
                    success = false,
                    errorMessage = "Unknown capture error"
                )

                // Add metadata to photo if successful
                if (finalResult.success && finalResult.filePath != null) {
                    onProgress("Adding metadata...")
                    // Only IOException is caught inside, so an EXIF failure of that kind leaves
                    // the success result intact. Other exceptions reach the outer catch and turn
                    // the result into a failure.
                    addMetadataToPhoto(finalResult.filePath, metadata)
                    onProgress("Photo saved successfully")
                }

                finalResult

            } catch (e: Exception) {
                Log.e(TAG, "Error during photo capture", e)
                PhotoResult(
                    success = false,
                    errorMessage = "Capture error: ${e.message}"
                )
            }
        }
    }

    /**
     * Edits the saved JPEG in place. Tags are staged on the ExifInterface and written only by
     * saveAttributes.
     */
    private fun addMetadataToPhoto(filePath: String, metadata: PhotoMetadata) {
        try {
            val exif = ExifInterface(filePath)

            // Add basic metadata
            val userInfo = "Employee: ${metadata.employeeName} (${metadata.employeeId}) | " +
                          "Action: ${metadata.action} | " +
                          "Time: ${displayDateFormat.format(Date(metadata.timestamp))}"

            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, userInfo)

            // Add GPS metadata if available
            metadata.location?.let { location ->
                exif.setLatLong(location.latitude, location.longitude)
                // A fresh formatter set to UTC turns the same timestamp into the HH:mm:ss value
                // the GPS timestamp tag holds.
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, SimpleDateFormat("HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(metadata.timestamp)))
            }

            // Add app metadata
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "SoldaLia Kiosk v1.0")

            // Save EXIF data
            exif.saveAttributes()

            Log.d(TAG, "Metadata added to photo: $filePath")
        } catch (e: IOException) {
            Log.w(TAG, "Failed to add metadata to photo", e)
        }
    }

    /**
     * With the default 30 days, the cutoff is 2,592,000,000 ms before now. Age is judged by
     * lastModified, not the name, and only successful deletions are counted.
     */
    suspend fun cleanupOldPhotos(retentionDays: Int = 30): Int {
        return withContext(Dispatchers.IO) {
            val cutoffTime = System.currentTimeMillis() - (retentionDays * 24 * 60 * 60 * 1000L)
            var deletedCount = 0

            getAllPhotoFiles().forEach { file ->
                if (file.lastModified() < cutoffTime) {
                    if (file.delete()) {
                        deletedCount++
                        Log.d(TAG, "Deleted old photo: ${file.name}")
                    }
                }
            }

            Log.i(TAG, "Cleaned up $deletedCount old photos")
            deletedCount
        }
    }

    /**
     * Matches .jpg case-insensitively and sorts newest first. It returns empty when the directory
     * is absent or listFiles yields null.
     */
    fun getAllPhotoFiles(): List<File> {
        val photosDir = getPhotosDirectory()
        if (!photosDir.exists()) return emptyList()

        return photosDir.listFiles()?.filter { file ->
            file.isFile && file.name.endsWith(".jpg", ignoreCase = true)
        }?.sortedByDescending { it.lastModified() } ?: emptyList()
    }

    /**
     * Only builds the path; the directory is created by capturePhoto.
     */
    fun getPhotosDirectory(): File {
        return File(context.filesDir, PHOTOS_DIR_NAME)
    }

    /**
     * The trailing underscore keeps id "E1" from matching files of "E12".
     */
    fun getPhotosForEmployee(employeeId: String): List<File> {
        return getAllPhotoFiles().filter { file ->
            file.name.startsWith("${employeeId}_")
        }
    }

    fun getPhotosInDateRange(startDate: Date, endDate: Date): List<File> {
        return getAllPhotoFiles().filter { file ->
            val photoDate = Date(file.lastModified())
            // Both bounds are exclusive, so a file modified exactly at startDate or endDate is
            // left out.
            photoDate.after(startDate) && photoDate.before(endDate)
        }
    }

    /**
     * Sums byte lengths of the listed photos, giving 0 when there are none.
     */
    fun getTotalStorageUsed(): Long {
        return getAllPhotoFiles().sumOf { it.length() }
    }

    fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Unbinds and drops the use cases but keeps cameraProvider; startCamera must run again before
     * capturePhoto can succeed.
     */
    fun stopCamera() {
        try {
            cameraProvider?.unbindAll()
            camera = null
            preview = null
            imageCapture = null
            Log.d(TAG, "Camera stopped and resources released")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping camera", e)
        }
    }

    fun release() {
        stopCamera()
        // The isShutdown check lets release be called more than once.
        if (!cameraExecutor.isShutdown) {
            cameraExecutor.shutdown()
        }
    }
}
