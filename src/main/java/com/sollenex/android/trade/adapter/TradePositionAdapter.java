/*
 * Builds a pinned-section list of trade positions grouped by exchange area: each group has a
 * header row and, when its state is expanded, its sorted positions followed by a blank spacer.
 * setGroups takes new data, creates a PositionSortState for each area it has not seen (restoring
 * the expanded flag from SettingsStore), passes each group's positions to that state's sorter and
 * indexes them by symbol. notifyDataSetChanged then rebuilds the flat item list. getView binds
 * headers and positions, flashing a position whose last price differs from the previous setGroups
 * call, and shares horizontal scroll offsets and the touched-row tag per exchange area.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.sort.SortableList;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PinnedSectionListView;
import com.sollenex.android.theme.ThemeManager;
import com.sollenex.android.theme.ThemeMode;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.trade.HVListView;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.model.PositionGroup;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 持仓组合ListView的adapter
 */
public final class TradePositionAdapter extends BaseListAdapter<Object> implements PinnedSectionListView.ListDecorator, HVListView.TaggedAdapter {
    /**
     * Used for theme lookups, holder creation and spacer views; inflation and dip conversion use
     * the inherited context field.
     */
    private final Context hostContext;
    /**
     * Last non-null list passed to setGroups; rebuildItems walks it in order, so header order
     * follows this list.
     */
    private ArrayList<PositionGroup> groups;
    /**
     * Positions from the setGroups call before the latest, keyed by symbol; getBackground compares
     * against them, and getView removes an entry once its flash starts, so each price change
     * flashes once.
     */
    private HashMap<String, TradePosition> previousPositions;
    /**
     * Positions from the latest setGroups call, keyed by symbol; a symbol present in two groups
     * keeps the later group's position.
     */
    private HashMap<String, TradePosition> currentPositions;
    private StockColor stockColor;
    /**
     * Flash drawable for a price rise; updateColors chooses red or green from the color scheme and
     * the night variant in night mode.
     */
    private int riseBackground;
    private int fallBackground;
    /**
     * When true, group market value and income show "**"; position rows are not masked.
     */
    private boolean privacyMode;
    /**
     * One state per exchange area, created the first time the area appears in setGroups and kept
     * across later calls, so expand and sort choices survive data refreshes.
     */
    private HashMap<String, PositionSortState> groupStates;
    /**
     * Tag of the row last touched; written by ScrollTouchListener, read through getTag and cleared
     * by onDownTouch.
     */
    String touchedTag;
    /**
     * Horizontal scroll offset per scroll-view tag; headers and positions of one group both carry
     * the exchange area as tag, so every row of a group is restored to the same offset.
     */
    private HashMap<String, Integer> scrollOffsets = new HashMap<>();
    /**
     * Positions of each group whose state has a sorter, rebuilt from scratch on every setGroups
     * call.
     */
    private ArrayList<TradePosition> visiblePositions = new ArrayList<>();

    /**
     * updateColors has to run here because getView passes stockColor to new holders and
     * getBackground returns the rise and fall drawables.
     */
    public TradePositionAdapter(Context context) {
        super(context, R.layout.trade_position_list_item);
        this.hostContext = context;
        updateColors();
        groupStates = new HashMap<>();
    }

    /**
     * Re-reads the shared StockColor and picks the flash drawables: with RED_DOWN_AND_GREED_UP a
     * rise uses green and a fall red, otherwise the reverse, and night mode swaps in the _night
     * variants. After a color-scheme or theme change, call it again and then refresh the list.
     */
    public void updateColors() {
        stockColor = StockColor.getInstance();
        if (stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP) {
            riseBackground = R.drawable.bg_portfolio_cell_green;
            fallBackground = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
                riseBackground = R.drawable.bg_portfolio_cell_green_night;
                fallBackground = R.drawable.bg_portfolio_cell_red_night;
            }

        } else {
            riseBackground = R.drawable.bg_portfolio_cell_red;
            fallBackground = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
                riseBackground = R.drawable.bg_portfolio_cell_red_night;
                fallBackground = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Section items become a group header or, for section type 0, a spacer; every other item
        // must be a TradePosition.
        if (getItem(position) instanceof SectionItem) {
            SectionItem item = (SectionItem) getItem(position);
            view = LayoutInflater.from(context).inflate(R.layout.trade_home_group_item, parent, false);
            PositionHeaderHolder holder;
            if (view.getTag() != null && view.getTag() instanceof PositionHeaderHolder) {
                holder = (PositionHeaderHolder) view.getTag();
            } else {
                holder = new PositionHeaderHolder(hostContext, stockColor);
                holder.scrollView = view.findViewById(R.id.scroll_view);
                holder.container = view.findViewById(R.id.group_item_container);
                holder.nameText = (TextView) view.findViewById(R.id.group_name);
                holder.marketValueText = (TextView) view.findViewById(R.id.group_market_value);
                holder.incomeText = (TextView) view.findViewById(R.id.group_income_value);
                holder.areaIcon = (ImageView) view.findViewById(R.id.group_icon);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.group_arrow);
                holder.titleContainer = view.findViewById(R.id.trade_position_list_title_container);
                holder.columnOneTitle = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_one);
                holder.columnTwoTitle = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_two);
                holder.columnThreeTitle = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_three);
                holder.columnFourTitle = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_four);
                holder.ratioTitle = (TextView) view.findViewById(R.id.title_position_ratio);
                view.setTag(holder);
            }

            // The header inflated above is discarded and a plain full-width view 10dp tall in the
            // theme background color is returned; it has no scroll view, so the scroll and touch
            // setup at the end of getView skips it.
            if (item.getSectionType() == 0) {
                // blank spacer below an expanded group
                view = new View(hostContext);
                view.setBackgroundColor(ResourceHelper.getThemeColor(R.attr.attr_background_color, hostContext.getTheme()));
                view.setLayoutParams(new AbsListView.LayoutParams(-1, (int) ScreenUtils.dipToPx(context, 10.0f)));
            } else if (item.getContent() instanceof PositionGroup) {
                final PositionGroup group = (PositionGroup) item.getContent();
                // The state is null only for an area that never went through setGroups; the arrow,
                // title row and column sort listeners are then skipped, while the toggle listener
                // receives null.
                final PositionSortState state = groupStates.get(group.getExchangeArea());
                final boolean privacyMode = this.privacyMode;
                // Tagging the scroll view with the area lets the restore step at the end of
                // getView find this group's offset.
                holder.scrollView.setTag(group.getExchangeArea());
                // Areas other than CN, HK and US leave the icon as inflated.
                switch (group.getExchangeArea()) {
                    case "CN":
                        holder.areaIcon.setImageDrawable(ColorUtils.getDrawable(holder.context.getResources(),
                                R.drawable.icon_trade_home_area_cn));
                        break;
                    case "HK":
                        holder.areaIcon.setImageDrawable(ColorUtils.getDrawable(holder.context.getResources(),
                                R.drawable.icon_trade_home_area_hk));
                        break;
                    case "US":
                        holder.areaIcon.setImageDrawable(ColorUtils.getDrawable(holder.context.getResources(),
                                R.drawable.icon_trade_home_area_us));
                        break;
                    default:
                        break;
                }
                holder.nameText.setText(String.format("%s(%s)", group.getName(), group.getCurrency()));
                holder.marketValueText.setText(NumberFormatUtils.formatNumber(group.getMarketValue()));
                // Only a positive balance gets a "+" prefix; zero and negative values get none.
                String income = String.format("%s%s", group.getIncomeBalance() > 0.0 ? "+" : "",
                        NumberFormatUtils.formatNumber(group.getIncomeBalance()));
                holder.incomeText.setText(income);
                holder.incomeText.setTextColor(holder.stockColor.showColor(group.getIncomeBalance()));
                // Masking overwrites the texts set above, but the income color stays as computed.
                if (privacyMode) {
                    holder.marketValueText.setText("**");
                    holder.incomeText.setText("**");
                }
                // ascending serves as the expanded flag: up arrow and visible column titles when
                // true, down arrow and hidden titles when false, matching rebuildItems, which
                // lists positions only when it is true.
                if (state != null) {
                    holder.arrowIcon.setImageDrawable(ScreenUtils.getAttrDrawable(state.ascending ? R.attr.attr_arrow_up
                            : R.attr.attr_arrow_down, holder.context));
                }
                holder.container.setOnClickListener(new GroupToggleListener(holder, state, this));
                if (state != null) {
                    if (state.ascending) {
                        holder.titleContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleContainer.setVisibility(View.GONE);
                    }
                    holder.columnFourTitle.setText(R.string.trade_position_header_column_4_total);
                    // show the sort icon on the column currently sorted
                    switch (state.sortType) {
                        // Sort types 1, 4 and 5 put the sorter's current icon on the column-one,
                        // column-four and ratio titles; other types leave every title without an
                        // icon.
                        case 1:
                            holder.columnOneTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ColorUtils.getDrawable(holder.context.getResources(), state.sorter.getSortIconRes()), null);
                            break;
                        case 4:
                            holder.columnFourTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ColorUtils.getDrawable(holder.context.getResources(), state.sorter.getSortIconRes()), null);
                            break;
                        case 5:
                            holder.ratioTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ColorUtils.getDrawable(holder.context.getResources(), state.sorter.getSortIconRes()), null);
                            break;
                        default:
                            break;
                    }
                    // All three listeners share the same state object, so a sort chosen on one
                    // column is seen by the others and by the next rebuild.
                    holder.columnOneTitle.setOnClickListener(new ColumnOneSortListener(holder, state, this));
                    holder.columnFourTitle.setOnClickListener(new ColumnFourSortListener(holder, state, this));
                    holder.ratioTitle.setOnClickListener(new RatioSortListener(holder, state, this));
                }
            }

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.trade_position_list_item, parent, false);
            PositionItemHolder holder;
            if (view.getTag() != null && view.getTag() instanceof PositionItemHolder) {
                holder = (PositionItemHolder) view.getTag();
            } else {
                holder = new PositionItemHolder(hostContext, stockColor);
                holder.scrollView = view.findViewById(R.id.scroll_view);
                holder.animBackground = view.findViewById(R.id.trade_position_anim_background);
                holder.container = view.findViewById(R.id.trade_position_list_item_container);
                holder.nameText = (TextView) view.findViewById(R.id.column_1_row_1);
                holder.symbolText = (TextView) view.findViewById(R.id.column_1_row_2);
                holder.amountText = (TextView) view.findViewById(R.id.column_2_row_1);
                holder.marketValueText = (TextView) view.findViewById(R.id.column_2_row_2);
                holder.lastPriceText = (TextView) view.findViewById(R.id.column_3_row_1);
                holder.costPriceText = (TextView) view.findViewById(R.id.column_3_row_2);
                holder.incomeText = (TextView) view.findViewById(R.id.column_4_row_1);
                holder.incomeRateText = (TextView) view.findViewById(R.id.column_4_row_2);
                holder.positionRatioText = (TextView) view.findViewById(R.id.position_list_position_ratio);
                holder.statusTag = (ImageView) view.findViewById(R.id.status_tag);
                holder.divider = view.findViewById(R.id.divider);
                holder.gainWrapper = view.findViewById(R.id.trade_position_list_gain_wrapper);
                holder.shareButton = view.findViewById(R.id.position_list_action_share);
                view.setTag(holder);
            }
            TradePosition tradePosition = (TradePosition) getItem(position);
            boolean isLast = position == getCount() - 1;
            // Nonzero only when the symbol is in both the previous and current data with different
            // last prices.
            int background = getBackground(tradePosition);
            // Positions carry their group's exchange area as tag (set in addGroupPositions), so
            // they use the same scroll offset as their header.
            holder.scrollView.setTag(tradePosition.getTag());
            holder.symbolText.setText(tradePosition.getSymbol());
            holder.marketValueText.setText(NumberFormatUtils.formatNumber(tradePosition.getMarketValue()));
            holder.nameText.setText(tradePosition.getSname());
            // Whole amounts drop the decimal part: 100.0 becomes "100", while 12.5 stays "12.5".
            String amount = tradePosition.getCurrentAmount() % 1.0 == 0.0 ? String.valueOf((long) tradePosition.getCurrentAmount())
                    : String.valueOf(tradePosition.getCurrentAmount());
            holder.amountText.setText(NumberFormatUtils.formatQuantity(amount));
            holder.lastPriceText.setText(tradePosition.getLastPrice());
            holder.costPriceText.setText(tradePosition.getCostPrice());
            if (StockTypeUtils2.isUsExchange(tradePosition.getExchange())) {
                holder.statusTag.setVisibility(View.VISIBLE);
                holder.statusTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_us, holder.context.getTheme()));
            } else if (StockTypeUtils2.isHkExchange(tradePosition.getExchange())) {
                holder.statusTag.setVisibility(View.VISIBLE);
                holder.statusTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, holder.context.getTheme()));
            } else {
                holder.statusTag.setVisibility(View.GONE);
            }
            holder.shareButton.setOnClickListener(new ShareClickListener(holder, tradePosition));
            holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            // The raw rate is a fraction: 0.0512 becomes 5.12 and is shown as "+5.12%", with the
            // "+" added only above zero.
            double incomeRate = 100.0 * tradePosition.getRawIncomeRate();
            String income = String.valueOf(tradePosition.getIncomeBalance());
            holder.gainWrapper.setClickable(false);
            // Neutral color for zero, kept when income is empty; otherwise the color follows the
            // parsed income balance.
            int color = holder.stockColor.showColor(0.0);
            if (TextUtils.isEmpty(income)) {
                income = "--";
                holder.incomeRateText.setText("--");
            } else {
                color = holder.stockColor.showColor(NumberUtils.toDouble(income));
                holder.incomeRateText.setText(String.format("%s%.2f%%", incomeRate > 0.0 ? "+" : "", Double.valueOf(incomeRate)));
            }
            holder.incomeText.setText(NumberFormatUtils.formatIncome(income));
            holder.incomeText.setTextColor(color);
            holder.incomeRateText.setTextColor(color);
            // The ratio string is parsed as a fraction, so "0.0512" shows "5.12%". A null ratio
            // shows "--%", and a non-numeric string reads as 0.
            String ratio = tradePosition.getPositionRatio() != null
                    ? new DecimalFormat("#0.00").format(NumberUtils.toDouble(tradePosition.getPositionRatio()) * 100.0)
                    : "--";
            holder.positionRatioText.setText(String.format("%s%%", ratio));
            View animBackground = holder.animBackground;
            // flash the row when its last price moved since the previous update
            if (background != 0) {
                animBackground.setBackgroundResource(background);
                // Fades the rise or fall background in from fully transparent over 400 ms,
                // starting at once; FlashAnimationListener receives the holder and the background
                // view.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(400L);
                animation.setStartOffset(0L);
                animation.setAnimationListener(new FlashAnimationListener(holder, animBackground));
                animBackground.startAnimation(animation);
                // With the symbol gone from previousPositions, getBackground returns 0 when this
                // row is bound again before the next setGroups, so scrolling does not replay the
                // flash.
                previousPositions.remove(tradePosition.getSymbol());
            }
        }

        if (view != null) {
            // The offset is applied only when one is stored for this tag and differs from the
            // current scrollX; for example, an offset of 120 stored for "HK" scrolls every HK row
            // to x=120 as it is bound.
            View scrollView = view.findViewById(R.id.scroll_view);
            if (scrollView != null && scrollView.getTag() instanceof String && scrollOffsets.get(scrollView.getTag()) != null && scrollView.getScrollX() != scrollOffsets.get(scrollView.getTag())) {
                scrollView.scrollTo(scrollOffsets.get(scrollView.getTag()), 0);
            }
            // Only views that have a scroll container get a ScrollTouchListener, which records the
            // touched row's tag in touchedTag.
            if (view.findViewById(R.id.scroll_view_container) != null) {
                view.findViewById(R.id.scroll_view_container).setOnTouchListener(new ScrollTouchListener(this, position));
            }
        }

        return view;
    }

    /**
     * Returns 0, meaning no flash, unless the symbol is in both maps with different last prices.
     * For example, a previous price of "10.00" gives riseBackground when the current one is
     * "10.50", fallBackground when it is "9.80" and 0 when it is unchanged.
     */
    private int getBackground(TradePosition position) {
        int background = 0;
        if (previousPositions != null && previousPositions.get(position.getSymbol()) != null &&
                currentPositions != null && currentPositions.get(position.getSymbol()) != null) {
            final double lastPrice = NumberUtils.toDouble(previousPositions.get(position.getSymbol()).getLastPrice());
            final double currentPrice = NumberUtils.toDouble(currentPositions.get(position.getSymbol()).getLastPrice());
            if (currentPrice != lastPrice) {
                background = currentPrice > lastPrice ? riseBackground : fallBackground;
            }
        }
        return background;
    }

    /**
     * Group headers are type 1; spacers (section type 0) and positions share type 2.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof SectionItem && ((SectionItem) getItem(position)).getSectionType() != 0 ? 1 : 2;
    }

    /**
     * Stores the offset under a scroll-view tag, which is an exchange area; getView applies it the
     * next time it binds rows with that tag.
     */
    public void putScrollOffset(String key, int value) {
        scrollOffsets.put(key, value);
    }

    /**
     * A null list is ignored, keeping the old groups, price maps and items. Otherwise the order
     * matters: each state must exist before addGroupPositions, which feeds only sorters of
     * existing states, and notifyDataSetChanged must come last so rebuildItems sees the new sorted
     * lists.
     */
    public void setGroups(ArrayList<PositionGroup> groups) {

        // reset for the new data.
        if (groups == null) {
            return;
        }
        this.groups = groups;
        visiblePositions.clear();


        // On the first call currentPositions is null, so previousPositions stays null and no row
        // flashes.
        if (currentPositions != null) {
            previousPositions = currentPositions;
        }
        currentPositions = new HashMap<>();
        for (int i = 0; i < groups.size(); i++) {
            final String area = groups.get(i).getExchangeArea();
            if (this.groupStates.get(area) == null) {
                PositionSortState groupState = new PositionSortState();
                // A stored value of false, or none at all, makes the area start collapsed.
                groupState.ascending = SettingsStore.getInstance().getBoolean(groupStateKey(area), false);
                SortableList<TradePosition> stockHomeSortableList = new SortableList<>();
                // Two cycles of sort state codes, keyed 1 and 2: key 1 steps through 1 and 4, key
                // 2 through 1, 2 and 3.
                SparseArray<ArrayList<Integer>> orderCycle = new SparseArray<>();
                orderCycle.put(1, new ArrayList<>(Arrays.asList(1, 4)));
                orderCycle.put(2, new ArrayList<>(Arrays.asList(1, 2, 3)));
                stockHomeSortableList.orderCycle = orderCycle;
                // Icon per sort state code: 1 uses the default icon, 2 and 4 the down icon, 3 the
                // up icon; getView shows these through sorter.getSortIconRes().
                SparseArray<Integer> drawables = new SparseArray<>();
                drawables.put(1, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_default, hostContext.getTheme()));
                drawables.put(4, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, hostContext.getTheme()));
                drawables.put(3, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_up, hostContext.getTheme()));
                drawables.put(2, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, hostContext.getTheme()));
                stockHomeSortableList.positions = drawables;
                groupState.sorter = stockHomeSortableList;
                this.groupStates.put(area, groupState);
            }
            addGroupPositions(groups.get(i));
            indexPositions(groups.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * Flattens groups into items. Each group yields SectionItem(3, group), and an expanded group
     * with a sorter then adds its sorted positions and SectionItem(0); for example, CN expanded
     * with two positions and HK collapsed give CN header, position, position, spacer, HK header.
     * Does nothing while groups is null.
     */
    private void rebuildItems() {
        if (groups == null) {
            return;
        }
        ArrayList<Object> items = new ArrayList<>();
        if (groups.size() == 0) {
            this.items = items;
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            items.add(new SectionItem(3, groups.get(i)));
            // Relies on setGroups having created a state for every area in groups.
            PositionSortState groupState = groupStates.get(groups.get(i).getExchangeArea());
            final String area = groups.get(i).getExchangeArea();
            // The expanded flag is written only when something has marked the state changed, and
            // the mark is cleared so each change is saved once.
            if (groupState.changed) {
                groupState.changed = false;
                SettingsStore.getInstance().putBoolean(groupStateKey(area), groupState.ascending);
            }
            // Positions are listed only when the group is expanded and has a sorter.
            if (!(!groupState.ascending || groupState.sorter == null)) {
                items.addAll(groupState.sorter.sortedList);
                items.add(new SectionItem(0));
            }
        }
        this.items = items;
    }

    /**
     * For example, area "HK" gives "key_trade_home_group_state_HK".
     */
    private static String groupStateKey(String area) {
        return String.format("%s_%s", "key_trade_home_group_state", area);
    }

    /**
     * Tags every position with its area even when no state exists; positions join visiblePositions
     * and reach the sorter only when the area's state has a sorter.
     */
    private void addGroupPositions(PositionGroup group) {
        PositionSortState groupState = groupStates.get(group.getExchangeArea());
        for (TradePosition position : group.getPositionList()) {
            position.setTag(group.getExchangeArea());
        }
        if (groupState != null && groupState.sorter != null) {
            visiblePositions.addAll(group.getPositionList());
            groupState.sorter.setList(group.getPositionList());
        }
    }

    /**
     * Indexes by symbol for the flash comparison; setGroups always creates currentPositions before
     * calling this.
     */
    private void indexPositions(PositionGroup group) {
        if (currentPositions == null) {
            return;
        }
        for (TradePosition position : group.getPositionList()) {
            currentPositions.put(position.getSymbol(), position);
        }
    }

    /**
     * No row reacts to list selection; taps are handled by each row's own click listeners.
     */
    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    /**
     * Items are rebuilt before notifying so the list reads the new item list; setGroups and
     * setPrivacyMode depend on this.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rebuildItems();
        super.notifyDataSetInvalidated();
    }

    /**
     * Takes effect through a rebuild and redraw; only header values are masked.
     */
    public void setPrivacyMode(boolean privacyMode) {
        this.privacyMode = privacyMode;
        notifyDataSetChanged();
    }

    /**
     * Reports the tag from the latest ScrollTouchListener touch, or null after onDownTouch.
     */
    @Override
    public String getTag() {
        return touchedTag;
    }

    /**
     * Clears the tag, so a new gesture has none until ScrollTouchListener records one.
     */
    @Override
    public void onDownTouch() {
        touchedTag = null;
    }

    /**
     * Returns the adapter's own list, so the next setGroups call clears and refills what the
     * caller holds.
     */
    public ArrayList<TradePosition> getVisiblePositions() {
        return visiblePositions;
    }
}
