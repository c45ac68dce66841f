// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderClient: the
// served AAR needs Google Play services on the device, which the host lacks, so no fix would ever
// arrive. This one takes fixes from Android's own LocationManager (GPS provider); under
// Robolectric, ShadowLocationManager.simulateLocation supplies them.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Delivers GPS fixes from LocationManager to LocationCallbacks. */
public final class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        Context app = Objects.requireNonNull(context, "context").getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Registers callback for GPS fixes, delivered on looper (a null looper means the calling
     * thread's, as with LocationManager). After request.getMaxUpdates() fixes the registration is
     * removed. A callback already registered is registered anew. Throws SecurityException without
     * a location permission (fine or coarse); LocationManager's own SecurityException also
     * propagates.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(callback, "callback");
        // LocationManager throws this on a device; Robolectric's shadow does not check.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location permission (ACCESS_FINE_LOCATION or "
                    + "ACCESS_COARSE_LOCATION) not granted");
        }
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        removeLocationUpdates(callback);

        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                synchronized (listeners) {
                    if (listeners.get(callback) != this) {
                        return; // removed while this fix was on its way
                    }
                    delivered++;
                    if (delivered >= request.getMaxUpdates()) {
                        listeners.remove(callback);
                        locationManager.removeUpdates(this);
                    }
                }
                callback.onLocationResult(LocationResult.create(List.of(location)));
            }
        };
        synchronized (listeners) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getIntervalMillis(), 0f, listener, looper);
            listeners.put(callback, listener);
        }
    }

    /** Stops the fixes for callback; does nothing if it is not registered. */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            context.getSystemService(LocationManager.class).removeUpdates(listener);
        }
    }
}
