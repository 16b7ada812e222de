/*
 * Builds the "mine" screen from the session's user. Four entries open fixed activities through
 * open(), and customer service starts a chat. The rest depends on whether a real user is logged
 * in. A null or anonymous user turns the name into a login link and hides the exit row, returning
 * before any avatar work. Otherwise the name and a rounded avatar are shown, and exit asks through
 * CommonDialog, whose LogoutDialogListener performs the logout.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.common.chat.CustomerServiceHelper;
import com.sollenex.android.common.setting.StockColorSettingActivity;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.inbox.InboxCenterActivity;
import com.sollenex.android.kotlin.TradeAccountManageActivity;

/**
 * Shows the current user's name and rounded avatar, the entries to the inbox, broker accounts,
 * stock colour, about and customer service, plus an exit entry that asks before logging out.
 */
public class UserInfoFragment extends ThemedFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_mine);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cmy_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView userProfile = (ImageView) findViewById(R.id.user_profile);
        TextView userName = (TextView) findViewById(R.id.user_name);
        open(R.id.user_inbox, InboxCenterActivity.class);
        open(R.id.user_broker_accounts, TradeAccountManageActivity.class);
        open(R.id.user_stock_color, StockColorSettingActivity.class);
        open(R.id.user_about, AboutUsActivity.class);
        findViewById(R.id.user_customer_service).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomerServiceHelper.startChat(getContext());
            }
        });
        // The user is read once when the view is built, and nothing in this class refreshes the
        // screen after a later login or logout.
        User user = SessionManager.AccountManager.getInstance().user;
        if (user == null || user.anonymous) {
            // Nobody is logged in: the name line is the login entry and there is nothing to exit.
            userName.setText(R.string.account_login);
            userName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SessionManager.login(getContext());
                }
            });
            findViewById(R.id.exit).setVisibility(View.GONE);
            return;
        }
        userName.setText(user.getScreenName());

        // One theme-dependent placeholder is used for an empty URL, a failed load and the loading
        // state.
        int defaultImageRes = ScreenUtils.getThemeResourceId(R.attr.attr_user_profile_default_small, getActivity().getTheme());
        DisplayImageOptions options = ImageOptions.builder().showImageForEmptyUri(defaultImageRes).
                showImageOnFail(defaultImageRes).showImageOnLoading(defaultImageRes).
                displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dipToPx(getContext(), 28.0F))).build();
        // ImageLoader loads the avatar in the background and sets it into userProfile when it is
        // ready.
        ImageLoader.getInstance().displayImage(user.getProfileDefaultImageUrl(), userProfile, options);
        (findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog uses the same alert title and quit message as the trade account exit;
                // only the listener differs.
                CommonDialog.create(getContext(), new LogoutDialogListener(UserInfoFragment.this)).setTitle(
                        getString(R.string.common_alert)).setMessage(getString(R.string.tip_quit)).setLeftButton(
                        getString(R.string.cancel)).setRightButton(getString(R.string.confirm)).show();
            }
        });
    }

    /** Makes the entry with this id open the screen. */
    private void open(int id, final Class<?> screen) {
        // The screen parameter is final so the anonymous listener can capture it, and each click
        // starts a new instance of that activity from the fragment's context.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getContext(), screen));
            }
        });
    }
}
