/*
 * Carries one location's settings from a SOAP query along with the base result status; the field
 * stays null until set.
 */
package com.weldaza.fma.model;

/**
 * The SOAP result with the locationSettings it found.
 */
public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

    private LocationMBOSettings locationSettings;

    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
    }
}
