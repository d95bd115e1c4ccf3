/*
 * Square host for a GestureDrawline that fills it. The constructor creates the drawing layer and
 * passes the mode, password and callback through. onMeasure keeps the box as tall as it is wide
 * unless the height is limited. Touch events are intercepted here and forwarded to the layer's
 * handleTouch. clearDrawlineState only passes on to the layer.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码容器：正方形（边长取宽度），里面铺满一个 GestureDrawline。
 * 收到的触摸事件都交给 GestureDrawline 处理。
 */
public class GestureContentView extends FrameLayout {

    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否校验模式（true 与 password 比较，false 为设置密码）
     * @param password 校验用的原密码
     * @param callBack 手势回调
     */
    public GestureContentView(Context context, boolean isVerify, String password,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, password, callBack);
        // Fills this view, so both share the same coordinates and the events forwarded below need
        // no offset.
        addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置手势解锁显示到哪个布局里面
     */
    public void setParentView(ViewGroup parent) {
        // Added with WRAP_CONTENT height, which usually reaches onMeasure as AT_MOST, so the view
        // turns out square.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 清除绘制状态，delayTime 毫秒后清除（0 立即清除）
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always stays as given. For example, width 900 with an AT_MOST 1200 height
        // gives 900x900; AT_MOST 600 gives 900x600; EXACTLY 1000 gives 900x1000.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = size;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST && heightSize < size) {
            height = heightSize;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 事件都由本视图处理，再交给绘制层
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes the event to the drawing layer and returns its answer, which is always true, so
        // the whole gesture keeps arriving here.
        return gestureDrawline.handleTouch(event);
    }
}
