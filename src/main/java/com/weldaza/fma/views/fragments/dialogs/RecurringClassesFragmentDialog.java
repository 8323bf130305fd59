/*
 * Builds a non-cancelable alert dialog whose message lists the given classes. Each class gets one
 * line, followed by an indented line for each of its messages. newInstance puts the title resource
 * and the classes in the fragment arguments and keeps both listeners in fields. onCreateDialog
 * reads the arguments back. It then wires all three buttons to one click listener, which sends the
 * neutral button to the share listener and the positive and negative buttons to the click
 * listener.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.util.DialogHelper;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The summary of a recurring booking: each class with its date and the server's messages about
 * it. The positive button adds the classes to the calendar, share reports to its listener, and
 * close goes back; the buttons report to the click listener.
 */
public class RecurringClassesFragmentDialog extends DialogFragment {

    /**
     * Keys of the arguments bundle: newInstance writes with them and onCreateDialog reads with
     * them.
     */
    private static final String ARG_TITLE = "RecurringClassesFragmentDialog.ARG_TITLE";
    private static final String ARG_CLASSES = "RecurringClassesFragmentDialog.ARG_CLASSES";

    private DialogInterface.OnClickListener listener;
    private EngageDialog.OnShareButtonClickListener shareListener;

    public static RecurringClassesFragmentDialog newInstance(int title, ArrayList<ClassData> classes,
            DialogInterface.OnClickListener listener, EngageDialog.OnShareButtonClickListener shareListener) {
        RecurringClassesFragmentDialog dialog = new RecurringClassesFragmentDialog();
        dialog.listener = listener;
        dialog.shareListener = shareListener;
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_CLASSES, classes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<ClassData> classes = getArguments().getParcelableArrayList(ARG_CLASSES);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        StringBuilder summary = new StringBuilder();
        for (ClassData classData : classes) {
            // A class without a description is named by its id, and a class without a start time
            // gets no date part. For example, a class with id 42, no description and no start time
            // gives the line "42", followed by its indented messages.
            summary.append(classData.getClassDescription() != null ? classData.getClassDescription().getName() : classData.getId())
                    .append(classData.getStartDateTime() != null ? ", " + format.format(classData.getStartDateTime()) : "")
                    .append('\n');
            // Each merged message goes on its own line under its class, indented by two spaces.
            for (String message : classData.getMergedMessages()) {
                summary.append("  ").append(message).append('\n');
            }
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button is the share button. With no share listener it calls nothing,
                // and with no click listener the positive and negative buttons call nothing.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    if (shareListener != null) {
                        shareListener.onShareButtonClick(dialog);
                    }
                } else if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        // Back presses and outside taps don't close it, so the user leaves through one of the
        // three buttons.
        setCancelable(false);
        // trim drops the newline after the last line, so the message doesn't end in a blank line.
        return DialogHelper.getDialogBuilder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMessage(summary.toString().trim())
                .setPositiveButton(R.string.add_to_calendar, buttons)
                .setNegativeButton(R.string.close, buttons)
                .setNeutralButton(R.string.share, buttons)
                .create();
    }
}
