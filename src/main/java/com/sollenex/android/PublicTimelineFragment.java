/*
 * Shows a tabbed public timeline whose four categories come from a fixed JSON list; the fourth is
 * a live stream with a date header pinned above the list. Pull-to-refresh, the refresh button and
 * tab changes lead to loadTimeline with a since id. The load-more footer and reaching the list
 * bottom call it with the category's max id instead. Each category keeps its since and max ids in
 * categories and its items in timelines, both indexed by selectedCategoryIndex, and a response is
 * applied only while that index still matches. Up to 20 items and the ids of the first category
 * are saved in onStop and restored on the next creation.
 */
package com.sollenex.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshListeners;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.community.CommunityApi;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineList;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class PublicTimelineFragment extends ThemedFragment implements BaseFragment.DataRefreshable {
    /**
     * One list per category, at the same indices as categories; the adapter is pointed at the
     * selected one.
     */
    ArrayList<ArrayList<PublicTimeline>> timelines = new ArrayList<>();
    SNBPullToRefreshListView refreshListView;
    PublicTimelineAdapter adapter;
    View loadMoreView;
    ArrayList<PublicTimelineCategory> categories;
    @SuppressWarnings("FieldCanBeLocal")
    private IndicatorTabLayout tabLayout;
    private View rootView;
    /**
     * Index into categories and timelines; 3 is the live-stream tab that the scroll, date and tab
     * code test for.
     */
    int selectedCategoryIndex = 0;
    /**
     * Together with lastTotalItemCount, this holds the scroll state that last triggered a bottom
     * load, so the same state does not request again.
     */
    private int lastFirstVisibleItem = 0;
    private int lastTotalItemCount = 0;

    /**
     * Pinned header holding the live-stream date and refresh button, visible only on the live tab.
     */
    View fixedFilterView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: indices 0 to 3 are used directly elsewhere, and only index 3 has category
        // 6, the live-news type that updateLiveDate handles.
        String json = "[{\"category\":101,\"column\":\"美股\",\"type\":\"STATUS\"},{\"category\":102,\"column\":\"港股\",\"type\":\"STATUS\"},{\"category\":105,\"column\":\"沪深\",\"type\":\"STATUS\"},{\"category\":6,\"column\":\"直播\",\"en\":\"livenews\"}]";
        categories = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<PublicTimelineCategory>>() {
        }.getType());

        // categories must be assigned before these lookups, because buildCacheKey suffixes each
        // key with the first category number: "cached_since_id_v2" becomes
        // "cached_since_id_v2101". Only the first category gets restored ids.
        categories.get(0).setSinceId(SettingsStore.getInstance().getLong(buildCacheKey("cached_since_id_v2")));
        categories.get(0).setMaxId(SettingsStore.getInstance().getLong(buildCacheKey("cached_max_id_v2")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only once and reused when the view is requested again, so list contents
        // and listeners are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_public_timeline, container, false);

            mNetworkStateBar = rootView.findViewById(R.id.network_state_bar);

            tabLayout = (IndicatorTabLayout) rootView.findViewById(R.id.trade_order_full_tab);

            refreshListView = (SNBPullToRefreshListView) rootView.findViewById(R.id.list);
            loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.widget_list_load_more,
                    refreshListView.getRefreshableView(), false);
            refreshListView.getRefreshableView().addFooterView(loadMoreView);

            fixedFilterView = rootView.findViewById(R.id.public_timeline_fixed_filter);
            final View refreshView = fixedFilterView.findViewById(R.id.market_live_refresh);
            refreshView.setOnClickListener(new RefreshButtonClickListener(this, refreshView));

            adapter = new PublicTimelineAdapter(this);
            refreshListView.addScrollListener(new ScrollListener());
            refreshListView.setAdapter(adapter);
            //refresh listener
            refreshListView.setOnRefreshListener(new RefreshListener(this));

            loadMoreView.setOnClickListener(new LoadMoreClickListener(this));

            //cached recommend timeline
            String recommended = SettingsStore.getInstance().getString(buildCacheKey("cached_timeline_recommend_v2"), "");
            //init array lists
            for (int i = 0; i < categories.size(); i++) {
                // An empty list must exist for every category before any tab or response indexes
                // into timelines.
                timelines.add(i, new ArrayList<PublicTimeline>());
            }
            // Items saved by the last onStop go only into the first category, which is the one
            // shown first.
            if (recommended.length() > 0) {
                ArrayList<PublicTimeline> saved = GsonProvider.getGson().fromJson(recommended, new RecommendTypeToken(this).getType());
                timelines.get(0).addAll(saved);
            }

            adapter.setItems(timelines.get(0));
            adapter.notifyDataSetChanged();

            if (selectedCategoryIndex == 3 && adapter.getItems().size() > 0) {
                updateLiveDate(adapter.getItems().get(0));
            }

            refreshListView.manualRefreshing();

            tabLayout.setOnTabChangeListener(new TabChangeListener(this));
            tabLayout.selectTab(0);
            final View statement = rootView.findViewById(R.id.public_timeline_statement);
            // The statement is shown only while the shared ThemeManager flag is unset; the flag is
            // set at once, and StatementHideTask hides the view after 2000 ms.
            if (!ThemeManager.getInstance().statementShown) {
                statement.setVisibility(View.VISIBLE);
                ThemeManager.getInstance().statementShown = true;
                statement.postDelayed(new StatementHideTask(this, statement), 2000);
            }
        }
        return rootView;
    }

    final class ScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public final void onScrollStateChanged(AbsListView absListView, int i) {

        }

        /**
         * i, i1 and i2 are the first visible position, the visible count and the total count, with
         * headers and footer included.
         */
        @Override
        public final void onScroll(AbsListView absListView, int i, int i1, int i2) {
            final int headerViewCount = ((ListView)refreshListView.getRefreshableView()).getHeaderViewsCount();
            if(selectedCategoryIndex != 3) {
                //do nothing
            } else {
                // For the live tab, this finds the first row not covered by the pinned header. If
                // the first child's bottom is at or above the header height, the heights of the
                // following children are added until the sum passes it. For example, with a 100 px
                // header, a first bottom of 40 and a next child 80 tall, 120 > 100, so the row one
                // past i is used. Subtracting the header count gives the adapter position, and
                // only live-news items update the date.
                if(i >= headerViewCount) {
                    int firstVisiblePos = i;
                    int height = refreshListView.getRefreshableView().getChildAt(0).getBottom();
                    if(height <= fixedFilterView.getHeight()) {
                        for(int j = 1; j < i2; j++) {
                            firstVisiblePos += 1;
                            height += refreshListView.getRefreshableView().getChildAt(j).getHeight();
                            if(height > fixedFilterView.getHeight())
                                break;
                        }
                    }
                    firstVisiblePos -= headerViewCount;
                    if(firstVisiblePos >= 0 && firstVisiblePos < adapter.getItems().size() && adapter.getItems().get(firstVisiblePos).getCategory() == 6) {
                        updateLiveDate(adapter.getItems().get(firstVisiblePos));
                    }
                }
            }

            // Fires when the last row, the footer included, is visible: for example i=18, i1=7,
            // i2=25. It loads only if the first position and the total count both differ from the
            // last trigger and a max id exists, so staying at the bottom of an unchanged list does
            // not repeat the request.
            if(i1 > 0) {
                if(i + i1 == i2) {
                    Logger.debug("scroll", "lastSavedFirstVisibleItem: " + lastFirstVisibleItem + "firstVisibleItem: " + i + "visibleItemCount: " + i1 + "totalItemCount: " + i2);
                    //first is not equal lastSavedFirstVisibleItem
                    //total item size is changed
                    //have max id
                    if (i != lastFirstVisibleItem && lastTotalItemCount != i2 && getMaxId2() > 0) {
                        lastFirstVisibleItem = i;
                        lastTotalItemCount = i2;
                        loadTimeline(0, getMaxId2(), true);
                    }
                }
            }
        }

        ScrollListener() {
            refreshListView.setOnHeaderScrollListener(new PullToRefreshListeners.OnHeaderScrollListener() {
            });
        }
    }
    
    ///////////////////////////////////
    // Life Cycle
    ///////////////////////////////////
    @Override
    public void onStop() {
        super.onStop();
        //cache recommend timelines
        ArrayList<PublicTimeline> recommendTimelines = timelines.get(0);
        // Saves at most the first 20 items of the first category, with the ids read back in
        // onCreate: the since id is the first saved item's id and the max id the last one's. With
        // 35 items, items 0 to 19 are saved and item 19 gives the max id. An empty list writes
        // nothing, so the older cache stays.
        if (recommendTimelines.size() > 0) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            int maxLength = 20;
            List<PublicTimeline> cache = new ArrayList<>();
            List<PublicTimeline> temp = recommendTimelines;
            int size = temp.size() <= maxLength ? temp.size() : maxLength;
            for (PublicTimeline aTemp : temp.subList(0, size)) {
                cache.add(aTemp);
            }
            SettingsStore.getInstance().putString(buildCacheKey("cached_timeline_recommend_v2"), GsonProvider.getGson().toJson(cache));
            SettingsStore.getInstance().putLong(buildCacheKey("cached_max_id_v2"), cache.get(cache.size() - 1).getTimelineId());
            SettingsStore.getInstance().putLong(buildCacheKey("cached_since_id_v2"), cache.get(0).getTimelineId());
        }
    }

    @Override
    public void refreshData() {
        // Does nothing before the view exists or while a refresh runs, so repeated calls do not
        // stack requests.
        if (refreshListView != null && !refreshListView.isRefreshing()) {
            refreshListView.manualRefreshing();
        }
    }

    ///////////////////////////////////
    // Actions
    ///////////////////////////////////
    private long[] lastRefreshTimes = new long[]{-1,-1,-1,-1};

    /**
     * Requests one page of 20 posts for the selected category. A refresh passes a since id for
     * newer posts; load more passes a max id for older ones, and 0 leaves that bound out. Despite
     * its name, lastRefreshTimes holds the last since id requested per tab. It starts at -1, so a
     * first request with since id 0 passes, and a refresh whose since id is not above it is
     * skipped. Errors and empty pages lower it by 1 so the same since id can be retried: 0 drops
     * to -1, and 0 > -1 passes again.
     */
    final void loadTimeline(final long sinceId, final long maxId, final boolean isLoadMore) {
        if (!isLoadMore) {
            if (selectedCategoryIndex == 3 && adapter.getItems().size() > 0) {
                updateLiveDate(adapter.getItems().get(0));
            }
            DefaultPrefs.putLong("last_refresh_time_v2", System.currentTimeMillis(), getContext());
            //skip if this or a newer since id was already requested for this category
            if (lastRefreshTimes[selectedCategoryIndex] >= sinceId) {
                // The pull-to-refresh state is still closed even though no request is sent.
                refreshListView.onRefreshComplete();
                return;
            }
            lastRefreshTimes[selectedCategoryIndex] = sinceId;
        } else {
            //loading more progressbar
            loadMoreView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
        }
        final int category = categories.get(selectedCategoryIndex).getCategory();

        // Captured so the callback can tell whether the user changed tabs while the request was in
        // flight.
        final int requestedIndex = selectedCategoryIndex;
        HostedCallback callback = new HostedCallback(this) {
            @Override
            public final void onResponse(Object response_) {
                PublicTimelineList response = (PublicTimelineList) response_;
                if (isLoadMore) {
                    loadMoreView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
                }
                boolean firstFetch = false;
                if (adapter.getItems().size() == 0) {
                    firstFetch = true;
                }
                if (response.getList().size() > 0) {
                    // A non-empty page for a tab the user has since left is dropped here.
                    if (requestedIndex != selectedCategoryIndex) {
                        return;
                    } else {
                        if (isLoadMore) {
                            adapter.getItems().addAll(response.getList());
                            if (categories != null && categories.size() > selectedCategoryIndex) {
                                categories.get(selectedCategoryIndex).setMaxId(response.getNextMaxId());
                            }

                        } else {
                            if (firstFetch) {
                                if (categories != null && categories.size() > selectedCategoryIndex) {
                                    categories.get(selectedCategoryIndex).setMaxId(response.getNextMaxId());
                                }
                            }
                            // A full page (20, the requested count) whose newest id is past the
                            // stored since id replaces the list, and its max id becomes the
                            // category's so that load more continues from it. For example, with
                            // since id 500, nextId 900 and 20 items, the list is replaced; with 8
                            // items they are prepended instead.
                            if (response.getNextId() > getSinceId2() && response.getList().size() == 20) {
                                adapter.getItems().clear();
                                adapter.getItems().addAll(response.getList());
                                if (categories != null && categories.size() > selectedCategoryIndex) {
                                    categories.get(selectedCategoryIndex).setMaxId(response.getNextMaxId());
                                }
                            } else {
                                adapter.getItems().addAll(0, response.getList());
                            }

                            if (selectedCategoryIndex == 3 && adapter.getItems().size() > 0) {
                                updateLiveDate(adapter.getItems().get(0));
                            }

                            // The newest item becomes the since id for the next refresh; the saved
                            // key always stores the first category's since id, whichever tab is
                            // open.
                            long newTimelineId = response.getList().get(0).getTimelineId();
                            setSinceId2(newTimelineId);
                            SettingsStore.getInstance().putLong(buildCacheKey("cached_since_id_v2"), categories.get(0).getSinceId());

                            int newItemSize = response.getList().size();
                            String info = newItemSize > 0 ? getString(R.string.status_update_number_android, String.valueOf(newItemSize)) :
                                    getString(R.string.status_no_new_content);
                            ErrorHandler.showToast(info);
                        }
                    }

                    // A negative next max id hides the footer because no older page exists;
                    // TabChangeListener tests the same sign when switching tabs.
                    if (response.getNextMaxId() < 0) {
                        if (loadMoreView != null) {
                            loadMoreView.setVisibility(View.GONE);
                        }
                    } else {
                        if (loadMoreView != null) {
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // On an empty page, the footer still follows the next max id for load more,
                    // while a refresh on the still-selected tab reports no new content.
                    if (isLoadMore) {
                        if (response.getNextMaxId() < 0)
                            loadMoreView.setVisibility(View.GONE);
                        else
                            loadMoreView.setVisibility(View.VISIBLE);
                    } else if (requestedIndex == selectedCategoryIndex) {
                        ErrorHandler.showToast(getString(R.string.status_no_new_content));
                    }

                    lastRefreshTimes[requestedIndex] -= 1;
                }
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();

                if (refreshListView.getVisibility() != View.VISIBLE) {
                    refreshListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error);
                if (isLoadMore) {
                    loadMoreView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
                }
                // Only for the open tab: the refresh is ended, and the footer is shown so the user
                // can tap to retry. Both scroll-guard values drop by one so the next scroll to the
                // bottom passes its inequality test, and the since-id guard drops so the same
                // refresh can be sent again.
                if (requestedIndex == selectedCategoryIndex) {
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }

                    //rollback scroll vars
                    --lastTotalItemCount;
                    --lastFirstVisibleItem;

                    //rollback last refresh
                    lastRefreshTimes[selectedCategoryIndex] -= 1;
                }
            }
        };
        CommunityApi.getInstance();
        Map<String, String> params = new HashMap<>();
        // A zero id is stored as null rather than "0", which marks that bound as absent.
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("count", "20");
        params.put("category", String.valueOf(category));
        FoundationManager.getInstance().getClient().get("/v4/statuses/public_timeline_by_category", params, callback,
                new GsonRequest(PublicTimelineList.class));
    }

    /**
     * Ties cached values to the first category by appending its number; with no categories the key
     * is returned unchanged.
     */
    private String buildCacheKey(String cacheKey) {
        if (categories == null || categories.size() <= 0) {
            return cacheKey;
        } else {
            return String.format(Locale.CHINA, "%s%d", cacheKey, categories.get(0).getCategory());
        }
    }

    /**
     * Returns the selected category's since id, or 0 when categories is missing or the index is
     * out of range; setSinceId2 and getMaxId2 guard the same way.
     */
    final long getSinceId2() {
        if (categories != null && categories.size() > selectedCategoryIndex) {
            return categories.get(selectedCategoryIndex).getSinceId();
        } else {
            return 0;
        }
    }

    void setSinceId2(long sinceId) {
        if (categories != null && categories.size() > selectedCategoryIndex) {
            categories.get(selectedCategoryIndex).setSinceId(sinceId);
        }
    }

    final long getMaxId2() {
        if (categories != null && categories.size() > selectedCategoryIndex) {
            return categories.get(selectedCategoryIndex).getMaxId();
        }
        return 0;
    }

    /**
     * Fills the pinned header from a live-news item by parsing its data JSON into LiveNews. The
     * month comes from DateUtil.formatMonth with Calendar's zero-based month, the day is padded to
     * two digits (7 becomes "07"), and the full date uses yyyy.MM.dd in the default locale. Items
     * of other categories leave the header unchanged.
     */
    private void updateLiveDate(PublicTimeline publicTimeline) {
        if (publicTimeline.getCategory() == 6) {
            TextView monthTextView = (TextView) fixedFilterView.findViewById(R.id.market_live_month);
            TextView dayTextView = (TextView) fixedFilterView.findViewById(R.id.market_live_day);
            TextView timeView = (TextView) fixedFilterView.findViewById(R.id.market_live_time);
            LiveNews liveNews = GsonProvider.getGson().fromJson(publicTimeline.getData(), LiveNews.class);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(liveNews.getCreatedAt());
            final String monthText = DateUtil.formatMonth(calendar.get(Calendar.MONTH));
            final int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
            final String dayText = calendarDay >= 10 ? String.valueOf(calendarDay) : "0" + calendarDay;
            final String timeText = new SimpleDateFormat("yyyy.MM.dd").format(liveNews.getCreatedAt());
            monthTextView.setText(monthText);
            dayTextView.setText(dayText);
            timeView.setText(timeText);
        }
    }
}
