package com.weldaza.fma.views.fragments.adapters.listeners;

import android.widget.ListAdapter;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

/**
 * Told what an AsyncListAdapterProvider's request gave: the list adapter, or an error message.
 */
public interface AsyncListProviderListener {

    void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> provider, ListAdapter adapter);

    void onAsyncCallError(AsyncListAdapterProvider<?, ?> provider, String message);
}
