package com.sollenex.android.base.util;

import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.model.StockChartParams;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Checks on the security type codes of StockQuote.type, and price formatting by tick size.
 * Types: 0-9 US (3 index, 4 ETF), 11-25 and 60 Shanghai/Shenzhen (11 A share, 12 and 60 index,
 * 13 fund), 26-29 related to them, 30-39 Hong Kong (30 stock, 31 index, 32/33 warrants, 34 ETF),
 * 81-89 OTC; 80 is told apart by its callers; 19-22 have no chart, 21 (private funds) no quote.
 */
public final class StockTypeUtils2 {
    private StockTypeUtils2() {
    }

    public static boolean isUs(int type) {
        return type >= 0 && type <= 9;
    }

    public static boolean isHk(int type) {
        return type >= 30 && type <= 39;
    }

    public static boolean isHsType(int type) {
        return (type >= 11 && type <= 25) || type == 60;
    }

    public static boolean isHsRelatedType(int type) {
        return type >= 26 && type <= 29;
    }

    public static boolean isIndex(int type) {
        return type == 3 || type == 12 || type == 31 || type == 60;
    }

    public static boolean isFund(int type) {
        return type == 13;
    }

    public static boolean isOcStock(int type) {
        return type >= 81 && type <= 89;
    }

    /** A type of a market this app knows. */
    public static boolean isKnownType(int type) {
        return isUs(type) || isHk(type) || isHsType(type) || isHsRelatedType(type) || isOcStock(type) || type == 80;
    }

    public static boolean isUsType(int type) {
        return isUs(type);
    }

    public static boolean isUsStock(int type) {
        return isUs(type);
    }

    public static boolean isUsStock(StockQuote quote) {
        return quote != null && isUs(quote.type);
    }

    public static boolean isHkType(int type) {
        return isHk(type);
    }

    public static boolean isHkStock(int type) {
        return isHk(type);
    }

    public static boolean isHsStock(int type) {
        return isHsType(type);
    }

    public static boolean isAStock(int type) {
        return isHsType(type);
    }

    public static boolean isCnStock(int type) {
        return isHsType(type);
    }

    public static boolean isUsMarket(String market) {
        return "US".equalsIgnoreCase(market);
    }

    public static boolean isHkMarket(String market) {
        return "HK".equalsIgnoreCase(market);
    }

    public static boolean isUsExchange(String exchange) {
        return isUsMarket(exchange);
    }

    public static boolean isHkExchange(String exchange) {
        return isHkMarket(exchange);
    }

    public static boolean isUsStock(String exchange) {
        return isUsMarket(exchange);
    }

    public static boolean isHkStock(String exchange) {
        return isHkMarket(exchange);
    }

    /** Indexes: nothing to trade, so no trading privilege applies. */
    public static boolean isSpecialType(int type) {
        return isIndex(type);
    }

    public static boolean isSinglePageType(int type) {
        return type >= 19 && type <= 22;
    }

    public static boolean isExcludedFromPaging(int type) {
        return isSinglePageType(type);
    }

    public static boolean isQuoteHidden(int type) {
        return type == 21;
    }

    /** US and Hong Kong quotes are paid data; polling them waits for the user's privilege. */
    public static boolean requiresPrivilege(int type) {
        return (isUs(type) || isHk(type)) && !isIndex(type);
    }

    public static boolean isLevel2Unsupported(int type) {
        return isUs(type) || isIndex(type);
    }

    public static boolean isLevel2Disabled(int type) {
        return isFund(type);
    }

    /** Hong Kong stocks show a broker queue, so their order book is polled at once. */
    public static boolean needsImmediateQuery(int type) {
        return isHk(type);
    }

    public static boolean supportsProfile(int type) {
        return (isUs(type) || isHk(type) || isHsType(type) || type == 80) && !isIndex(type);
    }

    public static boolean supportsCapitalFlow(int type) {
        return isHsType(type) && !isIndex(type);
    }

    /** Decimals of a tick size, e.g. 0.001 gives 3 and 0.05 gives 2; none known gives 2. */
    static int decimals(double tickSize) {
        if (tickSize <= 0) {
            return 2;
        }
        return Math.max(0, BigDecimal.valueOf(tickSize).stripTrailingZeros().scale());
    }

    public static String formatByTickSize(double tickSize, double value) {
        return BigDecimal.valueOf(value).setScale(decimals(tickSize), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatPrice(double tickSize, double value) {
        return formatByTickSize(tickSize, value);
    }

    public static String formatChange(double tickSize, double change) {
        return formatByTickSize(tickSize, change);
    }

    /** Hong Kong changes keep three decimals, others two. */
    public static String formatChange(double change, int type) {
        return formatByTickSize(isHk(type) ? 0.001 : 0.01, change);
    }

    /** The nearest multiple of the tick, shown with the tick's decimals. */
    public static String roundToTick(double tickSize, double value) {
        if (tickSize <= 0) {
            return formatByTickSize(tickSize, value);
        }
        BigDecimal tick = BigDecimal.valueOf(tickSize);
        BigDecimal ticks = BigDecimal.valueOf(value).divide(tick, 0, RoundingMode.HALF_UP);
        return ticks.multiply(tick).setScale(decimals(tickSize), RoundingMode.HALF_UP).toPlainString();
    }

    /** A volume in shares as whole lots of the quote ("手"); without a lot size it stays shares. */
    public static String formatLotSize(double volume, StockQuote quote) {
        int lot = quote.lotSize > 0 ? quote.lotSize : 1;
        return String.valueOf((long) (volume / lot));
    }

    public static StockChartParams toParcelable(StockQuote quote) {
        StockChartParams params = new StockChartParams(quote.symbol);
        params.name = quote.name;
        params.index = quote.type;
        params.timestamp = quote.timestamp;
        params.prevClose = quote.lastClose;
        params.highPrice = quote.high;
        params.percent = quote.percent;
        // The chart reads the tick size from volume, as the trade screens' quote presenter fills it.
        params.volume = quote.tickSize;
        params.pricePrecision = quote.volume;
        params.period = quote.lotSize;
        params.marketType = isUs(quote.type) ? 3 : isHk(quote.type) ? 2 : 1;
        params.timeZone = quote.market != null ? quote.market.timeZone : null;
        return params;
    }

    public static StockChartParams toChartStock(StockQuote quote) {
        return toParcelable(quote);
    }

    /** Whether the chart should fetch the time-sharing again: only while the quote trades. */
    public static boolean toChartQuote(StockQuote quote) {
        return quote.isNormalStatus();
    }
}
