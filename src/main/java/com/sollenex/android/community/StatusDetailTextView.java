/*
 * A TextView that renders plain text as rich HTML when text is set and handles taps on
 * ClickableSpans itself, firing a link on touch-up at the touched character. It also clears any
 * text selection when a new touch begins, by setting the text again.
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
import com.sollenex.android.common.json.DeviceInfo;

public class StatusDetailTextView extends TextView {
    public StatusDetailTextView(Context context) {
        super(context);
    }

    public StatusDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusDetailTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // Conversion applies only outside the layout editor and only to non-empty text that is
            // not already Spanned, so Spanned input and null pass through unchanged; if setting
            // fails, a single space is shown instead.
            super.setText(!isInEditMode()
                            && !TextUtils.isEmpty(text)
                            && !(text instanceof Spanned)
                    ? RichTextHelper.fromHtml(text, getContext(), true)
                    : text, type
            );
        } catch (Exception e) {
            super.setText(" ", type);
            Logger.debug("SnowBallTextView", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point into content coordinates by removing padding and adding
                // scroll, then maps it to a line and a character offset in the layout.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = spanned.getSpans(off, off + 1, ClickableSpan.class);
                // ACTION_DOWN on a link is consumed so that the matching ACTION_UP is delivered
                // here, and on that ACTION_UP only the first span found is clicked.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(this);
                    }
                    return true;
                } else {
                    // On devices whose brand matches this constant, touches that miss every link
                    // are also consumed instead of reaching the default TextView handling.
                    if ("MEIZU".equals(DeviceInfo.getBrand())) {
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // A new touch-down while text is selected clears the selection: setting null and then the
        // saved text runs through the overridden setText, where Spanned content passes unchanged.
        if (getSelectionStart() != getSelectionEnd() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CharSequence savedText = getText();
            setText(null);
            setText(savedText);
        }
        return super.dispatchTouchEvent(event);
    }

}
