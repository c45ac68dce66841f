// Stand-in for Play services' com.google.android.gms.location.Priority: the served AAR needs Google
// Play services on the device, which the host lacks, so fixes come from Android's LocationManager.
package com.google.android.gms.location;

/** Location request priorities. */
public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
