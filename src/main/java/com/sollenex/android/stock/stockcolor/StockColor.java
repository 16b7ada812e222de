/*
 * Single shared holder that turns a price change into a color or drawable, following the stored
 * choice of whether red marks a rise or a fall. init builds the one instance: it reads the stored
 * type code from the default SharedPreferences, falls back to a default config when none is given,
 * and resolves the config's resource ids into raise, fall and default values. setStockColor later
 * swaps the type, stores its code and recomputes those values. showColor and showDrawable pick
 * among them by the sign of a change, and getInstance throws until init has run.
 */
package com.sollenex.android.stock.stockcolor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollenex.android.R;

public class StockColor {
    /**
     * Resource id of the preference key string; it is resolved through a Context before each
     * SharedPreferences read or write.
     */
    public final static int STOCK_COLOR_KEY = R.string.key_stock_color;

    static private StockColor INSTANCE = null;

    /**
     * Throws rather than building the instance, because building needs a Context that only init
     * receives.
     */
    public static StockColor getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("StockColor has not init");
        }
        return INSTANCE;
    }

    public static void init(Context context, StockColorConfig stockColorConfig){
        // Only the first call builds the instance; later calls, and the config they pass, are
        // ignored.
        if (INSTANCE == null) {

            INSTANCE = new StockColor(context, stockColorConfig);
        }
    }

    private StockColor(Context context, StockColorConfig stockColorConfig) {
        //读取本地存储的用户配置
        String key = context.getString(STOCK_COLOR_KEY);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored under the key the default type's code is used, and get also maps
        // any unknown stored code to the default type.
        String value = sp.getString(key, StockColorType.getDefaultType().getCode());
        StockColorType stockColorType = StockColorType.get(value);
        setStockColorType(stockColorType);

        // A null config falls back to DefaultStockColorConfig, so stockColorConfig is set once
        // construction finishes.
        if (stockColorConfig == null) {
            stockColorConfig = new DefaultStockColorConfig();
        }
        setStockColorConfig(stockColorConfig);
        setColorConfig(context, stockColorConfig, stockColorType);
    }

    private void setStockColorConfig(StockColorConfig stockColorConfig) {
        this.stockColorConfig = stockColorConfig;
    }

    private void setStockColorType(StockColorType stockColorType) {
        this.stockColorType = stockColorType;
    }

    public StockColorType getStockColorType() {
        return stockColorType;
    }

    /**
     * 设置颜色相关配置
     *
     * @param config
     * @param stockColorType
     */
    private void setColorConfig(Context context, StockColorConfig config, StockColorType stockColorType) {
        //默认的颜色以及图片,直接应用
        this.defaultColor = context.getResources().getColor(config.defaultColor);
        // Drawables stay resource ids, while colors are turned into color values through getColor.
        this.defaultDrawable = config.defaultDrawable;

        // RED_DOWN_AND_GREED_UP gives red to falls and green to rises, and RED_UP_AND_GREED_DOWN
        // swaps them; the default branch leaves the earlier raise and fall values untouched.
        switch (stockColorType) {
            case RED_DOWN_AND_GREED_UP:
                this.fallColor = context.getResources().getColor(config.redColor);
                this.raiseColor = context.getResources().getColor(config.greenColor);

                this.fallDrawable = config.redDrawable;
                this.raiseDrawable = config.greenDrawable;
                break;
            case RED_UP_AND_GREED_DOWN:
                this.raiseColor = context.getResources().getColor(config.redColor);
                this.fallColor = context.getResources().getColor(config.greenColor);

                this.raiseDrawable = config.redDrawable;
                this.fallDrawable = config.greenDrawable;
                break;
            default:
                break;
        }
    }

    /**
     * 设置红涨绿跌或者红跌绿涨
     *
     * @param context
     * @param type
     */
    public void setStockColor(Context context, StockColorType type) {
        // The type field changes first, apply writes the code in the background, and the colors
        // are then recomputed, overwriting any values set through setRaiseColor, setFallColor or
        // setDefaultColor.
        setStockColorType(type);

        //本地存储设置的结果
        String key = context.getString(STOCK_COLOR_KEY);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, type.getCode()).apply();

        if (stockColorConfig != null) {
            setColorConfig(context, stockColorConfig, type);
        }
    }

    /**
     * 根据涨跌值取颜色
     *
     * @param change 涨跌值
     * @return
     */
    public int showColor(double change) {
        // Zero yields the default color, and so does NaN, since every comparison with it is false;
        // for example showColor(-0.3) returns fallColor.
        if (change > 0) {
            return raiseColor;
        } else if (change < 0) {
            return fallColor;
        } else {
            return defaultColor;
        }
    }

    /**
     * 根据涨跌值取图片
     *
     * @param change
     * @return
     */
    public int showDrawable(double change) {
        // Same sign rule as showColor, but the result is a drawable resource id rather than a
        // resolved color.
        if (change > 0) {
            return raiseDrawable;
        } else if (change < 0) {
            return fallDrawable;
        } else {
            return defaultDrawable;
        }
    }

    public int raiseColor() {
        return this.raiseColor;
    }

    public int fallColor() {
        return this.fallColor;
    }

    public int defaultColor() {
        return this.defaultColor;
    }

    /**
     * These overrides hold only until setColorConfig runs again on the next setStockColor call.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setRaiseColor(int raiseColor) {
        this.raiseColor = raiseColor;
    }

    public void setFallColor(int fallColor) {
        this.fallColor = fallColor;
    }

    /**
     * Resolved color values, not resource ids, filled in by setColorConfig.
     */
    private int raiseColor;
    private int fallColor;
    private int defaultColor;
    /**
     * Drawable resource ids copied straight from the config.
     */
    private int raiseDrawable;
    private int fallDrawable;
    private int defaultDrawable;

    private StockColorType stockColorType;
    /**
     * Kept so that setStockColor can recompute the colors from the same config when the type
     * changes.
     */
    private StockColorConfig stockColorConfig;
}
