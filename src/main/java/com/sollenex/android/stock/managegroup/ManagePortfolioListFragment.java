/*
 * Shows one portfolio's stocks as a reorderable, checkable list and sends the user's edits to the
 * server through StockModuleClient. onViewCreated reads the portfolio, the stock list, the
 * category, the group name and the user id from the arguments. It then builds the list and its
 * buttons in ensureUI and reloads the stocks from the server. mStocks and mStockCheckStateMap are
 * the shared state: every selection action reads the checked symbols from the map, and each load,
 * add or removal keeps a map entry for every listed symbol. Rows are reordered by dragging or by
 * the adapter's top callback, and done sends the final symbol order.
 */
package com.sollenex.android.stock.managegroup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.EditPortfolioListAdapter;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.RequestResult;
import com.sollenex.android.stock.util.GroupUtil;
import com.sollenex.android.stock.view.PortfolioListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ManagePortfolioListFragment extends ModuleBaseFragment {
    public static final String EXTRA_GROUP_NAME     = "extra_group_name";
    public static final String EXTRA_PORTFOLIO      = "extra_portfolio";
    public static final String EXTRA_STOCKS         = "extra_stocks";
    public static final String EXTRA_CATEGORY       = "extra_category";

    /**
     * Request code for AddPortfolioItemActivity, matched again in onActivityResult to take the
     * chosen stocks back.
     */
    public static final int REQUEST_ADD_PORTFOLIO_ITEM = 1;

    private PortfolioListView mPullRefreshListView;
    private DynamicListView mListView;
    private CheckBox mCheckAll;
    private EditPortfolioListAdapter mListAdapter;
    /**
     * Receives row actions from the adapter; pre and minInterval throttle the top action.
     */
    private EditPortfolioListAdapter.OnInteractionListener mOnInteractionListener = new EditPortfolioListAdapter.OnInteractionListener() {
        private long pre = 0;
        // Minimum gap in milliseconds between two top moves that are taken.
        private long minInterval = 300;
        @Override
        public void remove(int pos) {

        }

        @Override
        public void top(int pos) {
            // Moves the row at pos to index 0 unless it is already first or the previous call came
            // less than 300 ms ago. pre is updated even when a call is ignored, so a burst of taps
            // keeps being refused until a 300 ms pause: taps at t, t+200 and t+450 move the row
            // once, because 450 minus 200 is 250.
            long now = System.currentTimeMillis();
            if (pos > 0 && now - pre >= minInterval){
                PortfolioStock stock = mListAdapter.remove(pos);
                mListView.insert(0,stock);
            }
            pre = now;
        }

        @Override
        public void onCheckStateChange() {
            // Keeps the check-all box in step after a single row is toggled; isCheckAll needs a
            // map entry for every listed symbol.
            mCheckAll.setChecked(isCheckAll());
        }
    };
    /**
     * Check state keyed by stock symbol and handed to the adapter; rows with the same symbol share
     * one entry, and entries are removed only in removeItemsFromPortfolio.
     */
    private HashMap<String, Boolean> mStockCheckStateMap = new HashMap<>();
    private RelativeLayout mContainerView;
    private Portfolio mPortfolio;
    private List<PortfolioStock> mStocks;
    private int mCategory;
    private String mGroupName;
    private long mUserId;

    public ManagePortfolioListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a portfolio, since ensureUI, addHeader and getPortfolioStocks
        // read its type directly.
        mPortfolio = getArguments().getParcelable(EXTRA_PORTFOLIO);
        mStocks = getArguments().getParcelableArrayList(EXTRA_STOCKS);
        // Marks each stock from the arguments unchecked before ensureUI hands the map to the
        // adapter, so the first rows drawn already have entries; with no stock list this does
        // nothing.
        uncheckAll();
        // Category defaults to 1, which also changes the add label in addHeader.
        mCategory = getArguments().getInt(EXTRA_CATEGORY, 1);
        mGroupName = getArguments().getString(EXTRA_GROUP_NAME);
        // The user id defaults to -1 when absent and goes both to the server list request and to
        // AddPortfolioItemActivity.
        mUserId = getArguments().getLong("extra_user_id", -1);
        ensureUI();
        // Runs after ensureUI because its callback writes into mListAdapter and
        // mPullRefreshListView.
        getPortfolioStocks();
        // On the local refresh-portfolio broadcast every row is reset to unchecked and the list
        // redrawn; the stock list itself is not reloaded.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this.getActivity(), new IntentFilter("com.sollenex.android.action.refreshPortfolio"))
                .subscribe(new rx.functions.Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        uncheckAll();

                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void ensureUI() {
        mContainerView = (RelativeLayout) findViewById(R.id.container);
        mPullRefreshListView = (PortfolioListView) findViewById(R.id.portfolio_list);
        // Pull-to-refresh is turned off and a blank View serves as the custom empty view.
        mPullRefreshListView.setPullToRefreshEnabled(false);
        mPullRefreshListView.setCustomerEmptyView(new View(getContext()));

        mCheckAll = (CheckBox) findViewById(R.id.check_all);
        mCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs the box has already toggled, so isChecked gives the new state
                // to apply to all rows.
                if (mCheckAll.isChecked()) {
                    checkAll();
                } else {
                    uncheckAll();
                }
                mListAdapter.notifyDataSetChanged();
            }
        });

        // Type 2 portfolios get a move-out button that deletes the checked stocks from this group;
        // other types get a move-in button that opens the group picker with the checked symbols.
        if (mPortfolio.getType() == 2) {
            findViewById(R.id.move_out).setVisibility(View.VISIBLE);
            findViewById(R.id.move_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action button first collects the checked symbols and shows only a toast
                    // when none are checked.
                    List<String> selectedSymbols = getStockSymbolList(true);
                    if (selectedSymbols.size() == 0) {
                        ErrorHandler.showToast( getString(R.string.tip_no_selected));
                        return;
                    }
                    removeFromPortfolio(selectedSymbols);
                }
            });
        } else {
            findViewById(R.id.move_in).setVisibility(View.VISIBLE);
            findViewById(R.id.move_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> selectedSymbols = getStockSymbolList(true);
                    if (selectedSymbols.size() == 0) {
                        ErrorHandler.showToast( getString(R.string.tip_no_selected));
                        return;
                    }

                    // toArray fills this exactly sized array instead of allocating another one.
                    String[] symbols = new String[selectedSymbols.size()];
                    GroupUtil.showPortfolioGroups((BaseActivity) getActivity(), mCategory,
                            selectedSymbols.toArray(symbols), true);
                }
            });
        }

        findViewById(R.id.cancel_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedSymbols = getStockSymbolList(true);
                if (selectedSymbols.size() == 0) {
                    ErrorHandler.showToast(getString(R.string.tip_no_selected));
                    return;
                }
                cancelFollowStocks(selectedSymbols);
            }
        });

        mListView = (DynamicListView) mPullRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.enableDragAndDrop();
        // Every row can be dragged from any touch point, since the draggable manager accepts each
        // position.
        mListView.setDraggableManager((view, position, x, y) -> true);

        // The adapter gets the category, the stock list, the check-state map and the row listener
        // before it is attached to the list view.
        mListAdapter = new EditPortfolioListAdapter(getActivity());
        mListAdapter.setCategory(mCategory);
        mListAdapter.setPortfolioStocks(mStocks);
        mListAdapter.setStockCheckStateMap(mStockCheckStateMap);
        mListAdapter.setOnInteractionListener(mOnInteractionListener);
        mListView.setAdapter(mListAdapter);

        addHeader();
    }

    /**
     * 添加Header
     */
    private void addHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with the list view as parent but not attached, so its layout parameters
        // resolve; addHeaderView then places it above the rows.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.frag_manage_portfolio_header, mListView, false);
        mListView.addHeaderView(header);

        // The title row appears only when a non-empty group name was passed.
        if (!TextUtils.isEmpty(mGroupName)) {
            header.findViewById(R.id.titleWrapper).setVisibility(View.VISIBLE);
            ((TextView) header.findViewById(R.id.titleView)).setText(mGroupName);
        }

        TextView addView = (TextView) header.findViewById(R.id.add_item);
        if (mCategory == 1)
            addView.setText("添加组合");
        if (mPortfolio.getType() != 2) {
            // actionWrapper is looked up in the fragment's root view, not in the header, and is
            // hidden for every type except 2.
            findViewById(R.id.actionWrapper).setVisibility(View.GONE);
        }

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPortfolioItemActivity.class);
                intent.putExtra(EXTRA_CATEGORY, mCategory);
                intent.putExtra(EXTRA_PORTFOLIO, mPortfolio);
                intent.putExtra("extra_user_id", mUserId);
                // The cast holds because mStocks is only ever given ArrayLists: from the
                // arguments, from filterPortfolioStocks or from onActivityResult.
                intent.putParcelableArrayListExtra(EXTRA_STOCKS, (ArrayList<PortfolioStock>) mStocks);
                // The chosen stocks come back in onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_ADD_PORTFOLIO_ITEM);
            }
        });
    }

    private void checkAll() {
        // Overwrites the entry of each current symbol; symbols no longer listed keep whatever
        // entry they had.
        if (mStocks == null) {
            return;
        }
        for (PortfolioStock ps : mStocks) {
            mStockCheckStateMap.put(ps.getSymbol(), true);
        }
    }

    private void uncheckAll() {
        if (mStocks == null) {
            return;
        }
        for (PortfolioStock ps : mStocks) {
            mStockCheckStateMap.put(ps.getSymbol(), false);
        }
    }

    /**
     * Returns false when there is no list, and true for an empty list because the loop then never
     * runs. Each listed symbol must have a map entry here.
     */
    private boolean isCheckAll() {
        if(mStocks != null) {
            for (PortfolioStock stock : mStocks) {
                if(!mStockCheckStateMap.get(stock.getSymbol())){
                    return false;
                }
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * 从自选中移除股票列表
     */
    private void removeItemsFromPortfolio(List<String> selectedSymbols) {
        // The iterator's own remove deletes rows during the loop without a
        // ConcurrentModificationException, and each removed symbol loses its map entry. Example:
        // [A,B,C] with A and C selected leaves [B] and only B's entry.
        Iterator<PortfolioStock> iter = mStocks.iterator();
        while (iter.hasNext()) {
            PortfolioStock ps = iter.next();
            if (selectedSymbols.contains(ps.getSymbol())) {
                iter.remove();
                mStockCheckStateMap.remove(ps.getSymbol());
            }
        }
        mListAdapter.setPortfolioStocks(mStocks);
        mListAdapter.notifyDataSetChanged();
        // Once the last row is gone the empty view is shown.
        if (mStocks.size() == 0) {
            mPullRefreshListView.showEmptyView();
        }
    }

    /**
     * With selectedOnly the result holds only checked symbols, otherwise every symbol in current
     * list order, which done sends as the full order. No list gives an empty result, so the
     * buttons show the no-selection toast. A symbol listed twice appears once per row.
     */
    private List<String> getStockSymbolList(boolean selectedOnly) {
        List<String> symbols;
        if (mStocks == null) {
            symbols = new ArrayList<>();
        } else {
            symbols = new ArrayList<>(mStocks.size());
            for (PortfolioStock ps : mStocks) {
                String symbol = ps.getSymbol();
                if (selectedOnly) {
                    if(mStockCheckStateMap.get(symbol)) {
                        symbols.add(symbol);
                    }
                } else{
                    symbols.add(symbol);
                }
            }
        }
        return symbols;
    }

    /**
     * 取消关注股票
     */
    private void cancelFollowStocks(final List<String> symbols) {
        // The unfollow request runs only after the positive button of this confirmation dialog.
        String title = String.format("%s？", getString(R.string.tip_unfollow_title));
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(title)
                .content(getString(R.string.tip_unfollow_content))
                .positiveText()
                .negativeText()
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        String[] symbolArr = new String[symbols.size()];
                        // The progress dialog is dismissed in both the error and the response
                        // callback.
                        showProgressDialog();
                        StockModuleClient.unfollowBatchStocks(symbols.toArray(symbolArr),
                                new HostedCallback<RequestResult>(ManagePortfolioListFragment.this) {
                                    @Override
                                    public void onErrorResponse(RequestError error) {
                                        dismissProgressDialog();
                                        ErrorHandler.handleError(error);
                                    }

                                    @Override
                                    public void onResponse(RequestResult response) {
                                        dismissProgressDialog();
                                        // The unfollowed rows and their map entries are removed
                                        // locally before the toast and the refresh broadcast with
                                        // category 2.
                                        removeItemsFromPortfolio(symbols);
                                        ErrorHandler.showToast(getString(R.string.common_success));

                                        // 取消关注后需要通知刷新自选界面
                                        Intent refreshFollowedList = new Intent("com.sollenex.android.action.REFRESH_CUSTOM_STOCK_FOLLOWED_LIST");
                                        refreshFollowedList.putExtra("extra_portfolio_category", 2);
                                        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshFollowedList);
                                    }
                                });
                    }
                })
                .show();
    }


    /**
     * 从自选组合中移除股票
     */
    private void removeFromPortfolio(final List<String> symbols) {
        // Confirms before deleting the checked symbols from the group named by mPortfolio within
        // mCategory.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(String.format("%s?", getString(R.string.remove_stock_from_group_tip)))
                .content(getString(R.string.remove_stock_from_group_desc))
                .positiveText()
                .negativeText()
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        // The progress dialog is dismissed in both callbacks.
                        showProgressDialog();
                        String[] symbolArr = new String[symbols.size()];
                        StockModuleClient.deleteStocksFromGroup(symbols.toArray(symbolArr),
                                mPortfolio.getName(), mCategory,
                                new HostedCallback<RequestResult>(ManagePortfolioListFragment.this) {
                                    @Override
                                    public void onErrorResponse(RequestError error) {
                                        dismissProgressDialog();
                                        ErrorHandler.handleError(error);
                                    }

                                    @Override
                                    public void onResponse(RequestResult response) {
                                        dismissProgressDialog();
                                        // Rows change only in onResponse, so a request that ends
                                        // in onErrorResponse leaves the list and its check states
                                        // unchanged.
                                        removeItemsFromPortfolio(symbols);
                                        ErrorHandler.showToast(getString(R.string.common_success));
                                    }
                                });
                    }
                })
                .show();
    }

    private void getPortfolioStocks() {
        // Only type 2 sends its id as the group id; other types send null.
        Integer groupId = null;
        if (mPortfolio.getType() == 2)
            groupId = mPortfolio.getId();

        StockModuleClient.getPortfolioStockList(mUserId, groupId, mCategory, mPortfolio.getType(), new HostedCallback<List<PortfolioStock>>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }

            @Override
            public void onResponse(List<PortfolioStock> response) {
                // The filtered copy replaces mStocks. uncheckAll runs after the adapter gets the
                // list and before the redraw, so every drawn row has a map entry. On an empty
                // result, the adapter gets the empty list and the empty view is shown.
                mStocks = filterPortfolioStocks(response);
                mListAdapter.setPortfolioStocks(mStocks);
                if (mStocks.size() > 0) {
                    uncheckAll();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mListAdapter.notifyDataSetChanged();
                    mPullRefreshListView.showEmptyView();
                }
            }
        });
    }


    /**
     * Builds a new list of the stocks whose name is not null, in their original order; an empty
     * input gives an empty list.
     */
    private ArrayList<PortfolioStock> filterPortfolioStocks(List<PortfolioStock> stocks) {
        ArrayList<PortfolioStock> result = new ArrayList<>();
        for (PortfolioStock stock : stocks) {
            if (stock.getStockName() != null) {
                result.add(stock);
            }
        }
        return result;
    }

    /**
     * The full symbol order is always sent, not only the moved rows. groupId is passed for types 1
     * and 2 only. EventPortfolioEditFinish is built only on success. A network error is reported
     * through ErrorHandler, and a server answer without success shows only the toast. RESULT_OK is
     * set only on success.
     */
    public void done() {
        Integer type = mPortfolio.getType();
        Integer groupId = null;
        if (type == 1 || type == 2) {
            groupId = mPortfolio.getId();
        }
        StockModuleClient.modifyStockOrder(getStockSymbolList(false), groupId, type, new HostedCallback<RequestResult>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
            }

            @Override
            public void onResponse(RequestResult response) {
                if (!response.isSuccess()) {
                    // Shows the server's message, or the common_failed text when the message is
                    // null.
                    ErrorHandler.showToast(response.getMessage() != null ? response.getMessage() : getString(R.string.common_failed));
                } else {
                    // The result intent carries no extras; RESULT_OK alone tells the host activity
                    // the order was saved.
                    Intent data = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, data);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ManagePortfolioFragment.EventPortfolioEditFinish());
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-empty returned list are checked before rows are added.
        if (requestCode == REQUEST_ADD_PORTFOLIO_ITEM) {
            if (data != null) {
                final ArrayList<PortfolioStock> added = data.getParcelableArrayListExtra("result_added_items");
                if (added != null && added.size() > 0) {
                    // The empty view is removed first, since the list may have been empty before.
                    mPullRefreshListView.removeEmptyView();
                    if (mStocks == null) {
                        mStocks = new ArrayList<>();
                    }
                    // Added stocks go to the front in their returned order, each unchecked: [A,B]
                    // plus [C,D] gives [C,D,A,B]. An added symbol already listed has its entry
                    // reset to false.
                    mStocks.addAll(0, added);
                    for (PortfolioStock stock : added) {
                        mStockCheckStateMap.put(stock.getSymbol(), false);
                    }
                    mListAdapter.setPortfolioStocks(mStocks);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
