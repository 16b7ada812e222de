/*
 * Colour configuration whose applyConfig does nothing, for the default module setup.
 */
package com.sollenex.android.stock.base;

import com.sollenex.android.stock.stockcolor.StockColorConfig;

public class ModuleStockColorConfig extends StockColorConfig {
    @Override
    public void applyConfig() {
    }
}
