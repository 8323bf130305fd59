package com.weldaza.fma.constants;

/**
 * Constants of this build of the app.
 */
public class ApplicationConstants {

    /**
     * The owner whose gyms this app shows.
     */
    public static final String OWNER_ID = "7d1c2b0e-5f43-4a8e-9a51-3c0f6e2d9b14";

    public static final String PKV_API_URI = "https://api.perkville.example";

    public static final String FLURRY_API_KEY = "FMAFLURRYSTUBKEY0000";

    public static final int CUSTOMIZATIONS_MAX_ITEMS_IN_QUICK_PICKER = 5;

    /**
     * The source credentials that sign every SOAP call.
     */
    public static final String SOAP_SOURCE_NAME = "FMAApp";
    public static final String SOAP_SOURCE_PASSWORD = "fma-source-password";
}
