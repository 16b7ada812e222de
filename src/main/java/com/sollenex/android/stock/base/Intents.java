/*
 * Builds Intents for the stock detail screen and for picking or capturing images. The primitive
 * alloc overloads box their value and hand it to the Object overload, which puts it in as a single
 * extra. The obtainPageIntent overloads narrow down to one method that decides between no stock, a
 * bare Intent, a single stock or a pageable stock list.
 */
package com.sollenex.android.stock.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.stockdetail.StockDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Intents {
    public static Intent alloc(Context context, Class claz, String key, boolean value) {
        return alloc(context, claz, key, Boolean.valueOf(value));
    }

    public static Intent alloc(Context context, Class claz, String key, long value) {
        return alloc(context, claz, key, Long.valueOf(value));
    }

    public static Intent alloc(Context context, Class claz, String key, int value) {
        return alloc(context, claz, key, Integer.valueOf(value));
    }

    /**
     * Long, String, Integer and Boolean get matching extras; any other value is cast to
     * Parcelable, so a value that is not Parcelable fails the cast, while null falls through to a
     * null Parcelable extra.
     */
    public static Intent alloc(Context context, Class claz, String key, Object value) {
        Intent intent = new Intent(context, claz);
        if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (Parcelable) value);
        }
        return intent;
    }

    public static Intent obtainPageIntent(@NonNull Context context, String stockSymbol) {
        return obtainPageIntent(context, new Stock(stockSymbol));
    }

    public static Intent obtainPageIntent(@NonNull Context context, Stock stock) {
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        stocks.add(stock);
        return obtainPageIntent(context, stocks, 0);
    }

    public static Intent obtainPageIntent(@NonNull Context context, List<Stock> stockList, int currentIndex) {
        return obtainPageIntent(context, stockList, currentIndex, false);
    }

    public static Intent obtainPageIntent(@NonNull Context context, List<Stock> stockList, int currentIndex, boolean cleanHistory) {

        // An index outside the list gives no current stock, and the result is a detail Intent with
        // no extras.
        Stock stock = (stockList.size() > currentIndex && currentIndex >= 0) ? stockList.get(currentIndex) : null;

        Intent intent;
        if (stock == null) {
            intent = new Intent(context, StockDetailActivity.class);
        } else if(stock.getSymbol() != null && ((stock.getType() == 21 || stock.getSymbol().matches("[Pp][0-9]+")))) {
            intent = new Intent();
        } else if(StockTypeUtils2.isSinglePageType(stock.getType())) {
            intent = new Intent(context, StockDetailActivity.class);
            intent.putExtra("extra_stock", stock);
        } else {
            // Null entries are skipped and stocks excluded from paging are dropped. The current
            // stock is matched by identity, and index takes the filtered size minus one. If the
            // current stock is itself excluded, index points at the last kept stock before it, or
            // is -1 when none comes before it; for [A, B, C] with B current and excluded, the list
            // is [A, C] and index is 0.
            ArrayList<Stock> filterStockList = new ArrayList<Stock>();
            int index = 0;
            for (int i = 0; i < stockList.size(); i++) {
                Stock cur = stockList.get(i);
                if (cur == null) {
                    continue;
                }
                if(!StockTypeUtils2.isExcludedFromPaging(cur.getType())) {
                    filterStockList.add(stockList.get(i));
                }

                if (stock == cur) {
                    index = filterStockList.size() - 1;
                }
            }

            intent = new Intent(context, StockDetailActivity.class);
            intent.putParcelableArrayListExtra("extra_stock_list", filterStockList);
            intent.putExtra("extra_current_index", index);
        }

        return intent;
    }

    /**
     * Asks a gallery app for an image and passes a file URI as the output location.
     */
    public static Intent obtainPickImageIntent(File path) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Asks the camera app to write the captured photo to the given file.
     */
    public static Intent obtainCaptureImageIntent(File path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
        return intent;
    }
}
