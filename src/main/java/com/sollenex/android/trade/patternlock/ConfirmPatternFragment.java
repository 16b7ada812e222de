/*
 * Reuses the pattern prompt to confirm the current pattern. In onCreate it installs a
 * PatternLockCallback that forwards success and failure to the public listener. The host must set
 * the listener, or the results are dropped.
 */
package com.sollenex.android.trade.patternlock;

import android.os.Bundle;

/**
 * Confirms the current pattern before it is changed: PatternLockFragment reporting to an
 * OnConfirmListener.
 */
public class ConfirmPatternFragment extends PatternLockFragment {

    public interface OnConfirmListener {
        void onConfirmed();

        void onConfirmFailed(boolean canRetry);
    }

    /**
     * Set by the host before a pattern is drawn; while null, both callback methods do nothing.
     */
    public OnConfirmListener listener;

    public static ConfirmPatternFragment newInstance() {
        return new ConfirmPatternFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed in onCreate, before onCreateView wires the PatternView, so the callback exists
        // by the time checkPattern runs.
        callback = new PatternLockCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onConfirmed();
                }
            }

            @Override
            public void onFailure(boolean isDraw) {
                if (listener != null) {
                    // The base class passes true while wrong attempts are left, which is passed on
                    // here as canRetry.
                    listener.onConfirmFailed(isDraw);
                }
            }
        };
    }
}
