/*
 * Marker interface with no methods, serving as the parameter type that
 * SocketPushQueryTask.setParam accepts.
 */
package com.sollenex.android.stock.quotequery.param;

public interface SocketPushParam {
}
