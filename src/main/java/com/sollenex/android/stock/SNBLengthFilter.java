/*
 * Caps a text field at mMax units as measured by CjkLengthUtils.cjkAwareLength, trimming typed or
 * pasted text to what still fits.
 */
package com.sollenex.android.stock;

import android.text.InputFilter;
import android.text.Spanned;

import com.sollenex.android.common.json.CjkLengthUtils;

public class SNBLengthFilter implements InputFilter {

    private int mMax;

    public SNBLengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Units already used, not counting the range being replaced, so replacing a selection
        // frees its length first.
        int used = CjkLengthUtils.cjkAwareLength(dest) - CjkLengthUtils.cjkAwareLength(dest.subSequence(dstart, dend));
        if (used < mMax) { //元素还没超过最大长度
            int keep = mMax - used;
            // Grows a prefix of source until its measured length passes keep and returns that
            // prefix minus its last character; returning null accepts the whole source unchanged.
            for (int i = 0; i <= source.length(); i++) {
                int temp = CjkLengthUtils.cjkAwareLength(source.subSequence(0, i));
                if (temp > keep) {
                    return source.subSequence(0, i - 1);
                }
            }
            return null;
        } else {
            // Once dest, less the replaced range, reaches mMax, all new input is dropped.
            return "";
        }
    }
}
