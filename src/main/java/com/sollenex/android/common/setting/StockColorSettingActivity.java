/*
 * Shows two stock color schemes, red up with green down and red down with green up, and lets the
 * user pick one. onCreate marks the stored choice, and a tap on either item calls saveStockColor
 * with that item's value string. saveStockColor posts the choice to the server. Only on success
 * does it store the value, update the check marks and the shared StockColor setting, announce the
 * change through Router and a local broadcast, and close the screen 300 ms later. On failure the
 * stored value and the check marks stay as they were, and the error goes to ErrorHandler.
 */
package com.sollenex.android.common.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.api.ApiClient;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;

import java.util.HashMap;
import java.util.Map;

public class StockColorSettingActivity extends ThemedActivity {

    private SharedPreferences preferences = null;
    private View item1Check = null;
    private View item2Check = null;
    private View item2 = null;
    private View item1 = null;
    /**
     * Both value strings come from resources in onCreate and are compared with stored preference
     * values, so they must match what saveStockColor writes.
     */
    private String redUpGreenDownValue = null;
    private String redDownGreenUpValue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting_stockcolor);
        setTitle(getString(R.string.setting_stock_color));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        item1 = findViewById(R.id.setting_stock_color_item_1);
        item1Check = findViewById(R.id.setting_stock_color_item_1_select);
        item2 = findViewById(R.id.setting_stock_color_item_2);
        item2Check = findViewById(R.id.setting_stock_color_item_2_select);
        redUpGreenDownValue = getString(R.string.value_red_up_green_down);
        redDownGreenUpValue = getString(R.string.value_red_down_green_up);
        // A missing key defaults to red down/green up, which marks item 2; any other stored value,
        // including red up/green down, marks item 1.
        if (TextUtils.equals(preferences.getString(getString(R.string.key_stock_color), getString(R.string.value_red_down_green_up)), this.getString(R.string.value_red_down_green_up))) {
            item2Check.setVisibility(View.VISIBLE);
            item2Check.setSelected(true);
        } else {
            item1Check.setVisibility(View.VISIBLE);
            item1Check.setSelected(true);
        }

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStockColor(redUpGreenDownValue);
            }
        });

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStockColor(redDownGreenUpValue);
            }
        });
    }

    /**
     * 保存配色方案
     * @param colorValue
     */
    protected final void saveStockColor(final String colorValue) {
        showProgressDialog();

        ApiClient.getInstance();
        // colorValue must be integer text, because parseInt throws NumberFormatException
        // otherwise, before any request is built.
        int stColor = Integer.parseInt(colorValue);

        HostedCallback listener = new HostedCallback(this) {
            @Override
            public void onResponse(Object rst) {
                dismissProgressDialog();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.key_stock_color), colorValue);
                editor.apply();
                // Any value other than red up/green down is treated as red down/green up. Each
                // branch hides the other check mark, so exactly one remains visible after a save.
                if (colorValue.equals(redUpGreenDownValue)) {
                    item1Check.setVisibility(View.VISIBLE);
                    item1Check.setSelected(true);
                    item2Check.setVisibility(View.GONE);
                    StockColor.getInstance().setStockColor(getApplicationContext(), StockColorType.RED_UP_AND_GREED_DOWN);
                } else {
                    item1Check.setVisibility(View.GONE);
                    item2Check.setVisibility(View.VISIBLE);
                    item2Check.setSelected(true);
                    StockColor.getInstance().setStockColor(getApplicationContext(), StockColorType.RED_DOWN_AND_GREED_UP);
                }

                // Listeners are told about the change in two ways, a router message and a local
                // broadcast, both after StockColor has been updated.
                Router.getInstance().broadcast("router://message_stock_color");
                LocalBroadcastManager.getInstance(StockColorSettingActivity.this).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
                // finish runs 300 ms after the broadcasts rather than at once, so the new check
                // mark stays on screen for that interval.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }

            @Override
            public void onErrorResponse(RequestError e) {
                // The dialog shown at the start of saveStockColor is dismissed on both the success
                // path and the error path.
                dismissProgressDialog();
                ErrorHandler.handleError(e);
            }
        };

        Map<String, String> params = new HashMap<>();
        // The value is sent as the parsed int turned back into text, so a resource holding "01"
        // would be sent as "1" but stored locally as "01".
        params.put("st_color", String.valueOf(stColor));
        params.put("stock", "0");

        FoundationManager.getInstance().getRequestQueue()
                .post("/user/setting/st_privacy", params, listener, new GsonRequest(RequestResult.class));
    }
}
