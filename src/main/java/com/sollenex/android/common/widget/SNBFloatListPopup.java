/*
 * Builds a popup whose content is a vertical column of fixed-size text rows, one per string, with
 * a divider view between neighbouring rows; the row whose text equals defaultSelect gets a
 * highlight color. Each row stores its index as its tag. When a row is tapped and a listener is
 * set, the popup reports the row's text and index, then dismisses itself. The listener is a public
 * field, so it has to be assigned before the user taps.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;

/**
 * 浮动列表弹窗，点击条目后回调监听并关闭。
 */
public final class SNBFloatListPopup extends PopupWindow {

    private Context context;
    private LinearLayout container;
    /**
     * If this is null, a tap on a row neither reports anything nor closes the popup.
     */
    public OnSNBFloatListItemClickListener listener;

    @Override
    public final View getContentView() {
        return container;
    }

    public SNBFloatListPopup(Context context, String[] items) {
        this(context, items, null);
    }

    public SNBFloatListPopup(Context context, String[] items, String defaultSelect) {
        // The window wraps its content in both directions, so its size follows the rows and
        // padding.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundDrawable(ThemeUtils.resolveDrawable(R.attr.attr_bg_button, context.getTheme()));
        // Padding is horizontal only; the rows touch the top and bottom edges.
        int padding = (int) ScreenUtils.dpToPx(context, 10.0f);
        container.setPadding(padding, 0, padding, 0);
        // Rows are added before setContentView, so the column is complete when it is attached.
        addItems(items, defaultSelect);
        this.setContentView(container);
        this.setOutsideTouchable(true);
    }

    public final void setContainerBackground(Drawable drawable) {
        container.setBackgroundDrawable(drawable);
    }

    /**
     * Both sizes are read from the container's context, so they work only after the container has
     * been created, as the constructor ensures.
     */
    public final int getItemWidth() {
        return (int) ScreenUtils.dpToPx(container.getContext(), 56.0f);
    }

    public final int getItemHeight() {
        return (int) ScreenUtils.dpToPx(container.getContext(), 35.0f);
    }

    /**
     * With an empty array the column has no rows and no dividers. A null defaultSelect highlights
     * only a null item.
     */
    private void addItems(String[] items, String defaultSelect) {
        for (int i = 0; i < items.length; i++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.MarginLayoutParams(getItemWidth(), getItemHeight()));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setText(items[i]);
            // The tag holds the item index rather than the child index, so dividers do not shift
            // the position reported on click.
            tv.setTag(i);
            if (TextUtils.equals(items[i], defaultSelect)) {
                tv.setTextColor(context.getResources().getColor(R.color.blu_level2));
            } else {
                tv.setTextColor(ThemeUtils.resolveColor(R.attr.attr_text_level2_color, context.getTheme()));
            }
            container.addView(tv);
            // A divider follows every row except the last. For example, 3 items give 5 children:
            // row, line, row, line, row.
            if (i != items.length - 1) {
                View line = new View(context);
                line.setLayoutParams(new LinearLayout.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundDrawable(ThemeUtils.resolveDrawable(R.attr.attr_chart_split_color, context.getTheme()));
                container.addView(line);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (int) v.getTag();
                        String content = ((TextView) v).getText().toString();
                        listener.onSNBFloatListItemClick(content, position);
                        SNBFloatListPopup.this.dismiss();
                    }
                }
            });
        }
    }

    public interface OnSNBFloatListItemClickListener {
        public void onSNBFloatListItemClick(String content, int position);
    }
}
