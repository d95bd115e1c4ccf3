/*
 * Specializes the pull-to-refresh layout so it only refreshes by pulling down, with loading more
 * turned off. The base layout decides when to call notifyRefresh and onPullChanged, and this
 * subclass relays both to one listener. The listener receives the refresh request and the header's
 * visible height on each pull change. When no listener is set, both events are dropped.
 */
package com.velroto.moa.thirdLib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能下拉刷新的布局（不能上拉加载）。拉动时把头部露出的高度通过 setLayout 告诉监听者，
 * 例如用来拉伸顶部背景图。
 */
public class PullToRefreshLayoutNoUp extends PullToRefreshLayout {

    public interface OnRefreshListenerNoUp {
        /** 下拉刷新 */
        void onRefresh(PullToRefreshLayoutNoUp pullToRefreshLayout);

        /** 不会被调用：此布局不能上拉 */
        void onLoadMore(PullToRefreshLayoutNoUp pullToRefreshLayout);

        /** 头部露出的高度（像素），收回时回到 0 */
        void setLayout(float moveY);
    }

    /**
     * Replaced on each setOnRefreshListener call and may be null, in which case refresh and pull
     * events reach nobody.
     */
    private OnRefreshListenerNoUp mListenerNoUp;

    public PullToRefreshLayoutNoUp(Context context) {
        super(context);
    }

    public PullToRefreshLayoutNoUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayoutNoUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListenerNoUp listener) {
        mListenerNoUp = listener;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void notifyRefresh() {
        if (mListenerNoUp != null) {
            mListenerNoUp.onRefresh(this);
        }
    }

    @Override
    protected void onPullChanged(float pullDownY) {
        if (mListenerNoUp != null) {
            mListenerNoUp.setLayout(pullDownY);
        }
    }
}
