/*
 * Shows an order-book panel for one stock: ten price rows split by a divider, a scrolling list of
 * trade ticks, and an empty view that counts down to the open. setStock stores the stock, sets
 * which parts are visible and starts the countdown. While attached, a handler re-runs the
 * countdown every second, and EventBus delivers sticky order-book and trade-detail events on the
 * main thread that fill the rows and feed PankouAdapter. A shared toggle listener collapses or
 * expands the rows and reports the resulting tab, and detaching cancels the flash, the pending
 * tick and the subscription.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.holder.TradeDetailList;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TradeTick;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StockColors;
import com.sollenex.android.stockchart.util.TypefaceHelper;
import com.sollenex.android.stockchart.view.AutoResizeTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PankouView extends FrameLayout {
    private StockChartParams stock;
    private TabClickListener tabClickListener;
    private StockColors colorUtil;

    private WudangPricePickListener wudangPricePickListener;
    private boolean pricePickEnabled = false;

    private Drawable listSelector;
    private String buyLabel, sellLabel;

    private View detailBtnWrapper = null;
    private View emptyView = null;
    private LinearLayout wudangContainer;
    private ListView detailList;
    private PankouAdapter detailAdapter;

    /**
     * Whether all ten rows are shown; collapsed keeps only the rows tagged wudang_item_4 and
     * wudang_item_5.
     */
    private boolean detailExpanded = true;
    private Context context;
    private RefreshHandler refreshHandler = null;
    /**
     * True while the countdown is on screen; onDetailUpdate drops trade details then.
     */
    private boolean counting = false;
    /**
     * Set by updateLayout; when false the toggle listener does nothing.
     */
    private boolean listVisible = true;
    /**
     * Read once in the constructor, so later changes in display size are not picked up.
     */
    private boolean landscape = false;

    /**
     * These public switches are read by updateLayout, so they take effect only on its next run,
     * such as from a setStock with a changed stock.
     */
    public boolean pankouEnabled = true;
    public boolean hideDetail = false;
    public boolean detailAvailable = false;

    public PankouView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(StockChartResources.LayoutIds.widget_pankou_view, this);

        this.context = context;
        this.colorUtil = new StockColors(context);

        this.buyLabel = context.getString(StockChartResources.PankouTradeIds.pk_buy);
        this.sellLabel = context.getString(StockChartResources.PankouTradeIds.pk_sell);

        // Created before attachment because onAttachedToWindow posts to it at once.
        refreshHandler = new RefreshHandler(this);

        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Display.getSize needs API 13; older systems use the width and height getters instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            this.landscape = size.x > size.y;
        } else {
            this.landscape = display.getWidth() > display.getHeight();
        }

        detailBtnWrapper = findViewById(StockChartResources.ViewIds.pankou_detail_btn_wrapper);
        wudangContainer = (LinearLayout) findViewById(StockChartResources.ViewIds.wudang_container);
        emptyView = findViewById(StockChartResources.ViewIds.detail_empty_view);

        detailList = (ListView) findViewById(StockChartResources.ViewIds.detail_list);

        // The rows must exist before any order-book event walks wudangContainer.
        addWudangRows();

        detailBtnWrapper.setOnClickListener(detailToggleListener);
        emptyView.setOnClickListener(detailToggleListener);
        wudangContainer.setOnClickListener(detailToggleListener);
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                detailToggleListener.onClick(null);
            }});
        detailList.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps parents from taking over the gesture so the list can scroll inside a
                // scrolling page.
                requestDisallowInterceptTouchEvent(true);
                // On a cancelled gesture the view is hidden and shown again and the detail toggle
                // runs, and the event is consumed.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    detailToggleListener.onClick(null);
                    return true;
                }

                boolean stop = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                // Being within the last two rows counts as the bottom; e.g. with 50 ticks a last
                // visible position of 48 passes (48 >= 48).
                boolean atBottom = detailList.getLastVisiblePosition() >= detailAdapter.getCount() - 2;
                if (stop) {
                    // hide the scrollbar shortly after the touch ends
                    detailList.postDelayed(new Runnable() {
                        public void run() {
                            detailList.setVerticalScrollBarEnabled(false);
                        }
                    }, 300);
                } else if (!atBottom && !detailList.isVerticalScrollBarEnabled()) {
                    detailList.setVerticalScrollBarEnabled(true);
                }

                // Both the adapter and onDetailUpdate learn whether the user is at the end, which
                // decides auto-scroll and flashing for the next tick. Returning false leaves the
                // ListView to handle the touch itself.
                detailAdapter.atBottom = atBottom;
                autoScrollToEnd = atBottom;
                return false;
            }
        });

        // Saved so setPankouPricePickEnable can restore the default selector after clearing it.
        listSelector = detailList.getSelector();
        detailList.setVerticalScrollBarEnabled(false);

        this.detailAdapter = new PankouAdapter(context, colorUtil);

        detailList.setAdapter(detailAdapter);
    }

    public void setStock(StockChartParams stock) {
        // Reads as stock == null || (this.stock != null && ...): a null stock, or one matching the
        // current code, index, period and volume, changes nothing and does not restart the
        // countdown.
        if (stock == null || this.stock != null
            && TextUtils.equals(stock.code, this.stock.code) // same code
            && stock.index == this.stock.index // same index
            && stock.period == this.stock.period // same period
            && stock.volume == this.stock.volume // same volume
            ) {
            return;
        }

        this.stock = stock;
        this.detailAdapter.stock = this.stock;

        // update layout and counting down
        updateLayout();
        updateCountDown();
    }

    private void updateCountDown() {
        // A value of 0 or less means there is no countdown, and the tick list is shown instead.
        long countDown = ChartUtils.getOpenCountDown(stock);
        
        if (countDown > 0) {
            counting = true;
            if (emptyView.getVisibility() != VISIBLE) {
                emptyView.setVisibility(VISIBLE);
            }

            // The image is hidden when the expanded rows are visible, leaving room for the text.
            boolean wudangVisible = wudangContainer.getVisibility() == VISIBLE && detailExpanded;
            
            emptyView.findViewById(StockChartResources.ViewIds.empty_image).setVisibility(wudangVisible ? GONE : VISIBLE);
            TextView emtpyDesc = (TextView) emptyView.findViewById(StockChartResources.ViewIds.empty_desc);
            TextView countDownText = (TextView) emptyView.findViewById(StockChartResources.ViewIds.count_down);

            if (counting) {
                emtpyDesc.setText("开盘倒计时");
                // In landscape the description is also dropped while the expanded rows are
                // showing.
                emtpyDesc.setVisibility(landscape && (wudangContainer.getVisibility() == VISIBLE && detailExpanded) ? GONE : VISIBLE);
                countDownText.setVisibility(VISIBLE);
                detailList.setVisibility(GONE);
            }

            // Hours, minutes and seconds are taken directly from the countdown duration, so
            // 125000 ms shows "00:02:05" and 3725000 ms shows "01:02:05".
            long totalSeconds = countDown / 1000;

            TextView countDownTextView = (TextView) emptyView.findViewById(StockChartResources.ViewIds.count_down);
            TypefaceHelper.applyTypeface(countDownTextView);
            countDownTextView.setVisibility(VISIBLE);
            // Hours are not wrapped, so 360000 seconds shows as "100:00:00".
            countDownTextView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60));

            // Removing any queued tick keeps at most one refresh pending, whether this run came
            // from the handler, setStock or attachment.
            if (refreshHandler.hasMessages(1)) {
                refreshHandler.removeMessages(1);
            }

            // At the last second the loop stops rescheduling and posts a SymbolEvent with the
            // stock code; the empty view stays until updateCountDown runs again and finds no time
            // left.
            if (countDown <= 1000) {
                counting = false;
                SymbolEvent symbolEvent = new SymbolEvent();
                symbolEvent.symbol = stock.code;
                EventBus.getDefault().post(symbolEvent);
                return;
            }

            // refresh again in a second
            refreshHandler.sendEmptyMessageDelayed(1, 1000);

        } else {
            counting = false;
            showList();
        }
    }

    private void showList() {
        if (detailList.getVisibility() == GONE) {
            detailList.setVisibility(VISIBLE);
        }

        if (emptyView.getVisibility() == VISIBLE) {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching starts the countdown loop right away, and updateCountDown passes the current
        // stock, which stays null until setStock runs.
        if (!refreshHandler.hasMessages(1)) {
            refreshHandler.sendEmptyMessage(1);
        }

        // Because both subscriptions are sticky, the latest order-book and detail events posted
        // before registering are delivered when registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling resets any flashing row to transparent and drops the animator's reference to
        // it.
        if (this.detailAdapter != null) {
            PankouAdapter adapter = this.detailAdapter;
            if (adapter.flashAnimator != null) {
                adapter.flashAnimator.cancel();
            }
        }

        // Removing message 1 ends the countdown loop; onAttachedToWindow starts it again.
        refreshHandler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the view weakly so queued messages do not keep a detached view alive; message 1 is the
     * only one acted on.
     */
    private static final class RefreshHandler extends Handler {
        private final WeakReference<PankouView> view;

        public RefreshHandler(PankouView view) {
            this.view = new WeakReference<PankouView>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1 && this.view.get() != null) {
                this.view.get().updateCountDown();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPankouUpdate(final PankouHolder pankouHolder) {
        // Only events whose caption equals the current code are used, and each one is removed from
        // the sticky store so a later registration does not replay it.
        if (stock != null && TextUtils.equals(stock.code, pankouHolder.caption)) {
            EventBus.getDefault().removeStickyEvent(pankouHolder);

            wudangContainer.post(new Runnable() {
                public void run() {
                    PankouData pankouData = pankouHolder.pankou;
                    List<PankouData.VerticalPankouItem> buyItems = new ArrayList<PankouData.VerticalPankouItem>();
                    List<PankouData.VerticalPankouItem> sellItems = new ArrayList<PankouData.VerticalPankouItem>();

                    // Builds five levels; a level missing from pankouItems uses a fresh
                    // PankouTradeItem instead of failing on the index.
                    for (int i = 0; i < 5; i++) {
                        int index = i + 1;

                        PankouData.PankouTradeItem tradeItem;
                        if (pankouData.pankouItems.size() <= i) {
                            tradeItem = new PankouData.PankouTradeItem();
                        } else {
                            tradeItem = pankouData.pankouItems.get(i);
                        }

                        PankouData.VerticalPankouItem buyItem = new PankouData.VerticalPankouItem();
                        PankouData.VerticalPankouItem sellItem = new PankouData.VerticalPankouItem();

                        // Names are the label plus the 1-based level, e.g. sellLabel + 1 for the
                        // first level.
                        sellItem.name = sellLabel + index;
                        sellItem.price = tradeItem.sellPrice;
                        sellItem.volume = tradeItem.sellVolume;

                        buyItem.name = buyLabel + index;
                        buyItem.price = tradeItem.buyPrice;
                        buyItem.volume = tradeItem.buyVolume;

                        buyItems.add(buyItem);
                        sellItems.add(sellItem);
                    }

                    // sellItems are shown in reverse order
                    Collections.reverse(sellItems);
                    // start to update views
                    List<PankouData.VerticalPankouItem> dataItems = new ArrayList<PankouData.VerticalPankouItem>();
                    // After the reverse, the ten entries run from sell 5 down to sell 1 and then
                    // from buy 1 to buy 5, filling the rows top to bottom.
                    dataItems.addAll(sellItems);
                    dataItems.addAll(buyItems);

                    // dataIndex advances only for rows that have a name view, so the divider at
                    // child 5 is skipped without using an entry.
                    int dataIndex = 0;
                    for (int i = 0; i < wudangContainer.getChildCount(); i++) {
                        if (dataIndex >= dataItems.size()) {
                            break;
                        }

                        View wudangItem = wudangContainer.getChildAt(i);

                        if (wudangItem.findViewById(StockChartResources.ViewIds.name) == null) {
                            continue;
                        }

                        PankouData.VerticalPankouItem dataItem = dataItems.get(dataIndex++);

                        TextView pankouName, pankouAmount;
                        AutoResizeTextView pankouPrice;

                        pankouName = (TextView) wudangItem.findViewById(StockChartResources.ViewIds.name);
                        pankouPrice = (AutoResizeTextView) wudangItem.findViewById(StockChartResources.ViewIds.price);
                        pankouAmount = (TextView) wudangItem.findViewById(StockChartResources.ViewIds.amount);

                        pankouName.setText(dataItem.name);

                        // A null or zero price shows "--" and counts as no change when choosing
                        // the color.
                        double price = dataItem.price == null ? 0 : dataItem.price;
                        pankouPrice.setText(price == 0 ? "--" : ChartUtils.formatPrice(stock.volume, price));

                        // The color follows the gap to the previous close; e.g. a price of 10.5
                        // against a prevClose of 10.2 gives 0.3.
                        double gap = price == 0 ? 0 : price - stock.prevClose;
                        int color = colorUtil.colorFor(gap);
                        pankouPrice.setTextColor(color);

                        double volume = dataItem.volume == null ? 0 : (double) dataItem.volume;
                        // For lot-traded indices the volume is divided by period, e.g. 500 with
                        // period 100 shows 5; a zero period skips the division.
                        if (ChartUtils.isLotTraded(stock.index) && stock.period != 0) {
                            volume = volume / stock.period;
                        }
                        pankouAmount.setText(volume == 0 ? "--" : ChartUtils.formatVolume(volume));
                    }
                }});
        }
    }

    /**
     * Last bottom state from the touch listener; it starts true so the first ticks scroll to the
     * end.
     */
    private boolean autoScrollToEnd = true;

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDetailUpdate(final TradeDetailList tradeDetailList) {
        if (stock != null && TextUtils.equals(stock.code, tradeDetailList.label)) {
            EventBus.getDefault().removeStickyEvent(tradeDetailList);

            // While counting down, the event is still consumed from the sticky store but the list
            // is left untouched.
            if (counting) {
                return;
            }

            List<TradeTick> list = tradeDetailList.details;
            // The reverse works in place on the event's own list: the full update reverses it
            // back, while the partial update takes its originally last element as newTick.
            Collections.reverse(list);

            try {
                showList();

                if (tradeDetailList.enabled) {
                    // full update
                    if (list.size() == 0) {
                        // An empty full update fills in 50 blank ticks as placeholder rows;
                        // emptyPlaceholder lets the next partial update clear them.
                        PankouAdapter adapter = detailAdapter;
                        adapter.emptyPlaceholder = true;
                        adapter.items.clear();
                        for (int i = 0; i < 50; i++) {
                            adapter.items.add(new TradeTick());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        PankouAdapter adapter = detailAdapter;
                        if (list != null && list.size() != 0) {
                            Collections.reverse(list);
                            adapter.items.clear();
                            adapter.emptyPlaceholder = false;
                            adapter.items.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Asks the list to jump to its end, showing the newest tick, with the
                    // scrollbar hidden.
                    detailList.setSelection(Integer.MAX_VALUE);
                    detailList.setVerticalScrollBarEnabled(false);

                } else {

                    // partial update
                    TradeTick newTick = list.get(0);

                    if (detailList == null || !TextUtils.equals(stock.code, newTick.symbol)) {
                        return;
                    }

                    PankouAdapter adapter = detailAdapter;

                    // flashPending makes the next bind of the last row flash, but only if the user
                    // was at the bottom.
                    adapter.flashPending = true;
                    adapter.atBottom = autoScrollToEnd;

                    if (adapter.emptyPlaceholder) {
                        adapter.items.clear();
                        adapter.emptyPlaceholder = false;
                    }

                    List<TradeTick> adapterList = adapter.items;
                    int adapterListSize = adapterList.size();
                    // Beyond 300 ticks the list is cut to its last 100 before appending, so 301
                    // becomes 100 and then 101; the adapter gets a new list, so adapterList is
                    // stale after this.
                    if (adapterListSize > 300) {
                        adapter.items = new ArrayList<TradeTick>(adapterList.subList(adapterListSize - 100, adapterListSize));
                    }

                    adapter.items.add(newTick);
                    adapter.notifyDataSetChanged();

                    // At the bottom the scrollbar is hidden and the list jumps to the new last
                    // row; otherwise the position is kept so reading older ticks is not disturbed.
                    if (autoScrollToEnd && detailList.isVerticalScrollBarEnabled()) {
                        detailList.setVerticalScrollBarEnabled(false);
                    }

                    if (autoScrollToEnd) {
                        detailList.setSelection(Integer.MAX_VALUE);
                    }
                }
            } catch (Exception e) {
                // Any failure during the update, such as a partial update with an empty list, is
                // printed and that event is dropped.
                e.printStackTrace();
            }
        }
    }

    public void setOnPankouTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Shared by the rows, the button wrapper, the empty view, the container and taps on list
     * items.
     */
    private OnClickListener detailToggleListener = new OnClickListener() {
        public void onClick(View v) {
            // Does nothing while the list is hidden or while prices are being picked.
            if (!listVisible || pricePickEnabled) {
                return;
            }

            detailExpanded = !detailExpanded;

            for (int i = 0; i < wudangContainer.getChildCount(); i++) {
                View child = wudangContainer.getChildAt(i);
                if (child.findViewById(StockChartResources.ViewIds.name) == null) {
                    continue;
                }

                Object tag = child.getTag();
                // Rows tagged wudang_item_4 and wudang_item_5 hold the first sell and first buy
                // levels and stay visible, so collapsing leaves two rows.
                if (tag == null || tag.equals("wudang_item_4") || tag.equals("wudang_item_5")) {
                    continue;
                }

                child.setVisibility(detailExpanded ? VISIBLE : GONE);
            }

            // Posted so the jump to the last tick runs after the pending layout.
            detailList.post(new Runnable() {
                public void run() {
                    detailList.setSelection(detailAdapter.getCount() - 1);
                }
            });

            int arrowRes = detailExpanded ? StockChartResources.DrawableIds.trade_detail_arrow_up : StockChartResources.DrawableIds.trade_detail_arrow_down;
            ((ImageView) detailBtnWrapper.findViewById(StockChartResources.ViewIds.detail_arrow)).setImageResource(arrowRes);

            if (tabClickListener != null) {
                // Expanded reports tab index 1, collapsed reports index 2.
                String tab = detailExpanded ? "五档" : "明细";
                int index = detailExpanded ? 1 : 2;
                tabClickListener.onTabClick(tab, index);
            }
        }
    };

    public void setOnWudangPricePickedListener(WudangPricePickListener listener) {
        this.wudangPricePickListener = listener;
    }

    /**
     * Picking restores the saved selector so taps are highlighted; otherwise a transparent
     * selector hides them.
     */
    public void setPankouPricePickEnable(boolean enable) {
        this.pricePickEnabled = enable;

        if (this.pricePickEnabled) {
            detailList.setSelector(listSelector);
        } else {
            detailList.setSelector(StockChartResources.ColorIds.transparent);
        }
    }

    /**
     * 初始化五档信息行
     */
    private void addWudangRows() {
        for (int i = 0; i < 10; i++) {
            // Inflated against detailList only for its layout params; the row is then added to
            // wudangContainer.
            View wudangRow = LayoutInflater.from(context).inflate(StockChartResources.LayoutIds.item_pankou_wudang, detailList, false);
            wudangContainer.addView(wudangRow);

            TextView pankouName, pankouPrice, pankouAmount;

            pankouName = (TextView) wudangRow.findViewById(StockChartResources.ViewIds.name);
            pankouPrice = (TextView) wudangRow.findViewById(StockChartResources.ViewIds.price);
            pankouAmount = (TextView) wudangRow.findViewById(StockChartResources.ViewIds.amount);

            pankouName.setText("");
            pankouPrice.setText("");
            pankouAmount.setText("");

            pankouName.setTypeface(TypefaceHelper.typeface);
            pankouPrice.setTypeface(TypefaceHelper.typeface);
            pankouAmount.setTypeface(TypefaceHelper.typeface);

            // Tags 0 to 9 are what the toggle listener matches to keep rows 4 and 5 visible.
            wudangRow.setTag("wudang_item_" + i);

            // In pick mode, a row whose price text is not a number ignores the tap; outside pick
            // mode the tap toggles the detail.
            wudangRow.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (pricePickEnabled && wudangPricePickListener != null) {
                        try {
                            float price = Float.parseFloat(pankouPrice.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    } else if (detailToggleListener != null) {
                        detailToggleListener.onClick(v);
                    }
                }});
        }

        TypedArray attrs = getContext().getTheme().obtainStyledAttributes(new int[] {
                StockChartResources.AttrIds.attr_chart_split_color
        });
        int margin = (int) ChartUtils.dpToPx(getContext(), 2f);
        View divider = new View(getContext());
        // Width -1 is MATCH_PARENT and the height is 1 px; the color comes from the theme
        // attribute, or 0 if it is unset.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(-1, 1);
        dividerLayoutParams.bottomMargin = margin;
        dividerLayoutParams.topMargin = margin;
        divider.setLayoutParams(dividerLayoutParams);
        divider.setBackgroundColor(attrs.getColor(0, 0));
        // Inserted at child count / 2 = 5, between the five sell rows and the five buy rows.
        wudangContainer.addView(divider, wudangContainer.getChildCount() / 2);
        attrs.recycle();
    }

    /**
     * Needs stock to be set; pankouEnabled, hideDetail and detailAvailable are read here, so
     * changes to them apply on the next call.
     */
    public final void updateLayout() {
        int index = stock.index;
        // The rows show only when the index lacks none of the three features checked.
        boolean is_wudang_on = !ChartUtils.lacksWudang(index) && !ChartUtils.lacksOrderBook(index) && !ChartUtils.lacksBidAsk(index);
        listVisible = ChartUtils.isDetailSupported(index, detailAvailable) && pankouEnabled;
        if (ChartUtils.isLotTraded(index)) {
            listVisible = listVisible && !hideDetail;
        }

        View detailListWrapper = (View) findViewById(StockChartResources.ViewIds.detail_list_wrapper);
        detailListWrapper.setVisibility(listVisible ? VISIBLE : GONE);

        wudangContainer.setVisibility(
                is_wudang_on ? VISIBLE : GONE);
        // The toggle button is shown only while both the rows and the list are visible.
        boolean btnHidden = wudangContainer.getVisibility() != VISIBLE || detailListWrapper.getVisibility() != VISIBLE;
        detailBtnWrapper.setVisibility(btnHidden ? GONE : VISIBLE);
    }

    // 五档价格选取事件
    public static interface WudangPricePickListener {}

    /**
     * Called from the toggle with the tab label and its index.
     */
    public interface TabClickListener {
        void onTabClick(String message, int index);
    }

    /**
     * Posted when the countdown reaches its last second, carrying the stock code.
     */
    public static final class SymbolEvent {
        public String symbol;
    }
}
