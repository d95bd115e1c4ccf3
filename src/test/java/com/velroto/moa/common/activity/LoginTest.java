/*
 * Exercises LoginActivity against the server inherited from Backend: a good login, a wrong
 * password, blank fields, and the automatic login on the next start. typeAndLogin builds a fresh
 * activity, fills both fields and taps the button. The tests then wait for a started intent, a
 * toast or a row in the local database. The checks cover the intent's extras, the UserLoginInfo
 * table, MySharedPreferences and the server's request log.
 */
package com.velroto.moa.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Backend {

    /**
     * Each call builds a new activity, so the two calls in the blank-field test use separate
     * screens, and only the latest toast is compared.
     */
    private LoginActivity typeAndLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        tap(login.findViewById(R.id.login_btn));
        return login;
    }

    @Test
    public void goodCredentialsOpenMainAndSaveTheLogin() {
        LoginActivity login = typeAndLogin("10001", "123456");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with check_hand_word set to "1".
        assertEquals("1", main.getStringExtra("check_hand_word"));
        // The saved row is written after the main screen is started, so it is awaited separately.
        await(() -> DataBaseUtil.queryAllData(UserLoginInfo.class).size() == 1);
        assertEquals("10001", DataBaseUtil.queryAllData(UserLoginInfo.class).get(0).getUser_code());
        // The saved alias is the prefix moa_ followed by the user code; the same value also ends
        // up under the key alias in a separate preferences file, awaited last.
        assertEquals("moa_10001", DataBaseUtil.queryAllData(UserLoginInfo.class).get(0).getAlias());
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        assertEquals("1", prefs.getPersonnelState());
        assertEquals("0", prefs.getSpEnableFlag());
        assertEquals("10001", prefs.getUname());
        await(() -> "moa_10001".equals(app.getSharedPreferences("cn.jpush.android.stand_in", Context.MODE_PRIVATE).getString("alias", null)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = typeAndLogin("10001", "000000");
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login clears the password field, starts nothing and stores no login row.
        assertEquals("", ((EditText) login.findViewById(R.id.user_pwd)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(DataBaseUtil.queryAllData(UserLoginInfo.class).isEmpty());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedWithoutAsking() {
        // A name of a single space is refused like an empty one.
        typeAndLogin(" ", "123456");
        assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
        typeAndLogin("10001", "");
        assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
        // The empty server log shows that both checks refuse before any request is sent.
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void nextStartLogsInAutomatically() {
        LoginActivity login = typeAndLogin("10003", "654321");
        await(() -> shadowOf(login).getNextStartedActivity() != null);
        await(() -> DataBaseUtil.queryAllData(UserLoginInfo.class).size() == 1);
        // The first-run flag is cleared so FirstActivity does not treat this start as a first run;
        // the expired sessions mean the old session cannot simply be reused.
        MySharedPreferences.getInstance(app).setIsFirstIn(false);
        server.expireSessions();

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        await(() -> shadowOf(first).peekNextStartedActivity() != null);

        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets resetConnSate set to "1", and the last request the server saw is
        // autoLogin.do, made from the saved login.
        assertEquals("1", main.getStringExtra("resetConnSate"));
        List<String> asked = server.log;
        assertEquals("autoLogin.do", asked.get(asked.size() - 1));
    }
}
