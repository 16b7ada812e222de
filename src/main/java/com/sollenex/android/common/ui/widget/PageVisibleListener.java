/*
 * Single-method callback interface; onPageVisible takes no arguments and returns nothing.
 */
package com.sollenex.android.common.ui.widget;

public interface PageVisibleListener {
    void onPageVisible();
}
