/*
 * Holds stock-module setup as a lazily created singleton. init registers the module's router
 * pages, installs the colour configuration and writes a default stock colour type only when none
 * is stored. It also lets the host override the theme style per theme mode and set the creator
 * used for message-service Intents.
 */
package com.sollenex.android.stock.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorConfig;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.stock.stockdetail.FinancialDataActivity;
import com.sollenex.android.stock.stockdetail.LHBActivity;
import com.sollenex.android.stock.stockdetail.RZRQActivity;
import com.sollenex.android.stock.stockdetail.StockDetailActivity;
import com.sollenex.android.theme.ThemeManager;
import com.sollenex.android.theme.ThemeMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 股票模块
 */
public class StockModule {

    private static StockModule mInstance = null;

    private Map<ThemeMode, Integer> themeValueMap = new HashMap<>();

    private boolean mIsInForeground = false;

    private MessageServiceIntentCreator mMessageServiceIntentCreator = null;

    private StockModule() {

    }

    /**
     * Created on first call and never replaced afterwards.
     */
    public static StockModule getInstance() {
        if (mInstance == null) {
            mInstance = new StockModule();
        }

        return mInstance;
    }

    public void init(Context context, StockColorType type) {
        initRegisterPage();
        initStockColor(context);
        String key = context.getString(R.string.key_stock_color);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is written only when the key is absent, so a colour type already stored is
        // kept on later starts.
        if (!sp.contains(key)) {
            sp.edit().putString(key, type.getCode()).apply();
        }
    }

    private void initRegisterPage() {

        Router router = Router.getInstance();
        router.registerRoute("router://stock_detail", StockDetailActivity.class);
        router.registerRoute("router://stock_financial_data", FinancialDataActivity.class);
        router.registerRoute("router://stock_lhb_data", LHBActivity.class);
        router.registerRoute("router://stock_rzrq_data", RZRQActivity.class);
    }

    public void setThemeResource(ThemeMode mode, int resource) {
        this.themeValueMap.put(mode, resource);
    }

    /**
     * Uses a style set through setThemeResource for the current theme mode, otherwise the built-in
     * night style in night mode and the normal style in any other mode.
     */
    public int getThemeResource() {
        ThemeMode mode = ThemeManager.getInstance().mode;
        if (!this.themeValueMap.containsKey(mode)) {
            return this.getDefaultThemeResource(mode);
        }
        return this.themeValueMap.get(mode);
    }

    private int getDefaultThemeResource(ThemeMode mode) {
        if (mode == ThemeMode.NIGHT)
            return com.sollenex.android.R.style.SNB_Theme_Night;
        return com.sollenex.android.R.style.SNB_Theme;
    }

    public void initStockColor(Context context, StockColorConfig schemes) {
        StockColor.init(context, schemes);
    }

    /**
     * Installs ModuleStockColorConfig, whose applyConfig does nothing.
     */
    public void initStockColor(Context context) {
        StockColor.init(context, new ModuleStockColorConfig());
    }

    /**
     * Returns null until the host calls setMessageServiceIntentCreator.
     */
    public MessageServiceIntentCreator getMessageServiceIntentCreator() {
        return mMessageServiceIntentCreator;
    }

    public void setMessageServiceIntentCreator(MessageServiceIntentCreator messageServiceIntentCreator) {
        this.mMessageServiceIntentCreator = messageServiceIntentCreator;
    }

    public interface MessageServiceIntentCreator {
        Intent createIntent();
    }
}
