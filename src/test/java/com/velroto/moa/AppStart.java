package com.velroto.moa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.velroto.moa.common.activity.FirstActivity;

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
 * Starts the program (README, "Start"): the launcher activity through the real MyApp and manifest,
 * under Robolectric as its host. Prints the texts the screen shows and writes target/screenshots/start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        show(screen, dialog != null && dialog.isShowing() ? dialog : null);
    }

    /** Prints the screen's texts and writes its screenshot (the dialog drawn over it). */
    static void show(Activity screen, Dialog dialog) throws Exception {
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
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            draw(dialog.getWindow().getDecorView(), canvas, WIDTH * 9 / 10, HEIGHT, HEIGHT / 4);
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void draw(View root, Canvas canvas, int width, int maxHeight, int top) {
        boolean wrap = top > 0;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, wrap ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, root.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
        canvas.save();
        canvas.translate((WIDTH - width) / 2f, top);
        root.draw(canvas);
        canvas.restore();
    }
}
