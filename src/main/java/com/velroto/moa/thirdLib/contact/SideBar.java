/*
 * Draws the full index column, each row as text or, for rows 0 and 1, as a small icon, and marks
 * the selected row with a blue circle plus white text or the selected icon variant.
 * dispatchTouchEvent maps a touch's y coordinate to a row, updates choose, tells the listener and
 * redraws. setRightPattern sets the same choose from outside without notifying anyone. onDraw
 * recomputes the cached size fields on each pass, and getFontHeight sizes both the icons and the
 * circle's vertical offset.
 */
package com.velroto.moa.thirdLib.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velroto.moa.R;
import com.velroto.moa.util.DisplayUtils;

import java.util.Arrays;

/**
 * 右侧字母栏
 */
public class SideBar extends View {
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Same order as CircleView.letters. It must stay sorted for binarySearch, and the touch index c
     * maps straight into it. Indices 0 and 1 are drawn as icons, not text.
     */
    public static String[] letters = {"?", "@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * -1 matches no row, so no circle is drawn until a touch or setRightPattern picks one; each
     * new touch row is compared against it to suppress repeat callbacks.
     */
    private int choose = -1;// 被选中
    private String letter = "";
    private Paint paint = new Paint();
    /**
     * Fills the selection circle and is the paint measured for fontHeight; initView sets its
     * colour once.
     */
    private Paint paint1 = new Paint();

    float xPos = 0;
    float yPos = 0;
    private int height = 0;
    private int width = 0;
    private int singleHeight = 0;
    private int fontHeight = 0;

    public SideBar(Context context) {
        super(context);
        initView();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化选中背景圆的画笔
     */
    private void initView() {
        paint1.setColor(Color.parseColor("#0084E8")); // 设置绘制文字的颜色
        paint1.setTypeface(Typeface.DEFAULT_BOLD);
        paint1.setAntiAlias(true); // 设置画笔的锯齿效果
    }

    @Override
    protected void onDraw(Canvas canvas) {
        height = getHeight();
        width = getWidth();
        // 5dp is held back and the rest divided by 28 with integer division; e.g. a 1405px view
        // where 5dp is 15px gives 1390 / 28 = 49px rows.
        singleHeight = (height - DisplayUtils.dip2px(getContext(), 5)) / letters.length;// 获取每一个字母的高度
        fontHeight = getFontHeight();

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#000000"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            xPos = width / 2 - paint.measureText(letters[i]) / 2;// 计算居中绘制字母X位置
            yPos = singleHeight * i + singleHeight;// 计算居中绘制字母Y位置
            // 选中的状态
            if (i == choose) {

                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true);
                paint.setTextSize(22);

                // The circle, radius half a row, is centred horizontally and raised half a font
                // height above the row's bottom edge so it sits behind the glyph.
                canvas.drawCircle(width / 2, singleHeight * (i + 1) - fontHeight / 2, singleHeight / 2, paint1);

                if (i == 1) {
                    Bitmap icon_select = ((BitmapDrawable) getResources().getDrawable(R.drawable.hot_line_small_icon_selected)).getBitmap();//服务热线标记点击图片
                    // The icon box is about fontHeight - 2 wide, centred horizontally, and runs
                    // from fontHeight + 1 above the row's bottom edge to 1px below it.
                    canvas.drawBitmap(icon_select, null, new RectF((width - fontHeight + 2) / 2, singleHeight * (i + 1) - fontHeight - 1,
                            (width + fontHeight - 2) / 2, singleHeight * (i + 1) + 1), null);
                } else if (i == 0) {
                    Bitmap icon_select = ((BitmapDrawable) getResources().getDrawable(R.drawable.top_selected)).getBitmap();//常用联系人标记点击图片
                    canvas.drawBitmap(icon_select, null, new RectF((width - fontHeight + 2) / 2, singleHeight * (i + 1) - fontHeight - 1,
                            (width + fontHeight - 2) / 2, singleHeight * (i + 1) + 1), null);
                } else {
                    canvas.drawText(letters[i], xPos, yPos, paint);
                }

            } else {
                if (i == 0) {
                    Bitmap icon_noSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.top_unselected)).getBitmap();//常用联系人标记未点击图片
                    canvas.drawBitmap(icon_noSelect, null, new RectF((width - fontHeight + 2) / 2, singleHeight * (i + 1) - fontHeight - 1,
                            (width + fontHeight - 2) / 2, singleHeight * (i + 1) + 1), null);
                } else if (i == 1) {
                    Bitmap icon_noSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.hot_line_small_icon_unselected)).getBitmap();//服务热线标记未点击图片
                    canvas.drawBitmap(icon_noSelect, null, new RectF((width - fontHeight + 2) / 2, singleHeight * (i + 1) - fontHeight - 1,
                            (width + fontHeight - 2) / 2, singleHeight * (i + 1) + 1), null);
                } else {
                    canvas.drawText(letters[i], xPos, yPos, paint);
                }
            }
            // Reset per row so the white colour, size 22 and fake bold of a selected row do not
            // carry into the next; the loop top reapplies the normal values.
            paint.reset();// 重置画笔
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // The row is the touch's share of the full height times 28; e.g. y = 350 on a 1400px view
        // gives 350 / 1400 * 28 = 7, which is "F". Touches at or below the bottom edge, or more
        // than a row above the top, give indices outside the array and are dropped below.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            // On lift only onTouchUp fires; choose is kept, so the circle stays on the last row.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp();
                }
                break;
            // Every other action, including down, move and cancel, goes through the row check.
            default:
                // Fires only when the row changes, so dragging within one row reports it once.
                // Rows outside 0..letters.length-1 are ignored.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[c]);
                        }

                        choose = c;
                        letter = letters[c];

                        invalidate();
                    }
                }

                break;
        }
        // Returning true claims the whole gesture, so later moves and the final up keep arriving
        // here.
        return true;
    }


    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * Selects the row equal to name without calling the listener; empty names and names not found
     * leave choose unchanged.
     */
    public void setRightPattern(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            int k = Arrays.binarySearch(letters, name);
            if (k >= 0 && k < letters.length) {
                choose = k;
                invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 函数获取背景区域的高度
     */
    private int getFontHeight() {
        Paint.FontMetrics fm = paint1.getFontMetrics();
        // Distance from the top of the tallest glyph to the descent, rounded up plus 2px, at
        // paint1's text size, which this class never sets.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }


    /**
     * 点击右侧侧边栏的字母回调接口
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        /**
         * Called on every ACTION_UP, whether or not a row change was reported.
         */
        void onTouchUp();
    }
}
