/*
 * Shows one bar per department or team score in a horizontally scrollable bar chart, with a
 * reference line at a value the caller gives. setList is the entry point: it copies each row's
 * score and name into the parallel arrays randomVals and depts. getBarData then wraps the names
 * into multi-line labels and builds the entries, and showBarChart sets up the axes, legend, marker
 * and viewport before animating. getBarData must run before showBarChart because it rewrites depts
 * in place and sets xlabelcount, and showBarChart reads both. The view must exist before a
 * non-empty list arrives, since showBarChart uses chart_score without a null check.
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velroto.moa.R;
import com.velroto.moa.ioa.satisfaction.CustomMarkerView;
import com.velroto.moa.thirdLib.chart.CustomXAxisRenderer;
import com.velroto.moa.thirdLib.chart.DemoBase;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 满意度调查图表统计页面
 */
public class ChartFragment extends DemoBase implements OnChartValueSelectedListener {

    /**
     * Assigned in onCreateView; setList checks it for null only on the empty-list path.
     */
    private BarChart chart_score;
    /**
     * Widest visible x range handed to setVisibleXRangeMaximum; with one bar per x unit, about 6
     * bars fit before the chart has to scroll.
     */
    private int Maximum = 6;
    private int Minximum = 6;
    /**
     * Line count of the tallest wrapped label, reset and recomputed by each getBarData call and
     * turned into extra bottom space by showBarChart.
     */
    private int xlabelcount = 0;
    /**
     * Rows from the caller; row i supplies bar i, and its raw name and score also go into that
     * bar's entry data.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Map key of the row's display name, chosen by org in setList and reused by getBarData for the
     * entry data.
     */
    String key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_satisfactionscore_chart, null);
        chart_score = view.findViewById(R.id.chart_score);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * org 0 labels by "dept_name", any other value by "team_name". A null or empty list clears
     * the chart and returns. A "score" that isn't a number makes Float.valueOf throw
     * NumberFormatException.
     */
    public void setList(List<Map<String, Object>> list, float topLine, int org) {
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
            if (chart_score != null) {
                chart_score.clear();
            }
            return;
        }

        int count = this.list.size();

        // Both arrays are reallocated to the row count on every call, so index i in each matches
        // list row i and bar i.
        randomVals = new float[count];
        depts = new String[count];
        for (int i = 0; i < count; i++) {
            randomVals[i] = Float.valueOf(CommonUtils.getO(this.list.get(i), "score"));
            depts[i] = CommonUtils.getO(this.list.get(i), key);
        }
        // Must come before showBarChart: it turns depts into wrapped labels and sets xlabelcount,
        // which the axis formatter and the bottom offset read.
        BarData data = getBarData(tabName);
        showBarChart(chart_score, data, true,topLine);
    }

    /**
     * Score per bar, parsed from each row's score value.
     */
    private float[] randomVals;
    /**
     * Display name per bar; getBarData replaces each entry with its wrapped form, so the array
     * holds raw names only between setList and that call.
     */
    private String[] depts;

    public BarData getBarData(String tabname) {
        xlabelcount = 0;
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < depts.length; i++) {
            int locstart = 5;

            // 每5个字符换一行
            String dep = depts[i];
            ArrayList<String> tempdep = new ArrayList<>();
            int deplen = dep.length();
            // Cuts the name into 5-character pieces, each followed by a newline, and keeps the
            // remainder as the last piece: a 12-character name gives "ABCDE\n", "FGHIJ\n", "KL". A
            // name of exactly 5 characters yields a second, empty piece and so counts as two
            // lines. A null name throws NullPointerException at the length call above.
            while (deplen >= locstart) {
                String str = dep.substring(0, locstart);
                tempdep.add(str + "\n");
                dep = dep.substring(locstart);
                deplen = dep.length();
            }
            tempdep.add(dep);

            // Keeps the largest piece count over all bars, so the bottom offset fits the tallest
            // label.
            if (tempdep.size() > xlabelcount) {
                xlabelcount = tempdep.size();
            }
            // List.toString joins the pieces as "[ABCDE\n, FGHIJ\n, KL]"; stripping brackets and
            // commas leaves "ABCDE\n FGHIJ\n KL", so every continuation line starts with a space.
            // Any bracket or comma inside the name itself is dropped too.
            String restr = "" + tempdep;
            restr = restr.replace("[", "");
            restr = restr.replace("]", "");
            restr = restr.replaceAll(",", "");
            depts[i] = restr;

            // The entry payload takes the unwrapped name straight from the row, not the wrapped
            // label, along with the tab title and the raw score value.
            Map<String, Object> map = new HashMap<>();
            map.put("name", CommonUtils.getO(list.get(i), key));
            map.put("tabname", tabname);
            map.put("score", CommonUtils.getO(list.get(i), "score"));

            // Bar i is centred at x = i + 0.5; with the 0.5 bar width set below it spans i + 0.25
            // to i + 0.75, the slot whose centred axis label is depts[i].
            yVals1.add(new BarEntry(i + 0.5f, randomVals[i], map));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, tabname);
        set1.setDrawIcons(false);
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.font_litle_blue));
        // Values are not printed on the bars; a selected bar is shown through the marker instead.
        set1.setDrawValues(false);

        BarData barData = new BarData(set1);
        barData.setValueTextSize(10f);
        barData.setValueTypeface(tfLight);
        barData.setBarWidth(0.5f);
        return barData;
    }

    public void showBarChart(BarChart barChartView, BarData barData, boolean showXAxis,float topLine) {
        // Data goes in first because setVisibleXRangeMaximum below derives its zoom limit from the
        // x range of the current data.
        barChartView.setData(barData);
        barChartView.highlightValue(null);//清除高亮
        barChartView.setOnChartValueSelectedListener(this);//设置单击事件
        barChartView.getDescription().setEnabled(false);//隐藏描述内容
        barChartView.getXAxis().setDrawAxisLine(true);
        barChartView.getXAxis().setDrawGridLines(false);//不绘制竖直网格线
        barChartView.setMaxVisibleValueCount(60);
        barChartView.setPinchZoom(false);
        barChartView.setDrawGridBackground(false);//背景
        barChartView.setDrawBarShadow(false);//每根柱形图后面的阴影
        barChartView.setDrawValueAboveBar(true);//数值显示在柱形的上面还是下面
        barChartView.setDoubleTapToZoomEnabled(false);//禁止双击缩放
        barChartView.setScaleYEnabled(false);//禁止Y轴缩放
        barChartView.setScaleXEnabled(false);//禁止X轴缩放
        // showXAxis controls both touch and dragging; setList always passes true.
        barChartView.setTouchEnabled(showXAxis);
        barChartView.setHighlightFullBarEnabled(true);
        barChartView.setHighlightPerDragEnabled(false);//启用/禁用拖动突出显示值（选定一个值后通过拖动在不同值之间切换）
        barChartView.setHardwareAccelerationEnabled(true);//启用/禁用硬件加速，利用硬件GPU加快渲染图像的速度

        barChartView.setDrawMarkerViews(true);
        // Sets the minimum x zoom so that at most Maximum x units, about 6 bars, are visible at
        // once; the rest are reached by dragging.
        barChartView.setVisibleXRangeMaximum(Maximum);// 设置X坐标轴最大显示的条目数量，如果总的条目数量超过这个数量那么可以滑动
        barChartView.setDragDecelerationEnabled(true);//启用拖动后的惯性滑动
        barChartView.setDragEnabled(showXAxis);//允许拖动
        barChartView.setScaleEnabled(false);
        barChartView.animateX(1500);
        barChartView.setExtraBottomOffset(10);
        barChartView.setExtraTopOffset(0);
        barChartView.setFitBars(true);
        //自定义X轴标签渲染
        barChartView.setXAxisRenderer(new CustomXAxisRenderer(barChartView.getViewPortHandler(), barChartView.getXAxis(), barChartView.getTransformer(YAxis.AxisDependency.LEFT)));

        // Overrides the 10 set above with 9 units per label line, so a tallest label of 3 lines
        // gives 27.
        barChartView.setExtraBottomOffset(xlabelcount * 9f);

        YAxis rightAxis = barChartView.getAxisRight();
        rightAxis.setDrawGridLines(true);//y轴横向网格线
        rightAxis.setAxisMinimum(0f);
        // The right axis is hidden; the bars and the limit line are scaled on the left axis.
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChartView.getAxisLeft();
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
        leftAxis.setDrawGridLines(true);
        leftAxis.setSpaceTop(10f);//距离最大值的空闲，这样最大值才不会超出图表
        leftAxis.setAxisMinimum(0);
        leftAxis.setLabelCount(5);//Y轴上的标签(label)数量
        leftAxis.setGridColor(ContextCompat.getColor(getActivity(), R.color.font_light_gray));//网格线颜色
        leftAxis.setGridLineWidth(0.8f);
        leftAxis.setAxisLineColor(Color.GRAY);

        float limit = topLine;//限制线
        // Reference line at topLine on the left axis, drawn behind the bars.
        LimitLine llXAxis = new LimitLine(limit);
        llXAxis.setLineWidth(0.5f);
        llXAxis.setLineColor(ContextCompat.getColor(getActivity(), R.color.font_light_orange));
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Existing limit lines are removed first, so repeated setList calls leave exactly one
        // line.
        leftAxis.removeAllLimitLines();//清除所有的限制线
        leftAxis.addLimitLine(llXAxis);//添加限制线


        XAxis xAxis = barChartView.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The first bar starts at x = 0.25, so a minimum of 0.15 leaves a 0.1 margin before it.
        xAxis.setAxisMinimum(0.15f);
        xAxis.setDrawAxisLine(true);
        xAxis.setGranularity(1f);//X轴上方格子的最小间隔
        xAxis.setDrawLabels(true);
        xAxis.setLabelRotationAngle(0);//标签的角度
        xAxis.setAvoidFirstLastClipping(false);
        // Asks for one label per bar without forcing it; with granularity 1 and centred labels,
        // label i sits midway between grid values i and i + 1, under bar i.
        xAxis.setLabelCount(depts.length, false);//设置在图表中显示的标签数，force 是否强制
        xAxis.setCenterAxisLabels(true);
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));

        // Receives the grid value before centring. Negative values and values at or past the bar
        // count give an empty label, and the rest index depts: with 4 bars, 2.0 gives depts[2] and
        // 4.0 gives "". The modulo never changes an index that also passes the second check.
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

        Legend l = barChartView.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(0.0f);
        l.setTextSize(12f);
        l.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
        l.setDrawInside(false);
        // This 8 replaces the 0 set a few lines above, so the legend form ends up 8 wide.
        l.setFormSize(8f);
        l.setFormToTextSpace(8f);
        l.setXEntrySpace(15f);
        l.setYEntrySpace(18f);
        l.setYOffset(1f);

        // A new marker is created and bound to this chart on every call, replacing the previous
        // one.
        CustomMarkerView mv = new CustomMarkerView(getActivity());
        mv.setChartView(barChartView);
        barChartView.setMarker(mv);
        // Refreshing the viewport with a 1.5 x-scale matrix opens the chart zoomed in
        // horizontally; the library clamps this scale to the chart's zoom limits, including the
        // one from setVisibleXRangeMaximum.
        if (showXAxis) {
            barChartView.invalidate();
            Matrix touchmatrix = new Matrix();
            touchmatrix.postScale(1.5F, 1f);//x, y轴
            barChartView.getViewPortHandler().refresh(touchmatrix,
                    barChartView, false);
            barChartView.animateY(1000);

        } else {
            barChartView.animateY(1000);
        }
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
