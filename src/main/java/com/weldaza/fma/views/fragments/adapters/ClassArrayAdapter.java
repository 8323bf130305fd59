/*
 * Keeps an ordered map from each day's header text to that day's classes and flattens it into one
 * row list, each header followed by its classes, which the BaseAdapter methods read. Headers have
 * to be added through addSections before their classes: addAllItems files each class under the
 * header its start time formats to and drops it when no such header exists. Every change rebuilds
 * the row list and notifies the list view. A header row is drawn as a single bold line, and a
 * class row as two lines: the time and name, then the staff and state.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GymSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class schedule: a header row for each day, then that day's classes, each with its time,
 * name, staff and state.
 */
public class ClassArrayAdapter extends BaseAdapter {

    /**
     * These values are also view type indices, so they must stay below the 2 returned by
     * getViewTypeCount.
     */
    private static final int HEADER_ROW = 0;
    private static final int CLASS_ROW = 1;

    /**
     * Headers are the days in this format, as the provider names its sections.
     */
    private final DateFormat sectionFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private final Context context;
    private final boolean subsInRed;
    /**
     * LinkedHashMap keeps the headers in the order they were first added, and that is the order
     * the days appear in the list.
     */
    private final Map<String, List<ClassData>> sections = new LinkedHashMap<>();
    /**
     * The flattened form of sections, holding Strings for headers and ClassData for classes;
     * update rebuilds it whole.
     */
    private final List<Object> rows = new ArrayList<>();

    public ClassArrayAdapter(Context context, ArrayList<ClassData> classes, GymSettings settings, Boolean subsInRed) {
        this.context = context;
        // A null flag counts as false.
        this.subsInRed = subsInRed != null && subsInRed;
        addAllItems(classes);
    }

    public void clear() {
        // This removes the headers too, so addSections must run again before any classes can be
        // added.
        sections.clear();
        update();
    }

    public void addSections(String[] days) {
        for (String day : days) {
            // A day that is already present keeps its classes, and a day repeated in the array is
            // added only once.
            if (!sections.containsKey(day)) {
                sections.put(day, new ArrayList<ClassData>());
            }
        }
        update();
    }

    /**
     * Each class goes under its day's header; a class of a day with no header is not shown.
     */
    public void addAllItems(List<ClassData> classes) {
        for (ClassData classData : classes) {
            // The key is the start time in sectionFormat, such as "Monday / " followed by the
            // month and a two-digit day, and it must equal a header string exactly.
            List<ClassData> day = sections.get(sectionFormat.format(classData.getStartDateTime()));
            if (day != null) {
                // Nothing checks whether a class is already listed, so adding the same class twice
                // shows it twice.
                day.add(classData);
            }
        }
        update();
    }

    private void update() {
        // The rows are rebuilt from scratch so positions always match the current sections. For
        // example, two days with 2 and 0 classes give 4 rows: header, class, class, header.
        rows.clear();
        for (Map.Entry<String, List<ClassData>> section : sections.entrySet()) {
            rows.add(section.getKey());
            rows.addAll(section.getValue());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay the same across updates.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a ClassData is a header string.
        return rows.get(position) instanceof ClassData ? CLASS_ROW : HEADER_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling header rows keeps them from being tapped or selected.
        return getItemViewType(position) == CLASS_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (!(row instanceof ClassData)) {
            // A recycled view here is always a header TextView, because the list passes back only
            // views of the same type that getItemViewType reports.
            TextView header = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            header.setText((String) row);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            return header;
        }
        ClassData classData = (ClassData) row;
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(timeFormat.format(classData.getStartDateTime())
                + "  " + classData.getClassDescription().getName());
        TextView details = (TextView) view.findViewById(android.R.id.text2);
        String state = stateText(classData.getClassState());
        // The separator and state text appear only when stateText returns a value.
        details.setText(classData.getStaffName() + (state != null ? " · " + state : ""));
        // Substitute classes turn red only when the flag is set. Every other row is set back to
        // dark grey, which a recycled view needs.
        details.setTextColor(subsInRed && classData.isSubstitute() ? Color.RED : Color.DKGRAY);
        return view;
    }

    private String stateText(ClassData.ClassRowState state) {
        switch (state) {
            case CANCELED:
                return context.getString(R.string.canceled);
            case WAITLISTED:
                return context.getString(R.string.waitlisted);
            case FULL:
                return context.getString(R.string.full);
            case ENROLLED:
                return context.getString(R.string.enrolled);
            // Any other state shows no state text.
            default:
                return null;
        }
    }
}
