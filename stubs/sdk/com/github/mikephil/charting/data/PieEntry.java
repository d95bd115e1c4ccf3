/* Stand-in for MPAndroidChart v3.1.0's PieEntry: one slice (its value is the entry's y) with a label. */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
