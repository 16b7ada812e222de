/*
 * Shows one status and its comments in a single ListView, with the status body and a middle
 * toolbar as header views, a load-more footer, and a sticky copy of the toolbar that appears once
 * the body scrolls away. CommentPresenter drives all loading. onStart asks it for the status,
 * onStatusLoaded fills the header and then requests comments, and results return through
 * onUserLoaded, onCommentsLoaded and onCommentsPageLoaded. A local broadcast for a newly posted
 * comment edits the same adapter in place. Pressing back returns the loaded status to the caller.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.BaseActivity;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.LoggingSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.ImageOptions;
import com.sollenex.android.base.util.RichTextHelper;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;

import java.util.ArrayList;
import java.util.Locale;

public class StatusDetailActivity extends BaseActivity implements StatusDetailContract.CommentView {

  private static int visibleLimit = 3;
  /**
   * Null until a parcelable status arrives in the intent or onStatusLoaded runs, so most methods
   * below check it before touching status data.
   */
  public Status status;
  private CommentAdapter hotCommentAdapter;
  private View stickyHeader;
  private View contentHeader;
  private LinearLayout wonderfulComments;
  private Context context;
  /**
   * A value of -1 means no id was supplied; onCreate resolves it from the extras and closes the
   * screen if it stays negative.
   */
  private long statusId;
  View middleToolbar;
  private View loadingView;
  private View networkErrorView;
  ListView commentList;
  CommentAdapter commentAdapter;
  /**
   * Set in onStatusLoaded by comparing the session's current user id with the status author's id;
   * only the owner sees the view count.
   */
  private boolean isOwner;
  private View loadMoreFooter;
  /**
   * Set to true once a page arrives with no next page; the new-comment broadcast handler uses it
   * to decide whether an appended comment may be shown.
   */
  boolean hasEnded = false;
  private String source;

  @Override
  public final BasePresenter createPresenter() {
    // The presenter gets whatever value statusId holds at the moment the base class calls this
    // method.
    return new CommentPresenter(this, statusId);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_status_detail);
    setTitle(getString(R.string.title_status));
    context = this;
    // Ids are resolved in order: extra_long_id, then status_id, and finally a parcelable status
    // overrides both. For example, status_id 42 plus a Status whose id is 7 gives 7.
    statusId = getIntent().getLongExtra("extra_long_id", -1L);
    if (statusId == -1L) {
      statusId = getIntent().getLongExtra("status_id", -1L);
    }

    status = getIntent().getParcelableExtra("status");
    source = getIntent().getStringExtra("extra_source");
    if (status != null) {
      statusId = status.getStatusId();
    }

    // Any negative id finishes the activity before the broadcast subscription or any view is set
    // up.
    if (statusId < 0L) {
      finish();
      return;
    }

    // The subscription is handed to addSubscription, so the base class controls its lifetime; it
    // fires for every commentSuccess local broadcast.
    addSubscription(
        rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
            .subscribe(new LoggingSubscriber() {
              @Override public final void onNext(Object o) {
                Intent intent = (Intent) o;
                final Comment comment = intent.getParcelableExtra("extra_comment");
                if (status != null) {
                  // Builds an empty adapter if none is attached yet, so the insertion logic below
                  // always has a list to work on.
                  if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(StatusDetailActivity.this);
                    commentAdapter.statusId = status.getStatusId();
                    commentAdapter.setItems(new ArrayList<Comment>());
                    commentList.setAdapter(commentAdapter);
                  }
                  // Where the new comment goes depends on the presenter's sortType. With 0 it is
                  // inserted at the top. Otherwise it is appended only when hasEnded is true;
                  // while more pages remain, the list is left unchanged. A null comment or an
                  // empty adapter instead triggers a full reload through the presenter.
                  if (comment != null && commentAdapter.getCount() != 0) {
                    if (((CommentPresenter) presenter).sortType == 0) {
                      commentAdapter.getItems().add(0, comment);
                    } else if (hasEnded) {
                      commentAdapter.getItems().add(comment);
                    }
                    commentAdapter.notifyDataSetChanged();
                  } else {
                    middleToolbar.setVisibility(View.VISIBLE);
                    ((CommentPresenter) presenter).loadComments();
                  }
                  // The empty-state footer is dropped as soon as at least one comment exists.
                  if (commentList.findViewById(R.id.empty_view) != null) {
                    removeEmptyView();
                  }
                  // The stored count is raised by one locally, without asking the server for a new
                  // total.
                  status.setCommentsCount(status.getCommentsCount() + 1);
                  scrollToComment();
                }
              }
            }));

    loadingView = findViewById(R.id.status_loading);
    networkErrorView = findViewById(R.id.network_error);
    stickyHeader = findViewById(R.id.sticky_header);

    // Setting even a null click listener marks the view clickable, so taps on the sticky header
    // are consumed instead of reaching the list row underneath.
    stickyHeader.setOnClickListener(null);

    commentList = (ListView) findViewById(R.id.comment_list);

    commentList.setOnScrollListener(scrollListener);

    LayoutInflater layoutInflater = LayoutInflater.from(this);
    // Both headers are inflated against the list without attaching, so they receive list layout
    // params. Their order matters: scrollToComment's setSelection(1) targets the middle toolbar as
    // the second header.
    contentHeader = layoutInflater.inflate(R.layout.cmy_status_detail_content, commentList, false);
    middleToolbar =
        layoutInflater.inflate(R.layout.cmy_status_detail_middle_toolbar, commentList, false);
    commentList.addHeaderView(contentHeader);
    commentList.addHeaderView(middleToolbar);
    loadMoreFooter =
        layoutInflater.inflate(R.layout.widget_list_load_more, commentList, false);
    // Tapping the footer and reaching the bottom while scrolling both go through the same
    // listener, which ignores requests while one is in flight.
    loadMoreFooter.setOnClickListener(loadMoreClickListener);
    commentList.addFooterView(loadMoreFooter);

    wonderfulComments = (LinearLayout) findViewById(R.id.wonderful_comments);

    // Headers and the footer are added before setAdapter, which older platform versions require.
    commentAdapter = new CommentAdapter(this);
    commentAdapter.statusId = statusId;
    commentList.setAdapter(commentAdapter);

    // status may still be null here, in which case these calls do nothing visible; onStatusLoaded
    // runs them again once data arrives.
    updateCounts(stickyHeader);
    updateCounts(middleToolbar);
    bindActions();

    final View theme = findViewById(R.id.public_timeline_statement);
    // The flag lives on the ThemeManager singleton, so the statement appears once per process and
    // is hidden again after 2000 ms.
    if (!ThemeManager.getInstance().statementShown) {
      theme.setVisibility(View.VISIBLE);
      ThemeManager.getInstance().statementShown = true;
      theme.postDelayed(new Runnable() {
        @Override public void run() {
          theme.setVisibility(View.GONE);
        }
      }, 2000L);
    }

    EventTracker.track(27000, 1);
  }

  @Override public void onStart() {
    super.onStart();
    // onStart runs on every return to the foreground, so unless the presenter was restored the
    // status is fetched again each time, passing along the source extra.
    if (!presenterRestored) {
      ((CommentPresenter) presenter).loadStatus(source);
    }
  }

  /**
   * Runs from both onCreate and onStatusLoaded; each call replaces the click listeners, so the
   * like handler always works on the current status field.
   */
  private void bindActions() {
    TextView writeComment = (TextView) findViewById(R.id.status_write_comment);
    writeComment.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EventTracker.track(27000, 3);
        StatusCommentHelper.openComment(context, status, null);
      }
    });

    final View likeButton = findViewById(R.id.status_like);
    final TextView likeCountView = (TextView) findViewById(R.id.status_like_count);
    updateLikeState(likeButton, likeCountView, status);
    likeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (status != null) {
          EventTracker.track(27000, 2);
          // Sends the current liked state so the helper can choose like or unlike. On success the
          // flag flips and the count moves with it, so liked false with count 10 becomes liked
          // true with count 11. Errors leave the state untouched.
          StatusCommentHelper.likeOrUnlikeStatus(status, status.isLiked(),
              new HostedCallback(StatusDetailActivity.this) {
                @Override public void onResponse(Object info) {
                  status.setLiked(!status.isLiked());
                  status.setLikeCount(
                      status.isLiked() ? status.getLikeCount() + 1 : status.getLikeCount() - 1);
                  updateLikeState(likeButton, likeCountView, status);
                }

                @Override public void onErrorResponse(RequestError error) {
                  ErrorHandler.handle(error);
                }
              });
        }
      }
    });
  }

  /**
   * Does nothing while the field status is null; otherwise the selected state drives the button's
   * look and the count text is rewritten.
   */
  private void updateLikeState(View likeButton, TextView likeCount, Status status) {
    if (this.status != null) {
      if (status.isLiked()) {
        likeButton.setSelected(true);
      } else {
        likeButton.setSelected(false);
      }
      likeCount.setText(String.valueOf(status.getLikeCount()));
    }
  }

  /**
   * The sticky header and the middle toolbar share the same child ids, so this is called once per
   * container. It hides the reward block and writes "label count · " texts, using compact number
   * formatting for both counts.
   */
  private void updateCounts(View container) {
    if (status != null) {
      View retweetCommentCountView = container.findViewById(R.id.retweet_comment_count_view);
      View rewardContainer = container.findViewById(R.id.offer_reward_container);
      TextView commentCount = (TextView) retweetCommentCountView.findViewById(R.id.comment_count);
      TextView retweetCount = (TextView) retweetCommentCountView.findViewById(R.id.retweet_count);

      rewardContainer.setVisibility(View.GONE);
      retweetCommentCountView.setVisibility(View.VISIBLE);
      String comment =
          String.format("%s %s · ", getString(R.string.status_comment),
              TextFormatter.formatCompactCount(status.getCommentsCount()));
      String retweet =
          String.format("%s %s · ", getString(R.string.status_repost),
              TextFormatter.formatCompactCount(status.getRetweetsCount()));

      commentCount.setText(comment);
      retweetCount.setText(retweet);
    }
  }

  /**
   * Called after comments appear; it is a no-op when no empty-state footer was added.
   */
  final void removeEmptyView() {
    View view = commentList.findViewById(R.id.empty_view);
    if (view != null) {
      commentList.removeFooterView(view);
    }
  }

  // Pads the list with a footer so that the comments can scroll up under the sticky toolbar.
  private void updateBottomSpace(View tempSpaceView) {
    int headerHeight;

    View headerTabView = commentList.findViewById(R.id.middle_tool_bar);
    headerHeight = headerTabView.getHeight();

    // Sums the heights of the visible comment rows between headers and footers. As soon as they
    // fill the list height minus the toolbar height, the comments can already scroll under the
    // toolbar and no spacer is needed.
    int startIndex = commentList.getHeaderViewsCount();
    int listViewHeight = 0;
    for (int itemIndex = startIndex;
        itemIndex < commentList.getChildCount() - commentList.getFooterViewsCount(); itemIndex++) {
      listViewHeight += commentList.getChildAt(itemIndex).getHeight();
      if (listViewHeight >= commentList.getHeight() - headerHeight) {
        return;
      }
    }

    // The spacer covers the remaining gap. Example: list 1000 px, toolbar 100 px, rows 300 px,
    // bottom padding 0 gives a 600 px footer.
    int temSpaceHeight =
        commentList.getHeight() - headerHeight - listViewHeight - commentList.getPaddingBottom();
    // When no view is passed in, a new non-selectable footer is created; either way it receives
    // the bottom-space id, which stops onScroll from adding a second one.
    if (tempSpaceView == null) {
      tempSpaceView = new View(this);
      commentList.addFooterView(tempSpaceView, null, false);
    }

    tempSpaceView.setId(R.id.status_detail_bottom_space);
    tempSpaceView.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, temSpaceHeight));
  }

  /**
   * A null user leaves the header untouched. Otherwise it loads the rounded avatar and the screen
   * name, and shows the remark in parentheses only when it is non-empty.
   */
  @Override public final void onUserLoaded(User statusUser) {
    if (statusUser == null) {
      return;
    }

    ImageView imageView = ((ImageView) contentHeader.findViewById(R.id.profileImage));

    loadImage(imageView, statusUser.getProfileDefaultImageUrl());
    ((TextView) contentHeader.findViewById(R.id.userName)).setText(statusUser.getScreenName());

    TextView userRemarkTextView = ((TextView) contentHeader.findViewById(R.id.userRemark));
    if (!TextUtils.isEmpty(statusUser.remark)) {
      userRemarkTextView.setText(String.format(Locale.CHINA, "(%s)", statusUser.remark));
      userRemarkTextView.setVisibility(View.VISIBLE);
    } else {
      userRemarkTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces the held status, refreshes both count bars, rebinds actions and recomputes ownership.
   * It finishes by requesting comments, so comments are only loaded after the status is known.
   */
  @Override public final void onStatusLoaded(Status status) {
    this.status = status;

    updateCounts(stickyHeader);
    updateCounts(middleToolbar);
    bindActions();
    // Relies on the loaded status always carrying a user; a null user would throw here.
    isOwner = SessionManager.getInstance().getCurrentUserId() == status.getUser().userId;

    loadingView.setVisibility(View.GONE);
    networkErrorView.setVisibility(View.GONE);

    final View statusViewCountView = contentHeader.findViewById(R.id.status_view_count);
    if (isOwner) {
      statusViewCountView.setVisibility(View.VISIBLE);
      TextView viewCountTextView =
          (TextView) statusViewCountView.findViewById(R.id.view_count);
      viewCountTextView.setText(TextFormatter.formatCompactCount(this.status.getViewCount()));
    } else {
      statusViewCountView.setVisibility(View.GONE);
    }

    // With an empty title the title view keeps whatever visibility the layout gives it.
    if (!TextUtils.isEmpty(status.getTitle())) {
      final TextView title = (TextView) contentHeader.findViewById(R.id.statusTitle);
      title.setText(status.getTitle());
      title.setText(RichTextHelper.formatForView(status.getTitle(), this, title));
      title.setVisibility(View.VISIBLE);
      // setLetterSpacing exists only from Lollipop onward, so older devices keep default spacing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        title.setLetterSpacing(0.05f);
      }
    }

    final StatusDetailTextView text =
        (StatusDetailTextView) contentHeader.findViewById(R.id.statusText);
    text.setVisibility(View.VISIBLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      text.setLetterSpacing(-0.05f);
    }

    text.setText(RichTextHelper.formatForView(status.getText(), this, text));
    // Overriding canSelectArbitrarily to return true keeps the body text selectable while links
    // stay clickable.
    text.setMovementMethod(new LinkMovementMethod() {
      @Override
      public boolean canSelectArbitrarily() {
        return true;
      }
    });

    ((TextView) contentHeader.findViewById(R.id.created_at)).setText(
        DateUtil.formatTime(status.getCreatedAt(), this));
    ((TextView) contentHeader.findViewById(R.id.source)).setText(
        String.format("%s%s", getString(R.string.status_source), status.getSource()));

    PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    final TextView reUserName = (TextView) contentHeader.findViewById(R.id.reUserName);
    final TextView reStatusTitle = (TextView) contentHeader.findViewById(R.id.reStatusTitle);
    final SnowBallTextView reStatusText =
        (SnowBallTextView) contentHeader.findViewById(R.id.reStatusText);

    final ImageView reStatusImage = (ImageView) contentHeader.findViewById(R.id.reStatusImage);
    TextView reStatusCommentCount =
        (TextView) contentHeader.findViewById(R.id.reStatus_comment_count);
    final View reStatusView = contentHeader.findViewById(R.id.reStatusView);

    // The embedded reposted status is filled only when present; otherwise the whole block is
    // hidden.
    if (status.getRetweetedStatus() != null) {
      final Status retweetedStatus = status.getRetweetedStatus();

      reUserName.setText(retweetedStatus.getUser().getScreenName());
      final TextView reUserRemark = ((TextView) contentHeader.findViewById(R.id.reUserRemark));
      if (!TextUtils.isEmpty(retweetedStatus.getUser().remark)) {
        reUserRemark.setText(String.format(Locale.CHINA, "(%s)", retweetedStatus.getUser().remark));
        reUserRemark.setVisibility(View.VISIBLE);
      } else {
        reUserRemark.setVisibility(View.GONE);
      }
      Offer offer = retweetedStatus.getOffer();
      // Title priority: an offer with a title shows reward text, a plain title is rendered as
      // HTML, and no title hides the view.
      if (offer != null && !TextUtils.isEmpty(retweetedStatus.getTitle())) {
        reStatusTitle.setVisibility(View.VISIBLE);
        reStatusTitle.setText(
            TextFormatter.buildRewardText(offer.getAmount(), retweetedStatus.getTitle(), false));
      } else if (!TextUtils.isEmpty(retweetedStatus.getTitle())) {
        reStatusTitle.setText(Html.fromHtml(retweetedStatus.getTitle()));
        reStatusTitle.setVisibility(View.VISIBLE);
      } else {
        reStatusTitle.setVisibility(View.GONE);
      }

      reStatusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);

      String description = retweetedStatus.getDescription();
      boolean hasDescription = description != null && !TextUtils.isEmpty(description.trim());

      // The reward prefix is put before the description only when there is an offer and no title.
      // This way the amount appears once, either in the title or in the text.
      if (hasDescription && offer != null && TextUtils.isEmpty(retweetedStatus.getTitle())) {
        reStatusText.setText(TextUtils.concat(
            TextFormatter.buildRewardText(offer.getAmount(), null, true),
            RichTextHelper.formatText(description, this, false)));
        reStatusText.setVisibility(View.VISIBLE);
      } else if (hasDescription) {
        reStatusText.setText(description);
        reStatusText.setVisibility(View.VISIBLE);
      } else {
        reStatusText.setVisibility(View.GONE);
      }

      reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);

      // Both a null and an empty thumbnail URL hide the image instead of loading a placeholder.
      if (retweetedStatus.getAndThumbPic() == null || TextUtils.isEmpty(
          retweetedStatus.getAndThumbPic())) {
        reStatusImage.setVisibility(View.GONE);
      } else {
        loadImage(reStatusImage, retweetedStatus.getAndThumbPic());
        reStatusImage.setVisibility(View.VISIBLE);
      }

      reStatusCommentCount.setText(
          String.format(getString(R.string.related_comments), retweetedStatus.getCommentsCount()));
      // Opens another instance of this screen with the reposted status as a parcel; that parcel's
      // id overrides any other id in its onCreate.
      reStatusView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(StatusDetailActivity.this, StatusDetailActivity.class);
          intent.putExtra("status", retweetedStatus);
          startActivity(intent);
        }
      });
      reStatusView.setVisibility(View.VISIBLE);

      View reContainer = reStatusView.findViewById(R.id.re_status_container);
      // When getMark() returns 2, the inner container is hidden while the outer reposted view
      // stays visible.
      if (retweetedStatus.getMark() == 2) {
        reContainer.setVisibility(View.GONE);
      } else {
        reContainer.setVisibility(View.VISIBLE);
      }
    } else {
      reStatusView.setVisibility(View.GONE);
    }

    middleToolbar.setVisibility(View.VISIBLE);

    ((CommentPresenter) presenter).loadComments();
  }

  /**
   * A non-empty list rebuilds the block from scratch by asking a fresh adapter for each row view
   * without recycling. A null or empty list hides the block.
   */
  @Override public final void onCommentsLoaded(ArrayList<Comment> comments) {
    if (comments != null && comments.size() != 0) {
      wonderfulComments.setVisibility(View.VISIBLE);
      hotCommentAdapter = new CommentAdapter(StatusDetailActivity.this);
      hotCommentAdapter.setItems(comments);
      hotCommentAdapter.statusId = statusId;
      TextView hotCommentsTitle = (TextView) wonderfulComments.findViewById(R.id.wonderful_comments_header);
      hotCommentsTitle.setText(getString(R.string.status_hot_comment));

      ViewGroup wonderfulCommentsList = (ViewGroup) wonderfulComments.findViewById(R.id.wonderful_comments_list);
      wonderfulCommentsList.removeAllViews();
      for (int k = 0; k < hotCommentAdapter.getCount(); k++) {
        wonderfulCommentsList.addView(hotCommentAdapter.getView(k, null, (ViewGroup) contentHeader));
      }
    } else {
      wonderfulComments.setVisibility(View.GONE);
    }
  }

  /**
   * A null or empty URL returns early and leaves the current image. Otherwise it uses RGB_565,
   * exact scaling, a 36 dp corner radius, and one default drawable for the loading, failed and
   * empty-URI states.
   */
  private void loadImage(ImageView imageView, String imageUrl) {
    if (imageUrl == null || imageUrl.equals("")) {
      return;
    }

    DisplayImageOptions options = ImageOptions.builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .showImageOnFail(R.drawable.user_profile_male_default_small)
        .showImageForEmptyUri(R.drawable.user_profile_male_default_small)
        .showImageOnLoading(R.drawable.user_profile_male_default_small)
        .displayer(
            new RoundedBitmapDisplayer((int) ScreenUtils.dipToPx(this, 36.0F)))
        .build();
    ImageOptions.ImageLoadListener listener = new ImageOptions.ImageLoadListener();
    ImageLoader.getInstance().displayImage(imageUrl, imageView, options, listener);
  }

  /**
   * On any scroll-state change, if the load-more footer is attached and the last position is
   * visible, it reuses the footer's click listener to fetch the next page.
   */
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override public final void onScrollStateChanged(AbsListView view, int scrollState) {
      View loadMore = view.findViewById(R.id.widget_load_more);
      if (loadMore != null) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
          loadMoreClickListener.onClick(loadMore);
        }
      }
    }

    @Override public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // The sticky toolbar appears once the first visible position is past the content header
      // while the middle toolbar is shown. It hides again when the list returns to position 0.
      View stickyHeader = findViewById(R.id.sticky_header);
      if (stickyHeader != null) {
        if (firstVisibleItem > 0 && stickyHeader.getVisibility() == View.GONE
            && middleToolbar.getVisibility() == View.VISIBLE) {
          stickyHeader.setVisibility(View.VISIBLE);
        } else if (firstVisibleItem == 0 && stickyHeader.getVisibility() == View.VISIBLE) {
          findViewById(R.id.sticky_header).setVisibility(View.GONE);
        }

        final boolean hasTempSpace =
            commentList.findViewById(R.id.status_detail_temp_bottom_space) != null;
        boolean hasCreatedTempSpace = false;
        // A spacer is added only when the list is at the top, its last item is visible (everything
        // fits on screen), at least one non-header row is laid out, no spacer exists yet, and the
        // adapter has comments.
        if ((firstVisibleItem == 0)
            && (commentList.getLastVisiblePosition() == (totalItemCount - 1))
            && (commentList.getChildCount() > commentList.getHeaderViewsCount())
            && commentList.findViewById(R.id.status_detail_bottom_space) == null
            && commentAdapter.getCount() > 0) {
          if (hasTempSpace) {
            updateBottomSpace(commentList.findViewById(R.id.status_detail_temp_bottom_space));
            hasCreatedTempSpace = true;
          } else {
            updateBottomSpace(null);
          }
        }

        // If the last non-footer row ends above the list's bottom edge, the temporary spacer is
        // removed, unless this same pass just resized it.
        if (hasTempSpace && !hasCreatedTempSpace && commentList.getChildCount() > 0
            && commentList.getChildCount() > commentList.getFooterViewsCount()) {
          boolean hasSpace;
          View lastChild =
              commentList.getChildAt(commentList.getChildCount() - 1 - commentList.getFooterViewsCount());
          hasSpace = commentList.getHeight() - lastChild.getBottom() > 0;
          if (hasSpace) {
            if (commentList.findViewById(R.id.status_detail_temp_bottom_space) != null) {
              View view1 = commentList.findViewById(R.id.status_detail_temp_bottom_space);
              commentList.removeFooterView(view1);
            }
          }
        }
      }
    }
  };

  /**
   * Position 1 is the middle toolbar header, so the comments start at the top and the sticky copy
   * is forced visible right away.
   */
  final void scrollToComment() {
    commentList.setSelection(1);
    View stickyHeader = findViewById(R.id.sticky_header);
    if (stickyHeader != null) {
      stickyHeader.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Resets the footer first. Setting the progress back to INVISIBLE is what allows
   * loadMoreClickListener to issue the next request.
   */
  @Override public final void onCommentsPageLoaded(ArrayList<Comment> items, boolean hasNextPage) {
    if (loadMoreFooter != null) {
      loadMoreFooter.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
      TextView loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.load_more_text);
      loadMoreText.setText(R.string.tap_more);
    }
    // For a null or empty page the adapter is cleared and the load-more footer dropped. The empty
    // view is added once, and any bottom spacer is removed first so the empty view sits directly
    // under the headers.
    if (items == null || items.size() == 0) {
      commentAdapter.setItems(items);
      commentAdapter.notifyDataSetChanged();
      commentList.removeFooterView(loadMoreFooter);
      if (commentList.findViewById(R.id.empty_view) == null) {
        View emptyView = View.inflate(this, R.layout.widget_empty_view, null);
        int mMinHeight = getResources().getDimensionPixelOffset(R.dimen.empty_view_min_height);
        emptyView.setLayoutParams(
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mMinHeight));
        View emptyspace = commentList.findViewById(R.id.status_detail_bottom_space);
        if (emptyspace != null) {
          commentList.removeFooterView(emptyspace);
        }
        commentList.addFooterView(emptyView, null, false);
      }
    } else {
      removeEmptyView();
      // Without a next page, hasEnded is set and the footer goes away. With one, the footer is
      // re-added only if the list has no footers at all.
      if (!hasNextPage) {
        hasEnded = true;
        commentList.removeFooterView(loadMoreFooter);
      } else if (commentList.getFooterViewsCount() == 0) {
        commentList.addFooterView(loadMoreFooter);
      }

      // A single comment flagged as an answer hides the middle toolbar and is not put into the
      // adapter.
      if (items.size() == 1 && items.get(0).isAnswer()) {
        middleToolbar.setVisibility(View.GONE);
      } else {
        commentAdapter.setItems(items);
        commentAdapter.notifyDataSetChanged();
        // The scroll request in the intent is honoured once and then cleared, so later pages or
        // reloads do not jump again.
        if (getIntent().getBooleanExtra("extra_position_to_comment", false)) {
          scrollToComment();
          getIntent().putExtra("extra_position_to_comment", false);
        }
      }
    }
  }

  /**
   * Shows the error view and makes a tap on it retry the status load with the same source.
   */
  @Override public final void onLoadFailed() {
    networkErrorView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.GONE);
    networkErrorView.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        ((CommentPresenter) presenter).loadStatus(source);
      }
    });
  }

  private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
    @Override public final void onClick(View v) {
      View progress = v.findViewById(R.id.load_more_progress);
      // An INVISIBLE progress view means no request is pending; making it VISIBLE after the
      // request blocks duplicate loads until onCommentsPageLoaded resets it.
      if (progress.getVisibility() == View.INVISIBLE) {
        CommentPresenter p = (CommentPresenter) presenter;
        p.loadNextComments();
        progress.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * When a status was loaded, it is returned with result code 5 so the caller can pick up changed
   * likes or counts; otherwise no result is set.
   */
  @Override public void onBackPressed() {
    if (status != null) {
      Intent intent = new Intent();
      intent.putExtra("back_status", status);
      setResult(5, intent);
    }
    super.onBackPressed();
  }
}
