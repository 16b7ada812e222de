/*
 * Picks the column header strings for a ranking table from its rank type. getRankColumnTitleByType
 * maps the type to a string-array resource, using column_title_hot for any type not listed. It
 * then copies the first three entries, plus a fourth when present, into a RankColumnTitle together
 * with the type and the given title.
 */
package com.sollenex.android.stock.util;

import android.content.Context;

import com.sollenex.android.R;

/**
 * 报价辅助类
 */
public class QuoteRenderUtil {


    /**
     * 获取排行表头
     */
    public static RankColumnTitle getRankColumnTitleByType(int type, String rankTitle, Context appContext) {
        // This is the fallback for every type without a case below, such as 1 or 7.
        int arrayId = R.array.column_title_hot;
        switch (type) {
            case 3:
            case 4:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 24:
            case 41:
            case 42:
            case 43:
            case 61:
            case 81:
            case 82:
            case 83:
            case 84:
            case 90:
            case 91:
            case 92:
            case 93:
            case 95:
            case 96:
                // Twenty-six rank types share the rise/fall header set.
                arrayId = R.array.column_title_rise_fall;
                break;
            case 5:
                arrayId = R.array.column_title_amount;
                break;
            case 6:
                arrayId = R.array.column_title_turnover_rate;
                break;
            case 97:
                arrayId = R.array.column_title_hgt_ah;
                break;
            case 180:
                arrayId = R.array.column_title_preipo_us;
                break;
            case 8:
                arrayId = R.array.column_title_preipo_hs;
                break;
            // 新股
            case 9:
                arrayId = R.array.column_title_new_ipo;
                break;
            case 44:
                arrayId = R.array.column_title_bond_buy_back;
                break;
            case 51:
                arrayId = R.array.column_title_bitcoin;
                break;
            case 74:
            case 75:
            case 76:
            case 77:
                arrayId = R.array.column_title_private_fund;
                break;
            case 190:
                // Type 190 uses the same new-IPO headers as type 9.
                arrayId = R.array.column_title_new_ipo;
                break;
            default:
                break;

        }
        // The chosen array must have at least three entries, or the indexing below throws.
        String[] arrays = appContext.getResources().getStringArray(arrayId);
        RankColumnTitle columnTitle = new RankColumnTitle();
        columnTitle.columnOne = arrays[0];
        columnTitle.columnTwo = arrays[1];
        columnTitle.columnThree = arrays[2];
        // With a three-entry array, columnFour stays null; for example, four entries fill all four
        // columns.
        if (arrays.length >= 4) {
            columnTitle.columnFour = arrays[3];
        }
        // The type and the caller's title are stored unchanged alongside the headers.
        columnTitle.rankType = type;
        columnTitle.rankTitle = rankTitle;
        return columnTitle;
    }

    /**
     * 排行表头实体
     */
    public static class RankColumnTitle {
        /**
         * 表第一列标题
         */
        public String columnOne;
        /**
         * 表第二列标题
         */
        public String columnTwo;
        /**
         * 表第三列标题
         */
        public String columnThree;
        /**
         * 表第四列标题
         */
        public String columnFour;
        /**
         * 排行类型
         */
        public int rankType;
        /**
         * 排行类型名称
         */
        public String rankTitle;
    }
}
