/*
 * Feeds an expandable list with the quotes centre's rank sections. Each group is one Section built
 * by addSection from one or more StockRank objects, and its children are that section's rows.
 * getGroupView draws the section header and its "more" link, and moreIntent chooses which screen
 * that link opens. getChildView picks a row layout from the row's class and the section's rank
 * type, lets the matching adapter's static binder fill it, and makes the row open stock detail.
 * mSections is the only data, and every change to it is followed by notifyDataSetChanged.
 */
package com.sollenex.android.stock.quotecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.quotecenter.BondBuyBackActivity;
import com.sollenex.android.stock.quotecenter.HgtAhStockRankMoreListActivity;
import com.sollenex.android.stock.quotecenter.StockRankMoreListActivity;
import com.sollenex.android.stock.quotecenter.USETFRankActivity;
import com.sollenex.android.stock.quotecenter.fragment.FundRankFragment;
import com.sollenex.android.stock.quotecenter.fragment.USETFRankFragment;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rank sections of the quotes centre: one group per section (its title, "more" and column
 * titles), its rows bound by the adapter of its rank type: buy-back (44), A/H (97, 98), global
 * (41-43) or the stock rank rows. A row opens its stock; "more" opens the section's full list.
 */
public class QuoteRankListAdapter extends BaseExpandableListAdapter {

    /**
     * One group of the list. title supplies the rank type and column headers, name is the header
     * text, and rows are the children.
     */
    private static class Section {
        QuoteRenderUtil.RankColumnTitle title;
        String name;
        /**
         * Holds OldPortFolio and AHStockQuote rows side by side, so getChildView tells them apart
         * by instanceof.
         */
        final List<Object> rows = new ArrayList<>();
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<Section> mSections = new ArrayList<>();
    /**
     * Read once and reused for every row; changeStockColor fetches it again and redraws the list.
     */
    private StockColor mStockColor = StockColor.getInstance();

    public QuoteRankListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Wraps a single rank in a one-element list, so both overloads build sections the same way.
     */
    public void addSection(StockRank rank, QuoteRenderUtil.RankColumnTitle title, String name) {
        ArrayList<StockRank> ranks = new ArrayList<>();
        ranks.add(rank);
        addSection(ranks, title, name);
    }

    /** One section holding the rows of all the ranks given. */
    public void addSection(ArrayList<StockRank> ranks, QuoteRenderUtil.RankColumnTitle title, String name) {
        Section section = new Section();
        section.title = title;
        section.name = name;
        for (StockRank rank : ranks) {
            // For each rank, its stock rows come first and its A/H rows after, in the order the
            // ranks were given.
            section.rows.addAll(rank.stocks);
            section.rows.addAll(rank.ahQuotes);
        }
        // Sections are only ever appended, so groups appear in call order until clear().
        mSections.add(section);
        notifyDataSetChanged();
    }

    public void clear() {
        mSections.clear();
        notifyDataSetChanged();
    }

    public void changeStockColor() {
        mStockColor = StockColor.getInstance();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mSections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSections.get(groupPosition).rows.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSections.get(groupPosition).rows.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stock_rank_group_title, parent, false);
        }
        final Section section = mSections.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.rank_title)).setText(section.name);
        ((TextView) convertView.findViewById(R.id.column_title_one)).setText(section.title.columnOne);
        ((TextView) convertView.findViewById(R.id.column_title_two)).setText(section.title.columnTwo);
        ((TextView) convertView.findViewById(R.id.column_title_three)).setText(section.title.columnThree);
        TextView four = (TextView) convertView.findViewById(R.id.column_title_four);
        four.setText(section.title.columnFour);
        // Sections with no fourth column title have that column hidden.
        four.setVisibility(section.title.columnFour == null ? View.GONE : View.VISIBLE);
        // Column titles show only while the group is expanded; a collapsed header keeps the title
        // and "more" link.
        convertView.findViewById(R.id.rank_column_titles).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        View more = convertView.findViewById(R.id.rank_more);
        // Fund sections show their five best funds only; there is no longer list of them.
        more.setVisibility(section.title instanceof FundRankFragment.FundRankColumnTitle ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind, because a recycled header view may have belonged to
        // another section.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(moreIntent(section));
            }
        });
        return convertView;
    }

    private Intent moreIntent(Section section) {
        int rankType = section.title.rankType;
        // The checks run in order, so an A/H type is matched before anything else. Traced: 97 or
        // 98 open HgtAhStockRankMoreListActivity, 44 opens BondBuyBackActivity, and 17 with a
        // plain column title opens USETFRankActivity.
        if (StockRank.supportUpdateOrder(rankType)) {
            return new Intent(mContext, HgtAhStockRankMoreListActivity.class);
        } else if (rankType == 44) {
            return new Intent(mContext, BondBuyBackActivity.class);
        } else if (rankType == 17 && !(section.title instanceof USETFRankFragment.USETFRankColumnTitle)) {
            return new Intent(mContext, USETFRankActivity.class);
        }
        // Every other case, including 17 under a USETFRankColumnTitle, opens the generic list with
        // the section's rank type and name.
        Intent intent = new Intent(mContext, StockRankMoreListActivity.class);
        intent.putExtra(StockRankMoreListActivity.EXTRA_RANK_TYPE, rankType);
        intent.putExtra(StockRankMoreListActivity.EXTRA_RANK_TITLE, section.name);
        // A US ETF category section also passes its industry, which the list sends as the
        // category.
        if (section.title instanceof USETFRankFragment.USETFRankColumnTitle) {
            intent.putExtra(StockRankMoreListActivity.EXTRA_RANK_CATEGORY, ((USETFRankFragment.USETFRankColumnTitle) section.title).industry);
        }
        return intent;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Section section = mSections.get(groupPosition);
        int rankType = section.title.rankType;
        final Object row = section.rows.get(childPosition);
        // The row's class is checked first, so an A/H row takes the A/H layout whatever the rank
        // type. Otherwise 44 takes the buy-back layout, 41 to 43 the global layout, and the rest
        // the standard rank row.
        int layout = row instanceof AHStockQuote ? R.layout.stock_rank_hgt_ah_list_item
                : rankType == 44 ? R.layout.stock_rank_buy_back_list_title
                : rankType >= 41 && rankType <= 43 ? R.layout.stock_rank_global_list_item : R.layout.stock_rank_list_item;
        // The layout id tags the row, so a recycled row is reused only for the same kind.
        if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag(R.id.rank_title))) {
            // The new view is tagged with its layout id so the check above can recognise it the
            // next time it is recycled.
            convertView = mInflater.inflate(layout, parent, false);
            convertView.setTag(R.id.rank_title, layout);
        }
        // The binder is chosen to match the layout picked above; each cast relies on that same
        // rule.
        if (row instanceof AHStockQuote) {
            HgtAhStockRankListAdapter.setValueForAHQuoteItemView((AHStockQuote) row, HgtAhStockRankListAdapter.ViewHolder.from(convertView), mContext);
        } else if (layout == R.layout.stock_rank_buy_back_list_title) {
            BuyBackRankListAdapter.setValueItemView((OldPortFolio) row, BuyBackRankListAdapter.ViewHolder.from(convertView));
        } else if (layout == R.layout.stock_rank_global_list_item) {
            GlobalRankListAdapter.setValueItemView((OldPortFolio) row, GlobalRankListAdapter.ViewHolder.from(convertView), mStockColor, mContext);
        } else {
            StockRankListAdapter.setValueForItemView((OldPortFolio) row, rankType, StockRankListAdapter.StockRankViewHolder.from(convertView), mContext, mStockColor);
        }
        // Set on every bind, because a recycled view must open the row it now shows, not the one
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An A/H pair opens its Hong Kong side.
                StockQuoteV4 stock = row instanceof AHStockQuote
                        ? new StockQuoteV4(((AHStockQuote) row).getNameHk(), ((AHStockQuote) row).getSymbolHk())
                        : new StockQuoteV4(((OldPortFolio) row).getName(), ((OldPortFolio) row).getSymbol());
                Bundle bundle = new Bundle();
                // Both branches send only name and symbol, as the JSON of a StockQuoteV4.
                bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(stock));
                Router.getInstance().openWithBundle(mContext, "router://stock_detail", bundle);
            }
        });
        return convertView;
    }
}
