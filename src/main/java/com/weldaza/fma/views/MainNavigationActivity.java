package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weldaza.fma.views.fragments.ClassScheduleFragment;

/**
 * Hosts the app's fragments: it opens on the fragment its intent names (by default the class
 * schedule), and a fragment can push another, which popFragmentStack takes back.
 */
public class MainNavigationActivity extends FMAActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "MainNavigationActivity.EXTRA_FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "MainNavigationActivity.EXTRA_FRAGMENT_ARGUMENTS";
    private static final String SAVED_FRAGMENT_RESULT = "MainNavigationActivity.SAVED_FRAGMENT_RESULT";

    private int fragmentResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
            Fragment fragment = Fragment.instantiate(this,
                    fragmentClassName != null ? fragmentClassName : ClassScheduleFragment.class.getName(),
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragmentResult = savedInstanceState.getInt(SAVED_FRAGMENT_RESULT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_FRAGMENT_RESULT, fragmentResult);
    }

    /**
     * Shows the fragment in place of the current one; popFragmentStack goes back to it.
     */
    public void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Goes back one fragment, and closes the screen when none is left.
     */
    public void popFragmentStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public int getFragmentResult() {
        return fragmentResult;
    }

    public void setFragmentResult(int fragmentResult) {
        this.fragmentResult = fragmentResult;
    }
}
