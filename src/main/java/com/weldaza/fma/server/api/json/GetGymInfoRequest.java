/*
 * Fetches one studio's info by GET, turns the JSON into a GymInfo, and saves it in the given
 * CredentialsManager before handing it to the listener.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a studio's gym info and stores it in the CredentialsManager, whose current gym info
 * signs the SOAP calls.
 */
public class GetGymInfoRequest extends FmaRequest<GymInfo> {

    private final CredentialsManager credentialsManager;

    public GetGymInfoRequest(String studioId, CredentialsManager credentialsManager,
            Response.Listener<GymInfo> listener, Response.ErrorListener errorListener) {
        super(Method.GET, FmaRequest.buildFullUri(UriBuilder.buildRelativeGymInfoUri(studioId)), listener, errorListener);
        this.credentialsManager = credentialsManager;
    }

    @Override
    protected GymInfo parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // contact and settings are optional objects, and when either is absent the matching
        // GymInfo part is null; a missing gymId, by contrast, throws JSONException.
        JSONObject contact = json.optJSONObject("contact");
        JSONObject settings = json.optJSONObject("settings");
        // Inside settings, a missing androidEnabled reads as false, but each of the other three
        // keys maps to null when absent, so absent stays distinct from false or zero. In contact,
        // siteid and locationid fall back to null and the name falls back to an empty string.
        return new GymInfo(json.getString("gymId"),
                contact == null ? null : new Contact(contact.optString("name"),
                        contact.optString("siteid", null), contact.optString("locationid", null)),
                settings == null ? null : new GymSettings(settings.optBoolean("androidEnabled"),
                        settings.has("showWorkshopsInClassesTab") ? settings.getBoolean("showWorkshopsInClassesTab") : null,
                        settings.has("classesDaysAhead") ? settings.getInt("classesDaysAhead") : null,
                        settings.has("hideCanceledClasses") ? settings.getBoolean("hideCanceledClasses") : null));
    }

    @Override
    protected void deliverResponse(GymInfo response) {
        // Stored before the listener runs, so any SOAP request the listener starts builds its
        // envelope with the new site id.
        credentialsManager.setGymInfo(response);
        super.deliverResponse(response);
    }
}
