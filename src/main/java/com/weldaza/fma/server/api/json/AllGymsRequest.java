/*
 * Fetches the gyms linked to a user id with a GET request and turns the JSON array reply into an
 * InitResponse whose status tells the caller whether zero, one or several gyms came back. The
 * constructor builds the URL, FmaRequest runs the request and hands the body text to
 * parseResponse, and any JSONException thrown here reaches the error listener as a parse error.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.server.api.json.factories.GymFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Retrieves a list of gyms associated with the user. The list can be empty if no gyms exist.
 */
public class AllGymsRequest extends FmaRequest<InitResponse> {

    public AllGymsRequest(String uuid, Response.Listener<InitResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, createUrl(uuid), listener, errorListener);
    }

    /**
     * Joins the relative path built from the uuid onto the current endpoint; no query string is
     * added.
     */
    private static String createUrl(String uuid) {
        String relativeUri = UriBuilder.buildRelativeAllGymUri(uuid);
        return FmaRequest.buildFullUri(relativeUri);
    }

    @Override
    protected InitResponse parseResponse(String response) throws JSONException {
        // The body must be a top-level JSON array; an object or other text throws JSONException
        // here.
        JSONArray json = new JSONArray(response);
        try {
            // An ApplicationException is rewrapped as JSONException so that the base class reports
            // it through the error listener as a ParseError.
            JsonUtil.throwExceptionIfError(json);
        } catch (ApplicationException e) {
            Timber.e("Got unexpected server response");
            throw new JSONException("Invalid JSON");
        }
        InitResponse initResponse = new InitResponse();
        List<Gym> gyms = GymFactory.getFactory().createList(json);
        InitResponse.Status status;
        // Null and empty lists both mean NO_GYMS_AVAILABLE, and the gym list on the response is
        // then left unset.
        if (gyms == null || gyms.isEmpty()) {
            status = InitResponse.Status.NO_GYMS_AVAILABLE;
        } else {
            initResponse.setGyms((ArrayList<Gym>) gyms);
            // For example, three gyms give HAS_MANY_GYMS and one gives HAS_EXACTLY_A_GYM.
            status = gyms.size() == 1
                    ? InitResponse.Status.HAS_EXACTLY_A_GYM
                    : InitResponse.Status.HAS_MANY_GYMS;
        }
        initResponse.setStatus(status);
        Timber.d("init status = %s", status);
        return initResponse;
    }
}
