/*
 * Binds public timeline entries to list rows of three kinds: topic rows, live-news rows, and a
 * hidden placeholder for any other category. toItemType maps each entry's category to a row kind.
 * That kind drives both the view type reported to the list and the branch getView takes. getView
 * reuses or inflates a row through createTopicView or createLiveView, which store their holder as
 * the view tag. It then parses the entry's JSON data into a status or news object and fills the
 * holder's views and click handler. Colours, the time format and the image options are built once
 * in the constructor and shared by every row.
 */
package com.sollenex.android;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.base.util.RichTextHelper;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class PublicTimelineAdapter extends BaseListAdapter<PublicTimeline>
{
    /**
     * Caches the three views of a live-news row so a recycled row needs no new findViewById
     * lookups.
     */
    final class LiveHolder {

        TextView text;
        TextView time;
        LinearLayout container;

        private LiveHolder() {
        }
    }

    public static final class ItemType
    {
        public static final int TOPIC = 1;
        public static final int LIVE = 2;
        public static final int OTHER = 3;
        /**
         * Its length is the view-type count, so getItemViewType's results 0 to 2 must stay below
         * it when a type is added.
         */
        private static final int VALUES[] = {
            TOPIC, LIVE, OTHER
        };

    }

    /**
     * Caches the views of a topic row; bigImage and rightImage are looked up but never filled by
     * getView.
     */
    public final class TopicHolder
    {

        LinearLayout container;
        TextView title;
        TextView description;
        TextView descriptionWithoutTitle;
        TextView viewCount;
        ImageView bigImage;
        ImageView rightImage;
        TextView author;
        ImageView authorProfile;

        public TopicHolder()
        {
            super();
        }
    }


    ThemedFragment host;
    Context context2;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions roundedImageOptions;
    private DateFormat timeFormat;
    private int goldColor;
    private int textColor;
    int lastType;
    
    /**
     * The fragment supplies the context for theme lookups and inflation, and it starts
     * StatusDetailActivity when a topic row is clicked.
     */
    public PublicTimelineAdapter(ThemedFragment fragment) {
        super(fragment.getContext());
        displayOptions =  ImageOptions.newBuilder().build();
        imageLoader = ImageLoader.getInstance();
        timeFormat = new SimpleDateFormat("HH:mm");
        lastType = -1;
        context2 = fragment.getContext();
        host = fragment;
        inflater = LayoutInflater.from(context2);
        goldColor = ScreenUtils.getThemeColor(R.attr.attr_gold, context2);
        textColor = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context2);
        int i = ScreenUtils.getThemeResourceId(R.attr.attr_user_profile_default_small, context2.getTheme());
        // The theme's default small profile image stands in while loading, on failure and for an
        // empty URL; the displayer rounds corners with a 24dp radius converted to pixels.
        roundedImageOptions = ImageOptions.newBuilder().showImageForEmptyUri(i).showImageOnFail(i).showImageOnLoading(i).displayer(new RoundedBitmapDisplayer((int)ScreenUtils.dipToPx(context, 24F))).build();
    }

    @Override
    public final int getViewTypeCount()
    {
        return ItemType.VALUES.length;
    }

    @Override
    public final int getItemViewType(int i)
    {
        // ItemType constants start at 1, so subtracting 1 gives the zero-based range 0 to 2 that
        // the list's recycler expects. For example, category 6 maps to LIVE (2), giving view type
        // 1.
        return toItemType(((PublicTimeline)getItem(i)).getCategory()) - 1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup){
        final PublicTimeline pubTimeLine = (PublicTimeline)getItem(i);
        TopicHolder holder = null;
        LiveHolder liveHolder = null;
        // With no recycled view, the row kind decides which layout to inflate. Categories that are
        // neither topic nor live get an empty GONE view that has no tag and no holder.
        if (view == null)
        {
            if (toItemType(pubTimeLine.getCategory()) == ItemType.TOPIC){
                holder = new TopicHolder();
                view = createTopicView(viewgroup, holder);
            }
            else
            if(toItemType(pubTimeLine.getCategory()) == ItemType.LIVE){
                liveHolder = new LiveHolder();
                view = createLiveView(viewgroup,liveHolder);
            }
            else{
                view = new View(context2);
                view.setVisibility(android.view.View.GONE);
            }
        } 
        else if(toItemType(pubTimeLine.getCategory()) == ItemType.TOPIC) {
            
            // A recycled view is only reused when its tag holds the matching holder type;
            // otherwise a fresh topic row is inflated.
            if(view.getTag() instanceof TopicHolder){
                holder = (TopicHolder)view.getTag();
            }
            else{
                holder = new TopicHolder();
                view = createTopicView(viewgroup, holder);
            }
        }
        else if(toItemType(pubTimeLine.getCategory()) == ItemType.LIVE){
            
            if(view.getTag() instanceof LiveHolder){
                liveHolder = (LiveHolder)view.getTag();
            }
            else {
                liveHolder = new LiveHolder();
                view = createLiveView(viewgroup, liveHolder);
            }
        }

        // The holder checks skip binding for placeholder rows, where both holders stay null.
        if (toItemType(pubTimeLine.getCategory()) == ItemType.TOPIC && holder != null)
        {
            // The entry's data string is JSON, parsed on every bind rather than cached.
            final PublicTimelineStatus status = GsonProvider.getGson().fromJson(pubTimeLine.getData(), PublicTimelineStatus.class);
            
            // Without a topic title, both title views are hidden (8 is GONE) and the description
            // moves to the view laid out for untitled topics.
            if(TextUtils.isEmpty(status.getTopicTitle())){
                holder.title.setVisibility(8);
                holder.description.setVisibility(8);
                holder.descriptionWithoutTitle.setVisibility(0);
                holder.descriptionWithoutTitle.setText(RichTextHelper.toSpanned(status.getTopicDesc(),context2));
            }else{
                holder.title.setVisibility(0);
                holder.description.setVisibility(0);
                holder.descriptionWithoutTitle.setVisibility(8);
                holder.title.setText(Html.fromHtml(status.getTopicTitle()));
                holder.description.setText(RichTextHelper.toSpanned(status.getTopicDesc(),context2));
            }
            // A zero reply count hides the counter completely instead of showing "0".
            if(status.getReplyCount() == 0){
                holder.viewCount.setVisibility(8);
            }
            else{
                holder.viewCount.setVisibility(0);
                String replyCountStr = String.valueOf(status.getReplyCount());
                // Counts above 10000 are shown in units of ten thousand with one decimal and a
                // suffix character. For example, 12345 / 10000 = 1.2345 is shown as "1.2". Exactly
                // 10000 fails the strict test and stays "10000".
                if (status.getReplyCount() > 10000)
                    replyCountStr = String.format(Locale.CHINA, "%.1f\u4E07", new Object[] {
                        Double.valueOf((double)status.getReplyCount() / 10000D)
                    });
                holder.viewCount.setText(String.format("%s %s", new Object[] {
                    replyCountStr, context2.getString(R.string.status_comment)
                }));
            }
            
            if(status.getUser() != null){
                holder.author.setVisibility(0);
                holder.authorProfile.setVisibility(0);
                // The column name, when present, is appended after a dot separator; otherwise only
                // the screen name is shown.
                String columnName = !TextUtils.isEmpty(pubTimeLine.getColumnName())? String.format(" \u00B7 %s", new Object[] {pubTimeLine.getColumnName() }):"";
                String authorName = String.format(Locale.CHINA, "%s%s", new Object[] {status.getUser().getScreenName(),columnName});
                holder.author.setText(authorName);
                imageLoader.displayImage(status.getUser().getProfileImageUrl(), holder.authorProfile, roundedImageOptions);
            }
            else{
                // 4 is INVISIBLE, so the author views keep their space and the row height stays
                // the same as for rows with an author.
                holder.author.setVisibility(4);
                holder.authorProfile.setVisibility(4);
            }
            
            // A new listener is set on each bind so a recycled row opens the status it currently
            // shows, not the one it showed before.
            holder.container.setOnClickListener(new android.view.View.OnClickListener(){

                @Override
                public final void onClick(View view)
                {
                    EventTracker.track(23000, 1);
                    Intent intent = new Intent(context2, StatusDetailActivity.class);
                    intent.putExtra("status_id", status.getStatusId());
                    intent.putExtra("extra_source", "ptl");
                    host.startActivity(intent);
                }
            });
        }
        else if(toItemType(pubTimeLine.getCategory()) == ItemType.LIVE && liveHolder != null){
            
             final LiveNews news = GsonProvider.getGson().fromJson(pubTimeLine.getData(), LiveNews.class);
             
             // The text size is set to 14sp (unit 1 is dip-scaled sp) on every bind.
             liveHolder.text.setText(RichTextHelper.toSpannedWithOption(news.getText(), context2, true));
             liveHolder.text.setTextSize(1,14F);
             liveHolder.time.setText(timeFormat.format(news.getCreatedAt()));
             // Important news uses the theme's gold colour for both text and time. Both branches
             // set the colours so a recycled row never keeps the previous item's colour.
             if(news.isImportant()){
                 liveHolder.text.setTextColor(goldColor);
                 liveHolder.time.setTextColor(goldColor);
             }
             else{
                 liveHolder.text.setTextColor(textColor);
                 liveHolder.time.setTextColor(textColor);
             }
             
             liveHolder.container.setOnClickListener(new android.view.View.OnClickListener(){
                 
                 @Override
                 public final void onClick(View view){
                     
                     // Rows whose news has no target do nothing when clicked.
                     if(!TextUtils.isEmpty(news.getTarget())){
                         Navigator.open(news.getTarget(), context);
                     }
                 }
            });
            
        }
        return view;
    }

    private View createTopicView(ViewGroup viewgroup, TopicHolder holder)
    {
        View view = inflater.inflate(R.layout.cmy_timeline_today_topic_item, viewgroup, false);
        holder.container = (LinearLayout)view.findViewById(R.id.today_topic_container);
        holder.title = (TextView)view.findViewById(R.id.topic_title);
        holder.description = (TextView)view.findViewById(R.id.topic_description);
        holder.descriptionWithoutTitle = (TextView)view.findViewById(R.id.topic_description_without_title);
        holder.viewCount = (TextView)view.findViewById(R.id.topic_view_count);
        holder.bigImage = (ImageView)view.findViewById(R.id.topic_big_image);
        holder.rightImage = (ImageView)view.findViewById(R.id.topic_right_image);
        holder.author = (TextView)view.findViewById(R.id.topic_author);
        holder.authorProfile = (ImageView)view.findViewById(R.id.topic_author_profile);
        // The holder is stored as the tag so getView can recognise and reuse this row through its
        // instanceof check.
        view.setTag(holder);
        return view;
    }
    
    private View createLiveView(ViewGroup viewgroup, LiveHolder holder){
        View view = inflater.inflate(R.layout.cmy_timeline_market_live_item, viewgroup, false);
        holder.text = (TextView)view.findViewById(R.id.market_live_text);
        holder.time = (TextView)view.findViewById(R.id.market_live_time);
        holder.container = (LinearLayout)view.findViewById(R.id.market_live);
        view.setTag(holder);
        return view;
    }

    // Maps a timeline category to the item type used for its row.
    private static int toItemType(int i)
    {
        int type;
        // Categories 0 to 4 and 12 are topics and 6 is live news. Every other value, including
        // negatives, falls to OTHER, which getView renders as a hidden row.
        switch (i)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                type = ItemType.TOPIC;
                break;
            case 6:
                type = ItemType.LIVE;
                break;
            default:
                type = ItemType.OTHER;
                break;
        }
        return type;
    }

}
