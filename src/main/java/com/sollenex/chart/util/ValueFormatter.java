/*
 * Turns a chart value into the text shown for it; ValueAxisStyle supplies a default.
 */
package com.sollenex.chart.util;

public interface ValueFormatter {
    String format(float value);
}
