package com.sollenex.android.stockchart.data;

/**
 * 请求回调
 */
public abstract class RequestCallback<T> {
    /**
     * Public and mutable; the constructor is the only place shown that sets it.
     */
    public String tag;
    public abstract void onSuccess(T data);
    public abstract void onError(Exception e);

    public RequestCallback(String tag) {
        this.tag = tag;
    }
}
