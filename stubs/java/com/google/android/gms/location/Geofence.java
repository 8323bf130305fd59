package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' geofence (play-services-location is not served at a
 * version that fits): a circle around a point, known by its request id.
 */
public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    private Geofence(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * build checks nothing here, and setTransitionTypes and setExpirationDuration keep
         * nothing, unlike Play services, whose builder throws IllegalArgumentException when a
         * required value is unset.
         */
        public Geofence build() {
            return new Geofence(requestId, latitude, longitude, radius);
        }
    }
}
