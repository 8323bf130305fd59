package com.weldaza.fma.util;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorHelper {

    /**
     * @return the colour with its alpha multiplied by the factor, e.g. 0.8 of opaque gives 204
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
