/*
 * Click listener for the login screen. The action code selects MainActivity's response: 0 handles
 * a title tap, 1 starts login, and any other code opens RegisterActivity.
 */
package com.soldalia.kiosk;

import android.content.Intent;
import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                mainActivity.handleTitleTap();
                return;
            case 1:
                mainActivity.performLogin();
                return;
            default:
                // Starts RegisterActivity above the login screen in the same task.
                mainActivity.startActivity(new Intent(mainActivity, RegisterActivity.class));
                return;
        }
    }
}
