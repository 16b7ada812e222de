/*
 * Leaves the trade account when the exit dialog on TradeAccountFragment reports button code 2; any
 * other code does nothing.
 */
package com.sollenex.android.common;

import com.sollenex.android.base.SessionManager;
import com.sollenex.android.common.ui.widget.CommonDialog;

final class QuitDialogListener implements CommonDialog.ButtonClickListener {

    final TradeAccountFragment fragment;

    QuitDialogListener(TradeAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void click(CommonDialog d, int which) {
        if (which == 2) {
            SessionManager.AccountManager.getInstance().exitTradeAccount();
        }
    }
}
