/*
 * Contract for the header or footer view of a pull-down elastic list: it exposes its layout and
 * height, switches among four numbered states, and lets callers animate it and show or hide its
 * tips, timestamp, arrow and progress bar.
 */
package com.velroto.moa.thirdLib.PullDownSV;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
    static final int PULL_To_REFRESH = 1;
    static final int RELEASE_To_REFRESH = 0;
    static final int REFRESHING = 2;
    static final int DONE = 3;

    View getElasticLayout();

    void changeElasticState(int which, boolean isHeader);

    int getElasticHeight();

    void clearAnimation();

    void startAnimation(Animation animation);

    void setTips(String tips);

    void setLastUpdateText(String time);

    void showProgressBar(int var);

    void showArrow(int var);

    void showLastUpdate(int var);

}
