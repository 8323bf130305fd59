/*
 * Builds a button background with one drawable per state: the colour at 70% brightness while
 * pressed, the colour passed through ColorHelper.adjustAlpha with 0.4 while disabled, and the
 * plain colour otherwise.
 */
package com.weldaza.fma.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Colours the app's buttons.
 */
public class FMAButtonHelper {

    /**
     * The button takes the colour, darker while pressed and faded while disabled.
     */
    public static void setButtonBackgroundColor(Button button, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value (brightness) channel is scaled, so a value of 1.0 becomes 0.7 while hue
        // and saturation stay the same.
        hsv[2] *= 0.7f;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(hsv)));
        background.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(ColorHelper.adjustAlpha(color, 0.4f)));
        // The empty state set matches every state, so it has to be added last: StateListDrawable
        // uses the first entry that matches, and adding this one earlier would hide the pressed
        // and disabled looks.
        background.addState(new int[0], new ColorDrawable(color));
        button.setBackground(background);
    }
}
