package com.weldaza.fma.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.ClassScheduleFragment;
import com.weldaza.fma.views.fragments.dialogs.QuickPickerDialogFragment;

import java.util.ArrayList;

/**
 * Hosts the app's fragments: it opens on the fragment its intent names (by default the class
 * schedule), and a fragment can push another, which popFragmentStack takes back. Its "switch
 * studio" action opens the studio picker. Until the tutorial is viewed, it opens the tutorial
 * above itself when it is first created.
 */
public class MainNavigationActivity extends FMAActivity implements QuickPickerDialogFragment.QuickPickerDialogFragmentListener {

    public static final int MENU_SWITCH_STUDIO = Menu.FIRST;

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
            if (!getFMAApplication().isTutorialViewed()) {
                startActivity(new Intent(this, TutorialActivity.class));
            }
        } else {
            fragmentResult = savedInstanceState.getInt(SAVED_FRAGMENT_RESULT);
            DialogFragment dialog = DialogHelper.getDialogFragment(this);
            if (dialog instanceof QuickPickerDialogFragment) {
                ((QuickPickerDialogFragment) dialog).setListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getFMAApplication().getSelectedGym() != null) {
            menu.add(Menu.NONE, MENU_SWITCH_STUDIO, Menu.NONE, R.string.switch_studio)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SWITCH_STUDIO) {
            QuickPickerDialogFragment picker = QuickPickerDialogFragment.newInstance(
                    new ArrayList<>(getFMAApplication().getCredentialsManager().getGyms()));
            picker.setListener(this);
            DialogHelper.showFragmentDialog(this, picker);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picked studio becomes the current one and the start-up chain runs again for it.
     */
    @Override
    public void onSaveGymSelected(String id) {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        credentialsManager.setGymId(id);
        credentialsManager.setGymInfo(null);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onClickOtherLocationsButton() {
        NavigationActivityHelper.startInitLocationActivity(this);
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
