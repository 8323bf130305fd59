/*
 * Looks up the header's three text views once, in the constructor. setupWithClassData then writes
 * into them the class name, the full date with start and end times, and the staff name.
 */
package com.weldaza.fma.views.fragments.helpers;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GymSettings;

import java.text.DateFormat;

/**
 * Fills a class screen's header: the class's name, its date and time, and its staff.
 */
public class ClassHeaderWithStaffHelper {

    private final TextView className;
    private final TextView classDateTime;
    private final TextView classStaff;

    public ClassHeaderWithStaffHelper(Fragment fragment, View view) {
        className = (TextView) view.findViewById(R.id.className);
        classDateTime = (TextView) view.findViewById(R.id.classDateTime);
        classStaff = (TextView) view.findViewById(R.id.classStaff);
    }

    /**
     * With subsInRed a substitute's name is shown in red.
     */
    public void setupWithClassData(ClassData classData, GymSettings settings, boolean subsInRed) {
        // Requires a class description and both start and end times, since they are read without
        // null checks.
        className.setText(classData.getClassDescription().getName());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // The date comes from the start only, followed by the start time, " - " and the end time.
        // A class ending on a later day therefore shows only the time of its end.
        classDateTime.setText(dateFormat.format(classData.getStartDateTime()) + " "
                + timeFormat.format(classData.getStartDateTime()) + " - " + timeFormat.format(classData.getEndDateTime()));
        classStaff.setText(classData.getStaffName());
        // The colour changes only for a substitute when subsInRed is set; otherwise the view keeps
        // the colour it already has.
        if (subsInRed && classData.isSubstitute()) {
            classStaff.setTextColor(Color.RED);
        }
    }
}
