/*
 * Builds the pull-down header for PullDownScrollView in code. A row holds an arrow and a small
 * progress spinner stacked in one frame, and beside it a tip line and a last-update line.
 * PullDownScrollView switches its look through changeElasticState and positions it using
 * getElasticHeight. The constructor ends in the DONE state so the tip text is set before the
 * header is first shown.
 */
package com.velroto.moa.thirdLib.PullDownSV;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * PullDownScrollView 的下拉头部：箭头 / 进度圈 + 提示文字 + 上次刷新时间。
 */
public class PullDownElasticImp implements IPullDownElastic {

    private final LinearLayout mLayout;
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mTips;
    private final TextView mLastUpdate;
    /**
     * 60dp converted to pixels (density 2 gives 120px). It serves as the header height, the
     * refresh trigger distance and, divided by 4, the text padding.
     */
    private final int mHeight;

    public PullDownElasticImp(Context context) {
        mHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER);

        // Arrow and spinner share one centred frame, so swapping their visibility never shifts the
        // text column.
        FrameLayout icon = new FrameLayout(context);
        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        icon.addView(mArrow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner starts hidden; only REFRESHING shows it.
        mProgress.setVisibility(View.GONE);
        icon.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLayout.addView(icon);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(mHeight / 4, 0, 0, 0);
        mTips = new TextView(context);
        mTips.setTextColor(Color.GRAY);
        texts.addView(mTips);
        mLastUpdate = new TextView(context);
        mLastUpdate.setTextColor(Color.GRAY);
        // Stays hidden until PullDownScrollView.finishRefresh fills it and makes it visible after
        // the first refresh.
        mLastUpdate.setVisibility(View.GONE);
        texts.addView(mLastUpdate);
        mLayout.addView(texts);

        // Sets the initial tip text and icons. It matches PullDownScrollView's starting mState of
        // DONE, so the first real state change is still reported.
        changeElasticState(DONE, true);
    }

    @Override
    public View getElasticLayout() {
        return mLayout;
    }

    @Override
    public void changeElasticState(int which, boolean isHeader) {
        // isHeader picks the pull or push wording; PullDownScrollView always passes true.
        String pull = isHeader ? "下拉" : "上拉";
        switch (which) {
            case RELEASE_To_REFRESH:
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                // 箭头转向上，保持在结束位置
                RotateAnimation up = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                up.setDuration(200);
                up.setFillAfter(true);
                startAnimation(up);
                setTips("松开刷新");
                break;
            case PULL_To_REFRESH:
                // Dropping back below the threshold clears the rotation, so the arrow snaps back
                // to pointing down.
                clearAnimation();
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                setTips(pull + "刷新");
                break;
            case REFRESHING:
                clearAnimation();
                // While refreshing, the spinner takes the arrow's place in the shared frame.
                showArrow(View.GONE);
                showProgressBar(View.VISIBLE);
                setTips("正在刷新...");
                break;
            case DONE:
                clearAnimation();
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                setTips(pull + "刷新");
                break;
        }
    }

    @Override
    public int getElasticHeight() {
        return mHeight;
    }

    @Override
    public void clearAnimation() {
        mArrow.clearAnimation();
    }

    @Override
    public void startAnimation(Animation animation) {
        mArrow.startAnimation(animation);
    }

    @Override
    public void setTips(String tips) {
        mTips.setText(tips);
    }

    @Override
    public void setLastUpdateText(String time) {
        mLastUpdate.setText(time);
    }

    @Override
    public void showProgressBar(int var) {
        mProgress.setVisibility(var);
    }

    @Override
    public void showArrow(int var) {
        mArrow.setVisibility(var);
    }

    @Override
    public void showLastUpdate(int var) {
        mLastUpdate.setVisibility(var);
    }
}
