/* Stand-in for MPAndroidChart v3.1.0's BarLineChartBase: the base of charts with an x axis and a left and a
 * right y axis (BarChart, CombinedChart). It sizes the axes from the data, draws bars as plain rectangles
 * (stacked bars segment by segment, in the data set's colours) and lines as polylines, with grid lines, limit
 * lines, axis labels and the highlighted bar darkened. The content can be zoomed horizontally through the
 * viewport (and limited by setVisibleXRangeMinimum/Maximum) and scrolled by dragging. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer leftTransformer = new Transformer(mViewPortHandler);
    private final Transformer rightTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, leftTransformer);
    /**
     * In this stub, pinchZoom, doubleTapToZoom, scaleXEnabled, scaleYEnabled and highlightPerDrag
     * are only stored and never read, so touches cannot zoom the chart. MPAndroidChart uses them
     * in its touch handling: scaling both axes together on pinch, zooming on double tap, scaling
     * each axis, and highlighting while dragging.
     */
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean doubleTapToZoom = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerDrag = true;
    private int maxVisibleCount = 100;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum;

    protected boolean drawBarShadow;
    protected boolean drawValueAboveBar = true;
    protected boolean highlightFullBar;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bar data drawn, or null. */
    protected abstract BarData getBarData();

    /** The line data drawn, or null. */
    protected abstract LineData getLineData();

    /** Space added on both ends of the x range from the data. */
    protected float getXPadding() {
        return 0f;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? rightTransformer : leftTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        this.xAxisRenderer = renderer;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    /** Values are written on the chart only while it holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleCount = count;
    }

    /** The chart can't be zoomed in further than this many x units. */
    public void setVisibleXRangeMinimum(float range) {
        this.visibleXRangeMinimum = range;
    }

    /** The chart shows at most this many x units at a time; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        this.visibleXRangeMaximum = range;
    }

    @Override
    protected boolean isDragActive() {
        return dragEnabled;
    }

    @Override
    protected void dragBy(float dx) {
        mViewPortHandler.translateX(dx);
    }

    private Transformer transformerFor(DataSet<? extends Entry> set) {
        return getTransformer(set.getAxisDependency());
    }

    /** Sets the axes' ranges from the data and the content area from the labels they need. */
    private void prepare() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
            if (set instanceof BarDataSet && set.getEntryCount() > 0) {
                range[0] = Math.min(range[0], 0f);
                range[1] = Math.max(range[1], 0f);
            }
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                range[0] = Math.min(range[0], e.getY());
                range[1] = Math.max(range[1], e.getY());
            }
        }
        if (left[0] > left[1]) {
            left = right;
        }
        if (right[0] > right[1]) {
            right = left;
        }
        float pad = getXPadding();
        xAxis.calculate(xMin - pad, xMax + pad);
        axisLeft.calculate(left[0], left[1]);
        axisRight.calculate(right[0], right[1]);

        RectF r = baseContentRect();
        r.left += yLabelSpace(axisLeft);
        r.right -= yLabelSpace(axisRight);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(xAxis.getTextSize());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float h = fm.descent - fm.ascent + xAxis.getYOffset();
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                r.bottom -= h;
            } else {
                r.top += h;
            }
        }
        mViewPortHandler.setContentRect(r.left, r.top, Math.max(r.left + 1f, r.right), Math.max(r.top + 1f, r.bottom));

        float xRange = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float minScale = visibleXRangeMaximum > 0f ? xRange / visibleXRangeMaximum : 1f;
        float maxScale = visibleXRangeMinimum > 0f ? xRange / visibleXRangeMinimum : Float.MAX_VALUE;
        mViewPortHandler.setScaleXLimits(minScale, maxScale);

        leftTransformer.setValueRanges(xAxis.getAxisMinimum(), xRange, axisLeft.getAxisMinimum(),
                axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
        rightTransformer.setValueRanges(xAxis.getAxisMinimum(), xRange, axisRight.getAxisMinimum(),
                axisRight.getAxisMaximum() - axisRight.getAxisMinimum());
    }

    private float yLabelSpace(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(axis.getTextSize());
        float w = 0f;
        for (float v : yLabelValues(axis)) {
            w = Math.max(w, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return w + dp(6f);
    }

    /** Label values at a round step (1, 2, 2.5 or 5 times a power of ten) across the axis range. */
    private List<Float> yLabelValues(YAxis axis) {
        List<Float> values = new ArrayList<>();
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        double raw = (max - min) / Math.max(1, axis.getLabelCount() - 1);
        if (axis.getGranularity() > 0f) {
            raw = Math.max(raw, axis.getGranularity());
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = 10 * magnitude;
        for (double m : new double[]{1, 2, 2.5, 5, 10}) {
            if (m * magnitude >= raw) {
                step = m * magnitude;
                break;
            }
        }
        for (double v = Math.ceil(min / step) * step; v <= max + step * 0.001; v += step) {
            values.add((float) v);
        }
        return values;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        RectF content = mViewPortHandler.getContentRect();

        if (drawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawYGrid(canvas, axisLeft);
        drawYGrid(canvas, axisRight);
        xAxisRenderer.renderAxisLines(canvas);
        drawLimitLines(canvas, true);

        int save = canvas.save();
        canvas.clipRect(content);
        drawBars(canvas);
        drawLines(canvas);
        canvas.restoreToCount(save);

        drawLimitLines(canvas, false);
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);

        save = canvas.save();
        canvas.clipRect(content.left - dp(30f), 0f, content.right + dp(30f), getHeight());
        xAxisRenderer.renderAxisLabels(canvas);
        canvas.restoreToCount(save);

        save = canvas.save();
        canvas.clipRect(content.left, 0f, content.right, getHeight());
        drawValues(canvas);
        canvas.restoreToCount(save);
    }

    private void drawYGrid(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        Transformer t = getTransformer(axis.getAxisDependency());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(axis.getGridLineWidth());
        float[] pt = new float[2];
        for (float v : yLabelValues(axis)) {
            pt[0] = xAxis.getAxisMinimum();
            pt[1] = v;
            t.pointValuesToPixel(pt);
            canvas.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        RectF content = mViewPortHandler.getContentRect();
        float[] pt = new float[2];
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            // This stub draws only the line. MPAndroidChart also draws a limit line's label when
            // one is set.
            for (LimitLine line : axis.getLimitLines()) {
                pt[0] = xAxis.getAxisMinimum();
                pt[1] = line.getLimit();
                getTransformer(axis.getAxisDependency()).pointValuesToPixel(pt);
                if (pt[1] < content.top || pt[1] > content.bottom) {
                    continue;
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(line.getLineColor());
                mPaint.setStrokeWidth(line.getLineWidth());
                canvas.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = isLeft ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(1f));
            canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setTextSize(axis.getTextSize());
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTypeface(null);
        mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textX = isLeft ? x - dp(4f) : x + dp(4f);
        float[] pt = new float[2];
        for (float v : yLabelValues(axis)) {
            pt[0] = xAxis.getAxisMinimum();
            pt[1] = v;
            getTransformer(axis.getAxisDependency()).pointValuesToPixel(pt);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), textX,
                    pt[1] - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    private boolean isHighlighted(int dataSetIndex, Entry e) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == dataSetIndex && mData.getEntryForHighlight(h) == e) {
                return true;
            }
        }
        return false;
    }

    /** The bar's rectangle in pixels (shrunk by the animation phase), for stack segment from..to. */
    private RectF barRect(Transformer t, float x, float from, float to, float barWidth) {
        float[] pts = {x - barWidth / 2f, from * phaseY, x + barWidth / 2f, to * phaseY};
        t.pointValuesToPixel(pts);
        RectF r = new RectF(pts[0], pts[1], pts[2], pts[3]);
        r.sort();
        return r;
    }

    private void drawBars(Canvas canvas) {
        BarData barData = getBarData();
        if (barData == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        float barWidth = barData.getBarWidth();
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : barData.getDataSets()) {
            int setIndex = mData.getDataSets().indexOf(set);
            Transformer t = transformerFor(set);
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < count; i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (drawBarShadow) {
                    RectF shadow = barRect(t, e.getX(), 0f, 0f, barWidth);
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(shadow.left, content.top, shadow.right, content.bottom, mPaint);
                }
                float[] vals = e.getYVals();
                if (vals == null) {
                    mPaint.setColor(set.getColor(i));
                    canvas.drawRect(barRect(t, e.getX(), 0f, e.getY(), barWidth), mPaint);
                } else {
                    float acc = 0f;
                    for (int j = 0; j < vals.length; j++) {
                        mPaint.setColor(set.getColor(j));
                        canvas.drawRect(barRect(t, e.getX(), acc, acc + vals[j], barWidth), mPaint);
                        acc += vals[j];
                    }
                }
                if (set.isHighlightEnabled() && isHighlighted(setIndex, e)) {
                    mPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(barRect(t, e.getX(), Math.min(0f, e.getY()), Math.max(0f, e.getY()), barWidth), mPaint);
                }
            }
        }
    }

    private void drawLines(Canvas canvas) {
        LineData lineData = getLineData();
        if (lineData == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        for (LineDataSet set : lineData.getDataSets()) {
            int setIndex = mData.getDataSets().indexOf(set);
            Transformer t = transformerFor(set);
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path path = new Path();
            float[] pt = new float[2];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                pt[0] = e.getX();
                pt[1] = e.getY() * phaseY;
                t.pointValuesToPixel(pt);
                if (i == 0) {
                    path.moveTo(pt[0], pt[1]);
                } else {
                    path.lineTo(pt[0], pt[1]);
                }
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(0));
                    canvas.drawCircle(pt[0], pt[1], dp(4f), mPaint);
                }
                if (set.isHighlightEnabled() && isHighlighted(setIndex, e)) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(1f));
                    mPaint.setColor(Color.argb(160, 0, 0, 0));
                    canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
        }
    }

    /** Values above bars and points, in the owning data's text settings and formatter. */
    private void drawValues(Canvas canvas) {
        // Here the limit is compared with the entry count alone. MPAndroidChart compares it with
        // the count multiplied by the current x zoom, so in the library zooming in can make values
        // appear, but not in this stub.
        if (mData.getEntryCount() >= maxVisibleCount) {
            return;
        }
        List<ChartData<?>> owners = new ArrayList<>();
        if (getBarData() != null) {
            owners.add(getBarData());
        }
        if (getLineData() != null) {
            owners.add(getLineData());
        }
        float[] pt = new float[2];
        for (ChartData<?> data : owners) {
            mTextPaint.setTextSize(dp(data.getValueTextSize()));
            mTextPaint.setColor(data.getValueTextColor());
            mTextPaint.setTypeface(data.getValueTypeface());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                if (!set.isDrawValuesEnabled()) {
                    continue;
                }
                int count = (int) Math.ceil(set.getEntryCount() * phaseX);
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    pt[0] = e.getX();
                    pt[1] = e.getY() * phaseY;
                    transformerFor(set).pointValuesToPixel(pt);
                    boolean above = !(set instanceof BarDataSet) || drawValueAboveBar;
                    float y = above ? pt[1] - dp(4f) - fm.descent : pt[1] + dp(4f) - fm.ascent;
                    canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), pt[0], y, mTextPaint);
                }
            }
        }
        mTextPaint.setTypeface(null);
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null || e == null) {
            return null;
        }
        float[] pt = {e.getX(), e.getY() * phaseY};
        transformerFor(set).pointValuesToPixel(pt);
        RectF content = mViewPortHandler.getContentRect();
        if (pt[0] < content.left || pt[0] > content.right) {
            return null;
        }
        return pt;
    }

    /** The bar under the touch, else the line point nearest to it (within half an x unit). */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // This stub matches by x value: half the bar width for bars, half an x unit for line
        // points. MPAndroidChart picks the nearest entry by pixel distance, within the chart's
        // maximum highlight distance.
        RectF content = mViewPortHandler.getContentRect();
        if (!content.contains(x, y)) {
            return null;
        }
        BarData barData = getBarData();
        float barWidth = barData == null ? 0f : barData.getBarWidth();
        Highlight lineHit = null;
        float lineDistance = Float.MAX_VALUE;
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            float xValue = transformerFor(set).getXValueForPixel(x);
            Entry e = set.getEntryForXValue(xValue);
            if (e == null) {
                continue;
            }
            float distance = Math.abs(e.getX() - xValue);
            if (set instanceof BarDataSet) {
                if (distance <= barWidth / 2f) {
                    return new Highlight(e.getX(), e.getY(), i);
                }
            } else if (distance <= 0.5f && distance < lineDistance) {
                lineDistance = distance;
                lineHit = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return lineHit;
    }
}
