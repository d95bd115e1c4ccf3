/*
 * Lets the user draw a new gesture twice and, when both drawings match, saves it on the server and
 * locally. The drawing view reports each finished gesture to onGestureCodeInput. That callback
 * rejects short gestures, keeps the first drawing, shows it on the indicator and compares the
 * second drawing against it. A match calls savePassword, whose reply reaches the handler. Only a
 * "000" reply sets the local enable flag to "1", stores the hand word from the request map and
 * closes the screen.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手势密码
 */
@SuppressLint("ShowToast")
public class GestureEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 手势图案指示器
     */
    private LockIndicator mLockIndicator;
    /**
     * 重设按钮
     */
    private TextView mTextReset;
    // 解锁界面相关控件
    private TextView mTextTip;// 顶部提示
    private FrameLayout mGestureContainer;// 手势容器
    private GestureContentView mGestureContentView;// 手势内容界面

    // 相关变量
    // 是不是第一次输入密码，第一次的话需要重新输入
    private boolean mIsFirstInput = true;
    // 第一次输入的密码
    private String mFirstPassword = null;

    /**
     * Parsed reply of the last save request.
     */
    private Map<String, Object> maps = null;
    /**
     * Request body of the last save; the handler reads hand_word from it, so it must still hold
     * the pattern that was sent.
     */
    private Map<String, Object> send = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                maps = CommonUtils.handleMsg(msg.obj + "", Map.class);
                if ("000".equals(maps.get("ret_code"))) {
                    ToastUtils.getInstance(GestureEditActivity.this).showLongToast("设置成功");
                    MySharedPreferences.getInstance(GestureEditActivity.this).setSpEnableFlag("1");
                    MySharedPreferences.getInstance(GestureEditActivity.this).setSpHandWord(send.get("hand_word") + "");
                    finish();
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.wms_activity_gesture_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置手势密码");
        setUpViews();
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        mTextReset = (TextView) findViewById(R.id.text_reset);
        mTextReset.setClickable(false);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // An empty code or one shorter than four characters is refused, so a code of
                // length 3 fails. Returning here skips the mIsFirstInput update, so a short first
                // drawing still leaves the next one as the first attempt.
                if (!isInputPassValidate(inputCode)) {
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>最少连接4个点, 请重新输入</font>"));
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }
                // First valid drawing: remember it, show it on the indicator and ask for it again.
                if (mIsFirstInput) {
                    mFirstPassword = inputCode;
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    mTextTip.setText(getString(R.string.setup_gesture_pattern_again));
                } else {
                    // After a mismatch, mFirstPassword is kept and mIsFirstInput stays false, so
                    // each retry is compared with the same first drawing.
                    if (inputCode.equals(mFirstPassword)) {
                        mGestureContentView.clearDrawlineState(0L);
                        savePassword(inputCode);
                    } else {
                        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        // 保持绘制的线，1.3秒后清除
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                }
                // Set after every valid drawing and never reset here, so the first drawing can
                // only be replaced by leaving the screen.
                mIsFirstInput = false;
            }

            @Override
            public void checkedSuccess(String res) {
            }

            @Override
            public void checkedFail(String res) {
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator empty.
        updateCodeList("");
    }

    private void savePassword(String inputCode) {
        // Posts enable_flag "1" with the drawn pattern; onSuccess forwards return_msg to the
        // handler as message 0. Local preferences change only in the handler, after a "000" reply.
        send = new HashMap<String, Object>();
        send.put("enable_flag", "1");
        send.put("hand_word", inputCode);
        HttpUtil.asyncPostMsg("ioa/handWord.do", null,
                send, new HttpCallbackImpl() {
                    @Override
                    public void onSuccess(Map<String, Object> resultMaps) {
                        Object obj = resultMaps.get("return_msg");
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = obj + "";
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * 更新指示器图案
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    /**
     * 检查输入的password是否符合要求
     */
    private boolean isInputPassValidate(String inputPassword) {
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

}
