/*
 * Turns a list of industry peers into ranked, bar-scaled rows for one chosen financial column. A
 * column key, one of the string constants, selects which stock value every helper reads. sortData
 * orders the list largest first, markItSelf flags the current stock by name, and
 * calculateRankAndRatio then numbers rows by list position and scales each value against the entry
 * with the largest absolute value. getAvgItemView inflates a row whose bar width is such a ratio
 * times a screen-derived full width, and whose text carries the column's unit. An unknown key
 * yields 0 values, equal comparisons and no unit.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.json.StringUtils;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stock.model.IndustryComparisonStock;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndustryComparisonUtil {
    public static final String COLUMN_BASICEPS = "basiceps";            //每股收益
    public static final String COLUMN_NAPS = "naps";                   //每股净值
    public static final String COLUMN_OPERCASHPERSHARE = "opercashpershare";        //每股经营现金
    public static final String COLUMN_TOTALSHARE = "totalshare";          //总股本
    public static final String COLUMN_NETPROFIT = "netprofit";           //净利润
    public static final String COLUMN_MAINBUSIINCOME = "mainbusiincome";      //主营业务收入
    public static final String COLUMN_TOTALASSETS = "totalassets";         //总资产
    public static final String COLUMN_WEIGHTEDROE = "weightedroe";         //净资产收益率
    public static final String COLUMN_SALEGROSSPROFITRTO = "salegrossprofitrto";  //销售毛利率

    public static View getAvgItemView(Context context, IndustryComparisonStock stock, IndustryComparisonStock avg, String catagoryCode) {
        return getItemView(context, stock, avg, catagoryCode, true);
    }

    private static View getItemView(Context context, IndustryComparisonStock stock, IndustryComparisonStock maxRatioStock, String catagoryCode) {
        return getItemView(context, stock, maxRatioStock, catagoryCode, false);
    }

    /**
     * Builds one row; the shown value comes from stock, and the bar length is stock's value over
     * maxRatioStock's, taken as an absolute ratio, times the full bar width.
     */
    private static View getItemView(Context context, IndustryComparisonStock stock, IndustryComparisonStock maxRatioStock, String catagoryCode, boolean isAvg) {
        View view = LayoutInflater.from(context).inflate(R.layout.stock_list_item_industry_comparison, null, false);
        TextView rankView = (TextView) view.findViewById(R.id.rank);
        TextView nameView = (TextView) view.findViewById(R.id.stock_name);
        View ratioView = view.findViewById(R.id.ratio_view);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        double value = getColumnValue(catagoryCode, stock);
        // The average row hides its rank and uses a fixed yellow bar and label instead of a rank,
        // name and value-based color.
        if (isAvg) {
            rankView.setVisibility(View.INVISIBLE);
            ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_yellow));
            nameView.setText(R.string.industry_avg);
        } else {
            rankView.setText(formatRank(stock.getComparisonRank()));
            nameView.setText(stock.getName());
            // The self flag wins over the sign, so the current stock stays red even when its value
            // is negative; other stocks are gray at zero or below and blue above zero.
            if (stock.isSelf()) {
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_red));
            } else if (value <= 0) {
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_gray));
            } else {
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_blue));
            }
        }
        // An unknown column shows 0 with an empty suffix.
        valueView.setText(StringUtils.formatAmount(value) + getUnit(catagoryCode));
        ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
        // E.g. values 50 against 200 give a ratio of 0.25, so the bar takes a quarter of the full
        // width; an infinite ratio has already been turned into 0.
        layoutParams.width = (int) (ScreenUtils.getIndustryRatioViewWidth(context) * calculateRatio(catagoryCode, stock, maxRatioStock));
        ratioView.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Sorts in place, largest value first, through compareTwoStock; Collections.sort is stable, so
     * stocks with equal values, or every stock under an unknown column, keep their incoming order.
     */
    public static void sortData(List<IndustryComparisonStock> data, final String comparisonColumn) {
        if (data.size() == 0) {
            return;
        }
        Collections.sort(data, new Comparator<IndustryComparisonStock>() {
            @Override
            public int compare(IndustryComparisonStock lhs, IndustryComparisonStock rhs) {
                return compareTwoStock(comparisonColumn, lhs, rhs);
            }
        });

    }

    /**
     * Flags every stock whose name equals itsSelf exactly; several matches are all flagged, and
     * flags already set are never cleared. Each name must be non-null since equals is called on
     * it.
     */
    public static void markItSelf(List<IndustryComparisonStock> data, String itsSelf) {
        for (IndustryComparisonStock data1 : data) {
            if (data1.getName().equals(itsSelf)) {
                data1.setSelf(true);
            }
        }
    }

    /**
     * Gives every stock a rank and a bar ratio against the entry with the largest absolute value,
     * whose ratio is fixed at 1. The empty check also keeps getMaxItem's null result from being
     * used.
     */
    public static void calculateRankAndRatio(List<IndustryComparisonStock> data, String comparisionCatagory) {
        if (data.size() == 0) {
            return;
        }
        //首位ratio为1
        IndustryComparisonStock stock0 = getMaxItem(data, comparisionCatagory);
        stock0.setComparisonRatio(1);
        stock0.setComparisonRank(1);

        // Ranks follow list position, so the list should already be sorted with sortData; this
        // loop also overwrites the rank 1 set above. E.g. sorted values 5, 2, -10 make -10 the
        // reference with ratio 1 but rank 3, while 5 and 2 get ratios 0.5 and 0.2.
        for (int i = 0; i < data.size(); i++) {
            IndustryComparisonStock stock = data.get(i);
            stock.setComparisonRank(i + 1);
            if (stock != stock0) {
                stock.setComparisonRatio(calculateRatio(comparisionCatagory, stock, stock0));
            }
        }

    }

    /**
     * Linear scan by absolute value; a later stock replaces the current maximum only when strictly
     * larger, so ties keep the earliest one. E.g. values 3, -8, 8 pick the -8 entry; an empty list
     * returns null.
     */
    public static IndustryComparisonStock getMaxItem(List<IndustryComparisonStock> data, String comparisionCatagory) {
        IndustryComparisonStock maxItem = null;
        for (IndustryComparisonStock stock : data) {
            if (maxItem == null) {
                maxItem = stock;
            } else {
                IndustryComparisonStock temp = maxItem;
                if (Math.abs(getColumnValue(comparisionCatagory, stock)) > Math.abs(getColumnValue(comparisionCatagory, maxItem))) {
                    maxItem = stock;
                } else {
                    maxItem = temp;
                }

            }
        }
        return maxItem;
    }

    /**
     * Returns the absolute value of stock's column divided by stock0's, so results lie between 0
     * and 1 when stock0 holds the largest magnitude; an unknown column leaves the ratio at 0.
     */
    public static double calculateRatio(String comparisionCatagory, IndustryComparisonStock stock, IndustryComparisonStock stock0) {
        double ratio = 0;
        try {
            switch (comparisionCatagory) {
                case COLUMN_BASICEPS:
                    ratio = Math.abs(stock.getBasiceps() / stock0.getBasiceps());
                    break;
                case COLUMN_NAPS:
                    ratio = Math.abs(stock.getNaps() / stock0.getNaps());
                    break;
                case COLUMN_OPERCASHPERSHARE:
                    ratio = Math.abs(stock.getOpercashpershare() / stock0.getOpercashpershare());
                    break;
                case COLUMN_TOTALSHARE:
                    ratio = Math.abs(stock.getTotalshare() / stock0.getTotalshare());
                    break;
                case COLUMN_NETPROFIT:
                    ratio = Math.abs(stock.getNetprofit() / stock0.getNetprofit());
                    break;
                case COLUMN_MAINBUSIINCOME:
                    ratio = Math.abs(stock.getMainbusiincome() / stock0.getMainbusiincome());
                    break;
                case COLUMN_TOTALASSETS:
                    ratio = Math.abs(stock.getTotalassets() / stock0.getTotalassets());
                    break;
                case COLUMN_WEIGHTEDROE:
                    ratio = Math.abs(stock.getWeightedroe() / stock0.getWeightedroe());
                    break;
                case COLUMN_SALEGROSSPROFITRTO:
                    ratio = Math.abs(stock.getSalegrossprofitrto() / stock0.getSalegrossprofitrto());
                    break;
            }
        } catch (ArithmeticException e) {
        }
        // An infinite quotient, as a floating-point division by zero with a nonzero numerator
        // produces, is reset to 0 so the bar width stays bounded.
        if (Double.isInfinite(ratio)) {
            ratio = 0;
        }
        return ratio;
    }

    /**
     * Reads the chosen column as a double; an unknown key returns 0, and a null key throws, as any
     * switch on a null String does.
     */
    public static double getColumnValue(String comparisionCatagory, IndustryComparisonStock stock) {
        double value = 0;
        switch (comparisionCatagory) {
            case COLUMN_BASICEPS:
                value = stock.getBasiceps();
                break;
            case COLUMN_NAPS:
                value = stock.getNaps();
                break;
            case COLUMN_OPERCASHPERSHARE:
                value = stock.getOpercashpershare();
                break;
            case COLUMN_TOTALSHARE:
                value = stock.getTotalshare();
                break;
            case COLUMN_NETPROFIT:
                value = stock.getNetprofit();
                break;
            case COLUMN_MAINBUSIINCOME:
                value = stock.getMainbusiincome();
                break;
            case COLUMN_TOTALASSETS:
                value = stock.getTotalassets();
                break;
            case COLUMN_WEIGHTEDROE:
                value = stock.getWeightedroe();
                break;
            case COLUMN_SALEGROSSPROFITRTO:
                value = stock.getSalegrossprofitrto();
                break;
        }
        return value;
    }

    /**
     * Only the sign of the difference is used, inverted for descending order: 5 against 3 gives
     * -1, so the 5 sorts first. An unknown column compares every pair as equal.
     */
    public static int compareTwoStock(String comparisionCatagory, IndustryComparisonStock stock0, IndustryComparisonStock stock1) {
        double compareKey = 0;
        switch (comparisionCatagory) {
            case COLUMN_BASICEPS:
                compareKey = stock0.getBasiceps() - stock1.getBasiceps();
                break;
            case COLUMN_NAPS:
                compareKey = stock0.getNaps() - stock1.getNaps();
                break;
            case COLUMN_OPERCASHPERSHARE:
                compareKey = stock0.getOpercashpershare() - stock1.getOpercashpershare();
                break;
            case COLUMN_TOTALSHARE:
                compareKey = stock0.getTotalshare() - stock1.getTotalshare();
                break;
            case COLUMN_NETPROFIT:
                compareKey = stock0.getNetprofit() - stock1.getNetprofit();
                break;
            case COLUMN_MAINBUSIINCOME:
                compareKey = stock0.getMainbusiincome() - stock1.getMainbusiincome();
                break;
            case COLUMN_TOTALASSETS:
                compareKey = stock0.getTotalassets() - stock1.getTotalassets();
                break;
            case COLUMN_WEIGHTEDROE:
                compareKey = stock0.getWeightedroe() - stock1.getWeightedroe();
                break;
            case COLUMN_SALEGROSSPROFITRTO:
                compareKey = stock0.getSalegrossprofitrto() - stock1.getSalegrossprofitrto();
                break;
        }
        return compareKey > 0 ? -1 : (compareKey < 0 ? 1 : 0);
    }

    /**
     * The monetary columns share one currency suffix, total shares gets a share-count suffix and
     * the two rate columns a percent sign; any other key gets an empty suffix.
     */
    public static String getUnit(String catagoryCode) {
        switch (catagoryCode) {
            case COLUMN_BASICEPS:
            case COLUMN_NAPS:
            case COLUMN_OPERCASHPERSHARE:
            case COLUMN_NETPROFIT:
            case COLUMN_MAINBUSIINCOME:
            case COLUMN_TOTALASSETS:
                return "元";
            case COLUMN_TOTALSHARE:
                return "股";
            case COLUMN_WEIGHTEDROE:
            case COLUMN_SALEGROSSPROFITRTO:
                return "%";
        }
        return "";
    }

    /**
     * Pads ranks below 10 with a leading zero, e.g. 7 becomes "07" while 12 stays "12".
     */
    public static String formatRank(int rank) {
        return rank < 10 ? "0" + rank : String.valueOf(rank);
    }
}
