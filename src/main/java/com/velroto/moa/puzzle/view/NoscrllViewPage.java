/*
 * A ViewPager whose swipe paging can be switched off, and it starts switched off; setSlide toggles
 * it at runtime.
 */
package com.velroto.moa.puzzle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoscrllViewPage extends ViewPager {
    /** 是否可以进行滑动 */
    private boolean isSlide = false;

    public NoscrllViewPage(Context context) {
        super(context);
    }

    public NoscrllViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置其是否能滑动换页
     *
     * @param isSlide false 不能换页， true 可以滑动换页
     */
    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /*
     * 不能滑动时不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When sliding is off, the pager never intercepts touches, so child views still receive
        // them.
        if (isSlide)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touches that reach the pager itself without passing them to
        // ViewPager, so no drag ever turns the page.
        if (isSlide)
            return super.onTouchEvent(event);
        else
            return true;
    }
}
