/*
 * A vertical LinearLayout measured one header height taller than itself, so it can scroll its
 * first child out of view. dispatchTouchEvent sees every event before the children. Once a move is
 * judged vertical, it scrolls the layout while the header can move and cancels the children. When
 * the header reaches its limit, it replays a down event to the children. ScrollableHelper decides
 * whether a downward drag may pull the header back.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 头部可折叠的纵向布局：第一个子视图是头部，其余子视图（如页签和 ViewPager）占满一屏。
 * 手指上推时先把头部推出屏幕，再交给页面里的列表滚动；下拉时页面列表到顶后再把头部拉回。
 * 页面列表由 getHelper().setCurrentScrollableContainer 指定。
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        /** currentY: 头部已推出的高度，maxY: 头部总高度 */
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private OnScrollListener mListener;
    private final int mTouchSlop;
    /**
     * The header height in pixels, refreshed on each measure. It is the upper bound in scrollTo.
     */
    private int mMaxY = 0;
    /**
     * mDownY is reset at each hand-over. mLastY keeps the unconsumed fraction of a pixel between
     * moves.
     */
    private float mDownX, mDownY, mLastY;
    /** 0 未判定，1 纵向（本布局可接管），2 横向（不接管） */
    private int mDirection;
    private boolean mChildCancelled;
    /** 手势已交给子视图，手指自交出处（mDownY）还没移过 touch slop */
    private boolean mHandedOver;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        if (head != null) {
            // An UNSPECIFIED height spec measures the header at its natural height.
            measureChildWithMargins(head, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            mMaxY = head.getMeasuredHeight();
        }
        // 内容比自身高出一个头部，头部推出后其余子视图正好占满
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example with mMaxY 300: y = 350 lands at 300 and y = -20 lands at 0. x is ignored, and
        // the listener fires only when the offset changes.
        int target = Math.max(0, Math.min(y, mMaxY));
        if (target != getScrollY()) {
            super.scrollTo(0, target);
            if (mListener != null) {
                mListener.onScroll(target, mMaxY);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDirection = 0;
                mChildCancelled = false;
                mHandedOver = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDirection == 0) {
                    float adx = Math.abs(ev.getX() - mDownX);
                    float ady = Math.abs(ev.getY() - mDownY);
                    if (adx > mTouchSlop || ady > mTouchSlop) {
                        // The axis that moved farther wins. mLastY restarts here so the slop
                        // distance itself is not scrolled.
                        mDirection = ady > adx ? 1 : 2;
                        mLastY = ev.getY();
                    }
                }
                if (mDirection != 1) {
                    break;
                }
                // dy is positive for an upward finger move. Only whole pixels are consumed, and
                // the remainder carries into the next move.
                int dy = (int) (mLastY - ev.getY());
                mLastY -= dy;
                int sy = getScrollY();
                // An upward drag scrolls while the header is not fully hidden. A downward drag
                // scrolls only while the header is partly hidden and the page's view is at its
                // top.
                if ((dy > 0 && sy < mMaxY) || (dy < 0 && sy > 0 && mHelper.isTop())) {
                    scrollTo(0, sy + dy);
                    if (!mChildCancelled) {
                        // The children get one cancel when this layout takes over, so they don't
                        // also act on the drag.
                        sendToChildren(ev, MotionEvent.ACTION_CANCEL);
                        mChildCancelled = true;
                    }
                    return true;
                }
                if (mChildCancelled) {
                    // 头部到位后，页面列表从这里接着滚动
                    sendToChildren(ev, MotionEvent.ACTION_DOWN);
                    mChildCancelled = false;
                    mHandedOver = true;
                    // Restarting from here makes the slop check below measure from the hand-over
                    // point.
                    mDownY = ev.getY();
                } else if (Math.abs((int) ev.getY() - (int) mDownY) > mTouchSlop) { // 与列表一样按整像素量
                    // Past the slop, the child owns a real drag, so the up event can pass through
                    // normally.
                    mHandedOver = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The children were already cancelled, so the up event is swallowed.
                if (mChildCancelled) {
                    return true;
                }
                if (mHandedOver) {
                    // 本布局滚动过的手势不算点击
                    sendToChildren(ev, MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
        }
        // 始终收下整个手势，空白处按下也能拖动头部
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void sendToChildren(MotionEvent ev, int action) {
        // A copy carries the new action, leaving the caller's event untouched. The copy is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        // Calling super sends the copy to the children without going through this class's gesture
        // tracking again.
        super.dispatchTouchEvent(e);
        e.recycle();
    }
}
