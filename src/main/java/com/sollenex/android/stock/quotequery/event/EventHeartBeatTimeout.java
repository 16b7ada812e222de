/*
 * Empty event class; it has no fields, so only its type identifies it.
 */
package com.sollenex.android.stock.quotequery.event;

public class EventHeartBeatTimeout {
}
