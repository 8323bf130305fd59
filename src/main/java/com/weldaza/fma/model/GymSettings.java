/*
 * Holds a studio's app settings. Only androidEnabled is a primitive; the other three are boxed so
 * that null can mean the server sent no value.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio's settings for the app.
 */
public class GymSettings implements Serializable {

    private boolean androidEnabled;
    private Boolean showWorkshopsInClassesTab;
    /**
     * Null when the server omitted it, so a caller that unboxes it into an int must check for null
     * first.
     */
    private Integer classesDaysAhead;
    private Boolean hideCanceledClasses;

    public GymSettings(boolean androidEnabled, Boolean showWorkshopsInClassesTab,
            Integer classesDaysAhead, Boolean hideCanceledClasses) {
        this.androidEnabled = androidEnabled;
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
        this.classesDaysAhead = classesDaysAhead;
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public Boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public Integer getClassesDaysAhead() {
        return classesDaysAhead;
    }

    public Boolean getHideCanceledClasses() {
        return hideCanceledClasses;
    }
}
