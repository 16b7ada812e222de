package com.sollenex.android.trade.patternlock;

/**
 * The gesture lock helper under the name the settings screens use.
 */
public final class PatternLockUtils extends PatternLockHelper {
}
