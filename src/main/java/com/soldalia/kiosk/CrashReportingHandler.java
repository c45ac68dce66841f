/*
 * Uncaught-exception handler that asks the application to write a crash report, then passes the
 * same thread and throwable to the handler that was installed before it.
 */
package com.soldalia.kiosk;

import android.util.Log;

/**
 * Custom crash reporting handler
 */
public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
    public final SoldaLiaApplication application;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReportingHandler(SoldaLiaApplication application, Thread.UncaughtExceptionHandler previousHandler) {
        this.application = application;
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            this.application.writeCrashReport(thread, throwable);
        } catch (Exception e) {
            Log.e("SoldaLia", "Failed to log crash", e);
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
