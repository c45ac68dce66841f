// Stand-in for Play services' com.google.android.gms.location.LocationCallback: the served AAR needs
// Google Play services on the device, which the host lacks, so fixes come from Android's
// LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

/** Receives fixes asked for with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
