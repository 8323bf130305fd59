/*
 * Exercises the class schedule: the list of day headers and classes, paging as it scrolls, which
 * rows open signup, and AsyncClassAdapterProvider's success and error callbacks. Adapter rows mix
 * String headers with ClassData classes, and the helpers here rely on that split. Loads are
 * asynchronous against the stub server, so every check waits with await.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.utils.Endpoint;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassScheduleFragmentTest extends StubServerTestBase {

    /**
     * Section headers are formatted as day name, slash, month name and two-digit day in the
     * default locale; expected headers are built with the same format.
     */
    private final SimpleDateFormat sectionFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());
    /**
     * The tab has id 1, is named "Classes" and has program ids "1,2"; the same ids are sent in the
     * manual class request below.
     */
    private final MBOTab tab = new MBOTab(1, "Classes", "1,2");

    @Before
    public void setUp() {
        // Site -99 with a signed-in client 100; a client id is needed for the rows to show states
        // such as waitlisted.
        useSite("-99");
        CredentialsManager.getInstance().setScheduleTabs(Arrays.asList(tab));
        CredentialsManager.getInstance().setClient(new Client("100", "Jane", "Doe", false, null));
    }

    /**
     * String rows are day headers; every other row is a ClassData.
     */
    private static List<String> headers(ListAdapter adapter) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof String) {
                headers.add((String) adapter.getItem(i));
            }
        }
        return headers;
    }

    private String day(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return sectionFormat.format(calendar.getTime());
    }

    /**
     * Returns the first row in the given state, and throws AssertionError so a missing state fails
     * the test with a message.
     */
    private int position(ListAdapter adapter, ClassData.ClassRowState state) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ClassData && ((ClassData) adapter.getItem(i)).getClassState() == state) {
                return i;
            }
        }
        throw new AssertionError("no class " + state);
    }

    @Test
    public void scheduleShowsDaysWithTheirClassesLoadsMoreAndOpensAClass() throws Exception {
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ClassScheduleFragment fragment = (ClassScheduleFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView();
        await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // The first load covers seven days starting today.
        assertEquals(7, headers(adapter).size());
        assertEquals(day(0), headers(adapter).get(0));
        // Each class must fall on the day of the nearest header above it.
        String header = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof String) {
                header = (String) row;
            } else {
                assertEquals(header, sectionFormat.format(((ClassData) row).getStartDateTime()));
            }
        }
        ClassData waitlisted = (ClassData) adapter.getItem(position(adapter, ClassData.ClassRowState.WAITLISTED));
        assertEquals(day(1), sectionFormat.format(waitlisted.getStartDateTime()));
        assertEquals("Spin", waitlisted.getClassDescription().getName());

        // A scroll whose last visible row is the adapter's last row loads the next week into the
        // same adapter, giving 14 headers in total.
        fragment.onScroll(list, adapter.getCount() - 3, 3, adapter.getCount());
        await(() -> headers(adapter).size() == 14);
        assertEquals(day(13), headers(adapter).get(13));

        // A cancelled class opens nothing, so the schedule fragment stays in place.
        list.performItemClick(null, position(adapter, ClassData.ClassRowState.CANCELED), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(android.R.id.content));

        int available = position(adapter, ClassData.ClassRowState.AVAILABLE);
        // An available class opens ScheduleClassSignupFragment and passes that class as ARG_CLASS.
        list.performItemClick(null, available, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof ScheduleClassSignupFragment);
        assertEquals(((ClassData) adapter.getItem(available)).getId(),
                ((ClassData) shown.getArguments().getSerializable(ScheduleClassSignupFragment.ARG_CLASS)).getId());
    }

    @Test
    public void aLaterLoadWaitsForItsOwnWaitlist() throws Exception {
        ListAdapter[] built = new ListAdapter[1];
        AsyncClassAdapterProvider provider = new AsyncClassAdapterProvider(
                com.weldaza.fma.Application.getInstance(), CredentialsManager.getInstance(), tab);
        provider.setAsyncListAdapterListener(new AsyncListProviderListener() {
            @Override
            public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> p, ListAdapter adapter) {
                built[0] = adapter;
            }

            @Override
            public void onAsyncCallError(AsyncListAdapterProvider<?, ?> p, String message) {
            }
        });
        provider.setDateParam(new Date());
        provider.startRequest();
        await(() -> built[0] != null);
        // Fetches client 100's classes for today through six days ahead straight from the server,
        // to feed to the provider later.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 6);
        Answer<GetClassesResponse> classes = new Answer<>();
        new AsyncGetClassesRequest("100", false, false, new Date(), end.getTime(), tab.getProgramIDs(), classes, classes).execute();
        classes.await();

        // A new date loads again; its classes arrive while the waitlist answer is held back.
        built[0] = null;
        provider.setDateParam(new Date());
        // startRequest followed by cancelRequest drops the provider's own class request, and
        // onResponse hands it the classes fetched above, so this load goes straight on to its
        // waitlist step. The sleep keeps the stub data's lock held a while longer before it is
        // released.
        synchronized (server.data()) {
            provider.startRequest();
            provider.cancelRequest();
            provider.onResponse(classes.response);
            Thread.sleep(300);
        }
        await(() -> built[0] != null);
        // position throws unless a waitlisted row exists, so the adapter built must reflect this
        // load's own waitlist answer.
        position(built[0], ClassData.ClassRowState.WAITLISTED);
    }

    @Test
    public void serverErrorReachesOnAsyncCallError() throws Exception {
        // With the SOAP endpoint pointing at a missing path, the class request fails and
        // onAsyncCallError runs.
        Endpoint.MOCK.soap = server.getUrl() + "/missing";
        boolean[] failed = new boolean[1];
        AsyncClassAdapterProvider provider = new AsyncClassAdapterProvider(
                com.weldaza.fma.Application.getInstance(), CredentialsManager.getInstance(), tab);
        provider.setAsyncListAdapterListener(new AsyncListProviderListener() {
            @Override
            public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> p, ListAdapter adapter) {
            }

            @Override
            public void onAsyncCallError(AsyncListAdapterProvider<?, ?> p, String message) {
                failed[0] = true;
            }
        });
        provider.setDateParam(new Date());
        provider.startRequest();
        await(() -> failed[0]);
    }
}
