/*
 * Shows a quick location switcher: the currently selected gym in a header with a favorite star,
 * and below it up to a fixed number of other gyms sorted by the favorite comparator. The gym list
 * comes from the arguments, and the selected gym comes from the Application singleton. Choosing a
 * row or the "other locations" button reports to the listener and dismisses, but only when a
 * listener is set; otherwise the tap does nothing. Starring the header or a row writes the
 * favorite flag through CredentialsManager and onto the Gym object.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.server.api.json.helpers.GymLocationComparator;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.IconValueHelper;
import com.weldaza.fma.views.fragments.adapters.QuickPickerItemArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A dialog for selecting from a list of favorited locations or all locations quickly
 */
public class QuickPickerDialogFragment extends DialogFragment implements QuickPickerItemArrayAdapter.PickerItemListener {

    private static final String ARGS_LOCATION_LIST = "QuickPickerDialogFragment.ARGS_LOCATION_LIST";

    public interface QuickPickerDialogFragmentListener {

        void onClickOtherLocationsButton();
        void onSaveGymSelected(String id);

    }

    /**
     * Not stored in the arguments, so after the fragment is recreated it stays null until
     * setListener is called.
     */
    private QuickPickerDialogFragmentListener mListener;

    private TextView selectedItemTitle;
    private TextView selectedItemSubtitle;
    private CheckBox selectedItemStar;

    public static QuickPickerDialogFragment newInstance(ArrayList<Gym> locations) {

        QuickPickerDialogFragment dialog = new QuickPickerDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARGS_LOCATION_LIST, locations);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        ArrayList<Gym> gyms = getArguments().getParcelableArrayList(ARGS_LOCATION_LIST);
        ArrayList<Gym> pickerLocations = new ArrayList<Gym>();

        Gym selectedLocation = Application.getInstance().getSelectedGym();
        // Relies on Gym equality; the selected gym is taken out of the list so that it appears
        // only in the header.
        gyms.remove(selectedLocation);

        // Sorts the list by favorite status
        Collections.sort(gyms, GymLocationComparator.getComparatorByFavorite(selectedLocation));

        // Keeps the first min(size, limit) gyms: with 12 other gyms and a limit of 8, rows 0 to 7
        // are shown.
        for (int i = 0; i < Math.min(gyms.size(), ApplicationConstants.CUSTOMIZATIONS_MAX_ITEMS_IN_QUICK_PICKER); i++) {
            pickerLocations.add(gyms.get(i));
        }

        LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_quick_picker, (ViewGroup) getView(), false);

        Button otherLocationsButton = (Button) v.findViewById(R.id.pickerOtherLocations);

        // Counts the list after the selected gym was removed, so the button appears only when some
        // gyms were left out, as with 12 gyms against a limit of 8.
        if (gyms.size() > ApplicationConstants.CUSTOMIZATIONS_MAX_ITEMS_IN_QUICK_PICKER) {
            otherLocationsButton.setVisibility(View.VISIBLE);
        } else {
            otherLocationsButton.setVisibility(View.GONE);
        }

        FMAButtonHelper.setButtonBackgroundColor(otherLocationsButton, ContextCompat.getColor(getContext(), R.color.neutralAction));

        otherLocationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing and the dialog stays open.
                if (mListener != null) {
                    dismiss();
                    mListener.onClickOtherLocationsButton();
                }
            }
        });

        selectedItemTitle = (TextView) v.findViewById(R.id.pickerTitle);
        selectedItemSubtitle = (TextView) v.findViewById(R.id.pickerSubtitle);
        selectedItemStar = (CheckBox) v.findViewById(R.id.pickerStar);

        // The star background is built from a themed context
        ContextThemeWrapper themedContext = new ContextThemeWrapper(selectedItemStar.getContext(),
                R.style.QuickPickerCheckboxStarsSelected);

        // View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            selectedItemStar.setBackgroundDrawable(IconValueHelper.getQuickPickerStateListDrawable(themedContext, R.dimen.quickPickerStarIconSize));
        } else {
            selectedItemStar.setBackground(IconValueHelper.getQuickPickerStateListDrawable(themedContext, R.dimen.quickPickerStarIconSize));
        }

        // The listener is attached before updateSelectedLocation sets the star, so that first
        // setChecked also calls updateFavorite if it changes the star's state.
        selectedItemStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selected gym is looked up when the star is toggled rather than captured when
                // the dialog is built.
                Gym selectedLocation = Application.getInstance().getSelectedGym();
                CredentialsManager.getInstance(QuickPickerDialogFragment.this.getContext()).updateFavorite(selectedLocation.getId(),
                        isChecked);
                selectedLocation.setFavorite(isChecked);
            }
        });

        RecyclerView itemsListView = (RecyclerView) v.findViewById(android.R.id.list);
        QuickPickerItemArrayAdapter arrayAdapter = new QuickPickerItemArrayAdapter(this.getContext(), pickerLocations, this);
        itemsListView.setAdapter(arrayAdapter);

        builder.setTitle(R.string.switch_studio);
        builder.setView(v);
        builder.setCanceledOnTouchOutside(true);

        // Needs the three header fields assigned above.
        updateSelectedLocation();

        return builder.create();
    }

    /**
     * Fills the header from the Application's selected gym.
     */
    private void updateSelectedLocation() {
        Gym selectedLocation = Application.getInstance().getSelectedGym();
        selectedItemTitle.setText(selectedLocation.getStudio());
        selectedItemSubtitle.setText(selectedLocation.getState());
        selectedItemStar.setChecked(selectedLocation.isFavorite());
    }

    @Override
    public void itemChecked(QuickPickerItemArrayAdapter adapter, int position, boolean isChecked) {
        // The position indexes the adapter's list, which is pickerLocations.
        Gym checkedGym = adapter.getItem(position);
        CredentialsManager.getInstance().updateFavorite(checkedGym.getId(), isChecked);
        checkedGym.setFavorite(isChecked);
    }

    @Override
    public void itemSelected(Gym selectedItem) {
        if (mListener != null) {
            // The id is delivered before the dialog is dismissed; the "other locations" handler
            // dismisses first.
            mListener.onSaveGymSelected(selectedItem.getId());
            dismiss();
        }
    }

    public QuickPickerDialogFragmentListener getListener() {
        return mListener;
    }

    public void setListener(QuickPickerDialogFragmentListener mListener) {
        this.mListener = mListener;
    }
}
