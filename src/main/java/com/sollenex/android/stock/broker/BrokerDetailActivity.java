/*
 * Shows the buy and sell broker queues for one stock, passed in as a parcelable StockQuote extra.
 * Forty rows per side are inflated once in onCreate and then refilled in place. Broker data
 * arrives as sticky BrokerQueue events on the main thread. A visible queue replaces both lists
 * outright, while other queues are merged through the StockBrokerDataManager singleton and
 * rendered at most about once per 100 ms. The pankou heartbeat query runs between onResume and
 * onPause, and the bound MessageService is handed to it through setService.
 */
package com.sollenex.android.stock.broker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.push.HeartbeatController;
import com.sollenex.android.base.push.pankou.PankouQueryEngine;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.broker.manager.BrokerNameMappingManager;
import com.sollenex.android.stock.broker.manager.StockBrokerDataManager;
import com.sollenex.android.stock.broker.view.BrokerView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.model.TradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 经纪商列表
 */

public class BrokerDetailActivity extends ThemedActivity {
    /**
     * Intent key for the StockQuote; onCreate reads it only when present, so without it quote
     * stays null and the title falls back to the generic text.
     */
    public static final String EXTRA_STOCK = "extra_stock";

    private StockQuote quote;
    private ViewGroup buyBrokerContainer;
    private ViewGroup sellBrokerContainer;

    /**
     * Started in onResume and stopped in onPause; its request is rebuilt from quote each time it
     * starts, and its service comes from the binding.
     */
    private HeartbeatController pankouSubscriber = new HeartbeatController(new PankouQueryEngine());

    private BrokerNameMappingManager brokerNameManager = new BrokerNameMappingManager();

    /**
     * Both the number of rows inflated per side and the cap on rows filled per render; only the
     * first half (20) of the inflated rows get a level number in addBrokerItem.
     */
    private final int MAX_BROKER_LINES = 40;

    private MessageService messageService;
    /**
     * Holds the result of bindService so onDestroy unbinds only after a successful bind.
     */
    private boolean serviceBound;
    /**
     * Static, so it is shared by every instance of this activity and outlives it; only isFastPush
     * reads or writes it.
     */
    private static long lastPushTime = 0L;
    /**
     * Null until the first matching BrokerQueue arrives; a render with null or empty lists only
     * clears the rows.
     */
    private List<TradeBroker> buyBrokerList;
    private List<TradeBroker> sellBrokerList;
    private Drawable buyIndicatorDrawable;
    private Drawable sellIndicatorDrawable;

    public static void open(Context context, StockQuote quote) {
        Intent intent = new Intent(context, BrokerDetailActivity.class);
        intent.putExtra(BrokerDetailActivity.EXTRA_STOCK, quote);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_detail);
        hideActionBar();
        if (getIntent() != null && getIntent().hasExtra(EXTRA_STOCK)) {
            quote = getIntent().getParcelableExtra(EXTRA_STOCK);
        }
        // The guard avoids a second registration. EventBus hands matching sticky events to a new
        // subscriber during register, so updateBrokerList can run before initView; the container
        // null check there covers that case.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent mIntent = new Intent(this, MessageService.class);
        serviceBound = this.bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Names must be loaded before any render, because setBrokerItemData looks each broker code
        // up in this mapping.
        brokerNameManager.initBrokerNameList();
        initView();
        // Draws whatever lists a sticky event delivered during register already stored.
        renderBuyBrokerView();
        renderSellBrokerView();
    }

    private void initView() {
        buyBrokerContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        sellBrokerContainer = (ViewGroup) findViewById(R.id.sell_broker_container);
        ((ImageView) findViewById(R.id.action_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView action_bar_broker_name = (TextView) findViewById(R.id.action_bar_broker_name);
        if (quote != null) {
            action_bar_broker_name.setText(quote.name + "-经纪商队列");
        } else {
            action_bar_broker_name.setText("经纪商队列");
        }
        addBrokerItem(MAX_BROKER_LINES, 0);
    }

    /**
     * Inflates count rows into each container. Rows with index below 20 get the level offset+i+1
     * and the side's indicator, and the rest are blanked. With count 40 and offset 0, rows 0 to 19
     * show 1 to 20 and rows 20 to 39 show nothing.
     */
    private void addBrokerItem(int count, int offset) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // One drawable instance per side is kept in a field and set as the background of every
        // numbered row on that side.
        buyIndicatorDrawable = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicatorDrawable = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        buyIndicatorDrawable.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getThemeColor(R.attr.attr_blue, this), PorterDuff.Mode.SRC_ATOP));
        sellIndicatorDrawable.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getThemeColor(R.attr.attr_gold, this), PorterDuff.Mode.SRC_ATOP));
        for (int i = 0; i < count; i++) {
            // Inflating with attachToRoot false takes layout params from the container, and the
            // explicit addView below then attaches the row.
            View buyItemView = inflater.inflate(R.layout.broker_item, buyBrokerContainer, false);
            View sellItemView = inflater.inflate(R.layout.broker_item, sellBrokerContainer, false);
            if (i < MAX_BROKER_LINES / 2) {
                String level = String.valueOf(offset + i + 1);
                TextView buy_broker_item = (TextView) buyItemView.findViewById(R.id.broker_level);
                TextView sell_broker_item = (TextView) sellItemView.findViewById(R.id.broker_level);
                buy_broker_item.setText(level);
                sell_broker_item.setText(level);
                buy_broker_item.setBackgroundDrawable(buyIndicatorDrawable);
                sell_broker_item.setBackgroundDrawable(sellIndicatorDrawable);
            }
            if (i >= MAX_BROKER_LINES / 2) {
                ((TextView) buyItemView.findViewById(R.id.broker_level)).setText("");
                ((TextView) buyItemView.findViewById(R.id.broker_code)).setText("");
                ((TextView) buyItemView.findViewById(R.id.broker_name)).setText("");
                ((TextView) sellItemView.findViewById(R.id.broker_level)).setText("");
                ((TextView) sellItemView.findViewById(R.id.broker_code)).setText("");
                ((TextView) sellItemView.findViewById(R.id.broker_name)).setText("");
            }
            buyBrokerContainer.addView(buyItemView);
            sellBrokerContainer.addView(sellItemView);
        }
    }

    /**
     * Each price level expands to one row per trade item, and only the first row shows the level
     * number and indicator. A level with no items still takes one row showing "--". Filling stops
     * at MAX_BROKER_LINES or at the container's child count. Codes and names of rows after the
     * last one written are cleared.
     */
    private void renderSellBrokerView() {
        BrokerView.clearBrokerItems(sellBrokerContainer);
        if (sellBrokerList != null && sellBrokerList.size() > 0) {
            int itemCount = 0;
            for (int j = 0; j < sellBrokerList.size(); j++) {
                // The cap is checked only between levels; within a level, the child-count check
                // below keeps getChildAt in range.
                if (itemCount >= MAX_BROKER_LINES) {
                    break;
                }
                TradeBroker dataBase = sellBrokerList.get(j);
                List<TradeBroker.BrokerTradeItem> tradeList = dataBase.tradeItems;
                if (tradeList != null && tradeList.size() > 0) {
                    for (int k = 0; k < tradeList.size(); k++) {
                        // When the container has fewer rows than items, the extra items are
                        // skipped without advancing itemCount. Example: level 1 with three brokers
                        // and level 2 with none fill rows 0 to 2 with level 1, numbered only on
                        // row 0, and row 3 with level 2 and "--".
                        if (sellBrokerContainer.getChildCount() > itemCount) {
                            if (k == 0) {
                                setBrokerItemData(sellBrokerContainer.getChildAt(itemCount), dataBase.level, tradeList.get(k).broker, true, false);
                            } else {
                                setBrokerItemData(sellBrokerContainer.getChildAt(itemCount), dataBase.level, tradeList.get(k).broker, false, false);
                            }
                            itemCount++;
                        }
                    }
                } else {
                    if (sellBrokerContainer.getChildCount() > itemCount) {
                        setBrokerItemData(sellBrokerContainer.getChildAt(itemCount), dataBase.level, "--", true, false);
                        itemCount++;
                    }
                }
            }
        }
    }

    /**
     * Fills the buy container with the same row expansion as renderSellBrokerView, passing isBuy
     * true so first rows get the blue indicator instead of the gold one.
     */
    private void renderBuyBrokerView() {
        BrokerView.clearBrokerItems(buyBrokerContainer);
        if (buyBrokerList != null && buyBrokerList.size() > 0) {
            int itemCount = 0;
            for (int i = 0; i < buyBrokerList.size(); i++) {
                if (itemCount >= MAX_BROKER_LINES) {
                    break;
                }
                TradeBroker dataBase = buyBrokerList.get(i);
                List<TradeBroker.BrokerTradeItem> tradeLists = dataBase.tradeItems;
                if (tradeLists != null && tradeLists.size() > 0) {
                    for (int j = 0; j < tradeLists.size(); j++) {
                        if (buyBrokerContainer.getChildCount() > itemCount) {
                            if (j == 0) {
                                setBrokerItemData(buyBrokerContainer.getChildAt(itemCount), dataBase.level, tradeLists.get(j).broker, true, true);
                            } else {
                                setBrokerItemData(buyBrokerContainer.getChildAt(itemCount), dataBase.level, tradeLists.get(j).broker, false, true);
                            }
                            itemCount++;
                        }

                    }
                } else {
                    if (sellBrokerContainer.getChildCount() > itemCount) {
                        setBrokerItemData(buyBrokerContainer.getChildAt(itemCount), dataBase.level, "--", true, true);
                        itemCount++;
                    }
                }
            }
        }
    }

    /**
     * Writes one row. The level number and a freshly tinted indicator appear only when
     * isFirstBorker is true. The code shows broker, or "--" if it is null, and the name comes from
     * the mapping, or "--" if it is missing or empty. A null convertView is ignored.
     */
    private void setBrokerItemData(View convertView, int level, String broker, boolean isFirstBorker, boolean isBuy) {
        if (convertView != null) {
            String buyBrokerName = brokerNameManager.getBrokerNameList().get(broker);
            // A broker code with no mapped name still shows its code, with "--" in the name
            // column.
            String buyName = TextUtils.isEmpty(buyBrokerName) ? "--" : buyBrokerName;
            String buyCode = broker == null ? "--" : broker;
            String buy = isFirstBorker ? String.valueOf(level) : "";
            TextView broker_item = (TextView) convertView.findViewById(R.id.broker_level);
            if (isFirstBorker) {
                broker_item.setText(buy);
                if (isBuy) {
                    // A new drawable is fetched and tinted on each call, so rows do not share this
                    // background instance.
                    Drawable indicatorDrawable = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
                    indicatorDrawable.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getThemeColor(R.attr.attr_blue, this), PorterDuff.Mode.SRC_ATOP));
                    broker_item.setBackgroundDrawable(indicatorDrawable);
                } else {
                    Drawable indicatorDrawable = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
                    indicatorDrawable.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getThemeColor(R.attr.attr_gold, this), PorterDuff.Mode.SRC_ATOP));
                    broker_item.setBackgroundDrawable(indicatorDrawable);
                }
            } else {
                // Continuation rows drop the indicator and level text, so a reused row does not
                // keep a level from an earlier render.
                broker_item.setBackgroundDrawable(null);
                broker_item.setText("");
            }
            ((TextView) convertView.findViewById(R.id.broker_code)).setText(buyCode);
            ((TextView) convertView.findViewById(R.id.broker_name)).setText(buyName);
        }
    }

    /**
     * 更新经纪队列
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateBrokerList(BrokerQueue queue) {
        //更新买卖超的数据以及 push 数据
        if ((queue.brokersBuy != null || queue.brokersSell != null) && quote != null && TextUtils.equals(quote.symbol, queue.title)) {
            // Once consumed, the sticky copy is removed so a later registration does not receive
            // this queue again.
            EventBus.getDefault().removeStickyEvent(queue);
            // A queue that is not visible is treated as an incremental push. Only its first buy
            // and sell entries are merged by the singleton manager, which returns the full merged
            // list.
            if (!queue.visible) {
                if (queue.brokersBuy != null && queue.brokersBuy.size() > 0) {
                    buyBrokerList = StockBrokerDataManager.getInstance().updatePushBuyBroker(queue.brokersBuy.get(0));
                }
                if (queue.brokersSell != null && queue.brokersSell.size() > 0) {
                    sellBrokerList = StockBrokerDataManager.getInstance().updatePushSellBroker(queue.brokersSell.get(0));
                }
            } else {
                buyBrokerList = queue.brokersBuy;
                sellBrokerList = queue.brokersSell;
            }
            // The containers are null when this runs inside register, before initView; onCreate
            // renders the stored lists afterwards.
            if (buyBrokerContainer != null && sellBrokerContainer != null) {
                if (!queue.visible) {
                    // Throttling skips only the redraw. The lists were already merged above, so
                    // the next push that passes renders the accumulated state.
                    if (!isFastPush()) {
                        if (queue.brokersBuy != null && queue.brokersBuy.size() > 0) {
                            renderBuyBrokerView();
                        }
                        if (queue.brokersSell != null && queue.brokersSell.size() > 0) {
                            renderSellBrokerView();
                        }
                    }
                } else {
                    // Visible queues are full snapshots and always redraw both sides, without
                    // throttling.
                    renderBuyBrokerView();
                    renderSellBrokerView();
                }
            }
        }
    }

    @Override
    public void applyTheme() {
        // The theme manager is initialised before its night-mode flag is read; night mode sets its
        // own style instead of the base theme.
        ThemeManager.init();
        if (ThemeManager.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    /**
     * 启动 IM 查询
     */
    private void startImQuery() {
        bindIMQueryParam();
        // Stock types that need an immediate query start with no delay, and all others start after
        // 200 ms.
        if (StockTypeUtils2.needsImmediateQuery(quote.type)) {
            pankouSubscriber.start(0L);
        } else {
            pankouSubscriber.start(200L);
        }
    }

    private void bindIMQueryParam() {
        // The request is built from the current quote each time the query starts.
        QuoteItem quoteItem = new QuoteItem(quote);
        pankouSubscriber.setRequest(quoteItem);
    }

    private void cancelImQuery() {
        // Stopping in onPause keeps the query from running while the activity is not in the
        // foreground.
        pankouSubscriber.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        startImQuery();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelImQuery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further BrokerQueue delivery to this destroyed instance.
        EventBus.getDefault().unregister(this);
        // Unbinding follows a successful bindService, whether or not the connection has been
        // made yet.
        if (serviceBound) {
            this.unbindService(mServiceConnection);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a MessageBinder, which exposes the service instance
            // directly.
            MessageBinder myBinder = (MessageBinder) service;
            messageService = (MessageService) myBinder.service;
            setService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The subscriber loses its service, but the binding remains, so
            // onDestroy still unbinds.
            setService(null);
        }
    };

    /**
     * Passes the bound service, or null after a disconnect, to the pankou subscriber.
     */
    public void setService(MessageService service) {
        pankouSubscriber.setService(service);
    }

    /**
     * Returns true when the previous allowed push was less than 100 ms ago, and it does not update
     * the timestamp in that case. Pushes at 1000, 1050 and 1120 ms give false, true and false,
     * because 1120 is measured from 1000. A zero difference from two pushes in the same
     * millisecond counts as not fast.
     */
    public static boolean isFastPush() {
        long now = System.currentTimeMillis();
        long duration = now - lastPushTime;
        if (0 < duration && duration < 100) {
            return true;
        }
        lastPushTime = now;
        return false;
    }
}
