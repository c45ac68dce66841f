package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ApiResult;

/**
 * Reports a failed API call. Action 0 handles clock-in, and every other action code handles
 * clock-out.
 */
public final class ApiErrorRunnable implements Runnable {
    public final int action;
    public final ApiResult result;
    public final DashboardActivity activity;

    public ApiErrorRunnable(ApiResult result, DashboardActivity dashboardActivity, int action) {
        this.action = action;
        this.result = result;
        this.activity = dashboardActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The result must be an ApiResult.Error; any other subtype fails this cast with
                // ClassCastException.
                ApiResult.Error error = (ApiResult.Error) this.result;
                k3.a_2.o(error, "$result");
                DashboardActivity dashboardActivity = this.activity;
                k3.a_2.o(dashboardActivity, "this$0");
                // On the two session phrases the user goes back to login, and the clock-in button
                // is not re-enabled, since the session must be renewed first.
                if (f4.k_2.s0(error.getMessage(), "No valid access token") || f4.k_2.s0(error.getMessage(), "Failed to refresh token")) {
                    dashboardActivity.showPermissionMessage("Authentication Failed", "Your session has expired. Please log in again.");
                    dashboardActivity.navigateToLogin();
                    return;
                } else {
                    dashboardActivity.showPermissionMessage("Clock-in Failed", error.getMessage());
                    dashboardActivity.enableClockIn();
                    return;
                }
            default:
                ApiResult.Error error2 = (ApiResult.Error) this.result;
                k3.a_2.o(error2, "$result");
                DashboardActivity dashboardActivity2 = this.activity;
                k3.a_2.o(dashboardActivity2, "this$0");
                // Same session check as clock-in; only the title and the button re-enabled differ.
                if (f4.k_2.s0(error2.getMessage(), "No valid access token") || f4.k_2.s0(error2.getMessage(), "Failed to refresh token")) {
                    dashboardActivity2.showPermissionMessage("Authentication Failed", "Your session has expired. Please log in again.");
                    dashboardActivity2.navigateToLogin();
                    return;
                } else {
                    dashboardActivity2.showPermissionMessage("Clock-out Failed", error2.getMessage());
                    dashboardActivity2.enableClockOut();
                    return;
                }
        }
    }
}
