/* Stand-in for MPAndroidChart v3.1.0's Easing: the easing functions handed to Chart.animateY.
 * Only EaseInOutQuad is used by the app (slow start, fast middle, slow end). */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    /** Quadratic ease in for the first half of the time, quadratic ease out for the second. */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float r = 1f - t;
            return 1f - 2f * r * r;
        }
    };
}
