/*
 * Builds a BrokerQueue from an HTTP broker reply on the IO worker. It resets the shared
 * StockBrokerDataManager, fills the buy and sell lists from the object, tags the queue with the
 * symbol the request was made for, marks it visible and posts it sticky. Any exception is printed
 * and logged, and then no queue is posted.
 */
package com.sollenex.android.base.push.pankou;

import com.google.gson.JsonObject;
import com.sollenex.android.base.push.PushLogger2;
import com.sollenex.android.stock.broker.manager.StockBrokerDataManager;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.model.TradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

final class BrokerUpdateTask implements Action0 {

    final BrokerResponseListener listener;
    final JsonObject object;

    BrokerUpdateTask(BrokerResponseListener listener, JsonObject object) {
        this.listener = listener;
        this.object = object;
    }

    @Override
    public void call() {
        try {
            // The reset runs before both update calls; the buy list is built before the sell list.
            StockBrokerDataManager.getInstance().resetBrokerList();
            List<TradeBroker> buyListBrokers = StockBrokerDataManager
                    .getInstance().updateHttpBuyBrokerList(object);
            List<TradeBroker> sellListBrokers = StockBrokerDataManager
                    .getInstance().updateHttpSellBrokerList(object);
            BrokerQueue brokerQueue = new BrokerQueue(buyListBrokers, sellListBrokers);
            // HTTP snapshots are marked visible, while queues pushed through StockQuotePushHandler
            // are posted with false.
            brokerQueue.visible = true;
            // The title is the symbol the request asked for, not the one shown now.
            brokerQueue.title = listener.symbol;
            EventBus.getDefault().postSticky(brokerQueue);
            PushLogger2.debug("PankouQueryEngine", "http经纪商更新成功" + object.toString());

        } catch (Exception e) {
            e.printStackTrace();
            PushLogger2.warn("PankouQueryEngine", "http经纪商更新失败" + e.getMessage());
        }
    }

}
