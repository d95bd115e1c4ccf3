/* Stand-in for MPAndroidChart v3.1.0's YAxis: the left or right value axis; data sets name the one they are
 * measured against. Unless a maximum is set, the space above the highest value is spaceTop percent of the
 * range. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency dependency;
    private float spaceTop = 10f;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    /** Percent of the range. */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        if (!isAxisMaximumCustom()) {
            axisMaximum += (axisMaximum - axisMinimum) * spaceTop / 100f;
        }
    }
}
