/*
 * Describes one statement entry as Gson maps it: timestamp, title, amount, currency, description,
 * date and an extra text field, plus a nested StatementDetail with a title, a date and a list of
 * name and value pairs. Amounts and dates arrive as strings and are kept as given, and only
 * listTimestamp is numeric. Statement implements Comparable so a list of entries can be sorted
 * with Collections.sort or similar. That ordering looks at listTimestamp alone, so two entries
 * with equal timestamps compare as 0 whatever their other fields hold.
 */
package com.sollenex.android.trade.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Statement implements Comparable<Statement> {

    /**
     * This numeric value is all that compareTo reads; it is 0 when the JSON omits it, so such
     * entries sort as if stamped 0.
     */
    @Expose
    private long listTimestamp;
    @Expose
    private String listTitle;
    @Expose
    private String listAmount;
    @Expose
    private String listCurrency;
    @Expose
    private String listDesc;
    @Expose
    private String listDate;
    @Expose
    private String listOther;
    /**
     * Nested detail for the entry; it is null when the JSON carries no detail object.
     */
    @Expose
    private StatementDetail detail;

    public long getListTimestamp() {
        return listTimestamp;
    }

    public void setListTimestamp(long listTimestamp) {
        this.listTimestamp = listTimestamp;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public String getListAmount() {
        return listAmount;
    }

    public void setListAmount(String listAmount) {
        this.listAmount = listAmount;
    }

    public String getListCurrency() {
        return listCurrency;
    }

    public void setListCurrency(String listCurrency) {
        this.listCurrency = listCurrency;
    }

    public String getListDesc() {
        return listDesc;
    }

    public void setListDesc(String listDesc) {
        this.listDesc = listDesc;
    }

    public String getListDate() {
        return listDate;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public String getListOther() {
        return listOther;
    }

    public void setListOther(String listOther) {
        this.listOther = listOther;
    }

    public StatementDetail getDetail() {
        return detail;
    }

    public void setDetail(StatementDetail detail) {
        this.detail = detail;
    }

    @Override
    public int compareTo(@NonNull Statement o) {
        long result = this.getListTimestamp() - o.getListTimestamp();
        // A positive result puts this entry before o. For example, 200 against 100 gives -1, so
        // 200 comes first. A negative result returns 1 and a result of 0 returns 0.
        return result > 0L ? -1 : (result < 0L ? 1 : 0);
    }

    /**
     * As a static nested class it holds no reference to an enclosing Statement and can be created
     * without one.
     */
    public static class StatementDetail {

        @Expose
        private String detailTitle;
        @Expose
        private String detailDate;
        @Expose
        private ArrayList<DetailContent> detailContent;

        public String getDetailTitle() {
            return detailTitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }

        public String getDetailDate() {
            return detailDate;
        }

        public void setDetailDate(String detailDate) {
            this.detailDate = detailDate;
        }

        /**
         * Returns the stored list, not a copy, with entries in the order Gson read them from the
         * JSON array.
         */
        public ArrayList<DetailContent> getDetailContent() {
            return detailContent;
        }

        public void setDetailContent(ArrayList<DetailContent> detailContent) {
            this.detailContent = detailContent;
        }

        /**
         * One name and value pair within the detail, both kept as strings.
         */
        public static class DetailContent {

            @Expose
            private String detailContentName;
            @Expose
            private String detailContentValue;

            public String getDetailContentName() {
                return detailContentName;
            }

            public void setDetailContentName(String detailContentName) {
                this.detailContentName = detailContentName;
            }

            public String getDetailContentValue() {
                return detailContentValue;
            }

            public void setDetailContentValue(String detailContentValue) {
                this.detailContentValue = detailContentValue;
            }
        }
    }
}
