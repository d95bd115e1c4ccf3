/*
 * Draws one chart with a bar per department or team score on the left axis and a survey-rate line
 * on the right axis, both at the same x positions. setList parses each row's score, survey_rate
 * and name into the parallel arrays randomVals, rateVals and depts, then calls setCombinedChart.
 * That method wraps the names into labels, builds the bar entries into the values field, sets up
 * the chart, legend and both y axes, and adds the line. getBarData reads values, so it only yields
 * bars after setCombinedChart has filled that field. The chart view must exist before setList
 * receives a non-empty list.
 */
package com.velroto.moa.ioa.satisfaction.fragment;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velroto.moa.R;
import com.velroto.moa.ioa.satisfaction.CustomMarkerView;
import com.velroto.moa.thirdLib.chart.DemoBase;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合图表 成绩和调查率
 */

public class CombinedChartFragment extends DemoBase implements
        OnChartValueSelectedListener {

    /**
     * Looked up from the layout by id and cast; null until onCreateView runs.
     */
    private CombinedChart combinedChart;
    private int Maximum = 6;
    private int Minximum = 4;
    /**
     * Line count of the tallest wrapped label, recomputed on each setCombinedChart call.
     */
    private int xlabelcount = 0;
    private List<Map<String, Object>> list = new ArrayList<>();
    String key = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_satisfactionscore_chart, null);
        // Inflated without a parent, then the chart is found by id and cast to CombinedChart.
        combinedChart = (CombinedChart) view.findViewById(R.id.chart_score);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Same key choice as the bar chart. A null or empty list clears the chart and returns. Each
     * row also needs a numeric "survey_rate", or Float.valueOf throws.
     */
    public void setList(List<Map<String, Object>> list,  int org) {
        this.list = list;
        String tabName = "";
        if (org == 0) {
            key = "dept_name";
            tabName = "部门成绩";
        } else {
            key = "team_name";
            tabName = "团队成绩";
        }
        if (this.list == null || this.list.size() <= 0) {
            if (combinedChart != null) {
                combinedChart.clear();
            }
            return;
        }

        int count = this.list.size();

        // All three arrays are reallocated per call, so index i in each matches row i and bar i.
        randomVals = new float[count];
        rateVals = new float[count];
        depts = new String[count];
        for (int i = 0; i < count; i++) {
            randomVals[i] = Float.valueOf(CommonUtils.getO(this.list.get(i), "score"));
            rateVals[i] = Float.valueOf(CommonUtils.getO(this.list.get(i), "survey_rate"));
            depts[i] = CommonUtils.getO(this.list.get(i), key);
        }

        setCombinedChart(tabName);

    }

    /**
     * Bar height per x position, parsed from each row's score.
     */
    private float[] randomVals;
    /**
     * Survey rate per x position, drawn as the line on the right axis.
     */
    private float[] rateVals;
    /**
     * Names per bar, replaced in place by their wrapped labels during setCombinedChart.
     */
    private String[] depts;
    /**
     * Bar entries rebuilt by setCombinedChart and read by getBarData.
     */
    private ArrayList<BarEntry> values;


    private void setCombinedChart(String tabName) {

        // Resets the label line count and the entry list, so each call builds only from the
        // current depts.
        xlabelcount = 0;
        values = new ArrayList<>();
        if (depts != null) {
            for (int i = 0; i < depts.length; i++) {
                int locstart = 5;
                // 每5个字符换一行
                String dep = depts[i];
                ArrayList<String> tempdep = new ArrayList<>();
                int deplen = dep.length();
                // Same wrapping as the bar chart: 5-character pieces with a newline after each, so
                // 7 characters give two lines and exactly 5 give one line plus an empty piece.
                while (deplen >= locstart) {
                    String str = dep.substring(0, locstart);
                    tempdep.add(str + "\n");
                    dep = dep.substring(locstart);
                    deplen = dep.length();
                }
                tempdep.add(dep);

                if (tempdep.size() > xlabelcount) {
                    xlabelcount = tempdep.size();
                }
                // toString and stripping leave the pieces joined by a newline and a space; any
                // bracket or comma in the name itself is removed too.
                String restr = "" + tempdep;
                restr = restr.replace("[", "");
                restr = restr.replace("]", "");
                restr = restr.replaceAll(",", "");
                depts[i] = restr;
                // The entry payload keeps the unwrapped name, the tab title and the row's raw
                // score and survey_rate values.
                Map<String, Object> map = new HashMap<>();
                map.put("name", CommonUtils.getO(list.get(i), key));
                map.put("tabname", tabName);
                map.put("score", CommonUtils.getO(list.get(i), "score"));
                map.put("survey_rate", CommonUtils.getO(list.get(i), "survey_rate"));
                // Bar i sits at i + 0.5, the same x as rate point i below, so bar and line point
                // share one label slot.
                values.add(new BarEntry(i + 0.5f, randomVals[i], map));
            }
        }

        combinedChart.getDescription().setEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);
        // Only the single tapped bar is highlighted.
        combinedChart.setHighlightFullBarEnabled(false);
        combinedChart.setPinchZoom(false);//禁止双指缩放
        combinedChart.setDragDecelerationEnabled(true);//启用拖动后的惯性滑动
        combinedChart.setDragEnabled(true);//设置是否可以拖动
        combinedChart.setScaleEnabled(false);//设置是否可以缩放
        // Allows up to 100 visible x units; the opening zoom comes from the matrix applied at the
        // end.
        combinedChart.setVisibleXRangeMaximum(100);// 设置X坐标轴最大显示的条目数量，如果总的条目数量超过这个数量那么可以滑动

        combinedChart.highlightValue(null);
        combinedChart.setOnChartValueSelectedListener(this);//设置单击事件
        combinedChart.setHighlightPerDragEnabled(false);//启用/禁用拖动突出显示值（选定一个值后通过拖动在不同值之间切换）
        combinedChart.setHardwareAccelerationEnabled(true);//启用/禁用硬件加速，利用硬件GPU加快渲染图像的速度
        combinedChart.setDrawMarkerViews(true);
        combinedChart.animateX(1500);
        combinedChart.setExtraBottomOffset(10);
        combinedChart.setExtraTopOffset(0);

        Legend l = combinedChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(0.0f);
        l.setTextSize(12f);
        l.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(8f);
        l.setXEntrySpace(15f);
        l.setYEntrySpace(18f);
        l.setYOffset(1f);

        XAxis xAxis = combinedChart.getXAxis();//x轴标签
        xAxis.setTextSize(11f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The axis starts at 0, and bar 0 begins at 0.25.
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawAxisLine(true);//显示x轴
        xAxis.setDrawGridLines(false);//不显示竖的格子线
        xAxis.setGranularity(1f);//x轴上方格子的最小间隔
        xAxis.setDrawLabels(true);//显示x坐标的内容
        // Labels are tilted 30 degrees, and the first and last are kept inside the chart edges.
        xAxis.setLabelRotationAngle(30);//标签的角度
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(true);//标签居中
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
        // Gets the uncentred grid value i and returns depts[i], or an empty label for negative
        // values and for slots past the last name, such as the padding up to x = 7 when there are
        // fewer than 7 names.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String keykes = "";
                if (value < 0) {
                    keykes = "";
                } else {
                    keykes = depts[((int) value) % depts.length];
                }
                if (value >= depts.length) {
                    keykes = "";
                }
                return keykes;
            }
        });
        YAxis leftAxis = combinedChart.getAxisLeft();//y轴数据
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_blue));
        leftAxis.setDrawGridLines(true);//设置网格可见
        leftAxis.setSpaceTop(10f);//距离最大值的空闲，这样最大值才不会超出图表
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(5);//Y轴上的标签(label)数量
        leftAxis.setGridColor(ContextCompat.getColor(getActivity(), R.color.font_light_gray));//网格线颜色
        leftAxis.setGridLineWidth(0.8f);
        leftAxis.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.font_light_gray));//y轴的颜色
        // Truncates tick values instead of rounding: 87.6 shows as "87". The right axis formats
        // its ticks the same way.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (int) value + "";
            }
        });

        // The right axis scales the survey-rate line and uses the line's colour, just as the left
        // axis uses the bars' blue.
        YAxis rightAxis = combinedChart.getAxisRight();//获取右边y轴数据
        rightAxis.setTextSize(11f);
        rightAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_light_orange));
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(10f);//距离最大值的空闲，这样最大值才不会超出图表
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(5);//Y轴上的标签(label)数量
        rightAxis.setGridColor(ContextCompat.getColor(getActivity(), R.color.font_light_orange));//网格线颜色
        rightAxis.setGridLineWidth(0.8f);
        rightAxis.setAxisLineColor(Color.GRAY);//y轴的颜色
        rightAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (int) value + "";
            }
        });

        // Called only after the loop above has filled values.
        BarData barData = getBarData(tabName);
        List<Entry> rate = new ArrayList();
        // Rate point i sits at the same x as bar i.
        for (int i = 0; i < depts.length; i++) {
            Entry e = new Entry(i + 0.5f, rateVals[i]);
            rate.add(e);
        }

        LineDataSet set = new LineDataSet(rate, "调查率");
        set.setColor(ContextCompat.getColor(getContext(), R.color.font_light_orange));
        // Tying the line to the right axis lets rates and scores scale independently.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setLineWidth(2.0f);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        // Line highlighting is off, so taps pick bars rather than rate points.
        set.setHighlightEnabled(false);//选中线
        LineData lineData = new LineData();
        lineData.addDataSet(set);

        // Holds one bar dataset and one line dataset in a single chart.
        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        combinedData.setData(lineData);

        // The axis ends at the bar count but never below 7: 3 names leave x from 3 to 7 empty,
        // while 10 names give a maximum of 10, just past the last bar's right edge at 9.75.
        if (depts.length > 7) {
            xAxis.setAxisMaximum(depts.length);
        } else {
            xAxis.setAxisMaximum(7);
        }

        combinedChart.setData(combinedData);

        // A new marker is created and bound on every call, replacing the previous one.
        CustomMarkerView mv = new CustomMarkerView(getActivity());
        mv.setChartView(combinedChart);
        combinedChart.setMarker(mv);

        combinedChart.invalidate();

        Matrix touchmatrix = new Matrix();
        // (depts.length - 1) / 7 is integer division, so the x scale moves in whole steps: 1 to 7
        // names give 1.0, 8 to 14 give 2.0 and 15 give 3.0.
        float txval = (depts.length - 1) / 7 * 1.0f + 1.0f;
        touchmatrix.postScale(txval, 1f);//x, y轴
        // Refreshing the viewport with that matrix sets the opening zoom; bars beyond the visible
        // width are reached by dragging.
        combinedChart.getViewPortHandler().refresh(touchmatrix,
                combinedChart, false);
        combinedChart.animateY(1000);
    }


    /**
     * Wraps the current values in one dataset tied to the left axis; its legend text is fixed, and
     * tabname does not change it.
     */
    public BarData getBarData(String tabname) {
        BarDataSet set1;
        set1 = new BarDataSet(values, "平均分");
        set1.setDrawIcons(false);
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.font_blue));
        set1.setDrawValues(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData barData = new BarData(set1);
        barData.setValueTextSize(10f);
        barData.setValueTypeface(tfLight);
        barData.setBarWidth(0.5f);
        return barData;
    }


    /**
     * Returns a uniform value in [startsfrom, startsfrom + range): range 10 and startsfrom 5 give
     * a value from 5 up to, but not including, 15.
     */
    protected float getRandom(float range, float startsfrom) {
        return (float) (Math.random() * range) + startsfrom;
    }

    /**
     * Registered as the selection listener but takes no action; a tapped bar is still highlighted
     * and shown through the marker.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }
}
