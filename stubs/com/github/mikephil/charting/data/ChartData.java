// Stand-in for MPAndroidChart's ChartData (not served here): keeps the x labels and the data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<D> {
    private final List<String> xVals;
    private final List<D> dataSets;

    public ChartData(List<String> xVals, List<D> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<D> getDataSets() {
        return dataSets;
    }

    /**
     * Ignored here, unlike the library.
     */
    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
