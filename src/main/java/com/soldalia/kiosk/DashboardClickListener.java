package com.soldalia.kiosk;

import android.util.Log;
import android.view.View;

import e.o_2;

import i3.s;

/**
 * One listener class serves six dashboard buttons. The action code chosen at construction picks
 * the handler, and any code above 4 starts site detection.
 */
public final class DashboardClickListener implements View.OnClickListener {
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
                DashboardActivity.Companion companion = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                // Logout asks for confirmation first. Only the Logout button runs
                // logoutAndNavigate, and Cancel is given no listener.
                o_2 positiveButton = new o_2(dashboardActivity);
                positiveButton.g("Logout");
                positiveButton.e("Are you sure you want to logout?");
                positiveButton.f("Logout", new DialogClickListener(dashboardActivity, 1));
                e.k_2 params = (e.k_2) positiveButton.b;
                params.i = "Cancel";
                params.j = null;
                positiveButton.h();
                break;
            case 1:
                DashboardActivity.onClockInClicked(dashboardActivity);
                break;
            case 2:
                DashboardActivity.onClockOutClicked(dashboardActivity);
                break;
            case 3:
                DashboardActivity.Companion companion2 = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                Log.d("SoldaLia", "Loading recent activity...");
                // Starts the recent-activity load and returns; this listener shows nothing itself.
                k3.a_2.M(s.p0(dashboardActivity), null, new DashboardActivity$loadAndShowRecentActivity$1(dashboardActivity, null), 3);
                break;
            case 4:
                DashboardActivity.onGetLocationClicked(dashboardActivity);
                break;
            default:
                DashboardActivity.Companion companion3 = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                dashboardActivity.startSiteDetection();
                break;
        }
    }
}
