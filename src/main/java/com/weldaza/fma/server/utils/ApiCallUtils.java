/*
 * Holds one shared set of Volley request queues for the app. The constructor builds the main queue
 * over a HurlStack that uses the socket factory from MBVolleyUtils. A second queue over a default
 * HurlStack is built only on first access and backs an ImageLoader that keeps bitmaps in a
 * 50-entry memory cache. The server endpoint is a static setting, kept apart from the instance,
 * and defaults to PRODUCTION.
 */
package com.weldaza.fma.server.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.HttpUtil;

import java.util.HashMap;

public class ApiCallUtils {

	private static final String USER_AGENT_HEADER_KEY = "User-Agent";
	/**
	 * Created on the first getInstance call, which also builds the main request queue.
	 */
	private static ApiCallUtils instance;

	private RequestQueue requestQueue;

	// request queue without certificate pinning, used for images
	private RequestQueue noPinningRequestQueue;

	private ImageLoader imageLoader;

	/**
	 * Static, so setEndpoint can run before the singleton exists.
	 */
	private static Endpoint endpoint = Endpoint.PRODUCTION;

	private ApiCallUtils() {
		Context applicationContext = Application.getInstance()
				.getApplicationContext();
		initializeVolleyRequestQueueWithContext(applicationContext);
	}

	public static ApiCallUtils getInstance() {
		if (instance == null) {
			instance = new ApiCallUtils();
		}
		return instance;
	}

	public static void setEndpoint(Endpoint endpoint) {
		// A null argument is ignored and the current endpoint stays.
		if (endpoint != null) {
			ApiCallUtils.endpoint = endpoint;
		}
	}

	public static Endpoint getEndpoint() {
		return endpoint;
	}

	public void cancelRequest(final String requestUrl) {
		// Only the main queue is searched, and a request is cancelled when its URL equals
		// requestUrl exactly, so image requests on the other queue are untouched.
		if (requestUrl != null) {
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return request.getUrl().equals(requestUrl);
				}
			});
		}
	}

	/**
	 * Initialize the request queue. Calling it again resets the queue.
	 * 
	 * @param mContext
	 */
	public void initializeVolleyRequestQueueWithContext(Context mContext) {
		// set up the network to use HttpURLConnection as the HTTP client.
		// No URL rewriter; connections use the socket factory from MBVolleyUtils.
		HttpStack stack = new HurlStack(null, MBVolleyUtils.getMboSslSocketFactory());
		// instantiate the request queue
		requestQueue = Volley.newRequestQueue(mContext, stack);
	}

	public void initializeVolleyNoPinningRequestQueue(Context mContext) {

		// Default HurlStack, so this queue uses the platform's default socket factory.
		HttpStack stack = new HurlStack();
		noPinningRequestQueue = Volley.newRequestQueue(mContext, stack);
	}

	public void initializeImageLoader() {
		// Going through the getter creates the image queue first if it does not exist yet.
		imageLoader = new ImageLoader(getNoPinningRequestQueue(),
				new ImageLoader.ImageCache() {
					// Since sizeOf is not overridden, the limit of 50 counts entries, so at most
					// 50 bitmaps are kept and the least recently used one is evicted.
					private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
							50);

					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	public RequestQueue getNoPinningRequestQueue() {
		if (noPinningRequestQueue == null) {
			initializeVolleyNoPinningRequestQueue(getContext());
		}
		return noPinningRequestQueue;
	}

	private Context getContext() {

		return Application.getInstance().getApplicationContext();
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			initializeImageLoader();
		}

		return imageLoader;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(RequestQueue rq) {
		// Replaces the main queue, so later cancelRequest calls act on the replacement.
		requestQueue = rq;
	}

	public HashMap<String, String> getBaseHeaders() {
		// A new map is built on each call, so callers can add their own headers without affecting
		// one another.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(USER_AGENT_HEADER_KEY, HttpUtil.getUserAgent());
		return headers;
	}
}
