/*
 * Base class for list providers that run a server request, build a ListAdapter from the response,
 * and report the outcome to an AsyncListProviderListener. startRequest cancels any previous
 * request, then executes a fresh one from createRequest. The provider implements both Volley
 * listener types and can be handed to the request as its callbacks. onResponse calls
 * waitForOtherThreads on a new thread, then posts adapter creation and the success callback to
 * mHandler. The adapter field persists across loads, so subclasses can extend it.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.MBRequest;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;

import java.util.Date;

public abstract class AsyncListAdapterProvider<K, T extends BaseMindBodyResponse> implements
        Response.Listener<T>, Response.ErrorListener {

    protected Date startDate;

    /**
     * Created without a Looper, so it binds to the Looper of the thread that builds the provider;
     * adapter creation and listener callbacks run there.
     */
    protected Handler mHandler = new Handler();

    private Context context;

    private MBOTab mboTab;

    private AsyncListProviderListener listener;

    private SOAPServerRequestAbstract<K, T> request;

    private ListAdapter adapter;

    public AsyncListAdapterProvider(Context ctx, MBOTab mboTab) {
        this.context = ctx;
        this.mboTab = mboTab;
    }

    abstract protected BaseAdapter createListAdapter(T response);

    abstract protected SOAPServerRequestAbstract<K, T> createRequest();

    abstract protected String getErrorMessageFromException(Exception exception);

    abstract public Fragment getFragmentFromListPosition(ListView l, int position);

    public void startRequest() {
        if (request != null) {
            request.cancel();
        }
        // Stored before execute so that cancelRequest, or a later startRequest, can cancel it.
        request = createRequest();
        request.execute();
    }
    
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            // Nulled so that a repeated cancelRequest does nothing.
            request = null;
        }
    }

    /**
     * No wait by default; subclasses override it to block until parallel data arrives. It runs on
     * a background thread.
     */
    protected void waitForOtherThreads() {
    }

    public AsyncListProviderListener getAsyncListAdapterListener() {
        return listener;
    }

    public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final T response) {
        // Without a listener, the response is dropped and no adapter is built.
        if (listener != null) {
            // A separate thread lets waitForOtherThreads block without holding up the thread that
            // delivered the response.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForOtherThreads();
                    mHandler.post(new Runnable() {
                        public void run() {                            
                            adapter = createListAdapter(response);
                            // Checked again because the listener may be cleared between posting
                            // and running.
                            if (listener != null) {
                                listener.onAsyncCallSuccess(
                                        AsyncListAdapterProvider.this, adapter);
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            // Errors go straight to the listener on the calling thread, with no wait and no
            // adapter change.
            listener.onAsyncCallError(AsyncListAdapterProvider.this,
                    getErrorMessageFromException(error));
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setDateParam(Date date) {
        startDate = date;
    }
    
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }
    
    protected ListAdapter getAdapter() {
        return adapter;
    }
    
    protected MBRequest<T> getRequest() {
        return request;
    }

    public MBOTab getMboTab() {
        return mboTab;
    }

    public void setMboTab(MBOTab mboTab) {
        this.mboTab = mboTab;
    }

    /**
     * By default, expandable lists open no fragment; subclasses override this.
     */
    public Fragment getFragmentFromListPosition(ExpandableListView l, int groupPosition,
            int childPosition) {
        return null;
    }

}
