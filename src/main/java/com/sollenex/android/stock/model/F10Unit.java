/*
 * Holds one F10 block's layout as parsed: caption texts, link, text size, and per-column headers,
 * widths, alignments, text styles and single-line flags, plus the rows. It has getters only, so
 * other code cannot change parsed values afterwards.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * Layout of one F10 block: caption, columns, and the JSON keys its rows are read from.
 */
public class F10Unit {
    @Expose private String title;
    @Expose private String subtitle;
    @Expose private String time;
    @Expose private String link;
    /**
     * Lower-case textsize, unlike F10Table's textSize, so under Gson's default naming the two read
     * different JSON keys.
     */
    @Expose private int textsize;
    @Expose private String[] header;
    @Expose private int[] width;
    @Expose private String[] align;
    @Expose private String[] textstyle;
    @Expose private boolean[] singleLine;
    @Expose private String[][] rowdata;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public int getTextsize() {
        return textsize;
    }

    public String[] getHeader() {
        return header;
    }

    public int[] getWidth() {
        return width;
    }

    public String[] getAlign() {
        return align;
    }

    public String[] getTextstyle() {
        return textstyle;
    }

    public boolean[] getSingleLine() {
        return singleLine;
    }

    public String[][] getRowdata() {
        return rowdata;
    }
}
