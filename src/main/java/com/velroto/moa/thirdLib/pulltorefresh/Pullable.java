package com.velroto.moa.thirdLib.pulltorefresh;

/**
 * 可拉动的内容视图：告诉外层刷新布局此时能否下拉 / 上拉。
 */
public interface Pullable {
    /** 内容已在顶部，可以下拉刷新 */
    boolean canPullDown();

    /** 内容已到底部，可以上拉加载 */
    boolean canPullUp();
}
