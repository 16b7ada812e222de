/*
 * Redraws chosen keys of a keyboard on top of its default key drawing, using backgrounds and text
 * colours read from the theme when the view is built. For each key, onDraw picks a background,
 * label, text size and colour by the key's label or by its first key code. Keys that match none of
 * the cases keep the default look. Label keys get a background stretched over the whole key with
 * the label centred on it. The delete and hide keys get their drawable centred at its intrinsic
 * size, with no label.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.List;

public class SNBKeyboardView extends KeyboardView {

	private final Drawable keyBackground;
	private final Drawable confirmKeyBackground;
	private final Drawable cancelKeyBackground;
	private final int keyTextColor;
	private final int confirmKeyTextColor;
	private final int cancelKeyTextColor;
    private final Drawable deleteKeyBackground;
    private final Drawable hideKeyBackground;
    private Context context;

	/**
	 * Set for each key inside onDraw: true only for the delete and hide keys, whose drawable is
	 * centred rather than stretched.
	 */
	private boolean isFunctionKey;

	public SNBKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The theme lookups run once here, and every draw reuses these fields.
		keyBackground = ScreenUtils.getThemeDrawable(ResIds.attr.key_background, this.context);
		confirmKeyBackground = ScreenUtils.getThemeDrawable(ResIds.attr.confirm_key_background, this.context);
		cancelKeyBackground = ScreenUtils.getThemeDrawable(ResIds.attr.cancel_key_background, this.context);
		
    	keyTextColor = ScreenUtils.getThemeColorOrWhite(ResIds.attr.key_text_color, this.context);
    	confirmKeyTextColor = ScreenUtils.getThemeColorOrWhite(ResIds.attr.confirm_key_text_color, this.context);
    	cancelKeyTextColor = ScreenUtils.getThemeColorOrWhite(ResIds.attr.cancel_key_text_color, this.context);

		deleteKeyBackground = ScreenUtils.getThemeDrawable(ResIds.attr.delete_key_background, this.context);
		hideKeyBackground = ScreenUtils.getThemeDrawable(ResIds.attr.hide_key_background, this.context);
	}


	@Override
	public void onDraw(Canvas canvas) {
		// The default drawing runs first, so the custom backgrounds and labels paint over it.
		super.onDraw(canvas);
		List<Keyboard.Key> keys = getKeyboard().getKeys();

		for (Keyboard.Key k : keys) {
			isFunctionKey = false;
			// A new paint for each key, so one key's size and colour never carry over to the next;
			// the label stays empty for keys without text of their own.
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Drawable drawable = null;
			String label = "";
			
			// A blank label gets the plain background and no text.
			if (" ".equals(k.label)) { 
				drawable = keyBackground;
			} else if ("确定".equals(k.label)) { 
                drawable = confirmKeyBackground;
                label = "确定";
                textPaint.setTextSize(ScreenUtils.dipToPx(context, 14));
                textPaint.setColor(confirmKeyTextColor);
            }else if ("下一项".equals(k.label)) {
            	drawable = confirmKeyBackground;
            	label = "下一项";
                textPaint.setTextSize(ScreenUtils.dipToPx(context, 14));
                textPaint.setColor(confirmKeyTextColor);
			}else if ("00".equals(k.label)) {
				label = "00";
				textPaint.setTextSize(ScreenUtils.dipToPx(context, 20));
				textPaint.setColor(keyTextColor);
				drawable = keyBackground;
			}else if ("123".equals(k.label)) { 
                drawable = keyBackground;
                label = "123";
                textPaint.setTextSize(ScreenUtils.dipToPx(context, 14));
                textPaint.setColor(keyTextColor);
            } else if ("ABC".equals(k.label)) { 
                drawable = keyBackground;
                label = "ABC";
                textPaint.setTextSize(ScreenUtils.dipToPx(context, 14));
                textPaint.setColor(keyTextColor);
            } else if (k.codes[0] == -5) { 
            	drawable = deleteKeyBackground;
            	isFunctionKey = true;
            } else if (k.codes[0] == -3) { 
            	drawable = hideKeyBackground;
            	isFunctionKey = true;
            }
			
			if (drawable != null) {
				if(isFunctionKey){
					// Centres the drawable at its intrinsic size: a 40x40 drawable on a 100x60 key
					// at (0,0) gets bounds (30,10,70,50).
					drawable.setBounds(k.x + (k.width - drawable.getIntrinsicWidth())/2, 
							k.y + (k.height - drawable.getIntrinsicHeight())/2, 
							k.x + (k.width + drawable.getIntrinsicWidth())/2, 
							k.y + (k.height + drawable.getIntrinsicHeight())/2);
				}else{
					drawable.setBounds(k.x, k.y, k.x + k.width, k.y + k.height);
				}
				
				drawable.draw(canvas);

                //draw text
                Rect bounds = new Rect(k.x, k.y, k.x + k.width, k.y + k.height);

		        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		        // Puts the middle of the font's top-to-bottom span at the key's vertical centre:
		        // for a key from y 0 to 60 with top -20 and bottom 5, the baseline is (60-5+20)/2
		        // = 37.
		        int baseline = ( bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top ) / 2;
		       
		        textPaint.setTextAlign(Paint.Align.CENTER);
		        // Function keys draw an empty label here, so only their drawable shows.
		        canvas.drawText(label, bounds.centerX(), baseline, textPaint);
			}
		}
	}
}
