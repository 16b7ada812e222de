/*
 * Binds status posts, each possibly wrapping a reposted status, to recycled list rows. The costly
 * text work runs once per status in prepareShowObj: the date label, an HTML body with an inserted
 * answer or refusal postfix and optional highlighting, the title and the source label. A data set
 * observer triggers this on each change, and the result is cached on the status for getView to
 * read. getView keeps child views in a ViewHolder on the row tag, picks the layout by the status
 * mark, and wires like and reply buttons whose callbacks update the status itself. loadThumbnail
 * sizes each picture from its recorded dimensions before loading it through the shared
 * ImageLoader.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.base.util.OfferTextUtil;
import com.sollenex.android.base.util.RichTextHelper;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;

import java.util.Date;
import java.util.Locale;

public final class StatusAdapter extends BaseListAdapter<Status> {

    /**
     * Text size in sp for the main title and body. The repost's title and text use 0.2 less, that
     * is 16.8.
     */
    private float textSize = 17;

    private ImageLoader imageLoader;

    private DisplayImageOptions contentOptions = null;
    private DisplayImageOptions avatarOptions = null;

    /**
     * These are read only while a status is being prepared, so changing them leaves statuses that
     * already hold a prepared object unchanged. Highlighting needs the flag on and a non-empty
     * keyword.
     */
    public String highlightKeyword;
    public boolean highlightEnabled = false;


    public StatusAdapter(Context context) {
        super(context, R.layout.cmy_list_item_status);

        // On every change or invalidation, each status still lacking a prepared object is
        // prepared, and earlier ones are kept, so the HTML work runs once per status. getView
        // depends on this, because it reads the prepared object without a null check.
        this.registerDataSetObserver(new DataSetObserver() {
                @Override
                public final void onChanged() {
                    for (Status status : getItems()) {
                        if (status.getPreparedShowObj() == null) {
                            prepareShowObj(status);
                        }
                    }
                    super.onChanged();
                }

                @Override
                public final void onInvalidated() {
                    for (Status status : getItems()) {
                        if (status.getPreparedShowObj() == null) {
                            prepareShowObj(status);
                        }
                    }
                    super.onInvalidated();
                }
            }
        );

        imageLoader = ImageLoader.getInstance();

        // Thumbnails decode as RGB_565 and scale exactly.
        contentOptions = ImageOptions.createBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Avatars show the default drawable while loading, for an empty URL and on failure, with
        // corners rounded by 36 dp converted to pixels.
        avatarOptions = ImageOptions.createBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.user_profile_male_default_small)
                .showImageForEmptyUri(R.drawable.user_profile_male_default_small)
                .showImageOnLoading(R.drawable.user_profile_male_default_small)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dipToPx(context, 36)))
                .build();
    }

    /**
     * Builds the cached display values for one status and, recursively, for its repost, then
     * stores them on the status.
     */
    private void prepareShowObj(Status status) {
        Status.PreparedShowObj preparedShowObj = new Status.PreparedShowObj();

        // pre parse date
        preparedShowObj.createDateLabel = formatDate(status);

        // pre parse description
        String desc;
        // A non-empty topic description wins over the plain description.
        if (TextUtils.isEmpty(status.getTopicDesc())) {
            desc = status.getDescription();
        } else {
            desc = status.getTopicDesc();
        }

        if (status.isAnswer()) {
            boolean isRefused = status.isRefused();
            // Both postfixes come from stored preferences, and for a refused answer the refuse
            // postfix replaces the answer postfix. An empty value is not wrapped and adds nothing
            // visible.
            String answer = DefaultPrefs.getString("pay_mention_answer_postfix", "", context);
            if (isRefused) {
                answer = DefaultPrefs.getString("pay_mention_refuse_postfix", "", context);
            }
            if (!TextUtils.isEmpty(answer))
                answer = String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", answer);

            // insert the answer postfix before the first forwarded part
            String main = desc.split("//<a[^>]+>@[^<]+</a>")[0];
            // For "ok//<a href=x>@b</a> q", main is "ok", so the postfix lands between "ok" and
            // the marker. With no marker, main is the whole text and the postfix is appended at
            // the end.
            desc = main + answer + desc.substring(main.length());
        }

        // The keyword only gates whether highlight is applied, and the title below makes the same
        // choice.
        if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
            preparedShowObj.textFromHtml = RichTextHelper.parseHtml(
                    RichTextHelper.highlight(desc)
                    , context, true);
        } else {
            preparedShowObj.textFromHtml = RichTextHelper.parseHtml(desc, context, true);
        }

        // pre parse title
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            // The topic title is preferred over the plain title. When neither is set, nothing is
            // assigned, and getView hides the title because it is empty.
            if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
                preparedShowObj.titleFromHtml = Html.fromHtml(RichTextHelper.highlight(status.getTopicTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
                preparedShowObj.titleFromHtml = Html.fromHtml(RichTextHelper.highlight(status.getTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }

        // parse source label
        preparedShowObj.sourceLabel = String.format("%s%s", context.getString(R.string.status_source),
                status.getSource());

        // parse repost status and store into prepared show object
        if (status.getRetweetedStatus() != null) {
            // The repost is prepared here whenever it exists, even if it was prepared before,
            // which is what lets getView read its prepared object unchecked.
            prepareShowObj(status.getRetweetedStatus());
        }

        // store pre parsed show obj
        status.setPreparedShowObj(preparedShowObj);

    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        // super supplies the row view. A holder is built only for a row without a tag yet, so the
        // finds run once per row view.
        convertView = super.getView(position, convertView, parent);
        final Status status = (Status) getItem(position);

        final ViewHolder holder;
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.profileImage);
            holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.vImage);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.userRemark = (TextView) convertView.findViewById(R.id.userRemark);
            holder.statusTitle = (TextView) convertView.findViewById(R.id.statusTitle);
            holder.statusText = (SnowBallTextView) convertView.findViewById(R.id.statusText);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.status_image);

            // repost holder
            holder.reUserName = (TextView) convertView.findViewById(R.id.reUserName);
            holder.reUserRemark = (TextView) convertView.findViewById(R.id.reUserRemark);
            holder.reStatusTitle = (TextView) convertView.findViewById(R.id.reStatusTitle);
            holder.reStatusText = (SnowBallTextView) convertView.findViewById(R.id.reStatusText);
            holder.reStatusImage = (ImageView) convertView.findViewById(R.id.reStatusImage);

            // On a fresh row the main image starts hidden until binding decides otherwise.
            holder.statusImage.setVisibility(View.GONE);

            holder.sourceLabel = (TextView) convertView.findViewById(R.id.source);
            holder.reStatusCommentCount = (TextView) convertView.findViewById(R.id.reStatus_comment_count);

            holder.reStatusView = convertView.findViewById(R.id.reStatusView);

            holder.recommendReason = (TextView) convertView.findViewById(R.id.recommend_reason);

            holder.createdAt = (TextView) convertView.findViewById(R.id.created_at);

            holder.statusContainer = convertView.findViewById(R.id.status_container);
            holder.reStatusContainer = convertView.findViewById(R.id.re_status_container);

            holder.likeButton = convertView.findViewById(R.id.status_like);
            holder.likeCount = (TextView) convertView.findViewById(R.id.status_like_count);

            holder.replyButton = convertView.findViewById(R.id.status_reply);
            holder.replyCount = (TextView) convertView.findViewById(R.id.status_reply_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Status.PreparedShowObj preparedShowObj = status.getPreparedShowObj();

        String avatarUrl = status.getUser().getAvatarUrl();
        // Mark 4 swaps in the recommendation layout, with the status text as the reason, and skips
        // every other binding, including avatar, like and reply.
        if (status.getMark() == 4) {
            convertView.findViewById(R.id.system_recommend).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.outside_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.status_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.reStatusView).setVisibility(View.GONE);
            holder.recommendReason.setText(status.getText());


        } else {
            // Other marks restore the normal layout, since a recycled row may last have shown a
            // mark-4 status.
            convertView.findViewById(R.id.system_recommend).setVisibility(View.GONE);
            convertView.findViewById(R.id.outside_line).setVisibility(View.GONE);
            convertView.findViewById(R.id.status_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.reStatusView).setVisibility(View.VISIBLE);
            imageLoader.displayImage(avatarUrl, holder.avatar, avatarOptions);

            if (status.getUser().verified) {
                holder.verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedIcon.setVisibility(View.GONE);
            }
            holder.userName.setText(TextFormatter.buildUserLabel(status.getUser(), status.getCreatedAt(), convertView.getWidth()));

            if (!TextUtils.isEmpty(status.getUser().remark)) {
                holder.userRemark.setText("(" + status.getUser().remark + ")");
                holder.userRemark.setVisibility(View.VISIBLE);
            } else {
                holder.userRemark.setVisibility(View.GONE);
            }

            // show status object
            Offer reward = status.getOffer();
            // With an offer, the title is rebuilt from the raw title and the amount. The cached
            // HTML title, with any highlight or topic title, then only decides whether the title
            // row shows.
            if (!TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
                if (reward != null)
                    holder.statusTitle.setText(OfferTextUtil.buildRewardText(reward.getAmount(), status.getTitle(), false));
                else
                    holder.statusTitle.setText(preparedShowObj.titleFromHtml);

                holder.statusTitle.setVisibility(View.VISIBLE);
            } else {
                holder.statusTitle.setVisibility(View.GONE);
            }

            // An offer without a title puts the reward text in front of the body, and the body
            // shows even when the prepared text is empty.
            if (reward != null && TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
                CharSequence rewardText = OfferTextUtil.buildRewardText(reward.getAmount(), null, true);
                holder.statusText.setText(TextUtils.concat(rewardText, preparedShowObj.textFromHtml));
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
                holder.statusText.setText(preparedShowObj.textFromHtml);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            holder.statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // A thumbnail shows only for a non-empty list thumbnail URL. The middle picture URL is
            // kept on the image view under its own id as the tag key.
            if (!(status.getThumbPicOnlyForStatusList() == null
                    || TextUtils.isEmpty(status.getThumbPicOnlyForStatusList()))) {
                loadThumbnail(holder.statusImage, status);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setTag(holder.statusImage.getId(), status.getMiddlePic());
            } else {
                holder.statusImage.setVisibility(View.GONE);
            }

            int commentCount = status.getCommentsCount();
            int shareCount = status.getRetweetsCount();
            int bountyCount = status.getRewardUserCount();

            // created at
            holder.createdAt.setText(formatDate(status));

            holder.sourceLabel.setText(preparedShowObj.sourceLabel);

            // Mark 2 hides the status container while the rest of the row is still bound.
            if (status.getMark() == 2) {
                holder.statusContainer.setVisibility(View.GONE);
            } else {
                holder.statusContainer.setVisibility(View.VISIBLE);
            }

            bindLikeState(holder, status);

            // A count of 0 shows the label text instead of the number.
            if (status.getCommentsCount() != 0) {
                holder.replyCount.setText(String.valueOf(status.getCommentsCount()));
            } else {
                holder.replyCount.setText(context.getText(R.string.status_comment));
            }

            // The status tag lets the asynchronous like callback tell whether this recycled row
            // still shows the same status.
            holder.likeButton.setTag(status);
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Liking needs a BaseActivity as callback host, so in any other context the
                    // click does nothing.
                    if (context instanceof BaseActivity) {
                        StatusCommentHelper.likeOrUnlikeStatus(status, status.isLiked(), new HostedCallback<JsonObject>((BaseActivity) context) {
                            @Override
                            public final void onResponse(JsonObject data) {

                                // Local state changes only after the server answers. Liked false
                                // with 3 likes becomes liked true with 4, and unliking goes back
                                // to 3.
                                status.setLiked(!status.isLiked());
                                status.setLikeCount(status.isLiked() ? status.getLikeCount() + 1 : status.getLikeCount() - 1);

                                if (holder.likeButton.getTag() == status) {
                                    bindLikeState(holder, status);
                                }

                            }

                            @Override
                            public final void onErrorResponse(RequestError err) {
                                // On failure the liked flag and the count stay as they were.
                                ErrorHandler.handleError(err);
                            }
                        });

                    }
                }
            });

            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // With no comments yet this hands off to StatusCommentHelper.openComment.
                    // Otherwise it opens the detail screen with a flag to position at the
                    // comments.
                    if (status.getCommentsCount() == 0) {
                        StatusCommentHelper.openComment(context, status, null);
                    } else {
                        Intent intent = new Intent(context, StatusDetailActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("extra_position_to_comment", true);
                        context.startActivity(intent);
                    }
                }
            });


            if (status.getRetweetedStatus() != null) {
                Status reStatus = status.getRetweetedStatus();
                // wrappedObj is non-null because prepareShowObj prepares the repost along with its
                // parent.
                Status.PreparedShowObj wrappedObj = reStatus.getPreparedShowObj();

                if (reStatus.getUser() != null) {
                    holder.reUserName.setText(reStatus.getUser().getScreenName());

                    if (!TextUtils.isEmpty(reStatus.getUser().remark)) {
                        holder.reUserRemark.setText("(" + reStatus.getUser().remark + ")");
                        holder.reUserRemark.setVisibility(View.VISIBLE);
                    } else {
                        holder.reUserRemark.setVisibility(View.GONE);
                    }
                } else {
                    // A repost without a user gets a blank name, so a recycled row shows no stale
                    // one.
                    holder.reUserName.setText("");
                    holder.reUserRemark.setVisibility(View.GONE);
                }

                Offer reOffer = reStatus.getOffer();

                // As for the main status, an offer rebuilds the repost title from the raw title
                // and the amount.
                if (!TextUtils.isEmpty(wrappedObj.titleFromHtml)) {
                    if (reOffer != null)
                        holder.reStatusTitle.setText(OfferTextUtil.buildRewardText(reOffer.getAmount(), reStatus.getTitle(), false));
                    else
                        holder.reStatusTitle.setText(wrappedObj.titleFromHtml);


                    // Mark 5 replaces the title with a fixed tag label, three spaces and the raw
                    // title. The tag span and a 14 dip size cover only the label's characters, and
                    // the text and stroke colours switch for the night theme. A null title leaves
                    // just the label and the spaces.
                    if (reStatus.getMark() == 5) {//专栏文章
                        TextView titleView = holder.reStatusTitle;
                        String title = reStatus.getTitle();
                        String magazineTitle = "专栏文章";
                        String textColor = "#aaaaaa";
                        String strokeColor = "#666666";
                        if (ThemeManager.getInstance().isNightTheme()) {
                            textColor = "#828282";
                            strokeColor = "#bbbbbb";
                        }
                        String t = magazineTitle + "   " + (title == null ? "" : title);
                        SpannableString s = new SpannableString(t);
                        s.setSpan(new TagSpan(textColor, strokeColor), 0, magazineTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(14, true), 0, magazineTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(s);
                    }

                    holder.reStatusTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.reStatusTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(wrappedObj.textFromHtml)) {
                    // Unlike the main status, the repost gets the reward prefix only when it has
                    // body text, and its text row is hidden otherwise.
                    if (reOffer != null && TextUtils.isEmpty(wrappedObj.titleFromHtml)) {
                        CharSequence rewardText = OfferTextUtil.buildRewardText(reOffer.getAmount(), null, true);
                        holder.reStatusText.setText(TextUtils.concat(rewardText, wrappedObj.textFromHtml));
                    } else {
                        holder.reStatusText.setText(wrappedObj.textFromHtml);
                    }
                    holder.reStatusText.setVisibility(View.VISIBLE);
                } else {
                    holder.reStatusText.setVisibility(View.GONE);
                }

                holder.reStatusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 0.2f);
                holder.reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 0.2f);

                if (!(reStatus.getThumbPicOnlyForStatusList() == null
                        || TextUtils.isEmpty(reStatus.getThumbPicOnlyForStatusList()))) {
                    loadThumbnail(holder.reStatusImage, reStatus);
                    holder.reStatusImage.setVisibility(View.VISIBLE);
                    holder.reStatusImage.setTag(holder.reStatusImage.getId(), reStatus.getMiddlePic());
                } else {
                    holder.reStatusImage.setVisibility(View.GONE);
                }

                // The repost's comment count is filled into the related_comments format string.
                String commentCountText = String.format(context.getString(R.string.related_comments), reStatus.getCommentsCount());
                holder.reStatusCommentCount.setText(commentCountText);
                holder.reStatusView.setVisibility(View.VISIBLE);

                // Mark 2 hides the repost container, as it does for the main status.
                if (reStatus.getMark() == 2) {
                    holder.reStatusContainer.setVisibility(View.GONE);
                } else {
                    holder.reStatusContainer.setVisibility(View.VISIBLE);
                }
            } else {

                // Rows without a repost hide the whole repost block, clearing what a recycled row
                // last showed.
                holder.reStatusView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Mirrors the liked flag in the button's selected state and shows the like count, or the label
     * text when the count is 0. The like callback reuses this to refresh a row that still matches.
     */
    private void bindLikeState(ViewHolder holder, Status status) {
        if (status.isLiked()) {
            holder.likeButton.setSelected(true);

        } else {
            holder.likeButton.setSelected(false);
        }

        if (status.getLikeCount() != 0) {
            holder.likeCount.setText(String.valueOf(status.getLikeCount()));
        } else {
            holder.likeCount.setText(context.getText(R.string.status_like));
        }
    }

    /**
     * Sizes the image view from the first recorded picture size, then loads the thumbnail into it.
     * A null or empty URL does nothing.
     */
    private void loadThumbnail(final ImageView imageView, Status status) {
        final String imageUrl = status.getThumbPicOnlyForStatusList();
        if (imageUrl == null || imageUrl.equals(""))
            return;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int widthLimit = (int) ScreenUtils.dipToPx(context, 150);
        int heightLimit = (int) ScreenUtils.dipToPx(context, 100);

        // Without a usable first size the view gets a 60 dp square. That covers no list, an empty
        // list, a null entry or a zero side.
        if (status.getPicSizes() == null || status.getPicSizes().size() <= 0 || status.getPicSizes().get(0) == null || status.getPicSizes().get(0).getHeight() == 0
                || status.getPicSizes().get(0).getWidth() == 0) {
            layoutParams.width = (int) ScreenUtils.dipToPx(context, 60);
            layoutParams.height = (int) ScreenUtils.dipToPx(context, 60);

        } else {
            PicSize oriSize = status.getPicSizes().get(0);

            // Landscape or square pictures are 100 dp tall and as wide as their aspect allows,
            // capped at 150 dp once width over height exceeds 1.5. At 100 dp = 300 px, 1200x900
            // (1.33) gives 1200*300/900 = 400 px wide, while 1600x900 (1.78) gets 150 dp.
            if (oriSize.getWidth() >= oriSize.getHeight()) {
                layoutParams.height = heightLimit;
                if ((double) oriSize.getWidth() / oriSize.getHeight() > 1.5) {
                    layoutParams.width = widthLimit;
                } else {
                    layoutParams.width = (oriSize.getWidth() * heightLimit) / oriSize.getHeight();
                }
            } else {
                // Portrait pictures mirror this: 100 dp wide and at most 150 dp tall. 600x1200
                // (ratio 2) gets 100x150 dp, and 800x1000 gets 1000*300/800 = 375 px, that is 125
                // dp, at 300 px per 100 dp.
                layoutParams.width = heightLimit;
                if ((double) oriSize.getHeight() / oriSize.getWidth() > 1.5) {
                    layoutParams.height = widthLimit;
                } else {
                    layoutParams.height = (oriSize.getHeight() * heightLimit) / oriSize.getWidth();
                }
            }

        }
        imageView.setLayoutParams(layoutParams);

        // loadImage is used, so the listener sets the bitmap on the captured view itself. The view
        // stretches with FIT_XY while loading or after a failure, then switches to FIT_START once
        // the bitmap arrives.
        imageLoader.loadImage(imageUrl, contentOptions, new SimpleImageLoadingListener() {

            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public final void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(uri, view, loadedImage);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Child views found once per row and kept in the row's tag, so rebinding a recycled row skips
     * the searches.
     */
    static final class ViewHolder {
        ImageView avatar;
        ImageView verifiedIcon;
        TextView userName;
        TextView userRemark;
        TextView statusTitle;
        SnowBallTextView statusText;
        ImageView statusImage;

        TextView reUserName;
        TextView reUserRemark;
        TextView reStatusTitle;
        SnowBallTextView reStatusText;
        ImageView reStatusImage;

        TextView sourceLabel;
        TextView reStatusCommentCount;
        View reStatusView;

        TextView recommendReason;
        TextView createdAt;
        View statusContainer;
        View reStatusContainer;

        View likeButton;
        TextView likeCount;

        View replyButton;
        TextView replyCount;
    }

    /**
     * A status without a creation date gets an empty label.
     */
    private String formatDate(Status status) {
        Date date = status.getCreatedAt();
        if (date == null)
            return "";
        return DateUtil.format(date, context);
    }

}
