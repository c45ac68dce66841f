package com.soldalia.kiosk;

import android.location.Location;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalia.kiosk.utils.LocationResult;
import com.soldalia.kiosk.utils.SiteDetectionResult;

import e.o_2;
import e.s;

import java.util.Arrays;

/**
 * The action code picks the UI update, and the payload type must match it. Action 0 takes a
 * Location and 1 a LocationResult.Error. 2 takes an AttendanceStatus, 3 a String, 4 a
 * SiteDetectionResult and 5 a WorkSite. The default takes a String.
 */
public final class DashboardUpdateRunnable implements Runnable {
    public final int action;
    public final s activity;
    public final Object payload;

    public DashboardUpdateRunnable(s activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * Same fields as the other constructor, with the payload and activity arguments in swapped
     * order.
     */
    public DashboardUpdateRunnable(Object payload, DashboardActivity dashboardActivity, int action) {
        this.action = action;
        this.payload = payload;
        this.activity = dashboardActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DashboardActivity dashboardActivity = (DashboardActivity) this.activity;
                Location location = (Location) this.payload;
                TextView debugLocationText = DashboardActivity.getDebugLocationText(dashboardActivity);
                // A missing debug view is not skipped; throw null raises NullPointerException.
                if (debugLocationText == null) {
                    k3.a_2.c0("debugLocationText");
                    throw null;
                }
                // Six decimals, e.g. 51.5074 shows as 51.507400, using default-locale formatting.
                String format = String.format("%.6f", Arrays.copyOf(new Object[]{Double.valueOf(location.getLatitude())}, 1));
                k3.a_2.n(format, "format(format, *args)");
                String format2 = String.format("%.6f", Arrays.copyOf(new Object[]{Double.valueOf(location.getLongitude())}, 1));
                k3.a_2.n(format2, "format(format, *args)");
                debugLocationText.setText("Location: " + format + ", " + format2 + "\\n" + "Accuracy" + ": " + location.getAccuracy() + "m");
                o_2 positiveButton = new o_2(dashboardActivity);
                positiveButton.g("Device GPS Coordinates");
                StringBuilder sb = new StringBuilder("Latitude: ");
                sb.append(location.getLatitude());
                sb.append("\\n");
                sb.append("Longitude");
                sb.append(": ");
                sb.append(location.getLongitude());
                sb.append("\\n");
                sb.append("Accuracy");
                sb.append(": ");
                sb.append(location.getAccuracy());
                sb.append("m");
                sb.append("\\n\\nUse these coordinates to create a work site in the backend:\\n\\ncurl -X POST \"http://203.0.113.10:8001/api/v1/admin/sites\" \\\\\\n  -H \"Authorization: Bearer [ADMIN_TOKEN]\" \\\\\\n  -H \"Content-Type: application/json\" \\\\\\n  -d '{\\n    \"name\": \"Test Work Site\",\\n    \"address\": \"Device Test Location\",\\n    \"latitude\": ");
                sb.append(location.getLatitude());
                sb.append(",\\n    \"longitude\": ");
                sb.append(location.getLongitude());
                sb.append(",\\n    \"geofence_radius\": 100.0,\\n    \"active\": true\\n  }'");
                positiveButton.e(sb.toString());
                // The handler receives the Location itself, at full precision rather than the
                // six-decimal text.
                positiveButton.f("Copy Coords", new DialogClickHandler(dashboardActivity, location, 0));
                e.k_2 params = (e.k_2) positiveButton.b;
                params.i = "Close";
                params.j = null;
                positiveButton.h();
                break;
            case 1:
                DashboardActivity dashboardActivity2 = (DashboardActivity) this.activity;
                LocationResult locationResult = (LocationResult) this.payload;
                TextView debugLocationText2 = DashboardActivity.getDebugLocationText(dashboardActivity2);
                if (debugLocationText2 == null) {
                    k3.a_2.c0("debugLocationText");
                    throw null;
                }
                // Only an error result is expected here; another LocationResult subtype fails this
                // cast.
                LocationResult.Error error = (LocationResult.Error) locationResult;
                debugLocationText2.setText("Location: Error - " + error.getMessage());
                Toast.makeText(dashboardActivity2, "Location error: " + error.getMessage(), 1).show();
                break;
            case 2:
                DashboardActivity.applyAttendanceStatus((AttendanceStatus) this.payload, (DashboardActivity) this.activity);
                break;
            case 3:
                DashboardActivity.showAttendanceHistory((DashboardActivity) this.activity, (String) this.payload);
                break;
            case 4:
                DashboardActivity.handleSiteDetectionResult((DashboardActivity) this.activity, (SiteDetectionResult) this.payload);
                break;
            case 5:
                WorkSite site = (WorkSite) this.payload;
                DashboardActivity.displayWorkSite((DashboardActivity) this.activity, site);
                break;
            // The default action casts to MainActivity, so it is only valid when built with a
            // MainActivity and a String payload.
            default:
                MainActivity.showMessage((MainActivity) this.activity, (String) this.payload);
                break;
        }
    }
}
