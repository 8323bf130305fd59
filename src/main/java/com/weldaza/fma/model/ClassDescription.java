package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * What a class is: its name, and whether it is a workshop.
 */
public class ClassDescription implements Serializable {

    private Integer id;
    private String name;
    private boolean workshop;

    public ClassDescription(Integer id, String name, boolean workshop) {
        this.id = id;
        this.name = name;
        this.workshop = workshop;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isWorkshop() {
        return workshop;
    }
}
