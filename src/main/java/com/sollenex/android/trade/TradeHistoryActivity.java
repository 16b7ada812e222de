/*
 * Shows order history in an OrderHistoryFragment placed inside an EdgeScrollView, with a refresh
 * icon added to the action bar. Tapping the icon spins it and refreshes the fragment's current
 * tab, and reaching the scroll edge asks the fragment to load more. On a fresh start the fragment
 * is created, given the optional "extra_type" as its first page, and added; after recreation the
 * existing fragment is found again.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ui.display.DrawableUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.trade.fragment.OrderHistoryFragment;
import com.sollenex.android.trade.view.EdgeScrollView;

public class TradeHistoryActivity extends BaseActivity implements OrderHistoryFragment.OrderListener, EdgeScrollView.OnReachEdgeListener {
    private OrderHistoryFragment historyFragment;
    private LinearLayout refreshContainer;
    private View refreshButton;

    private void startRefreshAnimation() {
        // The rotate animation uses a linear interpolator so the icon spins at an even speed; it
        // also serves as the busy flag checked by the click listener.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setInterpolator(new LinearInterpolator());
        refreshButton.startAnimation(animation);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getString(R.string.order_trade_history));
        setContentView(R.layout.activity_trade_history);
        ImageView view = new ImageView(this);
        view.setImageDrawable(DrawableUtils.getDrawable(getResources(), R.drawable.order_icon_refresh));
        // -2 is WRAP_CONTENT; rules 11 and 15 are ALIGN_PARENT_RIGHT and CENTER_VERTICAL, placing
        // the icon at the right edge of the action bar 10dp in.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(11);
        params.addRule(15);
        params.rightMargin = (int) ScreenUtils.dpToPx(this, 10.0F);
        view.setLayoutParams(params);
        refreshButton = view;
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignore clicks while the refresh animation is still running
                if (TradeHistoryActivity.this.refreshButton.getAnimation() == null
                        || TradeHistoryActivity.this.refreshButton.getAnimation().hasEnded()) {
                    TradeHistoryActivity.this.startRefreshAnimation();
                    TradeHistoryActivity.this.historyFragment.refreshCurrentTab(true);
                }
            }
        });
        getSNBActionBar().addView(refreshButton);
        ((EdgeScrollView) findViewById(R.id.trade_history_scroll_view)).setOnReachEdgeListener(this);
        refreshContainer = (LinearLayout) findViewById(R.id.trade_history_refresh_view);
        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is looked up by that container id instead of being created again.
        historyFragment = bundle == null ? new OrderHistoryFragment()
                : (OrderHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.trade_history_refresh_view);
        String stringExtra = getIntent().getStringExtra("extra_type");
        // Arguments are set only on a newly created fragment; a restored one keeps the arguments
        // it was saved with.
        if (bundle == null && stringExtra != null) {
            Bundle arguments = new Bundle();
            arguments.putString("extra_init_page", stringExtra);
            historyFragment.setArguments(arguments);
        }
        OrderHistoryFragment fragment = historyFragment;
        // Runs on every create, including before a new fragment has been added to the container.
        fragment.userVisible = true;
        fragment.refreshCurrentTab(true);
        historyFragment.listener = this;
        if (bundle == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.trade_history_refresh_view, historyFragment);
            transaction.commit();
        }
        EventTracker.track(29000, 1);
    }

    @Override
    public void onStop() {
        // clearAnimation drops the view's animation, so getAnimation returns null and the next tap
        // is accepted again.
        if (refreshButton != null) {
            refreshButton.clearAnimation();
        }
        super.onStop();
    }

    @Override
    public final void onReachEdge() {
        historyFragment.loadMore();
    }
}
