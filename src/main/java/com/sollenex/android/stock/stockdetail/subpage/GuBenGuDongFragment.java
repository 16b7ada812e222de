/*
 * Shows the share capital and shareholder sub-page for one stock, built from five F10UnitView
 * sections. onViewCreated binds the sections and then reads a local JSON layout config on the IO
 * worker. The config is handed to the main thread, where each section is formatted from its own
 * key. Only after all five are formatted does requestData fetch the share data, so the data always
 * lands in formatted sections. Three sections receive just their own list, while the share info
 * and restricted-holder sections read the whole response.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.ConfigUtils;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.view.F10UnitView;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 股本股东
 */
public class GuBenGuDongFragment extends ThemedFragment {

    /**
     * Argument key for the StockQuote; StockDetailF10Page also uses it when it builds this page's
     * arguments directly instead of calling newInstance.
     */
    public static final String EXTRA_STOCK = "extra_stock";

    private StockQuote mStockQuote;

    private F10UnitView shareInfoUnitView;
    private F10UnitView tenlargestShareholderUnitView;
    private F10UnitView negotiableShareholderUnitView;
    private F10UnitView fundHoldingUnitView;
    private F10UnitView limskHolderUnitView;

    /**
     * Packs the quote into the fragment arguments so onViewCreated can read it back, including
     * after the system recreates the fragment.
     */
    public static GuBenGuDongFragment newInstance(StockQuoteV4 stockQuote) {
        GuBenGuDongFragment fragment = new GuBenGuDongFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_STOCK, stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stock_detail_f10_gubengudong, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the EXTRA_STOCK argument; the title reads as the stock name, a dash, then the
        // page name.
        mStockQuote = getArguments().getParcelable(EXTRA_STOCK);
        setTitle(mStockQuote.name + "—" + getString(R.string.gubengudong));

        shareInfoUnitView = (F10UnitView) findViewById(R.id.share_info);
        tenlargestShareholderUnitView = (F10UnitView) findViewById(R.id.tenlargest_shareholder);
        negotiableShareholderUnitView = (F10UnitView) findViewById(R.id.negotiable_shareholder);

        limskHolderUnitView = (F10UnitView) findViewById(R.id.limsk_holder);
        fundHoldingUnitView = (F10UnitView) findViewById(R.id.fund_holding);

        // Reading the config file stays off the main thread; loadConfig switches back to the main
        // thread before it touches any view.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }

    private void loadConfig() {
        // Loaded on the IO worker; views are only touched inside the main-thread action below.
        final String str = ConfigUtils.loadConfigFile("f10_subpage_gubengudong_config.json");
        ThreadPools.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // If the config is empty, or any key is missing (JSONObject.getString throws), the
                // request is never sent and the sections stay unformatted and empty.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject json = new JSONObject(str);
                        shareInfoUnitView.format("share_info", json.getString("share_info"));
                        negotiableShareholderUnitView.format("negotiable_shareholder", json.getString("negotiable_shareholder"));
                        tenlargestShareholderUnitView.format("tenlargest_shareholder", json.getString("tenlargest_shareholder"));
                        fundHoldingUnitView.format("fund_holding", json.getString("fund_holding"));

                        limskHolderUnitView.format("limskholder", json.getString("limskholder"));

                        requestData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestData() {
        // The progress dialog is dismissed on both the error path and the success path.
        showProgressDialog();
        StockModuleClient.getF10Shares(mStockQuote.symbol, new HostedCallback<JsonObject>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, false);
                dismissProgressDialog();
            }

            @Override
            public void onResponse(JsonObject rsp) {
                dismissProgressDialog();

                // 十大股东
                if (rsp.has("tenlargest_shareholder") && rsp.getAsJsonObject("tenlargest_shareholder") != null) {
                    // Each list section gets a new object holding only its list under its own key,
                    // e.g. {tenlargest_shareholder: [...]}, plus its enddate as the time title, or
                    // null when enddate is absent.
                    JsonObject tld = rsp.getAsJsonObject("tenlargest_shareholder");
                    JsonObject obj = new JsonObject();
                    obj.add("tenlargest_shareholder", tld.getAsJsonArray("list"));
                    tenlargestShareholderUnitView.setData(obj);
                    tenlargestShareholderUnitView.setTimeTitle(JsonUtils.getStringOrDefault(tld, "enddate", null));
                }
                // Same wrapping for the negotiable shareholder section; if the section is missing
                // from the response, that unit is left untouched.
                if (rsp.has("negotiable_shareholder") && rsp.getAsJsonObject("negotiable_shareholder") != null) {
                    JsonObject cg = rsp.getAsJsonObject("negotiable_shareholder");
                    JsonObject obj = new JsonObject();
                    obj.add("negotiable_shareholder", cg.getAsJsonArray("list"));
                    negotiableShareholderUnitView.setData(obj);
                    negotiableShareholderUnitView.setTimeTitle(JsonUtils.getStringOrDefault(cg, "enddate", null));
                }
                // 基金持有
                if (rsp.has("fund_holding") && rsp.getAsJsonObject("fund_holding") != null) {
                    JsonObject jijin = rsp.getAsJsonObject("fund_holding");
                    JsonObject obj = new JsonObject();
                    obj.add("fund_holding", jijin.getAsJsonArray("list"));
                    fundHoldingUnitView.setData(obj);
                    fundHoldingUnitView.setTimeTitle(JsonUtils.getStringOrDefault(jijin, "enddate", null));
                }

                // These two sections receive the full response and pick out their own keys.
                shareInfoUnitView.setData(rsp);
                limskHolderUnitView.setData(rsp);
            }
        });
    }
}
