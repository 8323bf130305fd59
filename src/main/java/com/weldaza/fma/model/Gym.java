/*
 * Holds one gym from the engage server, identified by its id alone. equals and hashCode use only
 * the id, so the favourite flag and the names never affect set or map lookups. The gym crosses
 * Android parcels by writing itself as one Serializable value, so the favourite flag travels along
 * with the other fields.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A gym (studio) of the owner, as the engage server lists it.
 */
public class Gym implements Parcelable, Serializable {

    private String id;
    private String studio;
    private String state;
    /**
     * The constructor does not set this, so each new gym starts as not a favourite.
     */
    private boolean favorite;

    public Gym(String id, String studio, String state) {
        this.id = id;
        this.studio = studio;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getStudio() {
        return studio;
    }

    public String getState() {
        return state;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Two gyms are the same gym when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Gym && id != null && id.equals(((Gym) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object, favourite flag included, as one serialized value;
        // createFromParcel reads it back as a new object.
        dest.writeSerializable(this);
    }

    public static final Creator<Gym> CREATOR = new Creator<Gym>() {
        @Override
        public Gym createFromParcel(Parcel source) {
            return (Gym) source.readSerializable();
        }

        @Override
        public Gym[] newArray(int size) {
            return new Gym[size];
        }
    };
}
