/*
 * Checks the first start of the app with no network: the privacy dialog, the welcome pages and
 * then the login screen. The before-method grants the storage permissions and sets null network
 * info, so the connectivity manager reports no active network. The test accepts the dialog and
 * builds WelcomeActivity from the intent that FirstActivity started for result. It then swipes
 * through the welcome pages and hands their result code back to FirstActivity by hand. swipeLeft
 * synthesises the touch events and sends them straight to the activity.
 */
package com.velroto.moa.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velroto.moa.Views;
import com.velroto.moa.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Application app;

    @Before
    public void offlineWithStorage() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity is built, so none of the screens below meets
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void privacyThenWelcomeThenLoginWhenOfflineWithoutSavedUser() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        Views.withText(privacy.getWindow().getDecorView(), "同意").performClick();
        // Idling runs the work the click posted, which starts the welcome screen for result.
        ShadowLooper.idleMainLooper();
        Intent welcomeIntent = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup();
        // The first swipe leaves the welcome screen open and the second finishes it with result
        // code 800.
        swipeLeft(welcome.get());
        assertFalse(welcome.get().isFinishing());
        swipeLeft(welcome.get());
        assertTrue(welcome.get().isFinishing());
        assertEquals(800, shadowOf(welcome.get()).getResultCode());

        // The welcome activity was built on its own, so its result is delivered to FirstActivity
        // here with the same code, 800.
        shadowOf(first).receiveResult(welcomeIntent, 800, null);
        ShadowLooper.idleMainLooper();

        // After the welcome pages the first-run flag is cleared, and with no saved user the next
        // screen is login and FirstActivity finishes.
        assertFalse(MySharedPreferences.getInstance(app).getIsFirstIn());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    /** A fast right-to-left swipe across the screen. */
    private static void swipeLeft(WelcomeActivity activity) {
        // All four events share one down time; x falls 400, 300, 200, 100 over 30 ms at a fixed y
        // of 300. That is 300 px leftward at 10 px per ms, ending with the lift.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}
