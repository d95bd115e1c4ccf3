/*
 * Login screen that collects a user name and password, posts them through HttpUtil.login and
 * routes the reply through a main-thread handler. A success (message 0 with ret_code "000") hides
 * the keyboard, resumes push, stores the server flags, saves user details on a background thread
 * when auto-login is on, and opens MainActivity; failures clear the password field. onCreate wipes
 * the cached UserLoginInfo rows, pre-fills the stored user name and wires the buttons and the text
 * watcher that caps the name at 6 characters. A layout-change listener watches the root view's
 * bottom edge to tell when the soft keyboard opens or closes, and shrinks or restores the logo
 * image to match.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.http.HttpMsgCallback;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/*
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnLayoutChangeListener {

    @BindView(id = R.id.user_name)
    private EditText user_name;

    @BindView(id = R.id.user_pwd)
    private EditText user_pwd;

    @BindView(id = R.id.login_btn)
    private TextView login_btn;
    @BindView(id = R.id.user_name_delete)
    private TextView user_name_delete;

    @BindView(id = R.id.imageView1)
    private ImageView imaV;
    @BindView(id = R.id.imageView2)
    private ImageView imaV2;
    @BindView(id = R.id.tv_year)
    private TextView tv_year;

    @BindView(id = R.id.tv_version)
    private TextView tv_version;

    // 根布局
    @BindView(id = R.id.ll_login_big)
    private View activityRootView;
    /**
     * Read once in onCreate; keyHeight is one third of it, e.g. 1920 px gives a threshold of 640
     * px.
     */
    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值


    /**
     * Set by login() and read later by the saveUserLoginInfo thread, so the code saved is whatever
     * was typed at the last login attempt.
     */
    private String userCode = null;
    private String userPassword = null;
    private InputMethodManager imm;

    private String alias = "";
    /**
     * Built with "" + extra, so a missing extra becomes "null" and only an explicit "1" marks an
     * account switch.
     */
    private String page = null;


    @Override
    protected void onResume() {
        // Each resume registers this activity on the root view, so onLayoutChange can react to the
        // keyboard.
        super.onResume();
        // 添加layout大小发生改变监听器
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //推送服务
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }

        //获取屏幕高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;

        // 1:是否切换账户
        page = "" + getIntent().getStringExtra("page");

        // Pre-fills the last stored user name; the delete button clears both this field and the
        // stored value.
        user_name.setText(MySharedPreferences.getInstance(this).getUname());
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
        Calendar ca = Calendar.getInstance();
        tv_year.setText("Copyright©" + ca.get(Calendar.YEAR) + "示例软件");

        tv_version.setText("V" + CommonUtils.getVersionName() + "." + CommonUtils.getVersionCode());

        // Hidden at start; the focus listener and text watcher below show it only while the name
        // field has text.
        user_name_delete.setVisibility(View.GONE);
        // 删除登录表中所有信息
        DataBaseUtil.deleteAllInfo(UserLoginInfo.class);
        // Moves the cursor to the end of the pre-filled name so typing appends.
        user_name.setSelection(user_name.getText().length());
        user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus gain the button appears only if there is text; on focus loss it is
                // always hidden.
                if (hasFocus) {
                    if (user_name.getText().toString().isEmpty() || user_name.getText().toString().equals("")) {
                    } else {
                        user_name_delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    user_name_delete.setVisibility(View.GONE);
                }
            }
        });
        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the delete button in step with the text on every edit, including the
                // clearing done by the delete button itself.
                if (editable.toString().isEmpty() || editable.toString().equals("")) {
                    user_name_delete.setVisibility(View.GONE);
                } else {
                    user_name_delete.setVisibility(View.VISIBLE);
                }
                //限制EditText用户名输入最大长度为6位
                judgeNumber(editable, user_name);
            }
        });


        // 第一种登录方法
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When CommonUtils.filter() returns true the click is dropped without calling
                // login().
                if (CommonUtils.filter()) {
                    return;
                }

                login();

            }

        });
        // 登录的第二种方法
        user_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //actionId来根据不同情况对按键识别
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (CommonUtils.filter()) {
                        return false;
                    }

                    login();
                }
                return false;
            }
        });
        // 清除EditText
        user_name_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user_name.setText("");
                // Also clears the stored name, so the next launch starts with an empty field.
                MySharedPreferences.getInstance(LoginActivity.this).setUname("");
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // "" + turns a missing code into "null", which fails the "000" check below.
                    String ret_code = "" + resultMap.get("ret_code");
                    if ("000".equals(ret_code)) {
                        // 隐藏软键盘
                        View view = getWindow().peekDecorView();
                        if (view != null) {
                            CommonUtils.hideSoftKeyboard(LoginActivity.this, view);
                        }

                        // 是否恢复推送
                        if (JPushInterface.isPushStopped(LoginActivity.this)) {
                            JPushInterface.resumePush(LoginActivity.this);
                        }
                        Map<String, Object> ret_data = (Map<String, Object>) resultMap.get("ret_data");
                        // Saving happens only when HttpUtil.is_auto_login is set; without the
                        // saved rows FirstActivity's offline path always lands on this screen.
                        if (HttpUtil.is_auto_login) {
                            saveUserLoginInfo(ret_data);
                        }
                        MySharedPreferences.getInstance(LoginActivity.this).setSpEnableFlag("" + ret_data.get("enable_flag"));

                        MySharedPreferences.getInstance(LoginActivity.this).setSpHandWord("" + ret_data.get("hand_word"));
                        // When this screen was opened for an account switch, the switch flag is
                        // recorded next to the hand_word value.
                        if ("1".equals(page)) {
                            MySharedPreferences.getInstance(LoginActivity.this).setSwitchHandWord("1");
                        }
                        MySharedPreferences.getInstance(LoginActivity.this).setPersonnelState("" + ret_data.get("personnel_state"));
                        Intent intent = new Intent();

                        intent.setClass(LoginActivity.this, MainActivity.class);
                        // MainActivity receives check_hand_word = "1" on every successful login
                        // from this screen.
                        intent.putExtra("check_hand_word", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        // A reply other than "000" only clears the password; no message is shown
                        // on this path.
                        user_pwd.setText("");
                    }
                    break;

                case 404:
                    Map<String, Object> rtTempMap = (Map<String, Object>) msg.obj;
                    // The error text is taken from the error_msg entry of the map passed to
                    // onError.
                    ToastUtils.getInstance(LoginActivity.this).showLongToast(CommonUtils.getO(rtTempMap, "error_msg"));
                    user_pwd.setText("");
                    break;

                default:


            }
        }
    };

    private void login() {
        // 1.获取用户名、密码
        userCode = user_name.getText() + "";
        userPassword = user_pwd.getText() + "";

        // Removing spaces only tests for emptiness: "  " is rejected, but a value with inner
        // spaces is sent as typed.
        if ("".equals(userCode.replaceAll(" ", ""))) {
            Toast.makeText(LoginActivity.this, "登录账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(userPassword.replaceAll(" ", ""))) {
            Toast.makeText(LoginActivity.this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name and notice id are stored before the request, so they persist even if the login
        // fails.
        MySharedPreferences.getInstance(LoginActivity.this).setUname(userCode + "");
        MySharedPreferences.getInstance(LoginActivity.this).setNoticeId(userCode + "");
        // 登录操作
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userCode);
        params.put("password", userPassword);
        HttpUtil.login("login.do", LoginActivity.this, params,
                new HttpMsgCallback() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 0;
                        handler.sendMessage(msg);

                    }

                    @Override
                    public void onError(Map<String, Object> resultMap) {
                        // Message.obtain reuses a pooled message; what = 404 routes it to the
                        // error branch of the handler.
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = resultMap;
                        handler.sendMessage(msg);
                    }
                }, 1);
    }

    /**
     * 保存账户信息
     *
     * @param data 登录返回的用户数据
     */
    private void saveUserLoginInfo(final Map data) {
        // Runs off the main thread: it deletes all cached login rows, then saves one new row built
        // from the reply, so at most one row is written per login.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // 删除登录表中所有信息
                DataBaseUtil.deleteAllInfo(UserLoginInfo.class);

                UserLoginInfo userLoginInfo = new UserLoginInfo();
                userLoginInfo.setUser_code(userCode);
                alias = (String) data.get("alias");
                // The alias from the reply is registered for push before the row is saved.
                PushUtil.setAliasAndTags(LoginActivity.this, alias, null);
                userLoginInfo.setAlias(alias);
                userLoginInfo.setParent_deptname((String) data
                        .get("parent_deptname"));
                userLoginInfo.setPersonnel_deptname((String) data
                        .get("personnel_deptname"));
                // "" + stores missing numeric fields as the text "null".
                userLoginInfo.setPersonnel_id(data.get("personnel_id") + "");
                userLoginInfo.setPersonnel_sex(data.get("personnel_sex") + "");
                userLoginInfo.setPersonnel_postname((String) data
                        .get("personnel_postname"));
                userLoginInfo.setSuperuser(data.get("superuser") + "");
                // If saving throws either of these exceptions, the trace is printed and no row is
                // stored.
                try {
                    DataBaseUtil.save(userLoginInfo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen, then closes every tracked activity through both
        // base classes; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            BaseFragmentActivity.exitAppFragment();
            BaseActivity.exitApp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the screen outside the fields hides the soft keyboard if a focused view
        // still has a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 缩放和移动
     *
     * @param img 要执行动画的图片
     */
    public void setAnimation(ImageView img) {
        // With false, each child animation keeps its own interpolator; the set shrinks the image
        // to 60% around its centre and lifts it 40 px over 300 ms, and fillAfter keeps that end
        // state.
        AnimationSet set = new AnimationSet(false);
        /*
         * 参数解释：fromX.float，开始x轴坐标 toX.float，结束x轴坐标
         * fromY.float，开始y轴坐标 toY.float，结束y轴坐标
         * pivotXType.int,缩放中心的x轴坐标表示类型
         * pivotXValue.float缩放中心的x轴坐标
         * pivotYType.int,缩放中心的y轴坐标表示类型
         * pivotYValue.float缩放中心的y轴坐标
         */
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);


        // Moves only on the y axis, from 0 to -40 px, which is upward.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -40);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);


        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);


        set.setFillAfter(true);
        img.startAnimation(set);

    }

    /**
     * 恢复移动
     *
     * @param img 要执行动画的图片
     */
    public void setAnimationBack(ImageView img) {
        AnimationSet set = new AnimationSet(false);
        // A scale from 1.0 to 1.0 with no translation; starting it replaces the shrink animation,
        // so the image returns to full size and its original position.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);

        set.addAnimation(scaleAnimation);
        set.setFillAfter(true);
        img.startAnimation(set);

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            setAnimation(imaV2);

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            setAnimationBack(imaV2);
        }

    }

    /**
     * EditText编辑框的字数限制
     *
     * @param s             用户输入的内容
     * @param shop_edit_Id  被限制的输入框
     */
    private static void judgeNumber(Editable s, final EditText shop_edit_Id) {
        // For 6 characters or fewer it returns; on the 7th, the character just before the cursor
        // is deleted, e.g. cursor at 7 removes index 6, and that edit calls afterTextChanged again
        // with 6 characters.
        char[] tempTextNumber = s.toString().toCharArray();
        // editText的光标
        int tempCursorNumber = shop_edit_Id.getSelectionStart();
        //最大输入字数为6
        if (tempTextNumber.length <= 6) {
            return;
        } else {
            s.delete(tempCursorNumber - 1, tempCursorNumber);
            return;
        }
    }
}
