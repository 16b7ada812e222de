/*
 * Mutable chart options with defaults: disabled, an anti-aliased grid paint, four labels, 0.1 for
 * both scale bounds and a DefaultLabelFormatter for labels.
 */
package com.sollenex.chart.style;

import android.graphics.Paint;

import com.sollenex.chart.util.DefaultLabelFormatter;
import com.sollenex.chart.util.LabelFormatter;

public final class ChartOptions {
    public boolean enabled;
    public Paint gridPaint;
    public int labelCount;
    public float minScale;
    public float maxScale;
    public LabelFormatter formatter;

    public ChartOptions(){
        this.enabled = false;
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelCount = 4;
        this.minScale = 0.1f;
        this.maxScale = 0.1f;
        this.formatter = new DefaultLabelFormatter();
    }

}
