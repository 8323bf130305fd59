package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.Fragment;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.LocationSelectionActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;

/**
 * Opens the app's screens.
 */
public class NavigationActivityHelper {

    /**
     * Opens the studio selection, from which the start-up chain runs again.
     */
    public static void startInitLocationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LocationSelectionActivity.class));
    }

    public static void startMainNavigationActivity(Context context, String fragmentClassName) {
        startMainNavigationActivity(context, fragmentClassName, null);
    }

    /**
     * Opens the main screen on the fragment of the class (its default when null), with the
     * extras as the fragment's arguments, in place of the screens opened before it.
     */
    public static void startMainNavigationActivity(Context context, String fragmentClassName, Bundle extras) {
        Intent intent = new Intent(context, MainNavigationActivity.class);
        intent.putExtra(MainNavigationActivity.EXTRA_FRAGMENT_CLASS, fragmentClassName);
        intent.putExtra(MainNavigationActivity.EXTRA_FRAGMENT_ARGUMENTS, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * @return the screen of the class: its recurring booking
     */
    public static Fragment getClassDetailFragment(ClassData classData) {
        Bundle args = new Bundle();
        args.putSerializable(ScheduleClassSignupFragment.ARG_CLASS, classData);
        Fragment fragment = new ScheduleClassSignupFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
