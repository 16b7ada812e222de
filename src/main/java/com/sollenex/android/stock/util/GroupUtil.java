/*
 * Shows a dialog for choosing which portfolio groups a stock, or a batch of stocks, belongs to,
 * and then saves that choice. showPortfolioGroups fetches the group list for the first symbol,
 * keeps only type 2 groups and sorts them by descending order id. In single-stock mode it also
 * pre-checks the groups that already contain the stock. The groups feed a PortfolioGroupAdapter
 * shown in a selection dialog kept in the static dialog field, and the adapter's position 0 starts
 * group creation. Confirming passes the checked groups to updatePortfolioGroups, which sends their
 * names to the server and broadcasts a refresh on success.
 */
package com.sollenex.android.stock.util;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.PortfolioGroupAdapter;
import com.sollenex.android.stock.RxRequestListener;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.RequestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OperatorToObservableSortedList;

/**
 * 自选分组相关工具类.
 *
 */
public class GroupUtil {

    /**
     * Holds the most recently built selection dialog so the anonymous-user branch can dismiss it.
     * It is static and shared, so each new call overwrites it.
     */
    private static MaterialDialog dialog;

    public static void showPortfolioGroups(final BaseActivity activity, final int category,
                                           final String[] symbols, boolean isBatch) {
        // With null or empty symbols no request is made and no dialog appears.
        if (symbols == null || symbols.length == 0) {
            return;
        }

        long timeValue = -1L;

        // Only symbols[0] is used to query the group list, so the include flags describe that one
        // stock even in batch mode.
        StockModuleClient.getPortfolioList(timeValue, symbols[0], category, new HostedCallback<List<Portfolio>>(activity) {
            @Override
            public final void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }

            @Override
            public final void onResponse(List<Portfolio> data) {
                // 只保留 type 为 2 的分组
                Observable<Portfolio> groups = Observable
                        .from(data)
                        .filter(new Func1<Portfolio, Boolean>() {
                            @Override
                            public Boolean call(Portfolio portfolio) {
                                return portfolio.getType() == 2;
                            }
                        });
                // 已包含该股票的分组作为选中项
                Observable<Portfolio> includedGroups = groups
                        .filter(new Func1<Portfolio, Boolean>() {
                            @Override
                            public Boolean call(Portfolio portfolio) {
                                // only applies to single stock
                                return !isBatch && portfolio.isInclude();
                            }
                        });
                // 分组排序(降序)
                Func2<Portfolio, Portfolio, Integer> sortFunction = new Func2<Portfolio, Portfolio, Integer>() {
                    @Override
                    public Integer call(Portfolio portfolio, Portfolio portfolio2) {
                        // The comparator is positive when the second group has the larger orderId,
                        // so larger ids come first: orderIds 1, 5, 3 sort to 5, 3, 1.
                        return portfolio2.getOrderId() - portfolio.getOrderId();
                    }
                };
                // Each source emits one list, so zip calls the combiner once with the sorted
                // groups and the pre-checked groups. The 10 is the sorted list's initial capacity,
                // and the combiner's null result is ignored because subscribe() only drives it.
                Observable
                        .zip(groups.lift(new OperatorToObservableSortedList<Portfolio>(sortFunction, 10)),
                                includedGroups.toList(),
                                new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                            @Override
                            public Object call(List<Portfolio> data, List<Portfolio> checkedGroups) {
                                final PortfolioGroupAdapter adapter = new PortfolioGroupAdapter();
                                adapter.setData(data);
                                adapter.setCheckedGroups(checkedGroups);
                                adapter.setListener(new PortfolioGroupAdapter.OnClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        if (position == 0) {   // 加号图标
                                            if (FoundationManager.getInstance().isAnonymous) {
                                                Router.getInstance().broadcast("router://anonymous_to_login");
                                                //匿名用户就需要取消对话框，然后跳转到登陆页面
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // 新建分组
                                                new MaterialDialog.Builder(activity)
                                                        .title(R.string.create_portfolio)
                                                        .positiveText()
                                                        .negativeText()
                                                        .input(activity.getString(R.string.new_group_placeholder), new MaterialDialog.InputCallback() {

                                                            @Override
                                                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                                                RxRequestListener<JsonObject> listener = new RxRequestListener<JsonObject>(activity);
                                                                // The typed text becomes a one-element name list,
                                                                // created under the same category as the dialog.
                                                                StockModuleClient.createPortfolio(category, Arrays.asList(input.toString()
                                                                ), listener);
                                                                // The result of the create request arrives through
                                                                // the listener's observable, bound to the activity;
                                                                // failures go to ErrorHandler.
                                                                listener.bind(activity)
                                                                        .subscribe(new Action1<JsonObject>() {
                                                                            @Override
                                                                            public void call(JsonObject jsonObject) {
                                                                                // A response without a "portfolio" member changes
                                                                                // nothing and sends no broadcast.
                                                                                if (jsonObject.has("portfolio")) {
                                                                                    Portfolio portfolio = GsonProvider.getGson().fromJson(jsonObject.get("portfolio"), Portfolio.class);
                                                                                    // The new group is inserted at the front of a copy
                                                                                    // of the adapter data and is also added to the
                                                                                    // checked list. Confirming the dialog therefore puts
                                                                                    // the stock into the newly created group as well.
                                                                                    List<Portfolio> portfolios = new ArrayList<Portfolio>(adapter.getData());
                                                                                    portfolios.add(0, portfolio);
                                                                                    adapter.setData(portfolios);
                                                                                    List<Portfolio> checkedList = adapter.getCheckedGroups();
                                                                                    checkedList.add(0, portfolio);
                                                                                    adapter.setCheckedGroups(checkedList);
                                                                                    adapter.notifyDataSetChanged();
                                                                                    //发送刷新组的广播
                                                                                    Intent intent = new Intent(MessengerUtil.Action.REFRESH_PORTFOLIO);
                                                                                    intent.putExtra(MessengerUtil.Extra.PORTFOLIO_CATEGORY_INT, category);
                                                                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                                                }
                                                                            }
                                                                        }, new Action1<Throwable>() {
                                                                            @Override
                                                                            public void call(Throwable throwable) {
                                                                                ErrorHandler.handleError(throwable);
                                                                            }
                                                                        });

                                                            }
                                                        })
                                                        .show();
                                            }
                                        } else {
                                            adapter.toggleChecked(position);
                                        }
                                    }
                                });

                                // The positive button reads the adapter's checked groups at click
                                // time, so groups toggled or created while the dialog is open are
                                // included.
                                dialog = new MaterialDialog.Builder(activity).title(R.string.select_group)
                                        .positiveText()
                                        .negativeText()
                                        .adapter(adapter)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                List<Portfolio> groups = adapter.getCheckedGroups();
                                                updatePortfolioGroups(activity, category, symbols, groups, isBatch);
                                            }
                                        })
                                        .show();
                                return null;
                            }
                        })
                        .subscribe();
            }
        });
    }

    /**
     * Sends the full set of checked group names as the stock's membership. A progress dialog is
     * shown first and is dismissed in both the error and the response callback.
     */
    private static void updatePortfolioGroups(final BaseActivity activity, final int category,
                                              String[] symbols, List<Portfolio> groups, boolean isBatch) {
        activity.showProgressDialog();
        // Names, not ids, are sent, in checked-list order. An empty selection sends an empty
        // array.
        String[] groupNames = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            groupNames[i] = groups.get(i).getName();
        }
        HostedCallback<RequestResult> callback = new HostedCallback<RequestResult>(activity) {
            @Override
            public final void onErrorResponse(RequestError error) {
                activity.dismissProgressDialog();
                ErrorHandler.handleError(error);
            }

            @Override
            public final void onResponse(RequestResult data) {
                activity.dismissProgressDialog();
                // On success the followed list for this category is told to refresh; otherwise the
                // server's message is shown.
                if (data.isSuccess()) {
                    Intent intent = new Intent(MessengerUtil.Action.REFRESH_CUSTOM_STOCK_FOLLOWED_LIST);
                    intent.putExtra(MessengerUtil.Extra.PORTFOLIO_CATEGORY_INT, category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    ErrorHandler.showError(data.getMessage());
                }
            }
        };

        // Batch mode follows every symbol into the named groups, while single mode updates the
        // groups of symbols[0] alone.
        if (isBatch) {
            StockModuleClient.followStock(symbols, groupNames, category, callback);
        } else {
            String symbol = symbols[0];
            StockModuleClient.updateStockGoupInfos(category, symbol, groupNames, callback);
        }
    }

}
