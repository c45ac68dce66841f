// Stand-in for Play services' com.google.android.gms.location.LocationResult: the served AAR needs
// Google Play services on the device, which the host lacks, so fixes come from Android's
// LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** One delivery of fixes, oldest first. */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(List.copyOf(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest fix, or null if there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
