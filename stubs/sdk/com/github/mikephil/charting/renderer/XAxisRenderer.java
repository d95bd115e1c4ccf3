/* Stand-in for MPAndroidChart v3.1.0's XAxisRenderer: draws the x axis of a bar/line chart (grid lines, axis
 * line and labels). Labels sit one granularity step apart (in the middle of each step when the axis centres
 * its labels); each label's text comes from the axis formatter and goes through drawLabel, which subclasses
 * override (the app's renderer splits labels into lines). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Grid lines at each step and the axis line along the content's edge. */
    public void renderAxisLines(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        if (mXAxis.isDrawGridLinesEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getGridColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
            float step = step();
            float[] pt = new float[2];
            for (float v = firstStep(step); v <= mXAxis.getAxisMaximum() + step * 0.001f; v += step) {
                pt[0] = v;
                pt[1] = 0f;
                mTrans.pointValuesToPixel(pt);
                if (pt[0] >= r.left && pt[0] <= r.right) {
                    c.drawLine(pt[0], r.top, pt[0], r.bottom, mAxisLinePaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? r.bottom : r.top;
            c.drawLine(r.left, y, r.right, y, mAxisLinePaint);
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        RectF r = mViewPortHandler.getContentRect();
        MPPointF anchor;
        float y;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            anchor = new MPPointF(0.5f, 0f);
            y = r.bottom + mXAxis.getYOffset();
        } else {
            anchor = new MPPointF(0.5f, 1f);
            y = r.top - mXAxis.getYOffset();
        }
        float step = step();
        float half = mXAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
        float[] pt = new float[2];
        for (float v = firstStep(step) - (half > 0f ? step : 0f); v <= mXAxis.getAxisMaximum() + step * 0.001f; v += step) {
            float pos = v + half;
            if (pos < mXAxis.getAxisMinimum() - step * 0.001f || pos > mXAxis.getAxisMaximum() + step * 0.001f) {
                continue;
            }
            pt[0] = pos;
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            if (pt[0] < r.left - 1f || pt[0] > r.right + 1f) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getFormattedValue(v);
            drawLabel(c, label, pt[0], y, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    /** The granularity, or the range split into the label count, but never so small that labels pile up. */
    private float step() {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float step = mXAxis.getGranularity() > 0f ? mXAxis.getGranularity() : range / mXAxis.getLabelCount();
        return Math.max(step, range / 500f);
    }

    private float firstStep(float step) {
        return (float) Math.ceil(mXAxis.getAxisMinimum() / step) * step;
    }
}
