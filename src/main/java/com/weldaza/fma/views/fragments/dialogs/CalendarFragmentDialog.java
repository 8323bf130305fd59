/*
 * Wraps CalendarDatePickerDialog in a DialogFragment, starting at the year, month and day stored
 * in its arguments, and forwards the chosen date to a listener. The listener lives in a field
 * rather than the arguments, so after the fragment is recreated it is null until setListener is
 * called again.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

public class CalendarFragmentDialog extends DialogFragment implements
        CalendarDatePickerDialog.OnDateSetListener {

    private CalendarDatePickerDialog.OnDateSetListener listener;

    public static CalendarFragmentDialog newInstance(CalendarDatePickerDialog.OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {

        CalendarFragmentDialog frag = new CalendarFragmentDialog();
        Bundle args = new Bundle();
        frag.listener = callBack;
        // These keys are read back in onCreateDialog to set the picker's starting date.
        args.putInt("year", year);
        args.putInt("monthOfYear", monthOfYear);
        args.putInt("dayOfMonth", dayOfMonth);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        int year = args.getInt("year");
        int month = args.getInt("monthOfYear");
        int day = args.getInt("dayOfMonth");
        // Use the date passed in the arguments as the initial date in the picker
        return new CalendarDatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setListener(CalendarDatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(CalendarView view, int year, int monthOfYear,
            int dayOfMonth) {
        // With no listener set, the chosen date is dropped.
        if (listener != null) {
            listener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }
}
