/*
 * Holds final references to a plainer login screen: framework EditText and Button widgets instead
 * of Material ones, a ScrollView root, and an extra app version text.
 */
package com.soldalia.kiosk.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ActivityLoginSimpleBinding {
    public final TextView appSubtitle;
    public final TextView appTitle;
    public final TextView appVersion;
    public final EditText emailInput;
    public final Button loginButton;
    public final EditText passwordInput;
    public final ProgressBar progressBar;
    public final Button registerButton;
    private final ScrollView rootView;
    public final TextView statusText;

    /**
     * Arguments are stored as given, root first and the views in alphabetical order. The private
     * constructor means only this class can create an instance, and no argument is checked for
     * null.
     */
    private ActivityLoginSimpleBinding(ScrollView rootView, TextView appSubtitle, TextView appTitle, TextView appVersion, EditText emailInput, Button loginButton, EditText passwordInput, ProgressBar progressBar, Button registerButton, TextView statusText) {
        this.rootView = rootView;
        this.appSubtitle = appSubtitle;
        this.appTitle = appTitle;
        this.appVersion = appVersion;
        this.emailInput = emailInput;
        this.loginButton = loginButton;
        this.passwordInput = passwordInput;
        this.progressBar = progressBar;
        this.registerButton = registerButton;
        this.statusText = statusText;
    }

}
