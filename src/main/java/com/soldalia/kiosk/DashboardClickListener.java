/*
 * Single click listener for the dashboard's buttons; the action code fixed at construction selects
 * which DashboardActivity operation a tap triggers. Logout is the only action that asks first. It
 * opens a confirmation dialog whose positive button performs the logout through
 * DialogClickListener action 1.
 */
package com.soldalia.kiosk;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DashboardClickListener implements View.OnClickListener {
    /**
     * 0 logout prompt, 1 clock in, 2 clock out, 3 recent activity, 4 get location; any other value
     * refreshes the site.
     */
    public final int action;
    public final DashboardActivity activity;

    public DashboardClickListener(DashboardActivity dashboardActivity, int action) {
        this.action = action;
        this.activity = dashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity dashboardActivity = this.activity;
        switch (this.action) {
            case 0:
                AlertDialog.Builder positiveButton = new AlertDialog.Builder(dashboardActivity);
                positiveButton.setTitle("Logout");
                positiveButton.setMessage("Are you sure you want to logout?");
                positiveButton.setPositiveButton("Logout", new DialogClickListener(dashboardActivity, 1));
                // A null listener makes Cancel simply dismiss the dialog.
                positiveButton.setNegativeButton("Cancel", null);
                positiveButton.show();
                break;
            case 1:
                dashboardActivity.onClockInClicked();
                break;
            case 2:
                dashboardActivity.onClockOutClicked();
                break;
            case 3:
                Log.d("SoldaLia", "Loading recent activity...");
                dashboardActivity.loadAndShowRecentActivity();
                break;
            case 4:
                dashboardActivity.onGetLocationClicked();
                break;
            default:
                dashboardActivity.onRefreshSiteClicked();
                break;
        }
    }
}
