/*
 * Checks three screen-level behaviours: MainNavigationActivity showing the fragment named in its
 * intent and unwinding its back stack; the tutorial gate on first start; and the parameters
 * AnalyticsManager.trackEvent sends. The analytics check reads the result from the Robolectric log
 * rather than from any network call.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void mainNavigationShowsTheNamedFragmentAndGoesBack() {
        Visit visit = new Visit();
        visit.setName("Yoga");
        Bundle extras = new Bundle();
        extras.putSerializable(ProfileMyClassesFragment.ARG_VISIT_CHECK_IN, visit);
        // The intent names the fragment class as a string and carries that fragment's arguments as
        // a separate bundle, here a visit named "Yoga".
        Intent intent = new Intent(Application.getInstance(), MainNavigationActivity.class)
                .putExtra(MainNavigationActivity.EXTRA_FRAGMENT_CLASS, ProfileMyClassesFragment.class.getName())
                .putExtra(MainNavigationActivity.EXTRA_FRAGMENT_ARGUMENTS, extras);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
        // The fragment's root view is a TextView showing check_in_to formatted with the visit
        // name.
        assertEquals(activity.getString(R.string.check_in_to, "Yoga"), ((TextView) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView()).getText().toString());

        // Idling commits the push before the content fragment is read.
        activity.pushFragment(new NotificationFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof NotificationFragment);
        // Popping once goes back to the fragment from the intent and leaves the activity running.
        activity.popFragmentStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProfileMyClassesFragment);
        assertFalse(activity.isFinishing());
        // Popping when only the first fragment remains finishes the activity instead.
        activity.popFragmentStack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialShowsOnFirstStartUntilTapped() {
        // Nothing marks the tutorial as viewed, so the first main screen launches
        // TutorialActivity.
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // A tap finishes the tutorial and saves the viewed flag in the "FMAPref" preferences, so
        // the next main screen starts nothing.
        activity.findViewById(R.id.tutorial_view).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
                .getBoolean("com.weldaza.fma.TUTORIAL_VIEWED_KEY", false));
        main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void trackEventSendsTheMergedParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("ClientID", "custom");
        AnalyticsManager.getInstance().trackEvent("Booked", params);
        String logged = null;
        // Keeps the last matching log line, so the newest Booked event is checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("TrackEvent (Booked)")) {
                logged = item.msg;
            }
        }
        // The caller's ClientID must survive the merge, and Package is added alongside it; the
        // logged text is used as the failure message.
        assertTrue(logged, logged.contains("\"ClientID\":\"custom\""));
        assertTrue(logged, logged.contains("\"Package\":\"com.weldaza.fma\""));
    }
}
