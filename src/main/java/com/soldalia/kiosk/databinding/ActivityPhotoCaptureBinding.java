/*
 * Holds final references to the photo capture screen. These are a CameraX preview surface, the
 * capture, skip, continue and cancel buttons, countdown and status texts, and overlays showing the
 * employee's name, the employee id and the action. All fields are set once by the private
 * constructor, under a private ConstraintLayout root.
 */
package com.soldalia.kiosk.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

public final class ActivityPhotoCaptureBinding {
    public final TextView actionOverlay;
    public final MaterialButton cancelButton;
    public final MaterialButton captureButton;
    public final MaterialButton continueButton;
    public final TextView countdownText;
    public final TextView employeeIdOverlay;
    public final TextView employeeNameOverlay;
    public final TextView instructionsText;
    /**
     * A CameraX PreviewView; it shows frames only once a Preview use case has been given its
     * surface provider.
     */
    public final PreviewView previewView;
    public final ProgressBar progressBar;
    private final ConstraintLayout rootView;
    public final MaterialButton skipButton;
    public final TextView statusText;
    public final LinearLayout topOverlay;

    /**
     * Parameters follow the root and then alphabetical field order. Several TextView and
     * MaterialButton parameters sit side by side, so a swap still compiles.
     */
    private ActivityPhotoCaptureBinding(ConstraintLayout rootView, TextView actionOverlay, MaterialButton cancelButton, MaterialButton captureButton, MaterialButton continueButton, TextView countdownText, TextView employeeIdOverlay, TextView employeeNameOverlay, TextView instructionsText, PreviewView previewView, ProgressBar progressBar, MaterialButton skipButton, TextView statusText, LinearLayout topOverlay) {
        this.rootView = rootView;
        this.actionOverlay = actionOverlay;
        this.cancelButton = cancelButton;
        this.captureButton = captureButton;
        this.continueButton = continueButton;
        this.countdownText = countdownText;
        this.employeeIdOverlay = employeeIdOverlay;
        this.employeeNameOverlay = employeeNameOverlay;
        this.instructionsText = instructionsText;
        this.previewView = previewView;
        this.progressBar = progressBar;
        this.skipButton = skipButton;
        this.statusText = statusText;
        this.topOverlay = topOverlay;
    }

}
