/*
 * Marker type with no members, held by PushQueryEngine as its queryItem.
 */
package com.sollenex.android.base.push.quote;

public interface QueryItem {
}
