/*
 * Lets a ScrollView tell the enclosing refresh layout when it sits at either end, so a drag there
 * starts a pull instead of scrolling.
 */
package com.velroto.moa.thirdLib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 放在刷新布局里的 ScrollView：滚到顶部时可下拉，滚到底部时可上拉。
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // A positive direction checks downward scrolling. Content shorter than the view cannot
        // scroll either way, so both pulls are then allowed.
        return !canScrollVertically(1);
    }
}
