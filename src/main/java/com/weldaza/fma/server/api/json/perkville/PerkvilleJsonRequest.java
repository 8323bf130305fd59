/*
 * Base for requests to the API at ApplicationConstants.PKV_API_URI, sent with HTTP Basic
 * credentials given to the constructor. Each response body, including the body of a 4xx error,
 * must be a JSON object, which subclasses turn into their result in parseResponse(JSONObject).
 * Unlike FmaRequest it builds on MBRequest, merges its own headers with the shared base headers,
 * sends client errors to the success listener instead of the error listener, and runs on the queue
 * from getNoPinningRequestQueue.
 */
package com.weldaza.fma.server.api.json.perkville;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.MBRequest;
import com.weldaza.fma.server.utils.ApiCallUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Handles requests to Perkville API
 */
abstract class PerkvilleJsonRequest<T> extends MBRequest<T> {
    /**
     * Success callback; it also receives the parsed body of 4xx responses from deliverError.
     */
    private Response.Listener<T> listener;

    PerkvilleJsonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, String perkvilleUsername, String perkvillePassword) {
        super(method, url, errorListener);
        Timber.d("REQUEST=%1$s ::\n%2$s", method, url);
        this.listener = listener;

        // Credentials are joined as "user:pass" before encoding.
        String credentials = String.format(Locale.US, "%s:%s", perkvilleUsername, perkvillePassword);
        // NO_WRAP keeps the Base64 text on one line, since a line break would split the header
        // value; for example "a:b" encodes to "YTpi".
        String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        // The value is stored through MBRequest's updateHeader rather than in a field of this
        // class.
        updateHeader("Authorization", basicAuth);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Starts from MBRequest's headers and adds the base headers; for a key present in both,
        // putAll leaves the base header's value.
        final Map<String, String> headers = super.getHeaders();
        headers.putAll(ApiCallUtils.getInstance().getBaseHeaders());
        // Only header names are logged; values carry credentials
        Timber.d("PerkVille Request Headers = \n%1$s", headers.keySet());
        return headers;
    }

    /**
     * Apply the params to the url to create a get request param
     *
     * @return Url for a get request
     */
    private static String getGetUrl(String relativeApiMethodUri, Map<String, String> params) {
        // Same query building as FmaRequest: e.g. {"page":"2"} appends "?page=2&", and null or
        // empty params leave the URL as it is.
        String url = relativeApiMethodUri;
        if (params != null && params.size() != 0) {
            StringBuilder finalUrl = new StringBuilder(url);
            finalUrl.append('?');

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = "";
                try {
                    value = URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Timber.e("Caught UnsupportedEncodingException");
                }
                finalUrl.append(entry.getKey()).append('=').append(value);
                finalUrl.append('&');
            }
            url = finalUrl.toString();
        }
        return url;
    }

    /**
     * Prepend the uri with the Perkville API url
     *
     * @return An url for the Perkville API.
     */
    protected static String buildFullUri(String relativeApiMethodUri, Map<String, String> uriParams) {
        // The base URL is a fixed constant rather than an endpoint looked up at run time.
        String endpoint = ApplicationConstants.PKV_API_URI + relativeApiMethodUri;
        return PerkvilleJsonRequest.getGetUrl(endpoint, uriParams);
    }

    /**
     * @return An url for the Perkville API.
     */
    protected static String buildFullUri(String relativeApiMethodUri) {
        return ApplicationConstants.PKV_API_URI + relativeApiMethodUri;
    }

    /**
     * Receives the already parsed top-level object; since the signature declares no JSONException,
     * subclasses cannot throw that checked exception from here.
     */
    abstract protected T parseResponse(JSONObject json);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Timber.d("PerkVille Response = \n%1$s", responseString);
            // A body that is not a JSON object, such as an array or empty text, throws here and
            // yields a ParseError.
            JSONObject json = new JSONObject(responseString);
            return Response.success(parseResponse(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.e("Failed to parse JSON");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The status range is inclusive: 404 is parsed and passed to the success listener, while
        // 500 or an error with no network response, such as a timeout, goes to the error listener.
        if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode <= 499) {
            // If the 4xx body fails to parse, the Response is an error whose result is null, so
            // the listener is called with null.
            Response<T> response = parseNetworkResponse(error.networkResponse);
            deliverResponse(response.result);
        } else {
            super.deliverError(error);
        }
    }

    public void execute() {
        // Uses a different queue from the one FmaRequest.execute uses.
        ApiCallUtils.getInstance().getNoPinningRequestQueue().add(this);
    }
}
