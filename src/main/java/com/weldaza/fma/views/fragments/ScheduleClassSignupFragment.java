/*
 * Shows a class's details and lets the signed-in client book a repeating series of that class. A
 * five-row list holds the repeat interval, the chosen weekdays, the start date, the end date and a
 * count of matching dates. Tapping a row opens a dialog whose listener writes back into the shared
 * selection fields and recounts, which only works once onResume has loaded the class schedule. The
 * booking button first validates the subscriber through ClientViewDomain; its callback fetches
 * classes in the date range, keeps those on the computed dates and books their ids in one request.
 * Booked classes can then be added to the device calendar, after a permission request that parks
 * them in the fragment arguments.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.CalendarFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.MultipleStringItemsFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.RecurringClassesFragmentDialog;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Handles taps on the reservation rows and receives the client-validation callbacks that must
 * succeed before any booking request is sent.
 */
public class ScheduleClassSignupFragment extends FMAFragment implements
		AdapterView.OnItemClickListener,
		ClientViewDomain.ClientViewDomainListener {
	/**
	 * Argument key for the ClassData to book, passed as a Serializable; onCreate reads it
	 * unconditionally, so the arguments bundle must be set before the fragment is created.
	 */
	public static final String ARG_CLASS = "ScheduleClassSignupFragment.ARG_CLASS";

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate, so the user's
	 * selections survive recreation of the fragment.
	 */
	private static final String SAVED_START_DATE = "SAVED_START_DATE";
	private static final String SAVED_END_DATE = "SAVED_END_DATE";
	private static final String SAVED_DATE_PICKER_INDEX = "SAVED_DATE_PICKER_INDEX";

	private static final String SAVED_EVERY_AMOUNT_VALUE = "SAVED_EVERY_AMOUNT_VALUE";
	private static final String SAVED_EVERY_TYPE_VALUE = "SAVED_EVERY_TYPE_VALUE";
	private static final String SAVED_DAYS_OF_WEEK = "SAVED_DAYS_OF_WEEK";
	private static final String SAVED_SELECTED_DAYS_OF_WEEK = "SAVED_SELECTED_DAYS_OF_WEEK";
	private static final String SAVED_CLASS_SCHEDULE = "SAVED_CLASS_SCHEDULE";

	/**
	 * These ids equal the row positions in the reservation list, so onItemClick passes the tapped
	 * position straight to getDialogFragment; position 4 (the count row) matches no case, and that
	 * tap opens nothing.
	 */
	protected static final int EVERY_DIALOG_ID = 0;
	protected static final int DAYS_OF_WEEK_DIALOG_ID = 1;
	protected static final int STARTDATE_DIALOG_ID = 2;
	protected static final int ENDDATE_DIALOG_ID = 3;

	/**
	 * Formats only the abbreviated weekday name in the default locale; used to label the single
	 * fallback weekday before the schedule arrives.
	 */
	private final SimpleDateFormat formatterDOW = new SimpleDateFormat(DATE_FORMAT_DOW,
			Locale.getDefault());
	/**
	 * Static constants are initialised before instance fields, so declaring the pattern below the
	 * formatter that uses it is fine.
	 */
	public static final String DATE_FORMAT_DOW = "EEE";

	private final SimpleDateFormat formatterDOWTime = new SimpleDateFormat(DATE_FORMAT_DOW_TIME,
			Locale.getDefault());
	/**
	 * Full weekday name followed by abbreviated month and day of month, shown in brackets on the
	 * start and end date rows.
	 */
	public static final String DATE_FORMAT_DOW_TIME = "EEEE MMM/d";

	// Variables to check and to use during the rotation
	// -------------------------------------
	private ClassData mClassData;
	/**
	 * Fixed row order: 0 interval, 1 weekdays, 2 start date, 3 end date, 4 reservation count;
	 * listeners update rows by these indexes, so R.array.reservation_items must keep this order
	 * and length.
	 */
	private List<ReservationCellInfo> reservationList;
	/**
	 * Both bounds are compared by calendar day only; a picked date is stored at midnight, and
	 * getRecurringDates stretches the end to the last moment of its day.
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * Records which date dialog was opened last (STARTDATE_DIALOG_ID or ENDDATE_DIALOG_ID) so the
	 * shared date listener updates the right field; it is saved so this still holds after
	 * recreation.
	 */
	private int datePickerIndex;
	// user selection for every type list
	private String everyAmountValue;
	// user selection for every week type list
	private String everyTypeValue;

	/**
	 * Parallel arrays: a weekday label and whether it is selected. Every loop indexes the boolean
	 * array with the label index, so both arrays must have the same length.
	 */
	private String[] daysOfWeekArray;
	private boolean[] daysOfWeekSelectionArray;
	/**
	 * Built once on first open and then reused, so later taps show the same dialog instance rather
	 * than a new one.
	 */
	private DialogFragment everyMonthWeekDialog;
	private DialogFragment daysOfWeekDialog;
	/**
	 * True until the schedule has been loaded or restored; onResume fetches the schedule only
	 * while this is true.
	 */
	private boolean retrieveDaysOfWeek;

	private AsyncGetClassScheduleRequest asyncGetClassScheduleRequest;
	private AsyncGetClassesRequest asyncGetClassesRequest;
	private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
	/**
	 * Provides the time of day for the computed dates; while it is null,
	 * updateAmountOfReservations leaves the count row unchanged.
	 */
	private ClassSchedule mClassSchedule;
	private CredentialsManager mCredentialsManager;

	// Components List
	// --------------------------------------------------
	private ClassHeaderWithStaffHelper classHeader;
	private ListView recurringReservationListView;
	private ReservationArrayAdapter listAdapter;
	private Button classRecurringReservationButton;

	//MBO client view domain to lookup customer information
	private ClientViewDomain mClientViewDomain;

	// Listeners
	// ------------------------------------------------------------------------
	private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
		// A single listener serves both date dialogs; datePickerIndex, set when the dialog was
		// built, decides which date the picked day replaces.
		public void onDateSet(CalendarView view, int year, int monthOfYear,
				int dayOfMonth) {
			if (datePickerIndex == STARTDATE_DIALOG_ID) {
				changeStartDate(dayOfMonth, monthOfYear, year);
			} else if (datePickerIndex == ENDDATE_DIALOG_ID) {
				changeEndDate(dayOfMonth, monthOfYear, year);
			}
		}
	};

	/**
	 * Saves the picked amount and type, rewrites row 0, then recounts before redrawing the list.
	 */
	private EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueChangedListener everyMonthWeekValueChangeListener = new EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueChangedListener() {
		@Override
		public void onSingleValueChanged(String type, String amount) {
			everyAmountValue = amount;
			everyTypeValue = type;
			String text = getString(R.string.reservation_weeks_row,
					everyAmountValue, everyTypeValue);
			ReservationCellInfo info = reservationList.get(0);
			info.setText(text);
			updateAmountOfReservations();
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Receives the dialog's labels and flags when the user confirms the weekday choice.
	 */
	private MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener daysOfWeekDialogListener = new MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener() {

		@Override
		public void onPositiveClickFragmentDialog(String[] items, boolean[] selection) {
			// Compacts the selected labels in their original order. For example, items Mon, Wed,
			// Fri with flags true, false, true give a two-element array joined as "Mon - Fri".
			String[] selectedDaysArray;
			String[] tempSelection = new String[items.length];
			int j = 0;
			for (int i = 0; i < items.length; i++) {
				if (selection[i]) {
					tempSelection[j] = items[i];
					j++;
				}
			}
			selectedDaysArray = new String[j];
			System.arraycopy(tempSelection, 0, selectedDaysArray, 0,
					selectedDaysArray.length);

			String text = StringUtil.join(selectedDaysArray, " - ");

			// Only the selection flags are kept; the labels array stays as it was, so the dialog's
			// items must be the same labels in the same order as daysOfWeekArray.
			daysOfWeekSelectionArray = selection;

			ReservationCellInfo info = reservationList.get(1);
			info.setText(text);
			updateAmountOfReservations();
			listAdapter.notifyDataSetChanged();
		}
	};
	//
	// Lifecycle Methods
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the saved state is checked, because both the first-run and restore paths
		// depend on the class.
		mClassData = (ClassData) getArguments().getSerializable(ARG_CLASS);
		mCredentialsManager = getFMAApplication().getCredentialsManager();

		// Defaults to fetching the schedule; the restore branch below turns this off because it
		// restores the schedule instead.
		retrieveDaysOfWeek = true;
		if (savedInstanceState == null) {
			// Only do first run setup here.
			if (mClassData != null) {
				// Both dates start at the class's own start, so the initial range covers one day;
				// each is a new Date object, so later edits leave the class data untouched.
				startDate = new Date(mClassData.getStartDateTime().getTime());
				endDate = new Date(mClassData.getStartDateTime().getTime());
			}
		} else {
			// Read saved values
			long selectedStartDateMillis = savedInstanceState.getLong(SAVED_START_DATE);
			long selectedEndDateMillis = savedInstanceState.getLong(SAVED_END_DATE);

			Calendar tempCal = Calendar.getInstance();
			tempCal.setTimeInMillis(selectedStartDateMillis);
			startDate = tempCal.getTime();

			tempCal.setTimeInMillis(selectedEndDateMillis);
			endDate = tempCal.getTime();

			datePickerIndex = savedInstanceState.getInt(SAVED_DATE_PICKER_INDEX);

			everyAmountValue = savedInstanceState
					.getString(SAVED_EVERY_AMOUNT_VALUE);
			everyTypeValue = savedInstanceState
					.getString(SAVED_EVERY_TYPE_VALUE);
			daysOfWeekArray = savedInstanceState
					.getStringArray(SAVED_DAYS_OF_WEEK);
			daysOfWeekSelectionArray = savedInstanceState
					.getBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK);
			mClassSchedule = savedInstanceState
					.getParcelable(SAVED_CLASS_SCHEDULE);
			retrieveDaysOfWeek = false;
		}

		// Created once per fragment instance; this fragment is passed in twice, and its validation
		// callbacks are implemented further down.
		if (mClientViewDomain == null) {
			mClientViewDomain = new ClientViewDomain(mCredentialsManager, this, this);
		}

		// After recreation, a dialog still on screen keeps listeners from the old fragment; they
		// are pointed at this instance so results reach the live fields.
		if (savedInstanceState != null) {
			DialogFragment df = DialogHelper.getDialogFragment(getActivity());
			if (df != null) {
				resetDialogListeners(df);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Builds the header, the semi-transparent background, the reservation list and the booking
		// button from the fragment layout.
		View view = inflater.inflate(R.layout.fragment_schedule_class_signup,
				container, false);
		classHeader = new ClassHeaderWithStaffHelper(this, view);

		View classDetailBackground = view.findViewById(R.id.classDetailBackground);
		// The background uses the theme colour at 80% alpha, so content behind it shows through.
		classDetailBackground.setBackgroundDrawable(new ColorDrawable(
				ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f)));

		classRecurringReservationButton = (Button) view
				.findViewById(R.id.class_reservation_recurring);
		recurringReservationListView = (ListView) view
				.findViewById(R.id.class_reservation_list);

		// This has to run after the list view is found, because it attaches the adapter; on first
		// run it also needs mClassData to be non-null to label the fallback weekday.
		updateRecurringReservationInfo();
		classRecurringReservationButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Booking begins with subscriber validation; the progress dialog stays up
						// until validationSubscriberFinished or a later request callback hides it.
						getDialogHelper().showModalProgressDialog();
						mClientViewDomain.fetchSubscriberClient(true, mCredentialsManager.getClientId());
					}
				});

		FMAButtonHelper.setButtonBackgroundColor(classRecurringReservationButton,
				ContextCompat.getColor(getContext(), R.color.successAction));

		updateClassData();

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		// A flag left by a calendar permission denial is consumed once here; when it is true, this
		// fragment is popped instead of refreshing.
		if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
			boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
			args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");

			if (shouldPopFragment) {
				((MainNavigationActivity)getActivity()).popFragmentStack();
			}
		} else {
			// Recomputes the count from the current selections, which may have changed while the
			// fragment was paused.
			updateAmountOfReservations();

			// The activity supplies fragment results that tell onResume whether to resume a
			// booking.
			MainNavigationActivity activity = (MainNavigationActivity) getActivity();
			// A pending validation result resumes the reservation,
			// otherwise the class schedule is loaded if still needed
			if (activity.getFragmentResult() == 4095) {
				activity.setFragmentResult(0);
				// Clears the result first so the booking is replayed only once, then repeats the
				// booking button's click path.
				classRecurringReservationButton.performClick();
			} else if (retrieveDaysOfWeek) {
				asyncGetClassSchedule();
			}
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request code 273 is the one both requestPermissions calls in this class use, so only
        // those results are handled here; any other code goes to the superclass.
        switch (requestCode) {
            case 273: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The classes to add were stored in the arguments by
                    // addBookedClassesToCalendar just before it asked for the permission.
                    Bundle args = getArguments();
                    ArrayList<ClassData> bookedClasses = args.getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addBookedClassesToCalendar(bookedClasses);
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                    String title = getString(R.string.permissions_request_title);
                    String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));

                    getDialogHelper().showInfoDialog(title,
                            message,
                            FontAwesomeIcons.fa_calendar,
                            R.color.primaryAction,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            273);
                                }
                            });
                } else  {
                    // A denial without a rationale sets a flag in the arguments (creating them if
                    // needed), and the next onResume pops this fragment.
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// startDate and endDate must be non-null here; they are only left unset when no class data
		// was supplied on first run.
		outState.putLong(SAVED_START_DATE, startDate.getTime());
		outState.putLong(SAVED_END_DATE, endDate.getTime());
		outState.putInt(SAVED_DATE_PICKER_INDEX, datePickerIndex);
		outState.putString(SAVED_EVERY_AMOUNT_VALUE, everyAmountValue);
		outState.putString(SAVED_EVERY_TYPE_VALUE, everyTypeValue);
		outState.putStringArray(SAVED_DAYS_OF_WEEK, daysOfWeekArray);
		outState.putBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK,
				daysOfWeekSelectionArray);
		outState.putParcelable(SAVED_CLASS_SCHEDULE, mClassSchedule);

		super.onSaveInstanceState(outState);
	}

	// Private Methods
	// ---------------------------------------------------------------------
	// ------------------------------------------------------------------------

	private void updateRecurringReservationInfo() {
		// Rebuilds every row from the current fields, filling in defaults for missing ones, and
		// attaches a fresh adapter to the list.
		Resources res = getResources();
		String[] everyTypeItems = res.getStringArray(R.array.every_types);
		String[] everyAmountItems = res.getStringArray(R.array.every_amount);

		// Until the schedule provides its weekdays, the only label is the class's own weekday, and
		// it is selected.
		if (daysOfWeekArray == null || daysOfWeekSelectionArray == null) {
			daysOfWeekArray = new String[] { formatterDOW.format(mClassData.getStartDateTime()) };
			daysOfWeekSelectionArray = new boolean[]{ true };
		}

		// A missing interval defaults to the first entry of each resource array.
		if (everyAmountValue == null) {
			everyAmountValue = everyAmountItems[0];
		}
		if (everyTypeValue == null) {
			everyTypeValue = everyTypeItems[0];
		}

		// A new list replaces the old one each time the view is created, so the listeners always
		// update the rows now on screen.
		reservationList = new ArrayList<>();

		String[] reservationItems = getResources().getStringArray(
				R.array.reservation_items);
		for (int i = 0; i < reservationItems.length; i++) {
			ReservationCellInfo info = new ReservationCellInfo();
			info.setTitle(reservationItems[i]);
			String text;
			switch (i) {
			case 0:
				text = getString(R.string.reservation_weeks_row,
						everyAmountValue, everyTypeValue);
				break;
			// Row 1 uses the same compaction as the weekday dialog listener, so both produce the
			// same text for the same selection.
			case 1:
				String[] selectedDaysArray;
				String[] tempSelection = new String[daysOfWeekArray.length];
				int j = 0;
				for (int k = 0; k < daysOfWeekArray.length; k++) {
					if (daysOfWeekSelectionArray[k]) {
						tempSelection[j] = daysOfWeekArray[k];
						j++;
					}
				}
				selectedDaysArray = new String[j];
				System.arraycopy(tempSelection, 0, selectedDaysArray, 0,
						selectedDaysArray.length);

				text = StringUtil.join(selectedDaysArray, " - ");
				break;
			case 2:
				text = String.format("(%s)", formatterDOWTime.format(startDate));
				break;
			case 3:
				text = String.format("(%s)", formatterDOWTime.format(endDate));
				break;
			case 4:
				// Placeholder count; onResume replaces it with the computed number once a schedule
				// is present.
				text = "1";
				break;
			default:
				text = "Error";
				break;
			}
			info.setText(text);
			reservationList.add(info);
		}

		listAdapter = new ReservationArrayAdapter(getActivity(),
				reservationList);
		recurringReservationListView.setAdapter(listAdapter);
		recurringReservationListView.setOnItemClickListener(this);
	}

	private void updateClassData() {

		// The header flag comes from the location settings and stays false when there are none.
		boolean includeMBOIntegration = false;
		GymSettings settings = CredentialsManager.getInstance().getGymInfo().getSettings();
		LocationMBOSettings mboSettings = CredentialsManager.getInstance().getMBOSettings();
		if (mboSettings != null) {
			includeMBOIntegration = mboSettings.getSubsInRed();
		}

		classHeader.setupWithClassData(mClassData, settings, includeMBOIntegration);
	}

	/**
	 * Re-attaches this fragment's listener to whichever of the three dialog types is showing; any
	 * other dialog is left alone.
	 */
	protected void resetDialogListeners(DialogFragment dialogFragment) {
		if (dialogFragment instanceof CalendarFragmentDialog) {
			((CalendarFragmentDialog) dialogFragment)
					.setListener(mDateSetListener);
		} else if (dialogFragment instanceof EveryMonthWeekWheelDialogFragment) {
			((EveryMonthWeekWheelDialogFragment) dialogFragment)
					.setValueChangeListener(everyMonthWeekValueChangeListener);
		} else if (dialogFragment instanceof MultipleStringItemsFragmentDialog) {
			((MultipleStringItemsFragmentDialog) dialogFragment)
					.setValueChangeListener(daysOfWeekDialogListener);
		}
	}

	/**
	 * Maps a tapped row to its dialog. The interval and weekday dialogs are cached; each date
	 * dialog is built fresh around the current date and records which date it edits.
	 */
	protected DialogFragment getDialogFragment(int id) {
		DialogFragment dialogFragment = null;
		switch (id) {
		case EVERY_DIALOG_ID:
			if (this.everyMonthWeekDialog == null) {
				this.everyMonthWeekDialog = EveryMonthWeekWheelDialogFragment
						.newInstance(R.string.class_signup_make_this_reservation_every,
								everyAmountValue,
								everyTypeValue,
								everyMonthWeekValueChangeListener);
			}
			dialogFragment = this.everyMonthWeekDialog;
			break;
		case DAYS_OF_WEEK_DIALOG_ID:
			if (daysOfWeekDialog == null) {
				daysOfWeekDialog = MultipleStringItemsFragmentDialog
						.newInstance(R.string.class_signup_select_day,
								daysOfWeekArray, daysOfWeekSelectionArray,
								daysOfWeekDialogListener);
			}
			dialogFragment = daysOfWeekDialog;
			break;
		case STARTDATE_DIALOG_ID:
			// The month is the zero-based Calendar.MONTH value, the same convention
			// changeStartDate and changeEndDate pass to GregorianCalendar.
			Calendar cal = new GregorianCalendar();
			cal.setTime(startDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			datePickerIndex = STARTDATE_DIALOG_ID;
			dialogFragment = CalendarFragmentDialog.newInstance(
					mDateSetListener, year, month, day);
			break;
		case ENDDATE_DIALOG_ID:
			cal = new GregorianCalendar();
			cal.setTime(endDate);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			datePickerIndex = ENDDATE_DIALOG_ID;
			dialogFragment = CalendarFragmentDialog.newInstance(
					mDateSetListener, year, month, day);
		}
		return dialogFragment;
	}

	/**
	 * Accepts a start day only if it is on or after the class's own day, comparing year first and
	 * then day of year, so time of day is ignored.
	 */
	private void changeStartDate(int day, int month, int year) {
		Calendar selectedDateCalendar = new GregorianCalendar(year, month, day);
		Calendar classStartDate = Calendar.getInstance();
		classStartDate.setTime(mClassData.getStartDateTime());

		int selectedDayOfYear = selectedDateCalendar.get(Calendar.DAY_OF_YEAR);
		int selectedYear = selectedDateCalendar.get(Calendar.YEAR);

		int classDayOfYear = classStartDate.get(Calendar.DAY_OF_YEAR);
		int classYear = classStartDate.get(Calendar.YEAR);

		// For example, with the class on day 40 of the same year, picking day 39 is rejected and
		// picking day 40 is accepted; any later year is accepted whatever the day.
		boolean isStartDateAfterClassStartDate = classYear < selectedYear
				|| (classYear == selectedYear && classDayOfYear <= selectedDayOfYear);

		if (!isStartDateAfterClassStartDate) {
			ApplicationException e = new ApplicationException(
					getString(R.string.class_signup_date_start_before_class));
			getDialogHelper().showErrorDialog(e);
		} else {
			// The new start is midnight of the picked day. It must be assigned before
			// changeEndDate runs, because that method validates against startDate; moving the end
			// to the same day always passes.
			startDate = selectedDateCalendar.getTime();
			if (startDate.after(endDate)) {
				changeEndDate(day, month, year);
			}
			// Callers do not refresh the list, so this method updates row 2 and the count and then
			// notifies the adapter itself.
			String text = String.format("(%s)", formatterDOWTime.format(startDate));
			ReservationCellInfo info = reservationList.get(2);
			info.setText(text);
			updateAmountOfReservations();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Accepts an end day on or after the current start day, using the same year and day-of-year
	 * comparison; a rejected pick leaves endDate and row 3 unchanged.
	 */
	private void changeEndDate(int day, int month, int year) {
		Calendar selectedDateCalendar = new GregorianCalendar(year, month, day);
		Calendar startDateCalendar = Calendar.getInstance();
		startDateCalendar.setTime(startDate);

		int selectedDayOfYear = selectedDateCalendar.get(Calendar.DAY_OF_YEAR);
		int selectedYear = selectedDateCalendar.get(Calendar.YEAR);

		int startDayOfYear = startDateCalendar.get(Calendar.DAY_OF_YEAR);
		int startYear = startDateCalendar.get(Calendar.YEAR);

		// The end date is checked against the chosen start day, using the same day-level rule as
		// the start date.
		boolean isEndDateAfterStartDate = startYear < selectedYear
				|| (startYear == selectedYear && startDayOfYear <= selectedDayOfYear);
		
		if (!isEndDateAfterStartDate) {
			ApplicationException e = new ApplicationException(
					getString(R.string.class_signup_date_end_before_start));
			getDialogHelper().showErrorDialog(e);
		} else {
			endDate = selectedDateCalendar.getTime();
			String text = String.format("(%s)", formatterDOWTime.format(endDate));
			ReservationCellInfo info = reservationList.get(3);
			info.setText(text);
			updateAmountOfReservations();
			listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Writes the number of computed recurring dates into row 4; callers that need the row redrawn
	 * call notifyDataSetChanged afterwards.
	 */
	private void updateAmountOfReservations() {
		// Get recurring dates (based on a bunch of params)
		// And change the text on the reservations list.
		if (mClassSchedule != null) {
			List<Date> selectedDates = getRecurringDates(daysOfWeekArray,
					everyAmountValue, daysOfWeekSelectionArray,
					everyTypeValue, mClassSchedule, startDate, endDate);
			ReservationCellInfo info = reservationList.get(4);
			info.setText("" + selectedDates.size());
		}
	}

	@Override
	public void onPause() {
		// Any pending request is cancelled and cleared here, and the progress dialog hidden, since
		// the fragment is leaving the foreground.
		super.onPause();

		// Hide the progress dialog.
		getDialogHelper().hideModalProgressDialog();

		// Cancel any outstanding async requests
		if (asyncAddClientsToClassesRequest != null) {
			asyncAddClientsToClassesRequest.cancel();
			asyncAddClientsToClassesRequest = null;
		}
		if (asyncGetClassesRequest != null) {
			asyncGetClassesRequest.cancel();
			asyncGetClassesRequest = null;
		}
		if (asyncGetClassScheduleRequest != null) {
			asyncGetClassScheduleRequest.cancel();
			asyncGetClassScheduleRequest = null;
		}
	}

	/**
	 * Second step of booking after validation: keeps the progress dialog up and fetches classes of
	 * this description between the chosen dates.
	 */
	protected void signUpToRecurringClass(Integer classDescriptionId) {
		getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
		//get class based on dates + classDescriptionId
		//get class list
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		asyncGetClassesWithDescriptionId(credentialsManager, startDate, endDate, classDescriptionId);
	}
	
	/**
	 * Final booking step: sends all filtered class ids at once, then shows a summary of the
	 * classes from the response and records an analytics event.
	 */
	protected void asyncAddClientsToClasses(String clientId, final Integer[] classIds, boolean sendEmailPreference) {

		asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest(clientId,
				classIds, false, sendEmailPreference, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				asyncAddClientsToClassesRequest = null;
				getDialogHelper().hideModalProgressDialog();
				getDialogHelper().showConnectionErrorDialog();
			}

		}, new Response.Listener<AddClientsToClassesResponse>() {
			@Override
			public void onResponse(AddClientsToClassesResponse response) {
				asyncAddClientsToClassesRequest = null;
				getDialogHelper().hideModalProgressDialog();
				Map<String, String> parameters = new HashMap<>();
				parameters.put("classIDs", TextUtils.join(",", classIds));
				parameters.put("isWaitList", "false");
				parameters.put("API response Status", response
						.getStatus());

				// A mutable copy, so it can be sorted here and read later by the summary dialog's
				// click handler.
				final ArrayList<ClassData> classes = new ArrayList<>(response.getClasses());

				if (response.isSuccess()) {
					//Sort the recurring class signups
					Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
					ClassData classData = classes.get(0);
					//If the booking was successful, then mark current class as enrolled
					mClassData.setIsEnrolled(true);
					Visit classVisit = new Visit();
					classVisit.setClassID(classData.getId());
					classVisit.setClient(classData.getClients().get(0));
					classVisit.setName(mClassData.getClassDescription().getName());
					classVisit.setStartDateTime(classData.getStartDateTime());
					classVisit.setEndDateTime(classData.getEndDateTime());

					List<Visit> visits = new ArrayList<>();
					visits.add(classVisit);
					mClassData.setVisits(visits);

					// The booked total of the shown class goes up by one only when it carries
					// capacity data.
					if (mClassData.hasCapacityInfo()) {
						mClassData.setTotalBooked(mClassData.getTotalBooked() + 1);
					}
                    int hasFineLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    // The geofence registration broadcast is sent only when fine location is
                    // already granted; no permission is requested here.
                    if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                        Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                        getActivity().sendBroadcast(registerGeofence);
                    }
				} else {
					parameters.put("ErrorMessage", response.getMergedErrorMessages());
				}

				// Positive button: add the successful classes to the calendar; any other button
				// pops this fragment. The share button shares the displayed class.
				DialogFragment df = RecurringClassesFragmentDialog.newInstance(R.string.booking_summary,
						classes,
						new DialogInterface.OnClickListener() {

							@Override public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ArrayList<ClassData> filteredClasses = new ArrayList<>();
										for(ClassData classData : classes) {
											// Only classes whose merged message list is null or
											// empty go to the calendar.
											if (classData.getMergedMessages() == null || classData.getMergedMessages().size() == 0) {
												filteredClasses.add(classData);
											}
										}
										addBookedClassesToCalendar(filteredClasses);
										break;
									default:
										((MainNavigationActivity)getActivity()).popFragmentStack();
										break;
								}
							}
						},
						new EngageDialog.OnShareButtonClickListener() {
							@Override
							public void onShareButtonClick(DialogInterface d) {
								shareButtonClick();
							}
						});
				DialogHelper.showFragmentDialog(getActivity(), df);

				// The event carries the class ids, the response status and, on failure, the merged
				// error messages.
				AnalyticsManager.getInstance().trackEvent(
						"AddClientsToClasses", parameters);
			}

		});
		asyncAddClientsToClassesRequest.execute();
	}
	
	/**
	 * Loads the schedule for the class's schedule id over the class's own start and end time, then
	 * rebuilds the weekday arrays from it.
	 */
	protected void asyncGetClassSchedule() {
		// Cancel the last async request if it exists.
		if (asyncGetClassScheduleRequest != null) {
			asyncGetClassesRequest.cancel();
			asyncGetClassesRequest = null;
		}

		// Show the progress dialog.
		getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);

		// Make the request
		Integer classScheduleID = mClassData.getClassScheduleId();
		asyncGetClassScheduleRequest = new AsyncGetClassScheduleRequest(classScheduleID,
				mClassData.getStartDateTime(),
				mClassData.getEndDateTime(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						asyncGetClassesRequest = null;
						getDialogHelper().hideModalProgressDialog();
						getDialogHelper().showConnectionErrorDialog();
					}

				}, new Response.Listener<GetClassScheduleResponse>() {
					@Override
					public void onResponse(GetClassScheduleResponse response) {
						getDialogHelper().hideModalProgressDialog();
						if (response.isSuccess() && response.getClassSchedule() != null) {
							mClassSchedule = response.getClassSchedule();
							retrieveDaysOfWeek = false;
							Map<String, Integer> daysOfWeekMap = mClassSchedule.getDaysOfWeekString();
							Set<String> daysOfWeek = daysOfWeekMap.keySet();
							// The selection array is sized from the label count before toArray
							// fills the presized labels array, so both lengths match.
							daysOfWeekArray = new String[daysOfWeek.size()];
							daysOfWeekSelectionArray = new boolean[daysOfWeekArray.length];
							daysOfWeekArray = daysOfWeek.toArray(daysOfWeekArray);

							for (int i = 0; i < daysOfWeekArray.length; ++i) {
								// default the current classes day to selected
								if (String.format("%ta", mClassData.getStartDateTime()).equalsIgnoreCase(daysOfWeekArray[i])) {
									daysOfWeekSelectionArray[i] = true;
								}
							}

							// retrieveDaysOfWeek was cleared above, so a later onResume does not
							// fetch the schedule again.
							updateAmountOfReservations();
						} else {
							//give error message
							ApplicationException error = new ApplicationException(
									Application.getInstance().getString(R.string.dialog_no_classes_detected));
							getDialogHelper().showErrorDialog(error);
						}
					}

				});
		asyncGetClassScheduleRequest.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position doubles as the dialog id; a null result (the count row) shows nothing.
		DialogFragment df = getDialogFragment(position);
		if (df != null) {
			DialogHelper.showFragmentDialog(getActivity(), df);
		}
	}
	
	/**
	 * Fetches this description's classes in the date range, keeps only those starting exactly on a
	 * computed recurring date, sorts them, and books their ids or reports that none were found.
	 */
	private void asyncGetClassesWithDescriptionId(CredentialsManager credentialsManager,
			Date startDateTime, Date endDateTime, final Integer classDescriptionId) {

		// Cancel the last async request if it exists.
		if (asyncGetClassesRequest != null) {
			asyncGetClassesRequest.cancel();
		}

		GymSettings settings =null;
		if( credentialsManager.getGymInfo()!=null){
			settings = credentialsManager.getGymInfo().getSettings();
		}

		final String clientID = credentialsManager.getClientId();
		// Workshops are included only when gym settings exist and the flag is set; a null flag
		// counts as false.
		boolean showWorkshops =  settings != null
				&& settings.getShowWorkshopsInClassesTab() != null ? settings
						.getShowWorkshopsInClassesTab()
						.booleanValue() : false;

		// Make the request
		asyncGetClassesRequest = new AsyncGetClassesRequest(clientID,
				showWorkshops, startDateTime, endDateTime, classDescriptionId, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						asyncGetClassesRequest = null;
						getDialogHelper().hideModalProgressDialog();
						getDialogHelper().showConnectionErrorDialog();
					}

				}, new Response.Listener<GetClassesResponse>() {
					@Override
					public void onResponse(GetClassesResponse response) {
						asyncGetClassesRequest = null;

						List<ClassData> classes = response.getClasses();
						List<ClassData> filteredClasses = new ArrayList<>();
						// Dates are recomputed from the current fields, so the filter matches what
						// the count row showed when booking started.
						List<Date> selectedDates = getRecurringDates(daysOfWeekArray,
								everyAmountValue, daysOfWeekSelectionArray,
								everyTypeValue, mClassSchedule, startDate, endDate);
						if (classes.size() > 0) {
							for (ClassData classData : classes) {
								if (isClassDataInSelectedRecurrentPeriod(classData, selectedDates)) {
									filteredClasses.add(classData);
								}
							}
						}
						//Sort the classes as well
						Collections.sort(filteredClasses, GetClassesResponse.getClassDataComparatorByDate());
						int size = filteredClasses.size();
						Integer[] classesId = new Integer[size];
						for (int i = 0; i < size; i++) {
							classesId[i] = filteredClasses.get(i).getId();
						}

						// The progress dialog stays up on this path, because the add request's
						// callbacks hide it.
						if (size > 0) {

							String prefEmailConfirmation = Application.getInstance().getString(R.string.preference_key_email_confirmation);
							SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
							// Email confirmation defaults to on when the user has never changed
							// the preference.
							boolean sendEmailPreference = preference.getBoolean(prefEmailConfirmation, true);

							asyncAddClientsToClasses(clientID, classesId, sendEmailPreference);
						} else {
							//give error message
							ApplicationException e = new ApplicationException(
									getString(R.string.dialog_no_classes_detected));
							getDialogHelper().hideModalProgressDialog();
							getDialogHelper().showErrorDialog(e);
						}
					}

				});

		asyncGetClassesRequest.execute();
	}
	
	/**
	 * Zeroes seconds and milliseconds of the class start and looks for an equal computed date. For
	 * example, a class at 18:30:15 becomes 18:30:00 and matches a computed date on that day at
	 * 18:30; the computed dates must carry zero seconds and milliseconds too.
	 */
	public boolean isClassDataInSelectedRecurrentPeriod(ClassData pClassData, List<Date> selectedDates) {

			Date classTime = pClassData.getStartDateTime();
			Calendar classCalendar = new GregorianCalendar();
			classCalendar.setTime(classTime);
			classCalendar.set(Calendar.SECOND, 0);
			classCalendar.set(Calendar.MILLISECOND, 0);
			boolean isInSelectedDates = false;
			for (Date date : selectedDates) {
				isInSelectedDates = classCalendar.getTime().equals(date);
				if (isInSelectedDates) {
					break;
				}
			}
			return isInSelectedDates;
	}

	// Utility methods
	private void moveCalendarUntilNextDayOfWeek(Calendar c, String dayOfWeek) {
		while (!String.format("%ta", c.getTime()).equalsIgnoreCase(dayOfWeek)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * For each selected weekday, starts on startDate's day at the schedule's start hour and
	 * minute, moves to the first matching weekday, then steps forward until the end of endDate's
	 * day. The list is grouped by weekday, not sorted by date.
	 */
	public List<Date> getRecurringDates(String[] daysOfWeekArray, 
			String everyAmountValue, boolean[] daysOfWeekSelectionArray,
			String everyKindValue, ClassSchedule classSchedule, Date startDate,
			Date endDate) {
		
		List<Date> recurringDates = new ArrayList<Date>();
		
		Calendar startDateCalendar = new GregorianCalendar();
		Calendar startTimeCalendar = new GregorianCalendar();
		Calendar endDateTimeCalendar = new GregorianCalendar();
		Calendar endTimeCalendar = new GregorianCalendar();

		endTimeCalendar.setTime(classSchedule.getEndDate());
		endDateTimeCalendar.setTime(endDate);
		// Setting the bound to the end of endDate's day makes a class on that day count.
		CalendarHelper.setToMaximumTimeOfDay(endDateTimeCalendar);
		startTimeCalendar.setTime(classSchedule.getStartTime());

		// The amount must be a numeric string; anything else makes Integer.valueOf throw
		// NumberFormatException. For example, with amount 2 in weeks, starting on a Monday and
		// ending five weeks later, the Mondays at weeks 0, 2 and 4 give three dates.
		int every = Integer.valueOf(everyAmountValue);
		String[] selectedDaysArray;
		String[] tempSelection;
		String weeks = getString(R.string.class_signup_weeks);

		//transform daysOfWeekArray into selectedDaysArray
		tempSelection = new String[daysOfWeekArray.length];
		int j = 0;
		for(int i = 0; i < daysOfWeekArray.length; ++i) {
			if (daysOfWeekSelectionArray[i]) {
				tempSelection[j] = daysOfWeekArray[i];
				j++;
			}
		}
		selectedDaysArray = new String[j];
		System.arraycopy(tempSelection, 0, selectedDaysArray, 0, selectedDaysArray.length);
		
		for(String dayOfWeek : selectedDaysArray) {
			startDateCalendar.setTime(startDate);
			CalendarHelper.setToMidnight(startDateCalendar);
			startDateCalendar.set(Calendar.HOUR_OF_DAY,
					startTimeCalendar.get(Calendar.HOUR_OF_DAY));
			startDateCalendar.set(Calendar.MINUTE,
					startTimeCalendar.get(Calendar.MINUTE));
			
			//select the calendar to the appropriate day
			moveCalendarUntilNextDayOfWeek(startDateCalendar, dayOfWeek);
			
			// The comparison is against the end of endDate's day, so classes that day count.
			while (startDateCalendar.compareTo(endDateTimeCalendar) <= 0) {
				recurringDates.add(startDateCalendar.getTime());
				// Any type other than the localized weeks string counts as months of four weeks,
				// so "every 1" of that type steps 28 days.
				if (weeks.equals(everyKindValue)) {
					startDateCalendar.add(Calendar.WEEK_OF_YEAR, every);
				} else {
					startDateCalendar
							.add(Calendar.WEEK_OF_YEAR, 4 * every);
				}
			}

		}
		return recurringDates;
	}

	/**
	 * Nothing is needed when validation starts; the booking button has already shown the progress
	 * dialog.
	 */
	@Override public void validationWillStart() {

	}

	/**
	 * Books only when validation succeeds and billing is satisfied: if billing is required and no
	 * card is on file, the user sees the missing-billing dialog instead. A validation exception
	 * shows a connection error.
	 */
	@Override public void validationSubscriberFinished(Client mboClient, Exception exception) {
		if (exception == null) {
			if (mCredentialsManager.isBillingInformationRequired() && !mCredentialsManager.isClientCreditCardOnFile()) {
				getDialogHelper().hideModalProgressDialog();
				getDialogHelper().showMissingBillingInformationDialog();
			} else {
				signUpToRecurringClass(mClassData.getClassDescription().getId());
			}
		} else {
			getDialogHelper().hideModalProgressDialog();
			getDialogHelper().showConnectionErrorDialog();
		}
	}

	/**
	 * Starts the system share flow for the displayed class, not for the booked series.
	 */
	private void shareButtonClick() {
		getActivity().startActivity(ShareIntentHelper.createShareClassIntent(getActivity(),
				mCredentialsManager,
				mClassData));
	}

    /**
     * Without calendar permission, stores the classes under the key onRequestPermissionsResult
     * reads and asks for permission, explaining first when needed. With permission and a non-empty
     * list, adds them and pops this fragment from the resulting dialog; with an empty list it does
     * nothing.
     */
    private void addBookedClassesToCalendar(ArrayList<ClassData> filteredClasses) {
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", filteredClasses);
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar,
                        getString(R.string.app_name));

                getDialogHelper().showInfoDialog(title,
                        message,
                        FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CALENDAR},
                                        273);
                            }
                        });
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        273);
            }
        } else if (filteredClasses != null && filteredClasses.size() > 0) {
            CalendarHelper.addClassesToCalendar(getActivity(), filteredClasses, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popFragmentStack();
                }
            });
        }
    }
}
