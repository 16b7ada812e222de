package com.sollenex.android.common.ui.pulltorefresh;

/**
 * The same contract as EmptyViewAware under the name other inner lists implement.
 */
public interface EmptyViewMethodAccessor extends EmptyViewAware {
}
