/*
 * A list row made of a content frame filling the row width, with an action holder of fixed width
 * laid out past its right edge. The holder is revealed by scrolling the row horizontally.
 * SlidingView drives it through slideTo while dragging, settle on release and shrink when another
 * row is touched. A Scroller animates snaps via computeScroll.
 */
package com.velroto.moa.thirdLib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.velroto.moa.R;

/**
 * 可左滑的列表行：左边是 setContentView 放入的内容，右边藏着“编辑”(R.id.edit)、“删除”(R.id.delete)
 * 两个按钮（布局 slide_view_holder），总宽 holderWidthDp。横向拖动由外层 SlidingView 交给本行处理。
 */
public class SlideView extends LinearLayout {

    private final FrameLayout mContent;
    private final int mHolderWidth;
    private final Scroller mScroller;

    public SlideView(Context context, int holderWidthDp) {
        super(context);
        setOrientation(HORIZONTAL);
        // Converts dp to px with rounding; 120dp at density 1.5 gives 180.
        mHolderWidth = (int) (holderWidthDp * context.getResources().getDisplayMetrics().density + 0.5f);
        mScroller = new Scroller(context);

        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View holder = LayoutInflater.from(context).inflate(R.layout.slide_view_holder, this, false);
        addView(holder, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /** 收起按钮 */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /** 拖动中：露出 x 像素的按钮区 */
    void slideTo(int x) {
        mScroller.forceFinished(true);
        // The scroll is clamped so the row reveals at most the holder width and never scrolls
        // right of its rest position.
        scrollTo(Math.max(0, Math.min(x, mHolderWidth)), 0);
    }

    /** 松手：露出超过一半就完全展开，否则收起；返回是否展开 */
    boolean settle() {
        // Example: with a 180px holder, the row opens only when more than 90px are showing.
        boolean open = getScrollX() > mHolderWidth / 2;
        smoothScrollTo(open ? mHolderWidth : 0);
        return open;
    }

    private void smoothScrollTo(int x) {
        mScroller.forceFinished(true);
        // Scrolls by the delta from the current offset over 200ms. computeScroll applies each step
        // and requests the next frame until the Scroller finishes.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
