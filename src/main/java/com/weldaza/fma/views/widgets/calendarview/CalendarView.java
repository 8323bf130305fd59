package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;

/**
 * The month calendar the app's date pickers show.
 */
public class CalendarView extends android.widget.CalendarView {

    public CalendarView(Context context) {
        super(context);
    }
}
