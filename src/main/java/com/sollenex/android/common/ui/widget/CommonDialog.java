/*
 * Builds a themed dialog from a fixed layout and exposes chainable setters that fill and reveal
 * its optional title, message or custom content, up to three buttons and a list of menu items. The
 * constructor looks up every view once, and the setters only fill those views and make them
 * visible. Clicks go through onClick or the menu item handlers to a single ButtonClickListener,
 * which receives a which code: 0 left, 1 middle, 2 right, 3 for a background tap (when outside
 * cancel is on) or a back press, or a menu item's index. Buttons dismiss the dialog before the
 * listener runs; menu items dismiss it after.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.List;

public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Theme resolved from the dialog style; getThemeColor uses it to look up the text and line
     * colors for the message and menu items.
     */
    private final Resources.Theme theme;
    public final Context context;

    public LinearLayout container;
    private TextView titleView;
    private TextView messageView;
    public RelativeLayout contentView;
    private TextView leftButton;
    private TextView midButton;
    public TextView rightButton;
    /**
     * Decides whether a tap on the background view cancels the dialog; makeCancelable and
     * setCanceledOnTouchOutside set it.
     */
    private boolean cancelOnTouchOutside;
    public ButtonClickListener buttonClickListener;
    private int messageGravity;

    private FrameLayout background;

    public CommonDialog(Context context) {
        this(context, null);
    }

    private CommonDialog(Context context, ButtonClickListener listener) {
        super(context, ResIds.style.Widget_CommonDialogTheme);
        this.context = context;
        // The same style serves the window and this wrapper, whose theme feeds the getThemeColor
        // lookups.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.context,ResIds.style.Widget_CommonDialogTheme);
        theme = contextThemeWrapper.getTheme();
        // The owner activity is set only when the context is an Activity; other contexts leave it
        // unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.buttonClickListener = listener;
        // The title feature has to be removed before setContentView, since window features can't
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(ResIds.layout.widget_common_dialog);
        background = (FrameLayout) findViewById(ResIds.id.common_dialog_background);
        // The background frame sits behind the card, so its clicks act as outside taps in onClick.
        background.setOnClickListener(this);
        background.setVisibility(View.VISIBLE);
        container = (LinearLayout) findViewById(ResIds.id.common_dialog);
        titleView = (TextView) findViewById(ResIds.id.common_dialog_title);
        contentView = (RelativeLayout) findViewById(ResIds.id.common_dialog_content);
        leftButton = (TextView) findViewById(ResIds.id.common_dialog_left_btn);
        midButton = (TextView) findViewById(ResIds.id.common_dialog_mid_btn);
        rightButton = (TextView) findViewById(ResIds.id.common_dialog_right_btn);
    }

    public static CommonDialog create(Context context, ButtonClickListener listener) {
        return new CommonDialog(context, listener);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    public final CommonDialog setListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    public final CommonDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public final CommonDialog setTitleText(String title) {
        return setTitle(title);
    }

    public final CommonDialog setMessage(CharSequence message) {
        // Each call creates and adds another message view rather than replacing the old one, so
        // calling it twice shows two messages.
        messageView = new TextView(context);
        messageView.setTextColor(ScreenUtils.getThemeColor(ResIds.attr.dialog_content_color, context, theme));
        messageView.setTextSize(14);
        messageView.setLineSpacing(0, 1.25f);
        messageView.setText(message);
        // This gravity applies only when centerMessage ran first; if centerMessage runs later, it
        // sets the gravity on the existing view itself.
        if (messageGravity != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(layoutParams);
            messageView.setGravity(messageGravity);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are 12dp above, 16dp below and 20dp on each side, converted to pixels for this
        // screen.
        params.bottomMargin = (int) ScreenUtils.dipToPx(context, 16);
        params.topMargin = (int) ScreenUtils.dipToPx(context, 12);
        params.leftMargin = (int) ScreenUtils.dipToPx(context, 20);
        params.rightMargin = (int) ScreenUtils.dipToPx(context, 20);
        contentView.setLayoutParams(params);
        contentView.addView(messageView);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public final CommonDialog centerMessage() {
        messageGravity = Gravity.CENTER;
        if (messageView != null) {
            messageView.setGravity(Gravity.CENTER);
        }
        return this;
    }

    public final CommonDialog addContent(View content) {
        contentView.addView(content);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public final CommonDialog setLeftButton(String text) {
        // Any button setter reveals the shared button row; the left button shows no divider of its
        // own.
        findViewById(ResIds.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        return this;
    }

    public final CommonDialog setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
        return this;
    }

    public final CommonDialog setRightButton(String text) {
        findViewById(ResIds.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // Unlike setLeftButton, this also shows the right divider line; setMidButton shows the
        // left one.
        findViewById(ResIds.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText(text);
        return this;
    }

    public final CommonDialog setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    /** The confirming button: the right one, reported as which 2. */
    public final CommonDialog setPositiveButtonText(String text) {
        return setRightButton(text);
    }

    public final CommonDialog setMidButton(String text) {
        findViewById(ResIds.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        findViewById(ResIds.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setOnClickListener(this);
        midButton.setText(text);
        return this;
    }

    public final CommonDialog setMenuItems(List<? extends CharSequence> items) {
        final Resources res = context.getResources();
        LinearLayout menu = (LinearLayout) findViewById(ResIds.id.menu_items_container);
        menu.setVisibility(View.VISIBLE);
        menu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The text size is read as whole pixels and applied with COMPLEX_UNIT_PX, so it isn't
        // scaled a second time.
        float textSize = res.getDimensionPixelSize(ResIds.dimen.dialog_button_text_size);
        int buttonHeight = res.getDimensionPixelOffset(ResIds.dimen.dialog_button_height);

        for (int i = 0; i < items.size(); i++) {
            // A final copy of i is captured so that each click handler reports its own index.
            final int index = i;
            // add item
            Button item = new Button(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(ScreenUtils.getThemeColor(ResIds.attr.dialog_title_color, context, theme));
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        // Menu items report their index as which, so items 0, 1 and 2 give the
                        // same codes as the left, middle and right buttons. The dialog is
                        // dismissed only after this callback.
                        buttonClickListener.click(CommonDialog.this, index);
                    }
                    dismiss();
                }
            });
            item.setBackgroundColor(res.getColor(android.R.color.transparent));
            menu.addView(item);

            // add line
            if (i != items.size() - 1) {
                View line = new View(getContext());
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(ScreenUtils.getThemeColor(ResIds.attr.dialog_line_color, context, theme));
                menu.addView(line);
            }
        }
        return this;
    }

    public final CommonDialog makeCancelable() {
        // Makes both background taps and the back key cancel the dialog.
        cancelOnTouchOutside = true;
        setCancelable(true);
        return this;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        cancelOnTouchOutside = flag;
    }

    @Override
    public void onClick(View v) {
        // With no listener, every click that reaches here just dismisses, except a background tap
        // while outside cancel is off.
        if (buttonClickListener == null) {
            if (v.getId() != ResIds.id.common_dialog_background || cancelOnTouchOutside) {
                dismiss();
            }
        } else if (v.getId() == ResIds.id.common_dialog_left_btn) {
            dismiss();
            buttonClickListener.click(this, 0);
        } else if (v.getId() == ResIds.id.common_dialog_mid_btn) {
            dismiss();
            buttonClickListener.click(this, 1);
        } else if (v.getId() == ResIds.id.common_dialog_right_btn) {
            dismiss();
            buttonClickListener.click(this, 2);
        } else if (v.getId() == ResIds.id.common_dialog_background) {
            // With outside cancel off, a background tap is ignored and the listener hears nothing.
            if (cancelOnTouchOutside) {
                dismiss();
                buttonClickListener.click(this, 3);
            }
        }
    }

    @Override
    public void hide() {
        this.background.setVisibility(View.INVISIBLE);
        super.hide();
    }

    @Override
    public void onBackPressed() {
        if (buttonClickListener != null) {
            // The listener hears 3 before super handles the back key, even when the dialog isn't
            // cancelable and stays open.
            buttonClickListener.click(this, 3);
        }
        super.onBackPressed();
    }

    public interface ButtonClickListener {
        void click(CommonDialog dialog, int which);
    }

    /**
     * Adds no methods, so any OnDialogClickListener can be passed wherever a ButtonClickListener
     * is expected.
     */
    public interface OnDialogClickListener extends ButtonClickListener {
    }
}
