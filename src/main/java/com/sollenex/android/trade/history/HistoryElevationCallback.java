/*
 * Defers one history action until the trade elevation step succeeds, then replays that action on
 * the presenter. The action code and its payload are fixed at construction. onElevated picks the
 * presenter call from the code and passes true as its first argument. Cancelling the dialog does
 * nothing.
 */
package com.sollenex.android.trade.history;

import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.model.TrustDeed;

final class HistoryElevationCallback implements TradeElevationHelper.ElevationDialogCallback {

    /**
     * Action codes chosen by OrderHistoryPresenter. Each code fixes both the presenter method that
     * onElevated calls and the type that data must have.
     */
    static final int ACTION_DEED_CANCEL = 1;
    static final int ACTION_REFRESH_MODIFY = 2;
    static final int ACTION_REFRESH = 3;
    static final int ACTION_REFRESH_DEED = 4;
    static final int ACTION_DEED_DELETE = 5;
    static final int ACTION_REFRESH_CANCEL = 6;
    static final int ACTION_REFRESH_SUBMIT = 7;

    final OrderHistoryPresenter presenter;

    final int action;
    /**
     * Payload for the replayed call. It is a TrustDeed for the cancel and delete codes, a page
     * string for the list-refresh codes, and unused for ACTION_REFRESH.
     */
    final Object data;

    HistoryElevationCallback(OrderHistoryPresenter presenter, int action, Object data) {
        this.presenter = presenter;
        this.action = action;
        this.data = data;
    }

    /**
     * Passing true makes cancelOrder and deleteOrder skip their own elevation prompt. An unknown
     * code does nothing, and a payload of the wrong type throws ClassCastException at the cast.
     */
    @Override public void onElevated() {
        switch (action) {
            case ACTION_DEED_CANCEL:
                presenter.cancelOrder((TrustDeed) data, true);
                break;
            case ACTION_REFRESH_MODIFY:
                presenter.showModifyResult(true, (String) data);
                break;
            case ACTION_REFRESH:
                presenter.setRefreshing(true);
                break;
            case ACTION_REFRESH_DEED:
                presenter.showResult(true, (String) data);
                break;
            case ACTION_REFRESH_CANCEL:
                presenter.showCancelResult(true, (String) data);
                break;
            case ACTION_REFRESH_SUBMIT:
                presenter.showSubmitResult(true, (String) data);
                break;
            case ACTION_DEED_DELETE:
                presenter.deleteOrder((TrustDeed) data, true);
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the elevation dialog drops the pending action with no other effect.
     */
    @Override public void onCancel() {
    }

}
