package com.weldaza.fma.server.utils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Volley helpers for the studio servers.
 */
public class MBVolleyUtils {

    /**
     * @return the socket factory of the pinned request queue: the platform's, which checks the
     * servers' certificates against the system's trusted authorities
     */
    public static SSLSocketFactory getMboSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
