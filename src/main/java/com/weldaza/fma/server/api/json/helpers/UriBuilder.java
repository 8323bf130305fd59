/*
 * Joins ids into the engage server's relative paths as they are, without encoding; for example,
 * owner id abc gives /owners/abc/gyms.
 */
package com.weldaza.fma.server.api.json.helpers;

/**
 * Builds the engage server's relative URIs.
 */
public class UriBuilder {

    public static String buildRelativeAllGymUri(String uuid) {
        return "/owners/" + uuid + "/gyms";
    }

    public static String buildRelativeCheckUserUri(String ownerId) {
        return "/owners/" + ownerId + "/apiuser";
    }

    public static String buildRelativeGymInfoUri(String studioId) {
        return "/gyms/" + studioId + "/info";
    }

    public static String buildRelativeDevicesUri() {
        return "/devices";
    }
}
