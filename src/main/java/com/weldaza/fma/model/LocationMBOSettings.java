package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The site's settings that shape the class lists.
 */
public class LocationMBOSettings implements Serializable {

    /**
     * Whether classes taught by a substitute are shown in red.
     */
    private boolean subsInRed;

    public LocationMBOSettings(boolean subsInRed) {
        this.subsInRed = subsInRed;
    }

    public boolean getSubsInRed() {
        return subsInRed;
    }
}
