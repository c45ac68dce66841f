/*
 * Holds final references to the login screen's views under a ConstraintLayout root. These are
 * Material email and password fields with their wrapping layouts, login and register buttons, a
 * progress bar, a status line and title texts. All fields are assigned once by the private
 * constructor, and the root is kept private.
 */
package com.soldalia.kiosk.databinding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding {
    public final TextView appSubtitle;
    public final TextView appTitle;
    public final TextInputEditText emailInput;
    /**
     * The TextInputLayout is kept alongside its edit text because Material sets hints and error
     * messages on the layout, not on the inner field.
     */
    public final TextInputLayout emailInputLayout;
    public final TextView footerText;
    public final MaterialButton loginButton;
    public final MaterialCardView loginCard;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordInputLayout;
    public final ProgressBar progressBar;
    public final MaterialButton registerButton;
    private final ConstraintLayout rootView;
    public final TextView statusText;

    /**
     * Root first, then the views in alphabetical order; the body only stores each argument.
     */
    private ActivityLoginBinding(ConstraintLayout rootView, TextView appSubtitle, TextView appTitle, TextInputEditText emailInput, TextInputLayout emailInputLayout, TextView footerText, MaterialButton loginButton, MaterialCardView loginCard, TextInputEditText passwordInput, TextInputLayout passwordInputLayout, ProgressBar progressBar, MaterialButton registerButton, TextView statusText) {
        this.rootView = rootView;
        this.appSubtitle = appSubtitle;
        this.appTitle = appTitle;
        this.emailInput = emailInput;
        this.emailInputLayout = emailInputLayout;
        this.footerText = footerText;
        this.loginButton = loginButton;
        this.loginCard = loginCard;
        this.passwordInput = passwordInput;
        this.passwordInputLayout = passwordInputLayout;
        this.progressBar = progressBar;
        this.registerButton = registerButton;
        this.statusText = statusText;
    }

}
