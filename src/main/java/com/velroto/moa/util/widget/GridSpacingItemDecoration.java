/*
 * Sets per-item offsets for a grid RecyclerView so every column ends up the same width. The column
 * is the adapter position modulo spanCount, and the left and right shares of spacing are split so
 * that each column's two shares add up to the same total.
 */
package com.velroto.moa.util.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格 RecyclerView 的等间距分隔：spanCount 列，间距 spacing 像素；
 * includeEdge 为 true 时最外圈也留间距，否则只在格子之间留。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3, spacing 30 and includeEdge: column 0 gets 30 + 10, column 1
        // gets 20 + 20 and column 2 gets 10 + 30, so each column totals 40.
        int column = position % spanCount;
        // 每列分到的左右间距之和相同，所以各列宽度一致
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, only rows after the first get top spacing, which leaves the top edge
            // flush.
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
