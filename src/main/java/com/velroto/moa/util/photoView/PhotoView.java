/*
 * The view draws its image through mDrawMatrix, which is mBaseMatrix followed by mSuppMatrix. The
 * base matrix fits the drawable into the view, and the supplementary one gathers the user's zoom
 * and pan. Touch events feed a platform double-tap detector and the inner ScaleDragDetector, which
 * calls back onDrag, onFling and onScale. Each change to mSuppMatrix ends in checkAndApply, which
 * clamps the position and sets the image matrix. A fling is animated by an OverScroller stepped
 * once per frame in mFlingRunnable.
 */
package com.velroto.moa.util.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.velroto.moa.util.photoView.gestures.GestureDetector;
import com.velroto.moa.util.photoView.gestures.OnGestureListener;

/**
 * 可缩放的图片视图：图片先按视图大小居中完整显示，双指捏合缩放（1~3 倍），双击在 1 倍和 2 倍之间切换，
 * 放大后可拖动、快速滑动；拖到图片边缘时把手势让给外层（如 ViewPager 翻页）。
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * Scales are relative to the fitted image, so 1 means the whole image fits the view. getScale
     * reads only mSuppMatrix.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    // 这些字段在 init 里创建：父类构造时可能已调用 setImageDrawable，此时它们还是 null
    /** 把图片适配到视图的基础矩阵 */
    private Matrix mBaseMatrix;
    /** 用户缩放、拖动叠加的矩阵 */
    private Matrix mSuppMatrix;
    /**
     * These are scratch objects reused on every call to avoid allocating per frame. getDisplayRect
     * returns mDisplayRect itself, so the next call overwrites it.
     */
    private Matrix mDrawMatrix;
    private RectF mDisplayRect;
    private float[] mValues;
    private GestureDetector mScaleDragDetector;
    private android.view.GestureDetector mTapDetector;
    private OverScroller mScroller;
    /**
     * Scroller positions from the previous frame, where 0 means the image's left or top edge sits
     * on the view's edge.
     */
    private int mLastFlingX, mLastFlingY;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // Scroller coordinates are the image offset negated, so moving from x 100 to 130
            // shifts the image 30 px left. The runnable reposts itself until the scroll ends or a
            // new touch stops it.
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                int y = mScroller.getCurrY();
                mSuppMatrix.postTranslate(mLastFlingX - x, mLastFlingY - y);
                mLastFlingX = x;
                mLastFlingY = y;
                checkAndApply();
                postOnAnimation(this);
            }
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mDisplayRect = new RectF();
        mValues = new float[9];
        // MATRIX scale type is required for setImageMatrix to take effect; the other scale types
        // use ImageView's own matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below 2x, with 0.01 tolerance for float error, the view zooms to 2x
                        // around the tap point; otherwise it returns to 1x. At 2.5x after a pinch,
                        // a double tap goes back to 1x.
                        zoomTo(getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                        return true;
                    }
                });
        mScroller = new OverScroller(context);
        // This fits a drawable that was set during the super constructor. It returns early while
        // the view has no size yet.
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null mSuppMatrix means the call came from the super constructor, before init.
        // Resetting drops the previous image's zoom and pan.
        if (mSuppMatrix != null) {
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the image to the new size; the user's zoom and pan in mSuppMatrix are kept.
        updateBaseMatrix();
    }

    /** 图片居中完整显示在视图里 */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Without a view size or a positive intrinsic size, for instance a drawable that reports
        // -1, the base matrix is left as it was.
        if (d == null || getWidth() <= 0 || getHeight() <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 1000x500 image in a 400x400 view gets scale 0.4, which makes it 400x200, and is
        // shifted down by 100 to center it.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        checkAndApply();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reading MSCALE_X alone is enough, because every postScale here uses the same factor on
        // both axes and nothing rotates.
        return mValues[Matrix.MSCALE_X];
    }

    /** 图片当前在视图中的位置；没有图片时为 null */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // Base first and supplementary second, so the supplementary matrix works in view pixels.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** 比视图小的方向居中，比视图大的方向不留空边，然后应用矩阵 */
    private void checkAndApply() {
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        // Corrects each axis separately, then rebuilds the draw matrix because mSuppMatrix
        // changed.
        mSuppMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * In a 400 px view, an image 200 wide at left 50 moves by 50 so it is centered at 100. An 800
     * wide image at left 30 moves by -30 to meet the edge. One with right edge at 300 moves by 100
     * so its right edge meets the view.
     */
    private static float fix(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is relative to the current scale: going from 1.5 to 2 posts 1.333. Scaling
        // about the focus keeps that screen point fixed.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndApply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an image, touches fall back to ImageView's default handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling.
            mScroller.forceFinished(true);
            // 先不让外层拦截，拖到边缘或未放大时在 onDrag 里放开
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        mTapDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkAndApply();
        RectF r = getDisplayRect();
        // At an edge means dragging right while the left edge is already inside the view, or
        // dragging left while the right edge is, with 1 px of float tolerance. The check runs
        // after checkAndApply has clamped the position.
        boolean atEdge = r == null || (dx > 0 && r.left >= -1) || (dx < 0 && r.right <= getWidth() + 1);
        if (getParent() != null && !mScaleDragDetector.isScaling() && (getScale() <= MIN_SCALE || atEdge)) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        // The scroll range runs from 0 to the overflow: a 1200 px wide image in a 400 px view
        // gives maxX 800. An axis where the image fits gets a range of 0 to 0.
        mLastFlingX = Math.round(-r.left);
        mLastFlingY = Math.round(-r.top);
        int maxX = Math.max(0, Math.round(r.width() - getWidth()));
        int maxY = Math.max(0, Math.round(r.height() - getHeight()));
        // Velocity is negated because a growing scroll position moves the image left, opposite to
        // the finger.
        mScroller.fling(mLastFlingX, mLastFlingY, Math.round(-velocityX), Math.round(-velocityY), 0, maxX, 0, maxY);
        postOnAnimation(mFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The target is clamped to 1..3: at 2.8 with factor 1.2 the result is 3.36, which becomes
        // 3.
        float scale = Math.max(MIN_SCALE, Math.min(getScale() * scaleFactor, MAX_SCALE));
        zoomTo(scale, focusX, focusY);
    }

    /**
     * 把触摸事件识别为拖动（各手指的平均位置移动）、快速滑动和双指缩放。
     */
    private static class ScaleDragDetector implements GestureDetector {

        private final ScaleGestureDetector mScaleDetector;
        /**
         * mTouchSlop is the pixel distance a finger must travel before a move counts as a drag;
         * mMinimumVelocity is in pixels per second.
         */
        private final float mTouchSlop;
        private final float mMinimumVelocity;
        private OnGestureListener mListener;
        private VelocityTracker mVelocityTracker;
        private float mLastX, mLastY;
        private boolean mDragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
            mScaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float factor = detector.getScaleFactor();
                            // Returning false for a bad factor makes the platform detector keep
                            // accumulating until a usable event arrives.
                            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                                return false;
                            }
                            mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                    });
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener onGestureListener) {
            mListener = onGestureListener;
        }

        /** 仍按在屏幕上的各手指的平均位置（抬起中的那根不算） */
        private float[] focus(MotionEvent ev) {
            // ACTION_POINTER_UP still lists the lifting finger, so it is skipped. With fingers at
            // x 100 and 300 the focus is 200; when the 300 finger lifts it is 100. At least one
            // pointer always counts, so n is never 0.
            int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float x = 0, y = 0;
            int n = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i != skip) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                    n++;
                }
            }
            return new float[]{x / n, y / n};
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector is fed first, so isInProgress below reflects this event.
            mScaleDetector.onTouchEvent(ev);
            float[] f = focus(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                    mLastX = f[0];
                    mLastY = f[1];
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // 手指数变化时平均位置会跳动，从新位置重新算起
                    mLastX = f[0];
                    mLastY = f[1];
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Until dragging starts, mLastX stays at the down position, so the slop is
                    // measured from there. The first onDrag then gets the whole distance, slop
                    // included.
                    float dx = f[0] - mLastX;
                    float dy = f[1] - mLastY;
                    if (!mDragging) {
                        mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mDragging) {
                        // During a pinch the focus keeps being tracked, but no drag is reported.
                        if (!mScaleDetector.isInProgress()) {
                            mListener.onDrag(dx, dy);
                        }
                        mLastX = f[0];
                        mLastY = f[1];
                        if (mVelocityTracker != null) {
                            mVelocityTracker.addMovement(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragging && mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                        // 1000 gives pixels per second. A fling fires when either axis reaches the
                        // system minimum.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float vx = mVelocityTracker.getXVelocity();
                        float vy = mVelocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                            mListener.onFling(mLastX, mLastY, vx, vy);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // UP falls through to here so the tracker is recycled on both end paths.
                    // Nulling it prevents reuse until the next down.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }
}
