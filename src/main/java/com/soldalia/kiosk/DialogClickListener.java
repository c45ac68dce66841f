package com.soldalia.kiosk;

import android.content.DialogInterface;

import e.s;

/**
 * Actions 0 and 1 cast the activity to DashboardActivity, and any other action casts it to
 * MainActivity. Pairing the wrong activity type throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final s activity;

    public DialogClickListener(s activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                DashboardActivity.requestLocationPermission((DashboardActivity) this.activity);
                return;
            case 1:
                DashboardActivity.logoutAndNavigate((DashboardActivity) this.activity);
                return;
            default:
                MainActivity.resetApiUrl((MainActivity) this.activity);
                return;
        }
    }
}
