/*
 * Shows a date-sectioned list of trade transactions, each entry row split into columns for name,
 * trade name or buy/sell label, price, amount, balance, and time with date. Rows come in through
 * setItems, which accepts lists built by groupByDate that interleave date headers with entries.
 * getView uses getItemViewType to pick a header or an entry layout, with a null transaction
 * marking a header. Row views are recycled per type, so an entry bind resets the text, color and
 * visibility it changes.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.trade.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public final class TransactionAdapter extends BaseAdapter {

    /**
     * The flat display rows; setItems replaces this with the passed list itself rather than a
     * copy.
     */
    private List<TransactionAdapter.TransactionListItem> items = new ArrayList<>();
    public List<Transaction> transactions = new ArrayList<>();
    private Context context;

    public TransactionAdapter(Context context) {
        this.context = context;
    }

    public static final class TransactionListItem {
        public String sectionTitle; // A Section is a Item that has non-null sectionTitle and null transaction
        public Transaction transaction; // A Section is a Item that has non-null sectionTitle and null transaction
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * Swaps in the new rows and notifies the list so it rebinds; passing null makes getCount
     * report zero rows.
     */
    public void setItems(List<TransactionAdapter.TransactionListItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Inserts a date header before each run of consecutive transactions whose timestamps fall on
     * the same day; days merge only when adjacent, so the input must already be in date order for
     * one header per day. Transactions on days A, A, B give header, entry, entry, header, entry;
     * empty input gives an empty list.
     */
    public static List<TransactionListItem> groupByDate(List<Transaction> transactions) {
        List<TransactionListItem> list = new ArrayList<>();

        Transaction lastTransaction = null;
        for (Transaction transaction : transactions) {
            if (lastTransaction == null || !DateUtil.isSameDay(lastTransaction.getCtimestamp(), transaction.getCtimestamp())) {
                TransactionListItem n = new TransactionListItem();
                n.sectionTitle = DateUtil.formatDate(transaction.getCtimestamp());
                list.add(n);
            }
            TransactionListItem item = new TransactionListItem();
            item.transaction = transaction;
            list.add(item);
            lastTransaction = transaction;
        }
        return list;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for header rows, which is how getItemViewType tells them apart.
        return items.get(position).transaction;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransactionAdapter.TransactionListItem item = items.get(position);

        int type = getItemViewType(position);
        // Type 1 is a header; its single title view is looked up on each bind without a holder.
        if (type == 1) {
            // SectionItem
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trade_history_transaction_list_section_item, parent, false);
            }
            TextView sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            sectionTitle.setText(item.sectionTitle);
        } else {
            TransactionViewHolder transactionViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trade_history_transaction_list_item, parent, false);
                transactionViewHolder = new TransactionViewHolder(convertView);
                // Tagging the holder lets recycled entry rows skip the view lookups.
                convertView.setTag(transactionViewHolder);
            } else {
                transactionViewHolder = (TransactionViewHolder) convertView.getTag();
            }

            Transaction transaction = items.get(position).transaction;

            transactionViewHolder.column1Row1.setText(transaction.getSname());
            // When there is no trade name, the second row shows a localized buy or sell label
            // derived from the action code. Any other action code leaves it empty in the default color.
            transactionViewHolder.column1Row2.setText("");
            // Clearing the text and restoring the saved colors first matters because a recycled
            // row may still carry the previous row's buy or sell label and color.
            transactionViewHolder.column1Row2.setTextColor(transactionViewHolder.column1Row2DefaultColors);
            if (TextUtils.isEmpty(transaction.getTradeName())) {
                String direction = transaction.getAction();
                TextView textView = transactionViewHolder.column1Row2;
                // For example, action "BUY" with no trade name shows the order_buy string colored
                // from attr_blue and "SELL" shows order_sell from attr_gold; comparing with the
                // constant first also keeps a null action out of both branches.
                if ("BUY".equals(direction)) {
                    textView.setText(context.getString(R.string.order_buy));
                    textView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_blue, context));
                } else if ("SELL".equals(direction)) {
                    textView.setText(context.getString(R.string.order_sell));
                    textView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_gold, context));
                }
            } else {
                transactionViewHolder.column1Row2.setText(transaction.getTradeName());
            }
            transactionViewHolder.column2Row1.setText(transaction.getCprice());
            transactionViewHolder.column2Row2.setText(transaction.getCamount());
            transactionViewHolder.column3Row1.setText(transaction.getBusinessBalance());
            // The fourth column shows the time on its first row and the date on its second, both
            // formatted from the same creation time value.
            transactionViewHolder.column4Row1.setText(DateUtil.formatTime(transaction.getCtime()));
            transactionViewHolder.column4Row2.setVisibility(View.VISIBLE);
            transactionViewHolder.column4Row2.setText(DateUtil.formatDate(transaction.getCtime()));

            // The last row swaps the inset divider for the full-width one; both are set on every
            // bind because rows are recycled.
            if (position == getCount() - 1) {
                transactionViewHolder.divider.setVisibility(View.GONE);
                transactionViewHolder.dividerFull.setVisibility(View.VISIBLE);
            } else {
                transactionViewHolder.divider.setVisibility(View.VISIBLE);
                transactionViewHolder.dividerFull.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Null from getItem marks a header (type 1); anything else is an entry (type 0).
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, since the list recycles views per
        // type.
        return 2;
    }

    /**
     * Holds an entry row's child views so each is looked up once per inflated row.
     */
    static final class TransactionViewHolder {
        TextView column1Row1, column1Row2, column2Row1, column2Row2, column3Row1, column3Row2, column4Row1, column4Row2;
        View divider;
        View dividerFull;
        ColorStateList column1Row2DefaultColors;

        public TransactionViewHolder(View rootView) {
            this.column1Row1 = (TextView) rootView.findViewById(R.id.column_1_row_1);
            this.column1Row2 = (TextView) rootView.findViewById(R.id.column_1_row_2);
            this.column2Row1 = (TextView) rootView.findViewById(R.id.column_2_row_1);
            this.column2Row2 = (TextView) rootView.findViewById(R.id.column_2_row_2);
            this.column3Row1 = (TextView) rootView.findViewById(R.id.column_3_row_1);
            this.column3Row2 = (TextView) rootView.findViewById(R.id.column_3_row_2);
            this.column4Row1 = (TextView) rootView.findViewById(R.id.column_4_row_1);
            this.column4Row2 = (TextView) rootView.findViewById(R.id.column_4_row_2);
            this.divider = rootView.findViewById(R.id.divider);
            this.dividerFull = rootView.findViewById(R.id.divider_full);
            // Taken at construction, before any bind changes the color, so it keeps the layout's
            // own colors that each bind restores.
            this.column1Row2DefaultColors = this.column1Row2.getTextColors();
        }
    }
}
