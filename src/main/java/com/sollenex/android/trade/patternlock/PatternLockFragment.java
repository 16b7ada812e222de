/*
 * Shows the pattern prompt and checks each drawn pattern against the stored digest through
 * PatternLockHelper.checkPattern. A run of wrong tries is counted in attempts, which survives
 * recreation through the saved state and is cleared by a right pattern. The remaining count goes
 * to the message and, as a boolean, to the callback. Subclasses replace callback to route the
 * results.
 */
package com.sollenex.android.trade.patternlock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.List;

/**
 * Asks for the gesture pattern. A right one calls onSuccess; each wrong one calls onFailure with
 * true while attempts remain, and with false once MAX_ATTEMPTS wrong ones were drawn.
 * The argument "arg_desc" replaces the default prompt.
 */
public class PatternLockFragment extends Fragment {

    public interface PatternLockCallback {
        void onSuccess();

        void onFailure(boolean isDraw);
    }

    public PatternLockCallback callback;
    /**
     * Wrong patterns since the last right one; saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    int attempts;
    TextView messageView;

    public static PatternLockFragment newInstance() {
        return new PatternLockFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_attempts", attempts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock, container, false);
        if (savedInstanceState != null) {
            // The current value is the default, so a missing key leaves the count unchanged.
            attempts = savedInstanceState.getInt("state_attempts", attempts);
        }
        messageView = (TextView) view.findViewById(R.id.pattern_message);
        // With no arguments or no "arg_desc", the default confirm message is shown.
        String desc = getArguments() != null ? getArguments().getString("arg_desc") : null;
        messageView.setText(desc != null ? desc : getString(R.string.trade_confirm_pattern_message));
        ((PatternView) view.findViewById(R.id.pattern_view)).listener = new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(List<Integer> cells) {
                checkPattern(cells);
            }
        };
        return view;
    }

    /**
     * When no pattern is stored, PatternLockHelper.checkPattern is false, so every try counts as
     * wrong.
     */
    void checkPattern(List<Integer> cells) {
        if (PatternLockHelper.checkPattern(getContext(), cells)) {
            attempts = 0;
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        attempts++;
        // With MAX_ATTEMPTS 5, the third wrong try leaves 2 and reports true, and the fifth leaves
        // 0 and reports false. Further wrong tries give negative counts and keep reporting false.
        int left = PatternLockHelper.MAX_ATTEMPTS - attempts;
        messageView.setText(getString(R.string.gesture_pass_wrong_left, left));
        if (callback != null) {
            callback.onFailure(left > 0);
        }
    }
}
