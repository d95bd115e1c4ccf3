package com.velroto.moa.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velroto.moa.common.activity.MyWorkAttendanceActivity;
import com.velroto.moa.ioa.document.activity.ApprovalInfoActivity;
import com.velroto.moa.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;
    private NotificationManager notifications;

    @Before
    public void loggedInAs10001() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MySharedPreferences.getInstance(app).setNoticeId("10001");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // PushUtil keeps the manager it first looked up; a new process starts without one.
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        nm.set(null, null);
    }

    /** A custom message as the push service broadcasts it. */
    private void push(String extras) {
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.addCategory(app.getPackageName());
        message.setPackage(app.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
        message.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(message);
        ShadowLooper.idleMainLooper();
    }

    private Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anAttendanceMessageOpensMyAttendance() {
        push("{\"msg_code\":\"30101\",\"accept_code\":\"10001\",\"order_id\":\"9\",\"reminder\":\"您今天尚未打卡\"}");

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(MyWorkAttendanceActivity.class.getName(), opens(shown.get(0)).getComponent().getClassName());
    }

    @Test
    public void anApprovalMessageOpensThatApproval() {
        push("{\"msg_code\":\"10101\",\"accept_code\":\"10001\",\"order_id\":\"2002\",\"apply_type_id\":\"27\","
                + "\"apply_type_name\":\"补签申请\",\"order_relation_id\":\"3002\"}");

        Intent opened = opens(shadowOf(notifications).getAllNotifications().get(0));
        assertEquals(ApprovalInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2002", opened.getStringExtra("order_id"));
        assertEquals("补签申请", opened.getStringExtra("apply_type_name"));
    }

    @Test
    public void aMessageForAnotherUserIsIgnored() {
        push("{\"msg_code\":\"30101\",\"accept_code\":\"10002\",\"order_id\":\"9\",\"reminder\":\"您今天尚未打卡\"}");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theSameApprovalPushedTwiceShowsOneNotification() {
        String approval = "{\"msg_code\":\"10101\",\"accept_code\":\"10001\",\"order_id\":\"2002\",\"apply_type_id\":\"27\","
                + "\"apply_type_name\":\"补签申请\",\"order_relation_id\":\"3002\"}";
        push(approval);
        int badge = shadowOf(notifications).getAllNotifications().get(0).number;
        push(approval);

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("2002", opens(shown.get(0)).getStringExtra("order_id"));
        assertEquals(badge, shown.get(0).number);
    }
}
