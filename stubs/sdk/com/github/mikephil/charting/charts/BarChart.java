/* Stand-in for MPAndroidChart v3.1.0's BarChart: a bar/line chart view showing BarData. With fit bars on,
 * the x range reaches half a bar past the first and last bars. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBar = enabled;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    @Override
    protected BarData getBarData() {
        return mData;
    }

    @Override
    protected LineData getLineData() {
        return null;
    }

    @Override
    protected float getXPadding() {
        return fitBars && mData != null ? mData.getBarWidth() / 2f : 0f;
    }
}
