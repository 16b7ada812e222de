/*
 * Shows one of two single-table profile pages, company information or dividends, laid out by a
 * config from an asset file and filled with JSON fetched from the server. After the view is
 * created, the asset is read in a task on ThreadPools.EXECUTOR_WORKER, and the parsed config is
 * applied in a task on ThreadPools.MAIN_THREAD_WORKER before the request starts, so data never
 * reaches an unformatted F10UnitView. responseInterpolator reshapes the response for each page,
 * rewriting dates, prices and share counts into display strings in place, and the result is then
 * handed to the unit view.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.json.FileUtils;
import com.sollenex.android.common.json.JsonFields;
import com.sollenex.android.common.json.ThreadPools;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.quotecenter.SingleFragmentActivity;
import com.sollenex.android.stock.view.F10UnitView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * company profile
 * certain page
 */
public class F10TableFragment extends ModuleBaseFragment {
	public static final int PAGE_COMPANY_INFO = 0;
	public static final int PAGE_BOUNS = 1;

	public static final String ARG_SYMBOL = "arg_symbol";
	public static final String ARG_PAGE = "arg_page";
	public static final String ARG_DELAY_REQUEST = "arg_delay_request";

	private String symbol;
	private int page;

	private F10UnitView unitView;

	/**
	 * Each page number keys an API path in PAGE_API_MAP and a section name of the asset config in
	 * PAGE_CONFIG_MAP.
	 */
	private static Map<Integer, String> PAGE_API_MAP = new HashMap<>();
	private static Map<Integer, String> PAGE_CONFIG_MAP = new HashMap<>();

	static {
		PAGE_API_MAP.put(PAGE_COMPANY_INFO, "/stock/f10/compinfo");
		PAGE_API_MAP.put(PAGE_BOUNS, "/stock/f10/bonus");

		PAGE_CONFIG_MAP.put(PAGE_COMPANY_INFO, "company_info_detail");
		PAGE_CONFIG_MAP.put(PAGE_BOUNS, "bouns_fhps");
	}

	public static void startWithSinglePage(Context context, String symbol, int page, String pageTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SYMBOL, symbol);
		bundle.putInt(ARG_PAGE, page);
		bundle.putBoolean(ARG_DELAY_REQUEST, false);
		Intent intent = SingleFragmentActivity.createIntent(context, F10TableFragment.class, bundle, pageTitle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		symbol = getArguments().getString(ARG_SYMBOL);
		page = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_f10_table, container, false);
		unitView = (F10UnitView) v.findViewById(R.id.tableView);
		return v;
	}

	private void loadConfig() {
		final String str = FileUtils.readAssetText(FoundationManager.getInstance().context, "f10_subpage_config.json");
		ThreadPools.MAIN_THREAD_WORKER.schedule(new Action0() {
			@Override
			public void call() {
				// An empty asset or any exception while parsing stops here: the exception is only
				// printed and no request is made.
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						// format runs before requestData, so the layout config is in place before
						// setData can be called.
						unitView.format(null, jsonObject.getString(PAGE_CONFIG_MAP.get(page)));
						requestData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The asset read runs in a task scheduled on EXECUTOR_WORKER rather than directly in
		// onViewCreated.
		ThreadPools.EXECUTOR_WORKER.schedule(new Action0() {
			@Override
			public void call() {
				loadConfig();
			}
		});
	}

	private void requestData() {
		StockModuleClient.getF10Table(symbol, PAGE_API_MAP.get(page), new HostedCallback<JsonObject>(this) {
			@Override
			public void onErrorResponse(RequestError error) {
				ErrorHandler.handle(error);
			}

			@Override
			public void onResponse(JsonObject data) {
				// A null body is ignored, leaving the view as format left it.
				if (data != null) {
					// Company info uses only the tqCompInfo object of the response; dividends pass
					// the list array and return early; any other page sets the raw object.
					if (page == PAGE_COMPANY_INFO) {
						JsonObject compInfo = data.getAsJsonObject("tqCompInfo");
						compInfo = responseInterpolator(compInfo);
						data = compInfo;
					} else if (page == PAGE_BOUNS) {
						JsonObject f10Table = responseInterpolator(data);
						unitView.setData(f10Table.getAsJsonArray("list"));
						return;
					}
					unitView.setData(data);
				}
			}
		});
	}

	private JsonObject responseInterpolator(JsonObject json) {
		if (page == PAGE_COMPANY_INFO) {
			// listdate is read as epoch milliseconds, as new Date(long) expects, and replaced by a
			// yyyy-MM-dd string; a value of 0 leaves the field unchanged.
			long listdate = JsonFields.getLong(json, "listdate");
			if (listdate != 0) {
				String date = DateUtils2.formatDate(new Date(listdate), "yyyy-MM-dd");
				json.add("listdate", new JsonPrimitive(date));
			}

			String issprice = JsonFields.getString(json, "issprice", "");
			if (!TextUtils.isEmpty(issprice)) {
				// A price string such as 12.5 becomes 12.5元, while an empty or missing one is left
				// as is.
				json.add("issprice", new JsonPrimitive(issprice + "元"));
			}

			long onlactissqty = JsonFields.getLong(json, "onlactissqty");
			if (onlactissqty != 0) {
				// A quantity of 3000 becomes the string 3000万股, and 0 is left unchanged.
				json.add("onlactissqty", new JsonPrimitive(onlactissqty + "万股"));
			}
		} else if (page == PAGE_BOUNS) {
			JsonArray jsonArray = json.getAsJsonArray("list");
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject obj = jsonArray.get(i).getAsJsonObject();
					// Each entry's bonusyear gets 年报 appended, so a missing value becomes just 年报,
					// and exrightdate is rewritten by formatCompactDate, an absent one being
					// passed on as an empty string.
					obj.add("bonusyear", new JsonPrimitive(JsonFields.getString(obj, "bonusyear", "") + "年报"));
					obj.add("exrightdate", new JsonPrimitive(DateUtils2.formatCompactDate(JsonFields.getString(obj, "exrightdate", ""))));
				}
			}
		}

		// The same object comes back, changed in place, for both pages.
		return json;
	}
}
