/*
 * Shows a list where each item is a pair of F10Table objects drawn as one titled block holding two
 * tables. getView inflates a block per position and wraps its title and container in a holder. The
 * holder takes the title from the first table and adds one SNBTableView per table.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.view.SNBTableView;

import java.util.ArrayList;

public class LHBListAdapter extends GroupAdapter<ArrayList<F10Table>> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public LHBListAdapter(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call gets an empty container and the child-count
        // check in apply always lets the tables be added.
        View tableView = mLayoutInflater.inflate(R.layout.lhb_table_view, parent, false);
        LHBTableViewHolder lhbTableViewHolder = new LHBTableViewHolder().from(tableView);
        lhbTableViewHolder.apply((ArrayList<F10Table>) getItem(position), position);
        return tableView;
    }


    class LHBTableViewHolder {

        TextView title;
        ViewGroup tableContainer;

        /**
         * Returns a new holder bound to rootView; the instance it is called on stays unbound.
         */
        public LHBTableViewHolder from(View rootView) {
            LHBTableViewHolder holder = new LHBTableViewHolder();
            holder.title = (TextView) rootView.findViewById(R.id.table_title);
            holder.tableContainer = (ViewGroup) rootView.findViewById(R.id.table_data_container);
            return holder;
        }

        public void apply(ArrayList<F10Table> f10Tables, int position) {

            // Items that do not hold exactly two tables get neither title nor tables; the
            // child-count check stops a second apply on the same view from adding the tables
            // twice.
            if (f10Tables.size() == 2) {
                F10Table f10Table = f10Tables.get(0);
                F10Table f10Table1 = f10Tables.get(1);
                title.setText(f10Table.getTitle());
                if (tableContainer.getChildCount() == 0) {
                    addTableView(f10Table);
                    addTableView(f10Table1);
                }

            }
        }

        public void addTableView(F10Table f10Table) {
            SNBTableView snbTableView = new SNBTableView(getContext());
            tableContainer.addView(snbTableView);
            // A null row array is replaced on the model itself with an empty one, so setData never
            // receives null and later uses of the model see the empty array.
            if (f10Table.getRowdata() == null) {
                f10Table.setRowdata(new String[0][]);
            }
            snbTableView.setColumnsWidth(f10Table.getWidth());
            snbTableView.setHeadNames(f10Table.getHeader());
            snbTableView.setData(f10Table.getRowdata());
            snbTableView.setFontSize(14);
            snbTableView.setColumnsAlign(f10Table.getAlign());
            snbTableView.reDraw();
        }
    }
}
