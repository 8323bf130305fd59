/*
 * Holds one client's visit to a class, filled through setters; of its fields only the name can be
 * read back, since the class id, client and start and end times have no getters.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's visit to a class.
 */
public class Visit implements Serializable {

    private Integer classID;
    private Client client;
    private String name;
    private Date startDateTime;
    private Date endDateTime;

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
