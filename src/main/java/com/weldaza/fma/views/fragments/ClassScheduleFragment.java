/*
 * Fills a ListView with classes of the first schedule tab through an AsyncClassAdapterProvider,
 * which reports back through onAsyncCallSuccess and onAsyncCallError. The first request starts at
 * today's midnight. Each time the list is scrolled to its last row, the provider adds more days
 * and is requested again. The loading flag keeps a second request from starting while one is
 * pending. Tapping a class asks the provider for a fragment and pushes it onto the hosting
 * MainNavigationActivity.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

import java.util.Calendar;
import java.util.List;

/**
 * The class schedule of the studio's first schedule tab from today; reaching the end of the
 * list loads the next days, and a tap opens the class.
 */
public class ClassScheduleFragment extends FMAFragment implements AsyncListProviderListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private AsyncClassAdapterProvider provider;
    /**
     * True from the start of a request until its success or error callback. onScroll checks it so
     * that a burst of scroll events near the end starts only one request.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        List<MBOTab> tabs = credentialsManager.getScheduleTabs();
        // With no schedule tabs no provider is made, so the list stays empty and onScroll does
        // nothing.
        if (tabs != null && !tabs.isEmpty()) {
            provider = new AsyncClassAdapterProvider(getContext(), credentialsManager, tabs.get(0));
            provider.setAsyncListAdapterListener(this);
            Calendar today = Calendar.getInstance();
            // Starting at midnight takes in every class of today, including those that have
            // already begun.
            CalendarHelper.setToMidnight(today);
            provider.setDateParam(today.getTime());
            loading = true;
            provider.startRequest();
        }
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (provider != null) {
            // Drops the provider's reference to this fragment and cancels the pending request, so
            // a late response is not handed to a view that is gone.
            provider.setAsyncListAdapterListener(null);
            provider.cancelRequest();
        }
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> provider, ListAdapter adapter) {
        loading = false;
        // The provider may return the same adapter after loading more days. Calling setAdapter
        // again would move the list back to the top, so the adapter is set only when it differs.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?, ?> provider, String message) {
        loading = false;
        getDialogHelper().showErrorDialog(new ApplicationException(message));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next days once the last row shows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with rows 40 to 49 visible out of 50, 40 + 10 >= 50 triggers a load. The
        // totalItemCount > 0 check stops an empty list from requesting on its first layout.
        if (!loading && provider != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            provider.addMoreDays();
            provider.startRequest();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment = provider.getFragmentFromListPosition(listView, position);
        // A null fragment leaves the screen as it is.
        if (fragment != null) {
            ((MainNavigationActivity) getActivity()).pushFragment(fragment);
        }
    }
}
