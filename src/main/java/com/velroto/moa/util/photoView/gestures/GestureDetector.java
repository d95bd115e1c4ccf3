/*
 * Contract for a detector fed MotionEvents that reports scaling and forwards gestures to a
 * listener.
 */
package com.velroto.moa.util.photoView.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener onGestureListener);

}
