/*
 * Shows a string list with checkboxes and reports the strings and their check flags when OK is
 * pressed. The flag array comes from saved state in onCreate or, failing that, from the arguments
 * in onCreateDialog. Each tap updates it in place, and onSaveInstanceState saves it again. The
 * listener lives only in a field, set by newInstance or setValueChangeListener, so it has to be
 * set again after the fragment is recreated.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.util.DialogHelper;

/**
 * A dialog that allows the user to choose various items
 */
public class MultipleStringItemsFragmentDialog extends DialogFragment {

    private static final String SAVE_SELECTED_ITEMS = "selectedItems";

    private String[] items;
    /**
     * One flag per entry of items, at the same index; the builder, the tap listener and the saved
     * state all use this one array.
     */
    private boolean[] checkedItems;

    public interface OnMultipleStringItemsFragmentDialogListener {
        void onPositiveClickFragmentDialog(String[] items, boolean[] checkedItems);
    }

    private OnMultipleStringItemsFragmentDialogListener valueChangeListener;

    public static MultipleStringItemsFragmentDialog newInstance(int title, String[] items,
            boolean[] selectedItems, OnMultipleStringItemsFragmentDialogListener listener) {

        MultipleStringItemsFragmentDialog frag = new MultipleStringItemsFragmentDialog();

        Bundle args = new Bundle();

        frag.valueChangeListener = listener;

        args.putInt("title", title);
        args.putStringArray("items", items);
        args.putBooleanArray("selectedItems", selectedItems);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before onCreateDialog runs, lets a recreated dialog keep the user's taps
        // instead of going back to the initial flags.
        if (savedInstanceState != null) {
            checkedItems = savedInstanceState.getBooleanArray(SAVE_SELECTED_ITEMS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(SAVE_SELECTED_ITEMS, checkedItems);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        items = b.getStringArray("items");
        // Keep the selection restored in onCreate, if any
        if (checkedItems == null) {
            checkedItems = b.getBooleanArray("selectedItems");
        }

        // The title is a string resource id, as stored by newInstance.
        builder.setTitle(b.getInt("title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (valueChangeListener != null) {
                            // The arrays themselves are passed, so the receiver sees the flags as
                            // they were last tapped.
                            valueChangeListener.onPositiveClickFragmentDialog(items, checkedItems);
                        }

                    }
                })

                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the tapped row's index into both arrays.
                        checkedItems[which] = isChecked;
                    }
                });

        return builder.create();
    }

    public void setValueChangeListener(OnMultipleStringItemsFragmentDialogListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

}
