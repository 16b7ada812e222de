/*
 * Bar for the failed-network state: it holds the inflated network_state_bar layout, and its
 * settings button opens a dialog that can launch the system Wi-Fi settings screen.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;

/**
 * 网络失败状态条
 */
public class NetworkStateBar extends LinearLayout {
    private final View mContainerView;

    public NetworkStateBar(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent and then added at match-parent size, so the layout fills the
        // bar whatever params its own root declares.
        mContainerView = inflate(context, R.layout.network_state_bar, null);
        addView(mContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContainerView.findViewById(R.id.network_setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap; context is the constructor argument, captured
                // as final so these listeners can use it.
                CommonDialog dialog = CommonDialog.create(context)
                        .setTitleText(context.getString(R.string.common_network_please_check))
                        .setMessage(context.getString(R.string.common_network_desc))
                        .setLeftButton(context.getString(R.string.common_cancel))
                        .setRightButton(context.getString(R.string.common_network_setting))
                        .setRightButtonTextColor(ScreenUtils.getThemeColor(R.attr.attr_blue, context));
                dialog.buttonClickListener = new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int action) {
                        // Only action 2 opens the Wi-Fi settings; other actions are not handled
                        // here.
                        if (action == 2) {
                            getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                };
                dialog.show();
            }
        });
    }
}
