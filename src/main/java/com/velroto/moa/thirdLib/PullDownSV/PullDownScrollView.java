/*
 * A vertical LinearLayout that puts a pull-down header above its content. While the content is
 * scrolled to the top, a downward drag reveals the header by half the finger distance. Releasing
 * past the header height fires RefreshListener.onRefresh and parks the header fully open. The
 * caller ends the refresh with finishRefresh. Touches are handled in dispatchTouchEvent, which
 * feeds movePull and release and cancels or restarts the content's own gesture. setPullDownElastic
 * must be called first, or the view behaves as a plain LinearLayout.
 */
package com.velroto.moa.thirdLib.PullDownSV;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：头部由 setPullDownElastic 提供，内容（布局里的子视图）滚到顶部后继续下拉露出头部，
 * 超过头部高度松手 → RefreshListener.onRefresh；完成后调用 finishRefresh 收起。
 */
public class PullDownScrollView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);
    }

    /** 手指移动距离与拉动距离之比 */
    private static final float RESIST = 2f;

    private IPullDownElastic mElastic;
    private RefreshListener mListener;
    /**
     * mState is never null-checked against the header. It starts at DONE, the same state the
     * header shows after construction.
     */
    private int mState = IPullDownElastic.DONE;
    /** 头部露出的高度 */
    private float mPull = 0;
    private float mLastY;
    private float mDownY;
    /** 本次手势已移动超过系统触摸阈值，才开始拉动 */
    private boolean mSlopPassed;
    private boolean mContentCancelled;
    private ValueAnimator mAnimator;

    public PullDownScrollView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    /** 放入头部，初始藏在顶部之外 */
    public void setPullDownElastic(IPullDownElastic elastic) {
        mElastic = elastic;
        // Inserted at index 0, so the first child from the layout becomes index 1, where
        // getContentView looks for it.
        addView(elastic.getElasticLayout(), 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, elastic.getElasticHeight()));
        // A pull of 0 sets topMargin to minus the header height, which hides the header above the
        // top edge.
        setPull(0);
    }

    /** 刷新结束：显示上次刷新时间并收起头部 */
    public void finishRefresh(String lastUpdate) {
        if (mElastic == null) {
            return;
        }
        mElastic.setLastUpdateText(lastUpdate);
        mElastic.showLastUpdate(View.VISIBLE);
        changeState(IPullDownElastic.DONE);
        animateTo(0);
    }

    /**
     * The header is only told about real changes, so repeated moves in one state do not restart
     * its arrow animation.
     */
    private void changeState(int state) {
        if (mState != state) {
            mState = state;
            mElastic.changeElasticState(state, true);
        }
    }

    private void setPull(float pull) {
        mPull = pull;
        View head = mElastic.getElasticLayout();
        LayoutParams lp = (LayoutParams) head.getLayoutParams();
        // Example with a 120px header: pull 0 gives margin -120 (hidden), and pull 120 gives 0
        // (fully shown). Larger pulls push the header lower, and the content follows it down the
        // LinearLayout.
        lp.topMargin = (int) pull - mElastic.getElasticHeight();
        head.setLayoutParams(lp);
    }

    /**
     * Any running animator is cancelled first, so two animations never fight over mPull.
     */
    private void animateTo(float to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPull, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setPull((Float) a.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** 头部之后的第一个子视图 */
    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean movePull(float y) {
        if (!mSlopPassed) {
            // Nothing moves until the finger passes the touch slop. mLastY is then reset so the
            // slop distance is not added to the pull.
            if (Math.abs(y - mDownY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                return false;
            }
            mSlopPassed = true;
            mLastY = y;
        }
        float dy = (y - mLastY) / RESIST;
        mLastY = y;
        View content = getContentView();
        boolean atTop = content == null || !content.canScrollVertically(-1);
        // A pull starts only on a downward move with the content at its top, or continues while
        // the header is already showing. An upward move while showing shrinks the header.
        if (!(mPull > 0 || (dy > 0 && atTop))) {
            return false;
        }
        // The pull is clamped between 0 and this view's height.
        setPull(Math.max(0, Math.min(mPull + dy, getHeight())));
        // During a refresh, dragging changes only the position; the REFRESHING state stays.
        if (mState != IPullDownElastic.REFRESHING) {
            changeState(mPull >= mElastic.getElasticHeight()
                    ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH);
        }
        // Returns false again once the header is pushed back to 0, so the rest of the move goes to
        // the content.
        return mPull > 0;
    }

    /**
     * Releasing past the threshold starts a refresh and parks the header at its full height.
     * During a refresh it snaps back to that height; otherwise it collapses.
     */
    private void release() {
        if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
            changeState(IPullDownElastic.REFRESHING);
            animateTo(mElastic.getElasticHeight());
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == IPullDownElastic.REFRESHING) {
            animateTo(mElastic.getElasticHeight());
        } else {
            changeState(IPullDownElastic.DONE);
            animateTo(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mElastic == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getY();
                mSlopPassed = false;
                mContentCancelled = false;
                // Stops any snap animation so the finger takes over from the header's current
                // position.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (movePull(ev.getY())) {
                    if (!mContentCancelled) {
                        // The content is sent CANCEL once, so it drops its press or scroll while
                        // the header moves. If pulling stops, it is later sent a fresh DOWN so it
                        // restarts the gesture from that point.
                        sendToContent(ev, MotionEvent.ACTION_CANCEL);
                        mContentCancelled = true;
                    }
                    return true;
                }
                if (mContentCancelled) {
                    sendToContent(ev, MotionEvent.ACTION_DOWN);
                    mContentCancelled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A plain tap or content scroll with no header showing skips release, so the state
                // is left alone.
                if (mPull > 0 || mState == IPullDownElastic.REFRESHING) {
                    release();
                }
                // The content already saw CANCEL, so it is not sent this UP.
                if (mContentCancelled) {
                    return true;
                }
                break;
        }
        // Always returns true so this view keeps receiving the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void sendToContent(MotionEvent ev, int action) {
        // A copy is altered and recycled, so the caller's event keeps its own action.
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        super.dispatchTouchEvent(e);
        e.recycle();
    }
}
