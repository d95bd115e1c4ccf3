/*
 * Adds no behaviour of its own: both constructors pass straight to ScrollableLayout, so it
 * collapses exactly like its parent.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 员工信息页的头部可折叠布局，行为同 ScrollableLayout。
 */
public class StaffScrollableLayout extends ScrollableLayout {

    public StaffScrollableLayout(Context context) {
        super(context);
    }

    public StaffScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
