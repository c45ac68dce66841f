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
        // The handlers are static and take the activity, so one listener class serves all three
        // buttons.
        switch (this.actionId) {
            case 0:
                PhotoCaptureActivity.onCancelClicked(this.activity, view);
                break;
            case 1:
                PhotoCaptureActivity.onCaptureClicked(this.activity, view);
                break;
            // Any actionId other than 0 or 1, negative ones included, goes to the skip handler.
            // Unknown ids are never rejected.
            default:
                PhotoCaptureActivity.onSkipClicked(this.activity, view);
                break;
        }
    }
}
