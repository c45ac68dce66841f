/*
 * Dialog button listener whose action code picks what a press does. 0 requests location permission
 * and 1 logs out, both on DashboardActivity; any other code resets the API URL on MainActivity.
 * The activity passed in must match its code.
 */
package com.soldalia.kiosk;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public DialogClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                ((DashboardActivity) this.activity).requestLocationPermission();
                return;
            case 1:
                ((DashboardActivity) this.activity).logoutAndNavigate();
                return;
            default:
                ((MainActivity) this.activity).resetApiUrl();
                return;
        }
    }
}
