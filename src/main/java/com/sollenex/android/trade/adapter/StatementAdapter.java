/*
 * Shows a date-sectioned list of account statement entries and opens a detail dialog when an entry
 * is tapped. Callers build the flat row list with groupByDate and place it in items. getView then
 * asks getItemViewType, which treats a row whose statement is null as a date header and any other
 * row as an entry. The two row kinds use separate layouts, and getViewTypeCount of 2 lets the list
 * recycle each kind only into its own layout, which the holder cast in getView depends on. Tapping
 * an entry builds its detail content with initDetailView and shows it in a dialog.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.trade.model.Statement;

import java.util.ArrayList;
import java.util.List;

public final class StatementAdapter extends BaseAdapter {

    /**
     * The flat rows that getCount, getItem and getView read, in display order, with headers and
     * entries interleaved as groupByDate produces them.
     */
    public List<StatementListItem> items = new ArrayList<>();
    public List<Statement> statements = new ArrayList<>();
    private Context context;

    public StatementAdapter(Context context) {
        this.context = context;
    }

    /**
     * Walks the statements in the given order and inserts a header row whenever an entry's list
     * timestamp falls on a different day from the previous entry's, so only neighbouring entries
     * are grouped. For example, entries on days A, A, B give header A, entry, entry, header B,
     * entry; input A, B, A would give day A two headers. An empty input gives an empty list.
     */
    public static List<StatementListItem> groupByDate(List<Statement> statements) {
        List<StatementListItem> list = new ArrayList<>();

        Statement lastTransaction = null;
        for (Statement transaction : statements) {
            // The null check makes the first entry always open a section.
            if (lastTransaction == null || !DateUtil.isSameDay(lastTransaction.getListTimestamp(), transaction.getListTimestamp())) {
                StatementListItem n = new StatementListItem();
                n.sectionTitle = DateUtil.formatDate(transaction.getListTimestamp());
                list.add(n);
            }
            StatementListItem item = new StatementListItem();
            item.statement = transaction;
            list.add(item);
            lastTransaction = transaction;
        }
        return list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for header rows, which getItemViewType relies on to tell the two kinds
        // apart.
        return items.get(position).statement;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the entry shown there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StatementListItem item = items.get(position);

        int type = getItemViewType(position);
        // Type 1 is a header row; its layout needs no holder since its single text view is looked
        // up on each bind.
        if (type == 1) {
            // SectionItem
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trade_history_transaction_list_section_item, parent, false);
            }
            TextView sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            sectionTitle.setText(item.sectionTitle);
        } else {
            StatementViewHolder statementViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trade_history_statement_list_item, parent, false);
                statementViewHolder = new StatementViewHolder(convertView);
                // The holder is stored in the tag so a recycled entry row skips the view lookups.
                convertView.setTag(statementViewHolder);
            } else {
                statementViewHolder = (StatementViewHolder) convertView.getTag();
            }

            statementViewHolder.titleView.setText(item.statement.getListTitle());
            // Visibility is set on both branches because a recycled row may still hold a previous
            // entry's state.
            if (TextUtils.isEmpty(item.statement.getListDesc())) {
                statementViewHolder.descView.setVisibility(View.GONE);
            } else {
                statementViewHolder.descView.setVisibility(View.VISIBLE);
                statementViewHolder.descView.setText(item.statement.getListDesc());
            }
            statementViewHolder.dateView.setText(item.statement.getListDate());
            statementViewHolder.amountView.setText(item.statement.getListAmount());
            // The color follows the sign character inside the formatted amount text. An amount
            // with neither sign gets the layout's original color back.
            if (item.statement.getListAmount().contains("+")) {
                // The plus check runs first, so text holding both signs is colored from attr_blue;
                // for example "+12.50" takes attr_blue, "-3.00" takes attr_gold and "0.00" gets
                // the saved default colors.
                statementViewHolder.amountView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_blue, context));
            } else if (item.statement.getListAmount().contains("-")) {
                statementViewHolder.amountView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_gold, context));
            } else {
                statementViewHolder.amountView.setTextColor(statementViewHolder.amountDefaultColors);
            }
            statementViewHolder.currencyView.setText(item.statement.getListCurrency());
            if (TextUtils.isEmpty(item.statement.getListOther())) {
                statementViewHolder.otherView.setVisibility(View.GONE);
            } else {
                statementViewHolder.otherView.setVisibility(View.VISIBLE);
                statementViewHolder.otherView.setText(item.statement.getListOther());
            }

            // Only the last row shows the full-width divider and hides the inset one; both are set
            // on every bind because rows are recycled.
            if (position == getCount() - 1) {
                statementViewHolder.divider.setVisibility(View.GONE);
                statementViewHolder.dividerFull.setVisibility(View.VISIBLE);
            } else {
                statementViewHolder.divider.setVisibility(View.VISIBLE);
                statementViewHolder.dividerFull.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, capturing the final item, so a recycled row
            // opens the detail of the entry it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tap with the tracker before the dialog is built.
                    EventTracker.trackEvent(29000, 8);
                    Statement.StatementDetail detail = item.statement.getDetail();
                    View dialogView = initDetailView(detail);
                    CommonDialog dialog = CommonDialog.create(context);
                    // Touching outside the dialog closes it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.addContent(dialogView);
                    dialog.setTitle(detail.getDetailTitle());
                    dialog.show();
                }
            });
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads getItem, so a row with a null statement is a header (type 1) and every other row
        // an entry (type 0).
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns.
        return 2;
    }

    /**
     * Caches an entry row's child views so they are looked up once per inflated row.
     */
    static final class StatementViewHolder {
        TextView titleView, descView, dateView, amountView, currencyView, otherView;
        ColorStateList amountDefaultColors;
        View divider;
        View dividerFull;

        public StatementViewHolder(View rootView) {
            this.titleView = (TextView) rootView.findViewById(R.id.statement_item_title);
            this.descView = (TextView) rootView.findViewById(R.id.statement_item_desc);
            this.dateView = (TextView) rootView.findViewById(R.id.statement_item_date);
            this.amountView = (TextView) rootView.findViewById(R.id.statement_item_amount);
            // Read right after lookup, before any bind changes the color, so it keeps the layout's
            // own colors for amounts with no sign.
            this.amountDefaultColors = this.amountView.getTextColors();
            this.currencyView = (TextView) rootView.findViewById(R.id.statement_item_currency);
            this.otherView = (TextView) rootView.findViewById(R.id.statement_item_other);
            this.divider = rootView.findViewById(R.id.divider);
            this.dividerFull = rootView.findViewById(R.id.divider_full);
        }
    }

    /**
     * One row of the flat list; groupByDate fills exactly one of its two fields per row.
     */
    public static final class StatementListItem {
        public String sectionTitle; // A Section is a Item that has non-null sectionTitle and null statement
        public Statement statement; // A Section is a Item that has non-null sectionTitle and null statement
    }

    private View initDetailView(Statement.StatementDetail detail) {
        // Inflated without a parent, so the next line sets full width and content height
        // explicitly before the view goes into the dialog.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.trade_history_statement_detail, null, false);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView dateView = (TextView) dialogView.findViewById(R.id.trade_history_statement_detail_refresh_time);
        dateView.setText(detail.getDetailDate());

        LinearLayout contentContainer = (LinearLayout) dialogView.findViewById(R.id.trade_history_statement_detail);
        // Adds one name and value row per detail content entry, in the order the detail returns
        // them.
        for (Statement.StatementDetail.DetailContent content : detail.getDetailContent()) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.trade_history_statement_detail_item, null, false);
            TextView nameView = (TextView) contentView.findViewById(R.id.trade_history_statement_detail_item_name);
            nameView.setText(content.getDetailContentName());

            TextView valueView = (TextView) contentView.findViewById(R.id.trade_history_statement_detail_item_value);
            valueView.setText(content.getDetailContentValue());

            contentContainer.addView(contentView);
        }

        return dialogView;
    }
}
