/*
 * Shows the current trade account's id, name, phone and email. It also offers an exit that
 * confirms through QuitDialogListener and a link to the pattern lock settings. The account id is
 * read once in onCreate. onViewCreated binds the four text views first, then queries
 * /tc/snowx/IB/account only if an id was found. AccountInfoListener writes the JSON reply into
 * those views.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.trade.PatternLockSettingActivity;

import java.util.HashMap;
import java.util.Map;

public class TradeAccountFragment extends ThemedFragment {
    /**
     * These are package-private so AccountInfoListener can fill them, and they stay null until
     * onViewCreated runs.
     */
    TextView idView;
    TextView nameView;
    TextView phoneView;
    TextView emailView;

    /**
     * The trade account id; it stays null when no trade account is set, which suppresses the
     * account query.
     */
    private String aid;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_trade_account);
        if (SessionManager.AccountManager.getInstance().tradeAccount != null) {
            aid = SessionManager.AccountManager.getInstance().tradeAccount.getAid();
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_account_setting, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        idView = (TextView) findViewById(R.id.trade_account_setting_id);
        nameView = (TextView) findViewById(R.id.trade_account_setting_name);
        phoneView = (TextView) findViewById(R.id.trade_account_setting_phone_number);
        emailView = (TextView) findViewById(R.id.trade_account_setting_email);
        (findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonDialog.create(getContext(), new QuitDialogListener(TradeAccountFragment.this)).setTitle(
                        getString(R.string.common_alert)).setMessage(getString(R.string.tip_quit)).setLeftButton(
                        getString(R.string.cancel)).setRightButton(getString(R.string.confirm)).show();
            }
        });
        (findViewById(R.id.pattern_lock)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PatternLockSettingActivity.class));
            }
        });
        // The views must be bound before this request starts, because the listener writes to them.
        // A null or empty aid skips the request and leaves the layout's text.
        if (!TextUtils.isEmpty(aid)) {
            TradeApi.getInstance();
            // The fragment is passed both as the owner of the fields and as the LifecycleHost for
            // HostedCallback.
            AccountInfoListener listener = new AccountInfoListener(this, this);
            Map<String, String> params = new HashMap<>();
            params.put("aid", aid);
            // ResultParser yields the JsonObject that AccountInfoListener casts the response to.
            ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
            FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/account", params, listener, parser);
        }
    }
}
