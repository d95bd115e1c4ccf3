/*
 * A ViewPager whose swiping can be switched off. While noScroll is set, both touch hooks return
 * false without calling the pager's own handling.
 */
package com.velroto.moa.thirdLib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off with setNoScroll(true).
 */
public class MyViewPager extends ViewPager {

    private boolean noScroll = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps the pager's intercept logic from seeing the event, so child
        // pages keep the whole gesture.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means the pager never consumes or drags on the gesture.
        return !noScroll && super.onTouchEvent(ev);
    }
}
