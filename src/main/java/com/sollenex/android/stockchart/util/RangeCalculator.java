/*
 * Finds the display range of volume, MACD and KDJ series as a two-element array with the maximum
 * at index 0 and the minimum at index 1. Each range method starts max and min at Double.MIN_VALUE
 * and Double.MAX_VALUE and folds every value in. It then passes the pair through normalizeRange,
 * which turns any value still equal to either of those starting values into 0.0.
 */
package com.sollenex.android.stockchart.util;

import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.TimeSharingEntry;

import java.util.List;

/**
 * 不同情况下获取最大最小值
 */
public final class RangeCalculator {

    /**
     * volume最大最小值获取，忽略为null的volume
     *
     * @param values TimeSharingEntry
     * @return double[] 0- 最大值 1- 最小值
     */
    public static double[] volumeRange(List<TimeSharingEntry> values) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        for (TimeSharingEntry value : values) {
            // Entries with a null volume are skipped, so a list holding only nulls comes back as
            // {0.0, 0.0}.
            if (value.volume != null) {
                if (value.volume > max) {
                    max = value.volume;
                }

                if (value.volume < min) {
                    min = value.volume;
                }
            }
        }

        return normalizeRange(max, min);
    }

    /**
     * 柱状图volume最大最小值获取
     *
     * @param values KlineEntry
     * @return double[] 0- 最大值 1- 最小值
     */
    public static double[] pointVolumeRange(List<KlineEntry> values) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        for (KlineEntry value : values) {
            // Every entry is compared; an empty list leaves both starting values in place and
            // yields {0.0, 0.0}.
            if (value.volume > max) {
                max = value.volume;
            }

            if (value.volume < min) {
                min = value.volume;
            }
        }

        return normalizeRange(max, min);
    }

    /**
     * 获取MACD的最大最小值
     *
     * @param values List<KlineEntry>
     * @return 数值<bold>max</bold>最大值,<bold>min</bold>最小值
     */
    public static double[] macdRange(List<KlineEntry> values) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        for (KlineEntry value : values) {
            // The three MACD series share one range: each entry's dif, dea and macd are merged
            // into the running max and min, and nulls are skipped.
            double[] result = extendRange(new Double[] {value.dif, value.dea, value.macd}, max, min);
            max = result[0];
            min = result[1];
        }

        return normalizeRange(max, min);
    }

    /**
     * 获取KDJ的最大最小值
     *
     * @param values List<KlineEntry>
     * @return 数值<bold>max</bold>最大值,<bold>min</bold>最小值
     */
    public static double[] kdjRange(List<KlineEntry> values) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        for (KlineEntry value : values) {
            // Applies the same folding to the K, D and J values of each entry.
            double[] result = extendRange(new Double[] {value.kdjk, value.kdjd, value.kdjj}, max, min);
            max = result[0];
            min = result[1];
        }

        return normalizeRange(max, min);
    }

    /**
     * 最大值最小值处理 null值将被忽略
     *
     * @param newValues 新值
     * @param oldMax 旧最大值
     * @param oldMin 旧最小值
     * @return 新旧值确定出的真实值  <bold>max</bold>最大值 <bold>min</bold>最小值
     */
    public static double[] extendRange(Double[] newValues, double oldMax, double oldMin) {
        double min = oldMin;
        double max = oldMax;

        // For values {1.5, null, -0.5} with oldMax 1.0 and oldMin 0.2 the result is {1.5, -0.5};
        // if every value is null, the old pair is returned unchanged.
        for (Double newValue : newValues) {
            if (newValue != null) {
                if (newValue > max) {
                    max = newValue;
                }

                if (newValue < min) {
                    min = newValue;
                }
            }
        }

        return new double[] {max, min};
    }

    /**
     * 未被更新的初始值替换为0.0
     */
    public static double[] normalizeRange(double max, double min) {
        // A value equal to either starting value is treated as never updated and becomes 0.0; the
        // float literal widens to double.
        max = max == Double.MIN_VALUE || max == Double.MAX_VALUE ? 0.0f : max;
        min = min == Double.MAX_VALUE || min == Double.MIN_VALUE ? 0.0f : min;

        return new double[] {max, min};
    }

}
