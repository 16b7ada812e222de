package com.sollenex.android.stock.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One section of a quotes-centre ranking: its rank type and its rows. Rank types 97 and 98 are
 * the A/H price-ratio ranking, descending and ascending; only they can flip their order.
 */
public class StockRank {
    private static final int AH_RATIO_DESC = 97;
    private static final int AH_RATIO_ASC = 98;
    private static final Pattern TERM = Pattern.compile("(\\d+)\\D*$");

    public int rankType;
    public List<OldPortFolio> stocks = new ArrayList<>();
    /** The rows of an A/H section (97, 98). */
    public List<AHStockQuote> ahQuotes = new ArrayList<>();

    public static StockRank convertToStockRank(List<OldPortFolio> list, int rankType) {
        StockRank rank = new StockRank();
        rank.rankType = rankType;
        if (list != null) {
            rank.stocks.addAll(list);
        }
        return rank;
    }

    public static boolean supportUpdateOrder(int rankType) {
        return rankType == AH_RATIO_DESC || rankType == AH_RATIO_ASC;
    }

    /** The descending ("rise") order of a pair. */
    public static boolean isRiseRankType(int rankType) {
        return rankType == AH_RATIO_DESC;
    }

    public static int nextOrderType(int rankType) {
        return rankType == AH_RATIO_DESC ? AH_RATIO_ASC : AH_RATIO_DESC;
    }

    /**
     * Buy-back (repo) names end in their term in days, e.g. "GC001" or "R-014": each is named by
     * its term ("1天", "14天") and the list is sorted by term, shortest first.
     */
    public static ArrayList<OldPortFolio> formatNameAndSortForBuyBack(ArrayList<OldPortFolio> list) {
        final ArrayList<OldPortFolio> result = new ArrayList<>(list);
        for (OldPortFolio item : result) {
            Matcher m = TERM.matcher(item.getName() == null ? "" : item.getName());
            if (m.find()) {
                item.setName(Integer.parseInt(m.group(1)) + "天");
            }
        }
        Collections.sort(result, new Comparator<OldPortFolio>() {
            @Override
            public int compare(OldPortFolio a, OldPortFolio b) {
                return Integer.compare(days(a.getName()), days(b.getName()));
            }
        });
        return result;
    }

    private static int days(String name) {
        Matcher m = TERM.matcher(name == null ? "" : name);
        return m.find() ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
    }
}
