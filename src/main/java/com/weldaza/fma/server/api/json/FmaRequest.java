/*
 * Base for JSON requests to the engage endpoint: subclasses pass the method and full URL, then
 * implement parseResponse to turn the body text into their result type. Volley calls
 * parseNetworkResponse off the main thread, which decodes the bytes with the response charset and
 * delegates to parseResponse. A JSONException there becomes a ParseError for the error listener,
 * while a result goes to the success listener in deliverResponse. Every request carries the base
 * headers from ApiCallUtils, and execute puts it on the shared request queue.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.server.utils.ApiCallUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Handles requests to {@link com.weldaza.fma.server.api.json}
 */
public abstract class FmaRequest<T> extends Request<T> {

    /**
     * Success callback kept here because Volley's Request only stores the error listener.
     */
    private Response.Listener<T> listener;

    public FmaRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Apply the params to the url to create a get request param
     *
     * @return Url for a get request
     */
    private static String getGetUrl(String relativeApiMethodUri, Map<String, String> params) {
        // Builds a query string, e.g. base "/x" with {"q":"a b"} becomes "/x?q=a+b&"; values are
        // URL-encoded as UTF-8 while keys are appended as given, and null or empty params return
        // the URL unchanged.
        String url = relativeApiMethodUri;
        if (params != null && params.size() != 0) {
            StringBuilder finalUrl = new StringBuilder(url);
            finalUrl.append('?');

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = "";
                // UTF-8 support is required on every Java platform, so the catch only logs; if it
                // ran, the value would stay empty.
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
     * Prepend the uri with the engage endpoint url
     *
     * @return An url for the current endpoint.
     */
    protected static String buildFullUri(String relativeApiMethodUri, Map<String, String> uriParams) {
        // The endpoint is looked up on each call, so it follows whatever ApiCallUtils currently
        // returns.
        String endpoint = ApiCallUtils.getEndpoint().engage + relativeApiMethodUri;
        return FmaRequest.getGetUrl(endpoint, uriParams);
    }

    /**
     * @return An url for the current endpoint.
     */
    protected static String buildFullUri(String relativeApiMethodUri) {
        return ApiCallUtils.getEndpoint().engage + relativeApiMethodUri;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The same base header map from ApiCallUtils is used for every request of this type.
        return ApiCallUtils.getInstance().getBaseHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        Timber.e(toString());
        Timber.e("error=%s", volleyError.getMessage());
        // Only logs the request and message; the error itself passes through unchanged.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Timber.d(toString());
        try {
            String responseString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Timber.d("Response = \n%s", responseString);
            // The cache entry comes from the response headers, so caching follows the server's
            // cache directives.
            return Response.success(parseResponse(responseString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.e("Failed to parse response");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Adds this request to the request queue.
     */
    public void execute() {
        // Nothing is sent until this is called; parsing and delivery happen later on Volley's
        // threads.
        ApiCallUtils.getInstance().getRequestQueue().add(this);
    }

    /**
     * Parse the given response
     *
     * @param response Data from the response
     */
    protected abstract T parseResponse(String response) throws JSONException;
}
