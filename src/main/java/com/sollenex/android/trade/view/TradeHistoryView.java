/*
 * A frame view for a trade-history screen. The constructor inflates a layout and looks up its
 * list, empty text, update bar, title container and four title columns. Callers can swap the list
 * for another in the same place, toggle the empty text, add a column title by transaction type and
 * flash the last update time. The time flash chains a 300 ms fade-in animator with a fade-out
 * posted two seconds later. Both are done by the static classes below, which hold the view and
 * change its updateBar's alpha and visibility.
 */
package com.sollenex.android.trade.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;

public final class TradeHistoryView extends FrameLayout {
    /**
     * Kept for inflating titles and reading strings after construction.
     */
    public Context context;

    private ListView listView;
    private TextView emptyView;
    public TextView updateBar;
    public FrameLayout titleContainer;

    private TextView titleColumnOne;
    private TextView titleColumnTwo;
    private TextView titleColumnThree;
    private TextView titleColumnFour;

    private final RelativeLayout container;

    /**
     * The only public constructor; it passes a null AttributeSet, so no XML attributes apply.
     */
    public TradeHistoryView(Context context) {
        this(context, null);
    }

    private TradeHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // initialize
        LayoutInflater.from(context).inflate(R.layout.trade_history_view, this, true);

        // view
        this.container = (RelativeLayout) this.findViewById(R.id.trade_history_container);
        // The list in the layout must be a FullHeightListView. getListView casts the field back to
        // that type, so a list passed to setListView has to be one as well, or that cast fails.
        this.listView = (FullHeightListView) this.findViewById(R.id.trade_history_list);
        this.titleContainer = (FrameLayout) this.findViewById(R.id.trade_history_title_container);
        this.emptyView = (TextView) this.findViewById(R.id.trade_history_empty);
        this.updateBar = (TextView) this.findViewById(R.id.trade_history_update_bar);
        // These are the first matches of the ids in the inflated tree; setTitle with type 4 points
        // them at the columns of the title it adds.
        this.titleColumnOne = (TextView) findViewById(com.zalrino.android.R.id.title_column_one);
        this.titleColumnTwo = (TextView) findViewById(com.zalrino.android.R.id.title_column_two);
        this.titleColumnThree = (TextView) findViewById(com.zalrino.android.R.id.title_column_three);
        this.titleColumnFour = (TextView) findViewById(com.zalrino.android.R.id.title_column_four);
    }

    public final FullHeightListView getListView() {
        return (FullHeightListView) listView;
    }

    /**
     * The old list's index is read before anything changes; inserting there shifts the old list
     * one place on, and removing it afterwards leaves the new list in its slot and in the field.
     */
    public final void setListView(ListView listView) {
        container.addView(listView, container.indexOfChild(this.listView),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.container.removeView(this.listView);
        this.listView = listView;
    }

    public final void setEmptyText(String text) {
        emptyView.setText(text);
    }

    /**
     * Showing registers the text as the list's empty view and makes it visible at once. Hiding
     * unregisters it, so the list no longer toggles it, and then hides it.
     */
    public final void setEmptyViewVisible(boolean visible) {
        if (visible) {
            this.listView.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            this.listView.setEmptyView(null);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Type 4 adds a title and gives its four columns their header strings. Type 5 adds a title as
     * laid out, and any other value adds nothing. Nothing is removed first, so each call stacks
     * another title into the container.
     */
    public final void setTitle(int transactionType) {
        switch (transactionType) {
            case 4:
                // This view is passed as parent only for layout params, with attach false; the
                // title goes into the title container instead.
                View title = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title,
                        this, false);
                titleContainer.addView(title);
                // The lookup is repeated inside the new title so the fields point at its columns;
                // findViewById on the whole tree would return the first match.
                titleColumnOne = (TextView) title.findViewById(com.zalrino.android.R.id.title_column_one);
                titleColumnTwo = (TextView) title.findViewById(com.zalrino.android.R.id.title_column_two);
                titleColumnThree = (TextView) title.findViewById(com.zalrino.android.R.id.title_column_three);
                titleColumnFour = (TextView) title.findViewById(com.zalrino.android.R.id.title_column_four);
                titleColumnOne.setText(R.string.trade_history_transaction_header_column_1);
                titleColumnTwo.setText(R.string.trade_history_transaction_header_column_2);
                titleColumnThree.setText(R.string.trade_history_transaction_header_column_3);
                titleColumnFour.setText(R.string.trade_history_transaction_header_column_4);
                break;
            case 5:
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_position_list_title,
                        this, false));
                break;
        }
    }

    /**
     * Shows when the list was last updated: the update bar fades in (UpdateBarFadeIn) and, two
     * seconds later, out again (UpdateBarFadeOut). A time of 0 (nothing received) shows nothing.
     */
    public final void setUpdateTime(long time) {
        // Negative times are skipped as well as 0.
        if (time <= 0) {
            return;
        }
        updateBar.setText(context.getString(R.string.trade_history_update_time, DateUtil.formatDetailDate(time)));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new UpdateBarFadeIn(this));
        animator.start();
        // The fade-out is posted 2000 ms after the fade-in starts, so after its 300 ms fade-in the
        // bar stays opaque for about 1700 ms. Each call posts its own fade-out, so a second call
        // within two seconds is cut short when the first call's fade-out runs.
        postDelayed(new UpdateBarFadeOut(this), 2000);
    }

    // fades the update bar in and makes it visible once fully opaque
    public static final class UpdateBarFadeIn implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The view whose update bar is changed; the listener holds a reference to it while the
         * animation runs.
         */
        final TradeHistoryView view;

        public UpdateBarFadeIn(TradeHistoryView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            // If the bar starts out GONE, the alpha steps happen while it is hidden, and it
            // appears at full opacity on the final frame.
            float alpha = (Float) valueAnimator.getAnimatedValue();
            view.updateBar.setAlpha(alpha);
            if (alpha == 1.0f) {
                view.updateBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posted by setUpdateTime. It runs a 300 ms animator from 1 to 0 on the update bar and sets
     * the bar GONE on the frame where the value is exactly 0.
     */
    public static final class UpdateBarFadeOut implements Runnable {
        final TradeHistoryView view;

        public UpdateBarFadeOut(TradeHistoryView view) {
            this.view = view;
        }

        @Override
        public final void run() {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (Float) valueAnimator.getAnimatedValue();
                    view.updateBar.setAlpha(alpha);
                    if (alpha == 0.0f) {
                        view.updateBar.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.start();
        }
    }
}
