package com.sollenex.android.community;

import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.net.parser.PagedResponse;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Callback for a further page of comments; appends to the presenter's list. The presenter's
 * `comments` must be non-null first, so loadComments must have run.
 */
final class CommentPresenter$2 extends HostedCallback<PagedResponse<Comment>> {

    CommentPresenter$2(CommentPresenter presenter, LifecycleHost host) {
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
                    // Checking against the whole accumulated list keeps a comment that arrives on
                    // two pages from showing twice.
                    if (j.isBlocked() || presenter.comments.contains(j)) {
                        hasNew.remove();
                    }
                }

                presenter.comments.addAll(newDatas);
                // The full accumulated list is passed each time, not just this page.
                presenter.view.onCommentsPageLoaded(presenter.comments, listPagedResponse.page < listPagedResponse.maxPage);
            }
    }

    @Override
    public final void onErrorResponse(RequestError err) {
        ErrorHandler.handleError(err);
    }


}
