/* Stand-in for MPAndroidChart v3.1.0's ValueFormatter: turns values into the texts drawn on axes, above
 * bars and beside pie slices. Subclasses override what they need; by default a value prints with at most
 * two decimals ("12", "12.5") and a pie label is its formatted value. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#0.##");

    public String getFormattedValue(float value) {
        return format.format(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
