package com.weldaza.fma.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * Icon drawables of the app's controls.
 */
public class IconValueHelper {

    /**
     * @return a star for a checkbox: filled in the theme's text colour when checked, an outline
     * in grey when not, of the dimension's size
     */
    public static StateListDrawable getQuickPickerStateListDrawable(Context context, int dimen) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] {android.R.attr.textColor});
        int checkedColor = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        int size = context.getResources().getDimensionPixelSize(dimen);
        StateListDrawable stars = new StateListDrawable();
        stars.addState(new int[] {android.R.attr.state_checked},
                new IconDrawable(context, FontAwesomeIcons.fa_star).color(checkedColor).sizePx(size));
        stars.addState(new int[0], new IconDrawable(context, FontAwesomeIcons.fa_star_o).color(Color.GRAY).sizePx(size));
        return stars;
    }
}
