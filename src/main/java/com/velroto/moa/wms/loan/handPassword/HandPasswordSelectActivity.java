/*
 * Settings page for the gesture password, with a switch to turn it on or off and change and forget
 * rows that are shown only while it is on. State is read again from preferences on every resume,
 * so after the edit or verify screen returns, the switch and rows show what was actually saved.
 * Turning the switch on opens GestureEditActivity. Turning it off opens GestureVerifyActivity with
 * the stored password and code 4, and the change row does the same with code 3. The forget row
 * opens ForgetDialog.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.widget.HDSwitchButton;

public class HandPasswordSelectActivity extends BaseActivity {
    private RelativeLayout hand_password_update, hand_password_forget;
    private HDSwitchButton mButton;
    private String password, back_home;
    /**
     * Copy of the stored enable flag from the last resume; the switch listener compares against
     * it, so only a real change opens another screen.
     */
    private Boolean handPasswordEnabled = false;

    @Override
    protected int getContentViewId() {
        return R.layout.wms_activity_hand_password_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手势密码");
        hand_password_update = (RelativeLayout) findViewById(R.id.hand_password_update);
        hand_password_forget = (RelativeLayout) findViewById(R.id.hand_password_forget);
        mButton = (HDSwitchButton) findViewById(R.id.hand_password_select_mTogBtn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Init();
    }

    /**
     * Runs on every onResume, setting the listeners again each time.
     */
    private void Init() {
        hand_password_update.setVisibility(View.GONE);
        hand_password_forget.setVisibility(View.GONE);
        // Only the stored value "1" counts as enabled; any other value reads as off.
        handPasswordEnabled = MySharedPreferences.getInstance(HandPasswordSelectActivity.this).getSpEnableFlag().equals("1");
        password = MySharedPreferences.getInstance(HandPasswordSelectActivity.this).getSpHandWord();
        if (handPasswordEnabled) {
            mButton.setChecked(true);
            hand_password_update.setVisibility(View.VISIBLE);
            hand_password_forget.setVisibility(View.VISIBLE);
        } else {
            mButton.setChecked(false);
            hand_password_update.setVisibility(View.GONE);
            hand_password_forget.setVisibility(View.GONE);
        }
        // The switch writes nothing itself; if the user backs out of the edit or verify screen,
        // the next resume sets it again from preferences.
        mButton.setOnCheckedChangeListener(new HDSwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(HDSwitchButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (!handPasswordEnabled) {
                        Intent intent = new Intent(HandPasswordSelectActivity.this, GestureEditActivity.class);
                        intent.putExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 2);
                        startActivity(intent);
                    }
                } else {
                    if (handPasswordEnabled) {
                        Intent intent = new Intent(HandPasswordSelectActivity.this, GestureVerifyActivity.class);
                        // Code 4 makes the verify screen turn the gesture off after a correct
                        // drawing.
                        intent.putExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 4);
                        intent.putExtra("password", password);
                        startActivity(intent);
                    }
                }
            }
        });

        hand_password_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HandPasswordSelectActivity.this, GestureVerifyActivity.class);
                // Code 3 makes the verify screen open the edit screen after a correct drawing.
                intent.putExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 3);
                intent.putExtra("password", password);
                startActivity(intent);
            }
        });

        hand_password_forget.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View view) {
                ForgetDialog forgetDialog =
                        new ForgetDialog(HandPasswordSelectActivity.this, "忘记手势密码，需重新登录");
                forgetDialog.showDialog();

            }
        });
        // A stored save-home flag of "1" closes this page as soon as it resumes; onActivityResult
        // sets that flag when request 100 ends with result 0.
        back_home = MySharedPreferences.getInstance(HandPasswordSelectActivity.this).getSaveHome();
        if (back_home.equals("1")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        if (requestCode == 100 && resultCode == 0) {
            MySharedPreferences.getInstance(HandPasswordSelectActivity.this).setSaveHome("1");
            finish();
        }
    }
}
