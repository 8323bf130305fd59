/*
 * Shows each ReservationCellInfo in the platform's two-line list row, with the title on the first
 * line and the text on the second.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

/**
 * The booking screen's rows: each a title over its value.
 */
public class ReservationArrayAdapter extends ArrayAdapter<ReservationCellInfo> {

    public ReservationArrayAdapter(Context context, List<ReservationCellInfo> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the two-line layout, so only its two texts are replaced.
        // Inflating with attachToRoot false leaves adding the row to the list.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        ReservationCellInfo item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getText());
        return view;
    }
}
