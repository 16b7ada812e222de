/*
 * A base for table cells: subclasses supply the layout, style and text for each row and column,
 * and this class inflates the cell and writes the text into its android.R.id.text1 view.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A sample {@link BaseTableAdapter}
 */
public abstract class SampleTableAdapter extends BaseTableAdapter {

	private final LayoutInflater inflater;
	private final Context context;

	public SampleTableAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		// Inflates a new view on every call without reusing convertView. The text is set before
		// the style here, but after it in refreshView.
		View view = inflater.inflate(getLayoutResource(row, column), parent,
				false);
		setText(view, row, column);
		setViewStyle(view, row, column);
		return view;
	}

	@Override
	public void refreshView(int row, int column, View view) {
		setViewStyle(view, row, column);
		setText(view, row, column);
	}

	public abstract void setViewStyle(View view, int row, int column);

	public abstract int getLayoutResource(int row, int column);

	/**
	 * 由 row 和 column 获取text1的text
	 */
	public abstract String getCellString(int row, int column);

	/**
	 * 设置view的id为text1的text
	 */
	public void setText(View view, int row, int column) {
		((TextView) view.findViewById(android.R.id.text1))
				.setText(getCellString(row, column));
	}

}
