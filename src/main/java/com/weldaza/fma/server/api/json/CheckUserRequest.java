/*
 * Sends a GET for the owner's API user, passing the app version as the appVersion query value, and
 * reads back one flag.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the owner's API user is enabled for this version of the app.
 */
public class CheckUserRequest extends FmaRequest<Boolean> {

    public CheckUserRequest(String ownerId, int appVersionNumber, Response.Listener<Boolean> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, FmaRequest.buildFullUri(UriBuilder.buildRelativeCheckUserUri(ownerId),
                Collections.singletonMap("appVersion", String.valueOf(appVersionNumber))), listener, errorListener);
    }

    @Override
    protected Boolean parseResponse(String response) throws JSONException {
        // A body without an enabled key throws JSONException here instead of yielding false.
        return new JSONObject(response).getBoolean("enabled");
    }
}
