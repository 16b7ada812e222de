/*
 * Runs a keyword search over status posts, optionally limited to one stock symbol, and shows the
 * matches in a paged list with the keyword highlighted. Typing in the search box schedules a
 * delayed search, and a tab picks between the hot and new result sets, which changes the sort
 * order sent to the server. The list controller receives this activity as its paging callback, so
 * its loads come back here through onPullToRefresh and onLoadMore. Those two methods share mPage,
 * mKeyword, mSymbol and mOrderBy with the text watcher and the tab listener, which must set the
 * keyword and order before search() starts a load.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.community.CommunityApi;
import com.sollenex.android.community.PagedListContract;
import com.sollenex.android.community.StatusAdapter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.StatusListController;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;

import java.util.ArrayList;

public class StatusSearchActivity extends ThemedActivity implements PagedListContract.PagedListCallback<Status> {

    /**
     * Read as an int: 1 opens the hot tab, and any other value, or no extra at all (default 2),
     * opens the new tab.
     */
    public static final String EXTRA_STATUS_TYPE = "extra_status_type";
    public static final String EXTRA_SYMBOL = "extra_symbol";
    public static final String SOURCE_ALL = "all";

    public static final String ORDER_BY_TIME = "time";
    public static final String ORDER_BY_ALPHA = "alpha";

    /**
     * Used both as the controller's page size and as the count asked of the search API, so the two
     * agree on page length.
     */
    public static final int ONCE_REQUEST_COUNT = 10;

    /**
     * Debounce delay in milliseconds. Typing three characters quickly posts a runnable for each,
     * but each post first removes the previous one, so only one search runs, 400 ms after the last
     * keystroke.
     */
    private static final int SEARCH_DELAY = 400;

    private EditText mSearchInput;
    private ImageView mClearTextButton;
    public String newTypeString;
    public String hotTypeString;
    private String mSearchStatusType;
    private String mSymbol;
    private String mKeyword;
    private String mOrderBy;
    private StatusListController mListView;
    private Handler mHandler = new Handler();
    private Runnable mSearchRunnable;
    /**
     * One-based page index. onPullToRefresh resets it to 1 and onLoadMore advances it before each
     * request.
     */
    private int mPage = 1;
    protected RelativeLayout mEmptyLayout;
    private StatusAdapter mStatusListAdapter;

    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before == 0) {
                mKeyword = s.toString();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            // Trimming means input of only spaces becomes empty, which hides the clear button and
            // schedules no search.
            String keyword = editable.toString().trim();
            mKeyword = keyword;
            if (keyword.length() > 0) {
                mClearTextButton.setVisibility(View.VISIBLE);
                // Removing the pending runnable before posting a new one keeps at most one queued
                // search on this handler.
                mHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = new Runnable() {

                    @Override
                    public void run() {
                        search();
                    }
                };
                mHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
            } else {
                mClearTextButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_search_stock_status);
        mSearchInput = (EditText) findViewById(R.id.search_input_text);
        mSearchInput.setTextSize(14);
        mSearchInput.setSingleLine(true);
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.setImeActionLabel(getString(R.string.common_search), EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.addTextChangedListener(mTextWatcher);
        // Drops anything still queued on this handler, so no earlier search callback runs against
        // the new screen.
        mHandler.removeCallbacksAndMessages(null);

        mSearchInput.requestFocus();

        mClearTextButton = (ImageView)findViewById(R.id.clear_text);
        mClearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides the clear button through its
                // empty-keyword branch.
                mSearchInput.setText("");
                mSearchInput.clearComposingText();
            }
        });

        hotTypeString = getString(R.string.stock_tab_hot_posts);
        newTypeString = getString(R.string.stock_tab_new_posts);
        mSearchStatusType = newTypeString;

        SimpleTabIndicator tabIndicator = (SimpleTabIndicator) findViewById(R.id.tab_indicator_view);
        String[] titles = {hotTypeString, newTypeString};
        tabIndicator.setTitles(titles);
        // 1 为热门帖子，默认为最新帖子
        mSearchStatusType = getIntent().getIntExtra(EXTRA_STATUS_TYPE, 2) == 1 ? hotTypeString : newTypeString;
        mSymbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        // Order follows the tab: the new tab sorts by time, the hot tab uses the alpha order.
        mOrderBy = mSearchStatusType.equals(newTypeString) ? ORDER_BY_TIME : ORDER_BY_ALPHA;

        // Passes the same string that was used in the titles array, so the matching tab is
        // selected on entry.
        tabIndicator.selectTabByTitle(mSearchStatusType);
        tabIndicator.setOnTabClickListener(mOnTabClickListener);

        SNBPullToRefreshListView statusListView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);
        initEmptyLayout();
        mListView = new StatusListController(statusListView, this, mEmptyLayout);
        // Pull-to-refresh is off, so loads start from search() or from load-more paging, not from
        // a pull gesture.
        mListView.pullToRefreshListView.setPullToRefreshEnabled(false);
        mListView.loadMoreEnabled = true;
        mListView.pageSize = ONCE_REQUEST_COUNT;
        mStatusListAdapter = new StatusAdapter(this);
        mStatusListAdapter.highlightEnabled = true;
        mStatusListAdapter.highlightKeyword = mKeyword;
        mListView.setAdapter(mStatusListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false below leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks after the keyboard is hidden.
                if (mSearchInput != null && mSearchInput.isFocused()) {    // 如果搜索框有焦点
                    // 隐藏系统输入法
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
                    mSearchInput.clearFocus();
                }
                return false;
            }
        });

        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Does nothing while the keyword is null or empty, so switching tabs before typing clears the
     * list without loading anything.
     */
    private void search() {
        if (!TextUtils.isEmpty(mKeyword)) {
            // Refreshes the highlight term here because the adapter was given mKeyword in
            // onCreate, when nothing had been typed yet.
            mStatusListAdapter.highlightKeyword = mKeyword;
            showSearchBarLoading();
            // Hands off to the controller, which was given this activity as its callback, so the
            // request is built in onPullToRefresh or onLoadMore below.
            mListView.loadData(false);
        }
    }

    private SimpleTabIndicator.OnTabClickListener mOnTabClickListener = new SimpleTabIndicator.OnTabClickListener() {
        @Override
        public void onTabClick(SimpleTabIndicator tabIndicator, String title, int position, boolean isSelected) {
            // The clicked tab title becomes the search type, and the sort order is derived from it
            // in the same way as in onCreate.
            mSearchStatusType = title;
            mOrderBy = mSearchStatusType.equals(newTypeString) ? ORDER_BY_TIME : ORDER_BY_ALPHA;
            // Old results are removed before the new search so that lists sorted in different
            // orders are never mixed.
            mListView.clear();
            mStatusListAdapter.notifyDataSetChanged();
            search();
        }
    };

    private void showSearchBarLoading() {
    }

    private void hideSearchBarLoading() {
    }

    protected void initEmptyLayout() {
        mEmptyLayout = (RelativeLayout) View.inflate(this, R.layout.widget_empty_view, null);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Subtracts one for the row before the first item, so a click at list position 3 opens
            // the status at adapter index 2.
            Status status = (Status) mListView.listAdapter.getItem(position - 1);

            Intent intent = new Intent(StatusSearchActivity.this, StatusDetailActivity.class);
            // The detail screen gets the whole Status object under the key "status".
            intent.putExtra("status", status);
            startActivity(intent);
        }
    };

    @Override
    public RequestHandle<ArrayList<Status>> onPullToRefresh(ResponseListener<ArrayList<Status>> callback) {
        // A refresh always starts again from the first page.
        mPage = 1;
        return CommunityApi.getInstance().searchStatuses(mKeyword, mSymbol, SOURCE_ALL, mPage, ONCE_REQUEST_COUNT, mOrderBy, true, callback);
    }

    @Override
    public RequestHandle<ArrayList<Status>> onLoadMore(ResponseListener<ArrayList<Status>> callback) {
        // Incremented before the request, so the first load-more after a refresh asks for page 2
        // with the same keyword, symbol and order.
        mPage++;
        return CommunityApi.getInstance().searchStatuses(mKeyword, mSymbol, SOURCE_ALL, mPage, ONCE_REQUEST_COUNT, mOrderBy, true, callback);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> result, Throwable error, boolean isRefresh) {
        // The third argument is true for a load-more (see PagedListContract), so only a failed
        // load-more gives back the page that onLoadMore advanced.
        if (error != null && isRefresh) {
            mPage--;
        }
        // Runs after every request, whether it succeeded or failed.
        hideSearchBarLoading();
    }
}
