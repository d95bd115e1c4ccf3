/*
 * Holds the current page's provider and answers isTop by asking that page's view whether it can
 * still scroll up.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.view.View;

/**
 * 记录 ScrollableLayout 当前页面里的滚动视图，并判断它是否已滚到顶部。
 */
public class ScrollableHelper {

    /** 提供可滚动视图的页面（列表、ScrollView 等） */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentContainer;

    /** 切换页面时调用，之后按该页面的滚动视图判断是否到顶 */
    public void setCurrentScrollableContainer(ScrollableContainer container, Context context) {
        mCurrentContainer = container;
    }

    /** 当前滚动视图已在顶部（或还没有滚动视图） */
    public boolean isTop() {
        View view = mCurrentContainer == null ? null : mCurrentContainer.getScrollableView();
        // No container, a null view, or a view that cannot scroll up (already at its top) all
        // count as top.
        return view == null || !view.canScrollVertically(-1);
    }
}
