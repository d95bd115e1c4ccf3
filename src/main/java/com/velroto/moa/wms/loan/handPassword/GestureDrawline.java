/*
 * Draws the 3x3 gesture grid and turns a touch path into a digit code. handleTouch drives the
 * state: down clears and starts, move adds points hit along the way, and up finishes. Cancel
 * discards the path. The state in pointState, selected, drawing and moveX/moveY is shared with
 * onDraw, which draws lines, a trailing line to the finger and the circles. finishInput chooses
 * between set mode and verify mode. clearDrawlineState, directly or after a delay, resets
 * everything for the next attempt.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的绘制层：3x3 个点平均分布在视图内（每格中心一个点），
 * 手指按下、移动经过的点依次选中并连线，抬起时得到密码串（点的编号 "1".."9"，从左上角按行编号）。
 * 设置模式把密码交给 onGestureCodeInput；校验模式与原密码比较后回调 checkedSuccess / checkedFail。
 */
public class GestureDrawline extends View {

    /**
     * 手势回调
     */
    public interface GestureCallBack {
        /**
         * 设置模式：一次绘制完成
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验模式：密码正确
         */
        void checkedSuccess(String res);

        /**
         * 校验模式：密码错误
         */
        void checkedFail(String res);
    }

    private boolean isVerify;// 是否校验模式
    private String passWord;// 校验用的原密码
    private GestureCallBack callBack;

    /**
     * Indexed 0..8 row by row; the values are normal, selected or wrong.
     */
    private int[] pointState = new int[9];// 每个点的状态，见 Constants
    /**
     * Order of selection, which gives the code order; each point appears at most once.
     */
    private List<Integer> selected = new ArrayList<Integer>();// 已选中的点（按顺序）
    private boolean drawing = false;// 手指是否按下
    private float moveX, moveY;// 手指当前位置

    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 等待清除的任务（clearDrawlineState 延时清除时）
     */
    private Runnable clearRunnable = null;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        linePaint.setStyle(Paint.Style.STROKE);
        // A 6 dp line width, converted to pixels.
        linePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    // 第 index 个点（0..8）的中心
    private float centerX(int index) {
        // Column is index % 3. For example, with a width of 900, index 5 sits in column 2, so x is
        // 300 * 2.5 = 750.
        return getWidth() / 3f * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        // Row is index / 3; for example, with a height of 900, index 5 sits in row 1, so y is 300
        // * 1.5 = 450.
        return getHeight() / 3f * (index / 3 + 0.5f);
    }

    // 点的半径：格子短边的 0.3
    private float radius() {
        // For example, a 900 by 900 view gives cells of 300, so the radius is 90.
        return Math.min(getWidth(), getHeight()) / 3f * 0.3f;
    }

    /**
     * 手指所在的点，没有返回 -1（命中范围比画出的点稍大）
     */
    private int pointAt(float x, float y) {
        // Hit radius is 1.3 times the drawn radius, 117 for a 900 px view; the first point within
        // range wins.
        float r = radius() * 1.3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    private void selectAt(float x, float y) {
        int index = pointAt(x, y);
        // A point already in the path is skipped, so crossing it again adds nothing.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
            pointState[index] = Constants.POINT_STATE_SELECTED;
        }
    }

    /**
     * 当前选中的点组成的密码串
     */
    private String getCode() {
        StringBuilder sb = new StringBuilder();
        for (int index : selected) {
            // Each digit is the index plus 1; for example, the top row left to right and then the
            // centre, indexes 0, 1, 2, 4, gives "1235".
            sb.append(index + 1);
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * 处理触摸：GestureContentView 把自己收到的事件也交给这里（坐标相同）
     */
    boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 上一次的图案还在等待清除时，开始新的绘制前立即清除
                if (clearRunnable != null) {
                    removeCallbacks(clearRunnable);
                    clearRunnable = null;
                }
                clearState();
                drawing = true;
                moveX = event.getX();
                moveY = event.getY();
                selectAt(moveX, moveY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Move and up events without a preceding down are ignored.
                if (!drawing) {
                    break;
                }
                // Batched historical positions are checked as well, so a fast swipe still picks up
                // points it passed between two events.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    selectAt(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                moveX = event.getX();
                moveY = event.getY();
                selectAt(moveX, moveY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    break;
                }
                selectAt(event.getX(), event.getY());
                drawing = false;
                invalidate();
                // 一个点都没有连上时不算一次输入
                if (selected.size() > 0) {
                    finishInput();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel wipes the path without any callback.
                drawing = false;
                clearState();
                invalidate();
                break;
        }
        return true;
    }

    private void finishInput() {
        String code = getCode();
        if (isVerify) {
            // Exact string match; a null stored password never matches, so the attempt is reported
            // as a failure.
            if (code.equals(passWord)) {
                callBack.checkedSuccess(code);
            } else {
                // 错误时点和线变红，直到清除
                for (int index : selected) {
                    pointState[index] = Constants.POINT_STATE_WRONG;
                }
                invalidate();
                callBack.checkedFail(code);
            }
        } else {
            // Set mode hands over every non-empty code, however short; length checks are left to
            // the callback.
            callBack.onGestureCodeInput(code);
        }
    }

    private void clearState() {
        selected.clear();
        for (int i = 0; i < 9; i++) {
            pointState[i] = Constants.POINT_STATE_NORMAL;
        }
    }

    /**
     * 清除绘制的点和线，delayTime 毫秒后清除（0 立即清除）
     */
    public void clearDrawlineState(long delayTime) {
        // Only the latest clear request stays pending.
        if (clearRunnable != null) {
            removeCallbacks(clearRunnable);
            clearRunnable = null;
        }
        if (delayTime <= 0) {
            drawing = false;
            clearState();
            invalidate();
            return;
        }
        clearRunnable = new Runnable() {
            @Override
            public void run() {
                // Reset first so a later down event does not try to remove an already finished
                // task.
                clearRunnable = null;
                drawing = false;
                clearState();
                invalidate();
            }
        };
        postDelayed(clearRunnable, delayTime);
    }

    private int colorOf(int state) {
        switch (state) {
            case Constants.POINT_STATE_SELECTED:
                return Color.parseColor("#2F7CF6");
            case Constants.POINT_STATE_WRONG:
                return Color.parseColor("#C70C1E");
            default:
                return Color.parseColor("#CCCCCC");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 连线
        boolean wrong = selected.size() > 0 && pointState[selected.get(0)] == Constants.POINT_STATE_WRONG;
        linePaint.setColor(colorOf(wrong ? Constants.POINT_STATE_WRONG : Constants.POINT_STATE_SELECTED));
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        // While the finger is down, a trailing line runs from the last point to the finger's
        // position.
        if (drawing && selected.size() > 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), moveX, moveY, linePaint);
        }
        // 点：外圈 + 选中时的实心圆
        float r = radius();
        for (int i = 0; i < 9; i++) {
            pointPaint.setColor(colorOf(pointState[i]));
            pointPaint.setStyle(Paint.Style.STROKE);
            // The ring's width scales with the point radius, 9 px when the radius is 90.
            pointPaint.setStrokeWidth(r / 10f);
            canvas.drawCircle(centerX(i), centerY(i), r, pointPaint);
            if (pointState[i] != Constants.POINT_STATE_NORMAL) {
                pointPaint.setStyle(Paint.Style.FILL);
                // Selected or wrong points also get a solid centre a third of the radius, 30 px
                // when the radius is 90.
                canvas.drawCircle(centerX(i), centerY(i), r / 3f, pointPaint);
            }
        }
    }
}
