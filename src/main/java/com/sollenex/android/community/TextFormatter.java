/*
 * Shortens a user's screen name for display, counting ASCII letters, digits, parentheses and slash
 * as half-width and every other character as full width. When the user has a remark, the room left
 * for the name shrinks by the remark's width and grows for unverified users, current-year dates
 * and views wider than 480.
 */
package com.sollenex.android.community;

import com.sollenex.android.account.model.User;

import java.util.Calendar;
import java.util.Date;

public final class TextFormatter {
    /**
     * The budget is 12 plus half the half-width characters among the first 12. For example, 15
     * full-width characters give a budget of 12 and become the first 10 plus "...", while 16 ASCII
     * letters fit a budget of 18 and stay whole.
     */
    private static String ellipsize(String text) {
        if (text != null) {
            int halfLenChar = 0;
            for (int i = 0; i < text.length() && i < 12; i++) {
                char c = text.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9') || c == '(' || c == ')'
                        || c == '/') {// english character
                    halfLenChar++;
                }
            }
            int maxEnd = halfLenChar / 2 + 12;
            if (text.length() > maxEnd) {
                text = text.subSequence(0, maxEnd - 2) + "...";
            }
        }
        return text;
    }

    public static String buildUserLabel(User user, Date createdOn, int totalViewWidth) {
        String label = user.getScreenName();
        // 设置了备注
        if (user.remark != null) {
            // Example: a remark of weight 4 gives 4/2+2 = 4, which rises to 8 for an unverified
            // user on a current-year comment in a view wider than 480. A remark of weight 13 with
            // none of these bonuses gives -5/2+2 = 0, so any non-empty name becomes just "...".
            int len = 8 - weightedLength(user.remark);
            int maxEnd = len / 2 + 2;
            // v offset
            if (!user.verified) {
                maxEnd++;
            }
            // same year as now
            Calendar renderDate = Calendar.getInstance();
            renderDate.setTime(createdOn);
            Calendar today = Calendar.getInstance();
            int renderYear = renderDate.get(Calendar.YEAR);
            int curYear = today.get(Calendar.YEAR);
            if (renderYear == curYear) {
                maxEnd++;
            }
            // large screens
            if (totalViewWidth > 480) {
                maxEnd += 2;
            }
            maxEnd = Math.max(maxEnd, 0);
            if (weightedLength(user.getScreenName()) > maxEnd) {
                // [0,maxEnd)
                String truncated = label.subSequence(0, maxEnd).toString();
                // extra is half the count of half-width characters in the cut, and that many more
                // characters are kept; for a maxEnd of 4 on "abcdefghij", extra is 2 and the
                // result is "abcdef...".
                int extra = truncated.length() - weightedLength(truncated);
                if (extra > 0) {
                    return label.subSequence(0, maxEnd + extra) + "...";
                } else {
                    return truncated + "...";
                }
            }
        }
        // Reached when there is no remark or the name already fits the remark-adjusted budget; the
        // general 12-character rule then applies.
        return ellipsize(user.getScreenName());
    }

    private static int weightedLength(String text) {
        int halfLenChar = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9') || c == '(' || c == ')'
                        || c == '/') {// english character
                    halfLenChar++;
                }
            }
            // Integer division rounds down, so "abc" weighs 3-1 = 2, and null weighs 0.
            return text.length() - halfLenChar / 2;
        }
        return 0;
    }
}
