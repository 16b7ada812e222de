/*
 * Base for the style classes, with four margins read through getters and a gravity code from the
 * Gravity constants. Margins start at 0. The reset methods set top to 5 and bottom to 15, and
 * otherwise only subclasses can write these protected fields.
 */
package com.sollenex.chart.style;

public abstract class ChartStyle {
    protected int marginLeft;
    protected int marginTop;
    protected int marginRight;
    protected int marginBottom;

    public final int getMarginLeft(){
        return this.marginLeft;
    }

    public final int getMarginTop(){
        return this.marginTop;
    }

    public final void resetMarginTop(){
        this.marginTop = 5;
    }

    public final int getMarginRight(){
        return this.marginRight;
    }

    public final int getMarginBottom(){
        return this.marginBottom;
    }

    public final void resetMarginBottom(){
        this.marginBottom = 15;
    }

    protected int gravity = Gravity.START;

    public static final class Gravity{
        public static final int START = 1;
        public static final int CENTER = 2;
        public static final int END = 3;
        private static final int[] values = new int[]{START, CENTER, END};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values(){
            return values.clone();
        }
    }

    public final int getGravity(){
        return gravity;
    }
}
