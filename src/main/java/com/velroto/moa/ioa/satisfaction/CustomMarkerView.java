/*
 * Chart marker that, when an entry is highlighted, reads the String-keyed map attached as the
 * entry's data and shows its name, survey rate with a percent sign, and score in three text views,
 * drawn above the touched point.
 */
package com.velroto.moa.ioa.satisfaction;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.Map;

public class CustomMarkerView extends MarkerView {
    TextView t1;
    TextView t2;
    TextView t3;
    private Context context;

    public CustomMarkerView(Context context) {
        super(context, R.layout.ioa_custome_chart_marker);
        this.context = context;
        t1 = findViewById(R.id.marker_tv1);
        t2 = findViewById(R.id.marker_tv2);
        t3 = findViewById(R.id.marker_tv3);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) entry.getData();
        t1.setText(CommonUtils.getO(m,"name"));
        t2.setText("调查率     "+CommonUtils.getO(m,"survey_rate")+"%");
        t3.setText("平均分     "+CommonUtils.getO(m,"score")+"分");
        // The base call runs after the texts are set, so the marker is measured and laid out with
        // the new content.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width and full height put the marker's bottom center on the point; e.g. a
        // 200x80 marker is shifted 100 px left and 80 px up.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
