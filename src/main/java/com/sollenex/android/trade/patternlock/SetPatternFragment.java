/*
 * Runs the two-step setting of a pattern. The first stroke must have at least MIN_CELLS cells and
 * is held in firstPattern. The second must equal it element by element. A match saves the digest
 * and ends the activity with RESULT_OK; a mismatch clears firstPattern and starts over.
 */
package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.List;

/**
 * Sets a new pattern: drawn once (MIN_CELLS cells at least) and once more the same. Then it is
 * saved and the activity finishes with RESULT_OK.
 */
public class SetPatternFragment extends Fragment {
    /**
     * Null while waiting for the first stroke; set once a long enough one is drawn.
     */
    List<Integer> firstPattern;
    TextView messageView;

    public static SetPatternFragment newInstance() {
        return new SetPatternFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock, container, false);
        messageView = (TextView) view.findViewById(R.id.pattern_message);
        messageView.setText(R.string.gesture_pass_draw);
        ((PatternView) view.findViewById(R.id.pattern_view)).listener = new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(List<Integer> cells) {
                onPattern(cells);
            }
        };
        return view;
    }

    void onPattern(List<Integer> cells) {
        if (firstPattern == null) {
            if (cells.size() < PatternLockHelper.MIN_CELLS) {
                messageView.setText(getString(R.string.gesture_pass_too_short, PatternLockHelper.MIN_CELLS));
            } else {
                // The list is the copy PatternView handed over, so later strokes don't change it.
                firstPattern = cells;
                messageView.setText(R.string.gesture_pass_draw_again);
            }
        } else if (firstPattern.equals(cells)) {
            PatternLockHelper.savePattern(getContext(), cells);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // A wrong repeat sends the user back to step one.
            firstPattern = null;
            messageView.setText(R.string.gesture_pass_mismatch);
        }
    }
}
