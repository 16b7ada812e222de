package com.sollenex.android.stockchart.gesture;

/**
 * 拖动监听，包括开始、拖动中和结束
 */
public interface DragListener {
    /**
     * 开始拖动
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onDragEventStart(float x, float y);

    /**
     * 正在拖动中
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onDragEvent(float x, float y);

    /**
     * 停止拖动
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onDragEventEnd(float x, float y);
}
