package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A schedule tab of the site: a name and the program ids of its classes, e.g. "1,2".
 */
public class MBOTab implements Serializable {

    private Integer id;
    private String name;
    private String programIDs;

    public MBOTab(Integer id, String name, String programIDs) {
        this.id = id;
        this.name = name;
        this.programIDs = programIDs;
    }

    public String getProgramIDs() {
        return programIDs;
    }
}
