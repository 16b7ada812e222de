/*
 * Builds the share page query from a trade position. The symbol and name are URL-encoded as UTF-8,
 * and the raw income rate is inserted as it is.
 */
package com.sollenex.android.base.util;

import com.sollenex.android.trade.model.TradePosition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The query of the position share page (/event/share): the position's symbol, name and return.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static String buildShareParams(TradePosition position) {
        try {
            // URLEncoder turns spaces into "+" and percent-encodes non-ASCII characters byte by
            // byte, e.g. "A B" gives "A+B".
            return String.format("symbol=%s&name=%s&rate=%s", URLEncoder.encode(position.getSymbol(), "UTF-8"),
                    URLEncoder.encode(position.getSname(), "UTF-8"), position.getRawIncomeRate());
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this checked exception is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }

    public static String buildPositionQuery(TradePosition position) {
        return buildShareParams(position);
    }
}
