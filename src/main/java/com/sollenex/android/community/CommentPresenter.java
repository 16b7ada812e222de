/*
 * Loads one status and its comment pages for a detail screen and passes them to the view.
 * loadStatus fetches the status, reports its user and then the status, and retries on error
 * through a counter shared by all its calls. loadComments starts a fresh list and pairs the first
 * regular page with an excellent-comments request through an Rx zip, so both answers are handled
 * together. loadNextComments asks for the following page, and MoreCommentsCallback merges it. Both
 * merge paths drop blocked comments and comments already listed, so `comments` and `page` are the
 * shared state, and loadComments must run before a next page is merged.
 */
package com.sollenex.android.community;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.net.parser.PagedResponse;
import com.sollenex.android.stock.RxRequestListener;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public final class CommentPresenter implements StatusDetailContract.Presenter {
    StatusDetailContract.CommentView view;
    StatusDetailActivity activity;
    /**
     * Counts consecutive retries of loadStatus across all its calls, and goes back to 0 only after
     * the retries run out.
     */
    int retryCount = 0;
    long statusId;
    /**
     * The last comment page asked for, starting at 1.
     */
    int page = 1;
    int sortType = 0;
    /**
     * The merged comment list handed to the view. It stays null until loadComments creates it.
     */
    ArrayList<Comment> comments;

    public CommentPresenter(@NonNull StatusDetailContract.CommentView view, long id) {
        this.view = view;
        // The cast means the view passed in must be a StatusDetailActivity, which also serves as
        // callback host and preferences context.
        this.activity = (StatusDetailActivity) view;
        statusId = id;
        // The saved "comment_sort" preference, or 0 when none is saved, is sent with every
        // comments request.
        sortType = PreferenceManager.getDefaultSharedPreferences(activity).getInt("comment_sort", 0);
    }

    @Override
    public final void start() {

    }

    @Override
    public final void destroy() {

    }

    public final void loadStatus(final String source) {
        CommunityApi.getInstance().loadStatus(statusId, new HostedCallback<Status>(activity) {
            @Override
            public final void onResponse(Status status) {
                view.onUserLoaded(status.getUser());
                view.onStatusLoaded(status);
            }

            @Override
            public final void onErrorResponse(RequestError err) {
                // Each failure below 3 reloads at once: failures one to three raise the count to
                // 1, 2 and 3, and the fourth resets it to 0 and reports, so a round makes at most
                // four requests.
                if (retryCount < 3) {
                    retryCount++;
                    loadStatus(source);
                } else if (retryCount == 3) {
                    retryCount = 0;
                    ErrorHandler.handleError(err);
                    view.onLoadFailed();
                }
            }
        }, source);
    }

    /**
     * Asks for the page after the current one; MoreCommentsCallback appends it to `comments`.
     */
    public final void loadNextComments() {
        // The pre-increment means that from page 1 this asks for page 2, and page stays 2 unless
        // the error path steps it back.
        CommunityApi.getInstance().getComments(statusId, ++page, sortType, "status", new MoreCommentsCallback(this, activity));
    }

    public final void loadComments() {
        // A new list drops comments from any earlier load, but page is not reset here.
        comments = new ArrayList<>();
        RxRequestListener<PagedResponse<Comment>> commentsListener = new RxRequestListener<>(activity);
        RxRequestListener<PagedResponse<Comment>> wonderfulListener = new RxRequestListener<>(activity);
        // zip calls the combiner only after both listeners have emitted.
        Observable.zip(commentsListener.observable(), wonderfulListener.observable(),
                new Func2<PagedResponse<Comment>, PagedResponse<Comment>, Object>() {
                    @Override
                    public final Object call(PagedResponse<Comment> listPagedResponse, PagedResponse<Comment> wonderfulCommentPagedResponse) {
                        // Excellent comments reach the view unfiltered and before the regular
                        // page.
                        if (wonderfulCommentPagedResponse != null) {
                            view.onCommentsLoaded(wonderfulCommentPagedResponse.list);
                        }
                        if (listPagedResponse != null) {
                            ArrayList<Comment> newDatas = listPagedResponse.list;
                            Iterator<Comment> hasNew = newDatas.iterator();
                            while (hasNew.hasNext()) {
                                Comment j = hasNew.next();
                                // Removing through the iterator edits the response list in place,
                                // and contains judges duplicates by Comment's equals.
                                if (j.isBlocked() || comments.contains(j)) {
                                    hasNew.remove();
                                }
                            }
                            comments.addAll(newDatas);
                            // More pages remain while page is below maxPage: page 2 of 5 passes
                            // true, and page 5 of 5 passes false.
                            view.onCommentsPageLoaded(comments, listPagedResponse.page < listPagedResponse.maxPage);
                        }

                        return null;
                    }
                })
                .subscribe(new Action1<Object>() {

                    @Override
                    public final void call(Object s) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public final void call(Throwable throwable) {
                        // An error from either request ends the zip and goes only to the error
                        // handler, so the view gets no callback.
                        ErrorHandler.handleError(throwable);
                    }
                });

        CommunityApi.getInstance().getComments(statusId, page, sortType, "status", commentsListener);
        CommunityApi.getInstance().getExcellentComments(statusId, 5L, 1, wonderfulListener);
    }

    /**
     * Static, so it reaches the presenter only through the reference it is given. It merges a next
     * page the same way loadComments merges the first.
     */
    static final class MoreCommentsCallback extends HostedCallback<PagedResponse<Comment>> {

        MoreCommentsCallback(CommentPresenter presenter, LifecycleHost host) {
            super(host);
            this.presenter = presenter;
        }

        private final CommentPresenter presenter;

        @Override
        public final void onResponse(PagedResponse<Comment> listPagedResponse) {
                if (listPagedResponse != null) {
                    ArrayList<Comment> newDatas = listPagedResponse.list;
                    Iterator<Comment> hasNew = newDatas.iterator();
                    while (hasNew.hasNext()) {
                        Comment j = hasNew.next();
                        if (j.isBlocked() || presenter.comments.contains(j)) {
                            hasNew.remove();
                        }
                    }

                    presenter.comments.addAll(newDatas);
                    presenter.view.onCommentsPageLoaded(presenter.comments, listPagedResponse.page < listPagedResponse.maxPage);
                }
        }

        @Override
        public final void onErrorResponse(RequestError err) {
            // The page was counted on when it was asked for; a failed one is asked for again next,
            // and the list is handed back as it was so that its load-more row answers again.
            presenter.page--;
            presenter.view.onCommentsPageLoaded(presenter.comments, true);
            ErrorHandler.handleError(err);
        }


    }
}
