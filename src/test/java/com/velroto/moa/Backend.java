package com.velroto.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.WorkFragment;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;

import com.velroto.moa.util.http.BaseConfig;
import com.velroto.moa.util.http.PersistentCookieStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import moa.stub.StubServer;

/**
 * Base of the tests that talk to the backend: starts the stand-in once per test class, points the
 * app at it (moa.server), and gives every test the seeded rows and no cookies.
 */
public abstract class Backend {

    protected static StubServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/seed")).start();
        System.setProperty("moa.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("moa.server");
    }

    @Before
    public void freshBackend() throws Exception {
        server.reset();
        screen = null;
        app = RuntimeEnvironment.getApplication();
        BaseConfig.Config();
        new PersistentCookieStore(app).removeAll();
    }

    /**
     * Lets the requests that the test's screens still have running end and their replies be
     * handled now, so that none lands in the next test's looper after its screens are gone.
     */
    @After
    public void drainReplies() {
        long end = System.currentTimeMillis() + 10000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.velroto.moa.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static long lastTap;

    /**
     * A finger's tap, later than any tap before it: the app drops taps within a second of the last
     * one, and the test clock starts again at every test while the app's last tap time stays. Until
     * then the screen's frames are drawn, so that what moves on it settles. The view must be shown
     * with an area on its laid-out screen, as must each view around it; it is scrolled into its
     * window as a finger would, and most of its height must then lie inside it.
     */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        frames(view.getRootView(), SystemClock.uptimeMillis() + Math.max(1000, lastTap + 1000 - SystemClock.uptimeMillis()));
        assertTrue("not shown: " + name(view), view.isShown());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue("no area: " + name(v) + " " + v.getWidth() + "x" + v.getHeight() + " (tapping " + name(view) + ")",
                    v.getWidth() > 0 && v.getHeight() > 0);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect inside = new Rect();
        boolean within = view.getGlobalVisibleRect(inside) && inside.height() * 2 > view.getHeight();
        assertTrue("outside its window: " + name(view) + " " + inside + " of " + view.getHeight() + " px", within);
        lastTap = SystemClock.uptimeMillis();
        view.performClick();
    }

    /** Draws the window's frames, a fifth of a second apart, until the time; what moves on it settles. */
    private static void frames(View root, long until) {
        if (screen == null) {
            DisplayMetrics display = root.getResources().getDisplayMetrics();
            screen = new Canvas(Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888));
        }
        while (SystemClock.uptimeMillis() < until) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(200, until - SystemClock.uptimeMillis())));
            if (root.isDirty()) {
                root.draw(screen);
            }
        }
    }

    /** The screen frames are drawn on, made anew for each test. */
    private static Canvas screen;

    /** The laid-out row of the list at the position, scrolled into view first if a finger would have to. */
    public static View shown(AdapterView<?> list, int position) {
        ShadowLooper.idleMainLooper();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not laid out", row);
        return row;
    }

    /** The laid-out row of the list at the position, swiped from right to left to show its menu once the list has settled. */
    public static View swiped(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frames(list.getRootView(), SystemClock.uptimeMillis() + 500);
        View row = shown(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() - 10, y, 10, y);
        ShadowLooper.idleMainLooper();
        return row;
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** The screen an intent starts, set up as the system does; an intent that names a screen must name this one. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The screens the office menu's children start, each tapped in turn as the user does. */
    protected List<Intent> workMenu(String user, String password, String parent, String... children) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs(user, password)).setup().get();
        tap(main.findViewById(R.id.rl_work_layout));
        await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WorkFragment));
        ListView menu = (ListView) main.findViewById(R.id.lv_work);
        await(() -> Views.withText(menu, parent) != null);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Views.withText(menu.getChildAt(i), parent) != null) {
                tap(menu.getChildAt(i).findViewById(R.id.rl_business_new));
            }
        }
        ShadowLooper.idleMainLooper();
        List<Intent> opened = new ArrayList<>();
        for (String child : children) {
            ((View) Views.withText(menu, child).getParent()).performClick();
            opened.add(shadowOf(main).getNextStartedActivity());
        }
        return opened;
    }

    /** Logs in through LoginActivity and returns the intent it starts MainActivity with. */
    protected Intent loginAs(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        tap(login.findViewById(R.id.login_btn));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        await(() -> DataBaseUtil.queryAllData(UserLoginInfo.class).size() == 1);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A finger moving from (x, fromY) to (x, toY) over the view. */
    public static void drag(View view, float x, float fromY, float toY) {
        drag(view, x, fromY, x, toY);
    }

    /** A finger moving from (fromX, fromY) to (toX, toY) over the view. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        drag(view, fromX, fromY, toX, toY, 10);
    }

    /** A finger moving from (fromX, fromY) to (toX, toY) over the view in the given number of moves. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY, int moves) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= moves; i++) {
            float x = fromX + (toX - fromX) * i / moves;
            float y = fromY + (toY - fromY) * i / moves;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 20 + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Waits, for a screen that asks for its first page twice (created, then resumed), until it shows
     * and the second reply has landed too, so that the reply does not undo the next step.
     */
    public static void answeredTwice(String path, BooleanSupplier shown) {
        await(() -> shown.getAsBoolean() && server.log.stream().filter(path::equals).count() == 2);
        long settle = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settle);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
