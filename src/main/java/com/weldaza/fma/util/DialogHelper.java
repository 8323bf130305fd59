/*
 * Wraps dialog creation for one Activity. Static members create EngageDialog builders and show or
 * find a DialogFragment under one fixed tag. Instance methods show message, info and
 * don't-show-again dialogs. They also own a single modal ProgressDialog, which
 * showModalProgressDialog replaces and hideModalProgressDialog dismisses. The fragment methods
 * cast the Activity to FragmentActivity, so they need one.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.EngageDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.weldaza.fma.R;

/**
 * Shows the app's dialogs over an activity.
 */
public class DialogHelper {

    /**
     * Every fragment shown by showFragmentDialog uses this tag, and getDialogFragment searches for
     * it.
     */
    private static final String DIALOG_FRAGMENT_TAG = "DialogHelper.DIALOG_FRAGMENT";
    /**
     * Name of the private preferences file that holds the don't-show-again choices.
     */
    private static final String PREFERENCES = "DialogHelper";

    private final Activity activity;
    /**
     * Holds only the latest progress dialog; null when none is showing.
     */
    private ProgressDialog progressDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static EngageDialog.Builder getDialogBuilder(Context context) {
        return new EngageDialog.Builder(context);
    }

    /**
     * @return the dialog fragment showing over the activity, or null
     */
    public static DialogFragment getDialogFragment(Activity activity) {
        // Throws ClassCastException unless the activity is a FragmentActivity. Returns null when
        // no fragment has the tag or it is not a DialogFragment.
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(DIALOG_FRAGMENT_TAG);
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    public static void showFragmentDialog(Activity activity, DialogFragment dialogFragment) {
        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    /**
     * Shows the message with a "don't show again" button, which keeps that choice under the
     * key. Once it is chosen, the listener runs at once and nothing is shown.
     */
    public void showDoNotShowAgainDialog(int title, int message, final String prefKey,
            DialogInterface.OnDismissListener listener) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false, so a key that was never set shows the dialog.
        if (preferences.getBoolean(prefKey, false)) {
            // Called with a null dialog, so the listener must not rely on its argument.
            listener.onDismiss(null);
            return;
        }
        getDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply stores the choice asynchronously, keyed by prefKey, in the file
                        // shared by all such dialogs.
                        preferences.edit().putBoolean(prefKey, true).apply();
                    }
                })
                .setOnDismissListener(listener)
                .show();
    }

    public void showErrorDialog(Exception exception) {
        showErrorDialog(exception, null);
    }

    public void showErrorDialog(Exception exception, DialogInterface.OnClickListener listener) {
        // Shows the exception's own message text as the body, under a fixed error title.
        showMessageDialog(R.string.dialog_error_title, exception.getMessage(), listener);
    }

    public void showConnectionErrorDialog() {
        showConnectionErrorDialog(null);
    }

    public void showConnectionErrorDialog(DialogInterface.OnClickListener listener) {
        showMessageDialog(R.string.dialog_error_title, activity.getString(R.string.dialog_connection_error_message), listener);
    }

    public void showMissingBillingInformationDialog() {
        showMessageDialog(R.string.dialog_missing_billing_title, activity.getString(R.string.dialog_missing_billing_message), null);
    }

    /**
     * Not cancelable, so a non-null listener runs only through the OK button.
     */
    private void showMessageDialog(int title, String message, DialogInterface.OnClickListener listener) {
        getDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Reports through a dismiss listener rather than a click listener on OK. colorRes is a colour
     * resource id for the title background.
     */
    public void showInfoDialog(String title, String message, FontAwesomeIcons icon, int colorRes,
            DialogInterface.OnDismissListener listener) {
        getDialogBuilder(activity)
                .setTitle(title)
                .setTitleIcon(icon)
                .setTitleBackgroundColorResource(colorRes)
                .setType(EngageDialog.EngageDialogType.CUSTOM_DIALOG)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(listener)
                .show();
    }

    public void showModalProgressDialog() {
        showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    public void showModalProgressDialog(int message) {
        // Dismisses any earlier dialog first, so the field never loses track of one still showing.
        hideModalProgressDialog();
        // Indeterminate and not cancelable, so it stays until hideModalProgressDialog is called.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(message), true, false);
    }

    public void hideModalProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second hide call does nothing.
            progressDialog = null;
        }
    }
}
