/*
 * Loads a date window of classes and the client's waitlist entries side by side, then builds a
 * day-sectioned ClassArrayAdapter from them. createRequest starts the waitlist fetch and resets a
 * latch before building the classes request. When the classes arrive, the base class runs
 * waitForOtherThreads on a background thread, which waits on that latch for up to 10 seconds.
 * createListAdapter then attaches matching waitlist entries to classes. daysOffset and
 * shouldClearList carry state between loads: setDateParam starts a fresh first page, and
 * addMoreDays shifts the window so the next request appends to the same adapter.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncClassAdapterProvider extends
        AsyncListAdapterProvider<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {
    
    /**
     * Cleared at the start of each waitlist fetch and filled by its success callback;
     * createListAdapter reads it only after the latch wait.
     */
    private List<WaitlistEntry> clientWaitlist = new ArrayList<WaitlistEntry>();    
    /**
     * Kept so that a newer fetch can cancel the one still in flight before the shared list is
     * cleared.
     */
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    
    /**
     * Replaced with a count of one by each waitlist fetch, so every load waits for its own
     * waitlist.
     */
    private CountDownLatch countdown = new CountDownLatch(1);
    
    /**
     * Days past startDate where the current window begins; for example, with daysAhead 7, two
     * addMoreDays calls make it 14, so the window covers days 14 to 20 after startDate.
     */
    private int daysOffset = 0;

    /**
     * Flag to clear the list adapter before adding new items.
     */
    private boolean shouldClearList = true;

    private CredentialsManager credentialsManager;

    /**
     * Section header format: full weekday, full month name and two-digit day, in the device's
     * default locale.
     */
    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());

    public AsyncClassAdapterProvider(Context ctx,
            CredentialsManager credentialsMgr, MBOTab mboTab) {
        super(ctx, mboTab);
        this.credentialsManager = credentialsMgr;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }
    
    
    
    @Override
    protected void waitForOtherThreads() {
        try {
            // Runs off the thread that delivered the response, so blocking is allowed here; on
            // timeout the adapter is built with whatever entries clientWaitlist holds, possibly
            // none.
            countdown.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseAdapter createListAdapter(GetClassesResponse response) {
        
        // Sorts a copy, so the response's own list keeps its order.
        ArrayList<ClassData> newSetOfClasses = new ArrayList<ClassData>(response.getClasses());
        Collections.sort(newSetOfClasses, GetClassesResponse.getClassDataComparatorByDate());
        
        // False when there are no MBO settings.
        Boolean isSubsInRed = credentialsManager.getMBOSettings() != null 
                && credentialsManager.getMBOSettings().getSubsInRed();
        GymSettings settings = (credentialsManager.getGymInfo() != null)
                ? credentialsManager.getGymInfo().getSettings() : null;
        // Same rule, with a default of 7, as in createRequest and addMoreDays; the three must
        // agree so the section headers match the fetched date range.
        int daysAhead = (settings != null && settings.getClassesDaysAhead() != null)
                ? settings.getClassesDaysAhead() : 7;

        // Each waitlist entry goes to the first class with the same id; an entry with no matching
        // class is ignored.
        for (WaitlistEntry waitlistEntry : clientWaitlist) {
            Integer classID = waitlistEntry.getClassID();

            for (ClassData classData : newSetOfClasses) {
                if (classID.equals(classData.getId())) {
                    classData.setWaitlistEntry(waitlistEntry);
                    break;
                }
            }
        }

        // Reuses the adapter from the previous load so a later page appends to it; a new one is
        // made only on the first load.
        ClassArrayAdapter listAdapter = (ClassArrayAdapter) getAdapter();
        if (listAdapter == null) {
            listAdapter = new ClassArrayAdapter(getContext(), new ArrayList<ClassData>(), settings,
                    isSubsInRed);
        }

        // Clears only on the first load after construction or setDateParam; pages added by
        // addMoreDays append.
        if (shouldClearList) {
            listAdapter.clear();
            shouldClearList = false;
        }

        // One header per day over the same window as the request; for example, with offset 7 and
        // daysAhead 7, headers cover days 7 to 13 after startDate. setDateParam must have run
        // first so startDate is set.
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

        String[] sections = new String[daysAhead];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = formatter.format(startDateCalendar.getTime());
            startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        listAdapter.addSections(sections);

        listAdapter.addAllItems(newSetOfClasses);

        return listAdapter;
    }

    /**
     * Notifies the provider that we want more days worth of data.
     */
    public void addMoreDays() {
        GymSettings settings = (credentialsManager.getGymInfo() != null)
                ? credentialsManager.getGymInfo().getSettings() : null;
        int daysAhead = (settings != null && settings.getClassesDaysAhead() != null)
                ? settings.getClassesDaysAhead() : 7;
        // Only moves the window; the next page loads when startRequest is called, and because
        // shouldClearList stays false it appends.
        daysOffset += daysAhead;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider#setDateParam(java
     * .util.Date)
     */
    @Override
    public void setDateParam(Date date) {
        super.setDateParam(date);
        // The next load replaces the list and starts again from the first page.
        shouldClearList = true;
        daysOffset = 0;
    }

    @Override
    protected AsyncGetClassesRequest createRequest() {
        // The base startRequest calls this before execute, so the latch is replaced before any
        // classes response can wait on it.
        asyncGetWaitlist();
        GymSettings settings = (credentialsManager.getGymInfo() != null)
                ? credentialsManager.getGymInfo().getSettings() : null;
        int daysAhead = (settings != null && settings.getClassesDaysAhead() != null)
                ? settings.getClassesDaysAhead() : 7;

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(startDateCalendar.getTime());
        // The end date is inclusive: daysAhead - 1 days after the start, so a 7-day window
        // starting Monday ends on Sunday.
        endDateCalendar.add(Calendar.DAY_OF_YEAR, daysAhead - 1);

        String clientID = this.credentialsManager.getClientId();
        // Missing settings or missing flags both mean false.
        boolean showWorkshops = settings != null && settings.getShowWorkshopsInClassesTab() != null
                ? settings.getShowWorkshopsInClassesTab() : false;
        boolean hideCanceledClasses = settings != null && settings.getHideCanceledClasses() != null
                ? settings.getHideCanceledClasses() : false;
        // Passes this provider for both callback arguments, so the base class's onResponse and
        // onErrorResponse receive the result.
        return new AsyncGetClassesRequest(clientID, showWorkshops, hideCanceledClasses,
                startDateCalendar.getTime(),
                endDateCalendar.getTime(),
                this.getMboTab().getProgramIDs(), this, this);
    }

    // Fetches the client's waitlist entries so they can be matched to the loaded classes
    private void asyncGetWaitlist() {
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }
        clientWaitlist.clear();
        // A fresh latch of one, so this load's wait ends only on this fetch's callback.
        countdown = new CountDownLatch(1);
        // With no client id there is nothing to fetch, so the latch is released at once instead of
        // costing the 10-second wait.
        if (credentialsManager.getClientId() != null) {            
            String clientID = this.credentialsManager.getClientId();
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest(clientID,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error still releases the latch, so classes show without waitlist
                            // data rather than after the timeout.
                            asyncGetWaitlistDone();
                        }
                    }, new Response.Listener<GetWaitlistEntriesResponse>() {

                        @Override
                        public void onResponse(GetWaitlistEntriesResponse response) {
                            // Entries are added before the countdown, so the waiting thread sees
                            // them.
                            clientWaitlist.addAll(response.getWaitlistEntries());
                            asyncGetWaitlistDone();
                        }
                    });
            asyncGetWaitlistEntriesRequest.execute();
        } else {
            asyncGetWaitlistDone();
        }
    }

    private void asyncGetWaitlistDone() {
        countdown.countDown();
    }    

    @Override
    public Fragment getFragmentFromListPosition(ListView l, int position) {
        // Rows that are not ClassData, such as section headers, fall through and return null.
        Object itemObj = l.getAdapter().getItem(position);
        boolean isClass = itemObj instanceof ClassData;
        if (isClass) {
            ClassData item = (ClassData) itemObj;
            // Canceled and not-available classes open no detail screen.
            boolean shouldNavigate = (item.getClassState() != ClassData.ClassRowState.CANCELED);
            if (shouldNavigate && ClassData.ClassRowState.NOT_AVAILABLE != item.getClassState()) {
                return NavigationActivityHelper.getClassDetailFragment(item);
            }
        }
        return null;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Rebinds the credentials manager to the singleton for the new context.
        this.credentialsManager = CredentialsManager.getInstance(context);
    }
    
}
