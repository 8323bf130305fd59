/*
 * Utilities for Calendar values and the device calendar. The two time-of-day setters change a
 * Calendar in place to the start or the end of its current day. addClassesToCalendar writes one
 * event per class through the ContentResolver, then shows a confirmation dialog built by
 * DialogHelper.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar helpers: times of day, and the device calendar.
 */
public class CalendarHelper {

    public static void setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Uses getActualMaximum for each field, so on a GregorianCalendar the result is 23:59:59.999
     * of the same day.
     */
    public static void setToMaximumTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
    }

    /**
     * Inserts an event for each class into the device's first calendar (WRITE_CALENDAR must be
     * granted), then says so in a dialog whose button runs the listener.
     */
    public static void addClassesToCalendar(Activity activity, List<ClassData> classes,
            DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        // Fallback id used when the query returns a null cursor or no rows.
        long calendarId = 1;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            // Takes the first row, in whatever order the provider returns.
            if (cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
            // Closed as soon as the id is read, before any insert.
            cursor.close();
        }
        for (ClassData classData : classes) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // Each class needs a non-null ClassDescription and both dates here.
            event.put(CalendarContract.Events.TITLE, classData.getClassDescription().getName());
            event.put(CalendarContract.Events.DTSTART, classData.getStartDateTime().getTime());
            event.put(CalendarContract.Events.DTEND, classData.getEndDateTime().getTime());
            // DTSTART and DTEND are absolute milliseconds; the zone id goes with them as the
            // event's time zone.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        }
        // Shown only after all inserts. It is not cancelable, so the OK button is the only way out
        // and the listener always gets its click.
        DialogHelper.getDialogBuilder(activity)
                .setMessage(R.string.classes_added_to_calendar)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }
}
