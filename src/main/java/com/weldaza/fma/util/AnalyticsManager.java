package com.weldaza.fma.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Contact;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Every trackEvent call goes to Flurry, Google Analytics and Amplitude with the same merged
 * parameter map.
 */
public class AnalyticsManager {
	public static final String ANALYTICS_ACTION_TRACKER_NAME = "Action";
	public static final String ANALYTICS_LABEL_TRACKER_NAME = "Label";
	public static final String ANALYTICS_USER_ID_TRACKER_NAME = "UserID";

	public enum TrackerName {
		GLOBAL_TRACKER,
	}

	/**
	 * Built when the class loads, so Application.getInstance() must already be set and
	 * CredentialsManager must be usable at that point.
	 */
	private static final AnalyticsManager instance = new AnalyticsManager(Application
			.getInstance());
	private Application application;

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	private AnalyticsManager(Application application) {
		this.application = application;
		startTrackers();
	}

	public static AnalyticsManager getInstance() {
		return instance;
	}

	/**
	 * Associates Amplitude tracking with this specific user ID.
	 * 
	 * @param userID
	 *            the user identifier
	 */
	public synchronized void setUserID(long userID) {
		// Sends the plain decimal ID, e.g. 42 becomes "42", without the "soap_" prefix used in
		// startAmplitudeTracker.
		Amplitude.getInstance().setUserId(String.valueOf(userID));
	}

	/**
	 * Start the various tracking services so they can accept events.
	 */
	private void startTrackers() {
		Timber.d("Starting Trackers");

		startFlurryTracker();
		getTracker(TrackerName.GLOBAL_TRACKER);
		startAmplitudeTracker();
	}

	/**
	 * Retrieves the Google tracker with the specified tracker name.
	 * 
	 * @param trackerId
	 *            the name of the tracker to retrieve
	 * @return the specified Google analytics tracker
	 */
	private Tracker getTracker(TrackerName trackerId) {
		Timber.d("Starting Google Analytics Tracker (%1$s)", trackerId.name());
		// Each name gets one Tracker, created on first request and reused afterwards.
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t;
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
			switch (trackerId) {
			case GLOBAL_TRACKER:
				t = analytics.newTracker(R.xml.global_tracker);
				break;
			default:
				t = analytics.newTracker(R.xml.global_tracker);
				break;
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Retrieves the global Google Analytics tracker.
	 * 
	 * @return the global Google Analytics tracker
	 */
	synchronized public Tracker getGlobalTracker() {
		return getTracker(TrackerName.GLOBAL_TRACKER);
	}

	/**
	 * Sends the specified event data to Google Analytics
	 * 
	 * @param category the category of the event
	 * @param action the action performed
	 * @param label an optional label with more details
	 * @param value a value associated with the event
	 */
	private void sendGAEvent(String category, String action, String label, long value) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action);
		// A null label and a zero value are left off the hit, so a value of 0 is never sent
		// explicitly.
		if (label != null )
			builder.setLabel(label);
		if (value != 0)
			builder.setValue(value);
		getGlobalTracker().send(builder.build());
	}

	/**
	 * Start up the Flurry tracking engine.
	 */
	private void startFlurryTracker() {
		FlurryAgent.setVersionName(Application.APP_VERSION);

		String flurryKey = ApplicationConstants.FLURRY_API_KEY;
		Timber.d("Starting Flurry Tracker");
		new FlurryAgent
				.Builder()
				.withCaptureUncaughtExceptions(false)
				.withLogEnabled(false)
				.withListener(new FlurryAgentListener() {
					@Override
					public void onSessionStarted() {
						// Goes through trackEvent, so the launch event also reaches Google
						// Analytics and Amplitude.
						trackEvent("ApplicationLaunched");
					}
				})
				.build(application, flurryKey);
	}

	/**
	 * Start Amplitude service. Sets proper user ID
	 * and sends session start tracking.
	 */
	private void startAmplitudeTracker() {
		String amplitudeKey = application.getString(R.string.amplitude_key);
		Timber.d("Starting Amplitude Tracker");

		// get amplitude user ID from client's creds, if we have one
		String clientID = CredentialsManager.getInstance().getClientId();
		String userID = null;
		// A null or empty client ID starts Amplitude with no user; client "123" becomes
		// "soap_123".
		if (!TextUtils.isEmpty(clientID)) {
			userID = "soap_" + clientID;
		}

		// intialize Amplitude
		Amplitude.getInstance().initialize(application, amplitudeKey, userID)
				.enableForegroundTracking(application);
		Amplitude.getInstance().trackSessionEvents(true);
	}

	/**
	 * Creates the standard parameters we send with every tracked event.
	 * Contains information about the app and logged in user.
	 * 
	 * @return Map of parameters
	 */
	synchronized public Map<String, String> getFlurryParameters() {
		CredentialsManager credentialsManager = application.getCredentialsManager();
		Contact contact = application.getGymContact();
		Map<String, String> map = new HashMap<>();
		map.put("Package", Application.PACKAGE_NAME);
		map.put("AppName", application.getString(R.string.app_name));

		if (contact != null) {
			map.put("SiteID", contact.getSiteid());
			map.put("LocationID", contact.getLocationid());
		}

		String clientID = null;
		if (credentialsManager.getClient() != null) {
			clientID = credentialsManager.getClient().getId();
		}

		// FlurryAgent.setUserId runs only when an ID exists, so an ID set earlier is not cleared
		// for anonymous users.
		if (clientID != null) {
			map.put("ClientID", clientID);
			FlurryAgent.setUserId(clientID);
		} else {
			map.put("ClientID", "Anonymous");
		}

		return map;
	}

	/**
	 * Track an event with only the event name and the standard parameters.
	 * @param event the event name
	 */
	synchronized public void trackEvent(String event) {
		trackEvent(event, null);
	}

	/**
	 * Track the event, along with parameters.
	 * 
	 * @param event the event name
	 * @param params optional parameter map for event
	 */
	synchronized public void trackEvent(String event, @Nullable Map<String, String> params) {
		Map<String, String> map = getFlurryParameters();
		// Caller params are added after the standard ones, so a caller key such as "ClientID"
		// replaces the default value.
		if (params != null) {
			map.putAll(params);
		}

		Timber.d("TrackEvent (%1$s): %2$s", event, SafeGson.toJson(map));
		trackFlurry(event, map);
		trackGoogleAnalytics(event, map);
		trackAmplitude(event, map);
	}

	/**
	 * Tracks the given parameter data w/ Flurry.
	 */
	private void trackFlurry(String event, @NonNull Map<String, String> params) {
		FlurryAgent.logEvent(event, params);
	}

	/**
	 * Sends the event to Google Analytics, using the action, label and
	 * user ID parameters.
	 * @param event the event being tracked
	 * @param params params with values used for tracking
	 */
	private void trackGoogleAnalytics(String event, Map<String, String> params) {
		long userID = 0;
		// The event value comes from the "UserID" param: "42" gives 42, while a missing or
		// non-numeric value stays 0 and is then left off the hit.
		if (params.containsKey(ANALYTICS_USER_ID_TRACKER_NAME)) {
			try {
				userID = Long.valueOf(params.get(ANALYTICS_USER_ID_TRACKER_NAME));
			} catch (NumberFormatException ignored) {
				// default is 0
			}
		}

		sendGAEvent(event,
				params.get(ANALYTICS_ACTION_TRACKER_NAME),
				params.get(ANALYTICS_LABEL_TRACKER_NAME),
				userID);
	}

	/**
	 * Sends the event and its parameters to Amplitude.
	 */
	private void trackAmplitude(String event, Map<String, ?> params) {
		// A null or empty map logs the event without properties.
		if (params != null && !params.isEmpty()) {
			JSONObject props = toJsonObject(params);
			Amplitude.getInstance().logEvent(event, props);
		} else {
			Amplitude.getInstance().logEvent(event);
		}
	}

	private static JSONObject toJsonObject(Map<String, ?> metadata) {
		JSONObject obj = new JSONObject();
		try {
			// A JSONException ends the loop at the failing key; keys added before it are still
			// sent.
			for (String key : metadata.keySet()) {
				obj.put(key, metadata.get(key));
			}
		} catch (JSONException e) {
			// ignore
		}
		return obj;
	}
}
