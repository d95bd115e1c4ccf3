/* Stand-in for MPAndroidChart v3.1.0's BarDataSet: bar entries; stacked bars take their segment colours
 * in order and name the segments in the legend with the stack labels. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private String[] stackLabels;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setStackLabels(String[] labels) {
        this.stackLabels = labels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    /** Whether any entry holds a stack of values. */
    public boolean isStacked() {
        for (BarEntry e : mValues) {
            if (e.getYVals() != null) {
                return true;
            }
        }
        return false;
    }
}
