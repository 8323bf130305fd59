/*
 * Turns engage server JSON into Gym objects through one shared instance.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds gyms from the engage server's JSON.
 */
public class GymFactory {

    private static final GymFactory factory = new GymFactory();

    public static GymFactory getFactory() {
        return factory;
    }

    public Gym create(JSONObject json) throws JSONException {
        // id is required and throws when missing; an absent studio or state becomes an empty
        // string.
        return new Gym(json.getString("id"), json.optString("studio"), json.optString("state"));
    }

    public List<Gym> createList(JSONArray json) throws JSONException {
        List<Gym> gyms = new ArrayList<>();
        // Keeps the array's order. One malformed element aborts the whole list with JSONException,
        // and an empty array gives an empty list.
        for (int i = 0; i < json.length(); i++) {
            gyms.add(create(json.getJSONObject(i)));
        }
        return gyms;
    }
}
