package com.velroto.moa.wms.businessRelevant.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关（列表行里用）：点击切换开 / 关并回调 OnCheckedChangeListener；setChecked 只改状态，不回调。
 * 画法：圆角底条（开为蓝色、关为灰色）加一个白色圆形滑块。
 */
public class CustomSwitch extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private static final int COLOR_ON = Color.parseColor("#2F7CF6");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private boolean mChecked = false;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CustomSwitch(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.onCheckedChanged(mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 底条和滑块画在右对齐、宽高比 5:3 的区域里
        float h = getHeight();
        float w = Math.min(getWidth(), h * 5 / 3);
        float left = getWidth() - w;
        float r = h / 2;
        mRect.set(left, 0, getWidth(), h);
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        float cx = mChecked ? getWidth() - r : left + r;
        canvas.drawCircle(cx, r, r - h / 10, mPaint);
    }
}
