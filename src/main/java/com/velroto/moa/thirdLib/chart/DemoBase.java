package com.velroto.moa.thirdLib.chart;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;

/**
 * 图表页面的基类：提供图表数值文字使用的细体字体
 */
public abstract class DemoBase extends Fragment {

    // 图表数值文字字体（系统细体）
    protected Typeface tfLight = Typeface.create("sans-serif-light", Typeface.NORMAL);

}
