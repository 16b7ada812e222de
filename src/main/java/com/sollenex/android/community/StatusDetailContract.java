package com.sollenex.android.community;

import com.sollenex.android.account.model.User;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

public interface StatusDetailContract {

  static interface Presenter extends BasePresenter { }


  /**
   * Callbacks for a status view: the loaded status and its author, comment lists or pages, and a
   * failed load.
   */
  static interface CommentView {
    void onStatusLoaded(Status status);

    void onLoadFailed();

    void onCommentsLoaded(ArrayList<Comment> excellentComments);

    void onUserLoaded(User user);

    void onCommentsPageLoaded(ArrayList<Comment> comments, boolean loadMore);

  }
}
