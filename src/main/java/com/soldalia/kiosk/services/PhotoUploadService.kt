/*
 * Uploads attendance photos in the background through WorkManager. scheduleUpload puts the photo
 * path and its capture details into the worker's input data and queues one network-constrained,
 * uniquely named request per path. When the worker runs, doWork checks that the file and an access
 * token exist, then calls uploadPhoto. uploadPhoto reads the same input keys back, builds a
 * multipart POST with a JSON metadata part and a JPEG file part, and sends it to the token
 * manager's base URL. A false result or an exception leads to a retry while the attempt count is
 * below the cap, and to failure after that.
 */
package com.soldalia.kiosk.services

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.soldalia.kiosk.utils.ApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Background worker that uploads captured photos with their metadata
 * as a multipart request, retrying on failure.
 */
class PhotoUploadService(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "PhotoUploadService"
        /**
         * Compared with runAttemptCount, which is 0 on the first run. Runs 0, 1 and 2 may retry,
         * and a failure on the fourth run is final.
         */
        private const val MAX_RETRY_ATTEMPTS = 3
        /**
         * Initial delay for the EXPONENTIAL backoff. WorkManager doubles it on each retry, giving
         * about 10, 20 and then 40 seconds.
         */
        private const val BACKOFF_DELAY = 10L // seconds

        // Keys for input data
        private const val KEY_PHOTO_PATH = "photo_path"
        /**
         * These keys are written by scheduleUpload and read back in uploadPhoto. Renaming a key on
         * only one side silently drops that value.
         */
        private const val KEY_EMPLOYEE_ID = "employee_id"
        private const val KEY_EMPLOYEE_NAME = "employee_name"
        private const val KEY_ACTION_TYPE = "action_type"
        private const val KEY_CAPTURED_AT = "captured_at"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_LOCATION_ACCURACY = "location_accuracy"
        private const val KEY_ATTENDANCE_ID = "attendance_id"
        private const val KEY_SITE_ID = "site_id"

        /**
         * Schedule a photo upload task.
         * Will retry on network failures with exponential backoff.
         */
        fun scheduleUpload(
            context: Context,
            photoPath: String,
            employeeId: String?,
            employeeName: String,
            actionType: String,
            capturedAt: Long,
            latitude: Double?,
            longitude: Double?,
            locationAccuracy: Float?,
            attendanceId: String?,
            siteId: String?
        ) {
            // Nullable arguments go in as they are. uploadPhoto reads the numeric ones with a NaN
            // default and turns that default back into null.
            val inputData = workDataOf(
                KEY_PHOTO_PATH to photoPath,
                KEY_EMPLOYEE_ID to employeeId,
                KEY_EMPLOYEE_NAME to employeeName,
                KEY_ACTION_TYPE to actionType,
                KEY_CAPTURED_AT to capturedAt,
                KEY_LATITUDE to latitude,
                KEY_LONGITUDE to longitude,
                KEY_LOCATION_ACCURACY to locationAccuracy,
                KEY_ATTENDANCE_ID to attendanceId,
                KEY_SITE_ID to siteId
            )

            // The CONNECTED constraint holds the work until a network is available, so an offline
            // capture waits instead of failing at once.
            val uploadRequest = OneTimeWorkRequestBuilder<PhotoUploadService>()
                .setInputData(inputData)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    BACKOFF_DELAY,
                    TimeUnit.SECONDS
                )
                .addTag("photo_upload")
                .build()

            // The unique name comes from the path's hash, and KEEP is used. Scheduling the same
            // path again while its work is still queued or running is ignored rather than starting
            // a second upload.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "upload_${photoPath.hashCode()}",
                ExistingWorkPolicy.KEEP,
                uploadRequest
            )

            Log.d(TAG, "Scheduled photo upload for: $photoPath")
        }
    }

    private val tokenManager = SimpleTokenManager.getInstance(applicationContext)
    private val gson = Gson()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val photoPath = inputData.getString(KEY_PHOTO_PATH)
            ?: return@withContext Result.failure()

        // A missing file cannot succeed on a later attempt, so this returns failure without a
        // retry.
        val photoFile = File(photoPath)
        if (!photoFile.exists()) {
            Log.e(TAG, "Photo file not found: $photoPath")
            return@withContext Result.failure()
        }

        // A missing token returns retry without checking runAttemptCount. The upload runs again
        // after backoff and can succeed once a token has been saved.
        val authToken = tokenManager.getAccessToken()
        if (authToken == null) {
            Log.e(TAG, "No auth token available, scheduling retry")
            return@withContext Result.retry()
        }

        try {
            val success = uploadPhoto(photoFile, authToken)

            if (success) {
                Log.d(TAG, "Photo uploaded successfully: $photoPath")
                Result.success()
            } else {
                Log.w(TAG, "Photo upload failed, will retry: $photoPath")
                // Both a false result and an exception use the same cap, so a network error and an
                // error status are treated alike.
                if (runAttemptCount < MAX_RETRY_ATTEMPTS) {
                    Result.retry()
                } else {
                    Result.failure()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error uploading photo", e)
            if (runAttemptCount < MAX_RETRY_ATTEMPTS) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }

    /**
     * Upload photo metadata and file to the backend via multipart upload.
     * Returns true if upload was successful.
     */
    private suspend fun uploadPhoto(photoFile: File, authToken: String): Boolean = withContext(Dispatchers.IO) {
        // A new client is built on each attempt. Each phase gets 30 seconds, and a timeout
        // surfaces as an IOException below.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        val apiHelper = ApiHelper(applicationContext)

        // Get required fields
        val employeeId = inputData.getString(KEY_EMPLOYEE_ID)
        val employeeName = inputData.getString(KEY_EMPLOYEE_NAME)
        val actionType = inputData.getString(KEY_ACTION_TYPE)
        // If no capture time was stored, the time of this attempt is used instead. For example,
        // capturedAt 0 formats as "1970-01-01T00:00:00Z".
        val capturedAt = inputData.getLong(KEY_CAPTURED_AT, System.currentTimeMillis())
        val capturedDate = Date(capturedAt)
        val capturedAtTimestamp = dateFormat.format(capturedDate)

        // Optional fields
        val latitude = inputData.getDouble(KEY_LATITUDE, Double.NaN).takeIf { !it.isNaN() }
        val longitude = inputData.getDouble(KEY_LONGITUDE, Double.NaN).takeIf { !it.isNaN() }
        val locationAccuracy = inputData.getFloat(KEY_LOCATION_ACCURACY, Float.NaN).takeIf { !it.isNaN() }
        val attendanceId = inputData.getString(KEY_ATTENDANCE_ID)
        val siteId = inputData.getString(KEY_SITE_ID)

        // Build metadata map
        val metadata = mapOf(
            "employee_id" to employeeId,
            "employee_name" to employeeName,
            "action_type" to actionType,
            "captured_at" to capturedAtTimestamp,
            "latitude" to latitude,
            "longitude" to longitude,
            "location_accuracy" to locationAccuracy,
            "attendance_record_id" to attendanceId,
            "site_id" to siteId,
            "metadata" to mapOf(
                "app_version" to "1.0.0",
                "device_model" to Build.MODEL,
                "android_version" to Build.VERSION.SDK_INT.toString()
            )
        )

        // Build multipart body with metadata and file
        val mediaType = "image/jpeg".toMediaType()
        val metadataJson = gson.toJson(metadata)
        // A random boundary per request keeps the part separator from matching bytes inside the
        // JPEG or the JSON.
        val boundary = UUID.randomUUID().toString()

        val requestBody = MultipartBody.Builder(boundary)
            .setType(MultipartBody.FORM)
            .addFormDataPart("metadata", null, metadataJson.toRequestBody())
            .addFormDataPart("file", photoFile.name, photoFile.asRequestBody(mediaType))
            .build()

        // The path is added by plain concatenation, so the base URL, whether custom or default,
        // must end with a slash.
        val apiUrl = tokenManager.getApiBaseUrl() + "photos/upload"
        // The builder returned by buildHeaders gets the URL, the bearer token and the POST body
        // added here, then is built into the request.
        val headers = apiHelper.buildHeaders().apply {
            url(apiUrl)
            addHeader("Authorization", "Bearer $authToken")
            post(requestBody)
        }.build()

        try {
            val response = client.newCall(headers).execute()
            // isSuccessful covers only 2xx codes. Any other status logs the code and body, and the
            // false result leads to a retry in doWork.
            val success = response.isSuccessful
            if (!success) {
                Log.e(TAG, "Upload failed with status: ${response.code}")
                Log.e(TAG, "Response body: ${response.body?.string()}")
            }
            response.close()
            success
        } catch (e: IOException) {
            Log.e(TAG, "Network error during upload", e)
            false
        }
    }

}
