/*
 * Adapts PushQueryEngine to order-book depth (pankou) and broker queues for one stock held as a
 * QuoteItem. Subscribe and unsubscribe requests are built from the item's symbol and type. The
 * first poll and each fetch request pankou and brokers over HTTP through StockModuleClient, and
 * each listener records the symbol when the request is built. Polling is allowed only while an
 * item is set and UserPrivilegeManager grants the stock's type.
 */
package com.sollenex.android.base.push.pankou;

import com.zalrino.messageplatform.protocol.Request;
import com.sollenex.android.base.push.quote.QueryItem;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.StockQuote;

public final class PankouQueryEngine extends PushQueryEngine {

    /**
     * Cached from the last query item and null after clearing; requestPankou reads its type, so an
     * item must be set before fetching.
     */
    private StockQuote quote;

    @Override
    public final void setQueryItem(QueryItem target) {
        super.setQueryItem(target);

        if (target != null) {
            // The item must be a QuoteItem; any other QueryItem throws ClassCastException.
            QuoteItem quoteItem = (QuoteItem) target;
            quote = quoteItem.quote;
        } else {
            quote = null;
        }
    }


    @Override
    protected final void fetch() {
        // Unlike onFirstPoll, this method does not check the privilege itself.
        requestPankou();
        requestBroker();
    }

    private void requestBroker() {
        StockModuleClient.getRealTimeBroker(getSymbol(), new BrokerResponseListener(this));
    }

    private void requestPankou() {
        // Level 2 depth is asked for only when the stock type is neither unsupported nor disabled
        // for it.
        boolean sendLevel2 = !StockTypeUtils2.isLevel2Unsupported(quote.type) &&
                !StockTypeUtils2.isLevel2Disabled(quote.type);

        StockModuleClient.getRealTimePankou(getSymbol(), sendLevel2, new
                PankouResponseListener(this));
    }

    @Override
    protected final Request createSendMessage() {
        Request request = null;
        if (queryItem != null) {
            QuoteItem quoteItem = (QuoteItem) queryItem;
            // With no item set, null is returned.
            request = Request.pankouSubscribe(getSymbol(), quoteItem.type);
        }
        return request;
    }

    final String getSymbol() {
        // Null when no item is set; listeners built then record a null symbol.
        return queryItem != null ? ((QuoteItem) queryItem).quote.symbol : null;
    }

    @Override
    protected final Request createCancelMessage() {
        Request request = null;
        if (queryItem != null) {
            QuoteItem quoteItem = (QuoteItem) queryItem;
            request = Request.pankouUnsubscribe(getSymbol(), quoteItem.type);
        }
        return request;
    }

    @Override
    protected final void onFirstPoll() {
        if (hasPrivilege()) {
            requestPankou();
            requestBroker();
        }
    }


    @Override
    protected final boolean shouldPoll() {
        // False while no item is set, otherwise the privilege for the stock's type decides.
        return queryItem != null ? hasPrivilege() : false;
    }

    private boolean hasPrivilege() {
        boolean result = false;
        if (queryItem != null) {
            QuoteItem quoteItem = (QuoteItem) queryItem;
            result = UserPrivilegeManager.instance().havePrivilege(quoteItem.quote.type);
        }
        return result;
    }


}
