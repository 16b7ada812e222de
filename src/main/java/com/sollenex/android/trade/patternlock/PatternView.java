/*
 * Collects a gesture on a 3 x 3 dot grid. Each touch event maps the point to a cell through cellAt
 * and appends new cells to the stroke list. When the finger lifts, it hands a copy of the stroke
 * to the listener. onDraw reads the same list to highlight the chosen dots and join them with
 * lines, so invalidate follows every event.
 */
package com.sollenex.android.trade.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots to draw a gesture on. The cells a finger passes are collected in order
 * (0..8, row by row, each once) and handed to the listener when the finger lifts.
 */
public class PatternView extends View {
    public interface OnPatternListener {
        void onPatternDrawn(List<Integer> cells);
    }

    /**
     * The stroke in progress, shared by onTouchEvent and onDraw; a cell appears in it at most
     * once.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    public OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width in pixels affects only the connecting lines.
        paint.setStrokeWidth(6);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch starts a new stroke.
            cells.clear();
        }
        int cell = cellAt(touchX, touchY);
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
        }
        // Hands over a copy and then clears, so the listener may keep the list. With no listener
        // the stroke stays until the next ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_UP && !cells.isEmpty() && listener != null) {
            listener.onPatternDrawn(new ArrayList<>(cells));
            cells.clear();
        }
        invalidate();
        return true;
    }

    /** The cell whose dot lies within a third of a cell from the point, or -1. */
    private int cellAt(float x, float y) {
        // On a 300 x 300 view, w = h = 100. The point (160, 140) is in column 1 and row 1, and dx
        // = 10, dy = -10 give 200 <= 20000 / 18 ≈ 1111, so it is cell 4. The point (120, 180)
        // gives 1800 and returns -1. The limit radius is about 33, a third of a cell.
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        int column = (int) (x / w);
        int row = (int) (y / h);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (column + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        return dx * dx + dy * dy <= (w * w + h * h) / 18 ? row * 3 + column : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Chosen dots are drawn opaque and the others at alpha 96, each with radius one eighth of
        // the smaller cell side.
        for (int i = 0; i < 9; i++) {
            paint.setAlpha(cells.contains(i) ? 255 : 96);
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, Math.min(w, h) / 8, paint);
        }
        // Joins each cell to the one drawn before it, in stroke order.
        for (int i = 1; i < cells.size(); i++) {
            int a = cells.get(i - 1);
            int b = cells.get(i);
            canvas.drawLine((a % 3 + 0.5f) * w, (a / 3 + 0.5f) * h, (b % 3 + 0.5f) * w, (b / 3 + 0.5f) * h, paint);
        }
    }
}
