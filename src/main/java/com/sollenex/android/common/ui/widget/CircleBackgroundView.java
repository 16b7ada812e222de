/*
 * Draws a filled, anti-aliased circle that starts white; setColor updates the shared paint and
 * repaints the view.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleBackgroundView extends View {
	
	private Paint paint = new Paint();
	private int color = Color.WHITE;
	
	public CircleBackgroundView(Context context) {
		this(context, null);
	}
	
	public CircleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width sets the circle: width 100 gives centre (50,50) and radius 50, so a
		// height below the width cuts off the lower part.
		int cX = getWidth() / 2;
		int cY = cX;
		int radius = cX;
		canvas.drawCircle(cX, cY, radius, paint);
	}
	
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}
}
