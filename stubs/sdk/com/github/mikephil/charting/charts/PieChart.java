/* Stand-in for MPAndroidChart v3.1.0's PieChart: draws the one PieDataSet as slices in its colours, starting
 * at the rotation angle and going clockwise, with an optional hole, a translucent ring around the hole and
 * a centre text. Values (as percentages when percent values are on) are written through the data's
 * formatter (getPieLabel) inside the slices or outside them on a short line. A tapped slice is highlighted
 * (moved out by the selection shift). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private float centerTextSize = 12f;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** Percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // The flag is stored, but no touch code here reads it, so the pie never turns under a
        // finger. The library rotates the pie with a drag when this is on.
        this.rotationEnabled = enabled;
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (PieEntry e : set.getValues()) {
            total += Math.abs(e.getY());
        }
        return total;
    }

    private boolean valuesOutside(PieDataSet set) {
        return set.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == 0 && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        RectF content = baseContentRect();
        centerX = content.centerX();
        centerY = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f - dp(set.getSelectionShift());
        if (valuesOutside(set)) {
            radius *= 0.7f;
        }
        radius = Math.max(radius, 1f);
        float total = total(set);
        if (total == 0f) {
            return;
        }

        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = rotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f * phaseY;
            float r = isHighlighted(i) ? radius + dp(set.getSelectionShift()) : radius;
            RectF oval = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
            mPaint.setColor(set.getColor(i));
            float drawSweep = sweep > gap ? sweep - gap : sweep;
            canvas.drawArc(oval, angle + (sweep - drawSweep) / 2f, drawSweep, true, mPaint);
            angle += sweep;
        }

        if (drawHole) {
            mPaint.setColor(transparentCircleColor);
            mPaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, mPaint);
            mPaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, mPaint);
        }

        drawTexts(canvas, set, total);

        if (drawCenterText && centerText.length() > 0) {
            mTextPaint.setTextSize(dp(centerTextSize));
            mTextPaint.setTypeface(centerTextTypeface);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // The centre text is split only at line breaks, and toString drops any spans. The
            // library lays the text out with a StaticLayout that wraps it to the hole's width and
            // keeps its styling.
            String[] lines = centerText.toString().split("\n");
            float lineHeight = fm.descent - fm.ascent;
            float y = centerY - lineHeight * lines.length / 2f - fm.ascent;
            for (String line : lines) {
                canvas.drawText(line, centerX, y, mTextPaint);
                y += lineHeight;
            }
            mTextPaint.setTypeface(null);
        }
    }

    /** Entry labels in the slices, and values inside the slices or outside on a line. */
    private void drawTexts(Canvas canvas, PieDataSet set, float total) {
        float ringMiddle = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f * phaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            angle += sweep;

            if (drawEntryLabels && e.getLabel() != null) {
                mTextPaint.setTextSize(dp(10f));
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTypeface(null);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), centerX + cos * ringMiddle, centerY + sin * ringMiddle, mTextPaint);
            }
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            float value = usePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
            String text = mData.getValueFormatter().getPieLabel(value, e);
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            mTextPaint.setColor(mData.getValueTextColor());
            mTextPaint.setTypeface(mData.getValueTypeface());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
                float inner = drawHole ? radius * holeRadius / 100f : 0f;
                float start = inner + (radius - inner) * set.getValueLinePart1OffsetPercentage() / 100f;
                float bend = radius * (1f + set.getValueLinePart1Length());
                float x1 = centerX + cos * start, y1 = centerY + sin * start;
                float x2 = centerX + cos * bend, y2 = centerY + sin * bend;
                float x3 = x2 + (cos >= 0 ? 1 : -1) * dp(10f) * set.getValueLinePart2Length();
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setColor(set.isUsingSliceColorAsValueLineColor() ? set.getColor(i) : Color.BLACK);
                canvas.drawLine(x1, y1, x2, y2, mPaint);
                canvas.drawLine(x2, y2, x3, y2, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float textX = x3 + (cos >= 0 ? 1 : -1) * dp(2f);
                canvas.drawText(text, textX, y2 - (fm.ascent + fm.descent) / 2f, mTextPaint);
            } else {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float y = centerY + sin * ringMiddle;
                if (drawEntryLabels) {
                    y += fm.descent - fm.ascent;
                }
                canvas.drawText(text, centerX + cos * ringMiddle, y, mTextPaint);
            }
        }
        mTextPaint.setTypeface(null);
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        PieDataSet set = mData.getDataSet();
        int index = (int) h.getX();
        float total = total(set);
        if (total == 0f || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        float angle = rotationAngle;
        for (int i = 0; i < index; i++) {
            angle += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f * phaseY;
        }
        angle += Math.abs(set.getEntryForIndex(index).getY()) / total * 360f * phaseY / 2f;
        double rad = Math.toRadians(angle);
        // Markers point at the slice's outer edge here. The library points them further in: at the
        // middle of the ring between hole and edge when the hole is drawn, and at 0.64 of the
        // radius when it is not.
        return new float[]{centerX + (float) Math.cos(rad) * radius, centerY + (float) Math.sin(rad) * radius};
    }

    /** The slice under the touch (Highlight x = slice index), or null outside the pie. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        float dx = x - centerX;
        float dy = y - centerY;
        if (total == 0f || Math.sqrt(dx * dx + dy * dy) > radius) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - rotationAngle) % 360f + 720f) % 360f;
        float acc = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            acc += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (relative < acc) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }
}
