/*
 * Shows one line of text: a check-in prompt naming the visit when the arguments carry one under
 * ARG_VISIT_CHECK_IN, and otherwise the my-classes title.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Visit;

/**
 * The client's classes; a geofence check-in opens it with the visit to check in to.
 */
public class ProfileMyClassesFragment extends FMAFragment {

    /**
     * Senders must put the visit under exactly this key; a Visit stored under any other key is not
     * found.
     */
    public static final String ARG_VISIT_CHECK_IN = "GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // Missing arguments and a missing visit both fall through to the my-classes text.
        Visit visit = getArguments() != null ? (Visit) getArguments().getSerializable(ARG_VISIT_CHECK_IN) : null;
        view.setText(visit != null ? getString(R.string.check_in_to, visit.getName()) : getString(R.string.my_classes));
        return view;
    }
}
