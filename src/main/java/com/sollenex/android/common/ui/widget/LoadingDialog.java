/*
 * Shows a title-less dialog whose window fills the parent in both directions, has a fully
 * transparent background, and dims what lies behind it. The constructor argument becomes the text
 * of the progress layout. The window attributes are copied, resized and written back first, and
 * then the content container's bottom margin is set to 10% of the content height.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

/**
 * loading 对话框
 */
public final class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String text) {

        super(context);

        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIds.layout.widget_progress_view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 设置高度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度

        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // An alpha of 0 leaves only the inflated layout and the dim behind it visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));


        TextView textView = (TextView) findViewById(ResIds.id.load_more_text);
        textView.setText(text);

        // 底部边距为屏幕高度的 10%
        View container = findViewById(ResIds.id.load_more_container);
        // The cast needs the container's parent to be a LinearLayout, and any other parent type
        // throws ClassCastException here. A 1800 px content area gives a 180 px margin.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        containerParams.bottomMargin = (int) (ScreenUtils.getContentHeightWithoutStatusBar(getContext()) * 0.1f);
        container.setLayoutParams(containerParams);
    }

}
