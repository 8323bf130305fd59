package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;

/**
 * HTTP helpers.
 */
public class HttpUtil {

    /**
     * @return the User-Agent the app sends, e.g. "FMA/1.0 (Android 15)"
     */
    public static String getUserAgent() {
        return "FMA/" + Application.APP_VERSION + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
