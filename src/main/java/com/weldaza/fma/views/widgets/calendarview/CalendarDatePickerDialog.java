/*
 * Puts the app's CalendarView into an AlertDialog and listens to its day changes, keeping the last
 * selected year, month and day in fields. The constructor seeds those fields with the initial
 * date, so OK reports that date even if the user never taps a day. Cancel has no listener and only
 * closes the dialog.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * A dialog with a month calendar; OK reports the picked date to the listener.
 */
public class CalendarDatePickerDialog extends AlertDialog implements
        android.widget.CalendarView.OnDateChangeListener, DialogInterface.OnClickListener {

    /**
     * Told the date the user picked; the month counts from 0.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    private final OnDateSetListener listener;
    private final CalendarView calendarView;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public CalendarDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        super(context);
        this.listener = listener;
        calendarView = new CalendarView(context);
        Calendar calendar = Calendar.getInstance();
        // Calendar.set takes the same 0-based month as the listener, where 0 is January, and it
        // keeps the current time of day.
        calendar.set(year, monthOfYear, dayOfMonth);
        calendarView.setDate(calendar.getTimeInMillis());
        calendarView.setOnDateChangeListener(this);
        // setDate ran before this dialog became the listener, so the fields are filled by hand
        // with the starting date.
        onSelectedDayChange(calendarView, year, monthOfYear, dayOfMonth);
        setView(calendarView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onSelectedDayChange(android.widget.CalendarView view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is wired to this method, so which is not checked.
        if (listener != null) {
            listener.onDateSet(calendarView, year, monthOfYear, dayOfMonth);
        }
    }
}
