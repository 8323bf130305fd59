package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' GCM client (play-services-gcm, not served at a version that
 * fits): register answers this install's push token, made once and kept in the app's
 * preferences, whatever the sender ids.
 */
public class GoogleCloudMessaging {

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
