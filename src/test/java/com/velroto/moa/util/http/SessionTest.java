package com.velroto.moa.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.MyWorkAttendanceActivity;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends Backend {

    @Test
    public void anExpiredSessionLogsInAgainAndTheRequestIsRepeated() {
        loginAs("10001", "123456");
        server.expireSessions();
        server.log.clear();

        MyWorkAttendanceActivity attendance = Robolectric.buildActivity(MyWorkAttendanceActivity.class).setup().get();
        ListView days = (ListView) attendance.findViewById(R.id.ioa_activity_work_attendance_listview);
        await(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);

        List<String> asked = server.log;
        assertEquals("ioa/getMyAttendancelList.do", asked.get(0));
        assertEquals("autoLogin.do", asked.get(1));
        assertEquals("ioa/getMyAttendancelList.do", asked.get(2));
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsLoggedOut() {
        Intent toMain = loginAs("10001", "123456");
        server.expireSessions();
        server.db.table("users").remove(server.db.find("users", "user_code", "10001"));

        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(DataBaseUtil.queryAllData(UserLoginInfo.class).isEmpty());
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
