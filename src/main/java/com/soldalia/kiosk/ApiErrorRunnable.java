/*
 * Reports a failed clock-in or clock-out API call on the dashboard. run() casts the stored result
 * to ApiResult.Error and reads its message. If the message mentions a missing access token or a
 * failed token refresh, the session is treated as expired and the user is sent to login. Any other
 * message is shown under the failed operation's title, and that operation's button is reset.
 */
package com.soldalia.kiosk;

import com.soldalia.kiosk.utils.ApiResult;

public final class ApiErrorRunnable implements Runnable {
    /**
     * 0 selects clock-in handling; every other value, not only 1, selects clock-out handling.
     */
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
                // The caller must build this runnable with an Error result only; any other
                // ApiResult subtype throws ClassCastException at this cast.
                ApiResult.Error error = (ApiResult.Error) this.result;
                DashboardActivity dashboardActivity = this.activity;
                if (error.getMessage().contains("No valid access token") || error.getMessage().contains("Failed to refresh token")) {
                    dashboardActivity.showPermissionMessage("Authentication Failed", "Your session has expired. Please log in again.");
                    dashboardActivity.navigateToLogin();
                    return;
                } else {
                    dashboardActivity.showPermissionMessage("Clock-in Failed", error.getMessage());
                    dashboardActivity.resetClockInButton();
                    return;
                }
            default:
                ApiResult.Error error2 = (ApiResult.Error) this.result;
                DashboardActivity dashboardActivity2 = this.activity;
                if (error2.getMessage().contains("No valid access token") || error2.getMessage().contains("Failed to refresh token")) {
                    dashboardActivity2.showPermissionMessage("Authentication Failed", "Your session has expired. Please log in again.");
                    dashboardActivity2.navigateToLogin();
                    return;
                } else {
                    dashboardActivity2.showPermissionMessage("Clock-out Failed", error2.getMessage());
                    dashboardActivity2.resetClockOutButton();
                    return;
                }
        }
    }
}
