package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.ChartUtils;

/**
 * Single-line text that shrinks its size, down to a minimum, until the text fits the width.
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = ChartUtils.dpToPx(context, 8);
    }

    /**
     * @param minTextSize smallest size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        fitText();
    }

    /**
     * Takes the current size as the size to start from, so text shrunk earlier grows back.
     */
    public void resetTextSize() {
        maxTextSize = getTextSize();
    }

    /**
     * Fits the text to the view's inner box now (the list rows call it after binding); before the
     * first layout the box is empty and nothing changes.
     */
    public void resizeText(int width, int height) {
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (maxTextSize == 0 || width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(getText().toString()) > width) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
