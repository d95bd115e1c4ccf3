/* Stand-in for MPAndroidChart v3.1.0's ComponentBase: the settings shared by axes, legend and description
 * (shown or not, text size and colour, vertical offset). Sizes are given in dp and kept in pixels. */
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = dp(10f);
    private int textColor = Color.BLACK;
    private float yOffset = dp(5f);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float sizeDp) {
        this.textSize = dp(sizeDp);
    }

    /** In pixels. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setYOffset(float offsetDp) {
        this.yOffset = dp(offsetDp);
    }

    /** In pixels. */
    public float getYOffset() {
        return yOffset;
    }

    protected static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
