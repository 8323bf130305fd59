package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A location of the studio's site; latitude and longitude are null when unknown.
 */
public class Location implements Serializable {

    private Integer id;
    private String name;
    private Double latitude;
    private Double longitude;

    public Location(Integer id, String name, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Integer getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
