/*
 * Runs SplashActivity against the stub server and follows where startup leads: the main screen,
 * location selection, the blocked screen or an error dialog, depending on the stub data edited
 * before launch. Work here is asynchronous, so helpers poll with await until a started activity or
 * a matching dialog appears. awaitStarted stores the intent in started, and each
 * getNextStartedActivity call consumes one intent, so tests that launch twice see each start in
 * turn. The last test drives LocationInfoViewDomain directly to check how its listener reports
 * errors.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.utils.Endpoint;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends StubServerTestBase {

    private CredentialsManager credentialsManager;
    private Intent started;

    @Before
    public void setUp() {
        credentialsManager = CredentialsManager.getInstance();
        // Play services are missing here: their "don't show again" choice is already made.
        Application.getInstance().getSharedPreferences("DialogHelper", Context.MODE_PRIVATE).edit()
                .putBoolean("SplashActivity.DONT_SHOW_AGAIN_PREF", true).apply();
    }

    /**
     * The owner record in the stub data; tests change its gyms or flags before splash so that
     * startup reads the edited values.
     */
    private JSONObject owner() throws Exception {
        return server.data().getJSONObject("owners").getJSONObject(ApplicationConstants.OWNER_ID);
    }

    private SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent awaitStarted() throws InterruptedException {
        await(() -> (started = shadowOf(Application.getInstance()).getNextStartedActivity()) != null);
        return started;
    }

    /**
     * A null fragmentClass means the main screen was started with no fragment extra.
     */
    private void assertMainScreenWith(String fragmentClass) throws InterruptedException {
        assertEquals(MainNavigationActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(fragmentClass, started.getStringExtra(MainNavigationActivity.EXTRA_FRAGMENT_CLASS));
    }

    /**
     * String.valueOf turns a missing message into "null", so the wait keeps going instead of
     * throwing.
     */
    private AlertDialog awaitDialogWith(String message) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneGymReachesTheMainScreenWithTheStudioStored() throws Exception {
        // With a single gym, startup skips location selection and stores that studio along with
        // its settings, schedule tabs, one location, MBO settings and billing flag.
        owner().put("gyms", new JSONArray().put("102"));
        splash(null);
        assertMainScreenWith(null);
        assertEquals("102", credentialsManager.getGymId());
        assertEquals(3, (int) credentialsManager.getGymInfo().getSettings().getClassesDaysAhead());
        assertEquals("1", credentialsManager.getScheduleTabs().get(0).getProgramIDs());
        assertEquals(1, credentialsManager.getLocations().size());
        assertFalse(credentialsManager.getMBOSettings().getSubsInRed());
        assertTrue(credentialsManager.isBillingInformationRequired());
    }

    @Test
    public void manyGymsOpenTheLocationSelectionAndTheChosenOneReachesTheMainScreen() throws Exception {
        // The stub data left unedited has more than one gym, so splash opens location selection
        // first.
        splash(null);
        assertEquals(LocationSelectionActivity.class.getName(), awaitStarted().getComponent().getClassName());
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class, started).setup().get();
        // The location list is the first child of the selection container; row 0 shows the gym
        // name.
        ListView list = (ListView) selection.getContainer().getChildAt(0);
        assertEquals("Downtown Fitness", list.getAdapter().getItem(0));
        // Choosing a row restarts SplashActivity, and that intent is fed back into splash so the
        // chosen site, -99, is loaded.
        list.performItemClick(null, 0, 0);
        assertEquals(SplashActivity.class.getName(), awaitStarted().getComponent().getClassName());
        splash(started);
        assertMainScreenWith(null);
        assertEquals("-99", credentialsManager.getGymInfo().getContact().getSiteid());
    }

    @Test
    public void noGymsShowsTheBlockedScreen() throws Exception {
        owner().put("gyms", new JSONArray());
        SplashActivity activity = splash(null);
        // The background is set asynchronously, so the test waits for it before checking which
        // drawable it came from.
        await(() -> activity.findViewById(R.id.splash_screen).getBackground() != null);
        assertEquals(R.drawable.blocked_user,
                shadowOf(activity.findViewById(R.id.splash_screen).getBackground()).getCreatedFromResId());
    }

    @Test
    public void disabledApiUserShowsTheErrorAndCloses() throws Exception {
        // A disabled API user gets the error dialog, and its positive button closes the splash.
        owner().put("apiUserEnabled", false);
        SplashActivity activity = splash(null);
        awaitDialogWith(activity.getString(R.string.dialog_api_user_disabled_message))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorShowsTheConnectionError() throws Exception {
        // Pointing the engage endpoint at a path the stub server lacks makes the request fail,
        // which leads to the connection error dialog.
        Endpoint.MOCK.engage = server.getUrl() + "/missing";
        SplashActivity activity = splash(null);
        awaitDialogWith(activity.getString(R.string.dialog_connection_error_message));
    }

    @Test
    public void resetNotificationsFlagAsksOnceAndYesTurnsNotificationsOn() throws Exception {
        owner().put("gyms", new JSONArray().put("101"));
        Application app = Application.getInstance();
        // With the reset flag set, splash asks once; Yes turns the notification preference on,
        // clears the flag and goes on to the main screen.
        app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
                .putBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", true).apply();
        splash(null);
        awaitDialogWith(app.getString(R.string.dialog_reset_notifications_message))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_notification), false));
        assertFalse(app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
                .getBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", true));
        assertMainScreenWith(null);
    }

    @Test
    public void pushAndCheckInExtrasOpenTheirFragments() throws Exception {
        owner().put("gyms", new JSONArray().put("101"));
        // A push message extra opens NotificationFragment.
        splash(new Intent().putExtra("com.weldaza.fma.GCM.EXTRA_MESSAGE", "Class moved"));
        assertMainScreenWith(NotificationFragment.class.getName());

        Visit visit = new Visit();
        visit.setName("Yoga");
        // A check-in visit extra opens ProfileMyClassesFragment and passes the visit on inside the
        // fragment arguments bundle.
        splash(new Intent().putExtra("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN", visit));
        assertMainScreenWith(ProfileMyClassesFragment.class.getName());
        assertNotNull(started.getBundleExtra(MainNavigationActivity.EXTRA_FRAGMENT_ARGUMENTS)
                .getSerializable(ProfileMyClassesFragment.ARG_VISIT_CHECK_IN));
    }

    @Test
    public void signedInClientOfAnotherSiteIsValidatedAgain() throws Exception {
        owner().put("gyms", new JSONArray().put("101"));
        // A stored client with saved credentials is validated again, so the Client object is
        // replaced while id 100 stays the same.
        Client stale = new Client("100", "Stale", "Copy", false, null);
        credentialsManager.setClient(stale);
        credentialsManager.setClientUsername("jane");
        credentialsManager.setClientPassword("secret");
        splash(null);
        assertMainScreenWith(null);
        assertNotSame(stale, credentialsManager.getClient());
        assertEquals("100", credentialsManager.getClientId());
    }

    @Test
    public void failingStudioRequestIsReportedAfterTheOthersFinish() throws Exception {
        // Removing site -99's locations makes one studio request fail.
        server.data().getJSONObject("sites").getJSONObject("-99").remove("locations");
        Exception[] reported = new Exception[1];
        LocationInfoViewDomain.LocationInfoViewDomainListener listener =
                new LocationInfoViewDomain.LocationInfoViewDomainListener() {
                    @Override
                    public void locationInfoRequestFinished(CredentialsManager manager) {
                    }

                    @Override
                    public void locationInfoRequestFinishedWithErrors(Exception e) {
                        reported[0] = e;
                    }

                    @Override
                    public void locationInfoRequestForUserValidation(CredentialsManager manager) {
                    }
                };
        LocationInfoViewDomain domain = new LocationInfoViewDomain(credentialsManager, listener);
        domain.fetchStudioInformation("101");
        await(() -> reported[0] != null);
        // The remaining requests still store their results before the error is reported, and
        // billing is not required.
        assertNotNull(credentialsManager.getScheduleTabs());
        assertNotNull(credentialsManager.getMBOSettings());
        assertFalse(credentialsManager.isBillingInformationRequired());

        // Requests cancelled by a pause never finish: the wait runs out and reports an error.
        reported[0] = null;
        LocationInfoViewDomain paused = new LocationInfoViewDomain(credentialsManager, listener);
        paused.getStudioDataFromMBO();
        paused.onPause();
        Thread.sleep(10000);
        await(() -> reported[0] != null);
    }
}
