/*
 * Shows a dialog with two NumberPicker wheels, one for the every_types array and one for the
 * every_amount array, and reports the two selected strings when OK is pressed. Each wheel starts
 * at the entry equal to the string passed to newInstance. Wheel moves update positionType and
 * positionAmount, and onSaveInstanceState saves those positions and both arrays. On recreation,
 * the saved values override the argument-based positions. On OK, the confirmed strings are also
 * written back into the arguments, so a recreated dialog starts at them.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

public class EveryMonthWeekWheelDialogFragment extends DialogFragment {

    private static final String ARGS_INITIAL_TYPE = "ARGS_INITIAL_TYPE";
    private static final String ARGS_INITIAL_AMOUNT = "ARGS_INITIAL_AMOUNT";
    /**
     * A string resource id, not text; it is passed to builder.setTitle.
     */
    private static final String ARGS_TITLE = "ARGS_TITLE"; // resource id
    private static final String SAVED_INSTANCE_POSITION_TYPE = "EveryMonthWeekWheelDialogFragment.SAVED_INSTANCE_POSITION_TYPE";
    private static final String SAVED_INSTANCE_POSITION_AMOUNT = "EveryMonthWeekWheelDialogFragment.SAVED_INSTANCE_POSITION_AMOUNT";
    private static final String SAVED_INSTANCE_TYPES = "EveryMonthWeekWheelDialogFragment.SAVED_INSTANCE_TYPES";
    private static final String SAVED_INSTANCE_AMOUNTS = "EveryMonthWeekWheelDialogFragment.SAVED_INSTANCE_AMOUNTS";
    
    /**
     * Not kept in the arguments, so it is null after recreation until setValueChangeListener is
     * called again.
     */
    private OnEveryMonthWeekValueChangedListener valueChangeListener;
    
    private String[] everyTypeItems;
    private String[] everyAmountItems;
    
    /**
     * Index into everyTypeItems; it stays 0 when no entry matches the initial type.
     */
    private int positionType;
    private int positionAmount;


    /**
     * title is a string resource id used as the dialog title. The initial amount and type are
     * matched against the resource arrays by exact string.
     */
    public static EveryMonthWeekWheelDialogFragment newInstance(int title, String initialAmount,
            String initialType, OnEveryMonthWeekValueChangedListener onValueChangeListener) {

        EveryMonthWeekWheelDialogFragment frag = new EveryMonthWeekWheelDialogFragment();
        Bundle args = new Bundle();
        frag.valueChangeListener = onValueChangeListener;
        args.putInt(ARGS_TITLE, title);
        args.putString(ARGS_INITIAL_AMOUNT, initialAmount);
        args.putString(ARGS_INITIAL_TYPE, initialType);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Resources res = getResources();
    	// Loaded in onCreate, which runs before onCreateDialog reads them.
    	everyTypeItems = res.getStringArray(R.array.every_types);			
    	everyAmountItems = res.getStringArray(R.array.every_amount);		
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(this.getActivity());
        LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.every_month_week_picker, (ViewGroup) getView(), false);

        // A missing or null argument falls back to the first entry of each array.
        String initialType = args.getString(ARGS_INITIAL_TYPE, everyTypeItems[0]);
        String initialAmount = args.getString(ARGS_INITIAL_AMOUNT, everyAmountItems[0]);
        // Exact string match only; if the initial type is not in the array, positionType keeps its
        // current value, which is 0 on a new fragment, and the wheel starts at the first entry.
        for (int i = 0; i < everyTypeItems.length; i++) {
            if (initialType.equals(everyTypeItems[i])) {
                positionType = i;
                break;
            }     	
        }
        for (int i = 0; i < everyAmountItems.length; i++) {
            if (initialAmount.equals(everyAmountItems[i])) {
            	positionAmount = i;
                break;
            }     	
        }        

        // Saved state wins over the argument-based positions found above.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_POSITION_TYPE)) {
            	positionType = savedInstanceState.getInt(SAVED_INSTANCE_POSITION_TYPE);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_POSITION_AMOUNT)) {
            	positionAmount = savedInstanceState.getInt(SAVED_INSTANCE_POSITION_AMOUNT);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_TYPES)) {
                everyTypeItems = savedInstanceState.getStringArray(SAVED_INSTANCE_TYPES);
            }            
            if (savedInstanceState.containsKey(SAVED_INSTANCE_AMOUNTS)) {
            	everyAmountItems = savedInstanceState.getStringArray(SAVED_INSTANCE_AMOUNTS);
            }
        }

        NumberPicker typePicker = (NumberPicker) view.findViewById(R.id.wheel);
        typePicker.setMinValue(0);
        // The picker's value is the array index, and setDisplayedValues shows the matching string,
        // so the range runs from 0 to length - 1.
        typePicker.setMaxValue(everyTypeItems.length - 1);
        typePicker.setDisplayedValues(everyTypeItems);
        typePicker.setValue(positionType);
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

        	@Override
        	public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
        		// Every scroll is recorded, but only the OK button reports a value.
        		positionType = newVal;
        	}

        });
        
        NumberPicker amountPicker = (NumberPicker) view.findViewById(R.id.wheel2);
        amountPicker.setMinValue(0);
        amountPicker.setMaxValue(everyAmountItems.length - 1);
        amountPicker.setDisplayedValues(everyAmountItems);
        amountPicker.setValue(positionAmount);
        amountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

        	@Override
        	public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
        		positionAmount = newVal;
        	}

        });        

        builder.setTitle(args.getInt(ARGS_TITLE));
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    Bundle args = EveryMonthWeekWheelDialogFragment.this.getArguments();
                    // Writes the confirmed values back into the arguments, so a later recreation
                    // of this dialog starts at them instead of the original values.
                    args.putString(ARGS_INITIAL_AMOUNT, everyAmountItems[positionAmount]);
                    args.putString(ARGS_INITIAL_TYPE, everyTypeItems[positionType]);

                    if (valueChangeListener != null) {
                        // Type comes first, then amount, matching the interface's parameter order.
                        valueChangeListener.onSingleValueChanged(
                        		everyTypeItems[positionType],
                                everyAmountItems[positionAmount]);
                    }
                }
            }
        });

        builder.setView(view);
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateDialog so the wheels keep their positions across recreation.
        outState.putInt(SAVED_INSTANCE_POSITION_TYPE, positionType);
        outState.putInt(SAVED_INSTANCE_POSITION_AMOUNT, positionAmount);
        outState.putStringArray(SAVED_INSTANCE_TYPES, everyTypeItems);
        outState.putStringArray(SAVED_INSTANCE_AMOUNTS, everyAmountItems);
    }    


    public void setValueChangeListener(OnEveryMonthWeekValueChangedListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * The callback interface used to indicate the user confirmed the selected type and amount
     * (they clicked on the OK button).
     */
    public interface OnEveryMonthWeekValueChangedListener {

        /**
         * Called when the user confirms the selection
         * @param type the selected entry of the type wheel
         * @param amount the selected entry of the amount wheel
         */
        void onSingleValueChanged(String type, String amount);
    }
}
