/* Stand-in for MPAndroidChart v3.1.0's ViewPortHandler: the chart's content area (where data is drawn) and
 * its touch matrix (horizontal zoom and scroll). refresh() replaces the touch matrix, as the app does to open
 * a bar chart zoomed in. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private final Matrix touchMatrix = new Matrix();
    private final float[] values = new float[9];
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touchMatrix.set(newMatrix);
        limit();
        if (invalidate) {
            chart.invalidate();
        }
        return touchMatrix;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
        limit();
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /** Keeps the horizontal zoom between the two scales (both at least 1). */
    public void setScaleXLimits(float minScale, float maxScale) {
        minScaleX = Math.max(1f, minScale);
        maxScaleX = Math.max(minScaleX, maxScale);
        limit();
    }

    /** Scrolls the content by dx pixels, not past its ends. */
    public void translateX(float dx) {
        touchMatrix.postTranslate(dx, 0f);
        limit();
    }

    public float getScaleX() {
        touchMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        touchMatrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private void limit() {
        touchMatrix.getValues(values);
        float scale = Math.min(Math.max(values[Matrix.MSCALE_X], minScaleX), maxScaleX);
        float minTrans = -contentRect.width() * (scale - 1f);
        float trans = Math.min(Math.max(values[Matrix.MTRANS_X], minTrans), 0f);
        touchMatrix.setScale(scale, 1f);
        touchMatrix.postTranslate(trans, 0f);
    }
}
