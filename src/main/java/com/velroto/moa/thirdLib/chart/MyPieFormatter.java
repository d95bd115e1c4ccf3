/*
 * Labels each pie slice as its label, a full-width colon, then the string form of its data, "null"
 * when none.
 */
package com.velroto.moa.thirdLib.chart;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class MyPieFormatter extends ValueFormatter {
    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {//设置饼状图显示格式
        return pieEntry.getLabel()+"："+ pieEntry.getData();
    }
}
