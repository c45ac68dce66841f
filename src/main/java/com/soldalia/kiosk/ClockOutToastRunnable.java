package com.soldalia.kiosk;

import android.widget.Toast;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class ClockOutToastRunnable implements Runnable {
    public final DashboardActivity activity;
    public final double sessionHours;

    public ClockOutToastRunnable(DashboardActivity dashboardActivity, double sessionHours) {
        this.activity = dashboardActivity;
        this.sessionHours = sessionHours;
    }

    @Override
    public final void run() {
        DashboardActivity.Companion companion = DashboardActivity.Companion;
        DashboardActivity dashboardActivity = this.activity;
        Intrinsics.checkNotNullParameter(dashboardActivity, "this$0");
        // One decimal, e.g. 7.26 shows as "7.3". Default-locale formatting may print a comma
        // instead of a point.
        String format = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(this.sessionHours)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        Toast.makeText(dashboardActivity, "✅ Clocked out successfully!\nSession: " + format + " hours", 1).show();
        // Status is reloaded after the toast so the dashboard reflects the clock-out.
        dashboardActivity.loadAttendanceStatus();
    }
}
