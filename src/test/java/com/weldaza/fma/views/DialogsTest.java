/*
 * Drives each dialog fragment and the do-not-show-again dialog inside a real
 * MainNavigationActivity, then checks what each one hands back to its callback. Every dialog goes
 * through show, which commits the fragment and returns its Dialog, and click, which presses a
 * button. Both helpers idle the main looper so that posted work has run before the asserts.
 * Callback results land in small arrays or in the chosen field, because a lambda cannot assign a
 * local variable.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.dialogs.CalendarFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.MultipleStringItemsFragmentDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ActivityController<MainNavigationActivity> controller;
    private MainNavigationActivity activity;

    /**
     * Smallest item the multiple-choice fragment accepts: it gives a display name and is
     * Serializable, so it can travel with the list passed to newInstance.
     */
    static class Staff implements MultipleChoiceDialogFragment.NameableInterface, Serializable {
        private final String name;

        Staff(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private final Staff ana = new Staff("Ana");
    private final Staff ben = new Staff("Ben");
    private final Staff cleo = new Staff("Cleo");
    /**
     * Set only by the callback from showChoice, so it stays null in any test where that callback
     * never runs. JUnit builds a fresh instance for each test, so it starts out null every time.
     */
    private List<Staff> chosen;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // one test can recreate the activity.
        controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idling before the lookup lets the fragment transaction commit, so getDialog() is non-null;
     * the assertSame checks that DialogHelper finds this exact fragment.
     */
    private Dialog show(DialogFragment dialogFragment) {
        DialogHelper.showFragmentDialog(activity, dialogFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialogFragment, DialogHelper.getDialogFragment(activity));
        return dialogFragment.getDialog();
    }

    /**
     * The dialog must be an AlertDialog for getButton; idling afterwards lets the click's posted
     * handlers, such as callbacks and dismissal, finish.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarDialogReportsThePickedDate() {
        // The callback packs the date as year*10000 + month*100 + day, so 2027, 1, 3 becomes
        // 20270000 + 100 + 3 = 20270103.
        int[] picked = new int[3];
        CalendarDatePickerDialog dialog = (CalendarDatePickerDialog) show(CalendarFragmentDialog.newInstance(
                (view, year, month, day) -> picked[0] = year * 10000 + month * 100 + day, 2027, 0, 15));
        // Selecting a new day before OK shows the reported date is the changed one; the initial
        // 2027, 0, 15 would give 20270015.
        dialog.onSelectedDayChange(null, 2027, 1, 3);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(20270103, picked[0]);
    }

    @Test
    public void wheelOpensOnTheGivenPairAndOkReportsIt() {
        String[] chosenPair = new String[2];
        Dialog dialog = show(EveryMonthWeekWheelDialogFragment.newInstance(R.string.class_signup_make_this_reservation_every,
                "2", "months", (type, amount) -> {
                    chosenPair[0] = type;
                    chosenPair[1] = amount;
                }));
        // The starting pair "2" and "months" must place both wheels at index 1.
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.wheel)).getValue());
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.wheel2)).getValue());
        // The neutral button confirms here. The callback receives (type, amount), so the array
        // reads months first, then 2.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertArrayEquals(new String[] {"months", "2"}, chosenPair);
    }

    @Test
    public void daysDialogReportsTheCheckedDays() {
        boolean[][] checked = new boolean[1][];
        // The callback clones the selection, so later changes to the dialog's own array cannot
        // alter the recorded result.
        AlertDialog dialog = (AlertDialog) show(MultipleStringItemsFragmentDialog.newInstance(R.string.class_signup_select_day,
                new String[] {"Mon", "Wed"}, new boolean[] {true, false}, (items, selection) -> checked[0] = selection.clone()));
        // Clicking item 1 toggles Wed from false to true while Mon stays true, giving {true,
        // true}.
        shadowOf(dialog).clickOnItem(1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new boolean[] {true, true}, checked[0]);
    }

    /**
     * Every choice dialog lists the same three staff in order Ana, Ben, Cleo, with the title
     * "Staff"; the callback stores the returned list in chosen.
     */
    private Dialog showChoice(List<Staff> selected, int choiceMode) {
        return show(MultipleChoiceDialogFragment.newInstance("Staff", Arrays.asList(ana, ben, cleo), selected, choiceMode,
                items -> chosen = items));
    }

    @Test
    public void multipleChoiceStartsAllCheckedAndReturnsTheCheckedItems() {
        // A null selection in multiple mode starts with all three rows checked and the "all"
        // checkbox ticked.
        Dialog dialog = showChoice(null, ListView.CHOICE_MODE_MULTIPLE);
        ListView list = dialog.findViewById(R.id.staffListView);
        assertEquals(3, list.getCheckedItemCount());
        assertTrue(((CheckBox) dialog.findViewById(R.id.allStaffCheckbox)).isChecked());
        // Unchecking Ana leaves Ben and Cleo, returned in list order.
        list.setItemChecked(0, false);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(ben, cleo), chosen);
    }

    @Test
    public void multipleChoiceRecreatedWithoutItsCallbackClosesOnOk() {
        showChoice(null, ListView.CHOICE_MODE_MULTIPLE);
        // After recreation the fragment manager brings the dialog back, but the lambda from
        // showChoice does not come with it. OK must therefore dismiss the dialog without any
        // callback, leaving chosen null and no dialog fragment behind.
        controller.recreate();
        // controller.get() now returns the new activity instance, which is the one that holds the
        // restored fragment.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = DialogHelper.getDialogFragment(activity);
        click(restored.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(chosen);
        assertNull(DialogHelper.getDialogFragment(activity));
    }

    @Test
    public void multipleChoiceWithNothingCheckedPromptsAndCallsNothingBack() {
        Dialog dialog = showChoice(null, ListView.CHOICE_MODE_MULTIPLE);
        // Every row starts checked, so clicking the "all" checkbox clears all of them.
        dialog.findViewById(R.id.allStaffCheckbox).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(chosen);
        // With nothing checked, OK only shows the please_select_item toast.
        assertEquals(activity.getString(R.string.please_select_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleChoicePreChecksTheFirstSelectedItemWithoutAllControls() {
        // In single mode only the first selected item is checked: Ben at position 1. The "all"
        // checkbox is hidden with GONE.
        Dialog dialog = showChoice(Arrays.asList(ben), ListView.CHOICE_MODE_SINGLE);
        assertEquals(1, ((ListView) dialog.findViewById(R.id.staffListView)).getCheckedItemPosition());
        assertEquals(View.GONE, dialog.findViewById(R.id.allStaffCheckbox).getVisibility());
    }

    @Test
    public void dontShowAgainSilencesTheNextDialogWithThatKey() {
        DialogHelper helper = new DialogHelper(activity);
        int[] dismissed = new int[1];
        // The neutral button is the don't-show-again choice; the listener counts each dismissal.
        helper.showDoNotShowAgainDialog(R.string.sorry, R.string.gcm_disabled_notifications, "key", d -> dismissed[0]++);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, dismissed[0]);
        // The dialog count is recorded so the next call can be shown to add no dialog.
        int shown = ShadowDialog.getShownDialogs().size();

        // With the same key saved, the listener runs at once (count 2), and the number of shown
        // dialogs stays the same.
        helper.showDoNotShowAgainDialog(R.string.sorry, R.string.gcm_disabled_notifications, "key", d -> dismissed[0]++);
        assertEquals(2, dismissed[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A different key is not silenced, so one more dialog appears.
        helper.showDoNotShowAgainDialog(R.string.sorry, R.string.gcm_disabled_notifications, "other", d -> dismissed[0]++);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
