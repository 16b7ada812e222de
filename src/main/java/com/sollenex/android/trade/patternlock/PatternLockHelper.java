package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.AppPreferences;
import com.sollenex.android.common.json.DigestUtils;
import com.sollenex.android.trade.SetPatternActivity;

import java.util.List;

/**
 * The trade gesture lock: the user's pattern (the cells 0..8 of a 3 x 3 grid in drawing order) is
 * kept as a digest in the user's settings. The lock is on while a pattern is kept.
 */
public class PatternLockHelper {
    static final String KEY_PATTERN = "trade_gesture_pattern";
    /** Wrong patterns allowed before the user has to log in again. */
    public static final int MAX_ATTEMPTS = 5;
    /** Cells a new pattern needs at least. */
    public static final int MIN_CELLS = 4;

    public static boolean isEnabled(Context context) {
        return hasPattern(context);
    }

    public static boolean isPatternSet(Context context) {
        return hasPattern(context);
    }

    public static boolean hasPattern(Context context) {
        return !TextUtils.isEmpty(AppPreferences.getUserInstance().getString(KEY_PATTERN, ""));
    }

    public static void clearPattern(Context context) {
        AppPreferences.getUserInstance().putString(KEY_PATTERN, "");
    }

    public static void savePattern(Context context, List<Integer> cells) {
        AppPreferences.getUserInstance().putString(KEY_PATTERN, digest(cells));
    }

    public static boolean checkPattern(Context context, List<Integer> cells) {
        return hasPattern(context) && digest(cells).equals(AppPreferences.getUserInstance().getString(KEY_PATTERN, ""));
    }

    /** Opens the screen that sets a new pattern; the caller gets RESULT_OK once one is saved. */
    public static void startSetPattern(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SetPatternActivity.class);
        intent.putExtra("extra_request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    static String digest(List<Integer> cells) {
        return DigestUtils.sha1(TextUtils.join("", cells));
    }
}
