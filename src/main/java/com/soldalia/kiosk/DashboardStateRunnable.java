package com.soldalia.kiosk;

import android.widget.Toast;

/**
 * Actions 0 to 2 all reset the location button. 3 and 5 report a missing work site and re-enable
 * clock-in or clock-out. 4 and 6 confirm success and reload status. 7, 8, 9 and above hand off to
 * state-specific button updates.
 */
public final class DashboardStateRunnable implements Runnable {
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
                DashboardActivity$getDebugLocation$1.resetLocationButton(dashboardActivity);
                break;
            case 1:
                DashboardActivity$getDebugLocation$1.resetLocationButton(dashboardActivity);
                break;
            case 2:
                DashboardActivity$getDebugLocation$1.resetLocationButton(dashboardActivity);
                break;
            case 3:
                DashboardActivity.Companion companion = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                // The button is re-enabled so the screen is not left with clock-in disabled after
                // the message.
                dashboardActivity.showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.");
                dashboardActivity.enableClockIn();
                break;
            case 4:
                DashboardActivity.Companion companion2 = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                Toast.makeText(dashboardActivity, "✅ Clocked in successfully!", 1).show();
                // Status is reloaded after success so buttons and times follow the new state.
                dashboardActivity.loadAttendanceStatus();
                break;
            case 5:
                DashboardActivity.Companion companion3 = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                dashboardActivity.showPermissionMessage("Configuration Error", "Work site not loaded. Please restart the app.");
                // Mirrors action 3 for clock-out.
                dashboardActivity.enableClockOut();
                break;
            case 6:
                DashboardActivity.Companion companion4 = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                Toast.makeText(dashboardActivity, "✅ Clocked out successfully!", 1).show();
                dashboardActivity.loadAttendanceStatus();
                break;
            case 7:
                DashboardActivity.showClockedOutState(dashboardActivity);
                break;
            case 8:
                DashboardActivity.resetClockInButton(dashboardActivity);
                break;
            case 9:
                DashboardActivity.resetClockOutButton(dashboardActivity);
                break;
            default:
                DashboardActivity.resetClockButtons(dashboardActivity);
                break;
        }
    }
}
