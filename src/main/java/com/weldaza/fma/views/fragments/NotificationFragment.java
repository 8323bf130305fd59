/*
 * Shows a single TextView holding the notifications string. The view is built in code without a
 * layout and uses no arguments or saved state.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;

/**
 * The screen a push notification opens.
 */
public class NotificationFragment extends FMAFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(R.string.notifications);
        return view;
    }
}
