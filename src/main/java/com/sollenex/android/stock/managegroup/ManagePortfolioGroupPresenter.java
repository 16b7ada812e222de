/*
 * Presenter for the group tab, where each method issues one StockModuleClient request and turns
 * the reply into calls on the view. Groups arrive as Portfolio objects and are mapped to
 * BaseGroupInfo, with built-in types renamed to localized labels and holding entries left out.
 * Request errors go to ErrorHandler.handle, and unsuccessful RequestResults show their message as
 * a toast. The view must be a ManagePortfolioGroupFragment, because the constructor casts it and
 * the callbacks use it for resources and as the HostedCallback host.
 */
package com.sollenex.android.stock.managegroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.BaseGroupInfo;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class ManagePortfolioGroupPresenter implements ManageGroupInfoContract.Presenter {

    /**
     * Type codes compared with Portfolio.getType(): the first four select a localized name in
     * getFilteredName, and TYPE_HOLDING entries are dropped from the list.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_HS = 5;
    public static final int TYPE_US = 6;
    public static final int TYPE_HK = 7;
    public static final int TYPE_HOLDING = 3;

    private ManageGroupInfoContract.View mHost;
    private ManagePortfolioGroupFragment mFragment;


    public ManagePortfolioGroupPresenter(ManageGroupInfoContract.View host) {
        mHost = host;
        // Passing any other implementation of the view interface throws ClassCastException here.
        mFragment = (ManagePortfolioGroupFragment) host;
    }

    @Override
    public void loadPortfolioGroups(long userId, int category) {
        // The second argument is passed as null, and the reply is delivered to this
        // HostedCallback, which is tied to the fragment.
        StockModuleClient.getPortfolioList(userId, null, category,
                new HostedCallback<List<Portfolio>>(mFragment) {
                    @Override
                    public void onResponse(List<Portfolio> portfolios) {
                        List<BaseGroupInfo> infos = new ArrayList<>();
                        for (Portfolio p : portfolios) {
                            BaseGroupInfo info = new BaseGroupInfo();
                            info.mId = p.getId();
                            info.mName = getFilteredName(p);
                            info.mOrderId = p.getOrderId();
                            // mIsDelete is true only for entries whose type is 2.
                            info.mIsDelete = p.getType() == 2;
                            // Holding entries are still mapped but not added. Example: types [1,
                            // 2, 3, 5] yield three groups, and the type-3 entry is skipped.
                            if (p.getType() != TYPE_HOLDING) {
                                infos.add(info);
                            }
                        }
                        mHost.renderGroupList(infos);
                    }

                    @Override
                    public void onErrorResponse(RequestError coreError) {
                        ErrorHandler.handle(coreError);
                    }
                });
    }

    /**
     * Overwrites the Portfolio's own name with a string resource for types 1, 5, 6 and 7, so the
     * returned name is localized, while any other type keeps its server name.
     */
    private String getFilteredName(Portfolio portfolio) {


        switch (portfolio.getType()) {
            case TYPE_ALL:
                portfolio.setName(mFragment.getResources().getString(R.string.watchlist_all));
                break;
            case TYPE_HS:
                portfolio.setName(mFragment.getResources().getString(R.string.watchlist_cn));

                break;
            case TYPE_US:
                portfolio.setName(mFragment.getResources().getString(R.string.watchlist_us));

                break;
            case TYPE_HK:
                portfolio.setName(mFragment.getResources().getString(R.string.watchlist_hk));

                break;
            default:
                break;
        }
        return portfolio.getName();
    }

    @Override
    public void loadUserGroups() {

    }


    @Override
    public void createPortfolioGroup(int type, List<String> names) {
        StockModuleClient.createPortfolio(type, names, new HostedCallback<JsonObject>(mFragment) {
            @Override
            public void onErrorResponse(RequestError coreError) {
                ErrorHandler.handle(coreError);
            }

            @Override
            public void onResponse(JsonObject response) {
                // A reply without a "portfolio" member is ignored, and the view adds nothing.
                if (response.has("portfolio")) {
                    Portfolio portfolio = GsonProvider.getGson().fromJson(response.get("portfolio"), Portfolio.class);
                    BaseGroupInfo info = new BaseGroupInfo();
                    info.mId = portfolio.getId();
                    info.mName = portfolio.getName();
                    info.mOrderId = portfolio.getOrderId();
                    // A group created here always gets mIsDelete set to true.
                    info.mIsDelete = true;
                    mHost.addGroup(info);
                }
            }
        });
    }

    @Override
    public void createUserGroup(String name) {

    }

    @Override
    public void updatePortfolioGroup(final BaseGroupInfo group, final String pname) {
        StockModuleClient.updatePortfolioGroup(group.mId, pname, new HostedCallback<RequestResult>(mFragment) {
            @Override
            public void onErrorResponse(RequestError coreError) {
                ErrorHandler.handle(coreError);
            }

            @Override
            public void onResponse(RequestResult result) {
                if (result.isSuccess()) {
                    // The rename changes the same BaseGroupInfo object that the view took from its
                    // list, so the new name is in mGroupData as soon as the server confirms.
                    group.mName = pname;
                    mHost.updateGroup(group);
                } else {
                    ErrorHandler.showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void updateUserGroup(BaseGroupInfo group, String name) {

    }

    @Override
    public void deletePortfolioGroup(final BaseGroupInfo group) {
        StockModuleClient.deletePortfolioGroup(group.mId, new HostedCallback<RequestResult>(mFragment) {
            @Override
            public void onErrorResponse(RequestError coreError) {
                ErrorHandler.handle(coreError);
            }

            @Override
            public void onResponse(RequestResult result) {
                if (result.isSuccess()) {
                    // The row is removed only on success, and a failed result leaves the list as
                    // it was and shows the server's message.
                    mHost.deleteGroup(group);
                    ErrorHandler.showToast(mFragment.getString(R.string.common_success));
                } else {
                    ErrorHandler.showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void deleteUserGroup(BaseGroupInfo group) {

    }

    @Override
    public void modifyPortfolioGroupOrder(long[] ids, int category) {
        // The screen closes whether the order update succeeds, fails with a message, or errors.
        // A failed result shows its message, but closing never waits on a successful save.
        StockModuleClient.modifyPortfolioGroupOrder(ids, category, new HostedCallback<RequestResult>(mFragment) {
            @Override
            public void onErrorResponse(RequestError coreError) {
                ErrorHandler.handle(coreError);
                mHost.finishActivity();
            }

            @Override
            public void onResponse(RequestResult result) {
                if (!result.isSuccess()) {
                    ErrorHandler.showToast(result.getMessage());
                }
                mHost.finishActivity();
            }
        });
    }

    @Override
    public void modifyUserGroupOrder(long[] ids, int[] orderId) {

    }


    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }
}
