/*
 * Gives fragments the application singleton and a DialogHelper, which is created for the hosting
 * activity the first time it is asked for.
 */
package com.weldaza.fma.views.fragments;

import android.support.v4.app.Fragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.DialogHelper;

/**
 * Base of the app's fragments.
 */
public class FMAFragment extends Fragment {

    private DialogHelper dialogHelper;

    public Application getFMAApplication() {
        return Application.getInstance();
    }

    public DialogHelper getDialogHelper() {
        // Created on the first call, so the fragment must be attached by then; the helper keeps
        // the activity it was made with.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }
}
