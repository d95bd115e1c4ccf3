/*
 * Drives the app's start-up under Robolectric against the test backend. It shows FirstActivity,
 * taps "同意" in the privacy dialog, and starts the captured welcome intent by hand. It swipes
 * through the welcome screens and feeds WelcomeActivity's result back to FirstActivity. It then
 * starts whichever of login or main comes next, filling the login form when it appears. Activities
 * are not launched for it, so nextOf captures each started intent into next, and start() builds
 * that screen. show prints each screen's texts and writes a PNG under target/screenshots.
 */
package com.velroto.moa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velroto.moa.common.activity.FirstActivity;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README, "Start"): the backend stand-in, then the launcher activity through the
 * real MyApp and manifest, under Robolectric as its host. It agrees to the privacy policy, pages
 * through the welcome screens, types the user (-Dmoa.user, -Dmoa.password; a seeded user by default)
 * into the login screen and shows the main screen: it prints the texts each screen shows and writes
 * target/screenshots/start.png (the main screen) and start-login.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Backend {

    /**
     * Screenshot size in pixels; a dialog is drawn at nine tenths of this width.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend at " + server.url());
        // Storage permissions are granted up front so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The privacy dialog is the latest dialog shown while FirstActivity was set up.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show(first, privacy, "start-privacy");
        tap(Views.withText(privacy.getWindow().getDecorView(), "同意"));
        // FirstActivity starts WelcomeActivity for a result; the intent is taken from the shadow
        // and the activity is built from it.
        Intent toWelcome = shadowOf(first).getNextStartedActivityForResult().intent;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        swipeLeft(welcome);
        swipeLeft(welcome);
        // The welcome result is handed back to FirstActivity, which then starts login or main.
        shadowOf(first).receiveResult(toWelcome, shadowOf(welcome).getResultCode(), null);

        // Either screen may come next, depending on the app's login state.
        Class<? extends Activity> shown = nextOf(LoginActivity.class, MainActivity.class);
        Activity screen = Robolectric.buildActivity(shown, next).setup().get();
        if (screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.user_name)).setText(System.getProperty("moa.user", "10001"));
            ((EditText) screen.findViewById(R.id.user_pwd)).setText(System.getProperty("moa.password", "123456"));
            // The login screenshot is taken with the fields filled, before the tap.
            show(screen, null, "start-login");
            tap(screen.findViewById(R.id.login_btn));
            shown = nextOf(MainActivity.class);
            screen = Robolectric.buildActivity(shown, next).setup().get();
        }
        Activity main = screen;
        // Waits until the backend has logged a request and the main window shows more than eight
        // texts; await fails after 30 seconds.
        await(() -> !server.log.isEmpty() && Views.texts(main.getWindow().getDecorView()).size() > 8);
        // A short real wait, then idling the looper, lets late replies land and any dialog they
        // open be shown.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is drawn only if it is still showing.
        show(main, dialog != null && dialog.isShowing() ? dialog : null, "start");
    }

    /**
     * Intent of the screen last found by nextOf, used to build that screen.
     */
    private Intent next;

    /** Waits for the app to start one of the screens (skipping others) and returns its class. */
    private Class<? extends Activity> nextOf(Class<?>... screens) {
        // A one-element array lets the lambda hand back the class it found.
        Class<?>[] found = new Class<?>[1];
        await(() -> {
            Intent started;
            // Every started intent is drained; those naming a screen not asked for are skipped.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                for (Class<?> screen : screens) {
                    if (screen.getName().equals(started.getComponent().getClassName())) {
                        next = started;
                        found[0] = screen;
                        return true;
                    }
                }
            }
            return false;
        });
        // found[0] is set whenever await returns, since the condition is true only after setting
        // it.
        return found[0].asSubclass(Activity.class);
    }

    private static void swipeLeft(WelcomeActivity activity) {
        long t = SystemClock.uptimeMillis();
        // Events go straight to the activity's onTouchEvent, moving from x 400 to 100 within 20
        // ms.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Prints the screen's texts and writes its screenshot (a dialog drawn over it). */
    static void show(Activity screen, Dialog dialog, String name) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Views.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen.getWindow().getDecorView(), canvas, WIDTH, HEIGHT, 0);
        if (dialog != null) {
            System.out.println("== dialog");
            for (String text : Views.texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            // Dims the screen with black at alpha 96 of 255 before drawing the dialog.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            // The dialog is 432 px wide and its top sits at 200 px.
            draw(dialog.getWindow().getDecorView(), canvas, WIDTH * 9 / 10, HEIGHT, HEIGHT / 4);
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void draw(View root, Canvas canvas, int width, int maxHeight, int top) {
        // Only the dialog has top > 0; it is measured AT_MOST so it keeps its own height, while a
        // screen is measured to fill the whole height.
        boolean wrap = top > 0;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, wrap ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, root.getMeasuredHeight());
        // Lets work posted during layout run before drawing.
        ShadowLooper.idleMainLooper();
        canvas.save();
        // Centres the view horizontally; a 432 px dialog is shifted by (480 - 432) / 2 = 24 px.
        canvas.translate((WIDTH - width) / 2f, top);
        root.draw(canvas);
        canvas.restore();
    }
}
