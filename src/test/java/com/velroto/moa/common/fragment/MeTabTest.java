/*
 * Drives the Me tab of MainActivity under Robolectric after logging in as 10001. openMeTab builds
 * the main screen, taps the Me entry and waits until a MeFragment shows the user's name. The tests
 * then read the fragment's texts, tap its rows or press its logout button. The fields main and me
 * are set by openMeTab, so each test calls it first. opens reads back the intent the tap started
 * from the activity's shadow.
 */
package com.velroto.moa.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.ContactUsActivity;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.MyWorkAttendanceActivity;
import com.velroto.moa.common.activity.PrivacyActivity;
import com.velroto.moa.common.activity.ServiceActivity;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends Backend {

    /**
     * Set by openMeTab and replaced when a test rebuilds the main screen. The helpers below read
     * it, so they work only after openMeTab has run.
     */
    private MainActivity main;
    /**
     * The Me tab's fragment as found by meFragment once the tab is showing.
     */
    private MeFragment me;

    private void openMeTab() {
        // A static "profile loaded" flag: a new process starts with 0, the test sandbox keeps it.
        MeFragment.flag = 0;
        // loginAs supplies the intent MainActivity starts with. setup takes the activity through
        // create, start and resume, so its views exist before the tap.
        main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        tap(main.findViewById(R.id.rl_me));
        // The name appears only once the profile reply is bound to the views, so later assertions
        // see loaded data rather than the bare layout.
        await(() -> (me = meFragment()) != null && Views.texts(me.getView()).contains("张三"));
    }

    /**
     * Returns null while no MeFragment is added yet, which the await conditions treat as not
     * ready.
     */
    private MeFragment meFragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue of started activities, so
     * successive calls each see the activity their own tap started.
     */
    private String opens(int row) {
        tap(me.getView().findViewById(row));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheProfileWithItsAvatarAndOpensItsPages() {
        openMeTab();
        List<String> shown = Views.texts(me.getView());
        assertTrue(shown.contains("10001"));
        assertTrue(shown.contains("综合管理部"));
        assertTrue(shown.contains("示例金融服务有限公司"));
        ImageView avatar = (ImageView) me.getView().findViewById(R.id.iv_head_pic);
        // The avatar arrives asynchronously, so the drawable becomes a BitmapDrawable only after
        // the image is loaded; the test then checks its width is 64.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        assertEquals(ContactUsActivity.class.getName(), opens(R.id.rl_me_contact_us));
        assertEquals(PrivacyActivity.class.getName(), opens(R.id.rl_me_privacy));
        assertEquals(ServiceActivity.class.getName(), opens(R.id.rl_me_service));
        // Robolectric only records started activities and does not launch them, so the contact
        // screen is built directly to check the version text it shows.
        ContactUsActivity about = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertTrue(Views.texts(about.getWindow().getDecorView()).contains("V1.16.25.80"));
    }

    @Test
    public void theProfileShowsAgainOnTheMainScreenOpenedAfterBack() {
        openMeTab();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is sent twice before the test expects the activity to be finishing.
        main.dispatchKeyEvent(back);
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());

        // The new main screen reuses the finished one's intent, so it carries the same login,
        // while static state such as MeFragment.flag keeps the value the first screen left.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        tap(main.findViewById(R.id.rl_me));
        await(() -> (me = meFragment()) != null && Views.texts(me.getView()).contains("张三"));
        assertTrue(Views.texts(me.getView()).containsAll(List.of("10001", "综合管理部")));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        openMeTab();
        tap(me.getView().findViewById(R.id.tv_logout));
        // The logout button opens a confirmation dialog, and its sure button confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Views.texts(confirm.getWindow().getDecorView()).contains("您确定注销当前账户吗?"));
        tap(confirm.findViewById(R.id.dialog_two_button_sure));

        // Logout completes asynchronously, so the test waits for the activity to finish before
        // reading the intent it started.
        await(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both the stored login rows and the server log are checked, so logging out must clear the
        // local session and also call the server.
        assertTrue(DataBaseUtil.queryAllData(UserLoginInfo.class).isEmpty());
        assertTrue(server.log.contains("logout.do"));
    }

    @Test
    public void attendanceShowsThisMonthThenLastMonth() {
        openMeTab();
        Intent intent = new Intent(main, MyWorkAttendanceActivity.class);
        assertEquals(intent.getComponent().getClassName(), opens(R.id.rl_me_work_attendance));
        MyWorkAttendanceActivity attendance = Robolectric.buildActivity(MyWorkAttendanceActivity.class, intent).setup().get();
        ListView days = (ListView) attendance.findViewById(R.id.ioa_activity_work_attendance_listview);
        // This month's records load first and hold two days, and the first of them is marked 迟到.
        await(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertTrue(Views.texts(days.getAdapter().getView(0, null, days)).contains("迟到"));

        tap(attendance.findViewById(R.id.tv_work_attandance_sort));
        // The sort control opens a PopupWindow, which is not part of the activity's view tree, so
        // it is reached through the application's shadow.
        ListView months = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        assertNotNull(months);
        // Position 1 picks the second entry in the month list, which loads last month's three
        // records.
        months.performItemClick(months.getChildAt(1), 1, 1);

        await(() -> days.getAdapter().getCount() == 3);
        assertTrue(Views.texts(days.getAdapter().getView(1, null, days)).contains("早退"));
    }
}
