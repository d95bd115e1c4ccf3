/*
 * Lets a ListView tell the enclosing refresh layout when a pull may start, based on whether the
 * list can still scroll in that direction itself.
 */
package com.velroto.moa.thirdLib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 PullToRefreshLayout 里的 ListView：列表滚到顶部时可下拉，滚到底部时可上拉。
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // Direction -1 asks about scrolling toward the top; once the list cannot move further up,
        // a pull down is allowed.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
