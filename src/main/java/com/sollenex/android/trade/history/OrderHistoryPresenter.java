/*
 * Loads the account's positions, order list, advanced order list, transactions and statements, and
 * runs order cancel and delete, passing results to a listener that must be a ThemedFragment. Each
 * list request parses the response's "list" array into model objects and stores "page" and
 * "max_page" in the paging fields. The paging getters turn those fields into has-more checks and
 * next-page strings. Errors share one pattern: code 70005 opens an elevation dialog whose
 * HistoryElevationCallback reruns the same call, code 70004 shows the server message in a dialog,
 * and anything else goes to ErrorHandler. Cancel and delete first ask for elevation, then send the
 * write access token, and on success reload order page "1".
 */
package com.sollenex.android.trade.history;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.contract.AccountContract;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.Statement;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.android.trade.model.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderHistoryPresenter implements AccountContract.Presenter {

    /**
     * Cast to ThemedFragment throughout for dialogs, strings and the activity, so any listener
     * that is not one fails at the first such cast.
     */
    AccountContract.AccountListener listener;

    /**
     * 当前（已下单）页
     */
    int orderPage;
    /**
     * 已下单列表最大页
     */
    int orderMaxPage;
    /**
     * 成交列表当前页
     */
    int transactionPage;
    /**
     * 成交列表最大页
     */
    int transactionMaxPage;
    /**
     * 结单列表当前页
     */
    int statementPage;
    /**
     * 结单列表最大页
     */
    int statementMaxPage;

    /**
     * Read only once, in the constructor. If no account exists then, it stays null and is sent as
     * null in every request.
     */
    private String accountId;
    private final int pageSize = 20;

    public OrderHistoryPresenter(AccountContract.AccountListener listener) {
        this.listener = listener;
        if (SessionManager.AccountManager.getInstance().account != null) {
            accountId = SessionManager.AccountManager.getInstance().account.getAid();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

    /**
     * The elevation retry calls this with refresh true, which passes false as the second argument
     * to getPositions.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        TradeApi.getInstance();
        TradeApi.getPositions(accountId, !refresh, new HostedCallback<JsonObject>((ThemedFragment) listener) {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    ArrayList<Object> objects = new ArrayList<>();
                    List<TradePosition> positions = null;
                    if (response.get("list") != null) {
                        positions = GsonProvider.getGson()
                            .fromJson(response.get("list").getAsJsonArray(), new TypeToken<ArrayList<TradePosition>>() {
                            }.getType());
                    }
                    // The section header is added only when there are positions, so an empty or
                    // missing list shows an empty item list rather than a bare header.
                    if (positions != null && positions.size() != 0) {
                        SectionItem header = new SectionItem(1);
                        objects.add(header);
                        objects.addAll(positions);
                    }
                    // setLoading gets true after a successful load.
                    listener.setLoading(true);
                    listener.showItems(objects);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                // handle stays true only for errors that no dialog here deals with, and those go
                // to ErrorHandler. It also becomes the setLoading argument below, so the dialog
                // cases pass false.
                boolean handle = true;
                if (error instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) error;
                    // The retry callback carries ACTION_REFRESH and a null payload, and on
                    // elevation it calls setRefreshing(true).
                    if ("70005".equals(response.errorCode)) {
                        handle = false;
                        TradeElevationHelper.buildErrorDialog(response.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_REFRESH, null))
                            .show();
                    } else if (TextUtils.equals("70004", response.errorCode)) {
                        handle = false;
                        // The context is checked because the response may arrive after the
                        // fragment has detached. In that case the 70004 message is skipped, but
                        // the list is still cleared below.
                        if (((ThemedFragment) listener).getContext() != null) {
                            CommonDialog.create(((ThemedFragment) listener).getContext())
                                .centerMessage()
                                .setMessage(response.getMessage())
                                .setLeftButton(((ThemedFragment) listener).getString(R.string.common_confirm))
                                .show();
                        }
                    }
                }
                if (handle) {
                    ErrorHandler.handle(error);
                }
                // The list is cleared on every error, whichever branch was taken.
                listener.showItems(new ArrayList<>());
                listener.setLoading(handle);
            }
        });
    }

    /**
     * Loads one page of orders for the given page string, asking for up to 1000 per page.
     */
    @Override
    public void showResult(boolean refresh, final String page) {
        TradeApi.getInstance();
        // The listener is a plain ResponseListener, while the position, transaction and statement
        // requests use HostedCallback bound to the fragment.
        ResponseListener<JsonObject> callback = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    List<TrustDeed> deeds = null;
                    if (response.get("list") != null) {
                        deeds = GsonProvider.getGson()
                            .fromJson(response.get("list").getAsJsonArray(), new TypeToken<ArrayList<TrustDeed>>() {
                            }.getType());
                    }
                    // A missing "list" key is turned into an empty list, so showDeeds never gets
                    // null.
                    if (deeds == null) {
                        deeds = new ArrayList<>();
                    }
                    // If "page" or "max_page" is missing, both fall back to 1, which makes
                    // isRefreshing report no further pages.
                    orderPage = JsonUtils.getIntOrDefault(response, "page", 1);
                    orderMaxPage = JsonUtils.getIntOrDefault(response, "max_page", 1);
                    listener.setLoading(true);
                    // return value is not used
                    TextUtils.equals(page, "1");
                    listener.showDeeds(deeds);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                boolean handle = true;
                if (error instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) error;
                    if ("70005".equals(response.errorCode)) {
                        handle = false;
                        TradeElevationHelper.buildErrorDialog(response.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_REFRESH_DEED,
                                page))
                            .show();
                    } else if (TextUtils.equals("70004", response.errorCode)) {
                        handle = false;
                        if (((ThemedFragment) listener).getContext() != null) {
                            CommonDialog.create(((ThemedFragment) listener).getContext())
                                .centerMessage()
                                .setMessage(response.getMessage())
                                .setLeftButton(((ThemedFragment) listener).getString(R.string.common_confirm))
                                .show();
                        }
                    }
                }
                if (handle) {
                    ErrorHandler.handle(error);
                }

                // setLoading gets false on every error, unlike setRefreshing, which passes the
                // handle flag.
                listener.setLoading(false);
                // return value is not used
                TextUtils.equals(page, "1");
                listener.showDeeds(new ArrayList<TrustDeed>());
            }
        };
        // The request parameters are the account id as "aid", the page string and the page size.
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("page", page);
        params.put("count", "1000");
        ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
        FoundationManager.getInstance().getRequestClient().request("/tc/snowx/IB/order/list", params, callback, parser);
    }

    /**
     * Same flow as showResult, but for the advanced order list, with results sent to
     * showCancelableDeeds and retries carrying ACTION_REFRESH_CANCEL.
     */
    @Override
    public void showCancelResult(boolean refresh, final String page) {
        TradeApi.getInstance();
        ResponseListener<JsonObject> callback = new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    List<TrustDeed> deeds = null;
                    if (response.get("list") != null) {
                        deeds = GsonProvider.getGson()
                            .fromJson(response.get("list").getAsJsonArray(), new TypeToken<ArrayList<TrustDeed>>() {
                            }.getType());
                    }
                    if (deeds == null) {
                        deeds = new ArrayList<>();
                    }
                    // This shares orderPage and orderMaxPage with showResult, so whichever order
                    // list answered last sets isRefreshing and getDeedId.
                    orderPage = JsonUtils.getIntOrDefault(response, "page", 1);
                    orderMaxPage = JsonUtils.getIntOrDefault(response, "max_page", 1);
                    listener.setLoading(true);
                    // return value is not used
                    TextUtils.equals(page, "1");
                    // The cast holds because Gson builds the ArrayList named in the TypeToken, and
                    // the null fallback is an ArrayList too.
                    listener.showCancelableDeeds((ArrayList<TrustDeed>) deeds);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                boolean handle = true;
                if (error instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) error;
                    if ("70005".equals(response.errorCode)) {
                        handle = false;
                        TradeElevationHelper.buildErrorDialog(response.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_REFRESH_CANCEL,
                                page))
                            .show();
                    } else if (TextUtils.equals("70004", response.errorCode)) {
                        handle = false;
                        if (((ThemedFragment) listener).getContext() != null) {
                            CommonDialog.create(((ThemedFragment) listener).getContext())
                                .centerMessage()
                                .setMessage(response.getMessage())
                                .setLeftButton(((ThemedFragment) listener).getString(R.string.common_confirm))
                                .show();
                        }
                    }
                }
                if (handle) {
                    ErrorHandler.handle(error);
                }

                listener.setLoading(false);
                // return value is not used
                TextUtils.equals(page, "1");
                listener.showCancelableDeeds(new ArrayList<TrustDeed>());
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("page", page);
        params.put("count", "1000");
        ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
        FoundationManager.getInstance().getRequestClient().request("/tc/snowx/IB/order/advanced/list", params, callback, parser);

    }

    /**
     * Loads one page of transactions, 20 per page, into transactionPage and transactionMaxPage.
     */
    @Override
    public void showModifyResult(boolean refresh, final String page) {
        TradeApi.getInstance();
        HostedCallback<JsonObject> callback = new HostedCallback<JsonObject>((ThemedFragment) listener) {

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    List<Transaction> transactions = null;
                    if (response.get("list") != null) {
                        transactions = GsonProvider.getGson()
                            .fromJson(response.get("list").getAsJsonArray(), new TypeToken<ArrayList<Transaction>>() {
                            }.getType());
                    }
                    if (transactions == null) {
                        transactions = new ArrayList<>();
                    }
                    transactionPage = JsonUtils.getIntOrDefault(response, "page", 1);
                    transactionMaxPage = JsonUtils.getIntOrDefault(response, "max_page", 1);
                    listener.setLoading(true);
                    // The flag is true for every page except "1": page "2" gives true and page "1"
                    // gives false. The error path computes it the same way.
                    listener.showTransactions(transactions, !TextUtils.equals(page, "1"));
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                boolean handle = true;
                if (error instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) error;
                    if ("70005".equals(response.errorCode)) {
                        handle = false;
                        TradeElevationHelper.buildErrorDialog(response.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_REFRESH_MODIFY,
                                page))
                            .show();
                    } else if (TextUtils.equals("70004", response.errorCode)) {
                        handle = false;
                        if (((ThemedFragment) listener).getContext() != null) {
                            CommonDialog.create(((ThemedFragment) listener).getContext())
                                .centerMessage()
                                .setMessage(response.getMessage())
                                .setLeftButton(((ThemedFragment) listener).getString(R.string.common_confirm))
                                .show();
                        }
                    }
                }
                if (handle) {
                    ErrorHandler.handle(error);
                }
                listener.setLoading(false);
                listener.showTransactions(new ArrayList<Transaction>(), !TextUtils.equals(page, "1"));
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("page", page);
        params.put("count", "20");
        ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
        FoundationManager.getInstance().getRequestClient().request("/tc/snowx/IB/transaction/list", params, callback, parser);
    }

    /**
     * Loads one page of statements, 20 per page, into statementPage and statementMaxPage.
     */
    @Override
    public void showSubmitResult(boolean refresh, final String page) {
        TradeApi.getInstance();
        HostedCallback<JsonObject> callback = new HostedCallback<JsonObject>((ThemedFragment) listener) {

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    List<Statement> statements = null;
                    if (response.get("list") != null) {
                        statements = GsonProvider.getGson()
                            .fromJson(response.get("list").getAsJsonArray(), new TypeToken<ArrayList<Statement>>() {
                            }.getType());
                    }
                    if (statements == null) {
                        statements = new ArrayList<>();
                    }
                    statementPage = JsonUtils.getIntOrDefault(response, "page", 1);
                    statementMaxPage = JsonUtils.getIntOrDefault(response, "max_page", 1);
                    // The "last_timestamp" value is passed to showStatements with the list. The
                    // error path passes 0L in its place.
                    long timestamp = JsonUtils.getLong(response, "last_timestamp");
                    listener.setLoading(true);
                    listener.showStatements(statements, timestamp, !TextUtils.equals(page, "1"));
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                boolean handle = true;
                if (error instanceof ErrorResponse) {
                    ErrorResponse response = (ErrorResponse) error;
                    if ("70005".equals(response.errorCode)) {
                        handle = false;
                        TradeElevationHelper.buildErrorDialog(response.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_REFRESH_SUBMIT,
                                page))
                            .show();
                    } else if (TextUtils.equals("70004", response.errorCode)) {
                        handle = false;
                        if (((ThemedFragment) listener).getContext() != null) {
                            CommonDialog.create(((ThemedFragment) listener).getContext())
                                .centerMessage()
                                .setMessage(response.getMessage())
                                .setLeftButton(((ThemedFragment) listener).getString(R.string.common_confirm))
                                .show();
                        }
                    }
                }
                if (handle) {
                    ErrorHandler.handle(error);
                }
                listener.setLoading(false);
                listener.showStatements(new ArrayList<Statement>(), 0L, !TextUtils.equals(page, "1"));
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("page", page);
        params.put("count", "20");
        ResultParser<JsonObject> parser = new ResultParser<>(JsonObject.class);
        FoundationManager.getInstance().getRequestClient().request("/tc/snowx/IB/statement/list", params, callback, parser);

    }

    /**
     * Shows the progress dialog, then calls cancelOrder unelevated, which first asks for
     * elevation. The dialog is dismissed either by the elevation cancel callback or when the
     * cancel request completes.
     */
    @Override
    public void showDeed(TrustDeed deed) {
        ((ThemedFragment) listener).showProgressDialog();
        cancelOrder(deed, false);
    }

    /**
     * Same flow as showDeed, but for deleting the order.
     */
    @Override
    public void onDeedCancelled(TrustDeed deed) {
        ((ThemedFragment) listener).showProgressDialog();
        deleteOrder(deed, false);
    }

    @Override
    public boolean isRefreshing() {
        // True while the last order response's page differs from its max_page. Page 2 of 5 gives
        // true and page 5 of 5 gives false. Before any response both fields are 0, so it returns
        // false.
        return orderMaxPage != orderPage;
    }

    @Override
    public boolean isCancelable() {
        // Same check as isRefreshing, applied to the transaction paging fields.
        return transactionMaxPage != transactionPage;
    }

    @Override
    public boolean isModifiable() {
        // Same check, applied to the statement paging fields.
        return statementMaxPage != statementPage;
    }

    @Override
    public String getDeedId() {
        // Next order page as a string: orderPage 2 gives "3", and before any response it gives
        // "1".
        return String.valueOf(orderPage + 1);
    }

    @Override
    public String getAccountId() {
        // Next transaction page as a string: transactionPage 1 gives "2".
        return String.valueOf(transactionPage + 1);
    }

    @Override
    public String getToken() {
        // Next statement page as a string: statementPage 0 gives "1".
        return String.valueOf(statementPage + 1);
    }

    /**
     * Runs in two phases. With elevated false it only asks for elevation and re-enters itself with
     * true. With elevated true it sends the cancel request.
     */
    void cancelOrder(final TrustDeed deed, boolean elevated) {
        if (!elevated) {
            // Cancelling the elevation dismisses the progress dialog that showDeed opened.
            TradeElevationHelper.requireElevation(((ThemedFragment) listener).getActivity(), new TradeElevationHelper.ElevationCallback() {
                @Override
                public void onElevated() {
                    cancelOrder(deed, true);
                }

                @Override
                public void onCancel() {
                    ((ThemedFragment) listener).dismissProgressDialog();
                }
            });
            return;
        }
        // The write access token is read only after elevation, so the request uses whatever token
        // the account holds at that moment.
        String wat = SessionManager.AccountManager.getInstance().account.getWriteAccessToken();
        TradeApi.getInstance();
        TradeApi.buildTransactionGenerateRequest(accountId, deed.getOid(), wat, deed.getEtype(), new ResponseListener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                Logger.debug("TradeHistory", "queryTransactionGJGLList response:" + response.toString());
                // Success counts only when the first array element has a non-empty "cancel_oid".
                // An empty array skips the reload but still dismisses the progress dialog.
                if (response.size() > 0 && !TextUtils.isEmpty(JsonUtils.getStringOrDefault(response.get(0).getAsJsonObject(), "cancel_oid", null))) {
                    // Reloads the first order page so the cancelled order's new state is shown,
                    // then tells the listener that loading has started.
                    showResult(true, "1");
                    listener.onLoadStart();
                }
                ((ThemedFragment) listener).dismissProgressDialog();
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ((ThemedFragment) listener).dismissProgressDialog();
                // Code 70005 opens a retry dialog with the same deed and returns early, skipping
                // ErrorHandler. Code 70004 skips the reload but is still handled. Any other code
                // reloads page "1" first. Errors that are not ErrorResponse show only the generic
                // failure string.
                if (error instanceof ErrorResponse) {
                    ErrorResponse ex = (ErrorResponse) error;
                    if ("70005".equals(ex.errorCode)) {
                        TradeElevationHelper.buildErrorDialog(ex.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_DEED_CANCEL,
                                deed))
                            .show();
                        return;
                    }
                    if (!TextUtils.equals("70004", ex.errorCode)) {
                        showResult(true, "1");
                    }
                    ErrorHandler.handle(error);
                } else {
                    ErrorHandler.showMessage(((ThemedFragment) listener).getString(R.string.common_failed));
                }
            }
        });
    }

    /**
     * Same two-phase elevation flow as cancelOrder, but it sends a delete request and retries with
     * ACTION_DEED_DELETE.
     */
    void deleteOrder(final TrustDeed deed, boolean elevated) {
        if (!elevated) {
            TradeElevationHelper.requireElevation(((ThemedFragment) listener).getActivity(), new TradeElevationHelper.ElevationCallback() {
                @Override
                public void onElevated() {
                    deleteOrder(deed, true);
                }

                @Override
                public void onCancel() {
                    ((ThemedFragment) listener).dismissProgressDialog();
                }
            });
            return;
        }
        String wat = SessionManager.AccountManager.getInstance().account.getWriteAccessToken();
        TradeApi.getInstance();
        TradeApi.buildDeleteOrderRequest(accountId, deed.getOid(), wat, new ResponseListener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                // Success counts only when the first element has a non-empty "oid". An empty array
                // skips the reload.
                if (response.size() > 0 && !TextUtils.isEmpty(JsonUtils.getStringOrDefault(response.get(0).getAsJsonObject(), "oid", null))) {
                    showResult(true, "1");
                    listener.onLoadStart();
                }
                ((ThemedFragment) listener).dismissProgressDialog();
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ((ThemedFragment) listener).dismissProgressDialog();
                // The codes branch the same way as in cancelOrder.
                if (error instanceof ErrorResponse) {
                    ErrorResponse ex = (ErrorResponse) error;
                    if ("70005".equals(ex.errorCode)) {
                        TradeElevationHelper.buildErrorDialog(ex.errorCode,
                            ((ThemedFragment) listener).getActivity(),
                            new HistoryElevationCallback(OrderHistoryPresenter.this, HistoryElevationCallback.ACTION_DEED_DELETE,
                                deed))
                            .show();
                        return;
                    }
                    if (!TextUtils.equals("70004", ex.errorCode)) {
                        showResult(true, "1");
                    }
                }
                // Unlike cancelOrder, errors that are not ErrorResponse also reach
                // ErrorHandler.handle here, rather than the generic failure message.
                ErrorHandler.handle(error);
            }
        });
    }

}
