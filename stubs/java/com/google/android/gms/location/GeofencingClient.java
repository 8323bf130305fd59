package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing client, which stands for the device's location
 * service: it keeps the geofences as registered, one per request id, and never reports a
 * transition.
 */
public class GeofencingClient {

    private static final Map<String, Geofence> registered = new LinkedHashMap<>();

    GeofencingClient() {
    }

    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (registered) {
            for (Geofence geofence : request.getGeofences()) {
                registered.put(geofence.getRequestId(), geofence);
            }
        }
    }

    /**
     * The geofences registered so far, as the device keeps them.
     */
    public List<Geofence> getRegisteredGeofences() {
        synchronized (registered) {
            return new ArrayList<>(registered.values());
        }
    }
}
