package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client's place on the waiting list of a class.
 */
public class WaitlistEntry implements Serializable {

    private Integer id;
    private Integer classID;

    public WaitlistEntry(Integer id, Integer classID) {
        this.id = id;
        this.classID = classID;
    }

    public Integer getClassID() {
        return classID;
    }
}
