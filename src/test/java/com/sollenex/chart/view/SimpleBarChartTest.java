/*
 * Robolectric test of SimpleBarChart's axis computation and label drawing. Data of 100 points is
 * set and the computed y ticks, y labels and sampled x labels are checked. The chart is then laid
 * out at 400 by 200 and drawn onto a Canvas whose drawText records the horizontal centre of every
 * text drawn, so label positions can be compared.
 */
package com.sollenex.chart.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataPoint;
import com.sollenex.chart.data.SeriesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleBarChartTest {

    @Test
    public void ticksSnapOutwardToANiceStepAndXLabelsSpreadOverThePoints() {
        List<DataPoint> points = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // All values are 1 except d0 at -3 and d50 at 37, so the data spans -3 to 37.
            points.add(new DataPoint("d" + i, i == 0 ? -3 : i == 50 ? 37 : 1));
        }
        SimpleBarChart chart = new SimpleBarChart(RuntimeEnvironment.getApplication());
        // Five x labels are requested, but the expected list holds six: every 20th point of the
        // 100 and the last point, d99.
        chart.getXGrid().labelCount = 5;
        chart.setBarWidth(2);
        chart.setDrawValueText(true);
        chart.setData(new ChartData(Arrays.asList(new SeriesData("flow", points))));

        // The range -3 to 37 is widened outward to whole steps of 10, giving ticks from -10 to 40.
        assertEquals(Arrays.asList(-10f, 0f, 10f, 20f, 30f, 40f), chart.yValues);
        assertEquals(Arrays.asList("-10", "0", "10", "20", "30", "40"), chart.yLabels);
        assertEquals(Arrays.asList("d0", "d20", "d40", "d60", "d80", "d99"), chart.xLabels);
        // The layout sets the size that the draw below uses for placing bars and labels.
        chart.layout(0, 0, 400, 200);
        final java.util.Map<String, Float> centres = new java.util.HashMap<>();
        // Recording in drawText captures the y labels, the x labels and the value texts that
        // setDrawValueText enables; entries are keyed by text.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                android.graphics.Rect bounds = new android.graphics.Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // The centre assumes the text is drawn left-aligned at x, with its bounds width
                // added halfway.
                centres.put(text, x + bounds.width() / 2f);
            }
        });
        // a sampled label sits under the bar of its point: 20 bars of 2 px to the left of d0
        assertEquals(-40f, centres.get("d20") - centres.get("d0"), 0.01f);
        // the y labels of the left axis keep to the left half
        assertEquals(true, chart.yLabelBounds.right < 200);
    }
}
