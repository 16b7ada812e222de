/*
 * Turns each F10Table of a profile page into a list row: a title bar with optional subtitle, time
 * and link arrow, above a table drawn by SNBTableView. getView inflates a new row layout for every
 * position, binds it through a new F10TableViewHolder and returns it, so no row state carries over
 * between positions. Clicking the title of a table that has a link opens that link through Router.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.view.SNBTableView;

public class F10PageListAdapter extends GroupAdapter<F10Table> {

	private int mPageType;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public F10PageListAdapter(Context context, int pageType) {
		super(context);
		mContext = context;
		mPageType = pageType;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	class F10TableViewHolder {
		View titleContainer;
		TextView title;
		TextView subtitle;
		TextView time;
		ImageView arrow;
		ViewGroup tableContainer;
		View tableTitleDivideLine;
		View tableSubtitleDivideLine;

		/**
		 * Returns a new holder filled from the given row view instead of filling this one.
		 */
		public F10TableViewHolder from(View view) {
			F10TableViewHolder holder = new F10TableViewHolder();
			holder.titleContainer = view.findViewById(R.id.table_title_container);
			holder.title = (TextView) view.findViewById(R.id.table_title);
			holder.subtitle = (TextView) view.findViewById(R.id.table_subtitle);
			holder.time = (TextView) view.findViewById(R.id.table_time);
			holder.arrow = (ImageView) view.findViewById(R.id.url_arrow);
			holder.tableContainer = (ViewGroup) view.findViewById(R.id.table_data_container);
			holder.tableTitleDivideLine = view.findViewById(R.id.title_divide_line);
			holder.tableSubtitleDivideLine = view.findViewById(R.id.subtitle_divide_line);
			return holder;
		}

		public void apply(final F10Table table, int position) {
			// A table with no title hides the whole title bar, both divider lines and the
			// subtitle, leaving only the table.
			if (TextUtils.isEmpty(table.getTitle())) {

				titleContainer.setVisibility(View.GONE);
				tableTitleDivideLine.setVisibility(View.GONE);
				tableSubtitleDivideLine.setVisibility(View.GONE);
				subtitle.setVisibility(View.GONE);
			} else {

				title.setText(table.getTitle());
				if (TextUtils.isEmpty(table.getSubtitle())) {

					subtitle.setVisibility(View.GONE);
					tableSubtitleDivideLine.setVisibility(View.GONE);
				} else {

					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(table.getSubtitle());
					tableSubtitleDivideLine.setVisibility(View.VISIBLE);
				}

				if (TextUtils.isEmpty(table.getTime())) {

					time.setVisibility(View.GONE);
				} else {
					time.setText(table.getTime());
				}

				// The arrow and click listener appear only when a link exists; the link string
				// goes to Router with no callback.
				if (TextUtils.isEmpty(table.getLink())) {

					arrow.setVisibility(View.GONE);
				} else {
					arrow.setVisibility(View.VISIBLE);
					titleContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Router.getInstance().openWithCallback(mContext, table.getLink(), null);
						}
					});
				}
			}

			// Adds the table view only when the container has no children yet, so binding the same
			// row again does not stack a second table.
			if (tableContainer.getChildCount() == 0) {

				SNBTableView snbTableView = new SNBTableView(getContext());
				tableContainer.addView(snbTableView);

				// A null row array is replaced on the model itself by an empty one before it
				// reaches setData.
				if (table.getRowdata() == null) {
					table.setRowdata(new String[0][]);
				}
				// A text size of 0 leaves the table view's own font size in place.
				if (table.getTextSize() != 0) {
					snbTableView.setFontSize(table.getTextSize());
				}

				snbTableView.setColumnsWidth(table.getWidth());
				snbTableView.setHeadNames(table.getHeader());
				snbTableView.setData(table.getRowdata());

				snbTableView.setColumnsAlign(table.getAlign());
				snbTableView.reDraw();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.f10_table_view, parent, false);
		F10TableViewHolder holder = new F10TableViewHolder().from(v);
		holder.apply((F10Table) getItem(position), position);
		return v;
	}

}
