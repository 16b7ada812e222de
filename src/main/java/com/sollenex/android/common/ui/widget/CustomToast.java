/*
 * Builds a centered toast with a custom layout and keeps the latest one in a static field, so
 * creating a new instance cancels and drops whichever toast came before. The constructor inflates
 * the layout and finds its icon and text views. setText and setDuration return the same instance
 * for chaining; nothing here shows the toast.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

/**
 * @ClassName CustomToast
 */
public final class CustomToast {

    public static Toast toast;
    private ImageView iconView;
    private TextView textView;

    public CustomToast(Context context) {

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        // The negative y offset lifts the toast above center by 5% of the content height; with
        // 2000 px of content that is -100 px.
        toast.setGravity(Gravity.CENTER, 0, -(int) (ScreenUtils.getContentHeightWithoutStatusBar(context) * 0.05f));

        View layout = LayoutInflater.from(context).inflate(ResIds.layout.widget_toast, null);

        iconView = (ImageView) (layout.findViewById(ResIds.id.widget_toast_icon));
        textView = (TextView) layout.findViewById(ResIds.id.widget_toast_text);
        toast.setView(layout);

    }


    public final CustomToast setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public final CustomToast setDuration(int duration) {
        toast.setDuration(duration);
        return this;
    }

}
