/*
 * Registers the device for push messages on a background thread. It gets a token from
 * GoogleCloudMessaging, then skips the server call when the saved token/client pair matches and no
 * registration is forced. Otherwise it sends a RegisterDeviceRequest. Only a response from the
 * server stores the pair in private shared preferences, so after a failed attempt the next call
 * sends the request again.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.server.api.json.RegisterDeviceRequest;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Registers the device for push notifications with the engage server.
 */
public class GCMHelper {

    private static final String SENDER_ID = "fma-push";
    private static final String PREFERENCES = "GCMHelper";
    private static final String REGISTERED_KEY = "REGISTERED_TOKEN_AND_CLIENT";

    /**
     * Takes the push token off the main thread and registers it with the client id, unless this
     * token was already registered for this client and no new registration is forced.
     */
    public static void registerDevice(Context context, final String clientId, final boolean forceRegistration) {
        // The thread holds the application context, which outlives any activity, so it does not
        // keep the caller's activity alive.
        final Context applicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = GoogleCloudMessaging.getInstance(applicationContext).register(SENDER_ID);
                final SharedPreferences preferences = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                // The saved value joins the token and the client id, as in "abc/42". A change in
                // either one makes the strings differ, and that triggers a new registration.
                final String registration = token + "/" + clientId;
                if (!forceRegistration && registration.equals(preferences.getString(REGISTERED_KEY, null))) {
                    return;
                }
                try {
                    new RegisterDeviceRequest(token, clientId, new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean registered) {
                            // Storing the pair here marks it as registered, so later calls with
                            // the same token and client skip the request.
                            preferences.edit().putString(REGISTERED_KEY, registration).apply();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Nothing is stored on failure, so the check above lets the next call
                            // try again.
                            Timber.e("Device registration failed: %s", error.getMessage());
                        }
                    }).execute();
                } catch (JSONException e) {
                    Timber.e(e, "Device registration failed");
                }
            }
        }).start();
    }
}
