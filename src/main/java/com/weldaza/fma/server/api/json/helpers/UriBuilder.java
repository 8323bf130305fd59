package com.weldaza.fma.server.api.json.helpers;

/**
 * Builds the engage server's relative URIs.
 */
public class UriBuilder {

    public static String buildRelativeAllGymUri(String uuid) {
        return "/owners/" + uuid + "/gyms";
    }
}
