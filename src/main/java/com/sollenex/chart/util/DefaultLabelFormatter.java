package com.sollenex.chart.util;

/**
 * Rounds a step up to 1, 2 or 5 times a power of ten: 3.7 gives 5, 0.13 gives 0.2, 120 gives 200.
 * A step that is not positive gives 1.
 */
public final class DefaultLabelFormatter implements LabelFormatter {

    @Override
    public float computeInterval(float rawInterval) {
        if (!(rawInterval > 0)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawInterval)));
        double fraction = rawInterval / magnitude;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }
}
