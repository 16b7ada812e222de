/*
 * Renders a horizontal order-book bar: a buy/sell percentage strip plus a ladder of 1, 5 or 10
 * price levels per side. Sticky PankouHolder events arrive on the main thread while the window is
 * visible; updatePankouList accepts only those whose caption matches the current stock code, then
 * animates the buy bar and calls updateLevels. updateLevels switches between the single-level and
 * multi-level views and fills each row through bindOrderRow, which flashes an amount when its
 * volume differs from lastPankou. The chosen size is kept in default SharedPreferences, except
 * while an index is shown, which forces size 1.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HorizontalPankouBar extends LinearLayout {

    private StockChartParams stock;
    private final Context context;
    private Drawable sellIndicator;
    private Drawable buyIndicator;

    public View buyBar;
    public TextView buyPercent;
    private View sellBar;
    public TextView sellPercent;
    private TextView sizeButton;

    /**
     * One flash animator per amount TextView, created on first volume change and reused so that a
     * new flash can cancel the running one.
     */
    Map<Object, BackgroundFlashAnimator> textAnimators = new HashMap<>();
    private int leftColor;
    private int rightColor;
    /**
     * Price colours stay -1 until setPriceColors is called.
     */
    private int upColor = -1;
    private int downColor = -1;
    private int flatColor = -1;
    private SizeChooseListener sizeChooseListener = null;
    private View rootView;
    private ViewGroup levelOne = null;
    private View levelTwo = null;
    private LinkedHashMap<String, Integer> sizeOptions = new LinkedHashMap<>();
    /**
     * Current level count, always one of the sizeOptions values 1, 5 or 10, starting from the
     * saved preference.
     */
    private int pankouSize;
    /**
     * The previous snapshot that updateLevels compares against to decide which amounts flash; null
     * after a stock change, so the first update for the new stock flashes nothing.
     */
    private PankouData lastPankou;

    public HorizontalPankouBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta;
        ta = getContext().getTheme().obtainStyledAttributes(
                new int[]{StockChartResources.AttrIds.attr_horizontal_pankou_left_item_color, StockChartResources.AttrIds.attr_horizontal_pankou_right_item_color});
        // Both bar colours fall back to 0 when the theme does not define the attribute.
        leftColor = ta.getColor(0, 0);
        rightColor = ta.getColor(1, 0);
        ta.recycle();


        // Insertion order of this LinkedHashMap is the order getSizeConfigNames returns for the
        // options menu.
        sizeOptions.put("1档", 1);
        sizeOptions.put("5档", 5);
        sizeOptions.put("10档", 10);
        buyIndicator = context.getResources().getDrawable(
                StockChartResources.DrawableIds.bg_pankou_buy_indicator);
        sellIndicator = context.getResources().getDrawable(
                StockChartResources.DrawableIds.bg_pankou_sell_indicator);

        rootView = inflate(this.context, StockChartResources.LayoutIds.horizontal_pankou_bar, null);
        addView(rootView);

        sizeButton = (TextView) rootView.findViewById(StockChartResources.ViewIds.horizontal_pankou_size_button);
        buyBar = rootView.findViewById(StockChartResources.ViewIds.horizontal_pankou_buy_bar);
        buyPercent = (TextView) rootView.findViewById(StockChartResources.ViewIds.horizontal_pankou_buy_percent);
        sellBar = rootView.findViewById(StockChartResources.ViewIds.horizontal_pankou_sell_bar);
        sellPercent = (TextView) rootView.findViewById(StockChartResources.ViewIds.horizontal_pankou_sell_percent);
        levelOne = (ViewGroup) rootView.findViewById(StockChartResources.ViewIds.level_one);
        levelTwo = rootView.findViewById(StockChartResources.ViewIds.level_two);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pankouSize = pref.getInt("key_pankou_size", 10);
        sizeButton.setText("" + pankouSize);

    }

    /**
     * Fills each level-two container with ten numbered rows using the tinted indicator drawables.
     * updateLevels reads children 5 to 9 of both containers, so these rows must exist before a
     * size of 5 or 10 is shown.
     */
    private void createLevelTwoItems() {
        ViewGroup buyContainer = (ViewGroup) levelTwo
                .findViewById(StockChartResources.ViewIds.level_two_buy_container);
        ViewGroup sellContainer = (ViewGroup) levelTwo
                .findViewById(StockChartResources.ViewIds.level_two_sell_container);

        // Already inflated.
        if (buyContainer.getChildCount() != 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 10; i++) {
            View buyItem = inflater.inflate(StockChartResources.LayoutIds.horizontal_pankou_level_two_item,
                    buyContainer, false);
            View sellItem = inflater.inflate(StockChartResources.LayoutIds.horizontal_pankou_level_two_item,
                    sellContainer, false);
            String text = String.valueOf(i + 1);
            TextView buy = (TextView) buyItem
                    .findViewById(StockChartResources.ViewIds.indicator);
            TextView sell = (TextView) sellItem
                    .findViewById(StockChartResources.ViewIds.indicator);
            buy.setText(text);
            sell.setText(text);

            buy.setBackgroundDrawable(buyIndicator);
            sell.setBackgroundDrawable(sellIndicator);

            buyContainer.addView(buyItem);
            sellContainer.addView(sellItem);
        }
    }

    public void setStock(StockChartParams stock) {
        // False on the first call because this.stock is null, so the size read in the constructor
        // is kept.
        boolean isStockChanged = this.stock != null && !this.stock.code.equals(stock.code);

        if (isStockChanged) {
            // clear the old pankou data.
            lastPankou = null;
        }

        // Assigned before selectSizeOption runs below, so that method sees the index and does not
        // save the forced size 1 as the preference.
        this.stock = stock;

        if (ChartUtils.isIndex(stock.index)) {
            selectSizeOption(sizeNameOf(1));
            sizeButton.setEnabled(false);
            findViewById(StockChartResources.ViewIds.pankou_size_button_wraper).setEnabled(false);
        } else {
            findViewById(StockChartResources.ViewIds.pankou_size_button_wraper).setEnabled(true);
            // A switch to any non-index stock restores the saved size. It may have been forced
            // to 1 while an index was shown.
            if (isStockChanged) {
                // restore the saved pankou size (default 10).
                selectSizeOption(sizeNameOf(
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getInt("key_pankou_size", 10)));
            }
        }
    }

    public interface SizeChooseListener {
        public void showOptionsMenu(TextView anchor, String currentSizeName);
    }

    public void setPankouSizeChooseListener(SizeChooseListener listener) {
        this.sizeChooseListener = listener;
        findViewById(StockChartResources.ViewIds.pankou_size_button_wraper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current size name, for example "10档" for size 10, so the menu can
                // mark the current choice.
                sizeChooseListener.showOptionsMenu(sizeButton, sizeNameOf(pankouSize));
            }
        });
    }

    /**
     * Select a new pankou size option. Re-render if selection changed.
     * @param sizeName size name such as '1档'
      */
    public final void selectSizeOption(String sizeName) {
        if (!sizeNameOf(pankouSize).equals(sizeName)) {
            // A name that is already selected returns early without re-rendering; otherwise the
            // size changes and the ladder is redrawn from lastPankou, which may be null. In that
            // case only visibility changes.
            pankouSize = sizeOptions.get(sizeName);
            sizeButton.setText("" + pankouSize);
            if (stock != null && !ChartUtils.isIndex(stock.index)) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                pref.edit().putInt("key_pankou_size", pankouSize).apply();
            }
            // re-render
            updateLevels(lastPankou);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updatePankouList(PankouHolder pankouHolder) {
        PankouData pankou = pankouHolder.pankou;
        // Covers holders with no data and holders for a different stock code.
        if (pankou == null || stock == null || !TextUtils.equals(stock.code, pankouHolder.caption)) {
            // 没有盘口数据，或者返回的数据所属股票和当前不一致
            return;
        }

        // Removing the sticky copy once consumed stops it from being redelivered when this view
        // registers again.
        EventBus.getDefault().removeStickyEvent(pankouHolder);

        double buy = pankou.buyPct;
        double sell = pankou.sellPct;

        // buyPct is a value out of 100 and the percent pattern multiplies by 100, so it is divided
        // first: 62.5 becomes 0.625 and is shown as "62.50%".
        buyPercent.setText(String.valueOf(new DecimalFormat("0.00%").format(buy / 100)));
        sellPercent.setText(String.valueOf(new DecimalFormat("0.00%").format(sell / 100)));

        LayoutParams params = (LayoutParams) buyBar.getLayoutParams();
        // Animates the buy bar's layout weight from its current weight to the new buy percentage
        // over 300 ms, replacing its LayoutParams on every frame.
        ValueAnimator animtor = ValueAnimator.ofFloat((float) params.weight, (float) buy);
        animtor.setDuration(300);
        animtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                buyBar.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, value));
            }
        });
        animtor.start();

        // lastPankou is updated only after updateLevels so the rows can still compare the new
        // volumes with the previous snapshot.
        updateLevels(pankou);

        lastPankou = pankou;
    }

    private void updateLevels(PankouData pankou) {
        // Size 1 shows the two-cell levelOne view. Sizes 5 and 10 show levelTwo, where rows 6 to
        // 10 are hidden for size 5.
        boolean showLevelOne = pankouSize == 1;
        levelOne
                .setVisibility(showLevelOne ? View.VISIBLE : View.GONE);
        levelTwo
                .setVisibility(showLevelOne ? View.GONE : View.VISIBLE);

        if (!showLevelOne) {
            ViewGroup buyContainer = (ViewGroup) levelTwo
                    .findViewById(StockChartResources.ViewIds.level_two_buy_container);
            ViewGroup sellContainer = (ViewGroup) levelTwo
                    .findViewById(StockChartResources.ViewIds.level_two_sell_container);
            boolean show10Items = pankouSize == 10;
            for (int i = 5; i < 10; i++) {
                buyContainer.getChildAt(i)
                        .setVisibility(show10Items ? View.VISIBLE : View.GONE);
                sellContainer.getChildAt(i)
                        .setVisibility(show10Items ? View.VISIBLE : View.GONE);
            }
        }

        if (pankouSize == 5 || pankouSize == 10) {
            if (pankou != null && pankou.hasPankouItems()) {

                ViewGroup buyContainer = (ViewGroup) levelTwo
                        .findViewById(StockChartResources.ViewIds.level_two_buy_container);
                ViewGroup sellContainer = (ViewGroup) levelTwo
                        .findViewById(StockChartResources.ViewIds.level_two_sell_container);
                List<PankouData.PankouTradeItem> items = pankou.pankouItems;
                List<PankouData.PankouTradeItem> lastItems = lastPankou != null
                        && lastPankou.hasPankouItems() ? lastPankou.pankouItems : null;
                // Each item supplies both the buy side and the sell side of its level. Items
                // beyond the number of inflated rows are skipped, and a previous item exists only
                // when the old list is long enough.
                for (int i = 0; i < items.size(); i++) {
                    PankouData.PankouTradeItem item = items.get(i);
                    PankouData.PankouTradeItem lastItem = lastItems != null
                            && lastItems.size() > i ? lastItems.get(i) : null;
                    if (buyContainer.getChildCount() > i) {
                        bindOrderRow(item, lastItem, buyContainer.getChildAt(i), true);
                    }
                    if (sellContainer.getChildCount() > i) {
                        bindOrderRow(item, lastItem, sellContainer.getChildAt(i),
                                false);
                    }
                }
            }
        } else if (pankou != null && pankou.pankouItems != null && pankou.pankouItems.size() != 0) {
            // 1 level
            PankouData.PankouTradeItem item = pankou.pankouItems.get(0);
            PankouData.PankouTradeItem lastItem = (lastPankou != null && lastPankou
                    .hasPankouItems()) ? lastPankou.pankouItems.get(0) : null;
            // Child 0 of levelOne is the buy cell and child 1 the sell cell, both bound from the
            // first item.
            bindOrderRow(item, lastItem, levelOne
                    .getChildAt(0), true);
            bindOrderRow(item, lastItem, levelOne
                    .getChildAt(1), false);
            levelOne.getChildAt(0).setBackgroundColor(leftColor);
            levelOne.getChildAt(1).setBackgroundColor(rightColor);
        }

    }

    private void bindOrderRow(PankouData.PankouTradeItem item, PankouData.PankouTradeItem lastItem, View row, boolean isBuyItem) {
        double price = isBuyItem ? item.getBuyPrice() : item.getSellPrice();
        // stock.volume only drives the number of decimal places below, while prevClose is the
        // reference for the price colour.
        double prevClose = stock.volume;
        double preClose = stock.prevClose;
        double volume = isBuyItem ? item.getBuyVolume() : item.getSellVolume();
        TextView textView = (TextView) row
                .findViewById(StockChartResources.ViewIds.price);
        // Zero price shows "--". Otherwise the decimal count comes from stock.volume: 0 gives 2;
        // 0.01 becomes "01", so 2 places; 1.0E-4 contains "E", so abs(log10) gives 4 places.
        String priceText = price == 0 ? "--":String.format("%." +
                        (prevClose == 0 ? 2 : String.valueOf(prevClose).contains("E") ?
                                (int) Math.abs(Math.log10(prevClose)) : String.valueOf(prevClose).replace("0.", "").length()) + "f",
                price);

        textView.setText(String.valueOf(priceText));
        textView.setTextColor(colorFor(preClose, price));

        textView = (TextView) row
                .findViewById(StockChartResources.ViewIds.amount);

        String amountText = volume == 0 ? "--" : ChartUtils
                .formatAmount(volume);

        // For futures the order count at this level is appended, for example " (  7)".
        if (ChartUtils.isFuture(stock.index)) {
            int orderCount = isBuyItem ? item.buyNumber : item.sellNumber;
            amountText += formatOrderCount(orderCount);
        }

        textView.setText(amountText);


        // flash the amount's background when the volume at this price changed
        if (lastItem != null) {
            // A changed volume flashes green or red through colorFor: an increase uses upColor and
            // a decrease uses downColor.
            double oldVolume = isBuyItem ? lastItem.getBuyVolume() : lastItem.getSellVolume();
            if (oldVolume != volume) {
                if(!textAnimators.containsKey(textView) || textAnimators.get(textView) == null){
                    BackgroundFlashAnimator backgroundAnimator = new BackgroundFlashAnimator();
                    textAnimators.put(textView, backgroundAnimator);
                }
                BackgroundFlashAnimator backgroundAnimator = textAnimators.get(textView);
                if (backgroundAnimator.isRunning()) {
                    backgroundAnimator.cancel();
                }
                // highlight with color based on change.
                backgroundAnimator.flash(textView, colorFor((float) oldVolume, (float) volume));
            }
        }

    }

    /**
     * Left-pads the count to three characters inside parentheses: 7 becomes " (  7)" and 0 becomes
     * " ( --)". Counts of four or more digits are not padded.
     */
    private static String formatOrderCount(int count) {
        String tradeCount = String.valueOf(count);
        if (count == 0) {
            tradeCount = "--";
        }

        int strLen = tradeCount.length();
        for (int i = 0; i < 3 - strLen; i++) {// 补空格
            tradeCount = " " + tradeCount;
        }

        return String.format(" (%s)", tradeCount);
    }

    /**
     * A zero new value is always flat. Otherwise the result is up, down or flat by comparison with
     * the old value; this is used both for price against previous close and for volume changes.
     */
    private int colorFor(double oldPrice, double newPrice) {
        return newPrice == 0 ? flatColor
                : (newPrice > oldPrice ? upColor : newPrice < oldPrice ? downColor : flatColor);
    }

    public final void setPriceColors(int upColor, int downColor, int flatColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.flatColor = flatColor;
    }

    /**
     * Tints the indicator drawables and then creates the level-two rows, so this call is needed
     * before a 5- or 10-level ladder can be rendered.
     */
    public final void setBarColors(int buyBarColor, int sellBarColor) {
        buyBar.setBackgroundColor(buyBarColor);
        sellBar.setBackgroundColor(sellBarColor);
        buyIndicator.setColorFilter(new PorterDuffColorFilter(
                buyBarColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(
                sellBarColor, PorterDuff.Mode.SRC_ATOP));

        createLevelTwoItems();
    }

    public String[] getSizeConfigNames() {
        List<String> names = new ArrayList<>();
        for (String key : sizeOptions.keySet()) {
            names.add(key);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Reverse lookup in sizeOptions: 5 gives "5档". An unknown size gives "".
     */
    public final String sizeNameOf(int size) {
        for (Map.Entry<String, Integer> entry : sizeOptions.entrySet()) {
            if (entry.getValue() == size) {
                return entry.getKey();
            }
        }
        return "";
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Subscribes only while the window is visible. Because the subscriber is sticky,
        // registering delivers the latest pending PankouHolder at once.
        if (visibility == View.VISIBLE) {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } else if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
