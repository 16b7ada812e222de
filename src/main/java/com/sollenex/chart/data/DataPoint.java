/*
 * One chart value with its label, both public and mutable.
 */
package com.sollenex.chart.data;

public final class DataPoint {
    public String label;
    public float value;

    public DataPoint(String label, float value){
        this.label = label;
        this.value = value;
    }
}
