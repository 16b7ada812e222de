package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * A country or region with its dialling code, read from the "country_code" asset. Ordered by the
 * pinyin of its Chinese name; the text the picker's search matches is its names and code.
 */
public class CountryCode implements Comparable<CountryCode> {
    @Expose
    public String cnName;
    @Expose
    public String pyName;
    @Expose
    public String code;

    @Override
    public int compareTo(CountryCode other) {
        return pyName.compareToIgnoreCase(other.pyName);
    }

    @Override
    public String toString() {
        return cnName + " " + pyName + " +" + code;
    }
}
