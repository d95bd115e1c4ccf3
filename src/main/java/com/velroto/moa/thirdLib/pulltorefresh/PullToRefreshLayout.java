/*
 * A ViewGroup that stacks a header, the content and a footer, shifting all three by the current
 * pull. The header and footer are added at indexes 0 and 1, and the content from the layout sits
 * at index 2. dispatchTouchEvent feeds each move to movePull, which pulls down when the content is
 * at its top or up when it is at its bottom, at half the finger distance. It also advances the
 * release states. On lift, release starts a refresh or load and calls the listener. refreshFinish
 * or loadmoreFinish then shows the result and hides the header or footer after 500ms. Content that
 * is not Pullable is never pulled.
 */
package com.velroto.moa.thirdLib.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载布局。布局里放一个可拉动的子视图（PullableListView、PullableScrollView），
 * 内容在顶部时下拉超过头部高度松手 → onRefresh；内容在底部时上拉超过尾部高度松手 → onLoadMore。
 * 数据回来后调用 refreshFinish / loadmoreFinish 收起头部 / 尾部。
 */
public class PullToRefreshLayout extends ViewGroup {

    /** 刷新 / 加载成功 */
    public static final int SUCCEED = 0;

    public interface OnRefreshListener {
        /** 下拉刷新 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 上拉加载 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    // 状态
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** 手指移动距离与拉动距离之比 */
    private static final float RESIST = 2f;

    /**
     * State is shared by touch handling, release and the finish calls. DONE blocks both new
     * pulls-to-state changes and release until hideLater returns to INIT.
     */
    private int state = INIT;
    private OnRefreshListener mListener;

    /** 头部露出的高度（>=0）与尾部露出的高度（<=0） */
    private float pullDownY = 0;
    /**
     * At most one of pullDownY and pullUpY is nonzero, because setPull is always given 0 for the
     * other.
     */
    private float pullUpY = 0;
    private float lastY;
    private float downY;
    /** 本次手势已移动超过系统触摸阈值，才开始拉动（轻点不受影响） */
    private boolean slopPassed;
    private int touchSlop;
    /** 内容视图已收到 CANCEL，手势暂时由本布局处理 */
    private boolean contentCancelled;

    private TextView headView;
    private TextView loadView;
    /** 头部 / 尾部高度，也是触发刷新 / 加载的距离 */
    private int refreshDist;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60dp in pixels, for example 120px at density 2.
        refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = makeTip(context);
        loadView = makeTip(context);
        // 头部、尾部固定在下标 0、1，布局文件里的内容视图排在下标 2
        addView(headView);
        addView(loadView);
        // Sets the default header and footer texts before the first layout.
        changeState(INIT);
    }

    private TextView makeTip(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    private View getContentView() {
        // Without a third child, measure and layout place only the header and footer, and no
        // pulling happens.
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 刷新结束，稍后收起头部 */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call cannot collapse a load.
        if (state != REFRESHING) {
            return;
        }
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        // DONE keeps the result text visible. movePull does not change it and release does
        // nothing, until hideLater runs.
        state = DONE;
        hideLater();
    }

    /** 加载结束，稍后收起尾部 */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        loadView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        state = DONE;
        hideLater();
    }

    private void hideLater() {
        // After 500ms the state returns to INIT, which resets both texts, and the header and
        // footer animate closed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                changeState(INIT);
                animateTo(0, 0);
            }
        }, 500);
    }

    /** 子类可关掉上拉加载 */
    protected boolean canLoadMore() {
        return true;
    }

    protected void notifyRefresh() {
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    protected void notifyLoadMore() {
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /** 头部露出高度变化时调用 */
    protected void onPullChanged(float pullDownY) {
    }

    private void changeState(int to) {
        state = to;
        switch (to) {
            case INIT:
                headView.setText("下拉刷新");
                loadView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadView.setText("释放立即加载");
                break;
            case LOADING:
                loadView.setText("正在加载...");
                break;
        }
    }

    private void setPull(float down, float up) {
        pullDownY = down;
        pullUpY = up;
        // Subclasses see each header change before the relayout; onLayout reads both pull values.
        onPullChanged(pullDownY);
        requestLayout();
    }

    private void animateTo(final float down, final float up) {
        if (animator != null) {
            animator.cancel();
        }
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        // The animator runs a 0..1 fraction and both values are interpolated from their start, so
        // header and footer move in one animation.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                setPull(fromDown + (down - fromDown) * f, fromUp + (up - fromUp) * f);
            }
        });
        animator.start();
    }

    /** 按手指移动拉动头部或尾部，返回本次移动是否由本布局处理 */
    private boolean movePull(float y) {
        if (!slopPassed) {
            // Taps and small jitters below the touch slop are left entirely to the content.
            if (Math.abs(y - downY) <= touchSlop) {
                return false;
            }
            slopPassed = true;
            lastY = y;
        }
        float dy = (y - lastY) / RESIST;
        lastY = y;
        View content = getContentView();
        boolean down = content instanceof Pullable && ((Pullable) content).canPullDown();
        boolean up = canLoadMore() && content instanceof Pullable && ((Pullable) content).canPullUp();
        int max = getMeasuredHeight();
        // A pull down continues while the header shows, or starts on a downward move when no
        // footer shows, no load runs and the content allows it. The footer branch mirrors this, so
        // both never show at once.
        if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && down)) {
            // Clamped to this view's height; with a height of 1000 the header never exceeds 1000.
            setPull(Math.max(0, Math.min(pullDownY + dy, max)), 0);
        } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && up)) {
            setPull(0, Math.min(0, Math.max(pullUpY + dy, -max)));
        } else {
            return false;
        }
        // Text only changes in the idle and release states. Example: with refreshDist 120, a pull
        // of 130 shows the release tip, and easing back to 100 returns to INIT.
        if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
            if (pullDownY >= refreshDist) {
                changeState(RELEASE_TO_REFRESH);
            } else if (-pullUpY >= refreshDist) {
                changeState(RELEASE_TO_LOAD);
            } else {
                changeState(INIT);
            }
        }
        // True while anything is pulled; false hands the move back to the content.
        return pullDownY > 0 || pullUpY < 0;
    }

    /**
     * Crossing the threshold starts a refresh or load and parks it at refreshDist. A running one
     * snaps back to refreshDist, and INIT collapses. DONE is left to hideLater.
     */
    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            changeState(REFRESHING);
            animateTo(refreshDist, 0);
            notifyRefresh();
        } else if (state == RELEASE_TO_LOAD) {
            changeState(LOADING);
            animateTo(0, -refreshDist);
            notifyLoadMore();
        } else if (state == REFRESHING) {
            animateTo(refreshDist, 0);
        } else if (state == LOADING) {
            animateTo(0, -refreshDist);
        } else if (state == INIT) {
            animateTo(0, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = ev.getY();
                slopPassed = false;
                contentCancelled = false;
                // Stops any snap animation so the finger continues from the current offset.
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (movePull(ev.getY())) {
                    // 拉动时内容视图不再跟着滚动
                    if (!contentCancelled) {
                        sendToContent(ev, MotionEvent.ACTION_CANCEL);
                        contentCancelled = true;
                    }
                    return true;
                }
                if (contentCancelled) {
                    // 头部 / 尾部收回后，内容视图从这里重新开始接收手势
                    sendToContent(ev, MotionEvent.ACTION_DOWN);
                    contentCancelled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs on every lift, including taps, which only re-snap to the current state's
                // position.
                release();
                if (contentCancelled) {
                    // The content already got CANCEL, so it is not sent this UP.
                    return true;
                }
                break;
        }
        // Always returns true so this layout keeps the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void sendToContent(MotionEvent ev, int action) {
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        super.dispatchTouchEvent(e);
        e.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Children get the layout's exact width. Header and footer are refreshDist tall, and the
        // content fills the full height.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int tipH = MeasureSpec.makeMeasureSpec(refreshDist, MeasureSpec.EXACTLY);
        headView.measure(w, tipH);
        loadView.measure(w, tipH);
        View content = getContentView();
        if (content != null) {
            content.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Only one pull is nonzero, so offset is the shift of the whole stack. With refreshDist
        // 120, pullDownY 120 puts the header at 0..120 and the content at 120..120+h. pullUpY -120
        // lifts the content to -120 and puts the footer at h-120..h.
        int offset = (int) (pullDownY + pullUpY);
        headView.layout(0, offset - refreshDist, w, offset);
        View content = getContentView();
        if (content != null) {
            content.layout(0, offset, w, offset + h);
        }
        loadView.layout(0, offset + h, w, offset + h + refreshDist);
    }
}
