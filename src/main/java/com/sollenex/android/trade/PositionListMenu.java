/*
 * Shows the broker account's positions in a popup list and reports the row the user taps. The
 * constructor builds the view and adapter and, when a broker account exists, runs one load that
 * allows cached data. Each successful load replaces the adapter's items and calls resetHideTimer,
 * which posts another uncached load three seconds later while the user is logged in and the popup
 * is showing. That loop stops after an error response, after logout, or when the popup closes,
 * where MenuDismissListener removes the pending runnable.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.trade.adapter.PositionListAdapter;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

import java.util.ArrayList;

public final class PositionListMenu {

    Activity activity;
    PositionListAdapter adapter;
    View arrowView;
    FrameLayout menuView;
    /**
     * Optional; when it is null a tap only dismisses the popup.
     */
    OnPositionSelectedListener listener;

    PopupWindow popupWindow;
    /**
     * Created lazily and reused, so removeCallbacks in MenuDismissListener and in resetHideTimer
     * always targets the same instance.
     */
    Runnable hideRunnable;

    public PositionListMenu(Activity a) {
        this.activity = a;
        this.menuView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.widget_position_list_menu, null);
        this.arrowView = this.menuView.findViewById(R.id.pop_menu_arrow);
        HVListView listView = (HVListView) menuView.findViewById(R.id.position_listView);
        listView.setShadowVisible(false);
        listView.setIsPinnedSectionNotItem(true);
        listView.setFixViewId(R.id.fix_view);
        listView.setScrollViewId(R.id.scroll_view);
        listView.setScrollContainerId(R.id.scroll_view_container);
        listView.setOnHorizontalScrollChangedListener(new HVListView.OnHorizontalScrollChangedListener () {
            @Override
            public void onHorizontalScrolled(String id, int scrollX) {
                // Keeps the latest horizontal offset on the adapter; the null check covers scroll
                // events arriving before the adapter is created below.
                if (adapter != null) {
                    adapter.scrollX = scrollX;
                }
            }
        });
        adapter = new PositionListAdapter(activity);
        adapter.animateChanges = false;
        adapter.backgroundRes = ScreenUtils.getThemeResourceId(R.attr.attr_bg_button, activity.getTheme());
        listView.setAdapter(adapter);

        // Without a broker account aid stays null, so loadPositions and every later timed reload
        // do nothing.
        if (SessionManager.AccountManager.getInstance().brokerAccount != null) {
            aid = SessionManager.AccountManager.getInstance().brokerAccount.getAid();
            loadPositions(true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The list starts with a SectionItem header, and this check skips it: tapping
                    // the header notifies nobody but still dismisses the popup.
                    if (adapter.getItem(position) instanceof TradePosition) {
                        listener.onPositionSelected((TradePosition) adapter.getItem(position));
                    }
                }
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Despite the name, this schedules a reload of the positions, not a hide. Removing the
     * callback before posting keeps at most one reload pending, however often it is called.
     */
    public void resetHideTimer() {
        if (SessionManager.AccountManager.getInstance().isLoggedIn()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (hideRunnable == null) {
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            loadPositions(false);
                        }
                    };
                }
                // reload the positions again in 3 seconds while the menu is showing
                menuView.removeCallbacks(hideRunnable);
                menuView.postDelayed(hideRunnable, 3000L);
            }
        }
    }

    /**
     * Account id read once in the constructor; it is not refreshed if the broker account changes
     * later.
     */
    private String aid;

    public interface OnPositionSelectedListener {
        void onPositionSelected(TradePosition position);
    }


    /**
     * cache is inverted into the request's second argument, so the first load passes false and the
     * timed reloads pass true.
     */
    final void loadPositions(boolean cache) {
        if (aid != null) {
            TradeApi.getInstance();
            TradeApi.getPositions(aid, !cache, new HostedCallback((BaseActivity) activity) {
                @Override
                public void onResponse(Object response) {
                    JsonObject jsonObject = (JsonObject) response;
                    if (jsonObject != null) {
                        // The new item list always starts with one SectionItem(1) header. When the
                        // response has no "list" field, the header is the only item.
                        ArrayList<Object> items = new ArrayList<>();
                        ArrayList<TradePosition> list = null;
                        if (jsonObject.get("list") != null) {
                            list = GsonProvider.getGson().fromJson(jsonObject.get("list").getAsJsonArray(), new TypeToken<ArrayList<TradePosition>>(){}.getType());
                        }
                        items.add(new SectionItem(1));
                        if (list != null) {
                            items.addAll(list);
                        }
                        adapter.setItems(items);
                        // Rescheduling only here, on success, is what keeps the polling going; the
                        // error path below does not reschedule.
                        resetHideTimer();
                    }
                }

                @Override
                public void onErrorResponse(RequestError errorResponse) {
                    ErrorHandler.handle(errorResponse);
                }
            });
        }
    }
}
