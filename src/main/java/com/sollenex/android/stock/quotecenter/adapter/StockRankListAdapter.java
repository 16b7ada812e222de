/*
 * Fills list rows of OldPortFolio quotes with a name, a code and two value columns, where what
 * those columns show depends on an integer rank type fixed at construction. getView reuses row
 * views through a holder stored in the view tag and then calls the static setValueForItemView,
 * which callers can also use with a holder built by StockRankViewHolder.from. Each bind first
 * resets colors and visibility, then picks a branch by rank type; the four fund types are handed
 * to applyFund. Up and down colors come from the shared StockColor instance.
 */
package com.sollenex.android.stock.quotecenter.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.json.StringUtils;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.stockchart.view.AutoResizeTextView;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StockRankListAdapter extends GroupAdapter<OldPortFolio> {

    private Context mContext = null;
    private LayoutInflater mInflater;
    /**
     * Chooses the branch in setValueForItemView; a value no branch lists only gets the reset
     * colors and visibility, and the column text stays as it was.
     */
    private int rankType;
    private StockColor mStockColor;
    private String stockShowColor;

    public StockRankListAdapter(Context context, int type) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rankType = type;

        // One StockColor instance is held so every row uses the same rising and falling color
        // scheme.
        mStockColor = StockColor.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockRankViewHolder viewHolder;
        // A view passed in without a holder tag is inflated anew, so the cast below always finds a
        // holder on views this adapter created.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.stock_rank_list_item, parent, false);
            viewHolder = StockRankViewHolder.from(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder = (StockRankViewHolder) convertView.getTag();

        OldPortFolio stockQuote = (OldPortFolio) getItem(position);
        setValueForItemView(stockQuote, rankType, viewHolder, mContext, mStockColor);

        return convertView;
    }

    /**
     * Static, so it needs no adapter instance; the theme color is resolved again on every call.
     */
    public static void setValueForItemView(OldPortFolio stockQuote, int rankType, StockRankViewHolder viewHolder, Context context, StockColor stockColor) {

        // The attribute is resolved to a resource id, the TypedArray is recycled, and getColor
        // then turns the id into the color value.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level2_color});
        int titleColorId = ta.getResourceId(0, 0);
        ta.recycle();
        int titleColor = context.getResources().getColor(titleColorId);

        // These resets matter for recycled rows: each branch below overrides only what it needs,
        // and the rest keeps these defaults.
        viewHolder.columnTwo.setTextColor(titleColor);
        viewHolder.columnThree.setTextColor(titleColor);
        viewHolder.columnTwo.setVisibility(View.VISIBLE);
        viewHolder.columnThree.setVisibility(View.VISIBLE);
        viewHolder.columTwoIconView.setVisibility(View.GONE);

        // The size is set back to 16 and reset before the new name goes in, so each row sizes from
        // the same start, with a 12 dp floor converted to pixels.
        if (viewHolder.stockName instanceof AutoResizeTextView) {
            AutoResizeTextView textView = (AutoResizeTextView) viewHolder.stockName;
            textView.setTextSize(16.0F);
            textView.resetTextSize();
            textView.setMinTextSize(ChartUtils.dpToPx(context, 12.0F));
            textView.setText(stockQuote.getName());
        } else {
            viewHolder.stockName.setText(stockQuote.getName());
        }

        viewHolder.stockCode.setText(stockQuote.getSymbol());

        // Two fixed decimals, so 12.3 becomes "12.30".
        DecimalFormat twodf = new DecimalFormat("0.00");


        // 涨跌幅，涨跌额
        if (rankType == 1
                || rankType == 2
                || rankType == 21
                || rankType == 22
                || rankType == 11
                || rankType == 12) {

            // These types show an arrow icon instead of a price in column two; the icon follows
            // the sign of change, while the column three color follows percentage.
            viewHolder.columTwoIconView.setVisibility(View.VISIBLE);
            viewHolder.columnTwo.setVisibility(View.GONE);
            double change = stockQuote.getChange();
            double percentage = stockQuote.getPercentage();

            // Under RED_DOWN_AND_GREED_UP a rise gets the green up arrow and a fall the red down
            // arrow; any other scheme uses red up and green down, and zero gets the flat icon in
            // both.
            if (stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP) {
                if (change > 0) {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_green_up);
                } else if (change < 0) {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_red_down);
                } else {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_smooth);
                }
            } else {
                if (change > 0) {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_red_up);
                } else if (change < 0) {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_green_down);
                } else {
                    viewHolder.columnTwoIcon.setImageResource(R.drawable.stock_smooth);
                }
            }

            // percentage is already in percent units: 3.456 gives "3.46%", then "+3.46%"; a
            // negative value keeps its own minus sign and zero stays "0.00%".
            String pctString = String.format(Locale.CHINA, "%.2f%%", percentage);
            if (percentage > 0) {
                pctString = "+" + pctString;
            }
            viewHolder.columnThree.setText(pctString);
            // The returned int is passed straight to setTextColor, so it is used as a color value.
            int colorID = stockColor.showColor(percentage);
            viewHolder.columnThree.setTextColor(colorID);

        } else if (rankType == 3
                || rankType == 4
                || rankType == 23
                || rankType == 24
                || rankType == 13
                || rankType == 14
                || rankType == 15
                || rankType == 16
                || rankType == 43
                || rankType == 42
                || rankType == 41
                || rankType == 61
                || rankType == 90
                || rankType == 91
                || rankType == 92
                || rankType == 93
                || rankType == 95
                || rankType == 96
                || rankType == 34
                || rankType == 31
                || rankType == 33
                || rankType == 82
                || rankType == 81
                || rankType == 83
                || rankType == 84
                || rankType == 10
                || rankType == 17
                || rankType == 19
                || rankType == 18) {
            // Price in column two and signed percentage in column three, both tinted by the sign
            // of percentage.
            viewHolder.columTwoIconView.setVisibility(View.GONE);
            viewHolder.columnTwo.setVisibility(View.VISIBLE);
            double percentage = stockQuote.getPercentage();
            viewHolder.columnTwo.setText(twodf.format(stockQuote.getCurrent()));
            String pctString = String.format(Locale.CHINA, "%.2f%%", percentage);
            if (percentage > 0) {
                pctString = "+" + pctString;
            }
            viewHolder.columnThree.setText(pctString);
            int colorID = stockColor.showColor(percentage);
            viewHolder.columnTwo.setTextColor(colorID);
            viewHolder.columnThree.setTextColor(colorID);

        } else if (rankType == 5) {

            // Only column two is tinted; the formatted amount keeps the title color from the
            // reset.
            double amount = stockQuote.getAmount();
            viewHolder.columnTwo.setText(twodf.format(stockQuote.getCurrent()));
            viewHolder.columnThree.setText(ChartUtils.formatAmount(amount));
            int colorID = stockColor.showColor(stockQuote.getPercentage());
            viewHolder.columnTwo.setTextColor(colorID);

        } else if (rankType == 6) {
            double tr = stockQuote.getTurnoverRate();
            viewHolder.columnTwo.setText(twodf.format(stockQuote.getCurrent()));
            // Turnover gets two decimals and a plain "%" with no sign, so 1.5 shows "1.50%".
            viewHolder.columnThree.setText(twodf.format(tr) + "%");
            int colorID = stockColor.showColor(stockQuote.getPercentage());
            viewHolder.columnTwo.setTextColor(colorID);

        } else if (rankType == 8 || rankType == 180) {
            // Both placeholders carry two trailing spaces.
            String ipoPriceStr = "--  ";
            String dateStr = "--  ";
            try {
                // If the IPO time does not parse, the catch shows the placeholder instead of a
                // date formatted as yyyy.MM.dd.
                Calendar cal = DateUtils2.parseCalendar(stockQuote.getIpoTime());
                SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                dateStr = simpleFormatter.format(cal.getTime());
                viewHolder.columnThree.setText(dateStr);
            } catch (ParseException e) {
                dateStr = "--  ";
                viewHolder.columnThree.setText(dateStr);
            }
            // Type 180 shows the price range string as given; type 8 shows the IPO price only when
            // it is non-zero, so zero keeps the placeholder.
            if (rankType == 180) {
                ipoPriceStr = stockQuote.getPriceRange();
            } else {
                if (rankType == 8 && stockQuote.getIpoPrice() != 0) {
                    ipoPriceStr = twodf.format(stockQuote.getIpoPrice());
                }
            }
            viewHolder.columnTwo.setText(ipoPriceStr);

        } else if (rankType == 9 || rankType == 190) {
            // Current and IPO prices both keep the title color set by the reset.
            viewHolder.columnTwo.setText(twodf.format(stockQuote.getCurrent()));
            viewHolder.columnThree.setText(twodf.format(stockQuote.getIpoPrice()));

        } else if (rankType == 32) {
            // Four decimals here, so 1.2 shows "1.2000".
            DecimalFormat format = new DecimalFormat("0.0000");
            viewHolder.columnTwo.setText(format.format(stockQuote.getCurrent()));
            if (stockQuote.getPe_ttm() != null) {
                // The pe_ttm string must parse as a double; it is shown with two decimals and a
                // "%" sign, and null shows "--".
                viewHolder.columnThree.setText(twodf.format(Double.parseDouble(stockQuote.getPe_ttm())) + "%");
            } else {
                viewHolder.columnThree.setText("--");
            }
        } else if (rankType == 51) {
            viewHolder.columnTwo.setText(twodf.format(stockQuote.getCurrent()));
            // Volume text comes from StringUtils.formatCount.
            viewHolder.columnThree.setText(StringUtils.formatCount(stockQuote.getVolume()));
        } else if (rankType == 74
                || rankType == 75
                || rankType == 76
                || rankType == 77) {
            applyFund(rankType, viewHolder, stockQuote, stockColor);

        }

    }

    /**
     * Shows a fund's unit net value and one growth rate, chosen by rank type; both columns get the
     * same color.
     */
    private static void applyFund(int rankType, StockRankViewHolder viewHolder, OldPortFolio stockQuote, StockColor mStockColor) {
        int color;
        switch (rankType) {
            case 74:
                if (stockQuote.getGrowthRateMonth1() == null) {
                    viewHolder.columnThree.setText("--");
                    // A missing rate is shown as "--" with the color for zero.
                    color = mStockColor.showColor(0d);
                } else {
                    // Growth rates are fractions, so 0.0523 is shown as "5.23%", and the color
                    // follows the sign of the unboxed value.
                    viewHolder.columnThree.setText(String.format("%.2f%%", stockQuote.getGrowthRateMonth1() * 100));
                    color = mStockColor.showColor(stockQuote.getGrowthRateMonth1());
                }
                break;
            case 75:
                if (stockQuote.getGrowthRateMonth3() == null) {
                    viewHolder.columnThree.setText("--");
                    color = mStockColor.showColor(0d);
                } else {
                    viewHolder.columnThree.setText(String.format("%.2f%%", stockQuote.getGrowthRateMonth3() * 100));
                    color = mStockColor.showColor(stockQuote.getGrowthRateMonth3());
                }
                break;
            case 76:
                if (stockQuote.getGrowthRateMonth6() == null) {
                    viewHolder.columnThree.setText("--");
                    color = mStockColor.showColor(0d);
                } else {
                    viewHolder.columnThree.setText(String.format("%.2f%%", stockQuote.getGrowthRateMonth6() * 100));
                    color = mStockColor.showColor(stockQuote.getGrowthRateMonth6());
                }
                break;
            case 77:
                if (stockQuote.getGrowthRateYear() == null) {
                    viewHolder.columnThree.setText("--");
                    color = mStockColor.showColor(0d);
                } else {
                    viewHolder.columnThree.setText(String.format("%.2f%%", stockQuote.getGrowthRateYear() * 100));
                    color = mStockColor.showColor(stockQuote.getGrowthRateYear());
                }
                break;
            default:
                if (stockQuote.getGrowthRateMonth1() == null) {
                    viewHolder.columnThree.setText("--");
                    color = mStockColor.showColor(0d);
                } else {
                    viewHolder.columnThree.setText(String.format("%.2f%%", stockQuote.getGrowthRateMonth1() * 100));
                    color = mStockColor.showColor(stockQuote.getGrowthRateMonth3());
                }
                break;
        }
        // Every case, including default, assigns color before this point.
        viewHolder.columnTwo.setTextColor(color);
        viewHolder.columnThree.setTextColor(color);

        // The net value uses four decimals, so 1.23456 shows "1.2346", and null shows "--".
        if (stockQuote.getUnitNetValue() == null) {
            viewHolder.columnTwo.setText("--");
        } else {
            viewHolder.columnTwo.setText(String.format("%.4f", stockQuote.getUnitNetValue()));
        }
    }

    /**
     * Holds the row's child views so each bind reuses them instead of looking them up again.
     */
    public static class StockRankViewHolder {
        TextView stockName;
        TextView stockCode;
        TextView columnTwo;
        TextView columnThree;
        // 涨跌箭头图标
        ImageView columnTwoIcon;
        View columTwoIconView;

        /**
         * columTwoIconView is the container whose visibility the binder toggles, while
         * columnTwoIcon receives the arrow image.
         */
        public static StockRankViewHolder from(View itemView) {
            StockRankViewHolder holder = new StockRankViewHolder();
            holder.stockName = (TextView) itemView.findViewById(R.id.stock_name);
            holder.stockCode = (TextView) itemView.findViewById(R.id.stock_code);
            holder.columnTwo = (TextView) itemView.findViewById(R.id.column_two);
            holder.columnThree = (TextView) itemView.findViewById(R.id.column_three);
            holder.columnTwoIcon = (ImageView) itemView.findViewById(R.id.column_two_icon);
            holder.columTwoIconView = itemView.findViewById(R.id.column_two_icon_view);
            return holder;
        }
    }
}
