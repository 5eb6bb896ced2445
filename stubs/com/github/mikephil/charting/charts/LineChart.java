// Stand-in for MPAndroidChart's LineChart (not served here): holds what it is given, draws nothing more than a plain View; highlightValue selects a value as a touch would.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends Chart<LineData> {
    private OnChartValueSelectedListener listener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValue(int xIndex, int dataSetIndex) {
        if (listener == null || getData() == null) return;
        Entry entry = getData().getDataSets().get(dataSetIndex).getEntryForXIndex(xIndex);
        if (entry == null) listener.onNothingSelected();
        else listener.onValueSelected(entry, dataSetIndex, new Highlight(xIndex, dataSetIndex));
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }
}
