/* Stand-in for MPAndroidChart v3.1.0's MPPointF: a plain float point (offsets of markers, anchors of
 * axis labels). */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
