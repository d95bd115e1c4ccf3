/*
 * Lays out every adapter item side by side from left to right and scrolls the strip through
 * scrollX, clamped between 0 and mMaxScrollX. rebuildChildren builds all children at once whenever
 * the adapter is set or its observer fires; onMeasure sizes them with unbounded width, and
 * onLayout places them and derives the scroll limit and any pending selection. Touch goes to the
 * children and to a GestureDetector whose listener drags, flings through the Scroller and maps
 * taps and long presses to item indices.
 */
package com.velroto.moa.thirdLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的每一项从左到右排开，左右拖动 / 快速滑动浏览，
 * 点按一项 → OnItemClickListener，长按 → OnItemLongClickListener。
 * 用于图片条、部门路径等项数不多的场合，所以每项都建一个子视图。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final GestureDetector mGesture;
    private final Scroller mScroller;
    private int mMaxScrollX = 0;
    /** setSelection 的位置，布局完成后滚到该项；-1 表示没有 */
    private int mPendingSelection = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers rebuilds.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Stops any fling and returns to the start before rebuilding, so no scroll offset from the
        // old data carries over; old children are dropped first and none are offered for reuse.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        removeAllViewsInLayout();
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** 滚动到使第 position 项可见（超出范围时取最后一项） */
    @Override
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    /** 按适配器重新生成子视图，同一位置的旧子视图交给 getView 复用 */
    private void rebuildChildren() {
        // Old children are collected by index before removal; child i is offered to getView as
        // convertView for position i, even if the item at that index has changed.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padV = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Width is measured unspecified, so each child takes its natural width; height follows
            // this view's spec minus vertical padding.
            child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, padV, lp.height));
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = maxH + padV;
        // EXACTLY uses the given height, AT_MOST caps the tallest child plus padding, and
        // otherwise that sum is used; for example, children of 60 and 80 px with 10 px of padding
        // give 90, capped to 85 under AT_MOST 85.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, five 100 px children with no padding in a 320 px view end at x=500, so the
        // limit is 180.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - getWidth());
        if (mPendingSelection >= 0 && getChildCount() > 0) {
            View target = getChildAt(Math.min(mPendingSelection, getChildCount() - 1));
            // Scrolls only as far as needed: a target past the right edge is aligned to the right,
            // one past the left edge to the left, and a visible one stays put.
            if (target.getRight() > getScrollX() + getWidth()) {
                scrollTo(target.getRight() + getPaddingRight() - getWidth(), 0);
            } else if (target.getLeft() < getScrollX()) {
                scrollTo(target.getLeft() - getPaddingLeft(), 0);
            }
        }
        // The pending selection is cleared even with no children, and scrollX is clamped again
        // because the limit may have shrunk.
        mPendingSelection = -1;
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 子视图照常收到事件（如项里的删除按钮），拖动和点按由手势识别器处理
        boolean handled = super.dispatchTouchEvent(ev);
        // The results are OR-ed, so an event counts as handled if either a child or the detector
        // took it; onDown returning true keeps the rest of the gesture arriving.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    /** 触点下的子视图下标，没有时为 -1 */
    private int childIndexAt(MotionEvent e) {
        // Touch coordinates are relative to the view, so the scroll offset is added to match the
        // children's laid-out rectangles.
        int x = (int) e.getX() + getScrollX();
        int y = (int) e.getY() + getScrollY();
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous finger position minus the current one, so dragging left
            // gives a positive value and increases scrollX.
            scrollTo(getScrollX() + (int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a rightward fling should decrease scrollX; the
            // Scroller's bounds match the clamp range from 0 to mMaxScrollX.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 等单击确认后再回调：项里子视图自己的点击先执行
            int i = childIndexAt(e);
            if (i >= 0) {
                performItemClick(getChildAt(i), i, mAdapter.getItemId(i));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int i = childIndexAt(e);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (i >= 0 && listener != null) {
                listener.onItemLongClick(HorizontalListView.this, getChildAt(i), i, mAdapter.getItemId(i));
            }
        }
    }
}
