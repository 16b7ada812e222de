package com.sollenex.android.stockchart.gesture;

/**
 * 按压监听，包括开始、按压中、松开和结束
 */
public interface PressListener {
    /**
     * 点击开始
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onPressStart(float x, float y);

    /**
     * 拖动中
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onPress(float x, float y);

    /**
     * 点击结束松开手指时
     * @param x Press位置的X轴坐标
     * @param y Press位置的Y轴坐标
     */
    public void onPressUp(float x, float y);

    /**
     * 真正结束
     */
    public void onPressEnd();
}
