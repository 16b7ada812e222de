/*
 * Backs a list that mixes SectionItem entries with TradePosition rows: section type 0 becomes a
 * plain 10dp spacer, other sections become a sortable column header, and each position becomes a
 * row with name, symbol, amount, market value, prices, gain and position ratio. setItems pulls the
 * positions out, hands them to the SortableList, and writes the sorted order back into the item
 * list at the spot of the first position. It also keeps the positions of this call and the
 * previous one, indexed by symbol. getView compares those two maps to flash a row's background
 * when its last price moved. Header clicks re-sort the same list in place and refresh through
 * notifyDataSetChanged, which also recounts sections.
 */
package com.sollenex.android.trade.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ShareUtils;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.sort.MarketComparator;
import com.sollenex.android.common.sort.NumericComparator;
import com.sollenex.android.common.sort.SortableList;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PinnedSectionListView;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.theme.ThemeManager;
import com.sollenex.android.theme.ThemeMode;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PositionListAdapter extends BaseListAdapter<Object>
        implements PinnedSectionListView.ListDecorator {

    /**
     * Kept from the constructor and used for theme lookups and resources; when an anonymous user
     * taps share it is cast to Activity, so that case needs an Activity here.
     */
    final Context hostContext;

    /**
     * Background drawable for the header container and each row container; 0 leaves the layout's
     * own background.
     */
    public int backgroundRes;

    /**
     * Header column whose sort icon is drawn: 1, 4 or 5, set by the header click handlers; any
     * other value draws no icon.
     */
    int sortColumn;

    /**
     * Horizontal offset that every bound view with a scroll_view is scrolled to, so the scrollable
     * columns of all rows stay aligned.
     */
    public int scrollX;

    /**
     * Positions by symbol from the setItems call before the latest one; it starts empty, so the
     * first load never flashes.
     */
    private Map<String, TradePosition> previousPositions;

    /**
     * Positions by symbol from the latest setItems call; null until the first call.
     */
    private Map<String, TradePosition> currentPositions;

    /**
     * Holds the positions and their sort state; its sortedList is what gets written back into the
     * items.
     */
    SortableList<TradePosition> sorter;

    StockColor stockColor = null;

    /**
     * When true, column four shows day income and day rate instead of totals, its header label
     * switches, and sorting on it uses the day balance.
     */
    boolean showToday = false;

    public boolean animateChanges = true;

    /**
     * Drawables for a price rise or fall, chosen in the constructor from the color scheme and
     * theme.
     */
    private int upBackground;

    private int downBackground;

    private int sectionCount;

    /**
     * When false, each position row hides its share button on every bind.
     */
    private final boolean showShare;

    public PositionListAdapter(Context context, boolean showShare) {
        super(context, R.layout.trade_position_list_item);
        this.hostContext = context;
        this.previousPositions = new HashMap<String, TradePosition>();
        stockColor = StockColor.getInstance();
        // In the red-down/green-up scheme a rise uses the green cell and a fall the red one,
        // otherwise the reverse; night mode swaps each for its night variant.
        if(stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP) {
            upBackground = R.drawable.bg_portfolio_cell_green;
            downBackground = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
                upBackground = R.drawable.bg_portfolio_cell_green_night;
                downBackground = R.drawable.bg_portfolio_cell_red_night;
            }


        } else {
            upBackground = R.drawable.bg_portfolio_cell_red;
            downBackground = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
                upBackground = R.drawable.bg_portfolio_cell_red_night;
                downBackground = R.drawable.bg_portfolio_cell_green_night;
            }

        }
        // 对 position 的处理
        sorter = new SortableList<TradePosition>();
        // Keys match the first argument of sortBy: key 1 is used by the symbol column, key 2 by
        // the numeric columns; each list holds sort-state numbers that also index sortIcons below.
        SparseArray<List<Integer>> orderCycle = new SparseArray<List<Integer>>();
        orderCycle.put(1, new ArrayList<Integer>(Arrays.asList(1, 4)));
        orderCycle.put(2, new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
        sorter.orderCycle = orderCycle;
        // Maps each sort state to a theme icon: 1 default, 2 and 4 down, 3 up.
        SparseArray<Integer> positions = new SparseArray<Integer>();
        positions.put(1, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_default, this.hostContext.getTheme()));
        positions.put(4, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, this.hostContext.getTheme()));
        positions.put(3, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_up, this.hostContext.getTheme()));
        positions.put(2, ScreenUtils.getThemeResourceId(R.attr.attr_icon_sort_down, this.hostContext.getTheme()));
        sorter.sortIcons = positions;
        this.showShare = showShare;
    }

    /**
     * Defaults to hiding share buttons.
     */
    public PositionListAdapter(Context context) {
        this(context, false);
    }

    /**
     * Recounts section items before the list redraws, so sectionCount matches the current items.
     */
    @Override
    public final void notifyDataSetChanged() {
        updateSectionCount();
        super.notifyDataSetChanged();
    }

    @Override
    public final void notifyDataSetInvalidated() {
        updateSectionCount();
        super.notifyDataSetInvalidated();
    }

    /**
     * Counts SectionItem entries; an empty list gives 0.
     */
    private void updateSectionCount() {
        sectionCount = 0;
        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i) instanceof SectionItem) {
                sectionCount++;
            }
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Sections are built fresh each time and never reuse convertView; only position rows go
        // through the base adapter and the ViewHolder.
        if (getItem(position) instanceof SectionItem) {
            SectionItem sectionItem = (SectionItem) getItem(position);
            // Type 0 is a 10dp spacer in the theme background color; any other type is the column
            // header.
            if (sectionItem.getSectionType() == 0) {
                view = new View(hostContext);
                view.setBackgroundColor(ResourceHelper.getThemeColor(R.attr.attr_background_color, hostContext.getTheme()));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)ScreenUtils.dipToPx(context, 10)));
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.trade_position_list_title, parent, false);

                if (backgroundRes != 0) {
                    view.findViewById(R.id.trade_position_list_title_container).setBackgroundResource(backgroundRes);
                }

                // Most header ids come from the other R class; the ratio column id comes from this
                // package's R.
                final TextView column1 = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_one);
                final TextView column2 = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_two);
                final TextView column3 = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_three);
                final TextView column4 = (TextView) view.findViewById(com.zalrino.android.R.id.title_column_four);
                final TextView column5 = (TextView) view.findViewById(R.id.title_position_ratio);
                column1.setText(R.string.trade_position_header_column_1);
                column2.setText(R.string.trade_position_header_column_2);
                column3.setText(R.string.trade_position_header_column_3);
                column4.setText(
                         showToday ?
                                R.string.trade_position_header_column_4_today :
                                R.string.trade_position_header_column_4_total);
                // Only the column clicked last shows the sorter's current icon; a freshly inflated
                // header otherwise keeps its default drawables.
                if (sortColumn == 1) {
                    column1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ColorUtils.getSortDrawable(hostContext.getResources(), sorter.getPosition()), null);
                } else if (sortColumn == 4) {
                    column4.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ColorUtils.getSortDrawable(hostContext.getResources(), sorter.getPosition()), null);
                } else if (sortColumn == 5) {
                    column5.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ColorUtils.getSortDrawable(hostContext.getResources(), sorter.getPosition()), null);
                }
                // Each click records the column, re-sorts, writes the sorted positions back into
                // the same item list and redraws; the redraw rebuilds this header with the new
                // icon.
                column1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortColumn = 1;
                        // The symbol column sorts with MarketComparator on exchange and symbol,
                        // under sort key 1.
                        sorter.sortBy(1, new MarketComparator() {
                            @Override
                            public String getExchange2(Object object) {
                                return ((TradePosition)object).getExchange();
                            }

                            @Override
                            public String getCode(Object object) {
                                return ((TradePosition)object).getSymbol();
                            }
                        });
                        reinsertPositions(getItems(), sorter.sortedList);
                        notifyDataSetChanged();
                    }
                });

                column4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortColumn = 4;
                        // Sorts by total income balance, or by the parsed day balance when
                        // showToday is set, under sort key 2.
                        sorter.sortBy(2, new NumericComparator() {
                            @Override
                            public double getSortValue(Object object) {
                                TradePosition position = (TradePosition)object;
                                return showToday ?
                                        NumberUtils.parseDouble(position.getDayIncomeBalance()) :
                                        position.getIncomeBalance();
                            }
                        });
                        reinsertPositions(getItems(), sorter.sortedList);
                        notifyDataSetChanged();
                    }
                });
                column5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortColumn = 5;
                        // The position ratio arrives as a string and is parsed for comparison.
                        sorter.sortBy(2, new NumericComparator() {
                            @Override
                            public double getSortValue(Object object) {
                                TradePosition position = (TradePosition)object;
                                return NumberUtils.parseDouble(position.getPositionRatio());
                            }
                        });
                        reinsertPositions(getItems(), sorter.sortedList);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // The row layout comes from the base adapter; the ViewHolder is created once per view
            // and stored in its tag.
            view = super.getView(position, convertView, parent);

            final ViewHolder vh;
            if (view.getTag() == null) {
                vh = new ViewHolder();

                vh.animBackground = view.findViewById(R.id.trade_position_anim_background);
                vh.container = view.findViewById(R.id.trade_position_list_item_container);
                vh.column1Row1 = (TextView) view.findViewById(R.id.column_1_row_1);
                vh.column1Row2 = (TextView) view.findViewById(R.id.column_1_row_2);
                vh.column2Row1 = (TextView) view.findViewById(R.id.column_2_row_1);
                vh.column2Row2 = (TextView) view.findViewById(R.id.column_2_row_2);
                vh.column3Row1 = (TextView) view.findViewById(R.id.column_3_row_1);
                vh.column3Row2 = (TextView) view.findViewById(R.id.column_3_row_2);
                vh.column4Row1 = (TextView) view.findViewById(R.id.column_4_row_1);
                vh.column4Row2 = (TextView) view.findViewById(R.id.column_4_row_2);
                vh.ratio = (TextView) view.findViewById(R.id.position_list_position_ratio);
                vh.statusTag = (ImageView) view.findViewById(R.id.status_tag);
                vh.divider = view.findViewById(R.id.divider);
                vh.gainWrapper = view.findViewById(R.id.trade_position_list_gain_wrapper);
                vh.shareButton = view.findViewById(R.id.position_list_action_share);

                view.setTag(vh);
            } else {
                vh = (ViewHolder)view.getTag();
            }

            if (backgroundRes != 0) {
                vh.container.setBackgroundResource(backgroundRes);
            }

            final TradePosition item = (TradePosition)getItem(position);
            vh.column1Row2.setText(item.getSymbol());
            vh.column2Row2.setText(NumberFormatUtils.formatAmount(item.getMarketValue()));


            vh.column1Row1.setText(item.getSname());

            // Whole amounts drop the decimal: 100.0 shows as 100, while 100.5 stays 100.5.
            String currentAmountText = item.getCurrentAmount() % 1.0 == 0.0 ?
                    String.valueOf((long)item.getCurrentAmount()) :
                    String.valueOf(item.getCurrentAmount());
            vh.column2Row1.setText(NumberFormatUtils.formatIntegerText(currentAmountText));
            vh.column3Row1.setText(item.getLastPrice());
            vh.column3Row2.setText(item.getCostPrice());

            // US and HK exchanges get a market tag; others hide it, so a recycled row does not
            // keep an old tag.
            if (StockTypeUtils2.isUsStock(item.getExchange())) {
                vh.statusTag.setVisibility(View.VISIBLE);
                vh.statusTag.setImageResource(
                        ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_us,context.getTheme()));
            } else if (StockTypeUtils2.isHkStock(item.getExchange())) {
                vh.statusTag.setVisibility(View.VISIBLE);
                vh.statusTag.setImageResource(
                        ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, context.getTheme()));
            } else {
                vh.statusTag.setVisibility(View.GONE);
            }

            // 股票分享
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The color name follows the sign of total income under the current scheme:
                    // with red-down/green-up a gain is green and a loss red, reversed in the other
                    // scheme; zero income stays gray.
                    String encodeValue = ShareUtils.buildShareParams(item);
                    String colorType = "gray";
                    if ((stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP && item.getIncomeBalance() > 0)
                            || (stockColor.getStockColorType() == StockColorType.RED_UP_AND_GREED_DOWN && item.getIncomeBalance() < 0)) {
                        colorType = "green";
                    } else if ((stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP && item.getIncomeBalance() < 0)
                            || (stockColor.getStockColorType() == StockColorType.RED_UP_AND_GREED_DOWN && item.getIncomeBalance() > 0)) {
                        colorType = "red";
                    }
                    // Anonymous users are sent to the login page instead of the share URL.
                    if (SessionManager.AccountManager.getInstance().anonymous) {
                        SessionManager.showLoginPage((Activity)hostContext);
                    } else {
                        User user = SessionManager.AccountManager.getInstance().user;
                        String userName = user.getScreenName();
                        String avatar = user.getProfileDefaultImageUrl();
                        // Avatar URL and screen name are URI-encoded; encodeValue goes in exactly
                        // as ShareUtils built it.
                        String url = UrlBuilder.build(String.format("/event/share?%s&stockColor=%s&avatar=%s&username=%s",
                                encodeValue, colorType, Uri.encode(avatar), Uri.encode(userName)));

                        Navigator.openUrl(url, context);
                    }
                }
            });

            // The last row hides its divider; visibility is set both ways because views are
            // recycled.
            vh.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // The rate is a fraction: 0.0123 becomes gain 1.23 and shows as +1.23%; -0.05 shows
            // -5.00%, and zero shows 0.00% with no plus.
            double gain = item.getRawIncomeRate() * 100;
            String gainBalance = String.valueOf(item.getIncomeBalance());

            vh.gainWrapper.setClickable(false);

            // Today mode swaps in the day rate and day balance; the day balance may be an empty
            // string.
            if (showToday) {
                gain = item.getDayIncomeRate() * 100;
                gainBalance = item.getDayIncomeBalance();
            }
            // Neutral color by default; only a parsed balance recolors column four.
            int color = stockColor.showColor(0);
            // In today mode a status name replaces the balance on the top line and keeps the
            // neutral color.
            if (showToday && !TextUtils.isEmpty(item.getStockStatusName())) {
                vh.column4Row2.setText(String.format("%s%.2f%%", gain > 0 ? "+" : "", gain));
                vh.column4Row1.setText(item.getStockStatusName());
            } else {
                // An empty day balance shows -- on both lines; total mode never reaches this,
                // since String.valueOf of a double is never empty.
                if (TextUtils.isEmpty(gainBalance)) {
                    gainBalance = "--";
                    vh.column4Row2.setText(gainBalance);
                } else {
                    color = stockColor.showColor(NumberUtils.parseDouble(gainBalance));
                    vh.column4Row2.setText(String.format("%s%.2f%%", gain > 0 ? "+" : "", gain));
                }
                vh.column4Row1.setText(NumberFormatUtils.formatDoubleString(gainBalance));
            }
            vh.column4Row1.setTextColor(color);
            vh.column4Row2.setTextColor(color);

            // The ratio is a fraction string: 0.1234 becomes 12.34%; null shows --%.
            String ratioText = "--";
            if (item.getPositionRatio() != null) {
                DecimalFormat formatter = new DecimalFormat("#0.00");
                ratioText =  formatter.format(NumberUtils.parseDouble(item.getPositionRatio()) * 100);
            }
            vh.ratio.setText(String.format("%s%%", ratioText));

            if (animateChanges) {
                final View animBackground = vh.animBackground;
                // Flashes only when the symbol is in both the previous and the current snapshot
                // and its last price differs; the snapshots change only in setItems, so the flash
                // repeats each time the row is rebound until the next setItems.
                if (previousPositions != null &&
                        previousPositions.get(item.getSymbol()) != null &&
                        currentPositions != null &&
                        currentPositions.get(item.getSymbol()) != null) {
                    double previousPrice = NumberUtils.parseDouble(previousPositions.get(item.getSymbol()).getLastPrice());
                    double currentPrice = NumberUtils.parseDouble(
                            currentPositions.get(item.getSymbol()).getLastPrice());
                    if (currentPrice != previousPrice) {
                        animBackground.setBackgroundResource(currentPrice > previousPrice ? upBackground : downBackground);

                        // Fades the colored background in over 400 ms; the listener then fades it
                        // out over 600 ms.
                        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);

                        fadeIn.setDuration(400);

                        fadeIn.setStartOffset(0);

                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                                fadeOut.setDuration(600);
                                fadeOut.setStartOffset(0);
                                animBackground.startAnimation(fadeOut);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        animBackground.startAnimation(fadeIn);
                    }
                }
            }

            if (!showShare) {
                vh.shareButton.setVisibility(View.GONE);
            }
        }

        // Moves any view that has a scroll_view to the shared offset, skipping the call when it is
        // already there.
        if (view.findViewById(R.id.scroll_view) != null && view.findViewById(R.id.scroll_view).getScrollX() != scrollX) {
            view.findViewById(R.id.scroll_view).scrollTo(scrollX, 0);
        }

        return view;
    }

    /**
     * Judged by index alone: only adapter position 1 is selectable, whatever item sits there.
     */
    @Override
    public final boolean isSelectable(int position) {
        return position == 1;
    }

    /**
     * Classified by item class: section items are type 1, everything else type 2.
     */
    @Override
    public final int getItemViewType(int position) {
        return getItem(position) instanceof SectionItem ? 1 : 2;
    }

    /**
     * Only views bound after this call pick up the new offset.
     */
    public final void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    /**
     * Non-position entries keep their places; the positions are handed to the sorter, and its
     * sortedList is moved back into the list as one block.
     */
    @Override
    public final void setItems(ArrayList<Object> items) {
        ArrayList<TradePosition> positions = new ArrayList<TradePosition>();
        for (Object item : items) {
            if (item instanceof TradePosition) {
                positions.add((TradePosition) item);
            }
        }
        sorter.setList(positions);
        reinsertPositions(items, sorter.sortedList);
        // 记录上一次的 positions
        if (currentPositions != null) {
            // Rolls the snapshot only after a first load, so previousPositions stays empty until
            // the second call.
            previousPositions = currentPositions;
        }
        currentPositions = indexBySymbol(positions);
        // The passed list itself becomes the adapter's items, already rearranged in place.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A repeated symbol keeps the last position seen.
     */
    private static Map<String, TradePosition> indexBySymbol(ArrayList<TradePosition> positions) {
        Map<String, TradePosition> previousPositions = new HashMap<String, TradePosition>();
        for (TradePosition position : positions) {
            previousPositions.put(position.getSymbol(), position);
        }

        return previousPositions;
    }

    /**
     * Moves all sorted positions into one block at the index of the first TradePosition, or at 0
     * if there is none. For example, [Section, P1, P2] with sorted [P2, P1] gives index 1, then
     * [Section], then [Section, P2, P1]. indexOf and removeAll rely on equals, and positions that
     * sat after later sections end up gathered at that first spot.
     */
    static void reinsertPositions(ArrayList<Object> items, List<TradePosition> sortedList) {
        if (items != null && sortedList != null) {
            int insertPosition = 0;
            for (Object object : items) {
                if (object instanceof TradePosition) {
                    insertPosition = items.indexOf(object);
                    break;
                }
            }
            items.removeAll(sortedList);
            items.addAll(insertPosition, sortedList);
        }
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    private static final class ViewHolder {
        View container;

        View animBackground;

        TextView column1Row1;

        TextView column1Row2;

        TextView column2Row1;

        TextView column2Row2;

        TextView column3Row1;

        TextView column3Row2;

        TextView column4Row1;

        TextView column4Row2;

        TextView ratio;

        ImageView statusTag;

        View divider;

        View shareButton;

        View gainWrapper;
    }
}
