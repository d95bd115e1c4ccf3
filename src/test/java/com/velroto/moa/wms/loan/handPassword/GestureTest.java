/*
 * Drives the gesture-lock screens under Robolectric against the backend that Backend provides.
 * Each test logs in with loginAs, opens a screen, taps it or draws a pattern on it, and then
 * checks four things: the tip text, the next started intent, the server's request log and users
 * table, and MySharedPreferences. The draw helper turns a digit pattern into one DOWN/MOVE/UP
 * touch sequence on the pad's 3x3 grid. It then idles the main looper so that posted work runs
 * before the assertions. The expectations treat user 10003 as already holding pattern 1235, and
 * users 10001 and 10004 as holding none.
 */
package com.velroto.moa.wms.loan.handPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GestureTest extends Backend {

    private MySharedPreferences prefs() {
        return MySharedPreferences.getInstance(app);
    }

    /**
     * Looks up the server's users row by user_code. enable_flag and hand_word are compared as
     * strings ("1"/"0", "" when cleared).
     */
    private Map<String, Object> row(String user) {
        return server.db.find("users", "user_code", user);
    }

    /** The next activity the screen started, checked to be of the given class. */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so successive calls on one
        // screen check successive starts. A null result fails here rather than as a
        // NullPointerException on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The started-for-result intent of the given class (Robolectric keeps these apart from the
     * plain started list, so earlier starts are skipped here).
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        // Each call removes an entry from the for-result queue, so entries of other classes are
        // dropped for good. Once the queue is empty, the method throws.
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The showing dialog with the given text (the loading dialog may have come later). */
    private static Dialog shownDialog(String text) {
        // getShownDialogs also holds dialogs that were dismissed, hence the isShowing check. The
        // first match in showing order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Views.withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Logs in and opens the gesture settings screen. */
    private HandPasswordSelectActivity openSettings(String user, String password) {
        loginAs(user, password);
        return open(HandPasswordSelectActivity.class, new Intent(app, HandPasswordSelectActivity.class));
    }

    private static String tip(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Draws a pattern ("1".."9", row by row from the top-left) on the gesture pad inside the
     * container: DOWN on the first point's centre, MOVE through the others, UP on the last.
     */
    private static void draw(Activity screen, int containerId, String pattern) {
        // The pad is the container's first child. A zero size means layout has not run yet, and
        // every touch would then land at (0,0), on point 1.
        View pad = ((ViewGroup) screen.findViewById(containerId)).getChildAt(0);
        assertTrue("gesture pad has no size", pad.getWidth() > 0 && pad.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // For a 900-pixel-wide pad, "5" gives index 4, so column 1 and row 1, and x = 300 *
            // 1.5 = 450. "9" gives index 8, so column 2 and row 2, and x = 300 * 2.5 = 750.
            int index = pattern.charAt(i) - '1';
            float x = pad.getWidth() / 3f * (index % 3 + 0.5f);
            float y = pad.getHeight() / 3f * (index / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share the down time t, so the pad sees one gesture. Each event time is 50
            // ms after the previous one, so the moves arrive in order.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
            if (i == pattern.length() - 1) {
                // UP comes 20 ms after the last MOVE at the same point. It ends the gesture, which
                // is when the pad judges the pattern.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 20, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the tasks queued on the main looper, so that tip text, toasts and started intents
        // are in place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Draws the pattern twice on the set screen and waits until the stand-in has taken it. */
    private void setPattern(GestureEditActivity edit, String pattern) {
        draw(edit, R.id.gesture_container, pattern);
        assertEquals("请再次绘制解锁图案", tip(edit, R.id.text_tip));
        draw(edit, R.id.gesture_container, pattern);
        // Saving goes through the server off the main thread, so the test waits for the screen to
        // close instead of checking right after the second draw.
        await(edit::isFinishing);
    }

    private static GestureVerifyActivity verifyFrom(Activity from, int code) {
        Intent intent = started(from, GestureVerifyActivity.class);
        // Every caller of this helper uses user 10003, so the verify screen must be handed that
        // user's stored pattern under the "password" extra.
        assertEquals(code, intent.getIntExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 0));
        assertEquals("1235", intent.getStringExtra("password"));
        return open(GestureVerifyActivity.class, intent);
    }

    @Test
    public void turningTheLockOnSetsAPatternDrawnTwice() {
        MainActivity main = open(MainActivity.class, loginAs("10001", "123456"));
        // Switches to the "me" tab so its contact rows exist before one is tapped.
        tap(main.findViewById(R.id.rl_me));
        ShadowLooper.idleMainLooper();
        // Drops starts made while opening and switching tabs, so started() below sees the settings
        // screen.
        shadowOf(main).clearNextStartedActivities();
        tap(main.findViewById(R.id.rl_me_contact_handpassword));
        HandPasswordSelectActivity settings = open(HandPasswordSelectActivity.class, started(main, HandPasswordSelectActivity.class));
        // With no pattern set yet, the change-pattern row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.hand_password_update).getVisibility());

        tap(settings.findViewById(R.id.hand_password_select_mTogBtn));
        Intent toEdit = started(settings, GestureEditActivity.class);
        // Code 2 is what the edit screen is opened with when a pattern is being set for the first
        // time (also used at 274).
        assertEquals(2, toEdit.getIntExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 0));
        GestureEditActivity edit = open(GestureEditActivity.class, toEdit);
        // Three points are under the four-point minimum, so the attempt is rejected and the
        // first-draw state is kept.
        draw(edit, R.id.gesture_container, "125");
        assertEquals("最少连接4个点, 请重新输入", tip(edit, R.id.text_tip));
        draw(edit, R.id.gesture_container, "14789");
        assertEquals("请再次绘制解锁图案", tip(edit, R.id.text_tip));
        // A different second draw is rejected. Redrawing the first pattern afterwards still
        // completes, so the first draw is kept.
        draw(edit, R.id.gesture_container, "14785");
        assertEquals("与上一次绘制不一致，请重新绘制", tip(edit, R.id.text_tip));
        // Nothing may reach handWord.do until both draws match.
        assertTrue(!server.log.contains("ioa/handWord.do"));
        draw(edit, R.id.gesture_container, "14789");
        await(edit::isFinishing);

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The new pattern must be both on the server and in the local preferences.
        assertEquals("1", row("10001").get("enable_flag"));
        assertEquals("14789", row("10001").get("hand_word"));
        assertEquals("1", prefs().getSpEnableFlag());
        assertEquals("14789", prefs().getSpHandWord());
    }

    @Test
    public void aLaterStartAsksForThePattern() {
        MainActivity first = open(MainActivity.class, loginAs("10003", "654321"));
        // Right after logging in, the main screen asks for nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        // A second main screen for the same logged-in user stands for a later start. It must ask
        // for the pattern with request code 200 and intent code 1.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowActivity.IntentForResult asked = startedForResult(main, GestureVerifyActivity.class);
        assertEquals(200, asked.requestCode);
        assertEquals(1, asked.intent.getIntExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 0));
        assertEquals("1235", asked.intent.getStringExtra("password"));

        GestureVerifyActivity verify = open(GestureVerifyActivity.class, asked.intent);
        // The back button is invisible, so the check can't be skipped.
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.head_back).getVisibility());
        assertEquals("输入手势密码！", tip(verify, R.id.text_tip_verify));
        draw(verify, R.id.gesture_container_verify, "1236");
        assertEquals("密码错误", tip(verify, R.id.text_tip_verify));
        // A wrong pattern shows an error and keeps the screen open.
        assertTrue(!verify.isFinishing());
        draw(verify, R.id.gesture_container_verify, "1235");
        assertTrue(verify.isFinishing());

        // Robolectric does not pass results between screens by itself, so the verify screen's
        // result is handed to the main screen here.
        shadowOf(main).receiveResult(asked.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        ShadowLooper.idleMainLooper();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.vPager);
        // After a successful check, the main screen shows its four tabs, starting at the first.
        assertEquals(4, tabs.getAdapter().getCount());
        assertEquals(0, tabs.getCurrentItem());
        // Checking a pattern happens locally: no handWord.do request is made.
        assertTrue(!server.log.contains("ioa/handWord.do"));
    }

    @Test
    public void theMainScreenBroughtBackUncheckedAsksForThePattern() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, loginAs("10003", "654321")).setup();
        MainActivity main = screen.get();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult earlier;
        // Drains every for-result start made while the screen was set up, and fails if any of them
        // asks for the pattern.
        while ((earlier = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertTrue(!GestureVerifyActivity.class.getName().equals(earlier.intent.getComponent().getClassName()));
        }

        // Bringing the screen back with a new intent must now ask for the pattern.
        screen.newIntent(new Intent(app, MainActivity.class));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = startedForResult(main, GestureVerifyActivity.class);
        assertEquals(200, asked.requestCode);
        assertEquals("1235", asked.intent.getStringExtra("password"));
    }

    @Test
    public void changingThePatternChecksTheOldOneFirst() {
        HandPasswordSelectActivity settings = openSettings("10003", "654321");
        // With a pattern set, the change-pattern row is shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.hand_password_update).getVisibility());
        tap(settings.findViewById(R.id.hand_password_update));
        // Code 3 marks changing a pattern, which first checks the old one.
        GestureVerifyActivity verify = verifyFrom(settings, 3);
        assertEquals("请输入原始手势密码！", tip(verify, R.id.text_tip_verify));

        draw(verify, R.id.gesture_container_verify, "1235");
        assertTrue(verify.isFinishing());
        // The edit screen is started by the verify screen once the old pattern matches, not by the
        // settings screen.
        setPattern(open(GestureEditActivity.class, started(verify, GestureEditActivity.class)), "3578");

        assertEquals("1", row("10003").get("enable_flag"));
        assertEquals("3578", row("10003").get("hand_word"));
        assertEquals("3578", prefs().getSpHandWord());
    }

    @Test
    public void turningTheLockOffChecksThePatternFirst() {
        HandPasswordSelectActivity settings = openSettings("10003", "654321");
        tap(settings.findViewById(R.id.hand_password_select_mTogBtn));
        // Code 4 marks turning the lock off, which also needs the current pattern.
        GestureVerifyActivity verify = verifyFrom(settings, 4);
        assertEquals("请输入原始手势密码！", tip(verify, R.id.text_tip_verify));

        draw(verify, R.id.gesture_container_verify, "1235");
        await(verify::isFinishing);

        // Turning the lock off clears both the flag and the stored pattern, on the server and
        // locally.
        assertEquals("0", row("10003").get("enable_flag"));
        assertEquals("", row("10003").get("hand_word"));
        assertEquals("0", prefs().getSpEnableFlag());
        assertEquals("", prefs().getSpHandWord());
    }

    @Test
    public void forgettingThePatternLogsOutToTheLoginScreen() {
        HandPasswordSelectActivity settings = openSettings("10003", "654321");
        tap(settings.findViewById(R.id.hand_password_forget));
        Dialog dialog = shownDialog("忘记手势密码，需重新登录");

        // The confirm button sits in the dialog's own window, not in the settings screen's views.
        tap(dialog.getWindow().findViewById(R.id.forget_tv_confirm));
        await(settings::isFinishing);

        // The last two requests must be handWord.do followed by logout.do, in that order.
        assertEquals("ioa/handWord.do", server.log.get(server.log.size() - 2));
        assertEquals("logout.do", server.log.get(server.log.size() - 1));
        assertEquals("0", row("10003").get("enable_flag"));
        // The saved login records are wiped, so the app can't sign the user back in by itself.
        assertTrue(DataBaseUtil.queryAllData(UserLoginInfo.class).isEmpty());
        Intent login = started(settings, LoginActivity.class);
        // The login screen is opened with page "1".
        assertEquals("1", login.getStringExtra("page"));
        assertEquals("0", prefs().getSpEnableFlag());

        LoginActivity again = open(LoginActivity.class, login);
        ((EditText) again.findViewById(R.id.user_name)).setText("10003");
        ((EditText) again.findViewById(R.id.user_pwd)).setText("654321");
        tap(again.findViewById(R.id.login_btn));
        // Login goes through the server, so the test waits. peekNextStartedActivity leaves the
        // intent queued for started() to remove.
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        started(again, MainActivity.class);
        // A fresh login sets the hand-password switch preference to "1".
        assertEquals("1", prefs().getSwitchHandWord());
    }

    @Test
    public void anUnsetPatternIsPromptedOnStart() {
        MainActivity main = open(MainActivity.class, loginAs("10004", "123456"));
        // User 10004 has no pattern, so opening the main screen prompts for one.
        Dialog prompt = shownDialog("为了您的账户安全，请设置手势密码");
        View root = prompt.getWindow().getDecorView();

        tap(root.findViewById(R.id.main_dialog_sure));
        Intent toEdit = started(main, GestureEditActivity.class);
        assertEquals(2, toEdit.getIntExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 0));
        // Confirming closes the prompt as it starts the edit screen.
        assertTrue(!prompt.isShowing());
    }
}
