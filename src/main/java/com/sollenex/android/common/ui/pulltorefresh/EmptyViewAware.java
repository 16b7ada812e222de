package com.sollenex.android.common.ui.pulltorefresh;

import android.view.View;

/**
 * Implemented by the inner lists of the pull-to-refresh views, so the wrapper can reach the
 * list's own setEmptyView even where the list overrides it.
 */
public interface EmptyViewAware {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
