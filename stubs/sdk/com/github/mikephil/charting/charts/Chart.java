/* Stand-in for MPAndroidChart v3.1.0's Chart: the base of the chart views. It keeps the data it is given
 * (getData), its legend, description and marker settings, the extra offsets around the content, and the
 * highlighted entry. A tap on an entry (or highlightValue) highlights it and calls the
 * OnChartValueSelectedListener; a tap on nothing (or highlightValue(null)) clears it and calls
 * onNothingSelected. animateX/animateY grow the drawing from nothing over the given time. Subclasses draw the
 * data and find the entry under a touch. */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected Highlight[] mIndicesToHighlight;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean dragDecelerationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private OnChartValueSelectedListener listener;
    private ValueAnimator animatorX, animatorY;
    private float downX, downY, lastX;
    private boolean dragged;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data and any highlight, so the chart shows nothing. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkerViews(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    /**
     * Nothing in this stub reads either deceleration setting, so a drag stops as soon as the
     * finger lifts; the library keeps scrolling after a drag and slows that fling by the friction
     * coefficient.
     */
    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDecelerationEnabled = enabled;
    }

    /**
     * The coefficient is stored as given, unlike the library, which clamps it to the range 0 to
     * 0.999 before keeping it.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.listener = l;
    }

    /**
     * Highlights the entry the highlight names and tells the listener; null (or a highlight naming no
     * entry) clears the highlight and calls onNothingSelected.
     */
    public void highlightValue(Highlight high) {
        Entry e = (high == null || mData == null) ? null : mData.getEntryForHighlight(high);
        if (e == null) {
            mIndicesToHighlight = null;
        } else {
            mIndicesToHighlight = new Highlight[]{high};
        }
        // This stub tells the listener on every call. In the library, this one-argument form
        // passes callListener as false, so only a tap or highlightValue(high, true) reaches the
        // listener.
        if (listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, high);
            }
        }
        invalidate();
    }

    /** Sets the highlights without telling the listener; null clears them. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = (highs == null || highs.length == 0) ? null : highs;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animatorX = animate(animatorX, true, durationMillis, new LinearInterpolator());
    }

    public void animateY(int durationMillis) {
        animatorY = animate(animatorY, false, durationMillis, new LinearInterpolator());
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animatorY = animate(animatorY, false, durationMillis, easing);
    }

    private ValueAnimator animate(ValueAnimator previous, final boolean xPhase, int duration, TimeInterpolator interpolator) {
        if (previous != null) {
            previous.cancel();
        }
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(duration);
        a.setInterpolator(interpolator);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                if (xPhase) {
                    phaseX = v;
                } else {
                    phaseY = v;
                }
                invalidate();
            }
        });
        a.start();
        return a;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The view less padding, the extra offsets and the legend's row. */
    protected RectF baseContentRect() {
        float pad = dp(5f);
        RectF r = new RectF(getPaddingLeft() + pad + dp(extraLeft), getPaddingTop() + pad + dp(extraTop),
                getWidth() - getPaddingRight() - pad - dp(extraRight),
                getHeight() - getPaddingBottom() - pad - dp(extraBottom));
        if (legend.isEnabled() && !legend.isDrawInsideEnabled() && !legendLabels().isEmpty()) {
            float h = legendRowHeight() + legend.getYOffset();
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                r.top += h;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                r.bottom -= h;
            }
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing, while the library writes its no-data text in the
        // middle of the view. The description is kept but never drawn here; the library draws its
        // text at the lower right when it is enabled.
        if (mData == null || mData.getEntryCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        if (drawMarkers && marker != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = mData.getEntryForHighlight(h);
                float[] pos = getMarkerPosition(h, e);
                if (e == null || pos == null) {
                    continue;
                }
                marker.refreshContent(e, h);
                marker.draw(canvas, pos[0], pos[1]);
            }
        }
    }

    /** Draws the data, axes and highlights. */
    protected abstract void drawChart(Canvas canvas);

    /** The pixel point a marker for the entry points at, or null when it is not on screen. */
    protected abstract float[] getMarkerPosition(Highlight h, Entry e);

    /** The entry under a touch, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Whether a horizontal drag scrolls the chart. */
    protected boolean isDragActive() {
        return false;
    }

    protected void dragBy(float dx) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragged = false;
                if (isDragActive() && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragActive()) {
                    if (!dragged && Math.abs(x - downX) > slop) {
                        dragged = true;
                    }
                    if (dragged) {
                        dragBy(x - lastX);
                        invalidate();
                    }
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && Math.abs(x - downX) <= slop && Math.abs(y - downY) <= slop) {
                    if (highlightPerTap) {
                        highlightValue(getHighlightByTouchPoint(x, y));
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Legend items: stack labels of stacked bar sets, slice labels of pie sets, else set labels. */
    private List<Object[]> legendLabels() {
        List<Object[]> items = new ArrayList<>();
        if (mData == null) {
            return items;
        }
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof BarDataSet && ((BarDataSet) set).isStacked() && ((BarDataSet) set).getStackLabels() != null) {
                String[] labels = ((BarDataSet) set).getStackLabels();
                for (int i = 0; i < labels.length; i++) {
                    items.add(new Object[]{labels[i], set.getColor(i)});
                }
            } else if (set instanceof PieDataSet) {
                PieDataSet pie = (PieDataSet) set;
                for (int i = 0; i < pie.getEntryCount(); i++) {
                    items.add(new Object[]{pie.getEntryForIndex(i).getLabel(), set.getColor(i)});
                }
            } else if (set.getLabel() != null && set.getLabel().length() > 0) {
                items.add(new Object[]{set.getLabel(), set.getColor(0)});
            }
        }
        return items;
    }

    private float legendRowHeight() {
        mTextPaint.setTextSize(legend.getTextSize());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, legend.getFormSize());
    }

    /** One row of colour marks and labels, placed by the legend's alignments. */
    private void drawLegend(Canvas canvas) {
        // The legend is always laid out as one horizontal row. The library can wrap its entries
        // onto more rows or stack them vertically.
        List<Object[]> items = legendLabels();
        if (!legend.isEnabled() || items.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(legend.getTextSize());
        mTextPaint.setColor(legend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = legend.getFormSize();
        float total = 0f;
        for (Object[] item : items) {
            String label = item[0] == null ? "" : (String) item[0];
            total += formSize + legend.getFormToTextSpace() + mTextPaint.measureText(label) + legend.getXEntrySpace();
        }
        total -= legend.getXEntrySpace();

        float rowHeight = legendRowHeight();
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - getPaddingRight() - dp(5f) - total;
                break;
            default:
                x = getPaddingLeft() + dp(5f);
                break;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = getPaddingTop() + legend.getYOffset();
                break;
            case CENTER:
                top = (getHeight() - rowHeight) / 2f;
                break;
            default:
                top = getHeight() - getPaddingBottom() - legend.getYOffset() - rowHeight;
                break;
        }
        float centerY = top + rowHeight / 2f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (Object[] item : items) {
            String label = item[0] == null ? "" : (String) item[0];
            mPaint.setColor((Integer) item[1]);
            // Any form other than LINE is drawn as a filled square, including CIRCLE and NONE. The
            // library draws a circle for CIRCLE and leaves the mark out for NONE.
            if (legend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(3f));
                canvas.drawLine(x, centerY, x + formSize, centerY, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mPaint);
            }
            x += formSize + legend.getFormToTextSpace();
            canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2f, mTextPaint);
            x += mTextPaint.measureText(label) + legend.getXEntrySpace();
        }
    }
}
