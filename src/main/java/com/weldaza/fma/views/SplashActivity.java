/*
 * Runs the start-up sequence and decides which screen to open next. On each resume it may first
 * show a one-time notification-reset prompt, then checks Google Play Services, registers the
 * device for push, and asks the server whether the API user is enabled. If it is, the gym list is
 * fetched and the stored gym id picks one of three paths: the location picker, a gym-info fetch
 * through LocationInfoViewDomain, or the main screen. Network and domain errors end in a dialog
 * that finishes the activity. Each screen change waits for the watermark to finish sliding off the
 * bottom.
 */
package com.weldaza.fma.views;

import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.json.AllGymsRequest;
import com.weldaza.fma.server.api.json.CheckUserRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * Initial splash activity.
 * <p>
 * Runs the initial requests and moves on to the next screen.
 */
public class SplashActivity extends FMAActivity
		implements ClientViewDomain.ClientViewDomainListener, LocationInfoViewDomain.LocationInfoViewDomainListener {
	/**
	 * Preference key handed to the dialog helper for both Google Play Services warning dialogs.
	 */
	private static final String DONT_SHOW_AGAIN_PREF = "SplashActivity.DONT_SHOW_AGAIN_PREF";
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 6293107;
	/**
	 * Both requests are kept in fields so onPause can cancel them if they are still in flight.
	 */
	private CheckUserRequest checkUserRequest;
	private AllGymsRequest allGymsRequest;
	private Button continueButton;
	private View splash;
	private DialogHelper dialogHelper;
	private CredentialsManager credentialsManager;
	private ClientViewDomain mValidateClientDomain;
	private LocationInfoViewDomain mLocationInfoDomain;
	private ImageView watermark;
	/**
	 * Starts false because the watermark begins on screen; only the animation listener in
	 * slideWatermark flips it.
	 */
	private boolean watermarkOutScreen = false;
	/**
	 * Set from the launch intent; a non-null value counts the launch as coming from a push and
	 * routes goNextScreen to the notifications screen.
	 */
	private String notificationMessage;
	/**
	 * Visit from a geofence check-in; goNextScreen forwards it to the classes screen, but only
	 * when notificationMessage is null.
	 */
	private Visit checkinVisit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_splash_page, getContainer());

		splash = findViewById(R.id.splash_screen);
		continueButton = (Button) findViewById(R.id.continue_button);
		watermark = (ImageView) findViewById(R.id.watermark);

		Application application = getFMAApplication();
		credentialsManager = application.getCredentialsManager();

		watermark.setColorFilter(ContextCompat.getColor(this, R.color.watermarkColor), PorterDuff.Mode.MULTIPLY);

		this.dialogHelper = new DialogHelper(this);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			notificationMessage = extras.getString("com.weldaza.fma.GCM.EXTRA_MESSAGE");

			checkinVisit = (Visit) extras.getSerializable("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
		}

		// The continue button only becomes visible when onGymSelected rejects the gym, so pressing
		// it sends the user back to choose a location.
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideWatermark(false, new Runnable() {
					@Override
					public void run() {
						NavigationActivityHelper.startInitLocationActivity(SplashActivity.this);
					}
				});
			}
		});
		FMAButtonHelper.setButtonBackgroundColor(continueButton, ContextCompat.getColor(this, R.color
				.primaryAction));

		// Client Manager subscribed to let us search the client
		mValidateClientDomain = new ClientViewDomain(credentialsManager, this, this);
		// The domains are created here but receive no calls until later; this activity is the
		// listener for both.
		mValidateClientDomain.onCreate(savedInstanceState);

		// LocationInfo domain subscribed to get the gym information
		mLocationInfoDomain = new LocationInfoViewDomain(credentialsManager, this);
		mLocationInfoDomain.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (notificationMessage != null) {
			// track when application launched from a push notification
			AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
			analyticsManager.trackEvent("Application launched from Push");
		}

		// Runs on every resume, not only on first creation, so the whole init chain starts again
		// after onPause has cancelled any pending requests.
		showResetNotificationDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Play Services recovery code is handled here; a cancelled recovery warns that
		// notifications are disabled, and dismissing that warning resumes init.
		switch (requestCode) {
			case REQUEST_CODE_RECOVER_PLAY_SERVICES:
				if (resultCode == RESULT_CANCELED) {
					showUnsupportedNotificationsDialog(R.string.gcm_disabled_notifications);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showUnsupportedNotificationsDialog(int message) {
		dialogHelper.showDoNotShowAgainDialog(R.string.sorry, message, DONT_SHOW_AGAIN_PREF,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						executeInitRequest();
					}
				});
	}

	/**
	 * When Play Services is missing, checkPlayServices has already shown a dialog whose dismissal
	 * calls executeInitRequest, so init goes on without push registration.
	 */
	private void continueWithInitProcess() {
		if (checkPlayServices()) {
			// With no stored client, registration still goes ahead using an empty client id.
			String clientID = "";
			if (credentialsManager != null && credentialsManager.getClient() != null) {
				clientID = credentialsManager.getClient().getId();
			}

			GCMHelper.registerDevice(this, clientID, false);
			executeInitRequest();
		}
	}

	private void executeInitRequest() {
		// First server step: the boolean answer decides between the API-disabled status and the
		// gym-list request.
		checkUserRequest = new CheckUserRequest(ApplicationConstants.OWNER_ID,
				Application.APP_VERSION_NUMBER,
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean userEnabled) {
						if (!userEnabled) {
							InitResponse initResponse = new InitResponse();
							initResponse.setStatus(InitResponse.Status.API_USER_DISABLED);
							// Stored gym info is cleared on this branch and on every error branch
							// before the result is handled.
							credentialsManager.setGymInfo(null);
							processInitResponse(initResponse);
						} else {
							executeAllGymsRequest();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						credentialsManager.setGymInfo(null);
						SplashActivity.this.onServerRequestError(error);
					}
				});
		checkUserRequest.execute();
	}

	private void executeAllGymsRequest() {
		allGymsRequest = new AllGymsRequest(ApplicationConstants.OWNER_ID,
				new Response.Listener<InitResponse>() {

					@Override
					public void onResponse(final InitResponse response) {
						// Clearing the cached gym info here means retrieveGymInfo finds it null
						// and fetches it again whenever a gym id is stored.
						credentialsManager.setGymInfo(null);
						processInitResponse(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				credentialsManager.setGymInfo(null);
				SplashActivity.this.onServerRequestError(error);
			}
		});
		allGymsRequest.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (checkUserRequest != null) {
			checkUserRequest.cancel();
		}

		if (allGymsRequest != null) {
			allGymsRequest.cancel();
		}

		// The domains get their pause call after this activity's own requests are cancelled.
		mValidateClientDomain.onPause();
		mLocationInfoDomain.onPause();
	}


	protected void processInitResponse(InitResponse initResponse) {
		// Gyms are stored first, whatever the status, so later steps and screens can read the
		// list.
		CredentialsManager.getInstance().setGyms(initResponse.getGyms());

		switch (initResponse.getStatus()) {
			// With several gyms, the previously stored gym id, if any, decides the next step.
			case HAS_MANY_GYMS:
				retrieveGymInfo();
				break;
			case HAS_EXACTLY_A_GYM:
				// Exactly one gym: its id is saved as the selected gym, so retrieveGymInfo never
				// sends the user to the location picker in this case.
				String gymId = initResponse.getGyms().get(0).getId();
				credentialsManager.setGymId(gymId);
				retrieveGymInfo();
				break;
			case NO_GYMS_AVAILABLE:
				// App is blocked. Show blocked screen.
				splash.setBackgroundResource(R.drawable.blocked_user);
				break;
			case API_USER_DISABLED:
				// API User is disabled
				Exception exception = new ApplicationException(getString(R.string.dialog_api_user_disabled_message));
				// Confirming the error dialog finishes the activity through
				// createDialogOnClickListener.
				dialogHelper.showErrorDialog(exception, createDialogOnClickListener());
				break;
		}
	}

	/**
	 * Shows the reset prompt at most once per set flag: the flag is cleared before the dialog is
	 * shown, so later resumes skip it. Every way out of the dialog (yes, no or cancel) continues
	 * init, and only yes also turns the notification preference on.
	 */
	private void showResetNotificationDialog() {
		SharedPreferences preferences = this.getSharedPreferences("FMAPref", MODE_PRIVATE);
		boolean preferenceResetNotification = preferences.getBoolean(
				"com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", false);

		if (preferenceResetNotification) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", false);
			editor.apply();

			DialogHelper.getDialogBuilder(this)
					.setTitle(R.string.dialog_reset_notifications_title)
					.setTitleIcon(FontAwesomeIcons.fa_bullhorn)
					.setTitleBackgroundColorResource(R.color.primaryAction)
					.setType(EngageDialog.EngageDialogType.CUSTOM_DIALOG)
					.setMessage(R.string.dialog_reset_notifications_message)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences
									(SplashActivity.this);
							SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
							defaultEditor.putBoolean(getString(R.string.preference_key_notification), true);
							defaultEditor.apply();

							continueWithInitProcess();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							continueWithInitProcess();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							continueWithInitProcess();
						}
					}).show();

		} else {
			continueWithInitProcess();
		}
	}

	/**
	 * Chooses among three paths: no selected gym opens the location picker; a cached GymInfo for a
	 * different gym, or none at all, triggers a fetch whose result comes back through the
	 * LocationInfoViewDomain callbacks; a matching cache goes straight to onGymSelected.
	 */
	protected void retrieveGymInfo() {
		String gymId = credentialsManager.getGymId();
		if (gymId == null) {
			slideWatermark(false, new Runnable() {
				@Override
				public void run() {
					NavigationActivityHelper.startInitLocationActivity(SplashActivity.this);
				}
			});
		} else {
			// Get gym information
			GymInfo gymInfo = credentialsManager.getGymInfo();
			// For example, a stored gym id "12" with cached info for gym "7" fails the equals test
			// and refetches.
			if (gymInfo == null || !gymId.equals(gymInfo.getGymId())) {
				mLocationInfoDomain.fetchStudioInformation(gymId);
			} else {
				onGymSelected();
			}
		}
	}

	/**
	 * A gym with no info, no settings, or Android turned off in its settings is refused: the
	 * disabled background is shown and the gym id is cleared, so the next run goes back to the
	 * location picker. Otherwise studio data is loaded and, through the domain callbacks, ends in
	 * goNextScreen.
	 */
	protected void onGymSelected() {
		GymInfo gymInfo = credentialsManager.getGymInfo();

		if (gymInfo == null || gymInfo.getSettings() == null || !gymInfo.getSettings().isAndroidEnabled()) {
			splash.setBackgroundResource(R.drawable.android_disabled);
			credentialsManager.setGymId(null);
			continueButton.setVisibility(View.VISIBLE);
		} else {
			mLocationInfoDomain.getStudioDataFromMBO();
		}
	}

	/**
	 * Geofence registration is broadcast before the slide starts; the navigation itself runs only
	 * once the watermark animation ends.
	 */
	private void goNextScreen() {
		Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
		sendBroadcast(registerGeofence);

		slideWatermark(false, new Runnable() {
			@Override
			public void run() {
				// Push launches take priority over a pending check-in visit.
				if (notificationMessage != null) {
					NavigationActivityHelper.startMainNavigationActivity(SplashActivity.this,
							NotificationFragment.class.getName());
				} else if (checkinVisit != null) {
					Bundle extras = new Bundle();
					extras.putSerializable("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN", checkinVisit);
					NavigationActivityHelper.startMainNavigationActivity(SplashActivity.this,
							ProfileMyClassesFragment.class.getName(), extras);
				} else {
					// With no special launch extras, the main screen opens with no initial
					// fragment.
					NavigationActivityHelper.startMainNavigationActivity(getApplication(), null);
				}
			}
		});
	}

	/**
	 * The exception is not used; every server or domain error shows the same connection-error
	 * dialog, which finishes the activity.
	 */
	protected void onServerRequestError(Exception exception) {
		dialogHelper.showConnectionErrorDialog(createDialogOnClickListener());
	}

	private DialogInterface.OnClickListener createDialogOnClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SplashActivity.this.finish();
			}
		};
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog telling the user that notifications are
	 * not available, and continue the init process once it is dismissed.
	 */
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS. On any other code it shows a warning and returns false; a
		// recoverable error and an unsupported device get different messages, but both resume init
		// with executeInitRequest when dismissed.
		boolean result;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				dialogHelper.showDoNotShowAgainDialog(R.string.sorry, R.string.gcm_disabled_notifications,
						DONT_SHOW_AGAIN_PREF, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								executeInitRequest();
							}
						});
			} else {
				showUnsupportedNotificationsDialog(R.string.gcm_unsupported_notifications);
			}
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public void validationWillStart() {
		// nothing to do
	}

	@Override
	public void validationSubscriberFinished(Client mboClient, Exception exception) {
		// Moves on even when validation reports an exception, since the exception is never
		// checked.
		goNextScreen();
	}

	/**
	 * The listener flips watermarkOutScreen at the start of each animation whatever its direction,
	 * so the flag stays right only while slide-ins and slide-outs alternate. Example: from the
	 * starting state (false), a slide-out flips it to true, the end handler sets the watermark
	 * GONE, and then the callback runs.
	 */
	private void slideWatermark(boolean isSlideIn, final Runnable callback) {
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//Swap the animation value no matter what.
				watermarkOutScreen = !watermarkOutScreen;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden at the end because the translate animation does not keep its
				// final position and the watermark would otherwise jump back.
				watermark.setVisibility(watermarkOutScreen ? View.GONE : View.VISIBLE);
				if (callback != null) {
					callback.run();
				}
			}
		};

		if (isSlideIn) {
			slideViewInFromBottom(watermark, false, listener);
		} else {
			slideViewOutToBottom(watermark, false, listener);
		}
	}

	private void slideViewInFromBottom(View v, boolean instant, Animation.AnimationListener listener) {
		Resources res = this.getResources();

		// The view starts at twice its own height below its place; a 120 px watermark starts 240
		// px lower and rises to 0.
		TranslateAnimation anim = new TranslateAnimation(0, 0, (v
				.getHeight()) * 2, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		// An instant slide still runs a 1 ms animation, so the listener callbacks fire the same
		// way; otherwise the platform's medium animation time is used.
		anim.setDuration(instant ? 1 : res
				.getInteger(android.R.integer.config_mediumAnimTime));
		anim.setAnimationListener(listener);
		v.startAnimation(anim);
	}

	private void slideViewOutToBottom(View v, boolean instant, Animation.AnimationListener listener) {
		Resources res = this.getResources();

		// Mirrors the slide-in: for a 120 px view it moves from 0 down to 240 px, which is enough
		// to push it past its own bottom edge.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (v
				.getHeight()) * 2);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(instant ? 1 : res
				.getInteger(android.R.integer.config_mediumAnimTime));
		anim.setAnimationListener(listener);
		v.startAnimation(anim);
	}

	@Override
	public void locationInfoRequestFinished(CredentialsManager credentialsManager) {
		goNextScreen();
	}

	@Override
	public void locationInfoRequestForUserValidation(CredentialsManager credentialManager) {
		// Gym info needs the client validated again; the domain's completion comes back through
		// validationSubscriberFinished, which opens the next screen.
		mValidateClientDomain.reValidateClient();
	}

	@Override
	public void locationInfoRequestFinishedWithErrors(Exception exception) {
		onServerRequestError(exception);
	}
}
