/*
 * Opens the studio quick picker from MainNavigationActivity's switch-studio menu item and checks
 * which gyms it lists, how starring works, and what picking a gym does. openPicker seeds
 * CredentialsManager with favourites, a generated gym list and g0 as the current gym before the
 * activity is built. Favourites saved in one call are still present in later calls within the same
 * test.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.QuickPickerItemArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickPickerTest {

    /**
     * A shared singleton: the activity and the picker read the gyms, favourites and current gym id
     * written to it here.
     */
    private final CredentialsManager credentialsManager = CredentialsManager.getInstance();
    private MainNavigationActivity activity;

    /**
     * Gym ids run g0 to g(count-1) with names "Studio i", all in "CA".
     */
    private static ArrayList<Gym> gyms(int count) {
        ArrayList<Gym> gyms = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            gyms.add(new Gym("g" + i, "Studio " + i, "CA"));
        }
        return gyms;
    }

    /**
     * Favourites are stored before setGyms, and the tutorial is marked viewed so that startup does
     * not launch TutorialActivity. After the menu click, idling commits the dialog fragment before
     * it is looked up.
     */
    private Dialog openPicker(int gymCount, String... favorites) {
        for (String favorite : favorites) {
            credentialsManager.updateFavorite(favorite, true);
        }
        credentialsManager.setGyms(gyms(gymCount));
        credentialsManager.setGymId("g0");
        Application.getInstance().setTutorialViewed();
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(MainNavigationActivity.MENU_SWITCH_STUDIO));
        shadowOf(Looper.getMainLooper()).idle();
        return DialogHelper.getDialogFragment(activity).getDialog();
    }

    private static QuickPickerItemArrayAdapter adapter(Dialog picker) {
        return (QuickPickerItemArrayAdapter) ((RecyclerView) picker.findViewById(android.R.id.list)).getAdapter();
    }

    @Test
    public void listsTheOtherGymsFavouritesFirstUpToTheLimit() {
        // With 3 gyms and g0 current, only g1 and g2 are listed, and the favourite g2 comes first.
        // Every other gym fits, so the other-locations link stays hidden.
        Dialog picker = openPicker(3, "g2");
        assertEquals(2, adapter(picker).getItemCount());
        assertEquals("g2", adapter(picker).getItem(0).getId());
        assertEquals(View.GONE, picker.findViewById(R.id.pickerOtherLocations).getVisibility());

        // g2 is still a favourite from the first call, so g2 and g5 lead. Seven gyms other than g0
        // exist, but only 5 are listed, and the link to LocationSelectionActivity appears.
        picker = openPicker(8, "g5");
        assertEquals(5, adapter(picker).getItemCount());
        assertEquals("g2", adapter(picker).getItem(0).getId());
        assertEquals("g5", adapter(picker).getItem(1).getId());
        View otherLocations = picker.findViewById(R.id.pickerOtherLocations);
        assertEquals(View.VISIBLE, otherLocations.getVisibility());
        otherLocations.performClick();
        assertEquals(LocationSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void starSavesTheFavourite() {
        Dialog picker = openPicker(3);
        // The star applies to the currently selected gym, g0.
        picker.findViewById(R.id.pickerStar).performClick();
        // Building fresh Gym objects means the isFavorite read next reflects the stored favourite,
        // not a flag left on an object the star may have changed.
        credentialsManager.setGyms(gyms(3));
        assertTrue(Application.getInstance().getSelectedGym().isFavorite());
    }

    @Test
    public void selectingAGymSwitchesTheStudio() {
        Dialog picker = openPicker(3);
        RecyclerView list = picker.findViewById(android.R.id.list);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        // Picking row 1 stores that gym's id, restarts through SplashActivity and finishes the
        // current activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(adapter(picker).getItem(1).getId(), credentialsManager.getGymId());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
