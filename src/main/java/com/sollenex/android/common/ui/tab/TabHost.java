/*
 * A tab container that reports tab changes to one OnTabChangeListener.
 */
package com.sollenex.android.common.ui.tab;

public interface TabHost {

    public void setOnTabChangeListener(OnTabChangeListener listener);

}
