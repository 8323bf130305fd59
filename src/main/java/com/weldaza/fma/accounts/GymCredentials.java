package com.weldaza.fma.accounts;

/**
 * What signs a SOAP call: the app's source credentials and the site of the current studio.
 */
public class GymCredentials {

    private final String sourceName;
    private final String sourcePassword;
    private final String siteId;

    public GymCredentials(String sourceName, String sourcePassword, String siteId) {
        this.sourceName = sourceName;
        this.sourcePassword = sourcePassword;
        this.siteId = siteId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourcePassword() {
        return sourcePassword;
    }

    public String getSiteId() {
        return siteId;
    }
}
