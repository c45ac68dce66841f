package com.soldalia.kiosk.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

/**
 * Photo Storage Manager for Kiosk App
 * Handles photo file management and information extraction
 */
class PhotoStorageManager(private val context: Context) {

    companion object {
        private const val TAG = "PhotoStorageManager"
        private const val PHOTOS_DIR_NAME = "employee_photos"
    }

    data class PhotoInfo(
        val file: File,
        val employeeId: String,
        val employeeName: String,
        val action: String,
        val timestamp: Long,
        val fileSize: Long,
        val location: Pair<Double, Double>? = null
    )

    /**
     * Get all photos with their metadata
     */
    suspend fun getPhotosWithInfo(): List<PhotoInfo> = withContext(Dispatchers.IO) {
        val photosDir = File(context.filesDir, PHOTOS_DIR_NAME)
        if (!photosDir.exists()) {
            return@withContext emptyList()
        }

        /**
         * listFiles() returns null on an I/O error, which yields an empty list. Newest photos come
         * first.
         */
        val photos = photosDir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".jpg", ignoreCase = true) }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()

        photos.mapNotNull { file ->
            try {
                parsePhotoInfo(file)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to parse photo info for ${file.name}", e)
                null
            }
        }
    }

    /**
     * Delete a photo file
     */
    suspend fun deletePhoto(file: File): Boolean = withContext(Dispatchers.IO) {
        try {
            // Returns false for a missing file as well as a failed delete.
            val deleted = file.delete()
            if (deleted) {
                Log.d(TAG, "Deleted photo: ${file.name}")
            }
            deleted
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting photo: ${file.name}", e)
            false
        }
    }

    /**
     * Get thumbnail bitmap for a photo file
     */
    suspend fun getThumbnail(file: File, maxSize: Int): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // This decode only fills outWidth/outHeight and returns no bitmap. For an unreadable
            // file they stay non-positive, so sampleSize remains 1.
            BitmapFactory.decodeFile(file.absolutePath, options)

            var sampleSize = 1
            val height = options.outHeight
            val width = options.outWidth

            if (height > maxSize || width > maxSize) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Keeps sampleSize a power of two while both halved sides stay at or above
                // maxSize. For 4000x3000 and maxSize 500 it stops at 4, giving 1000x750.
                while (halfHeight / sampleSize >= maxSize && halfWidth / sampleSize >= maxSize) {
                    sampleSize *= 2
                }
            }

            options.apply {
                inSampleSize = sampleSize
                inJustDecodeBounds = false
            }

            BitmapFactory.decodeFile(file.absolutePath, options)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create thumbnail for ${file.name}", e)
            null
        }
    }

    /**
     * Parse photo information from filename and EXIF data
     */
    private fun parsePhotoInfo(file: File): PhotoInfo? {
        // Parse filename: {employeeId}_{yyyy-MM-dd}_{HH-mm-ss}_{action}.jpg, the action may contain underscores
        val fileName = file.name.substringBefore(".")
        // Only the part before the first dot is split, so "E12_2026-01-05_09-30-00_clock_in.jpg" gives action
        // "clock_in". A dot inside the name cuts everything after it.
        val parts = fileName.split("_")

        if (parts.size >= 3) {
            val employeeId = parts[0]
            val action = parts.drop(3).joinToString("_")

            // Try to extract additional info from EXIF if available
            var employeeName = "Unknown"
            var location: Pair<Double, Double>? = null

            try {
                val exif = ExifInterface(file.absolutePath)

                // Extract employee name from EXIF user comment if available
                val userComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT)
                if (userComment != null) {
                    // Parse user comment for employee info
                    val pattern = Pattern.compile("Employee: ([^(]+)")
                    val matcher = pattern.matcher(userComment)
                    if (matcher.find()) {
                        // Captures up to the first "(" and trims surrounding spaces.
                        employeeName = matcher.group(1).trim()
                    }
                }

                // Extract GPS location from EXIF if available
                val latLong = exif.latLong
                if (latLong != null) {
                    location = Pair(
                        latLong[0],
                        latLong[1]
                    )
                }

            } catch (e: IOException) {
                Log.w(TAG, "Failed to read EXIF data from ${file.name}", e)
            }

            return PhotoInfo(
                file = file,
                employeeId = employeeId,
                employeeName = employeeName,
                action = action,
                timestamp = file.lastModified(),
                fileSize = file.length(),
                location = location
            )
        }

        // Names with fewer than three underscore parts are dropped by the caller's mapNotNull.
        return null
    }
}
