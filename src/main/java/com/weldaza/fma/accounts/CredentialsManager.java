/*
 * Keeps the signed-in client and the current studio's data in one instance per application
 * context, reached through getInstance. The gym id, the client's username and password and the set
 * of favourite gym ids are written to a private SharedPreferences file and survive a restart. The
 * client, gym info, gyms, locations, settings, schedule tabs and client alerts live only in fields
 * and start out null in a new instance. setGyms marks each gym from the stored favourites, while
 * updateFavorite changes only the stored set.
 */
package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldaza.fma.Application;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the signed-in client and the current studio's data. The gym id, the client's username
 * and password and the favourite gyms outlive a restart in SharedPreferences; the rest is kept
 * in memory.
 */
public class CredentialsManager {

    private static final String PREFERENCES = "CredentialsManager";
    private static final String GYM_ID_KEY = "GYM_ID";
    private static final String USERNAME_KEY = "CLIENT_USERNAME";
    private static final String PASSWORD_KEY = "CLIENT_PASSWORD";
    private static final String FAVORITES_KEY = "FAVORITE_GYMS";

    /**
     * Replaced whenever a different application context asks for it; see getInstance(Context).
     */
    private static CredentialsManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * In-memory state: null until set, and lost with the instance.
     */
    private Client client;
    private GymInfo gymInfo;
    private ArrayList<Gym> gyms;
    private ArrayList<Location> locations;
    private LocationMBOSettings mboSettings;
    private List<MBOTab> scheduleTabs;
    private ArrayList<ClientAlert> clientAlerts;

    CredentialsManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static CredentialsManager getInstance() {
        // Needs Application.onCreate to have run first, since it passes the application instance
        // stored there.
        return getInstance(Application.getInstance());
    }

    /**
     * One instance per application; a new application (a new process) starts a new one.
     */
    public static synchronized CredentialsManager getInstance(Context context) {
        // Because the application context is used, an activity passed in is never held by the
        // singleton.
        Context applicationContext = context.getApplicationContext();
        // Contexts are compared by identity. A different application context replaces the
        // instance, and all the in-memory fields start again as null.
        if (instance == null || instance.context != applicationContext) {
            instance = new CredentialsManager(applicationContext);
        }
        return instance;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getClientId() {
        // Null while no client is signed in.
        return client != null ? client.getId() : null;
    }

    public String getClientUsername() {
        return preferences.getString(USERNAME_KEY, null);
    }

    public void setClientUsername(String username) {
        // apply() writes to disk in the background, but the new value can be read back at once
        // from the in-memory preferences.
        preferences.edit().putString(USERNAME_KEY, username).apply();
    }

    public String getClientPassword() {
        return preferences.getString(PASSWORD_KEY, null);
    }

    public void setClientPassword(String password) {
        preferences.edit().putString(PASSWORD_KEY, password).apply();
    }

    /**
     * A user is anonymous while no client is signed in.
     */
    public boolean isAnonymousUser() {
        return client == null;
    }

    public GymInfo getGymInfo() {
        return gymInfo;
    }

    public void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
    }

    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    /**
     * Each gym is marked with its stored favourite flag.
     */
    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
        if (gyms != null) {
            // A missing set reads as empty, so every gym is then marked as not a favourite.
            Set<String> favorites = preferences.getStringSet(FAVORITES_KEY, new HashSet<String>());
            for (Gym gym : gyms) {
                // E.g. with stored ids {"a","c"}, gyms a, b and c get true, false and true.
                gym.setFavorite(favorites.contains(gym.getId()));
            }
        }
    }

    public void updateFavorite(String gymId, boolean favorite) {
        // The set is copied before it is changed, as the set returned by getStringSet must not be
        // modified. Writing back a new set also makes sure the change is saved.
        Set<String> favorites = new HashSet<>(preferences.getStringSet(FAVORITES_KEY, new HashSet<String>()));
        if (favorite) {
            // Adding an id that is already present, or removing one that is absent, leaves the set
            // as it was.
            favorites.add(gymId);
        } else {
            favorites.remove(gymId);
        }
        // The Gym objects already held in gyms keep their old flag until setGyms runs again.
        preferences.edit().putStringSet(FAVORITES_KEY, favorites).apply();
    }

    public String getGymId() {
        return preferences.getString(GYM_ID_KEY, null);
    }

    public void setGymId(String gymId) {
        preferences.edit().putString(GYM_ID_KEY, gymId).apply();
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public LocationMBOSettings getMBOSettings() {
        return mboSettings;
    }

    public void setMBOSettings(LocationMBOSettings mboSettings) {
        this.mboSettings = mboSettings;
    }

    public List<MBOTab> getScheduleTabs() {
        return scheduleTabs;
    }

    public void setScheduleTabs(List<MBOTab> scheduleTabs) {
        this.scheduleTabs = scheduleTabs;
    }

    public void setClientAlerts(ArrayList<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }

    /**
     * The site requires billing information when it raises any billing alert.
     */
    public boolean isBillingInformationRequired() {
        // Any alert counts, whatever its name; a null or empty list means billing information is
        // not required.
        return clientAlerts != null && !clientAlerts.isEmpty();
    }

    public boolean isClientCreditCardOnFile() {
        // A client with no card digits, or no client at all, gives false.
        return client != null && client.getCreditCardLastFour() != null;
    }
}
