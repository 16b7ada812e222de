/*
 * Concrete config whose applyConfig adds nothing to the inherited default resources.
 */
package com.sollenex.android.stock.stockcolor;

//默认的颜色配置
public class DefaultStockColorConfig extends StockColorConfig {
    @Override
    public void applyConfig() {
    }
}
