/*
 * Floating control overlay for a chart: it inflates its own button layout, listens to clicks and
 * long presses on the buttons and turns them into scroll, zoom, full-screen and expand calls on
 * one registered listener. The expand state is read from default shared preferences at
 * construction and written back on every toggle. Margins of the expandable buttons are set once,
 * on the first layout, as a fraction of the measured width. setPeriod picks which of two button
 * groups is visible, and long presses on the arrow buttons speed up through the pressStep counter
 * that accelerateRunnable raises and onLongPressEnd resets.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.StockChartResources;

import java.util.Arrays;
import java.util.List;

public final class ChartFloatButtonLayout extends FrameLayout implements View.OnClickListener,
        LongPressImageButton.OnLongPressListener {

    private LinearLayout topChartWrapper;
    private ImageButton expandButton;
    private LinearLayout expandWrapper;
    private LongPressImageButton leftButton;
    private LongPressImageButton rightButton;
    private LongPressImageButton plusButton;
    private LongPressImageButton minusButton;

    private FrameLayout bottomChartWrapper;
    private ImageButton fullScreenButton;
    private ImageButton fullScreenTopButton;

    /**
     * Set once in the constructor; in full screen the full-screen buttons are hidden and a wider
     * margin is used.
     */
    private boolean fullScreen = false;

    /**
     * Scroll steps per long-press call, from 1 up to 3; shared by accelerateRunnable, onLongPress
     * and onLongPressEnd.
     */
    private int pressStep = 1;
    /**
     * Guards startAcceleration so at most one accelerate chain is pending per hold.
     */
    private boolean accelerating = false;
    /**
     * Lets the margin pass in onLayout run only once, so later layouts don't rewrite the layout
     * params.
     */
    private boolean marginsApplied = false;

    private int expandIconRes;
    private int collapseIconRes;

    private ChartFloatButtonClickListener clickListener;

    /**
     * Raises the step and reposts itself 400 ms later until it reaches 3. Trace: first run 1→2 and
     * repost, second 2→3 and repost, third 3→4 clamped back to 3 with no repost, so the step
     * reaches 2 after 500 ms and 3 after 900 ms of holding.
     */
    private Runnable accelerateRunnable = new Runnable() {
        public void run() {
            pressStep++;
            if (pressStep > 3) {
                pressStep = 3;
            } else {
                postDelayed(accelerateRunnable, 400);
            }
        }
    };

    private String period;

    /**
     * Periods that, like "1d" and "5d", show the bottom-chart button group; filled at the end of
     * the constructor, so setPeriod relies on construction having finished.
     */
    private List<String> specialPeriods;

    public interface ChartFloatButtonClickListener {

        void onFullScreenClick();

        /**
         * @param step number of steps to scroll; negative for left.
         */
        void onScrollStep(int step);

        void onZoomChange(float increment);

        void onExpandChange(boolean expand);
    }

    public ChartFloatButtonLayout(final Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;

        // Index order here sets the getResourceId indexes below: 0 is the collapse icon, 1 the
        // expand icon; a missing attribute yields 0.
        int[] attrs = {
                StockChartResources.AttrIds.attr_ic_chart_float_btn_collapse,
                StockChartResources.AttrIds.attr_ic_chart_float_btn_expand
        };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        collapseIconRes = typedArray.getResourceId(0, 0);
        expandIconRes = typedArray.getResourceId(1, 0);
        // Recycling right after reading returns the TypedArray to the pool; it isn't used again.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(StockChartResources.LayoutIds.view_chart_float_button,
                this);

        topChartWrapper =
                (LinearLayout) findViewById(StockChartResources.ViewIds.float_btn_top_chart_wrapper);
        expandButton =
                (ImageButton) findViewById(StockChartResources.ViewIds.float_btn_expand);
        expandWrapper =
                (LinearLayout) findViewById(
                        StockChartResources.ViewIds.float_btn_expand_wrapper);
        leftButton =
                (LongPressImageButton) findViewById(StockChartResources.ViewIds.float_btn_left);
        rightButton =
                (LongPressImageButton) findViewById(StockChartResources.ViewIds.float_btn_right);
        plusButton =
                (LongPressImageButton) findViewById(StockChartResources.ViewIds.float_btn_plus);
        minusButton =
                (LongPressImageButton) findViewById(StockChartResources.ViewIds.float_btn_minus);

        bottomChartWrapper =
                (FrameLayout) findViewById(StockChartResources.ViewIds.float_btn_bottom_chart_wrapper);
        fullScreenButton =
                (ImageButton) findViewById(StockChartResources.ViewIds.float_btn_full_screen);
        fullScreenTopButton =
                (ImageButton) findViewById(StockChartResources.ViewIds.float_btn_full_screen_top);

        // set click listeners.
        expandButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        fullScreenTopButton.setOnClickListener(this);

        // set long press listeners.
        leftButton.setOnLongPressListener(this);
        rightButton.setOnLongPressListener(this);
        plusButton.setOnLongPressListener(this);
        minusButton.setOnLongPressListener(this);

        // Long-pressed buttons repeat their callback every 60 ms while held.
        leftButton.setLongPressEventCallGap(60);
        rightButton.setLongPressEventCallGap(60);
        plusButton.setLongPressEventCallGap(60);
        minusButton.setLongPressEventCallGap(60);

        // set default expand state
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean expand = sp.getBoolean(
      "stock_preference_CHART_FLOAT_BUTTON_EXPAND", false);
   
        // Applied after all lookups because setExpanded needs expandButton and expandWrapper.
        setExpanded(expand);

        specialPeriods = Arrays.asList("unit5", "unit", "seven", "million");
    }

    @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!marginsApplied) {
            // we don't know the width initially.
            // so set margins after the float button layout is measured.
            int margin;
            if (fullScreen) {
                fullScreenButton.setVisibility(View.GONE);
                fullScreenTopButton.setVisibility(View.GONE);
                // Example: width 1080 gives 103 px here and 1080*0.093 = 100 px in the other
                // branch, the cast dropping the fraction.
                margin = (int) (getWidth() * 0.096f);
            } else {
                margin = (int) (getWidth() * 0.093f);
            }
            // update expand part margin
            for (int i = 0; i < expandWrapper.getChildCount(); i++) {
                View v = expandWrapper.getChildAt(i);
                // The cast holds because every child's parent is expandWrapper, a LinearLayout.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
                p.leftMargin = margin;
                v.setLayoutParams(p);
            }
            // update top full screen button margin
            LinearLayout.LayoutParams p =
                    (LinearLayout.LayoutParams) fullScreenTopButton.getLayoutParams();
            p.leftMargin = margin;
            fullScreenTopButton.setLayoutParams(p);

            // Setting layout params requests another layout; the flag stops that pass from
            // repeating this work.
            marginsApplied = true;
        }
    }

    public void setPeriod(String period) {
        this.period = period;
        if ("1d".equals(period) || "5d".equals(period) || specialPeriods.contains(period)) {
            // INVISIBLE rather than GONE keeps the hidden group's space, so the visible group
            // doesn't shift.
            topChartWrapper.setVisibility(View.INVISIBLE);
            bottomChartWrapper.setVisibility(View.VISIBLE);
        } else {
            topChartWrapper.setVisibility(View.VISIBLE);
            bottomChartWrapper.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        int i = v.getId();
        // handle open/close state events.
        if (i == StockChartResources.ViewIds.float_btn_expand) {
            setExpanded(!isExpanded());
            boolean isExpanded = isExpanded();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            sp.edit().putBoolean("stock_preference_CHART_FLOAT_BUTTON_EXPAND",
                    isExpanded).apply();

            if (clickListener != null) {
                clickListener.onExpandChange(isExpanded());
            }
        }

        // handle click events.
        if (clickListener != null) {
            if (i == StockChartResources.ViewIds.float_btn_left) {
                clickListener.onScrollStep(-1);
            } else if (i == StockChartResources.ViewIds.float_btn_right) {
                clickListener.onScrollStep(1);
            } else if (i == StockChartResources.ViewIds.float_btn_plus) {
                // A single tap zooms in by 0.1 and out by 0.25, so the two steps are not
                // symmetrical.
                clickListener.onZoomChange(0.1f);
            } else if (i == StockChartResources.ViewIds.float_btn_minus) {
                clickListener.onZoomChange(-0.25f);
            } else if (i == StockChartResources.ViewIds.float_btn_full_screen
                    || i == StockChartResources.ViewIds.float_btn_full_screen_top) {
                clickListener.onFullScreenClick();
            }
        }
    }

    /**
     * The icon shows the action the next tap performs: the collapse icon while expanded.
     */
    private void setExpanded(boolean expand) {
        expandButton.setImageResource(expand ? collapseIconRes : expandIconRes);
        expandWrapper.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    /**
     * The wrapper's visibility is the only expand state kept; there is no separate flag.
     */
    private boolean isExpanded() {
        return expandWrapper.getVisibility() == View.VISIBLE;
    }

    public void setOnChartFloatButtonClickListener(ChartFloatButtonClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public void onLongPress(View v) {
        if (clickListener != null) {
            int i = v.getId();
            // Each repeated long-press call scrolls by the current pressStep. The accelerate task
            // is posted once per long press. Zoom uses a fixed ±0.125 per call and never accelerates.
            if (i == StockChartResources.ViewIds.float_btn_left) {
                clickListener.onScrollStep(-pressStep);
                startAcceleration();
            } else if (i == StockChartResources.ViewIds.float_btn_right) {
                clickListener.onScrollStep(pressStep);
                startAcceleration();
            } else if (i == StockChartResources.ViewIds.float_btn_plus) {
                clickListener.onZoomChange(0.125f);
            } else if (i == StockChartResources.ViewIds.float_btn_minus) {
                clickListener.onZoomChange(-0.125f);
            }
        }
    }

    @Override
    public void onLongPressEnd() {
        // Runs on every release or cancel, even when no long press fired, so each new hold starts
        // again at step 1; removing the callback stops a chain still in progress.
        pressStep = 1;
        accelerating = false;
        removeCallbacks(accelerateRunnable);
    }

    /**
     * The first step raise comes 500 ms after the first arrow long-press call, later ones 400 ms
     * apart.
     */
    private void startAcceleration() {
        if (!accelerating) {
            accelerating = true;
            postDelayed(accelerateRunnable, 500);
        }
    }
}
