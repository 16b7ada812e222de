package com.sollenex.android.community;

import com.sollenex.android.account.model.User;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

public interface StatusListener {

  static interface BaseListener extends BasePresenter2 { }


  /**
   * Callbacks for a status view: the loaded status, comment lists or pages, completion, and
   * errors.
   */
  static interface CommentListener {
    void onStatusLoaded(Status status);

    void onComplete();

    void onCommentsLoaded(ArrayList<Comment> excellentComments);

    void onError(User user);

    void onCommentsPageLoaded(ArrayList<Comment> comments, boolean loadMore);

  }
}
