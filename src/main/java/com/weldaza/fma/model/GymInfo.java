package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio's information from the engage server: its contact and its app settings.
 */
public class GymInfo implements Serializable {

    private String gymId;
    private Contact contact;
    private GymSettings settings;

    public GymInfo(String gymId, Contact contact, GymSettings settings) {
        this.gymId = gymId;
        this.contact = contact;
        this.settings = settings;
    }

    public String getGymId() {
        return gymId;
    }

    public Contact getContact() {
        return contact;
    }

    public GymSettings getSettings() {
        return settings;
    }
}
