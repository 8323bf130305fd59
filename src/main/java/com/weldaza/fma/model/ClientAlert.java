package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An alert the site raises for its clients, such as billing information being required.
 */
public class ClientAlert implements Serializable {

    private String name;

    public ClientAlert(String name) {
        this.name = name;
    }
}
