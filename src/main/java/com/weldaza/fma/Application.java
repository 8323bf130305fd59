package com.weldaza.fma;

import android.content.Context;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;

import timber.log.Timber;

/**
 * The application: holds the process-wide instance, the app's version and the accessors the
 * screens share.
 */
public class Application extends android.app.Application {

    public static final String APP_VERSION = "1.0";
    public static final int APP_VERSION_NUMBER = 1;
    public static final String PACKAGE_NAME = "com.weldaza.fma";

    private static final String PREFERENCES = "FMAPref";
    private static final String TUTORIAL_VIEWED_KEY = "com.weldaza.fma.TUTORIAL_VIEWED_KEY";

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, as ApiCallUtils, CredentialsManager and AnalyticsManager
        // read it when they are first used.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        Iconify.with(new FontAwesomeModule());
    }

    public CredentialsManager getCredentialsManager() {
        return CredentialsManager.getInstance();
    }

    /**
     * @return the contact of the current gym, or null before its gym info is loaded
     */
    public Contact getGymContact() {
        GymInfo gymInfo = getCredentialsManager().getGymInfo();
        return gymInfo != null ? gymInfo.getContact() : null;
    }

    /**
     * @return the gym of the current gym id among the known gyms, or null
     */
    public Gym getSelectedGym() {
        CredentialsManager credentialsManager = getCredentialsManager();
        String gymId = credentialsManager.getGymId();
        if (gymId != null && credentialsManager.getGyms() != null) {
            for (Gym gym : credentialsManager.getGyms()) {
                if (gymId.equals(gym.getId())) {
                    return gym;
                }
            }
        }
        return null;
    }

    public void setTutorialViewed() {
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(TUTORIAL_VIEWED_KEY, true).apply();
    }

    public boolean isTutorialViewed() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(TUTORIAL_VIEWED_KEY, false);
    }
}
