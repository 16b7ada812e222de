/*
 * Shows one stock's list in a ListView. The intent's symbol goes to StockModuleClient.getF10Table
 * with the lhb path; the answer's "list" member, an array of arrays of tables, is parsed with the
 * shared Gson and handed to LHBListAdapter as its groups, and failures go to ErrorHandler.
 */
package com.sollenex.android.stock.stockdetail;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.F10Table;

import java.util.ArrayList;

/** router://stock_lhb_data: the dragon-tiger list of extra_string_symbol, a pair of tables a day. */
public class LHBActivity extends ModuleBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_industry_comparison_list);
        setTitle("龙虎榜");
        // The adapter is attached empty and filled only when the answer arrives.
        final LHBListAdapter adapter = new LHBListAdapter(this);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        StockModuleClient.getF10Table(getIntent().getStringExtra("extra_string_symbol"), "/stock/f10/lhb",
                new HostedCallback<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject data) {
                        // The TypeToken keeps the nested generic type, so Gson builds F10Table
                        // objects inside both lists rather than plain maps.
                        adapter.setGroup(GsonProvider.getGson().<ArrayList<ArrayList<F10Table>>>fromJson(data.get("list"),
                                new TypeToken<ArrayList<ArrayList<F10Table>>>() {
                                }.getType()));
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleRequestError(error);
                    }
                });
    }
}
