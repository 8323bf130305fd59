package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio's contact: its name and the SOAP site and location it stands for.
 */
public class Contact implements Serializable {

    private String name;
    private String siteid;
    private String locationid;

    public Contact(String name, String siteid, String locationid) {
        this.name = name;
        this.siteid = siteid;
        this.locationid = locationid;
    }

    public String getName() {
        return name;
    }

    public String getSiteid() {
        return siteid;
    }

    public String getLocationid() {
        return locationid;
    }
}
