/*
 * Tests package scanning, signing, error reports and the to-do tabs through PackageSteps. Codes
 * reach screens either through the real CaptureActivity, fed a camera frame drawn from a QR code,
 * or through the scan helper. The sign screen loads the package and a city from location. Signing
 * and error reports change the package's status and operation log in the test server's database,
 * which the tests read through pkg.
 */
package com.velroto.moa.ioa.mortgagePackSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchBackOrErrActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchListActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchSignActivity;
import com.velroto.moa.ioa.storage.activity.PutInStorageActivity;
import com.velroto.moa.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Scanning from the home page and the package to-do tabs, signing, reporting errors and returns. */
@RunWith(RobolectricTestRunner.class)
public class PackageSignTest extends PackageSteps {

    /** Taps the quick menu's scan slot (4) on the home page. */
    private static void quickScan(MainActivity main) {
        // The home fragment is found among the main activity's fragments. The first page of its
        // entrance pager holds the quick-menu slots in a RecyclerView.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.main_home_entrance_vp);
        RecyclerView slots = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview);
        tap(slots.findViewHolderForAdapterPosition(4).itemView);
    }

    /** The sign screen for a package, opened as a scan opens it, once its details are shown. */
    private MortgagePackSearchSignActivity signScreen(String id) {
        // Waits until the title equals the package's code and the position reads 上海市, so both the
        // package and the location have loaded.
        login("10001", "123456");
        MortgagePackSearchSignActivity sign = Robolectric.buildActivity(MortgagePackSearchSignActivity.class,
                new Intent().putExtra("wms_inve_credit_pkg_id", id)).setup().get();
        await(() -> text(sign, R.id.head_title).equals(pkg(id).get("cre_pkg_code")) && "上海市".equals(text(sign, R.id.head_image)));
        return sign;
    }

    private static List<Map<String, Object>> opers(String id) {
        return (List<Map<String, Object>>) pkg(id).get("opers");
    }

    /**
     * Returns the remark of the package's last opers entry; an empty list makes the get fail.
     */
    private static String lastOper(String id) {
        return String.valueOf(opers(id).get(opers(id).size() - 1).get("remark"));
    }

    /** A camera preview frame (NV21) showing the QR code of the text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // An NV21 frame has width*height luma bytes followed by half as many chroma bytes, so its
        // size is 3/2 of the pixel count. Filling it with 255 gives a white image. For a 640 by
        // 480 preview, side is 360 and the code is drawn from column 140 and row 60.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only luma bytes are written: each dark module is set to 0 at its position
                // shifted by the centring offsets.
                if (code.get(x, y)) {
                    frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void theScannerReadsACodeFromTheCameraAndHandsItBack() throws Exception {
        MainActivity main = main("10001", "123456");
        // With the camera permission denied, the scan slot only requests the permission. forget
        // and the loop that follows discard the permission-request intents, so the later opened
        // call finds the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        quickScan(main);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        forget(main);
        for (Intent asked; (asked = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        quickScan(main);
        // With the permission granted, the scanner is started with request code 100.
        assertEquals(100, requestCode(main));
        CaptureActivity capture = opened(main, CaptureActivity.class);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never creates a surface, so each registered callback's surfaceCreated is
        // called by hand before the capture screen's camera field is read.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame is sent first, and the looper is idled around a pause before the frame
        // carrying CP1001 is delivered.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();
        Thread.sleep(500);
        idle();
        shadowOf(camera).invokePreviewCallback(frame("CP1001", size.width, size.height));
        await(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The decoded text comes back under "codedContent". back hands it to the main screen,
        // which then opens signing for that package.
        assertEquals("CP1001", shadowOf(capture).getResultIntent().getStringExtra("codedContent"));

        back(main, capture);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        MortgagePackSearchSignActivity sign = opened(main, MortgagePackSearchSignActivity.class);
        await(() -> "DYB20261001".equals(text(sign, R.id.head_title)));
    }

    @Test
    public void theHomeScanOpensSigningForAPackageAndStorageForACabinet() {
        MainActivity main = main("10001", "123456");
        quickScan(main);
        // A package code opens signing, a cabinet code opens storage, and an unknown code only
        // shows a toast and starts nothing.
        scan(main, "CP1001");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        MortgagePackSearchSignActivity sign = opened(main, MortgagePackSearchSignActivity.class);
        await(() -> "DYB20261001".equals(text(sign, R.id.head_title)));
        assertEquals("陈明", text(sign, R.id.tv_mortgage_pack_name));

        quickScan(main);
        scan(main, "CAB-A01");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        PutInStorageActivity storage = opened(main, PutInStorageActivity.class);
        assertEquals("A柜-01", text(storage, R.id.head_title));

        quickScan(main);
        scan(main, "XYZ");
        await(() -> "无法识别该二维码".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theToDoTabsPageAndAScannedPackageIsSigned() {
        MortgagePackSearchListActivity todo = business(main("10001", "123456"), "抵押包查询", MortgagePackSearchListActivity.class);
        ListView toSign = (ListView) todo.findViewById(R.id.pl_wait_sign);
        await(() -> rows(toSign).size() == 10);
        // The wait-sign counter reads 11 while the first page shows ten rows. Pulling up at the
        // last row loads the eleventh.
        assertEquals("11", text(todo, R.id.tv_wait_sign));
        assertEquals(Arrays.asList("DYB20261001", "陈明", "交接单：上海接收"), rows(toSign).get(0));
        toSign.setSelection(9);
        idle();
        View pull = todo.findViewById(R.id.plrl_wait_sign);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> rows(toSign).size() == 11);

        tap(todo.findViewById(R.id.tab_2));
        ListView toHandle = (ListView) todo.findViewById(R.id.pl_wait_handle);
        await(() -> rows(toHandle).size() == 2);
        assertEquals("DYB20261013（A柜-01）", rows(toHandle).get(1).get(0));

        tap(todo.findViewById(R.id.head_ohter_btn));
        scan(todo, "CP1001");
        await(() -> shadowOf(todo).peekNextStartedActivity() != null);
        // The to-do screen starts the sign screen with request code 200.
        assertEquals(200, requestCode(todo));
        MortgagePackSearchSignActivity sign = opened(todo, MortgagePackSearchSignActivity.class);
        await(() -> "DYB20261001".equals(text(sign, R.id.head_title)) && "上海市".equals(text(sign, R.id.head_image)));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.ll_process).getVisibility());
        assertEquals("报错", text(sign, R.id.tv_back_or_err));

        // Signing sets status "2", adds a sign entry naming the city to the log, and marks the
        // package signed on slip 801. Back on the to-do screen, the wait-sign count drops to 10
        // and the to-handle list gains a row.
        tap(sign.findViewById(R.id.tv_sign));
        await(sign::isFinishing);
        assertEquals("签收成功", toast());
        assertEquals("2", pkg("5001").get("status"));
        assertTrue(lastOper("5001").endsWith("张三 签收（上海），待入库"));
        Map<String, Object> slip = server.db.find("cp_delivers", "wms_inve_credit_deliver_id", "801");
        assertEquals("1", ((List<Map<String, Object>>) slip.get("packages")).get(0).get("is_sign"));
        back(todo, sign);
        await(() -> "10".equals(text(todo, R.id.tv_wait_sign)) && rows(toHandle).size() == 3);
    }

    @Test
    public void signingNeedsAPositionAndAnOvertimeReason() {
        // A null city fails location, so signing is refused until the position button relocates.
        city = null;
        login("10001", "123456");
        MortgagePackSearchSignActivity sign = Robolectric.buildActivity(MortgagePackSearchSignActivity.class,
                new Intent().putExtra("wms_inve_credit_pkg_id", "5003")).setup().get();
        await(() -> "重新定位".equals(text(sign, R.id.head_image)) && "退回".equals(text(sign, R.id.tv_back_or_err)));
        tap(sign.findViewById(R.id.tv_sign));
        assertEquals("定位失败,请点击‘重新定位’！", toast());

        city = new String[]{"010", "北京市"};
        tap(sign.findViewById(R.id.head_image));
        await(() -> "北京市".equals(text(sign, R.id.head_image)));
        tap(sign.findViewById(R.id.tv_sign));
        // Package 5003 needs an overtime reason. Confirming with an empty field is refused, and
        // the typed reason ends up in the log. The screen then finishes with result code 200.
        assertEquals("调档归还超时原因", text(inDialog(R.id.tv_reason_title)));
        inDialog("确定");
        assertEquals("请输入超时原因", toast());
        ((EditText) dialog().findViewById(R.id.et_overtime_reason)).setText("客户延期还档");
        inDialog("确定");
        await(sign::isFinishing);
        assertEquals(200, shadowOf(sign).getResultCode());
        assertTrue(lastOper("5003").contains("签收（北京），超时原因：客户延期还档"));
    }

    @Test
    public void aRemandIsConfirmedOrAcknowledged() {
        MortgagePackSearchSignActivity again = signScreen("5004");
        // Package 5004 asks for confirmation first, and its status stays "1" until confirmed.
        // Package 5005 is already "2" when its one-button notice shows, and confirming only closes
        // the screen.
        tap(again.findViewById(R.id.tv_sign));
        assertEquals("该抵押包有跟办审核未完成，是否仍要提交？", text(inDialog(R.id.dialog_message)));
        assertEquals("1", pkg("5004").get("status"));
        inDialog("确定");
        await(again::isFinishing);
        assertEquals("2", pkg("5004").get("status"));

        MortgagePackSearchSignActivity notice = signScreen("5005");
        tap(notice.findViewById(R.id.tv_sign));
        assertEquals("该抵押包已由总部登记，签收结果将同步通知制作人", text(inDialog(R.id.dialog_one_message)));
        assertEquals("2", pkg("5005").get("status"));
        inDialog("确定");
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aPackageOfAnotherDepartmentShowsNoActions() {
        MortgagePackSearchSignActivity sign = signScreen("5016");
        // Package 5016 belongs to another department, so both action buttons are hidden.
        assertEquals(View.GONE, sign.findViewById(R.id.tv_sign).getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.tv_back_or_err).getVisibility());
    }

    @Test
    public void anErrorIsReportedWithReasonsAndARemark() {
        MortgagePackSearchSignActivity sign = signScreen("5002");
        tap(sign.findViewById(R.id.tv_back_or_err));
        MortgagePackSearchBackOrErrActivity report = opened(sign, MortgagePackSearchBackOrErrActivity.class);
        ListView reasons = (ListView) report.findViewById(R.id.lv_back_or_err_reason);
        // Commit checks the reasons first and then the remark. The remark field keeps only 100 of
        // the 120 characters typed. The saved remark joins the chosen reasons with 、 and adds the
        // remark after ：, and the status becomes "4".
        await(() -> rows(reasons).size() == 3);
        assertEquals("报错", text(report, R.id.head_title));

        tap(report.findViewById(R.id.tv_back_or_err_commit));
        assertEquals("至少选择一个退回的理由", toast());
        reasons.getChildAt(0).performClick();
        reasons.getChildAt(2).performClick();
        tap(report.findViewById(R.id.tv_back_or_err_commit));
        assertEquals("请输入备注", toast());
        EditText remark = (EditText) report.findViewById(R.id.et_back_or_err_remark);
        remark.setText(new String(new char[120]).replace('\0', '缺'));
        assertEquals(100, remark.getText().length());
        remark.setText("缺少他项权证原件");
        tap(report.findViewById(R.id.tv_back_or_err_commit));
        await(report::isFinishing);
        assertEquals("报错成功", toast());
        assertEquals("4", pkg("5002").get("status"));
        assertEquals("文件缺失、包装破损：缺少他项权证原件", pkg("5002").get("error_remark"));
        // After the report finishes, the sign screen also finishes, with result code 200.
        back(sign, report);
        assertTrue(sign.isFinishing());
        assertEquals(200, shadowOf(sign).getResultCode());
    }
}
