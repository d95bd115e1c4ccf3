/* Stand-in for MPAndroidChart v3.1.0's OnChartValueSelectedListener: told when a tap (or highlightValue)
 * selects an entry of a chart, or selects nothing. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
