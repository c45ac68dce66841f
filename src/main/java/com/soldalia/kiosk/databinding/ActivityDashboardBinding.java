/*
 * Holds a fixed reference to each view of the dashboard screen. These are a ScrollView root,
 * buttons for clocking in and out, location, site refresh, history and logout, and text views for
 * user, site and status details. Every field is final and set once in the private constructor, so
 * a binding never changes after creation, and only code inside this class can call that
 * constructor. Callers read the public view fields directly; only the root stays private.
 */
package com.soldalia.kiosk.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ActivityDashboardBinding {
    public final Button clockInButton;
    public final TextView clockInTime;
    public final LinearLayout clockInTimeContainer;
    public final Button clockOutButton;
    public final TextView currentSiteDistance;
    public final TextView currentSiteName;
    public final TextView currentStatus;
    public final TextView dailyHours;
    public final TextView debugLocationText;
    public final TextView debugSiteText;
    public final TextView employeeId;
    public final Button getLocationButton;
    public final ProgressBar loadingIndicator;
    /**
     * The only non-public field; the root is a ScrollView, so the whole dashboard scrolls
     * vertically as one block.
     */
    private final ScrollView rootView;
    public final Button logoutButton;
    public final TextView recentActivityText;
    public final Button refreshSiteButton;
    public final TextView siteStatusIndicator;
    public final TextView siteValidationMessage;
    public final TextView userName;
    public final Button viewHistoryButton;
    public final TextView welcomeText;

    /**
     * Takes the root first and then the views in alphabetical order of name. Many neighbouring
     * parameters share the TextView type, so swapped arguments still compile and silently wire the
     * wrong view. Nothing here checks for null.
     */
    private ActivityDashboardBinding(ScrollView rootView, Button clockInButton, TextView clockInTime, LinearLayout clockInTimeContainer, Button clockOutButton, TextView currentSiteDistance, TextView currentSiteName, TextView currentStatus, TextView dailyHours, TextView debugLocationText, TextView debugSiteText, TextView employeeId, Button getLocationButton, ProgressBar loadingIndicator, Button logoutButton, TextView recentActivityText, Button refreshSiteButton, TextView siteStatusIndicator, TextView siteValidationMessage, TextView userName, Button viewHistoryButton, TextView welcomeText) {
        this.rootView = rootView;
        this.clockInButton = clockInButton;
        this.clockInTime = clockInTime;
        this.clockInTimeContainer = clockInTimeContainer;
        this.clockOutButton = clockOutButton;
        this.currentSiteDistance = currentSiteDistance;
        this.currentSiteName = currentSiteName;
        this.currentStatus = currentStatus;
        this.dailyHours = dailyHours;
        this.debugLocationText = debugLocationText;
        this.debugSiteText = debugSiteText;
        this.employeeId = employeeId;
        this.getLocationButton = getLocationButton;
        this.loadingIndicator = loadingIndicator;
        this.logoutButton = logoutButton;
        this.recentActivityText = recentActivityText;
        this.refreshSiteButton = refreshSiteButton;
        this.siteStatusIndicator = siteStatusIndicator;
        this.siteValidationMessage = siteValidationMessage;
        this.userName = userName;
        this.viewHistoryButton = viewHistoryButton;
        this.welcomeText = welcomeText;
    }

}
