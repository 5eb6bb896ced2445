// Stand-in for MPAndroidChart's ColorTemplate (not served here): one set of plain pastel colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * Colours differ from the library's.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 224, 160), Color.rgb(200, 240, 170), Color.rgb(170, 220, 250),
            Color.rgb(250, 190, 200), Color.rgb(220, 200, 250)
    };
}
