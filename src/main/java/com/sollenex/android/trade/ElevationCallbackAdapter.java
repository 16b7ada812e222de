/*
 * Forwards each outcome of the password flow, elevated or cancelled, to the wrapped
 * ElevationCallback, so callers holding that type can drive TradeElevationHelper, which stores an
 * ElevationDialogCallback.
 */
package com.sollenex.android.trade;

final class ElevationCallbackAdapter implements TradeElevationHelper.ElevationDialogCallback {
    final TradeElevationHelper.ElevationCallback callback;
    ElevationCallbackAdapter(TradeElevationHelper.ElevationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onElevated() {
        callback.onElevated();
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }
}
