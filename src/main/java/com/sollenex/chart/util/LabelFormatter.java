package com.sollenex.chart.util;

/**
 * Chooses the step between axis labels.
 */
public interface LabelFormatter {

    /**
     * @param rawInterval the range divided by the wanted label count
     * @return the step the labels use
     */
    float computeInterval(float rawInterval);
}
