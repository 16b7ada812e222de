/*
 * Holds buy-side and sell-side broker lists for display. Only the lists are set by the
 * constructor; title and visible stay null and false until assigned.
 */
package com.sollenex.android.stockchart.holder;

import com.sollenex.android.stockchart.model.TradeBroker;

import java.util.List;

/**
 * 经纪队列数据
 */
public final class BrokerQueue {
    public List<TradeBroker> brokersBuy;
    public List<TradeBroker> brokersSell;
    public String title;
    public boolean visible;

    public BrokerQueue(List<TradeBroker> brokersBuy, List<TradeBroker> brokersSell) {
        this.brokersBuy = brokersBuy;
        this.brokersSell = brokersSell;
    }
}
