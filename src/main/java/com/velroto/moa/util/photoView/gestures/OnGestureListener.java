/*
 * Callbacks for drags by offset, flings with start point and velocity, and scales about a focus
 * point.
 */
package com.velroto.moa.util.photoView.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
