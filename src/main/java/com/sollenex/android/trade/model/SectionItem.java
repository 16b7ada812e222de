/*
 * Pairs an integer section type, such as SECTIONTYPE_EMPTY or SECTIONTYPE_US, with an arbitrary
 * content object.
 */
package com.sollenex.android.trade.model;

public class SectionItem {
    public static final int SECTIONTYPE_EMPTY = 0;
    public static final int SECTIONTYPE_US = 1;
    /**
     * Starts as a fresh placeholder Object, so the one-argument constructor leaves content
     * non-null, while the two-argument one stores whatever it is given, null included.
     */
    private Object content = new Object();
    private int sectionType;
    public SectionItem(int sectionType){
        this.sectionType = sectionType;
    }
    public SectionItem(int sectionType, Object content){
        this.sectionType = sectionType;
        this.content = content;
    }

    public int getSectionType() {
        return sectionType;
    }

    public Object getContent() {
        return content;
    }
}
