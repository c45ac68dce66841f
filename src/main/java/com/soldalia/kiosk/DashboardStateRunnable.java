/*
 * Runnable that applies one fixed dashboard UI change chosen by an action code. The change is one
 * of: resetting the location button, reporting a missing work site for clock-in or clock-out,
 * confirming a clock action with a toast and reloading status, or resetting clock buttons.
 */
package com.soldalia.kiosk;

import android.widget.Toast;

public final class DashboardStateRunnable implements Runnable {
    /**
     * Codes 0 to 2 all reset the location button. 3 and 5 report a missing work site and reset the
     * clock-in or clock-out button. 4 and 6 toast success and reload status. 7 shows the
     * clocked-out state. 8 and 9 reset a single button. Any other value calls resetClockButtons.
     */
    public final int action;
    public final DashboardActivity activity;

    public DashboardStateRunnable(DashboardActivity dashboardActivity, int action) {
        this.action = action;
        this.activity = dashboardActivity;
    }

    @Override
    public final void run() {
        DashboardActivity dashboardActivity = this.activity;
        switch (this.action) {
            case 0:
                dashboardActivity.resetLocationButton();
                break;
            case 1:
                dashboardActivity.resetLocationButton();
                break;
            case 2:
                dashboardActivity.resetLocationButton();
                break;
            case 3:
                dashboardActivity.showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.");
                dashboardActivity.resetClockInButton();
                break;
            case 4:
                // Unlike ClockOutToastRunnable, these confirmations carry no session length.
                Toast.makeText(dashboardActivity, "✅ Clocked in successfully!", Toast.LENGTH_LONG).show();
                dashboardActivity.loadAttendanceStatus();
                break;
            case 5:
                dashboardActivity.showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.");
                dashboardActivity.resetClockOutButton();
                break;
            case 6:
                Toast.makeText(dashboardActivity, "✅ Clocked out successfully!", Toast.LENGTH_LONG).show();
                dashboardActivity.loadAttendanceStatus();
                break;
            case 7:
                dashboardActivity.showClockedOutState();
                break;
            case 8:
                dashboardActivity.resetClockInButton();
                break;
            case 9:
                dashboardActivity.resetClockOutButton();
                break;
            default:
                dashboardActivity.resetClockButtons();
                break;
        }
    }
}
