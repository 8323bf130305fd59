package com.weldaza.fma.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * @return the strings with the separator between each two, e.g. "Mon - Wed"
     */
    public static String join(String[] strings, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(strings[i]);
        }
        return joined.toString();
    }
}
