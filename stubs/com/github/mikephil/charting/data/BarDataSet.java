// Stand-in for MPAndroidChart's BarDataSet (not served here): keeps its bar entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Ignored, unlike the library.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setColors(int[] colors) {
    }
}
