/*
 * A TextView that turns plain, non-empty text into rich text when it is set, and handles taps on
 * ClickableSpans itself. A press on a span is consumed, and a release on that span runs its
 * onClick. Touch dispatch first clears any text selection on a new press by setting the text
 * again.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.RichTextHelper;

public class SnowBallTextView extends TextView {

	public SnowBallTextView(Context context) {
		super(context);
	}
	
	public SnowBallTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnowBallTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * 非编辑模式下，非空且不是富文本的内容先转换为富文本再显示；
	 * 转换出错时显示空文本并记录日志。
	 */
	@Override
	public void setText(CharSequence source, BufferType type) {
		try {
			// Text that is already Spanned is passed through unchanged, so setting the result of
			// getText() again does not parse it a second time.
			if (!isInEditMode() && !TextUtils.isEmpty(source) && !(source instanceof Spanned)) {
				source = RichTextHelper.parse(source,getContext(), true);
			}
			super.setText(source, type);
		} catch (Exception ex) {
			// Any exception during parsing or setting leaves the view empty instead of
			// propagating.
			super.setText("", type);
			Logger.debug("SnowBallTextView", ex.getMessage());
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		if (text instanceof Spanned) {
			Spanned spannable = (Spanned) text;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch into text-layout coordinates: subtract the padding, then add
				// the scroll. For example, x 50 with left padding 10 and scrollX 0 gives 40.
				x -= getTotalPaddingLeft();
				y -= getTotalPaddingTop();

				x += getScrollX();
				y += getScrollY();

				Layout layout = getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only the span covering the touched character counts; if several overlap, the
				// first returned is used.
				ClickableSpan[] link = spannable.getSpans(off, off + 1, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(this);
					}
	                // The press is consumed too, so the matching release is delivered to this
	                // view.
	                return true;
	            }
	        }

	    }
	    return super.onTouchEvent(event);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 有选中文本时按下则重设文本以清除选区
		if (getSelectionStart() != getSelectionEnd() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			CharSequence cs = getText();
			// Resetting the text drops the selection. The text is usually already Spanned here, so
			// it is not parsed again.
			setText(null);
			setText(cs);
		}

		return super.dispatchTouchEvent(ev);
	}
}
