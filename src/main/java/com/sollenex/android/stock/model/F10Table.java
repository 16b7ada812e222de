/*
 * Describes one F10 table as parsed from JSON: caption texts, a link, a text size, column headers,
 * widths and alignments, and the cell text as a two-dimensional array of rows.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * One F10 table: its caption, columns and rows of text.
 */
public class F10Table {
    @Expose private String title;
    @Expose private String subtitle;
    @Expose private String time;
    @Expose private String link;
    /**
     * Missing from the JSON, it stays 0.
     */
    @Expose private int textSize;
    @Expose private String[] header;
    @Expose private int[] width;
    @Expose private String[] align;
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

    public int getTextSize() {
        return textSize;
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

    public String[][] getRowdata() {
        return rowdata;
    }

    /**
     * The only setter; it replaces the parsed rows while the caption and column layout stay as
     * parsed.
     */
    public void setRowdata(String[][] rowdata) {
        this.rowdata = rowdata;
    }
}
