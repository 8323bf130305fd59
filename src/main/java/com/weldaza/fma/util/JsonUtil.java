package com.weldaza.fma.util;

import com.weldaza.fma.exception.ApplicationException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers for the engage server's answers.
 */
public class JsonUtil {

    /**
     * The engage server reports a failure as an entry {"error": message, "code": code} in the
     * array it answers.
     *
     * @throws ApplicationException with the message and code of the first error entry
     */
    public static void throwExceptionIfError(JSONArray json) throws ApplicationException {
        for (int i = 0; i < json.length(); i++) {
            JSONObject entry = json.optJSONObject(i);
            if (entry != null && entry.has("error")) {
                String message = entry.optString("error");
                throw new ApplicationException(message, null, entry.optString("code"), message);
            }
        }
    }
}
