/*
 * Shows one page of a stock's profile as a list of tables fetched from the server for a symbol and
 * page number. Both arrive as arguments, either from newInstance when embedded or from
 * startWithSinglePage, which opens the page alone in SingleFragmentActivity. onCreateView builds
 * the adapter and starts the request, onPageVisible asks again, and the isDataRequested flag keeps
 * a loaded page from fetching twice. A successful response fills the adapter and then notifies an
 * optional finish listener.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.widget.FullHeightListView;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.F10Page;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.stock.quotecenter.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * company profile
 */
public class F10PageFragment extends ModuleBaseFragment implements PageVisibleListener {
	/**
	 * Page numbers sent to the server with the symbol and also handed to the adapter as its page
	 * type.
	 */
	public static final int PAGE_COMPANY_INFO = 0;
	public static final int PAGE_INDUSTRY_INDEX = 1;
	public static final int PAGE_FINANCIAL_DATA = 2;
	public static final int PAGE_TRADE_DATA = 3;
	public static final int PAGE_STOCK_INFO = 4;
	public static final int PAGE_HOLDER_INFO = 5;
	public static final int PAGE_BOUNS = 6;

	public static final String ARG_SYMBOL = "arg_symbol";
	public static final String ARG_PAGE = "arg_page";

	private String mSymbol;
	private int mPage;

	private View mContainerView;
	private FullHeightListView mListView;
	private F10PageListAdapter mF10PageListAdapter;

	/**
	 * Set only after a response has been bound, so a failed request leaves it false and the next
	 * onPageVisible tries again; a call that comes while a request is still pending sends another
	 * one.
	 */
	private boolean isDataRequested = false;

	/**
	 * Remembers a fullHeight call made before the list view exists, so that onCreateView can apply
	 * it.
	 */
	private boolean isFullHeight = false;

	/**
	 * 回调接口
	 */
	public interface OnF10RequestFinishListener {
		void onF10RequestFinish();
	}
	private OnF10RequestFinishListener onF10RequestFinishListener;

	public static F10PageFragment newInstance(String symbol, int page) {
		F10PageFragment fragment = new F10PageFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SYMBOL, symbol);
		bundle.putInt(ARG_PAGE, page);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static void startWithSinglePage(Context context, String symbol, int page, String pageTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SYMBOL, symbol);
		bundle.putInt(ARG_PAGE, page);

		Intent intent = SingleFragmentActivity.createIntent(context, F10PageFragment.class, bundle, pageTitle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSymbol = getArguments().getString(ARG_SYMBOL);
		mPage = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContainerView = inflater.inflate(R.layout.fragment_f10_page, container, false);
		mListView = (FullHeightListView) mContainerView.findViewById(R.id.f10_table_list);
		mListView.fullHeight = isFullHeight;
		mF10PageListAdapter = new F10PageListAdapter(getContext(), mPage);
		mListView.setAdapter(mF10PageListAdapter);
		// Reset because a recreated view gets a new, empty adapter that needs the data again.
		isDataRequested = false;
		requestPageData();
		return mContainerView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void requestPageData() {
		// A missing symbol argument means nothing is ever requested.
		if (isDataRequested || mSymbol == null) {
			return;
		}
		StockModuleClient.getF10Page(mSymbol, mPage, new HostedCallback<F10Page>(this) {
			@Override
			public void onErrorResponse(RequestError error) {
				// Errors go only to ErrorHandler; the adapter keeps whatever it held and the
				// listener is not called.
				ErrorHandler.handle(error);
			}

			@Override
			public void onResponse(F10Page data) {
				ArrayList<F10Table> tables = new ArrayList<>(Arrays.asList(data.getTables()));
				bindData(tables);
			}
		});
	}

	private void bindData(ArrayList<F10Table> data) {
		mF10PageListAdapter.setGroup(data);
		isDataRequested = true;
		// The listener is called only after the adapter holds the new tables.
		if (onF10RequestFinishListener != null) {
			onF10RequestFinishListener.onF10RequestFinish();
		}
	}

	public void onTabReselected() {
	}

	@Override
	public void onPageVisible() {
		requestPageData();
	}

	/**
	 * Works whether or not the view exists: the flag covers a later onCreateView and the field
	 * change covers a list that is already built.
	 */
	public void fullHeight() {
		isFullHeight = true;
		if (mListView != null) {
			mListView.fullHeight = true;
		}
	}

	public void setOnF10RequestFinishListener(OnF10RequestFinishListener onF10RequestFinishListener) {
		this.onF10RequestFinishListener = onF10RequestFinishListener;
	}
}
