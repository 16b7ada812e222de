/*
 * Gives trade screens access to their Activity and lifecycle host, refresh completion and a
 * state-validity check.
 */
package com.sollenex.android.trade.deed;

import android.app.Activity;

import com.sollenex.android.net.LifecycleHost;

public interface TradeView {

    Activity getActivity();

    LifecycleHost getClientHost();

    void onRefreshComplete();

    boolean isStateInvalid();
}
