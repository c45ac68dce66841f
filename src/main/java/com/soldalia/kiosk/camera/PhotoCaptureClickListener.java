package com.soldalia.kiosk.camera;

import android.view.View;

public final class PhotoCaptureClickListener implements View.OnClickListener {
    // Selects which activity handler this listener dispatches to
    public final int actionId;
    public final PhotoCaptureActivity activity;

    public PhotoCaptureClickListener(PhotoCaptureActivity photoCaptureActivity, int actionId) {
        this.actionId = actionId;
        this.activity = photoCaptureActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // One listener class serves all three buttons, calling the activity's handler for each.
        switch (this.actionId) {
            case 0:
                this.activity.onCancelClicked(view);
                break;
            case 1:
                this.activity.onCaptureClicked(view);
                break;
            // Any actionId other than 0 or 1, negative ones included, goes to the skip handler.
            // Unknown ids are never rejected.
            default:
                this.activity.onSkipClicked(view);
                break;
        }
    }
}
