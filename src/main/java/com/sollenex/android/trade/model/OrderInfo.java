/*
 * Mutable holder for one order. OrderPresenterImpl reads it in three places: onOrderSubmitted
 * checks the amount, the limit price and the order type; total multiplies price by amount;
 * showOrderInfo sends the fields as request text. Unset numbers stay 0 and unset strings stay
 * null, and they are sent as they are, for example "0.0" for a stop price never set.
 */
package com.sollenex.android.trade.model;

/**
 * The order a form is building: what the submit and replace requests send. The oid is set only
 * when an existing order is being modified.
 */
public class OrderInfo {
    /**
     * A non-null oid makes showOrderInfo call submitReplaceOrder instead of posting a new submit.
     */
    private String oid;
    private String action;
    private String symbol;
    /**
     * LMT, LOO, LOC and STP_LMT orders are refused in onOrderSubmitted unless limitPrice is above
     * 0.
     */
    private String orderType;
    private String etype;
    private String duration;
    /**
     * exchange and type are not among the submit parameters that showOrderInfo builds.
     */
    private String exchange;
    private int type;
    private boolean forceOnlyRTH;
    /**
     * 0 means no limit price: total then uses the form's current price, and the condition fetch
     * sends "0.0".
     */
    private double limitPrice;
    /**
     * Kept as a double and sent through String.valueOf, so 100 shares go out as "100.0". Only
     * amounts above 0 pass onOrderSubmitted.
     */
    private double amount;
    private double stopPrice;
    private double trailAmount;
    private double trailPercent;
    private double limitOffset;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isForceOnlyRTH() {
        return forceOnlyRTH;
    }

    public void setForceOnlyRTH(boolean forceOnlyRTH) {
        this.forceOnlyRTH = forceOnlyRTH;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public double getTrailAmount() {
        return trailAmount;
    }

    public void setTrailAmount(double trailAmount) {
        this.trailAmount = trailAmount;
    }

    public double getTrailPercent() {
        return trailPercent;
    }

    public void setTrailPercent(double trailPercent) {
        this.trailPercent = trailPercent;
    }

    public double getLimitOffset() {
        return limitOffset;
    }

    public void setLimitOffset(double limitOffset) {
        this.limitOffset = limitOffset;
    }
}
