/*
 * Opens an editing screen for an existing order (a TrustDeed) passed in through createIntent.
 * initViews reads the deed and parses the "order_place_config" JSON. The deed's otype selects the
 * OrderFieldSwitches entry, and only when that entry exists does it build the header, the order
 * fragment, the history menu and the service binding. The order type button lazily builds a
 * PopMenu from the entry's comma-separated typeList, and a chosen item's tag goes to
 * showOrderFragment. The deed's own otype goes there too when the screen opens.
 * createOrderFragment maps those same type strings to a modify fragment, reusing the current one
 * when it already matches.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.util.ConfigUtils;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.stock.base.StockModule;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.contract.QuoteContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.StockQuotePresenter;
import com.sollenex.android.trade.deed.TradeMenuController;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.android.trade.view.QuoteInfoBar;

import java.util.ArrayList;

public class ModifyOrderActivity extends OrderFullActivity {
    /**
     * Per-type field switches parsed from the config entry for the deed's otype; the type menu
     * reads typeList from it. It stays null when the config has no such entry, and then initViews
     * builds nothing that reads it.
     */
    OrderFieldSwitches orderConfig;
    /**
     * The order being edited, read from "extra_trust_deed". Its otype drives the config lookup,
     * the first fragment shown and which menu item starts selected.
     */
    TrustDeed trustDeed;
    /**
     * Built on the first click of the type button and reused afterwards. It stays null while
     * typeList is null or empty, so each click rebuilds nothing and shows nothing.
     */
    PopMenu popMenu;

    @Override
    public final BasePresenter2 createPresenter() {
        return createTradePresenter();
    }

    /**
     * The extra key must match the one read in initViews, which casts the extra to TrustDeed
     * without a null check.
     */
    public static Intent createIntent(Context context, TrustDeed trustDeed) {
        Intent intent = new Intent(context, ModifyOrderActivity.class);
        intent.putExtra("extra_trust_deed", trustDeed);
        return intent;
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_order_full);
        hideActionBar();
        initActionBar();
        this.trustDeed = (TrustDeed) getIntent().getParcelableExtra("extra_trust_deed");
        this.stockQuote = new StockQuote(this.trustDeed.getSymbol(), this.trustDeed.getSymbol(), -1);
        // ConfigUtils returns the raw config text, which is parsed into a JsonObject whose keys
        // are order types; a result that parses to nothing fails the null check below.
        JsonObject jsonObject = GsonProvider.getGson().fromJson(ConfigUtils.getConfig("order_place_config"), JsonObject.class);
        // When there is no entry for this otype, only the layout and action bar are set up: no
        // header, fragment, menu adapter or service binding.
        if (jsonObject != null && jsonObject.get(this.trustDeed.getOtype()) != null) {
            this.orderConfig = GsonProvider.getGson().fromJson(jsonObject.get(this.trustDeed.getOtype()), OrderFieldSwitches.class);
            this.orderListView = (TradeHomeListView) findViewById(R.id.activity_order_list_view);
            ((TextView) findViewById(R.id.action_bar_title_text)).setText(getString(R.string.order_edit));
            View inflate = LayoutInflater.from(this).inflate(R.layout.trade_order_full_content, null);
            this.searchInput = (TextView) inflate.findViewById(R.id.order_search_input);
            this.searchDeleteButton = (ImageView) inflate.findViewById(R.id.order_search_delete);
            this.quoteInfoBar = (QuoteInfoBar) inflate.findViewById(R.id.order_quote_info_bar);
            this.orderTypeButton = (TextView) inflate.findViewById(R.id.order_type_button);
            this.orderTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ModifyOrderActivity.this.popMenu == null) {
                        // A null or empty typeList leaves popMenu null, so the show step below is
                        // skipped and the next click tries again.
                        if (ModifyOrderActivity.this.orderConfig.typeList == null || ModifyOrderActivity.this.orderConfig.typeList.isEmpty()) {
                            ModifyOrderActivity.this.popMenu = null;
                        } else {
                            ArrayList<PopMenu.PopMenuItem> arrayList = new ArrayList<>();
                            // Each listed type adds one item and unknown types add none, with no
                            // merging. For example "LMT,MOO,LOC" gives three items tagged LMT,
                            // AUCTION and AUCTION.
                            for (String str : ModifyOrderActivity.this.orderConfig.typeList.split(",")) {
                                PopMenu.PopMenuItem popMenuItem;
                                switch (str) {
                                    case "LMT":
                                        popMenuItem = new PopMenu.PopMenuItem();
                                        popMenuItem.tag = "LMT";
                                        popMenuItem.text = ModifyOrderActivity.this.getString(R.string.order_lmt);
                                        // Marks the item that matches the deed's current type, so
                                        // the menu opens on it.
                                        popMenuItem.defaultSelected = TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "LMT");
                                        popMenuItem.textSize = ModifyOrderActivity.this.getResources().getColor(R.color.blue);
                                        popMenuItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, ModifyOrderActivity.this);
                                        arrayList.add(popMenuItem);
                                        break;
                                    case "MKT":
                                        popMenuItem = new PopMenu.PopMenuItem();
                                        popMenuItem.tag = "MKT";
                                        popMenuItem.text = ModifyOrderActivity.this.getString(R.string.order_mkt);
                                        popMenuItem.defaultSelected = TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "MKT");
                                        popMenuItem.textSize = ModifyOrderActivity.this.getResources().getColor(R.color.blue);
                                        popMenuItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, ModifyOrderActivity.this);
                                        arrayList.add(popMenuItem);
                                        break;
                                    case "AUCTION":
                                    case "LOC":
                                    case "LOO":
                                    case "MOC":
                                    case "MOO":
                                        // All auction-style types collapse into one tag,
                                        // "AUCTION", which createOrderFragment handles with the
                                        // same case group.
                                        popMenuItem = new PopMenu.PopMenuItem();
                                        popMenuItem.tag = "AUCTION";
                                        popMenuItem.text = ModifyOrderActivity.this.getString(R.string.order_auction);
                                        // Starts selected for a deed of type LOO, LOC, MOO or MOC;
                                        // a deed whose otype is "AUCTION" leaves it unselected.
                                        popMenuItem.defaultSelected = TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "LOO")
                                                || TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "LOC")
                                                || TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "MOO")
                                                || TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "MOC");
                                        popMenuItem.textSize = ModifyOrderActivity.this.getResources().getColor(R.color.blue);
                                        popMenuItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, ModifyOrderActivity.this);
                                        arrayList.add(popMenuItem);
                                        break;
                                    case "STP":
                                    case "STP_LMT":
                                        popMenuItem = new PopMenu.PopMenuItem();
                                        popMenuItem.tag = "STP";
                                        popMenuItem.text = ModifyOrderActivity.this.getString(R.string.order_stp);
                                        popMenuItem.defaultSelected = TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "STP")
                                                || TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "STP_LMT");
                                        popMenuItem.textSize = ModifyOrderActivity.this.getResources().getColor(R.color.blue);
                                        popMenuItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, ModifyOrderActivity.this);
                                        arrayList.add(popMenuItem);
                                        break;
                                    case "TRAIL":
                                    case "TRAIL_LMT":
                                        popMenuItem = new PopMenu.PopMenuItem();
                                        popMenuItem.tag = "TRAIL";
                                        popMenuItem.text = ModifyOrderActivity.this.getString(R.string.order_trail_stp);
                                        popMenuItem.defaultSelected = TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "TRAIL")
                                                || TextUtils.equals(ModifyOrderActivity.this.trustDeed.getOtype(), "TRAIL_LMT");
                                        popMenuItem.textSize = ModifyOrderActivity.this.getResources().getColor(R.color.blue);
                                        popMenuItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, ModifyOrderActivity.this);
                                        arrayList.add(popMenuItem);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The menu is created once with the items collected above, so later
                            // config or deed changes do not reach it.
                            ModifyOrderActivity.this.popMenu = new PopMenu(ModifyOrderActivity.this, arrayList);
                            ModifyOrderActivity.this.popMenu.selectable = true;
                            // The tag of the chosen item goes straight to showOrderFragment, so
                            // every tag set above must match a case in createOrderFragment.
                            ModifyOrderActivity.this.popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
                                @Override
                                public final void onPopMenuItemClick(String str) {
                                    ModifyOrderActivity.this.showOrderFragment(str);
                                }
                            };
                        }
                    }
                    if (ModifyOrderActivity.this.popMenu != null) {
                        ModifyOrderActivity.this.popMenu.showAt(view, 3);
                    }
                }
            });
            this.positionListButton = inflate.findViewById(R.id.position_list_button);
            // Position selection is switched off while modifying an existing order.
            this.positionListButton.setEnabled(false);
            if (this.stockQuote == null) {
                setSearchText("");
            }
            initChartView(inflate);
            // The first form shown follows the deed's own otype, which also sets the label on the
            // type button.
            showOrderFragment(this.trustDeed.getOtype());
            // The inflated search, quote, chart and form block becomes a list header, so it
            // scrolls together with the history menu rows below it.
            this.orderListView.getRefreshableView().addHeaderView(inflate);
            // The menu controller is bound to the same inner ListView that holds the header.
            this.tradeHistoryManager = TradeMenuController.Companion.create(this, this.orderListView.getRefreshableView(), this);
            this.tradeHistoryManager.showMenuAdapter();
            initPankouBar();
            // Flag 1 is Context.BIND_AUTO_CREATE; the connection comes from serviceConnection.
            bindService(StockModule.getInstance().getMessageServiceIntentCreator().createIntent(), this.serviceConnection, 1);
            this.orderListView.setOnRefreshListener(this);
        }
    }

    @Override
    public final QuoteContract.QuoteView createTradePresenter() {
        return new StockQuotePresenter(this, this);
    }

    @Override
    protected final BaseTradeOrderFragment createOrderFragment(String str) {
        Bundle bundle = new Bundle();
        // Skipped when there is no fragment yet (the first call from initViews) or it has no
        // condition, leaving the bundle empty.
        if (!(this.orderFragment == null || this.orderFragment.orderCondition == null)) {
            bundle.putParcelable("extra_account_balance_info", this.orderFragment.orderCondition);
        }
        BaseTradeOrderFragment fragment;
        switch (str) {
            case "LMT":
                if (this.orderFragment instanceof LimitOrderFragment) {
                    fragment = this.orderFragment;
                    break;
                }
                this.orderTypeButton.setText(getString(R.string.order_lmt_short));
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
                this.orderTypeButton.setTextSize(1, 15.0f);
                fragment = LmtOrderModifyFragment.newInstance(bundle);
                break;
            case "MKT":
                if (this.orderFragment instanceof MarketOrderFragment) {
                    fragment = this.orderFragment;
                    break;
                }
                this.orderTypeButton.setText(getString(R.string.order_mkt_short));
                this.orderTypeButton.setTextSize(1, 15.0f);
                fragment = SimpleLmtOrderModifyFragment.newInstance(bundle);
                break;
            case "AUCTION":
            case "LOC":
            case "LOO":
            case "MOC":
            case "MOO":
                if (this.orderFragment instanceof AdvancedOrderFragment) {
                    fragment = this.orderFragment;
                    break;
                }
                this.orderTypeButton.setText(getString(R.string.order_auction_short));
                this.orderTypeButton.setTextSize(1, 15.0f);
                fragment = LooOrderModifyFragment.newInstance(bundle);
                break;
            case "STP":
            case "STP_LMT":
                if (this.orderFragment instanceof StopLimitOrderFragment) {
                    fragment = this.orderFragment;
                    break;
                }
                this.orderTypeButton.setText(getString(R.string.order_stp_short));
                this.orderTypeButton.setTextSize(1, 15.0f);
                fragment = StopLmtOrderModifyFragment.newInstance(bundle);
                break;
            case "TRAIL":
            case "TRAIL_LMT":
                if (this.orderFragment instanceof TrailOrderFragment) {
                    fragment = this.orderFragment;
                    break;
                }
                this.orderTypeButton.setText(getString(R.string.order_trail_stp_short));
                // The trailing-stop label uses 13dip rather than 15dip like the other types.
                this.orderTypeButton.setTextSize(1, 13.0f);
                fragment = TrailOrderModifyFragment.newInstance(bundle);
                break;
            // Any unrecognised type falls back to a new limit form, with no reuse check.
            default:
                this.orderTypeButton.setText(getString(R.string.order_lmt_short));
                this.orderTypeButton.setTextSize(1, 15.0f);
                fragment = LmtOrderModifyFragment.newInstance(bundle);
                break;
        }
        return fragment;
    }

    @Override
    protected final void initActionBar() {
        // 8 is View.GONE: the broker info and refresh button are hidden on this screen, and back
        // clicks go to this activity's onClick.
        findViewById(R.id.order_broker_info).setVisibility(8);
        this.backButton = findViewById(R.id.action_bar_back);
        this.refreshButton = findViewById(R.id.action_bar_refresh);
        this.refreshButton.setVisibility(8);
        this.backButton.setOnClickListener(this);
    }

    @Override
    protected final void setSearchText(String str) {
        if (TextUtils.isEmpty(str)) {
            this.searchInput.setText("");
            return;
        }
        this.searchInput.setText(str);
        this.searchDeleteButton.setVisibility(4);
    }

    @Override
    public void onOrderCompleted(String str) {
        finish();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        this.orderListView.onRefreshComplete();
    }
}
