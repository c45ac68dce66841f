/*
 * Sets up crash reporting when the process starts and logs startup details. onCreate installs a
 * CrashReportingHandler as the default uncaught-exception handler, giving it this application and
 * the previous handler. writeCrashReport turns a thread and throwable into a text report, logs it
 * and appends it to a file in the external files directory.
 */
package com.soldalia.kiosk

import android.app.Application
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SoldaLiaApplication : Application() {

    companion object {
        const val TAG = "SoldaLia"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "SoldaLiaApplication onCreate() started")

        // Install crash handler that writes a crash report, keeping the previous handler
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default is read first because this call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler(this, existingHandler))

        // Log app info
        Log.d(TAG, "App Version: 1.1 (2)")
        Log.d(TAG, "Debug Build: false")
        Log.d(TAG, "API Base URL: https://api.timekeeper.example/api/v1/")

        // Log external files dir
        val filesDir = getExternalFilesDir(null)
        // getExternalFilesDir may return null, and then the path is logged as null.
        Log.d(TAG, "External Files Dir: ${filesDir?.absolutePath}")

        Log.d(TAG, "SoldaLiaApplication onCreate() completed")
    }

    fun writeCrashReport(thread: Thread, throwable: Throwable) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val crashInfo = buildString {
            appendLine("=== CRASH REPORT ===")
            appendLine("Time: ${dateFormat.format(Date())}")
            appendLine("Thread: ${thread.name}")
            appendLine("Exception: ${throwable.javaClass.simpleName}")
            appendLine("Message: ${throwable.message}")
            appendLine("Stack trace:")
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            pw.flush()
            appendLine(sw.toString())
            appendLine("===================")
        }

        // Always write to logcat
        Log.e(TAG, crashInfo)

        // Write to file
        try {
            val crashFile = File(getExternalFilesDir(null), "soldalia_crash.log")
            // The file is opened in append mode, so reports build up over time, and a blank line
            // separates each one.
            FileWriter(crashFile, true).use { it.write(crashInfo); it.write("\n\n") }
            Log.d(TAG, "Crash log written to: ${crashFile.absolutePath}")
        } catch (e: Exception) {
            // Errors are caught so a failed write cannot throw again, and logcat already holds the
            // report.
            Log.e(TAG, "Failed to write crash log to file", e)
        }
    }
}
