/*
 * Renders a stock's analyst reports as list rows and wires each row to the community features:
 * opening the status detail page, commenting, reposting and liking. getView fills a cached
 * ViewHolder from one StockReport, then bindCommunityEvent attaches click listeners that capture
 * that report. Reports reach the community screens as a minimal Status built by toStatus. Like and
 * unlike requests change the report's own liked state and like count only when the server answers,
 * then notifyDataSetChanged re-renders the row, which is also how the like animation gets
 * triggered.
 */
package com.sollenex.android.stock.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.community.CommunityApi;
import com.sollenex.android.community.StatusCommentHelper;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockReportListAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources and theme lookup, and cast to Activity when a guest is sent to
     * log in, so it must be an Activity for those clicks to work.
     */
    private Context context;

    /**
     * Starts as null, so the list shows no rows until setData is called.
     */
    private List<StockReport> list;

    /**
     * Supplies the symbol, name and type used for the click event, the detail-page extra and the
     * author name built by toStatus.
     */
    private StockQuote stockQuote;

    /**
     * Keyed by rating text: the plain text gives the label's text colour, and the text with "b"
     * appended gives its background tint.
     */
    private Map<String, Integer> rateEventColor;

    public StockReportListAdapter(Context context, StockQuote stockQuote, Map<String, Integer> rateEventColor) {
        this.context = context;
        this.rateEventColor = rateEventColor;
        this.stockQuote = stockQuote;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * only after another notifyDataSetChanged.
     */
    public void setData(List<StockReport> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row before data
        // arrives.
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and caches view lookups in the tag only for a fresh view; recycled views reuse
        // their holder, so every field below must be set on each call to clear the previous row's
        // values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_report, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final StockReport report = this.list.get(position);
        vh.contentView.setText(report.getTitle());

        vh.eventTypeView.setText(report.getRatingDesc());

        // The target price shows only when both bounds exist. Equal strings show one value,
        // otherwise a range; for example min "10" and max "12" give "目标价：10-12". Comparison is on
        // the strings, so "10" and "10.0" still show as a range.
        if (report.getTargetPriceMax() == null || report.getTargetPriceMin() == null) {
            vh.eventPriceView.setVisibility(View.GONE);
        } else {
            vh.eventPriceView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(report.getTargetPriceMax(), report.getTargetPriceMin())) {
                vh.eventPriceView.setText(String.format("目标价：%s", report.getTargetPriceMin()));
            } else {
                vh.eventPriceView.setText(String.format("目标价：%s-%s", report.getTargetPriceMin(), report.getTargetPriceMax()));
            }
        }
        // The publish time is read as epoch milliseconds and printed as year-month-day in the
        // device time zone, then joined to the reporting company with a middle dot.
        String createAt = new SimpleDateFormat("yyyy-MM-dd").format(new Date(report.getPubDate()));
        vh.eventTradeCompanyView.setText(String.format("%s·%s", report.getRptComp(), createAt));

        // Both map lookups unbox to int, so rateEventColor needs an entry for every rating text
        // shown and for that text plus "b". The tint multiplies over the label's background
        // drawable.
        vh.eventTypeView.setTextColor(rateEventColor.get(report.getRatingDesc()));
        vh.eventTypeView.getBackground().setColorFilter(rateEventColor.get(
                report.getRatingDesc() + "b"), PorterDuff.Mode.MULTIPLY);

        // A zero count shows the plain comment or like label instead of the number; nonzero counts
        // go through the compact formatter.
        vh.commentCount.setText(report.getReplyCount() == 0 ? context.getString(R.string.status_comment) :
                TextFormatter.formatCompactCount(report.getReplyCount()));
        vh.rewardSnowcoin.setText(report.getLikeCount() == 0 ? context.getString(R.string.status_like) :
                TextFormatter.formatCompactCount(report.getLikeCount()));

        // Listeners are rebound on every getView because a recycled row would otherwise still act
        // on the report it showed before.
        bindCommunityEvent(vh, report);
        return convertView;
    }

    private void bindCommunityEvent(ViewHolder holder, final StockReport report) {
        holder.holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the minimal Status from toStatus together with the stock
                // symbol, and the click event is recorded after the activity is started.
                Status status = toStatus(report);
                Intent intent = new Intent(context, StatusDetailActivity.class);
                // 来自个股详情
                intent.putExtra("extra_be_from_stock", stockQuote.symbol);
                intent.putExtra("status", status);
                context.startActivity(intent);

                SNBEvent event = new SNBEvent(1600, 11);
                event.addProperty("symbol", stockQuote.symbol);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("type", String.valueOf(stockQuote.type));
                EventTracker.EventReporterProvider.getInstance();
                EventTracker.track(event);
            }
        });

        // Reposting and the repost event both go through public methods that a subclass can
        // override.
        holder.retweetCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repost(report);
                repostEventTrack(report.getStatusId());
            }
        });

        holder.commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no replies yet the comment composer opens directly; otherwise the detail
                // page opens scrolled to its comments.
                if (report.getReplyCount() == 0) {
                    addComment(report);
                } else {
                    showStatusComments(report);
                }
                replyEventTrack(report.getStatusId());
            }
        });

        // Index 0 is the normal like icon and index 1 the pressed one; the array is recycled only
        // after both reads and the animation check are done.
        TypedArray statusLikeTypeValue = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_icon_like, R.attr.attr_icon_like_pressed});

        if (report.isLiked()) {
            holder.ivLike.setImageResource(statusLikeTypeValue.getResourceId(1, 0));
        } else {
            holder.ivLike.setImageResource(statusLikeTypeValue.getResourceId(0, 0));
        }

        // 显示赞 animation
        if (report.isShowLikeAnim() && report.isLiked()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.like_click_anim);
            holder.ivLike.startAnimation(animation);
            report.setShowLikeAnim(false);
        }
        statusLikeTypeValue.recycle();

        holder.statusLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login instead of liking, which requires context to be an
                // Activity.
                if (SessionManager.Holder.getInstance().isGuest) {
                    SessionManager.requireLogin((Activity) context);
                } else {
                    likeStatus(report);
                }
            }
        });
    }

    public void repostEventTrack(long statusId){

    }

    public void replyEventTrack(long statusId){

    }

    public void likeEventTrack(long statusId){

    }

    public void repost(StockReport stockReport) {
    }

    /**
     * Guests are sent to login; signed-in users get the comment composer for the report's status.
     */
    public void addComment(StockReport stockReport) {
        if (SessionManager.Holder.getInstance().isGuest) {
            SessionManager.requireLogin((Activity) context);
        } else {
            StatusCommentHelper.openComment(context, toStatus(stockReport), null);
        }
    }

    /**
     * Only the status id, creation time and a user are filled in. The user's screen name comes
     * from the adapter's stock quote rather than the report, for example a quote with name "X" and
     * symbol "Y" gives "X(Y)".
     */
    private Status toStatus(StockReport stockReport) {
        Status status = new Status();
        status.setStatusId(stockReport.getStatusId());
        status.setCreatedAt(new Date(stockReport.getPubDate()));
        User user = new User();
        user.screenName = stockQuote.name + "(" + stockQuote.symbol + ")";
        status.setUser(user);
        return status;
    }

    /**
     * Sends unlike when the report is already liked and like otherwise. Local state changes only
     * in onResponse, and errors go to ErrorHandler with the state left as it was. Unlike never
     * lets the count drop below zero: 0 stays 0 and 3 becomes 2. Like adds one and sets the
     * animation flag, so the following getView plays it.
     */
    private void likeStatus(final StockReport stockReport) {
        if (stockReport.isLiked()) {
            CommunityApi.getInstance();
            CommunityApi.unlikeStatus(stockReport.getStatusId(), new ResponseListener<JsonObject>() {
                @Override
                public void onErrorResponse(RequestError error) {
                    ErrorHandler.handle(error, true);
                }

                @Override
                public void onResponse(JsonObject response) {
                    stockReport.setLiked(false);
                    stockReport.setLikeCount(stockReport.getLikeCount() > 0 ? stockReport.getLikeCount() - 1 : 0);
                    stockReport.setShowLikeAnim(false);
                    notifyDataSetChanged();
                }
            });

        } else {
            CommunityApi.getInstance();
            CommunityApi.likeStatus(stockReport.getStatusId(), new ResponseListener<JsonObject>() {
                @Override
                public void onErrorResponse(RequestError error) {
                    ErrorHandler.handle(error, true);
                }

                @Override
                public void onResponse(JsonObject response) {
                    stockReport.setLiked(true);
                    stockReport.setLikeCount(stockReport.getLikeCount() + 1);
                    stockReport.setShowLikeAnim(true);
                    notifyDataSetChanged();
                }
            });
            // The like event is tracked as soon as the request is sent, not when it succeeds, and
            // unlikes are not tracked.
            likeEventTrack(stockReport.getStatusId());
        }
    }

    /**
     * Opens the same detail screen as a row click, but asks it to scroll to the comments and
     * passes no stock symbol.
     */
    public void showStatusComments(StockReport stockReport) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("status", toStatus(stockReport));
        intent.putExtra("extra_position_to_comment", true);
        context.startActivity(intent);
    }

    /**
     * Caches one row's views. commentCount shows the reply count and rewardSnowcoin shows the like
     * count, while commentCountView, retweetCountView, statusLikeView and holderView are the click
     * targets.
     */
    private static class ViewHolder {
        private View holderView;
        private TextView contentView;

        //event type view
        private TextView eventTypeView;
        private TextView eventPriceView;
        private TextView eventTradeCompanyView;

        private TextView commentCount, retweetCount;
        private ImageView ivLike;
        //起赞数字效果
        private TextView rewardSnowcoin;
        private View commentCountView, retweetCountView, statusLikeView;

        public ViewHolder(View view) {
            this.holderView = view.findViewById(R.id.itemWrapper);
            contentView = (TextView) view.findViewById(R.id.contentView);
            eventTypeView = (TextView) view.findViewById(R.id.eventTypeView);
            eventPriceView = (TextView) view.findViewById(R.id.eventPriceView);
            eventTradeCompanyView = (TextView) view.findViewById(R.id.eventTradeCompanyView);

            this.retweetCount = (TextView) view.findViewById(R.id.retweet_count);
            this.commentCount = (TextView) view.findViewById(R.id.comment_count);
            this.ivLike = (ImageView) view.findViewById(R.id.iv_like);
            this.rewardSnowcoin = (TextView) view.findViewById(R.id.reward_snowcoin);
            this.retweetCountView = view.findViewById(R.id.retweet_count_view);
            this.commentCountView = view.findViewById(R.id.comment_count_view);
            this.statusLikeView = view.findViewById(R.id.reward_count_view);
        }

    }
}
