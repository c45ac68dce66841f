/*
 * Confirms a clock-out with a long toast showing the session length, then reloads the dashboard's
 * attendance status.
 */
package com.soldalia.kiosk;

import android.widget.Toast;

public final class ClockOutToastRunnable implements Runnable {
    public final DashboardActivity activity;
    public final double sessionHours;

    public ClockOutToastRunnable(DashboardActivity dashboardActivity, double sessionHours) {
        this.activity = dashboardActivity;
        this.sessionHours = sessionHours;
    }

    @Override
    public final void run() {
        DashboardActivity dashboardActivity = this.activity;
        // Formats to one decimal in the default locale, so 7.25 hours shows as "7.3".
        String hours = String.format("%.1f", this.sessionHours);
        Toast.makeText(dashboardActivity, "✅ Clocked out successfully!\nSession: " + hours + " hours", Toast.LENGTH_LONG).show();
        dashboardActivity.loadAttendanceStatus();
    }
}
