/*
 * Reloads trade data on a timer through a DataRefreshListener, posting delayed tasks on the given
 * view. Every response, success or error, first cancels any pending task and tells the TradeView
 * the refresh is complete. A successful response passes the data on and schedules the next reload.
 * An expired-token error asks OrderActionHelper to elevate, and ElevateCallback restarts the
 * schedule if that succeeds. Every step is skipped once the TradeView reports an invalid state,
 * and a delay of zero turns scheduling off.
 */
package com.sollenex.android.trade

import android.app.Activity
import android.view.View
import com.sollenex.android.base.error.BaseActivity
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.foundation.error.ErrorResponse
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.foundation.request.RequestHandle
import com.sollenex.android.foundation.request.ResponseListener
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.trade.deed.TradeView

class AutoRefresher(private var view: View?, internal var bundleHost: TradeView, private val delayMillis: Long) {

    /**
     * A single runnable is created on the first scheduling and then reused. It keeps the listener
     * it was created with, so later scheduleRefresh calls with a different listener still reload
     * the first one.
     */
    private var refreshTask: Runnable? = null

    interface DataRefreshListener<T> {
        fun isRefreshable(): Boolean
        fun loadData(forceLoad: Boolean, listener: ResponseListener<T>): RequestHandle<T>
        fun onDataLoaded(data: T?)
    }

    fun <T> scheduleRefresh(listener: DataRefreshListener<T>) {
        if (delayMillis == 0L || bundleHost.isStateInvalid()) {
            return
        }
        if (!listener.isRefreshable()) {
            if (refreshTask == null) {
                refreshTask = object : Runnable {
                    override fun run() {
                        if (!bundleHost.isStateInvalid()) {
                            // Timed reloads pass forceLoad true, while refreshNow passes false.
                            listener.loadData(true, createRequest(listener))
                        }
                    }
                }
            }
            // Removing the task before posting keeps at most one run pending, so repeated calls
            // restart the delay. With delayMillis 5000, calls at t=0 and t=2000 give a single run
            // at t=7000.
            view?.removeCallbacks(refreshTask)
            view?.postDelayed(refreshTask, delayMillis)
        }
    }

    fun <T> refreshNow(listener: DataRefreshListener<T>) {
        if (bundleHost.isStateInvalid()) {
            return
        }
        // refreshNow does not schedule anything itself. The next timed reload is set up by
        // onResponse when the data arrives.
        listener.loadData(false, createRequest(listener))
    }

    private fun <T> createRequest(listener: DataRefreshListener<T>): ResponseListener<T> {
        return object : HostedCallback<T>(bundleHost.getClientHost()) {
            override fun onErrorResponse(error: RequestError) {
                // After any error, whether or not it is an ErrorResponse, the listener is handed
                // null data at the end.
                finishRefresh(this@AutoRefresher)
                if (error is ErrorResponse) {
                    if (TradeElevationHelper.isTokenExpired(error.getErrorCode())) {
                        // if token expired ,try to elevate it and retry call api
                        if (!bundleHost.isStateInvalid()) {
                            // Elevation runs against the current top activity, and the
                            // ElevateCallback restarts scheduling once the token has been renewed.
                            OrderActionHelper.instance.handleApiError(BaseActivity.getTopActivity() as Activity, error as ErrorResponse, OrderActionHelper.codeRetryDone, ElevateCallback<T>(this@AutoRefresher, listener));
                        }
                    } else {
                        ErrorHandler.handleError(error as Throwable?)
                    }
                }
                listener.onDataLoaded(null)
            }

            override fun onResponse(data: T?) {
                finishRefresh(this@AutoRefresher)
                listener.onDataLoaded(data)
                scheduleRefresh(listener)
            }
        }
    }

    class ElevateCallback<T>
    internal constructor(private val autoRefresher: AutoRefresher, private val listener: AutoRefresher.DataRefreshListener<T>) : OrderActionHelper.OrderResultListener {
        override fun onResult(success: Boolean) {
            // If elevation fails, no further reload is scheduled.
            if (success) {
                // token refreshed successfully, so restart the refresher
                autoRefresher.scheduleRefresh(listener)
            }
        }

    }

    companion object {
        /**
         * Called at the start of each response: it cancels any pending run, and it calls
         * onRefreshComplete only while the TradeView state is still valid.
         */
        fun finishRefresh(autoRefresher: AutoRefresher) {
            if (null != autoRefresher.refreshTask) {
                autoRefresher.view?.removeCallbacks(autoRefresher.refreshTask)
            }
            if (!autoRefresher.bundleHost.isStateInvalid()) {
                autoRefresher.bundleHost.onRefreshComplete()
            }
        }
    }
}
