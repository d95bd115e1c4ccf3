/* Stand-in for MPAndroidChart v3.1.0's Transformer: turns chart values (x, y) into pixels of the content
 * area for one y axis, taking the viewport's zoom and scroll into account. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that fill the content area (at zoom 1). */
    public void setValueRanges(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange == 0f ? 1f : xRange;
        this.yMin = yMin;
        this.yRange = yRange == 0f ? 1f : yRange;
    }

    /** Converts value pairs (x0, y0, x1, y1, ...) to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = viewPortHandler.getContentRect();
        float scale = viewPortHandler.getScaleX();
        float trans = viewPortHandler.getTransX();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - xMin) / xRange * r.width() * scale + trans;
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / yRange * r.height();
        }
    }

    public float getXValueForPixel(float px) {
        RectF r = viewPortHandler.getContentRect();
        float width = r.width() * viewPortHandler.getScaleX();
        if (width == 0f) {
            return xMin;
        }
        return xMin + (px - r.left - viewPortHandler.getTransX()) / width * xRange;
    }
}
