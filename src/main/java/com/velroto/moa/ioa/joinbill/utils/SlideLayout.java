/*
 * Implements a swipe-to-reveal row by scrolling the whole layout horizontally. scrollX 0 shows the
 * content, and scrollX equal to the menu's measured width shows the menu, which is laid out just
 * past the content's right edge. Touch handling records the press point and starts a drag only
 * once horizontal motion exceeds both the touch slop and the vertical motion. While dragging it
 * follows the finger, clamped to that range. On release it snaps open or closed with a Scroller
 * animation stepped in computeScroll, and the listener hears about open, drag and close.
 */
package com.velroto.moa.ioa.joinbill.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑菜单行：第一个子视图是内容，第二个子视图是菜单（排在内容右边）。
 * 向左拖动露出菜单，松手时露出超过一半就展开，否则收起；点按已展开行的内容会收起。
 */
public class SlideLayout extends FrameLayout {

    /**
     * onOpen and onClose fire as soon as the snap animation starts, not when it finishes; onMove
     * fires once per applied drag step.
     */
    public interface OnStateChangeListener {
        /** 菜单完全展开 */
        void onOpen(SlideLayout layout);

        /** 正在拖动 */
        void onMove(SlideLayout layout);

        /** 菜单收起 */
        void onClose(SlideLayout layout);
    }

    private OnStateChangeListener mListener;
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Recomputed on every measure from the second child. It is 0 when there is no menu child,
     * which clamps scrolling to nothing.
     */
    private int mMenuWidth;
    /**
     * mDownX and mDownY hold the press point for the drag test; mLastX is the previous x used to
     * compute each drag step.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    private void openMenu() {
        smoothScrollTo(mMenuWidth);
        if (mListener != null) {
            mListener.onOpen(this);
        }
    }

    public void closeMenu() {
        smoothScrollTo(0);
        if (mListener != null) {
            mListener.onClose(this);
        }
    }

    private void smoothScrollTo(int x) {
        mScroller.forceFinished(true);
        // forceFinished drops any running animation so the new target replaces it. The scroll
        // starts from the current offset, so a partial drag continues smoothly; for example, from
        // scrollX 60 to a menu width of 120, the delta is 60 over 200 ms.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current x and schedules another frame, until
        // computeScrollOffset reports that the animation has ended.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMenuWidth = getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View content = getChildAt(0);
            View menu = getChildAt(1);
            // FrameLayout places every child at the left, which would stack the menu over the
            // content. This moves the menu to start at the content's right edge, so it stays off
            // screen until scrollX grows.
            menu.layout(content.getRight(), 0, content.getRight() + mMenuWidth, menu.getMeasuredHeight());
        }
    }

    /** 横向移动超过阈值且大于纵向移动时开始拖动 */
    private boolean checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // With a slop of 16, a move of dx 20 and dy 10 starts a drag, while dx 20 and dy 25 does
        // not and leaves the gesture to the parent. mLastX is reset so the first drag step does
        // not jump by the slop distance.
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mLastX = ev.getX();
            // Stops the parent list from taking the gesture once this row has claimed it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from child views once a drag
                // starts and routes it to onTouchEvent.
                return checkDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    // A finger moving left gives a positive delta and raises scrollX. For example,
                    // scrollX 30, last x 200 and current x 180 give 50, which is then clamped into
                    // 0 to mMenuWidth.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, mMenuWidth)), 0);
                    mLastX = ev.getX();
                    if (mListener != null) {
                        mListener.onMove(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // The snap threshold is half the menu width: with a 120 px menu, releasing at
                    // 61 opens the menu and releasing at 60 closes it.
                    if (getScrollX() > mMenuWidth / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                } else if (getScrollX() > 0) {
                    // A tap with no drag on an open or partly open row closes it.
                    closeMenu();
                }
                mDragging = false;
                break;
        }
        // Always true, so this view keeps receiving the move and up events that follow the down.
        return true;
    }
}
