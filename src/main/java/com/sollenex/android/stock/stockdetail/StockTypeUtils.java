/*
 * Static predicates that decide, from a quote's numeric type and, for type 11, its status or
 * subType, which actions the stock detail page offers. Each method switches on type, and types not
 * listed return false.
 */
package com.sollenex.android.stock.stockdetail;

import android.text.TextUtils;

import com.sollenex.android.stock.model.StockQuote;

public class StockTypeUtils {

    /**
     * Type 11 is supported unless status is 0 or subType equals one of the two listed values;
     * TextUtils.equals treats a null subType as unequal, so null passes.
     */
    public static boolean isSupportTrade(StockQuote stockQuote){
        switch (stockQuote.type) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 30:
            case 32:
            case 33:
            case 34:
                return true;
            case 11:
            if (stockQuote.status == 0
                    || TextUtils.equals(stockQuote.subType, "BSH")
                    || TextUtils.equals(stockQuote.subType, "4")) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly the same types as isSupportFollow.
     */
    public static boolean isSupportComment(StockQuote stockQuote){
        switch (stockQuote.type) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 80:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same types as isSupportComment except 80, with type 11 accepted only when status is not 0.
     */
    public static boolean isSupportRemind(StockQuote stockQuote){
        switch (stockQuote.type) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                return true;
            case 11:
                if (stockQuote.status == 0) {
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Only types 30 to 34 qualify.
     */
    public static boolean isSupportMore(StockQuote stockQuote){
        switch (stockQuote.type) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupportFollow(StockQuote stockQuote){
        switch (stockQuote.type) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 80:
                return true;
            default:
                return false;
        }
    }
}
