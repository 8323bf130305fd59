package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request: the "me" request answers, on the main
 * thread, the id and name of the user its token was made for, or null without a valid token.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // The stand-in always answers id and name, the fields the app asks for.
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && !accessToken.isExpired()) {
                    try {
                        me = new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.getUserName());
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
