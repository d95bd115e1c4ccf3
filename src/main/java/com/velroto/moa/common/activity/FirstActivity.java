/*
 * Startup screen that decides where the user lands after launch. On first launch, per the stored
 * first-in flag, it shows the privacy dialog, then opens WelcomeActivity for a result;
 * onActivityResult clears the flag, checks storage permissions and then continues into initview().
 * initview() either runs an asynchronous auto-login, whose success is posted as message 0 to the
 * handler that opens MainActivity or LoginActivity, or, when offline, picks the screen from
 * whether any UserLoginInfo rows are cached locally. Every path ends by starting another activity
 * and finishing this one.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.http.BaseConfig;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.requestresult.SetPermissions;
import com.velroto.moa.util.widget.PrivacyPolicyDialog;

import java.util.List;
import java.util.Map;

public class FirstActivity extends BaseActivity {

    /**
     * Holds the stored first-launch flag once init() reads it; the true default only matters
     * before that read.
     */
    boolean isFirstIn = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                Object ret_code = resultMap.get("ret_code");
                // "000" is the success code; any other value, including a missing one (null),
                // sends the user to the login screen instead.
                if ("000".equals(ret_code)) {
                    Map<String, Object> ret_data = (Map<String, Object>) resultMap.get("ret_data");
                    // The "" + concatenation stores a missing personnel_state as the text "null"
                    // rather than failing.
                    MySharedPreferences.getInstance(FirstActivity.this).setPersonnelState("" + ret_data.get("personnel_state"));
                    Intent intent = new Intent();
                    intent.setClass(FirstActivity.this, MainActivity.class);
                    // Only this online path passes resetConnSate; the offline path in initview()
                    // starts MainActivity without it.
                    intent.putExtra("resetConnSate", "1");
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接结束，不重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // On every normal start, the stored user name is copied into the notice id before any
        // login runs.
        String uname = MySharedPreferences.getInstance(this).getUname();
        MySharedPreferences.getInstance(this).setNoticeId(uname);

        // Runs before init(), so this setup happens before any login request that initview()
        // issues.
        BaseConfig.Config();

        init();
    }

    private void init() {
        isFirstIn = MySharedPreferences.getInstance(this).getIsFirstIn();
        if (isFirstIn) {
            // The flag is not cleared here; it is cleared only once WelcomeActivity returns, so a
            // launch abandoned at the dialog shows the dialog again next time.
            new PrivacyPolicyDialog(this).showPrivacyPolicyDialog(new PopUpWindowCallBack() {
                @Override
                public void select(int flag) {
                    // The flag passed to select() is ignored: any choice in the dialog opens
                    // WelcomeActivity with request code 500, which onActivityResult handles.
                    Intent intent = new Intent(FirstActivity.this, WelcomeActivity.class);
                    startActivityForResult(intent, 500);
                }
            });
        } else {
            MySharedPreferences.getInstance(this).setIsFirstIn(false);
            initview();
        }
    }

    public void initview() {
        // Online, the server decides through auto-login; offline, the decision rests on the
        // locally cached login rows.
        if (CommonUtils.isNetWorkConnected()) {
            checkLogin();
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
            if (!CommonUtils.isEmpty("")) {
                CrashReport.initCrashReport(this, "", false);
            }
        } else {
            // LoginActivity.saveUserLoginInfo writes these rows after a login with auto-login
            // enabled, and LoginActivity.onCreate deletes them, so a count above zero means a
            // saved session exists.
            int count = DataBaseUtil.queryAllData(UserLoginInfo.class).size();
            if (count > 0) {
                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                finish();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Because of the ||, any result from the request-500 launch passes regardless of its
        // result code, and result code 800 passes for any request.
        if (requestCode == 500 || resultCode == 800) {

            MySharedPreferences.getInstance(this).setIsFirstIn(false);
            // requestPermissions is inherited from BaseActivity; only when every storage
            // permission is granted does the app continue and start JPush.
            if (requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseStoragePermissions)) {
                initview();
                Log.d("setJPush:", "启用JPush服务");
                JPushInterface.setDebugMode(false);
                JPushInterface.init(this);
            } else {
                // The denied permissions are turned into display names and shown with the
                // explanation text, and the request is re-issued under
                // PermissionsUtils.codeStorage.
                List<String> deniedList = requestPermissions.checkPermissionDenied(this, PermissionsUtils.BaseStoragePermissions);
                String permission_name = PermissionsUtils.getInstance().getPermissionNames(deniedList);
                String content = "示例应用请求以上权限用于保存临时文件及图片缓存信息。";
                SetPermissions.openAppPurposeDetails(this, permission_name, PermissionsUtils.BaseStoragePermissions, content + PermissionsUtils.PermissionTip2, PermissionsUtils.codeStorage, false);
            }
        }
    }

    private void checkLogin() {
        //刚刚打开APP 就执行这个
        HttpUtil.asyncAutoLogin(new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // The handler acts only on what == 0, so the code is set before the message is
                // forwarded.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 1);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_first;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues startup and starts JPush whatever the grant results were.
        initview();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
}
