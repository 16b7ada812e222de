package com.sollenex.android.base.util;

/**
 * The reward text of a status with an offer, as TextFormatter builds it.
 */
public final class OfferTextUtil {

    private OfferTextUtil() {
    }

    public static CharSequence buildRewardText(int cents, String message, boolean isUser) {
        return TextFormatter.buildRewardText(cents, message, isUser);
    }
}
