/*
 * Receives chart tab taps with their positions, and the size name once a press ends.
 */
package com.sollenex.android.stockchart.listener;

/**
 * K线图表事件监听，包括点击事件和时间选择事件等
 */
public interface ChartEventListener{
    void periodTabClick(String k, String name, int pos);
    void fuquanTabClick(int pos);
    void pankouTabClick(String k, int pos);
    void pressEvent(String sizeName);
}
