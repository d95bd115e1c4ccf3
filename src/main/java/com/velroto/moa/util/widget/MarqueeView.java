/*
 * A ViewFlipper that shows one notice title per row and flips upward every 3 seconds with
 * half-second slides. startWithList stops flipping, replaces all rows with one single-line title
 * row per map, and restarts flipping only for more than one row. Each row's click handler reports
 * its own index and view.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 公告跑马灯：每条公告一行标题，每隔几秒向上翻到下一条；点击当前行回调 OnItemClickListener。
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        /** position 是该条在 startWithList 列表中的下标，itemView 是该行 */
        void onItemClick(int position, LinearLayout itemView);
    }

    /**
     * 公告标题所在的键。ioa/getNoticeList.do 的 noticeList 里除 view_url 外的字段名未确认，
     * 这里按标题取名，服务端字段不同时改这里。
     */
    public static final String TITLE_KEY = "notice_title";

    /**
     * Time between flips, in milliseconds. ANIM_DURATION is the length of each slide, also in
     * milliseconds.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private OnItemClickListener mListener;

    public MarqueeView(Context context) {
        super(context);
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(INTERVAL);
        // 新的一条从下方进入，旧的一条向上移出
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** 用公告列表重建各行，多于一条时开始翻动 */
    public void startWithList(List<Map<String, Object>> list) {
        // Stopping and clearing first lets repeated calls replace the rows instead of stacking
        // them.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // A final local gives each click handler its own index instead of the shared loop
            // counter.
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(getContext());
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(Color.parseColor("#333333"));
            title.setText(CommonUtils.getO(list.get(i), TITLE_KEY));
            item.addView(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The cast holds because v is the LinearLayout this listener was attached
                        // to.
                        mListener.onItemClick(position, (LinearLayout) v);
                    }
                }
            });
            addView(item);
        }
        // Zero or one row never flips. An empty list leaves the view blank.
        if (list.size() > 1) {
            startFlipping();
        }
    }
}
