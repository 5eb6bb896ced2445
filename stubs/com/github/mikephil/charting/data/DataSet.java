// Stand-in for MPAndroidChart's DataSet (not served here): keeps its entries and label.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Keeps entries and label, but ignores the value-text setters, which MPAndroidChart's DataSet
 * applies to drawn values.
 */
public abstract class DataSet<E extends Entry> {
    private final List<E> yVals;
    private final String label;

    public DataSet(List<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<E> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public E getEntryForXIndex(int xIndex) {
        for (E e : yVals) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
