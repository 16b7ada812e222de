/*
 * Defines the two-way contract of an account screen. AccountListener receives loading state and
 * the loaded transactions, trust deeds, statements and cancelable deeds. Presenter, a
 * BasePresenter2, reports deed, cancel, modify and submit outcomes, answers refresh, cancel and
 * modify state queries, and exposes the account id, deed id and token.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.trade.model.Statement;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.List;

public interface AccountContract {
    interface AccountListener {

        void showItems(ArrayList<Object> items);

        void onLoadStart();

        void setLoading(boolean loading);

        void showTransactions(List<Transaction> transactions, boolean hasMoreTransactions);

        void showDeeds(List<TrustDeed> deeds);

        /**
         * Like showTransactions, statements arrive with a has-more flag, plus a requiredDate
         * passed as a long.
         */
        void showStatements(List<Statement> statements, long requiredDate, boolean hasMoreStatements);

        void showCancelableDeeds(ArrayList<TrustDeed> cancelableDeeds);
    }

    interface Presenter extends BasePresenter2 {
        void showDeed(TrustDeed result);

        void setRefreshing(boolean refreshing);

        void showResult(boolean success, String message);

        boolean isRefreshing();

        boolean isCancelable();

        void onDeedCancelled(TrustDeed cancelResult);

        void showCancelResult(boolean result, String msg);

        boolean isModifiable();

        void showModifyResult(boolean b, String s);

        String getDeedId();

        void showSubmitResult(boolean result, String msg);

        String getAccountId();

        String getToken();
    }
}
