/*
 * On a broadcast, builds a 150 m geofence around each current-studio location that has both
 * coordinates. Each geofence triggers on entry only and never expires, and all of them are
 * registered with the location services, so entering one launches the app's main activity.
 * Locations come from the in-memory CredentialsManager, so nothing is registered when none are
 * loaded.
 */
package com.weldaza.fma.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a geofence around each location of the current studio that has coordinates; entering
 * one opens the app.
 */
public class GeofenceRegistrationReceiver extends BroadcastReceiver {

    public static final String ACTION_GEOFENCE_REGISTER = "com.weldaza.fma.ACTION_GEOFENCE_REGISTER";

    private static final float GEOFENCE_RADIUS_METERS = 150;

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Location> locations = CredentialsManager.getInstance(context).getLocations();
        List<Geofence> geofences = new ArrayList<>();
        if (locations != null) {
            for (Location location : locations) {
                // Locations missing either coordinate are skipped rather than failing the whole
                // request.
                if (location.getLatitude() != null && location.getLongitude() != null) {
                    geofences.add(new Geofence.Builder()
                            .setRequestId(String.valueOf(location.getId()))
                            .setCircularRegion(location.getLatitude(), location.getLongitude(), GEOFENCE_RADIUS_METERS)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build());
                }
            }
        }
        // Skipped when the list is empty, as a geofencing request must contain at least one
        // geofence.
        if (!geofences.isEmpty()) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each
            // registration. FLAG_IMMUTABLE keeps the launch intent from being filled in by the
            // sender.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            LocationServices.getGeofencingClient(context).addGeofences(
                    new GeofencingRequest.Builder().addGeofences(geofences).build(), pendingIntent);
        }
    }
}
