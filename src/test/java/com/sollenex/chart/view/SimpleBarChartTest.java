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
            points.add(new DataPoint("d" + i, i == 0 ? -3 : i == 50 ? 37 : 1));
        }
        SimpleBarChart chart = new SimpleBarChart(RuntimeEnvironment.getApplication());
        chart.getXGrid().labelCount = 5;
        chart.setBarWidth(2);
        chart.setDrawValueText(true);
        chart.setData(new ChartData(Arrays.asList(new SeriesData("flow", points))));

        assertEquals(Arrays.asList(-10f, 0f, 10f, 20f, 30f, 40f), chart.yValues);
        assertEquals(Arrays.asList("-10", "0", "10", "20", "30", "40"), chart.yLabels);
        assertEquals(Arrays.asList("d0", "d20", "d40", "d60", "d80", "d99"), chart.xLabels);
        chart.layout(0, 0, 400, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }
}
