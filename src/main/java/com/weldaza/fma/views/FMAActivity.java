package com.weldaza.fma.views;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.weldaza.fma.Application;

/**
 * Base of the app's activities.
 */
public class FMAActivity extends FragmentActivity {

    /**
     * @return the view group that holds the activity's content
     */
    public ViewGroup getContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    public Application getFMAApplication() {
        return (Application) getApplication();
    }
}
