// Stand-in for Play services' com.google.android.gms.location.LocationServices: the served AAR needs
// Google Play services on the device, which the host lacks, so fixes come from Android's
// LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the location APIs. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
