/*
 * A TextView whose setMText switches to the simple break strategy before setting the text, so each
 * line is filled as far as it goes before breaking.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示较长的中英文混排文字（如多个“姓名+工号”）：setMText 用简单（贪心）断行设置文字，
 * 每行尽量排满再换行。
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMText(CharSequence text) {
        // The strategy stays set for later plain setText calls as well.
        setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
        setText(text);
    }
}
