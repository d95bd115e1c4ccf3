/* Stand-in for MPAndroidChart v3.1.0's LineData: line data sets, added one by one. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super(new ArrayList<LineDataSet>());
    }
}
