/*
 * Draws mCount dots of 3 dp radius with 8 dp gaps, centered horizontally, with the dot at mCurrent
 * highlighted. Both setters only store their value and invalidate.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示器：一排居中的小圆点，当前页的点为蓝色，其余为灰色。
 */
public class IndicatorView extends View {

    private int mCount = 0;
    private int mCurrent = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setIndicatorCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setCurrentIndicator(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is one diameter plus one gap, which is 14 dp. The width takes the
        // space the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRadius * 2 + mGap), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mRadius * 2 + mGap;
        // The row of dots is count*step minus the trailing gap wide. Example at density 1 with 3
        // dots: step is 14 and the row is 34 wide, so on a 100 px view the first center sits at 33
        // + 3 = 36.
        float x = (getWidth() - (mCount * step - mGap)) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // An mCurrent outside 0 to mCount-1 leaves every dot gray.
            mPaint.setColor(i == mCurrent ? Color.parseColor("#2F7CF6") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
