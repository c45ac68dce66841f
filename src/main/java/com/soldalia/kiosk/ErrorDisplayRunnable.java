/*
 * Reports an unexpected exception on the dashboard, with the action code choosing where. 0 writes
 * the message into the debug location text. 1 shows an error dialog and resets the clock-in
 * button. Any other code does the same but resets the clock-out button.
 */
package com.soldalia.kiosk;

import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorDisplayRunnable implements Runnable {
    public final int action;
    public final DashboardActivity activity;
    public final Exception exception;

    public ErrorDisplayRunnable(DashboardActivity dashboardActivity, Exception exc, int action) {
        this.action = action;
        this.activity = dashboardActivity;
        this.exception = exc;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TextView debugLocationText = this.activity.getDebugLocationText();
                // The message is written only when the view is non-null; otherwise the Kotlin
                // helper throws UninitializedPropertyAccessException.
                if (debugLocationText != null) {
                    StringBuilder sb = new StringBuilder("Location: Error - ");
                    sb.append(this.exception.getMessage());
                    debugLocationText.setText(sb.toString());
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("debugLocationText");
                throw null;
            case 1:
                DashboardActivity dashboardActivity2 = this.activity;
                // A null exception message renders as "Unexpected error: null".
                dashboardActivity2.showPermissionMessage("Error", "Unexpected error: " + this.exception.getMessage());
                dashboardActivity2.resetClockInButton();
                return;
            default:
                DashboardActivity dashboardActivity3 = this.activity;
                dashboardActivity3.showPermissionMessage("Error", "Unexpected error: " + this.exception.getMessage());
                dashboardActivity3.resetClockOutButton();
                return;
        }
    }
}
