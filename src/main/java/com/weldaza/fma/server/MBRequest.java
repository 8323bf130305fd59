package com.weldaza.fma.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.server.utils.ApiCallUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's Volley requests: keeps the headers set with updateHeader and runs on the
 * pinned request queue.
 */
public abstract class MBRequest<T> extends Request<T> {

    private final Map<String, String> headers = new HashMap<>();

    public MBRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void updateHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * @return a new map of the headers set so far, which the caller may change
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>(headers);
    }

    /**
     * Adds this request to the pinned request queue.
     */
    public void execute() {
        ApiCallUtils.getInstance().getRequestQueue().add(this);
    }
}
