package com.sollenex.android.stock.stockdetail;

import android.content.Context;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockDetailConfig {
    public static boolean isListContent(Context context,String tabTitle) {

        List<String> list = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.stock_tab_not_list)));
        if (list.contains(tabTitle)) {
            return false;
        }
        return true;
    }
}
