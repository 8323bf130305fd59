package com.weldaza.fma.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A row of a choice list that shows whether it is checked. As a radio row a tap never unchecks
 * it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int CHECKED_COLOR = 0xFFBBDEFB;

    private boolean checked;
    private boolean radio;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadio() {
        radio = true;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? CHECKED_COLOR : 0);
    }

    @Override
    public void toggle() {
        if (!radio || !checked) {
            setChecked(!checked);
        }
    }
}
