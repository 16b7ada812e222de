/*
 * Backs a list of comments. Whenever the data set changes, a registered observer fills in each
 * comment's cached display object, which holds the relative time and the HTML-rendered text with
 * any reply prefix. getView then binds that cache, plus the user label, remark, avatar and like
 * state, into a recycled row. Each row's ViewHolder lives in the view tag and remembers the
 * comment it currently shows, so the asynchronous like/unlike callback refreshes the row only if
 * it was not recycled meanwhile. Tapping the reply area hands off to StatusCommentHelper.
 */
package com.sollenex.android.community;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.base.util.RichTextHelper;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.RequestResult;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class CommentAdapter extends BaseListAdapter<Comment> {
    /**
     * Walks every item but builds a display object only for comments that have none yet, so a
     * comment prepared once keeps its cached time string and text across later notifies. A comment
     * with null text still gets an object, with textFromHtml left null.
     */
    private static void prepareShowObjects(CommentAdapter adapter) {
        for (Comment item : adapter.getItems()) {
            if (item.getPreparedShowObj() == null) {
                Comment.PreparedShowObj showObj = new Comment.PreparedShowObj();
                showObj.createdAtFormated = DateUtils2.formatRelativeTime(item.getCreatedAt());
                if (item.getText() != null) {
                    String prefix = "";
                    // The reply prefix is formatted from a string resource with the reply target's
                    // screen name and placed in front of the raw text, so both are rendered
                    // together as HTML in one pass.
                    if (!TextUtils.isEmpty(item.getReplyScreenName())) {
                        String formatText = adapter.context.getString(R.string.reply_to_html);
                        if (item.isAnswer() && !item.isRefused()) { // isAnswer的时候不是refuse
                            formatText = adapter.context.getString(R.string.mention_reply_to_html);
                        }
                        prefix = String.format(formatText, item.getReplyScreenName());
                    }
                    showObj.textFromHtml = RichTextHelper.fromHtml(prefix + item.getText(), adapter.context, true);
                }
                item.setPreparedShowObj(showObj);
            }
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on each
     * bind.
     */
    static final class ViewHolder {
        TextView screenName;
        TextView userRemark;
        TextView createdAt;
        SnowBallTextView commentText;
        ImageView profileImage;
        ImageView vImage;
        TextView rewardCount;

        View divider;
        ImageView likeIcon;
        TextView likeCount;
        View likeView;
        View commentReply;
        /**
         * The comment this row was last bound to; the like callback compares against it to detect
         * that the row has since been reused for another comment.
         */
        Comment item;
    }

    long lastUpdateTime = 0l;
    /** The status these comments belong to. */
    long statusId;
    private ThemedActivity host;
    private ImageLoader imageLoader;
    private boolean hasLoaded = false;
    /**
     * Badge drawables are loaded once in the constructor and held only through weak references, so
     * get() may return null once they are collected.
     */
    private WeakReference<Drawable> analystIcon = null;
    private WeakReference<Drawable> companyIcon = null;
    private WeakReference<Drawable> employeeIcon = null;
    private WeakReference<Drawable> adviserIcon = null;
    private WeakReference<Drawable> othersIcon = null;
    private WeakReference<Drawable> tradingIcon = null;
    /**
     * Avatar display settings: the same default image stands in for an empty URI, a failed load
     * and a load in progress, and avatars are drawn rounded with a 36dp radius converted to
     * pixels.
     */
    private DisplayImageOptions avatarOptions = null;

    public CommentAdapter(ThemedActivity host) {
        super(host, R.layout.cmy_list_item_comment);
        this.host = host;
        // Rebuilds the cached display objects on every change or invalidation, so rows bound after
        // a notify find a prepared object for newly added items; getView expects every item to
        // carry one.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public final void onChanged() {
                CommentAdapter.prepareShowObjects(CommentAdapter.this); // 更改了数据之后需要重新prepareShowObjects
                super.onChanged();
            }

            @Override
            public final void onInvalidated() {
                CommentAdapter.prepareShowObjects(CommentAdapter.this);
                super.onInvalidated();
            }
        });

        Resources res = context.getResources();
        analystIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.v_alalyst));
        companyIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.v_company));
        employeeIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.identify_icon_xueqiuemployee));
        adviserIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.v_adviser_final));
        othersIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.v_others));
        tradingIcon = new WeakReference<Drawable>(
                res.getDrawable(R.drawable.v_trading));

        avatarOptions = ImageOptions.defaultBuilder()
                .showImageForEmptyUri(R.drawable.user_profile_male_default_small)
                .showImageOnFail(R.drawable.user_profile_male_default_small)
                .showImageOnLoading(R.drawable.user_profile_male_default_small)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dipToPx(context, 36f)))
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Binds one comment into a row and installs new click listeners on every call, each capturing
     * the current item and holder, so a recycled row never keeps a listener for a previous
     * comment.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ViewHolder viewHolder;
        // A null tag marks a freshly inflated row; its children are looked up once and the holder
        // is stored in the tag for later reuse.
        if (view.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.screenName = (TextView) view.findViewById(R.id.screen_name);
            viewHolder.createdAt = (TextView) view.findViewById(R.id.created_at);
            viewHolder.commentText = (SnowBallTextView) view.findViewById(R.id.comment_text);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.comment_profileImage);
            viewHolder.vImage = (ImageView) view.findViewById(R.id.vImage);
            viewHolder.userRemark = (TextView) view.findViewById(R.id.userRemark);
            viewHolder.rewardCount = (TextView) view.findViewById(R.id.reward_count);
            viewHolder.divider = view.findViewById(R.id.divider);
            viewHolder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            viewHolder.likeCount = (TextView) view.findViewById(R.id.like_count);
            viewHolder.likeView = view.findViewById(R.id.like_view);
            viewHolder.commentReply = view.findViewById(R.id.comment_reply);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Comment item = (Comment) this.getItem(position);
        if (item.getUser() != null) {
            User user = item.getUser();
            // TextFormatter shortens the label using the remark, the creation year and the row's
            // current width, and a wider view gets extra room.
            viewHolder.screenName.setText(
                    TextFormatter.buildUserLabel(
                            user,
                            item.getCreatedAt(),
                            view.getWidth()
                    )
            );
            if (!TextUtils.isEmpty(user.remark)) {
                viewHolder.userRemark.setText("(" + user.remark + ")");
                viewHolder.userRemark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userRemark.setVisibility(View.GONE);
            }
        } else {
            // Recycled rows must be cleared explicitly, otherwise a comment without a user would
            // show the previous row's name and remark.
            viewHolder.screenName.setText("");
            viewHolder.userRemark.setVisibility(View.GONE);
        }
        viewHolder.item = item;

        Comment.PreparedShowObj showObj = item.getPreparedShowObj();
        viewHolder.createdAt.setText(showObj.createdAtFormated);
        viewHolder.commentText.setText(showObj.textFromHtml);
        String profileImage;
        if (item.getUser() != null
                && !TextUtils.isEmpty(item.getUser().getProfileDefaultImageUrl())) {
            profileImage = item.getUser().getProfileDefaultImageUrl();
        } else {
            // An empty string makes the image loader fall back to the empty-URI default avatar
            // configured in avatarOptions, and it also replaces whatever avatar a recycled row was
            // showing.
            profileImage = "";
        }
        imageLoader.displayImage(profileImage, viewHolder.profileImage, avatarOptions);
        bindLikeState(viewHolder, item);

        viewHolder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The callback below needs a BaseActivity host, so the tap is ignored in any other
                // context.
                if (!(context instanceof BaseActivity)) return;
                EventTracker.track(27000, 4);
                // The like state is captured before the request and decides both the endpoint and,
                // on success, which state to flip from.
                final boolean liked = item.isLiked();
                HostedCallback<RequestResult> callback = new HostedCallback<RequestResult>((BaseActivity) context) {
                    @Override
                    public final void onResponse(RequestResult response) {
                        // Flips only if the comment still holds the captured state, so a response
                        // never toggles it twice; for example, an unliked comment with 3 likes
                        // becomes liked with 4 after a successful like call.
                        if (item.isLiked() == liked) {
                            item.setLiked(!liked);
                            item.setLikeCount(item.isLiked()
                                    ? item.getLikeCount() + 1
                                    : item.getLikeCount() - 1);
                        }
                        // The holder may have been rebound to another comment while the request
                        // ran, so the row is redrawn only if it still shows this one; the model
                        // update above happens either way.
                        if (viewHolder.item == item) {
                            bindLikeState(viewHolder, item);
                        }
                    }

                    @Override
                    public final void onErrorResponse(RequestError error) {
                        // On failure the local like state and count are left untouched.
                        ErrorHandler.handleError(error);
                    }
                };
                // Both branches send the comment id as a string parameter and parse the reply as
                // RequestResult; only the path differs.
                if (liked) {
                    CommunityApi.getInstance();
                    long id = item.getId();
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(id));
                    FoundationManager.getInstance().getClient()
                            .request("/comments/unlike", params, callback, new GsonRequest(RequestResult.class));
                } else {
                    CommunityApi.getInstance();
                    long id = item.getId();
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(id));
                    FoundationManager.getInstance().getClient()
                            .request("/comments/like", params, callback, new GsonRequest(RequestResult.class));
                }
            }
        });

        viewHolder.commentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventTracker.track(27000, 5);
                // A Status carrying just the comment's status id and author is what the comment
                // screen receives, and passing the comment itself makes the screen open as a reply
                // to that comment rather than to the status.
                Status status = new Status();
                status.setStatusId(item.getStatusId());
                status.setUser(item.getUser());
                StatusCommentHelper.openComment(context, status, item);
            }
        });
        return view;
    }

    /**
     * Redraws the like button's selected state and count; a count of zero or less hides the number
     * entirely instead of showing 0.
     */
    private static void bindLikeState(ViewHolder viewHolder, Comment item) {
        if (item.isLiked()) {
            viewHolder.likeView.setSelected(true);
        } else {
            viewHolder.likeView.setSelected(false);
        }

        if (item.getLikeCount() > 0) {
            viewHolder.likeCount.setVisibility(View.VISIBLE);
            viewHolder.likeCount.setText(String.valueOf(item.getLikeCount()));
        } else {
            viewHolder.likeCount.setVisibility(View.GONE);
        }
    }
}
