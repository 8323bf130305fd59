package com.weldaza.fma.util;

import com.google.gson.Gson;

/**
 * Gson that never throws: what it cannot write is given as its toString.
 */
public class SafeGson {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (RuntimeException e) {
            return String.valueOf(object);
        }
    }
}
