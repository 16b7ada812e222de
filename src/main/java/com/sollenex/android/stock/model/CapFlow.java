/*
 * Holds one day's capital flow split by small, medium and large order size: the amounts in and
 * out, each side's share, and the in-minus-out net per size and in total. Values only come from
 * JSON; the class has getters and no setters or logic.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * One day of capital flow, in/out by small, medium and large orders (read with a plain Gson, so keys are the field names).
 */
public class CapFlow {
    /**
     * A primitive long, so a record without this key reads as 0 rather than null.
     */
    @Expose private long time;
    /**
     * These boxed Doubles, unlike time, stay null when a key is missing, so callers must check for
     * null before unboxing one into a double.
     */
    @Expose private Double inS;
    @Expose private Double inM;
    @Expose private Double inL;
    @Expose private Double outS;
    @Expose private Double outM;
    @Expose private Double outL;
    @Expose private Double inSPct;
    @Expose private Double inMPct;
    @Expose private Double inLPct;
    @Expose private Double outSPct;
    @Expose private Double outMPct;
    @Expose private Double outLPct;
    @Expose private Double inSubOutS;
    @Expose private Double inSubOutM;
    @Expose private Double inSubOutL;
    @Expose private Double inSubOutTotal;

    public long getTime() {
        return time;
    }

    public Double getInS() {
        return inS;
    }

    public Double getInM() {
        return inM;
    }

    public Double getInL() {
        return inL;
    }

    public Double getOutS() {
        return outS;
    }

    public Double getOutM() {
        return outM;
    }

    public Double getOutL() {
        return outL;
    }

    public Double getInSPct() {
        return inSPct;
    }

    public Double getInMPct() {
        return inMPct;
    }

    public Double getInLPct() {
        return inLPct;
    }

    public Double getOutSPct() {
        return outSPct;
    }

    public Double getOutMPct() {
        return outMPct;
    }

    public Double getOutLPct() {
        return outLPct;
    }

    public Double getInSubOutS() {
        return inSubOutS;
    }

    public Double getInSubOutM() {
        return inSubOutM;
    }

    public Double getInSubOutL() {
        return inSubOutL;
    }

    public Double getInSubOutTotal() {
        return inSubOutTotal;
    }
}
