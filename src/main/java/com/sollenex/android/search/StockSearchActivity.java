/*
 * Runs an as-you-type stock search: each edit of the input box, trimmed, becomes a query for up to
 * twenty matches, and the answer fills a plain text list. The last query and the matching Stock
 * objects are kept in fields, so a late answer to an older query is ignored and a tapped row maps
 * back to its Stock by position. A tap either returns the stock to the caller or opens the stock
 * detail route, and the screen closes in both cases.
 */
package com.sollenex.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuoteV4;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock search (route router://stock_search): stocks matching part of a code or name as it is
 * typed. A tap hands the stock back to a caller that waits for a result ("extra_stock", and
 * "result_json_stock" as {code, name}); otherwise it opens the stock page.
 */
public class StockSearchActivity extends ModuleBaseActivity {
    public static final String EXTRA_IS_ORDER = "extra_is_order";
    public static final String EXTRA_STOCK = "extra_stock";
    public static final String RESULT_JSON_STOCK = "result_json_stock";
    /**
     * Sent as the search's size parameter; page 1 and market 0 are fixed in search.
     */
    private static final int SEARCH_COUNT = 20;

    /**
     * Parallel to the adapter's rows: index i here is the stock shown at row i, which is how a
     * click position finds its stock; showStocks refills both together.
     */
    private final List<Stock> mStocks = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * The query of the newest edit, compared with each response's own query to discard stale
     * answers.
     */
    private String mQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);
        EditText input = (EditText) findViewById(R.id.search_input_text);
        ListView list = (ListView) findViewById(R.id.search_result_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on showStocks keeping mStocks and the adapter in the same order and size.
                onStockSelected(mStocks.get(position));
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, "  ab " and "ab" send the same query, and spaces alone
                // clear the list.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String query) {
        // Set before the empty check so that clearing the box also turns away a request still in
        // flight: its query no longer equals mQuery.
        mQuery = query;
        if (query.isEmpty()) {
            showStocks(new ArrayList<Stock>());
            return;
        }
        StockModuleClient.searchStock(query, SEARCH_COUNT, 1, 0, "stock_search", FoundationManager.getInstance().userId,
                new HostedCallback<ArrayList<Stock>>(this) {
                    @Override
                    public void onResponse(ArrayList<Stock> stocks) {
                        // An answer to an older query than the text now in the box is dropped.
                        if (query.equals(mQuery)) {
                            showStocks(stocks);
                        }
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handle(error);
                    }
                });
    }

    private void showStocks(List<Stock> stocks) {
        mStocks.clear();
        mStocks.addAll(stocks);
        mAdapter.clear();
        for (Stock stock : stocks) {
            // Each row reads name, two spaces, symbol; a stock named Acme with symbol AC1 shows
            // "Acme  AC1".
            mAdapter.add(String.format("%s  %s", stock.getName(), stock.getSymbol()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onStockSelected(Stock stock) {
        // A caller that started this screen for a result, or an intent flagged with
        // EXTRA_IS_ORDER, gets the stock back; any other launch goes to the detail page.
        if (getCallingActivity() != null || getIntent().getBooleanExtra(EXTRA_IS_ORDER, false)) {
            JsonObject json = new JsonObject();
            json.addProperty("code", stock.getSymbol());
            json.addProperty("name", stock.getName());
            Intent data = new Intent();
            data.putExtra(EXTRA_STOCK, stock);
            data.putExtra(RESULT_JSON_STOCK, json.toString());
            setResult(RESULT_OK, data);
        } else {
            Bundle bundle = new Bundle();
            // The detail screen receives a StockQuoteV4 built from name and symbol only,
            // serialized with the shared Gson.
            bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(new StockQuoteV4(stock.getName(), stock.getSymbol())));
            Router.getInstance().openWithBundle(this, "router://stock_detail", bundle);
        }
        // Runs after either branch, so a result set above reaches the caller, and the detail page
        // opens without the search left underneath it.
        finish();
    }
}
