package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * The outcome of the start-up requests: the owner's gyms and what they mean for the app.
 */
public class InitResponse {

    public enum Status {
        HAS_MANY_GYMS,
        HAS_EXACTLY_A_GYM,
        NO_GYMS_AVAILABLE,
        API_USER_DISABLED
    }

    private Status status;
    private ArrayList<Gym> gyms;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }
}
