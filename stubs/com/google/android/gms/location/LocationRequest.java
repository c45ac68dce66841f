// Stand-in for Play services' com.google.android.gms.location.LocationRequest: the served AAR needs
// Google Play services on the device, which the host lacks, so fixes come from Android's
// LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

/** How often, and how many, fixes are wanted. */
public final class LocationRequest {

    private final int priority;
    private final long intervalMillis;
    private final int maxUpdates;
    private final long maxUpdateDelayMillis;

    private LocationRequest(int priority, long intervalMillis, int maxUpdates,
            long maxUpdateDelayMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.maxUpdates = maxUpdates;
        this.maxUpdateDelayMillis = maxUpdateDelayMillis;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    /** Integer.MAX_VALUE unless set: no limit. */
    public int getMaxUpdates() {
        return maxUpdates;
    }

    /** Accepted but not acted on: the stand-in batches nothing. */
    public long getMaxUpdateDelayMillis() {
        return maxUpdateDelayMillis;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private int maxUpdates = Integer.MAX_VALUE;
        private long maxUpdateDelayMillis;

        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be >= 0: " + intervalMillis);
            }
            this.priority = priority;
            this.intervalMillis = intervalMillis;
            this.maxUpdateDelayMillis = intervalMillis;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            if (maxUpdates <= 0) {
                throw new IllegalArgumentException("maxUpdates must be > 0: " + maxUpdates);
            }
            this.maxUpdates = maxUpdates;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            if (maxUpdateDelayMillis < 0) {
                throw new IllegalArgumentException(
                        "maxUpdateDelayMillis must be >= 0: " + maxUpdateDelayMillis);
            }
            this.maxUpdateDelayMillis = maxUpdateDelayMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis, maxUpdates, maxUpdateDelayMillis);
        }
    }
}
