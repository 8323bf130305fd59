/*
 * Tests the recurring-class sign-up screen as a user would, against the server data the test base
 * provides. Each test starts with client "100" signed in and, except the geofence test, calls open
 * first, since the helpers read the fragment, activity and classData that open sets. Results are
 * checked in four places: the screen's row texts, the bookings the server data records for client
 * 100, the calendar inserts on the content resolver, and the geofences the geofencing client
 * holds. getRecurringDates is also called directly with fixed dates.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.RecurringClassesFragmentDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScheduleClassSignupFragmentTest extends StubServerTestBase {

    private ActivityController<MainNavigationActivity> controller;
    private MainNavigationActivity activity;
    private ScheduleClassSignupFragment fragment;
    /**
     * The earliest class of the fetched range; pickDate counts its days from this class's start.
     */
    private ClassData classData;

    @Before
    public void signIn() {
        // "100" is the id that open asks classes for and that bookings looks for in the server
        // data.
        CredentialsManager.getInstance().setClient(new Client("100", "Jane", "Doe", false, null));
    }

    /**
     * Fetches the site's classes with the description id from tomorrow to eight days on, sorts
     * them by date and opens the screen on the earliest one. It then waits for the latest dialog
     * to close. It throws IndexOutOfBoundsException when no class falls in that range.
     */
    private void open(String site, int descriptionId) throws InterruptedException {
        useSite(site);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, 1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, 8);
        // The one Answer object fills both listener arguments of the request and is awaited below.
        Answer<GetClassesResponse> answer = new Answer<>();
        new AsyncGetClassesRequest("100", false, from.getTime(), to.getTime(), descriptionId, answer, answer).execute();
        List<ClassData> classes = new ArrayList<>(answer.await().response.getClasses());
        // Sorting a copy leaves the response's own list as it came.
        Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
        classData = classes.get(0);

        Bundle args = new Bundle();
        args.putSerializable(ScheduleClassSignupFragment.ARG_CLASS, classData);
        Intent intent = new Intent(Application.getInstance(), MainNavigationActivity.class)
                .putExtra(MainNavigationActivity.EXTRA_FRAGMENT_CLASS, ScheduleClassSignupFragment.class.getName())
                .putExtra(MainNavigationActivity.EXTRA_FRAGMENT_ARGUMENTS, args);
        // setup() takes the activity through create, start and resume, so the fragment named in
        // the extras is attached and its view exists by the next line.
        controller = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup();
        activity = controller.get();
        fragment = (ScheduleClassSignupFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The dialog is captured now, so the wait below follows this dialog and not one shown
        // later.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    /**
     * Text of a reservation list cell. The tests use row 1 for the chosen days, rows 2 and 3 for
     * the dates set with pickDate, and row 4 for a class count.
     */
    private String row(int position) {
        ListView list = fragment.getView().findViewById(R.id.class_reservation_list);
        return ((ReservationCellInfo) list.getAdapter().getItem(position)).getText();
    }

    /**
     * Calls the click handler directly with null views. Idling the main looper lets the dialog
     * fragment it starts be shown before its dialog is read.
     */
    private Dialog openRow(int position) {
        fragment.onItemClick(null, null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return DialogHelper.getDialogFragment(activity).getDialog();
    }

    /**
     * Opens the date picker of the row, selects the day daysFromClass days after the class start,
     * and confirms. For example, -1 picks the day before the class and 14 picks the day two weeks
     * after it.
     */
    private void pickDate(int row, int daysFromClass) {
        Calendar day = Calendar.getInstance();
        day.setTime(classData.getStartDateTime());
        day.add(Calendar.DAY_OF_YEAR, daysFromClass);
        CalendarDatePickerDialog dialog = (CalendarDatePickerDialog) openRow(row);
        dialog.onSelectedDayChange(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Idling after the click runs the work the button posts before the caller asserts.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The booking finishes asynchronously, so callers wait for the dialog that follows.
     */
    private void reserve() {
        fragment.getView().findViewById(R.id.class_reservation_recurring).performClick();
    }

    /**
     * Counts the bookings entries of the site whose client array's JSON text contains the quoted
     * "100". Each entry counts at most once, and a site without a bookings object gives 0.
     */
    private int bookings(String site) throws Exception {
        JSONObject bookings = server.data().getJSONObject("sites").getJSONObject(site).optJSONObject("bookings");
        int count = 0;
        for (int i = 0; bookings != null && i < bookings.names().length(); i++) {
            JSONArray clients = bookings.getJSONArray(bookings.names().getString(i));
            count += clients.toString().contains("\"100\"") ? 1 : 0;
        }
        return count;
    }

    /**
     * Waits until the latest dialog is an AlertDialog whose message equals the string resource
     * exactly, then returns that dialog.
     */
    private AlertDialog awaitDialogWith(int message) throws InterruptedException {
        String text = activity.getString(message);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && text.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void booksTheRecurringClassesAndAddsThemToTheCalendar() throws Exception {
        open("-99", 10);
        assertEquals("1", row(4));
        // Setting the end date (row 3) to 14 days after the class raises the count from 1 to 3.
        pickDate(3, 14);
        assertEquals("3", row(4));
        AlertDialog days = (AlertDialog) openRow(1);
        // Taps item 0 when it is unchecked, otherwise item 1. The count must then rise above the 3
        // seen before.
        shadowOf(days).clickOnItem(days.getListView().isItemChecked(0) ? 1 : 0);
        click(days, DialogInterface.BUTTON_POSITIVE);
        assertTrue(row(1), row(1).contains(" - "));
        int expected = Integer.parseInt(row(4));
        assertTrue(expected > 3);
        // A pause and resume must keep the choices: once the latest dialog closes, the count is
        // still the same.
        controller.pause().resume();
        Dialog latest = ShadowDialog.getLatestDialog();
        await(() -> !latest.isShowing());
        assertEquals(String.valueOf(expected), row(4));

        reserve();
        // The booking is complete once the RecurringClassesFragmentDialog shows. By then the
        // server must hold one booking for client 100 per counted class.
        await(() -> DialogHelper.getDialogFragment(activity) instanceof RecurringClassesFragmentDialog);
        assertEquals(expected, bookings("-99"));

        // Confirming asks for WRITE_CALENDAR. Robolectric only records the request, so the test
        // grants the permission and delivers the result to the fragment itself.
        click(DialogHelper.getDialogFragment(activity).getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        fragment.onRequestPermissionsResult(273, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // One calendar insert is expected per booked class; only the first is checked for its
        // target, CalendarContract.Events.
        assertEquals(expected, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(CalendarContract.Events.CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // Confirming the done message finishes the activity.
        click(awaitDialogWith(R.string.classes_added_to_calendar), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingBillingInformationBooksNothing() throws Exception {
        open("-98", 20);
        // The billing alert is set after the screen opens, so reserve has to stop at the
        // missing-billing dialog and book nothing.
        CredentialsManager.getInstance().setClientAlerts(new ArrayList<>(Arrays.asList(new ClientAlert("BillingInformationRequired"))));
        reserve();
        awaitDialogWith(R.string.dialog_missing_billing_message);
        assertEquals(0, bookings("-98"));
    }

    @Test
    public void noClassOnTheChosenDaysIsAnError() throws Exception {
        open("-99", 10);
        AlertDialog days = (AlertDialog) openRow(1);
        // Unchecks every checked day, which brings the count to 0 and makes reserve answer with
        // the no-classes dialog.
        for (int i = 0; i < days.getListView().getCount(); i++) {
            if (days.getListView().isItemChecked(i)) {
                shadowOf(days).clickOnItem(i);
            }
        }
        click(days, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", row(4));
        reserve();
        awaitDialogWith(R.string.dialog_no_classes_detected);
        assertEquals(0, bookings("-99"));
    }

    @Test
    public void startDateBeforeTheClassIsRefused() throws Exception {
        open("-99", 10);
        String start = row(2);
        // A start one day before the class is refused with a dialog, and the start row keeps its
        // earlier text.
        pickDate(2, -1);
        awaitDialogWith(R.string.class_signup_date_start_before_class);
        assertEquals(start, row(2));
    }

    @Test
    public void recurringDatesFollowTheEveryRule() throws Exception {
        open("-99", 10);
        // 3 May 2027 is a Monday and 5 May a Wednesday, so Monday and Wednesday are selected and
        // Friday is not. The end is 20 May at midnight.
        Calendar monday = new GregorianCalendar(2027, Calendar.MAY, 3, 18, 0);
        Date start = monday.getTime();
        Date end = new GregorianCalendar(2027, Calendar.MAY, 20).getTime();
        Calendar wednesday = new GregorianCalendar(2027, Calendar.MAY, 5);
        // "%ta" gives the short weekday name of each date in the default locale.
        String[] days = {String.format("%ta", monday), String.format("%ta", wednesday), "Fri"};
        boolean[] selected = {true, true, false};
        ClassSchedule schedule = new ClassSchedule(1, new boolean[] {false, true, false, true, false, true, false},
                start, start, end);
        String weeks = activity.getString(R.string.class_signup_weeks);
        String months = activity.getString(R.string.class_signup_months);
        // Every week gives Mondays 3, 10 and 17 May plus Wednesdays 5, 12 and 19 May, at the start
        // time: 6 dates.
        assertEquals(6, fragment.getRecurringDates(days, "1", selected, weeks, schedule, start, end).size());
        // Every two weeks gives 3 and 17 May, then 5 and 19 May. The list keeps the dates grouped
        // per selected day, not sorted.
        List<Date> everyOther = fragment.getRecurringDates(days, "2", selected, weeks, schedule, start, end);
        assertEquals(Arrays.asList(start, new GregorianCalendar(2027, Calendar.MAY, 17, 18, 0).getTime(),
                new GregorianCalendar(2027, Calendar.MAY, 5, 18, 0).getTime(),
                new GregorianCalendar(2027, Calendar.MAY, 19, 18, 0).getTime()), everyOther);
        // Every month gives only 3 and 5 May, since the next month's dates fall after the end.
        assertEquals(2, fragment.getRecurringDates(days, "1", selected, months, schedule, start, end).size());
    }

    @Test
    public void refusedCalendarPermissionPopsTheScreenOnResume() throws Exception {
        open("-99", 10);
        // A refused calendar permission leaves the activity open until the next resume, which
        // finishes it.
        fragment.onRequestPermissionsResult(273, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geofenceBroadcastRegistersTheLocationsWithCoordinates() {
        // Only location 7 has coordinates, so only it may be registered, under the request id "7".
        // The client's map is static, so it holds every geofence registered in this process.
        CredentialsManager.getInstance().setLocations(new ArrayList<>(Arrays.asList(
                new Location(7, "Downtown", 37.77, -122.42), new Location(8, "Online", null, null))));
        Application.getInstance().sendBroadcast(new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : LocationServices.getGeofencingClient(Application.getInstance()).getRegisteredGeofences()) {
            ids.add(geofence.getRequestId());
        }
        assertTrue(ids.contains("7"));
        assertFalse(ids.contains("8"));
    }
}
