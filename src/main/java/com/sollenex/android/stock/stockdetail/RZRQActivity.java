/*
 * Fetches one stock's margin tables by the intent's symbol through getF10Table with the rzrq path
 * and shows them in a ListView. The answer's "tables" member is parsed into a flat list of
 * F10Table and given to an F10PageListAdapter built for the trade-data page; failures go to
 * ErrorHandler.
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

/** router://stock_rzrq_data: the margin balances (融资融券) of extra_string_symbol, as F10 tables. */
public class RZRQActivity extends ModuleBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_industry_comparison_list);
        setTitle("融资融券");
        // The adapter is attached empty and filled by setGroup once the answer arrives.
        final F10PageListAdapter adapter = new F10PageListAdapter(this, F10PageFragment.PAGE_TRADE_DATA);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        StockModuleClient.getF10Table(getIntent().getStringExtra("extra_string_symbol"), "/stock/f10/rzrq",
                new HostedCallback<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject data) {
                        // Here the tables form one flat list, not a list of lists; the TypeToken
                        // carries the generic type so Gson builds F10Table elements.
                        adapter.setGroup(GsonProvider.getGson().<ArrayList<F10Table>>fromJson(data.get("tables"),
                                new TypeToken<ArrayList<F10Table>>() {
                                }.getType()));
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleRequestError(error);
                    }
                });
    }
}
