/*
 * Checks a drawn gesture against a password passed in the intent, then acts according to an intent
 * code. The drawing view does the comparison and calls checkedSuccess or checkedFail. On success,
 * code 1 only closes and code 3 opens GestureEditActivity. Code 4 posts a request to turn the
 * gesture off, and a "000" reply clears the local flag and hand word and closes the screen. A
 * failed check shows a shaking red tip and keeps the line for 1.3 seconds. The forget link opens
 * ForgetDialog. With code 1 the back button is hidden and the back key opens the home screen.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手势密码校验界面
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the mode code; HandPasswordSelectActivity sends 3 to change the gesture
     * and 4 to turn it off.
     */
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    private LockIndicator mLockIndicator;// 手势图案控件
    private TextView mTextForget;// 忘记按钮
    private ImageView head_back;//返回键

    private FrameLayout gesture_container_verify;// 手势容器
    private GestureContentView mGestureContentView;// 手势内容界面

    private Map<String, Object> maps = null;
    private Map<String, Object> send = null;
    private SharedPreferences sprefs;
    private TextView text_tip_verify;

    /**
     * Stays 0 when the extra is missing; a code other than 1, 3 or 4 only clears the lines after a
     * successful check.
     */
    private int mParamIntentCode = 0;
    /**
     * The expected gesture, read from the "password" extra and handed to the drawing view.
     */
    private String password;

    @Override
    protected int getContentViewId() {
        return R.layout.wms_activity_gesture_verify;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                maps = CommonUtils.handleMsg(msg.obj + "", Map.class);
                if ("000".equals(maps.get("ret_code"))) {
                    MySharedPreferences.getInstance(GestureVerifyActivity.this).setSpEnableFlag("0");
                    MySharedPreferences.getInstance(GestureVerifyActivity.this).setSpHandWord("");
                    finish();
                } else {
                    showToast_Bottom("删除手势密码失败");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the views are set up, because the tip text, the back button and
        // the later callbacks depend on mParamIntentCode.
        ObtainExtraData();
        setTitle("校验手势密码");
        mLockIndicator = (LockIndicator) findViewById(R.id.gesture_lock_indicator);
        gesture_container_verify = (FrameLayout) findViewById(R.id.gesture_container_verify);
        text_tip_verify = (TextView) findViewById(R.id.text_tip_verify);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        // Code 1 hides the back arrow, and onKeyDown sends the back key to the home screen instead
        // of closing this screen.
        if (mParamIntentCode == 1) {
            head_back = (ImageView) findViewById(R.id.head_back);
            head_back.setVisibility(View.INVISIBLE);
            text_tip_verify.setVisibility(View.VISIBLE);
            text_tip_verify.setText("输入手势密码！");
        } else if (mParamIntentCode == 3 || mParamIntentCode == 4) {
            text_tip_verify.setVisibility(View.VISIBLE);
            text_tip_verify.setText("请输入原始手势密码！");
        }
        setUpViews();
        setUpListeners();
    }

    /**
     * @category 获得外部传递来的数据
     */
    private void ObtainExtraData() {
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
        password = getIntent().getStringExtra("password");
    }

    /**
     * 创建手势密码视图
     */
    private void setUpViews() {
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true, password, new GestureDrawline.GestureCallBack() {
            @SuppressLint("ShowToast")
            @Override
            public void checkedSuccess(String res) {
                // Shows the matched gesture on the indicator before acting on the code.
                updateCodeList(res);
                mGestureContentView.clearDrawlineState(0);
                switch (mParamIntentCode) {
                    case 1:
                        finish();
                        break;

                    case 3:
                        // Code 3 replaces this screen with the edit screen, so going back from
                        // there does not return here.
                        Intent intent = new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 4:
                        // Code 4 keeps the screen open until the close reply arrives; finish
                        // happens in the handler, and only on "000".
                        closeHand();
                        break;
                }
            }

            @Override
            public void checkedFail(String res) {
                // 更新指示器和提示信息
                updateCodeList(res);
                // The wrong line stays visible for 1300 ms before it is cleared.
                mGestureContentView.clearDrawlineState(1300L);
                text_tip_verify.setVisibility(View.VISIBLE);
                text_tip_verify.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));

                // 左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                text_tip_verify.startAnimation(shakeAnimation);
            }

            @Override
            public void onGestureCodeInput(String inputCode) {
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(gesture_container_verify);

        updateCodeList("");
    }

    /**
     * 功能描述：忘记手势密码后的操作
     */
    private void setUpListeners() {
        mTextForget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_forget_gesture) {
            // Confirming this dialog turns the gesture off on the server and, on success, logs out
            // and replaces this activity with LoginActivity.
            ForgetDialog dialog = new ForgetDialog(GestureVerifyActivity.this, "忘记手势密码，需重新登录");
            dialog.showDialog();
        }
    }

    /**
     * 关闭手势密码
     */
    private void closeHand() {
        // Same request as ForgetDialog's close call, but on success this screen only clears the
        // gesture and does not log out.
        send = new HashMap<String, Object>();
        send.put("enable_flag", "0");
        send.put("hand_word", "");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With code 1, ACTION_MAIN with CATEGORY_HOME shows the launcher while this activity stays
        // in the task; with other codes the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mParamIntentCode == 1) {
                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.addCategory(Intent.CATEGORY_HOME);

                startActivity(intent);
            } else {
                finish();
            }
        }
        return false;
    }
}
