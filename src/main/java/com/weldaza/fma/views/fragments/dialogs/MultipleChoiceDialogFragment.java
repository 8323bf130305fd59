/*
 * Shows a list of NameableInterface items as checkable rows, in single- or multiple-choice
 * ListView mode, and hands the checked ones to a callback when OK is pressed. newInstance stores
 * the title, items, preselection and mode in the arguments. onCreateDialog reads them back, builds
 * the adapter and checks each row that equals a preselected item. While the dialog is open, the
 * ListView's own checked state is the selection: row taps, the "all" checkbox and its label all
 * write to it, and getSelectedItems reads it back on OK. In multiple mode, row taps keep the "all"
 * checkbox in step with the rows.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog that allows the user to choose various items. If no items are
 * initially selected, will initialize with all items selected. If items are
 * initially selected, will initialize with those items pre-selected, and will
 * return a value only if you choose more than 0 items
 */
public class MultipleChoiceDialogFragment<T extends MultipleChoiceDialogFragment.NameableInterface> extends DialogFragment {
    private ListView itemListView;
    /**
     * Rows shown by the adapter; after a successful OK this field is replaced by the checked
     * subset.
     */
    private ArrayList<T> items;
    /**
     * Items to check when the dialog opens; taps never update it, because the current selection is
     * read from the ListView.
     */
    private ArrayList<T> selectedItems;
    /**
     * A ListView choice mode constant: CHOICE_MODE_SINGLE shows radio rows and hides the "all"
     * controls, and any other value takes the multiple-choice path.
     */
    private int choiceMode;
    private ArrayAdapter<T> adapter;
    private OnDialogItemSelectedListener<T> onSuccessCallback;
    /**
     * Kept as a field so that row click listeners can clear or set it as rows change.
     */
    private CheckBox allItemsCheckbox;
    private static final String KEY_ITEMS = "key_items";
    private static final String KEY_SELECTED_ITEMS = "key_selected_items";
    private static final String KEY_CHOICE_MODE = "key_choice_mode";
    private static final String KEY_TITLE = "key_title";

    /**
     * Whether window is canceled when user touches outside of it
     */
    private boolean canceledOnTouchOutside = false;

    /**
     * Receives the checked items in list order after OK.
     */
    public interface OnDialogItemSelectedListener<T> {
        void onDialogItemsSelected(List<T> selectedItems);
    }

    /**
     * The returned name becomes the row label and is passed through Html.fromHtml, so any markup
     * in it is interpreted.
     */
    public interface NameableInterface {
        String getName();
    }

    /**
     * The callback is held only in a field, not in the arguments, so a recreated dialog has none
     * and OK calls nothing back. Both lists must be Serializable because they are cast and stored
     * in the Bundle.
     */
    public static MultipleChoiceDialogFragment newInstance(String title, List<?> items, List<?> selectedItems, int choiceMode, OnDialogItemSelectedListener onSuccessCallback) {
        MultipleChoiceDialogFragment dialogFragment = new MultipleChoiceDialogFragment();
        dialogFragment.onSuccessCallback = onSuccessCallback;
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putSerializable(KEY_ITEMS, (Serializable) items);
        args.putSerializable(KEY_SELECTED_ITEMS, (Serializable) selectedItems);
        args.putInt(KEY_CHOICE_MODE, choiceMode);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MultipleChoiceDialogFragment() {
        super();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.FMAAlertDialogTheme);

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        Bundle bundle = getArguments();
        if (null != bundle) {
            // These are unchecked casts: the lists come back as whatever was stored, and their
            // elements are only assumed to be T.
            List<T> items = (List<T>) bundle.getSerializable(KEY_ITEMS);
            this.items = new ArrayList<>();
            if (null != items) {
                this.items.addAll(items);
            }
            List<T> selectedItems = (List<T>) bundle.getSerializable(KEY_SELECTED_ITEMS);
            if (null != selectedItems) {
                this.selectedItems = new ArrayList<>(selectedItems);
            }
            this.choiceMode = bundle.getInt(KEY_CHOICE_MODE);
            // For example, with items [A, B, C] and no preselection, all three rows start checked,
            // and the "all" box is ticked because the sizes match.
            if (this.items == null) {
                throw new IllegalArgumentException("A list must be provided");
            } else if (selectedItems == null || selectedItems.size() == 0) {
                // Initially, assume that all items are selected
                this.selectedItems = new ArrayList<>(this.items);
                // Collections.copy needs a destination at least as long as the source, which the
                // copy constructor above guarantees; here it writes the same elements back.
                Collections.copy(this.selectedItems, this.items);
            }
            builder.setTitle(bundle.getString(KEY_TITLE));
        }

        builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When at least one row is checked, the items field is replaced by that selection
                // and the callback, if there is one, receives it.
                ArrayList<T> selectedItems = getSelectedItems();
                // The selection is read from the ListView at click time: with rows A, B, C and
                // only B checked, the callback gets [B] and items becomes [B].
                if (selectedItems.size() > 0) {
                    MultipleChoiceDialogFragment.this.items = getSelectedItems();
                    if (onSuccessCallback != null) {
                        onSuccessCallback.onDialogItemsSelected(items);
                    }

                    dismiss();
                } else if (null != MultipleChoiceDialogFragment.this.items && false == MultipleChoiceDialogFragment.this.items.isEmpty()) {

                    // When rows exist but none is checked, only a message is shown, worded by
                    // choice mode; neither dismiss nor the callback is called.
                    if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item_single, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                } else {
                    // An empty list has nothing to choose from, so OK just dismisses.
                    dismiss();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_multiple_choice_list, (ViewGroup) getView(), false);

        allItemsCheckbox  = (CheckBox) v.findViewById(R.id.allStaffCheckbox);
        itemListView = (ListView) v.findViewById(R.id.staffListView);
        TextView allItemsLabel = (TextView) v.findViewById(R.id.allStaffLabel);
        View topDivider = v.findViewById(R.id.topDiv);

        // Rows are inflated from view_select_multiple_list_item and reused through convertView;
        // the layout id passed to the constructor is not used by this getView.
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View v = convertView;
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.view_select_multiple_list_item, parent, false);
                }

                T item = getItem(position);
                TextView staffName = (TextView) v.findViewById(R.id.staffNameLabel);
                // A null item shows an empty label.
                staffName.setText(Html.fromHtml(item != null ? item.getName() : ""));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Unchecking any row clears the "all" box, and checking a row ticks it
                        // once every row is checked; for example, with 4 rows and 3 checked,
                        // checking the fourth gives a count of 4 and ticks it.
                        CheckableRelativeLayout checkableRow = (CheckableRelativeLayout) v;
                        if (checkableRow.isChecked()) {
                            itemListView.setItemChecked((Integer) v.getTag(), false);
                            allItemsCheckbox.setChecked(false);
                        } else {
                            itemListView.setItemChecked((Integer) v.getTag(), true);
                            if (itemListView.getCheckedItemCount() == adapter.getCount()) {
                                allItemsCheckbox.setChecked(true);
                            }
                        }

                    }
                });

                // The listeners read the position from the tag at click time, so a reused row acts
                // on the position it was last bound to.
                v.setTag(position);

                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {

                    ((CheckableRelativeLayout) v).setRadio();

                    // Captured when the row is bound, not when it is tapped.
                    final int currentSelection = itemListView.getSelectedItemPosition();

                    // A View holds one click listener, so in single mode this replaces the toggle
                    // listener set above; a tap only checks the row, and ListView single mode
                    // clears the previous check.
                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if ((Integer) v.getTag() != currentSelection) {
                                itemListView.setItemChecked((Integer) v.getTag(), true);
                            }

                        }
                    });
                }

                return v;
            }


        };

        itemListView.setAdapter(adapter);
        itemListView.setChoiceMode(choiceMode);

        // Single mode checks the row that equals the first preselected item; with no preselection
        // that list holds every item, so row 0 is checked.
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
            allItemsCheckbox.setVisibility(View.GONE);
            allItemsLabel.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            for (int i = 0; i < adapter.getCount(); i++) {
                if (items.get(i).equals(selectedItems.get(0))) {
                    itemListView.setItemChecked(i, true);
                }
            }

        } else {

            for (int i = 0; i < adapter.getCount(); i++) {

                // Each row is compared by equals against every preselected item, so preselected
                // items that are not in the list check nothing.
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (items.get(i).equals(selectedItems.get(j))) {
                        itemListView.setItemChecked(i, true);
                    }
                }
            }

            // The box starts ticked when the preselected list is as long as the row list, for
            // example 3 preselected items in a 3-row list.
            if (selectedItems.size() == items.size()) {
                allItemsCheckbox.setChecked(true);
            }
        }

        // all items checkbox
        allItemsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The checkbox has already flipped when its click listener runs, so isChecked is
                // the new state and every row is set to match it.
                if (cb.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        itemListView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        itemListView.setItemChecked(i, false);
                    }
                }
            }
        });

        // all items label
        allItemsLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // toggle() changes the checkbox without firing its click listener, so the label
                // runs the same loop itself.
                allItemsCheckbox.toggle();

                if (allItemsCheckbox.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        itemListView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        itemListView.setItemChecked(i, false);
                    }
                }

            }
        });

        builder.setView(v);

        return builder.create();
    }

    private ArrayList<T> getSelectedItems() {

        ArrayList<T> retVal = new ArrayList<T>();

        // Positions with no entry count as unchecked through the false default.
        SparseBooleanArray checkedPositions = itemListView.getCheckedItemPositions();

        // Walks the adapter positions in order, so the result keeps the list order.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedPositions.get(i, false)) {
                retVal.add(adapter.getItem(i));
            }
        }

        return retVal;
    }

    /**
     * Must be called before onCreateDialog runs, since the builder reads this field only there.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

}
