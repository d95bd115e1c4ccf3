/*
 * Chart marker popup that fills five text rows from the tapped entry's attached data and sits
 * above the touched point, centred horizontally.
 */
package com.velroto.moa.thirdLib.chart;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 点击柱子展示数据
 *
 */
public class MyMarkerView extends MarkerView {

    private Context context;
    /**
     * Rows filled in refreshContent: t1 shows the fifth data map, t2 to t5 the first four in
     * order.
     */
    TextView t1;
    TextView t2;
    TextView t3;
    TextView t4;
    TextView t5;

    public MyMarkerView(Context context) {
        super(context, R.layout.ioa_view_chart_marker);

        this.context = context;
        t1 = (TextView) findViewById(R.id.marker_tv1);
        t2 = (TextView) findViewById(R.id.marker_tv2);
        t3 = (TextView) findViewById(R.id.marker_tv3);
        t4 = (TextView) findViewById(R.id.marker_tv4);
        t5 = (TextView) findViewById(R.id.marker_tv5);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The entry's data must be a List of at least five maps with name and num keys, or the
        // cast or get calls throw; each row shows name, a full-width colon, then num in dark grey
        // via Html.
        List<Map<String,Object>> dataList= (List<Map<String,Object>>) e.getData();

        t1.setText(Html.fromHtml(CommonUtils.getO(dataList.get(4),"name")+"："+"<font color='#2D3236'>"+CommonUtils.getO(dataList.get(4),"num")+"</font>"));
        t2.setText(Html.fromHtml(CommonUtils.getO(dataList.get(0),"name")+"："+"<font color='#2D3236'>"+CommonUtils.getO(dataList.get(0),"num")+"</font>"));
        t3.setText(Html.fromHtml(CommonUtils.getO(dataList.get(1),"name")+"："+"<font color='#2D3236'>"+CommonUtils.getO(dataList.get(1),"num")+"</font>"));
        t4.setText(Html.fromHtml(CommonUtils.getO(dataList.get(2),"name")+"："+"<font color='#2D3236'>"+CommonUtils.getO(dataList.get(2),"num")+"</font>"));
        t5.setText(Html.fromHtml(CommonUtils.getO(dataList.get(3),"name")+"："+"<font color='#2D3236'>"+CommonUtils.getO(dataList.get(3),"num")+"</font>"));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the popup left by half its width and up by its full height, e.g. 200x100 gives
        // (-100,-100), so its bottom centre lands on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

}
