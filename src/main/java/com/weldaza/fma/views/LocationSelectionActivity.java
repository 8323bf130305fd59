/*
 * Shows the stored gyms as a plain list of studio names. Tapping one stores its id as the current
 * gym, clears the cached gym info, starts SplashActivity and closes this screen.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the owner's studios; the one tapped becomes the current studio and the start-up chain
 * runs again for it.
 */
public class LocationSelectionActivity extends FMAActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept so that a tapped position maps back to its gym; the names given to the adapter are
     * built in the same order.
     */
    private List<Gym> gyms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gyms = getFMAApplication().getCredentialsManager().getGyms();
        // With no stored gyms the list is shown empty instead of failing.
        if (gyms == null) {
            gyms = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (Gym gym : gyms) {
            names.add(gym.getStudio());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        credentialsManager.setGymId(gyms.get(position).getId());
        // Clearing the info keeps no details of the previous studio paired with the new id.
        credentialsManager.setGymInfo(null);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing SplashActivity in the
        // task, so the chain starts fresh from it.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
