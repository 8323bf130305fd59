/*
 * Posts the push token, the client id and the app's fixed owner id as a JSON body, and reads back
 * whether the server registered the device.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's push token for the client with the engage server.
 */
public class RegisterDeviceRequest extends FmaRequest<Boolean> {

    private final JSONObject body = new JSONObject();

    public RegisterDeviceRequest(String token, String clientId, Response.Listener<Boolean> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST, FmaRequest.buildFullUri(UriBuilder.buildRelativeDevicesUri()), listener, errorListener);
        // The body is fixed at construction; with org.json, a null token or client id removes that
        // key instead of sending null.
        body.put("token", token).put("clientId", clientId).put("ownerId", ApplicationConstants.OWNER_ID);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Boolean parseResponse(String response) throws JSONException {
        // A response without a registered key throws JSONException rather than yielding false.
        return new JSONObject(response).getBoolean("registered");
    }
}
