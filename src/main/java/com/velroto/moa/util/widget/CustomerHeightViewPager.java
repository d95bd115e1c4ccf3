package com.velroto.moa.util.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高度随当前页变化的 ViewPager：页面视图由 setObjectForPosition 登记，
 * 测量时取当前页视图的完整高度。页面内容变化（展开 / 收起）后调用 setTripList 或 resetHeight 重新测量。
 */
public class CustomerHeightViewPager extends ViewPager {

    private final Map<Integer, View> mChildrenViews = new HashMap<Integer, View>();
    private List<?> mTripList;

    public CustomerHeightViewPager(Context context) {
        super(context);
    }

    public CustomerHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 登记第 position 页的视图 */
    public void setObjectForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    /** 页面对应的数据列表；为空时高度为 0。每次调用都重新测量 */
    public void setTripList(List<?> tripList) {
        mTripList = tripList;
        requestLayout();
    }

    /** 翻页后按当前页重新测量高度 */
    public void resetHeight(int current) {
        requestLayout();
    }

    public void clearChildrenViews() {
        mChildrenViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        View current = mChildrenViews.get(getCurrentItem());
        if (current != null && mTripList != null && !mTripList.isEmpty()) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            current.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = current.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
