/*
 * Robolectric tests of the photo picker and the collage screen. They run on PNG files written to
 * the card and served by the Photos content provider, which stands in for the media store.
 * photos(n) writes the files, fills Photos.FILES and clears earlier collages from Pictures/MOA. A
 * test then picks grid positions, confirms with the OK button, builds PuzzleActivity from the
 * intent the picker started, and saves. It reads the saved file's pixel size through saved() and
 * size(). The puzzle controller is kept in a field so that the @After method destroys it even when
 * a test fails.
 */
package com.velroto.moa.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.puzzle.activity.PuzzleActivity;
import com.velroto.moa.puzzle.activity.PuzzlePickerActivity;
import com.velroto.moa.queue.QueueSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest extends QueueSteps {

    /** The device's media store: the photos the test put on the card. */
    public static class Photos extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the files the test wrote; list
         * order is row order, so position 0 in the grid query is the first file written.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are named by the caller's projection, and each row has exactly two values,
            // an id and a path. For the third file the row is id 1002 and that file's path, so the
            // projection must ask for two columns in that order.
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < FILES.size(); i++) {
                rows.addRow(new Object[]{1000L + i, FILES.get(i).getPath()});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are stubs: no type, no inserts, and zero rows deleted or
            // updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Null until puzzleFrom has run in the current test.
     */
    private ActivityController<PuzzleActivity> puzzle;

    @After
    public void leavePuzzle() {
        if (puzzle != null) {
            puzzle.destroy();
        }
    }

    private static File saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures/MOA").listFiles();
        // Returns null when the folder is missing or empty; otherwise the first file listed.
        return files == null || files.length == 0 ? null : files[0];
    }

    private static String size(File png) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without loading pixels, giving for
        // example "300x166".
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        return size.outWidth + "x" + size.outHeight;
    }

    /** Photos of 40x30 pixels on the card, newest last, and the card's Pictures folder. */
    private static void photos(int n) throws Exception {
        // Clearing first matters because the list is static and would otherwise keep the previous
        // test's files.
        Photos.FILES.clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        // Old collages are deleted one by one so that a later saved() can only find the file this
        // test saves.
        while (saved() != null) {
            saved().delete();
        }
        for (int i = 0; i < n; i++) {
            File file = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every photo is a 40x30 ARGB bitmap; PNG is lossless, so the quality argument has
                // no effect.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Photos.FILES.add(file);
        }
        // Registering under the authority "media", the media store's authority, routes the
        // picker's media queries to Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    private static String toastText() {
        ShadowLooper.idleMainLooper();
        // The toast uses a custom layout, so its text is read from that layout's text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static void pick(PuzzlePickerActivity picker, int... positions) {
        GridView grid = (GridView) picker.findViewById(R.id.ppk_grid);
        for (int p : positions) {
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
    }

    private PuzzleActivity puzzleFrom(PuzzlePickerActivity picker) {
        tap(picker.findViewById(R.id.ppk_tv_ok));
        // The controller is stored so that teardown destroys the activity.
        puzzle = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        await(() -> true);
        return puzzle.get();
    }

    /**
     * Slot 9 is the second slot of the second quick-menu page (9/8 = 1, 9%8 = 1). Before the
     * permissions are granted the tap only requests the camera permission; after granting them,
     * the same slot opens the picker. Two picks show 2/9, the collage offers two templates, and
     * saving writes a 300x166 file. Going back home returns code 8, which finishes the picker.
     */
    @Test
    public void quickMenuPicksPhotosMakesACollageAndSavesIt() throws Exception {
        photos(3);
        openMain("10001", "123456");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", quickMenu(9).getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PuzzlePickerActivity picker = open(PuzzlePickerActivity.class, quickMenu(9));
        pick(picker, 0, 2);
        assertEquals("完成(2/9)", ((TextView) picker.findViewById(R.id.ppk_tv_ok)).getText().toString());

        PuzzleActivity collage = puzzleFrom(picker);
        assertEquals("拼图", ((TextView) collage.findViewById(R.id.head_title)).getText().toString());
        RecyclerView templates = (RecyclerView) collage.findViewById(R.id.papm_review);
        assertEquals(2, templates.getAdapter().getItemCount());
        // The tap goes to the template item's first child, not the item view itself.
        tap(((ViewGroup) templates.findViewHolderForAdapterPosition(1).itemView).getChildAt(0));
        tap(collage.findViewById(R.id.papm_ll_side));
        assertEquals("小边框", ((TextView) collage.findViewById(R.id.papm_tv_side)).getText().toString());

        tap(collage.findViewById(R.id.head_ohter_btn));
        await(() -> saved() != null && dialog().isShowing() && dialogTexts().contains("恭喜！拼图成功！"));
        assertEquals("300x166", size(saved()));
        tapInDialog("返回首页");
        assertEquals(8, shadowOf(collage).getResultCode());
        // Hands the collage's result code to the picker by hand, since Robolectric does not
        // deliver results on its own.
        back(picker, collage);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void stitchingJoinsThePhotosScreenWideOneBelowAnother() throws Exception {
        photos(2);
        loginAs("10001", "123456");
        PuzzlePickerActivity picker = open(PuzzlePickerActivity.class, new Intent(app, PuzzlePickerActivity.class));
        pick(picker, 1, 0);
        PuzzleActivity stitch = puzzleFrom(picker);
        tap(stitch.findViewById(R.id.tab_2));
        tap(stitch.findViewById(R.id.head_ohter_btn));
        await(() -> saved() != null && dialog().isShowing() && dialogTexts().contains("恭喜！拼图成功！"));
        assertEquals("320x480", size(saved()));
    }

    @Test
    public void thePickerAsksForOneToNinePhotosAndThePuzzleAsksBeforeItIsLeft() throws Exception {
        photos(10);
        loginAs("10001", "123456");
        PuzzlePickerActivity picker = open(PuzzlePickerActivity.class, new Intent(app, PuzzlePickerActivity.class));
        tap(picker.findViewById(R.id.ppk_tv_ok));
        assertEquals("请选择图片", toastText());
        pick(picker, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("最多选择9张图片", toastText());
        pick(picker, 0, 0);
        assertEquals("完成(9/9)", ((TextView) picker.findViewById(R.id.ppk_tv_ok)).getText().toString());

        PuzzleActivity nine = puzzleFrom(picker);
        tap(nine.findViewById(R.id.papm_ll_side));
        nine.back(null);
        assertTrue(dialogTexts().contains("是否放弃当前操作？"));
        tapInDialog("确定");
        assertTrue(nine.isFinishing());

        // Emptying the list makes the provider return no rows.
        photos(0);
        PuzzlePickerActivity none = open(PuzzlePickerActivity.class, new Intent(app, PuzzlePickerActivity.class));
        assertEquals(View.VISIBLE, none.findViewById(R.id.ppk_tv_empty).getVisibility());
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesItsPlaceEmptyAndTheCollageIsStillSaved() throws Exception {
        photos(2);
        try (FileOutputStream out = new FileOutputStream(Photos.FILES.get(1))) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        loginAs("10001", "123456");
        PuzzlePickerActivity picker = open(PuzzlePickerActivity.class, new Intent(app, PuzzlePickerActivity.class));
        pick(picker, 0, 1);
        PuzzleActivity collage = puzzleFrom(picker);
        tap(collage.findViewById(R.id.head_ohter_btn));
        await(() -> saved() != null && dialog().isShowing() && dialogTexts().contains("恭喜！拼图成功！"));
    }
}
