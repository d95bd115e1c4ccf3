/*
 * A ListView that lets a SlideView row be dragged sideways. On ACTION_DOWN it finds the touched
 * row and collapses any other open row. The first move past the touch slop decides the gesture:
 * mostly horizontal on a SlideView row drags the row, anything else goes to the list. On release
 * the dragged row settles, and it is remembered as open only if it ends expanded.
 */
package com.velroto.moa.thirdLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行为 SlideView 的列表：横向拖动某行时把拖动交给该行（露出 / 收起按钮），竖向拖动照常滚动列表。
 * 同一时间只展开一行，按下别的行时收起已展开的行。
 */
public class SlidingView extends ListView {

    private final int mTouchSlop;
    private SlideView mOpenRow;
    private SlideView mTouchRow;
    private float mDownX, mDownY;
    private int mStartScrollX;
    /** 0 未判定，1 横向拖动行，2 交给列表 */
    private int mMode;

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMode = 0;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition gives an adapter position. getChildAt needs the index among
                // visible children, hence the subtraction of the first visible position.
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = row instanceof SlideView ? (SlideView) row : null;
                // Touching any other row, or empty space, collapses the open row.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.shrink();
                    mOpenRow = null;
                }
                if (mTouchRow != null) {
                    // Dragging continues from the row's current offset. Example: an open row at
                    // 180 dragged 50px right moves to 130.
                    mStartScrollX = mTouchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mMode == 0 && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    // Decided once per gesture. Without a SlideView row under the finger, even a
                    // horizontal drag goes to the list.
                    mMode = (mTouchRow != null && Math.abs(dx) > Math.abs(dy)) ? 1 : 2;
                    if (mMode == 1) {
                        // 列表取消按下状态，不再滚动
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Only the list sees this CANCEL, so it drops its pressed row and stops
                        // scrolling for the rest of the drag.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mMode == 1) {
                    // A leftward drag (negative dx) increases the scroll, revealing more buttons.
                    mTouchRow.slideTo(mStartScrollX - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == 1) {
                    // The row counts as open only if settle expands it.
                    mOpenRow = mTouchRow.settle() ? mTouchRow : null;
                    mMode = 0;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
