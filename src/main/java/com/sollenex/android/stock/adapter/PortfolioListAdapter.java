/*
 * Binds a portfolio's stocks to list rows, drawing each row from a quote looked up by symbol in a
 * shared concurrent map. Callers fill that map through getStockQuotes, push tick updates through
 * updatePrices, and pick the sort direction and the displayed value through the next* methods
 * before calling resortData. getView then reads the same state to format the price, the change
 * column, the market tag and the after-hours line. Sorting reorders the supplied list in place and
 * keeps an unsorted snapshot, so turning sorting off restores the earlier order. updatePrices
 * records whether each price rose or fell, and the next bind of that row flashes its background
 * once and clears the record.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollenex.android.R;
import com.sollenex.android.common.json.StringUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stockchart.view.AutoResizeTextView;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.theme.ThemeManager;
import com.sollenex.android.theme.ThemeMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PortfolioListAdapter extends BaseAdapter {

	/**
	 * 显示涨跌幅。
	 */
	public static final int SHOW_PERCENT = 0;

	/**
	 * 显示涨跌额
	 */
	public static final int SHOW_CHANGE = 1;

	/**
	 * 显示市值。
	 */
	public static final int SHOW_MARKET_CAPITAL = 2;

	/**
	 * 最新价相对上次的变化状态
	 */
	private static final int CURRENT_RAISE = 0, CURRENT_FALL = 1, CURRENT_NO_CHANGE = 2;

	private static final int VIEW_TYPE_ITEM = 0;

	private LayoutInflater mInflater;
	private OnInteractionListener mListener;

	private List<PortfolioStock> mPortfolioStocks;
	private List<PortfolioStock> mOriginStocks;
	private Portfolio mPortfolio;

	private Map<String, StockQuoteV4> mStockQuotes = new ConcurrentHashMap<>();
	private Set<String> mTop20HK = new HashSet<>();

	private StockColor mStockColor;

	/**
	 * Selects what the change column shows and, when sorting by change, which quote field is
	 * compared. nextShowType cycles it 0→1→2→0, except that category 1 always forces SHOW_PERCENT.
	 */
	private int mShowValueType = SHOW_PERCENT;

	/**
	 * Sort directions: 0 means no sort, 1 ascending and -1 descending, because the comparators
	 * multiply Double.compare by this value. At most one is non-zero when set through
	 * nextChangeOrder or nextCurrentOrder.
	 */
	private int mSortByCurrent = 0;
	private int mSortByChange = 0;

	/**
	 * Drawable ids chosen by initStockColors. The raise and fall backgrounds tint the change
	 * column, and the change* pair is the flash shown when a tick moves the price.
	 */
	private int raiseBgRes = 0;
	private int fallBgRes = 0;
	private int changeRaiseBgRes = 0;
	private int changeFallBgRes = 0;
	private int defaultBgRes = 0;

	/**
	 * Selects which quote fields rows and sorts use: 2 reads current, change and percentage, and
	 * any other value reads net value and daily gain. A value of 1 also pins the display to
	 * percent.
	 */
	private int mCategory = 2;

	/**
	 * Per-symbol CURRENT_* state, written by updatePrices and consumed by applyQuote. applyQuote
	 * resets it to CURRENT_NO_CHANGE, so each tick flashes at most once.
	 */
	private Map<String, Integer> mCurrentChangeStateMap = new HashMap<>();

	private Context mContext;

	public PortfolioListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		initStockColors();
	}

	/**
	 * Public so it can be rerun after the color convention or theme changes; rows pick up the new
	 * ids only when they are rebound. Under RED_DOWN_AND_GREED_UP rises use green and falls red,
	 * otherwise the reverse. Night mode swaps only the flash backgrounds.
	 */
	public void initStockColors() {
		mStockColor = StockColor.getInstance();

		defaultBgRes = R.drawable.round_corner_bg_stock_default;
		StockColorType colorType = mStockColor.getStockColorType();
		if (colorType == StockColorType.RED_DOWN_AND_GREED_UP) {
			raiseBgRes = R.drawable.round_corner_bg_stock_green;
			fallBgRes = R.drawable.round_corner_bg_stock_red;
			changeRaiseBgRes = R.drawable.bg_portfolio_cell_green;
			changeFallBgRes = R.drawable.bg_portfolio_cell_red;
			if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
				changeRaiseBgRes = R.drawable.bg_portfolio_cell_green_night;
				changeFallBgRes = R.drawable.bg_portfolio_cell_red_night;
			}
		} else {
			raiseBgRes = R.drawable.round_corner_bg_stock_red;
			fallBgRes = R.drawable.round_corner_bg_stock_green;
			changeRaiseBgRes = R.drawable.bg_portfolio_cell_red;
			changeFallBgRes = R.drawable.bg_portfolio_cell_green;
			if (ThemeManager.getInstance().mode == ThemeMode.NIGHT) {
				changeRaiseBgRes = R.drawable.bg_portfolio_cell_red_night;
				changeFallBgRes = R.drawable.bg_portfolio_cell_green_night;
			}
		}
	}

	@Override
	public int getCount() {
		if (mPortfolioStocks == null || mPortfolioStocks.size() == 0) {
			return 0;
		}

		return mPortfolioStocks.size();
	}

	@Override
	public Object getItem(int position) {
		if (mPortfolioStocks != null && mPortfolioStocks.size() > 0) {
			return mPortfolioStocks.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// In-range positions use the PortfolioStock's hashCode, so with hasStableIds true the id
		// follows the stock rather than its position after a resort. A negative position returns
		// the position itself, and one at or past the end returns 0.
		return mPortfolioStocks != null && mPortfolioStocks.size() > position ? position >= 0 && position < mPortfolioStocks.size()
				? mPortfolioStocks.get(position).hashCode() : position : 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_ITEM) {
			// The holder and click listener are created only when a row is inflated. Recycled rows
			// reuse both, so every field below must be set on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stock_list_item_portfolio, parent, false);

				ItemViewHolder holder = new ItemViewHolder();
				holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
				holder.stockCode = (TextView) convertView.findViewById(R.id.stockCode);
				holder.currentPrice = (TextView) convertView.findViewById(R.id.currentPrice);
				holder.change = (AutoResizeTextView) convertView.findViewById(R.id.change);
				holder.change1 = (AutoResizeTextView) convertView.findViewById(R.id.change1);
				holder.changeContainer = convertView.findViewById(R.id.change_container);
				holder.stockTag = (ImageView) convertView.findViewById(R.id.stockTag);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);
				holder.statusNotify = (TextView) convertView.findViewById(R.id.status_notify);
				holder.afterHoursPrice = (TextView) convertView.findViewById(R.id.afterhours_price);
				holder.afterHoursPercentage = (TextView) convertView.findViewById(R.id.afterhours_percentage);
				holder.afterHoursTag = (TextView) convertView.findViewById(R.id.afterhours_tag);
				holder.afterHoursPercentageContainer = convertView.findViewById(R.id.afterhours_percentage_container);

				convertView.setTag(holder);
				// Tapping any row's change column switches the display type for the whole list.
				holder.changeContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mShowValueType = nextShowType(mShowValueType);

						// Resorts only when sorting by change, because that sort key depends on
						// the display type; a price sort is unaffected.
						if (mSortByChange != 0) {
							resortData();
						}

						if (mListener != null) {
							mListener.onShowValueChanged(PortfolioListAdapter.this);
						}
						notifyDataSetChanged();
					}
				});
			}

			PortfolioStock portfolioStock = mPortfolioStocks.get(position);
			StockQuoteV4 quote = mStockQuotes.get(portfolioStock.getSymbol());
			ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

			holder.stockCode.setText(portfolioStock.getSymbol());

			// With no quote yet, resetView shows zeros and hides the tags, so a recycled row keeps
			// no data from another stock.
			if (quote == null) {
				resetView(holder);
			} else {
				// Only when the set holds exactly 20 symbols do HK stocks outside it get a suffix
				// after the code; any other set size leaves all codes plain.
				if ((StockUtils.isHK(quote.getType())) && mTop20HK.size() == 20) {
					if (!mTop20HK.contains(portfolioStock.getSymbol())) {
						holder.stockCode.setText(String.format("%s \u5ef6\u65f6", portfolioStock.getSymbol()));
					}
				}

				applyQuote(holder, quote);
			}

			holder.stockName.setText(portfolioStock.getStockName());
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stock_list_item_portfolio_empty, parent, false);
			}
		}

		return convertView;
	}

	private void resetView(ItemViewHolder holder) {
		holder.currentPrice.setText("0.0");
		holder.change.setBackgroundResource(defaultBgRes);
		holder.change.setText("0.0");
		holder.change1.setVisibility(View.GONE);
		holder.stockTag.setVisibility(View.GONE);
		holder.afterHoursPrice.setVisibility(View.GONE);
		holder.afterHoursPercentageContainer.setVisibility(View.GONE);
	}

	/**
	 * Sets every varying part of the row from the quote. change1 is hidden first and made visible
	 * only for suspended, delisted or closed states, so a recycled row never shows a stale status.
	 */
	private void applyQuote(ItemViewHolder viewHolder, StockQuoteV4 quote) {
		if (mCategory == 2) {
			viewHolder.currentPrice.setText(StockUtils.convertPrice(quote.getTickSize(), quote.getCurrent()));
		} else {
			viewHolder.currentPrice.setText(String.format("%.4f", quote.getNetValue()));
		}

		// Reset to 16dip on every bind because resizeText below may have shrunk the text for a
		// previous stock.
		viewHolder.change.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		viewHolder.change1.setVisibility(View.GONE);
		if (quote.getFlag() == StockStatus.SUSPEND.value()) {
			// 停牌
			viewHolder.change1.setBackgroundResource(defaultBgRes);
			viewHolder.change1.setText(R.string.deal_status_suspension);
			viewHolder.change1.setVisibility(View.VISIBLE);
		} else if (quote.getFlag() == StockStatus.DELIST.value()) {
			// 退市
			viewHolder.change1.setBackgroundResource(defaultBgRes);
			viewHolder.change1.setText(R.string.deal_status_exit);
			viewHolder.change1.setVisibility(View.VISIBLE);
		} else {
			viewHolder.change.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// The sign picks the background: a change of 0.35 gives raise, -0.2 gives fall and 0
			// gives default. Categories other than 1 and 2 always get default.
			if ((mCategory == 2 && quote.getChange() > 0)
					|| (mCategory == 1 && quote.getDailyGain() > 0)) {
				// 涨
				viewHolder.change.setBackgroundResource(raiseBgRes);
			} else if ((mCategory == 2 && quote.getChange() < 0)
					|| (mCategory == 1 && quote.getDailyGain() < 0)) {
				// 跌
				viewHolder.change.setBackgroundResource(fallBgRes);
			} else {
				// 平
				viewHolder.change.setBackgroundResource(defaultBgRes);
			}

			String symbol = quote.getSymbol();
			// Flashes only in category 2 and only for a pending rise or fall. Storing
			// CURRENT_NO_CHANGE afterwards means redraws without a new tick do not replay the
			// flash.
			if (mCategory == 2
					&& mCurrentChangeStateMap.containsKey(symbol)
					&& mCurrentChangeStateMap.get(symbol) != CURRENT_NO_CHANGE) {

				int bgRes = mCurrentChangeStateMap.get(symbol) == CURRENT_RAISE ? changeRaiseBgRes : changeFallBgRes;
				viewHolder.changeAnimBg.setBackgroundResource(bgRes);
				showChangedAnimation(viewHolder.changeAnimBg);
				mCurrentChangeStateMap.put(symbol, CURRENT_NO_CHANGE);

			}

			if (mShowValueType == SHOW_PERCENT) {
				// 涨幅
				double percent = 0d;
				double dayGain = 0d;

				if (mCategory == 2) {
					percent = quote.getPercentage();
					dayGain = quote.getChange();
				} else {
					percent = quote.getDailyGain();
					dayGain = quote.getDailyGain();
				}

				// Only positive values get "+", since negatives already carry "-" from the format.
				// Example: percent 1.234 with change 0.5 gives "+1.23%". In other categories the
				// daily gain is both the sign source and the printed number.
				viewHolder.change.setText(String.format("%s%.2f%%", dayGain > 0 ? "+" : "", percent));
			} else if (mShowValueType == SHOW_CHANGE) {
				// 涨额
				double dayGain = 0d;

				if (mCategory == 2) {
					dayGain = quote.getChange();
				} else {
					dayGain = quote.getDailyGain();
				}

				// Uses the same sign rule as the percent branch, with the amount formatted by
				// convertPrice using the quote's tick size.
				String dayGainText = StockUtils.convertPrice(quote.getTickSize(), dayGain);
				viewHolder.change.setText(String.format("%s%s", dayGain > 0 ? "+" : "", dayGainText));
			} else {
				// 市值
				viewHolder.change.setText(StringUtils.formatCount(quote.getMarketCapital()));
			}

			// Fits the text into the view's content box, which is its measured width and height
			// minus the padding on each axis.
			AutoResizeTextView button = viewHolder.change;
			int availableHeight = button.getHeight() - button.getPaddingBottom() - button.getPaddingTop();
			button.resizeText(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight(), availableHeight);
		}

		// For the market tag, category 2 tests the quote type through StockUtils, while other
		// categories compare the market string case-insensitively with "us" and "hk".
		if (mCategory == 2) {

			if (StockUtils.isUS(quote.getType())) {
				viewHolder.stockTag.setVisibility(View.VISIBLE);
				viewHolder.stockTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_us, mContext.getTheme()));
			} else if (StockUtils.isHK(quote.getType())) {
				viewHolder.stockTag.setVisibility(View.VISIBLE);
				viewHolder.stockTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, mContext.getTheme()));
			} else {
				viewHolder.stockTag.setVisibility(View.GONE);
			}
		} else {
			if ("us".equalsIgnoreCase(quote.getMarket())) {
				viewHolder.stockTag.setVisibility(View.VISIBLE);
				viewHolder.stockTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_us, mContext.getTheme()));
			} else if ("hk".equalsIgnoreCase(quote.getMarket())) {
				viewHolder.stockTag.setVisibility(View.VISIBLE);
				viewHolder.stockTag.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, mContext.getTheme()));
			} else {
				viewHolder.stockTag.setVisibility(View.GONE);
			}

			// A closed time other than the epoch shows the closed label. A null or epoch time
			// leaves change1 as set above.
			if (quote.getClosedAt() != null && !quote.getClosedAt().equals(new Date(0))) {
				viewHolder.change1.setBackgroundResource(defaultBgRes);
				viewHolder.change1.setText(R.string.deal_status_close);
				viewHolder.change1.setVisibility(View.VISIBLE);
			}
		}


		// The after-hours line shows only when the stock info market code is 106, the after-hours
		// percentage is non-zero and the market status differs from the literal. Otherwise both
		// views are hidden so recycled rows do not keep them.
		if (StockUtils.getStockInfo(quote).mMarket == 106 && quote.getAfterHoursPct() != 0 && !TextUtils.equals(quote.getMarketStatus(), "交易中")) {
			viewHolder.afterHoursPrice.setText(String.valueOf(quote.getAfterHours()));
			viewHolder.afterHoursPrice.setVisibility(View.VISIBLE);

			viewHolder.afterHoursPercentage.setText(String.format("%s%.2f%%",
					quote.getAfterHoursPct() > 0 ? "+" : "",
					quote.getAfterHoursPct()));
			viewHolder.afterHoursPercentageContainer.setVisibility(View.VISIBLE);
			if (quote.getAfterHoursTime() != null) {
				// Uses the hour in the local time zone: 12 or earlier picks the pre-market label
				// (08:30 gives pre-market, 16:00 gives post-market).
				if (quote.getAfterHoursTime().getTime().getHours() <= 12) {
					viewHolder.afterHoursTag.setText(mContext.getString(R.string.order_pre_market));
				} else {
					viewHolder.afterHoursTag.setText(mContext.getString(R.string.order_post_market));
				}
			}
			// Both after-hours texts take the color StockColor gives for the percentage.
			viewHolder.afterHoursPrice.setTextColor(mStockColor.showColor(quote.getAfterHoursPct()));
			viewHolder.afterHoursPercentage.setTextColor(mStockColor.showColor(quote.getAfterHoursPct()));

		} else {
			viewHolder.afterHoursPrice.setVisibility(View.GONE);
			viewHolder.afterHoursPercentageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades the flash view in over 400 ms, then onAnimationEnd starts a 600 ms fade out, so a
	 * flash lasts about one second.
	 */
	private void showChangedAnimation(final View view) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(400);
		anim.setStartOffset(0);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(600);
				anim.setStartOffset(0);
				view.startAnimation(anim);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}

	@Override
	public int getItemViewType(int position) {
		if (mPortfolioStocks != null && mPortfolioStocks.size() > 0) {
			return VIEW_TYPE_ITEM;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 重新排列基金和股票返回来的数据
	 */
	public void resortData() {
		// Snapshots the unsorted order once, at the first sort. Later sorts keep that snapshot, so
		// the order can be restored after several sort changes.
		if (mOriginStocks == null) {
			if (mPortfolioStocks == null) {
				return;
			}

			mOriginStocks = new ArrayList<>(mPortfolioStocks);
		}

		// The change sort wins when both directions are non-zero, which the setters allow. Its key
		// follows the displayed value, and a missing quote counts as 0, so in ascending percent
		// order a stock without a quote sits between -1% and +1%.
		if (mSortByChange != 0) {
			Collections.sort(mPortfolioStocks, new Comparator<PortfolioStock>() {
				@Override
				public int compare(PortfolioStock stock1, PortfolioStock stock2) {
					StockQuoteV4 quote1 = mStockQuotes.get(stock1.getSymbol());
					StockQuoteV4 quote2 = mStockQuotes.get(stock2.getSymbol());

					double value1 = 0, value2 = 0;

					if (mShowValueType == SHOW_CHANGE) {
						if (mCategory == 2) {
							value1 = quote1 != null ? quote1.getChange() : 0;
							value2 = quote2 != null ? quote2.getChange() : 0;
						} else {
							value1 = quote1 != null ? quote1.getDailyGain() : 0;
							value2 = quote2 != null ? quote2.getDailyGain() : 0;
						}
					} else if (mShowValueType == SHOW_PERCENT) {
						if (mCategory == 2) {
							value1 = quote1 != null ? quote1.getPercentage() : 0;
							value2 = quote2 != null ? quote2.getPercentage() : 0;
						} else {
							value1 = quote1 != null ? quote1.getDailyGain() : 0;
							value2 = quote2 != null ? quote2.getDailyGain() : 0;
						}
					} else {
						value1 = quote1 != null ? quote1.getMarketCapital() : 0;
						value2 = quote2 != null ? quote2.getMarketCapital() : 0;
					}

					return Double.compare(value1,
							value2) * mSortByChange;
				}
			});
		} else if (mSortByCurrent != 0) {
			Collections.sort(mPortfolioStocks, new Comparator<PortfolioStock>() {
				@Override
				public int compare(PortfolioStock stock1, PortfolioStock stock2) {
					StockQuoteV4 quote1 = mStockQuotes.get(stock1.getSymbol());
					StockQuoteV4 quote2 = mStockQuotes.get(stock2.getSymbol());

					double value1 = 0, value2 = 0;
					if (mCategory == 2) {
						value1 = quote1 != null ? quote1.getCurrent() : 0;
						value2 = quote2 != null ? quote2.getCurrent() : 0;
					} else {
						value1 = quote1 != null ? quote1.getNetValue() : 0;
						value2 = quote2 != null ? quote2.getNetValue() : 0;
					}

					return Double.compare(value1,
							value2) * mSortByCurrent;
				}
			});
		} else {
			// With neither sort active, the list is replaced by a copy of the snapshot and the
			// snapshot is dropped. The list given to setPortfolioStocks is no longer held.
			mPortfolioStocks = new ArrayList<>(mOriginStocks);
			mOriginStocks = null;
		}
	}

	/**
	 * Each array holds the current price, change and percentage at indices 0, 1 and 2, and symbols
	 * without a quote in the map are skipped. Example: a stored current of 10.0 and a new 10.5
	 * record CURRENT_RAISE; if either is 0 or they are equal, CURRENT_NO_CHANGE is recorded. Rows
	 * show the new values only when redrawn.
	 */
	public void updatePrices(Map<String, JsonArray> prices) {
		for (String symbol : prices.keySet()) {
			StockQuoteV4 quote = getStockQuotes().get(symbol);
			JsonArray price = prices.get(symbol);
			int currentState = CURRENT_NO_CHANGE;
			if (quote == null) {
				continue;
			}
			double current = price.get(0).getAsDouble();
			if (quote.getCurrent() != 0 && current != 0 && quote.getCurrent() != current) {
				currentState = quote.getCurrent() > current ? CURRENT_FALL : CURRENT_RAISE;
			}
			mCurrentChangeStateMap.put(symbol, currentState);
			quote.setCurrent(current);
			quote.setChange(price.get(1).getAsDouble());
			quote.setPercentage(price.get(2).getAsDouble());
		}
	}

	/**
	 * Clears the price sort so that only one sort is active, then advances the change order.
	 */
	public int nextChangeOrder() {
		mSortByCurrent = 0;
		mSortByChange = nextOrder(mSortByChange);
		return mSortByChange;
	}

	public int nextCurrentOrder() {
		mSortByChange = 0;
		mSortByCurrent = nextOrder(mSortByCurrent);
		return mSortByCurrent;
	}

	public int nextShowValueType() {
		mShowValueType = nextShowType(mShowValueType);
		return mShowValueType;
	}

	/**
	 * Category 1 has only the percent view. Other categories go 0→1→2→0, so SHOW_MARKET_CAPITAL
	 * wraps to SHOW_PERCENT.
	 */
	private int nextShowType(int showValueType) {
		return mCategory == 1 ? SHOW_PERCENT :
				(showValueType + 1) % 3;
	}

	/**
	 * Cycles 0 → -1 → 1 → 0: non-negative values step down by one and -1 wraps to 1. From
	 * unsorted, the first step sorts descending.
	 */
	private int nextOrder(int sortBy) {
		return sortBy >= 0 ? (sortBy - 1) : 1;
	}

	public List<PortfolioStock> getPortfolioStocks() {
		return mPortfolioStocks;
	}

	/**
	 * Keeps a reference to the list, which resortData sorts in place. Any snapshot is discarded,
	 * so the next sort takes the new list's order as the original.
	 */
	public void setPortfolioStocks(List<PortfolioStock> portfolioStocks) {
		mOriginStocks = null;
		mPortfolioStocks = portfolioStocks;
	}

	public void setOriginStocks(List<PortfolioStock> originStocks) {
		mOriginStocks = originStocks;
	}

	/**
	 * While sorted, returns the unsorted snapshot; otherwise returns the displayed list.
	 */
	public List<PortfolioStock> getOriginStocks() {
		return mOriginStocks == null ? mPortfolioStocks : mOriginStocks;
	}

	public Map<String, StockQuoteV4> getStockQuotes() {
		return mStockQuotes;
	}

	public int getSortByCurrent() {
		return mSortByCurrent;
	}

	public void setSortByCurrent(int sortByCurrent) {
		mSortByCurrent = sortByCurrent;
	}

	public int getSortByChange() {
		return mSortByChange;
	}

	public void setSortByChange(int sortByChange) {
		mSortByChange = sortByChange;
	}

	public int getShowValueType() {
		return mShowValueType;
	}

	public void setShowValueType(int showValueType) {
		mShowValueType = showValueType;
	}

	public void setListener(OnInteractionListener listener) {
		mListener = listener;
	}

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		this.mCategory = category;
	}

	public void setPortfolio(Portfolio portfolio) {
		mPortfolio = portfolio;
	}

	/**
	 * Clears the lists in place, so lists passed in through the setters are emptied too. Sort
	 * settings, the display type, flash states and the top-20 set are kept.
	 */
	public void clear() {
		if (mOriginStocks != null) {
			mOriginStocks.clear();
		}

		if (mPortfolioStocks != null) {
			mPortfolioStocks.clear();
		}

		mStockQuotes.clear();
	}

	/**
	 * Returns null for an index at or past the end. Removal touches only the displayed list, not
	 * the snapshot.
	 */
	public PortfolioStock remove(int index) {
		if (mPortfolioStocks != null && mPortfolioStocks.size() > index) {
			return mPortfolioStocks.remove(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns the live set for callers to fill; the suffix in getView applies only when it holds
	 * exactly 20 symbols.
	 */
	public Set<String> getTop20HK() {
		return mTop20HK;
	}

	/**
	 * Called after a tap on a change column has switched the display type, and resorted if needed,
	 * before the list redraws.
	 */
	public interface OnInteractionListener {
		void onShowValueChanged(PortfolioListAdapter adapter);
	}

	/**
	 * Caches the row subviews that are looked up once when a row is inflated and stored as the
	 * row's tag.
	 */
	private class ItemViewHolder {
		TextView stockName;
		TextView stockCode;
		TextView currentPrice;
		AutoResizeTextView change;
		AutoResizeTextView change1;
		View changeContainer;
		View changeAnimBg;
		ImageView stockTag;
		View divider;
		TextView statusNotify;
		TextView afterHoursPrice;
		TextView afterHoursPercentage;
		TextView afterHoursTag;
		View afterHoursPercentageContainer;
	}
}
