package com.sollenex.android.community;

import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * What a StatusListController asks of its screen: the request for the first page, the request for
 * the next one, and word when either has come back.
 */
public interface PagedListContract {

    interface PagedListCallback<T> {
        RequestHandle<ArrayList<T>> onPullToRefresh(ResponseListener<ArrayList<T>> listener) throws UnsupportedEncodingException;

        RequestHandle<ArrayList<T>> onLoadMore(ResponseListener<ArrayList<T>> listener) throws UnsupportedEncodingException;

        /** Called before the page is added; items is null on an error. */
        void onRequestDataComplete(ArrayList<T> items, Throwable error, boolean isLoadMore);
    }
}
