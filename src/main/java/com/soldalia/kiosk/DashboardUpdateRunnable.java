/*
 * Runnable that delivers one untyped payload to an activity; the action code decides how the
 * payload is cast and which method receives it. Codes 0 and 1 handle a location fix or error by
 * writing to the debug location text and showing a dialog or toast. Codes 2 to 5 forward
 * attendance status, history text, a site detection result or a work site to DashboardActivity.
 * Any other code passes a string to MainActivity. Each code must be paired with a matching payload
 * and activity type, or a cast fails.
 */
package com.soldalia.kiosk;

import android.location.Location;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalia.kiosk.utils.LocationResult;
import com.soldalia.kiosk.utils.SiteDetectionResult;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardUpdateRunnable implements Runnable {
    public final int action;
    public final AppCompatActivity activity;
    public final Object payload;

    /**
     * This constructor accepts any AppCompatActivity, which the default branch needs for
     * MainActivity. The second constructor differs in argument order and fixes the type to
     * DashboardActivity.
     */
    public DashboardUpdateRunnable(AppCompatActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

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
                TextView debugLocationText = dashboardActivity.getDebugLocationText();
                // A null view makes the Kotlin helper throw UninitializedPropertyAccessException
                // naming the property, so the branch stops before any text or dialog is shown.
                if (debugLocationText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("debugLocationText");
                    throw null;
                }
                // The on-screen text uses six decimals, e.g. 12.3456789 shows as "12.345679". The
                // dialog below appends the raw double values at full precision.
                String latitudeText = String.format("%.6f", location.getLatitude());
                String longitudeText = String.format("%.6f", location.getLongitude());
                debugLocationText.setText("Location: " + latitudeText + ", " + longitudeText + "\n" + "Accuracy" + ": " + location.getAccuracy() + "m");
                AlertDialog.Builder positiveButton = new AlertDialog.Builder(dashboardActivity);
                positiveButton.setTitle("Device GPS Coordinates");
                StringBuilder sb = new StringBuilder("Latitude: ");
                sb.append(location.getLatitude());
                sb.append("\n");
                sb.append("Longitude");
                sb.append(": ");
                sb.append(location.getLongitude());
                sb.append("\n");
                sb.append("Accuracy");
                sb.append(": ");
                sb.append(location.getAccuracy());
                sb.append("m");
                // The message embeds a sample curl request with the device's coordinates and a
                // geofence radius of 100.0. The admin token is left as a bracketed placeholder.
                sb.append("\n\nUse these coordinates to create a work site in the backend:\n\ncurl -X POST \"http://203.0.113.10:8001/api/v1/admin/sites\" \\\n  -H \"Authorization: Bearer [ADMIN_TOKEN]\" \\\n  -H \"Content-Type: application/json\" \\\n  -d '{\n    \"name\": \"Test Work Site\",\n    \"address\": \"Device Test Location\",\n    \"latitude\": ");
                sb.append(location.getLatitude());
                sb.append(",\n    \"longitude\": ");
                sb.append(location.getLongitude());
                sb.append(",\n    \"geofence_radius\": 100.0,\n    \"active\": true\n  }'");
                positiveButton.setMessage(sb.toString());
                // The same Location goes to DialogClickHandler with the copy-coordinates type, so
                // the button acts on these exact coordinates.
                positiveButton.setPositiveButton("Copy Coords", new DialogClickHandler(dashboardActivity, location, DialogClickHandler.TYPE_COPY_COORDINATES));
                positiveButton.setNegativeButton("Close", null);
                positiveButton.show();
                break;
            case 1:
                DashboardActivity dashboardActivity2 = (DashboardActivity) this.activity;
                LocationResult locationResult = (LocationResult) this.payload;
                TextView debugLocationText2 = dashboardActivity2.getDebugLocationText();
                if (debugLocationText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("debugLocationText");
                    throw null;
                }
                // Callers must use code 1 only with the error subtype of LocationResult.
                LocationResult.Error error = (LocationResult.Error) locationResult;
                debugLocationText2.setText("Location: Error - " + error.getMessage());
                Toast.makeText(dashboardActivity2, "Location error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 2:
                ((DashboardActivity) this.activity).updateAttendanceUI((AttendanceStatus) this.payload);
                break;
            case 3:
                ((DashboardActivity) this.activity).showAttendanceHistory((String) this.payload);
                break;
            case 4:
                ((DashboardActivity) this.activity).handleSiteDetectionResult((SiteDetectionResult) this.payload);
                break;
            case 5:
                WorkSite site = (WorkSite) this.payload;
                ((DashboardActivity) this.activity).updateSiteDisplay(site);
                break;
            default:
                ((MainActivity) this.activity).showStatus((String) this.payload);
                break;
        }
    }
}
