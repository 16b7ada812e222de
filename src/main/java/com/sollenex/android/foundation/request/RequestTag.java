/*
 * Marker interface with no methods, used as the type of Request.tag.
 */
package com.sollenex.android.foundation.request;

public interface RequestTag {
}
