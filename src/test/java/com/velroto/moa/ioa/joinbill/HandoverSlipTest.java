/*
 * Exercises handover slips through PackageSteps, whose helpers log in, tap, scan, wait, and read
 * the test server's database. The list test filters received and launched slips and then opens one
 * slip's packages. The new-slip tests pick a region and departments, and for mail also a number
 * and a photo, then add scanned packages and submit. Each started screen is built with opened and
 * closed with back, so results pass to the previous screen in the order the steps run.
 */
package com.velroto.moa.ioa.joinbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.common.photo.ImageSelectorActivity;
import com.velroto.moa.ioa.joinbill.activity.JoinBillDetailsActivity;
import com.velroto.moa.ioa.joinbill.activity.JoinBillListActivity;
import com.velroto.moa.ioa.joinbill.activity.LookBigPhotoActivity;
import com.velroto.moa.ioa.joinbill.activity.MortgagePackageDetailsActivity;
import com.velroto.moa.ioa.joinbill.activity.MortgagePackageListActivity;
import com.velroto.moa.ioa.joinbill.activity.NewBillActivity;
import com.velroto.moa.ioa.mortgagePackSearch.PackageSteps;
import com.velroto.moa.util.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Handover slips: the received and launched lists, a slip's packages, and a new slip from region to submit. */
@RunWith(RobolectricTestRunner.class)
public class HandoverSlipTest extends PackageSteps {

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Picks a choice in the status pop window the filter opened. */
    private static void choose(String choice) {
        // The filter shows its choices in the latest popup window, and the list inside that window
        // is searched by label.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        int at = 0;
        // The loop stops at the first item equal to the label. A label that is not listed runs
        // past the last item, and getItem then fails.
        while (!choice.equals(choices.getAdapter().getItem(at))) {
            at++;
        }
        // The click is dispatched by position and id, so no row view is needed; idle then lets the
        // reload run.
        choices.performItemClick(null, at, at);
        idle();
    }

    /**
     * Taps the row view currently shown at that position, then idles so the click's work runs.
     */
    private static void tapRow(ListView list, int row) {
        tap(shown(list, row));
        idle();
    }


    /**
     * Builds NewBillActivity directly after logging in. It waits until the private deptList field
     * is filled from the server, because picking departments needs that list.
     */
    private NewBillActivity newBill() {
        login("10001", "123456");
        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class, new Intent()).setup().get();
        await(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(bill, "deptList")).isEmpty());
        return bill;
    }

    /** Picks the region on the wheel and the departments in the dialog. */
    private static void regionAndDepartments(NewBillActivity bill, int region, int... depts) {
        // The region is set on the wheel by index and confirmed with the wheel's button. The
        // departments dialog is then opened, each index is tapped, and the choice is confirmed.
        // For example, region 0 with departments 0 and 1 gives 上海 and the two department names
        // joined by a semicolon.
        tap(bill.findViewById(R.id.jan_receiving_area));
        ((WheelView) inDialog(R.id.wheel_view_wv)).setSeletion(region);
        idle();
        tap(dialog().findViewById(R.id.wheel_view_button));
        tap(bill.findViewById(R.id.jan_receiving_department));
        ListView choices = (ListView) inDialog(R.id.jdsrd_listview);
        for (int dept : depts) {
            tap(shown(choices, dept));
        }
        tap(dialog().findViewById(R.id.jdsrd_sure));
        idle();
    }

    /** Takes the photo (the picker hands back a file) and waits for its upload. */
    private static void photo(NewBillActivity bill) throws Exception {
        // The photo button must start ImageSelectorActivity with request code 0. forget drops that
        // started intent so a later opened call does not pick it up.
        tap(bill.findViewById(R.id.jan_bill_photo));
        Intent picker = shadowOf(bill).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, requestCode(bill));
        forget(bill);
        // An 8 by 8 PNG is written to the cache directory, and its path is returned in the
        // "select_result" list extra.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(bill).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getPath()))));
        // The upload counts as done once the bill image view has a background.
        await(() -> bill.findViewById(R.id.jan_iv_bill).getBackground() != null);
    }

    /** Scans a package on the slip's package list and opens its details. */
    private static MortgagePackageDetailsActivity details(MortgagePackageListActivity packages, String code) {
        // The other header button starts the scanner. After the code is scanned the list starts
        // the details screen, and a title starting with DYB shows that the package data has
        // loaded.
        tap(packages.findViewById(R.id.head_ohter_btn));
        scan(packages, code);
        await(() -> shadowOf(packages).peekNextStartedActivity() != null);
        MortgagePackageDetailsActivity details = opened(packages, MortgagePackageDetailsActivity.class);
        await(() -> text(details, R.id.head_title).startsWith("DYB"));
        return details;
    }

    /**
     * Reads a stored slip from the cp_delivers table by its deliver id.
     */
    private static Map<String, Object> slip(String id) {
        return server.db.find("cp_delivers", "wms_inve_credit_deliver_id", id);
    }

    @Test
    public void theSlipListsFilterAndShowASlipsPackages() {
        JoinBillListActivity slips = business(main("10001", "123456"), "交接单", JoinBillListActivity.class);
        ListView received = list(slips, R.id.jfwr_pullList);
        await(() -> rows(received).size() == 1);
        // Each received row has four texts: region, mail number, package count and time.
        assertEquals(Arrays.asList("上海接收", "快递单号：SF1029384756", "抵押包数量：2", "2026-12-10 17:30:00"), rows(received).get(0));
        tap(slips.findViewById(R.id.jfwr_ll_screen));
        choose("已完成");
        // The finished filter also leaves one row, so the wait checks that row's time to know the
        // reload has arrived.
        await(() -> rows(received).size() == 1 && rows(received).get(0).contains("2026-11-01 09:10:00"));

        tap(slips.findViewById(R.id.jat_tab_2));
        ListView launched = list(slips, R.id.jfl_pullList);
        await(() -> rows(launched).size() == 1);
        assertEquals("北京接收", rows(launched).get(0).get(0));

        tap(slips.findViewById(R.id.jat_tab_1));
        tap(slips.findViewById(R.id.jfwr_ll_screen));
        choose("未完成");
        // The unfinished filter again leaves one row, so the mail number identifies the reloaded
        // list.
        await(() -> rows(received).size() == 1 && rows(received).get(0).contains("快递单号：SF1029384756"));
        tapRow(received, 0);
        JoinBillDetailsActivity packages = opened(slips, JoinBillDetailsActivity.class);
        ListView rows = list(packages, R.id.jad_pullList);
        await(() -> rows(rows).size() == 2);
        assertEquals("上海接收（快递单号SF1029384756）", text(packages, R.id.head_title));
        assertEquals("抵押包数量:2", text(packages, R.id.jad_tv_number));
        assertEquals(Arrays.asList("DYB20261001", "未签收", "陈明", "交接单：上海接收"), rows(rows).get(0));
        tap(packages.findViewById(R.id.jad_ll_screen));
        choose("已签收");
        // Neither package of this slip is signed, so the signed filter empties the list and the
        // count drops to 0.
        await(() -> rows(rows).isEmpty() && "抵押包数量:0".equals(text(packages, R.id.jad_tv_number)));
    }

    @Test
    public void aNewSlipIsMadeAndSubmitted() throws Exception {
        JoinBillListActivity slips = business(main("10001", "123456"), "交接单", JoinBillListActivity.class);
        await(() -> rows(list(slips, R.id.jfwr_pullList)).size() == 1);
        tap(slips.findViewById(R.id.head_image));
        NewBillActivity bill = opened(slips, NewBillActivity.class);
        // Same wait for deptList as in newBill, here for the screen opened from the list.
        await(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(bill, "deptList")).isEmpty());
        assertEquals("新建交接单", text(bill, R.id.head_title));
        regionAndDepartments(bill, 0, 0, 1);
        assertEquals("上海", text(bill, R.id.jan_receiving_area));
        assertEquals("综合管理部;外勤服务部", text(bill, R.id.jan_receiving_department));

        // The mail switch shows the express layout, and the number is then filled by scanning.
        tap(bill.findViewById(R.id.fan_do_mail));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.jan_ll_express).getVisibility());
        tap(bill.findViewById(R.id.jan_express_number));
        scan(bill, "SF5566778899");
        assertEquals("SF5566778899", text(bill, R.id.jan_tv_express_number));
        photo(bill);
        tap(bill.findViewById(R.id.jan_iv_bill));
        LookBigPhotoActivity look = opened(bill, LookBigPhotoActivity.class);
        assertEquals("图片查看器", text(look, R.id.head_title));

        // Next opens the package list for the chosen region, titled with its city.
        tap(bill.findViewById(R.id.jan_btn_next));
        MortgagePackageListActivity packages = opened(bill, MortgagePackageListActivity.class);
        await(() -> "上海市".equals(text(packages, R.id.head_title)));
        MortgagePackageDetailsActivity details = details(packages, "CP1014");
        assertEquals("韩雪", text(details, R.id.jampd_mortgage_pack_name));
        android.widget.AdapterView<?> contents = (android.widget.AdapterView<?>) details.findViewById(R.id.jampd_gv_choice);
        // Four contents are listed. After the fourth's check box is tapped, the saved slip holds
        // three content ids, 50141 to 50143.
        assertEquals(4, contents.getAdapter().getCount());
        tap(shown(contents, 3).findViewById(R.id.imc_cb));
        tap(details.findViewById(R.id.jampd_tv_add_joinbill));
        await(details::isFinishing);
        back(packages, details);
        assertEquals("抵押包数量：1", text(packages, R.id.janl_number));
        assertEquals(Arrays.asList("DYB20261014", "韩雪", "删除"), rows(list(packages, R.id.janl_listview)).get(0));

        // Submitting asks for confirmation. After it, the package list and the new-slip screen
        // both finish, and the slip list returns on the launched tab (page 1) with the new slip
        // first.
        tap(packages.findViewById(R.id.janl_subimt));
        inDialog("确定");
        await(packages::isFinishing);
        assertEquals("提交成功", toast());
        back(bill, packages);
        assertTrue(bill.isFinishing());
        back(slips, bill);
        ListView launched = list(slips, R.id.jfl_pullList);
        await(() -> rows(launched).size() == 2);
        assertEquals(1, ((android.support.v4.view.ViewPager) slips.findViewById(R.id.jat_vPager)).getCurrentItem());
        assertEquals("快递单号：SF5566778899", rows(launched).get(0).get(1));

        // Slip 804 is the one just made. Departments 0 and 1 are stored as ids 11 and 12, its
        // photo is in the server's file store, and package 5014 ends with status "1" and an empty
        // cabinet.
        Map<String, Object> saved = slip("804");
        assertEquals("11,12", saved.get("rece_depts"));
        assertNotNull(server.db.file(String.valueOf(saved.get("file_path"))));
        assertEquals("50141,50142,50143", ((List<Map<String, Object>>) saved.get("packages")).get(0).get("wms_inve_credit_content_ids"));
        assertEquals("1", pkg("5014").get("status"));
        assertEquals("", pkg("5014").get("cabinet_name"));
    }

    @Test
    public void aSlipNeedsRegionDepartmentsAndForMailANumberAndAPhoto() throws Exception {
        // Next checks the fields in order: region, then departments, then for mail the number and
        // the photo. Each missing field gives its own toast and stops the step.
        NewBillActivity bill = newBill();
        tap(bill.findViewById(R.id.jan_btn_next));
        assertEquals("请选择接收地域", toast());
        tap(bill.findViewById(R.id.jan_receiving_area));
        ((WheelView) inDialog(R.id.wheel_view_wv)).setSeletion(1);
        idle();
        tap(dialog().findViewById(R.id.wheel_view_button));
        assertEquals("北京", text(bill, R.id.jan_receiving_area));
        tap(bill.findViewById(R.id.jan_btn_next));
        assertEquals("请选择接收部门", toast());
        regionAndDepartments(bill, 1, 2);
        tap(bill.findViewById(R.id.fan_do_mail));
        tap(bill.findViewById(R.id.jan_btn_next));
        assertEquals("请填写邮寄单号", toast());
        ((EditText) bill.findViewById(R.id.jan_tv_express_number)).setText("YT0001");
        tap(bill.findViewById(R.id.jan_btn_next));
        assertEquals("请上传单据照片", toast());

        photo(bill);
        tap(bill.findViewById(R.id.jan_iv_bill));
        LookBigPhotoActivity look = opened(bill, LookBigPhotoActivity.class);
        tap(look.findViewById(R.id.head_image));
        // Deleting the photo in the viewer hides the bill image, so the photo check fails again.
        inDialog("删除");
        back(bill, look);
        assertEquals(View.GONE, bill.findViewById(R.id.jan_iv_bill).getVisibility());
        tap(bill.findViewById(R.id.jan_btn_next));
        assertEquals("请上传单据照片", toast());

        // Turning mail off clears the number and drops the need for a photo. The next screen then
        // gets region code 010 for region 1, department id 13 for department 2, and is_post 0.
        tap(bill.findViewById(R.id.fan_do_mail));
        assertEquals("", text(bill, R.id.jan_tv_express_number));
        tap(bill.findViewById(R.id.jan_btn_next));
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals("010", next.getStringExtra("rece_num"));
        assertEquals("13", next.getStringExtra("rece_depts"));
        assertEquals(0, next.getIntExtra("is_post", -1));

        // Finishing this screen asks for confirmation instead of closing it.
        bill.finish();
        assertEquals("是否退出新建交接单?", text(inDialog(R.id.dialog_message)));
        assertFalse(bill.isFinishing());
    }

    @Test
    public void onlyPackagesInHandJoinASlipOnce() {
        // A null city makes location fail, so the title shows the relocate text.
        city = null;
        login("10001", "123456");
        MortgagePackageListActivity packages = Robolectric.buildActivity(MortgagePackageListActivity.class, new Intent()
                .putExtra("rece_num", "021").putExtra("rece_depts", "12").putExtra("is_post", 0)
                .putExtra("MPList", new ArrayList<Map<String, Object>>())).setup().get();
        await(() -> "重新定位".equals(text(packages, R.id.head_title)));
        tap(packages.findViewById(R.id.janl_subimt));
        assertEquals("无抵押包数据！", toast());

        // Unsigned and error packages are refused with their own toasts, and the details screen
        // stays open. For the error package the error layout is shown and the first content's
        // check box is disabled.
        for (String[] refused : new String[][]{{"CP1001", "该抵押包尚未签收，不能交接"}, {"CP1017", "该抵押包已报错，不能交接"}}) {
            MortgagePackageDetailsActivity details = details(packages, refused[0]);
            tap(details.findViewById(R.id.jampd_tv_add_joinbill));
            await(() -> refused[1].equals(toast()));
            assertFalse(details.isFinishing());
            if ("CP1017".equals(refused[0])) {
                assertEquals(View.VISIBLE, details.findViewById(R.id.jampd_ll_error).getVisibility());
                ListAdapter contents = (ListAdapter) ((android.widget.AdapterView<?>) details.findViewById(R.id.jampd_gv_choice)).getAdapter();
                assertFalse(((CheckBox) contents.getView(0, null, null).findViewById(R.id.imc_cb)).isEnabled());
            }
        }
        MortgagePackageDetailsActivity details = details(packages, "CP1012");
        tap(details.findViewById(R.id.jampd_tv_add_joinbill));
        await(details::isFinishing);
        back(packages, details);
        // Scanning and adding the same package a second time is refused because it is already
        // listed.
        MortgagePackageDetailsActivity again = details(packages, "CP1012");
        tap(again.findViewById(R.id.jampd_tv_add_joinbill));
        await(() -> "该抵押包已在列表中".equals(toast()));

        // Submitting without a position is refused. Setting city and tapping the title locates
        // again.
        tap(packages.findViewById(R.id.janl_subimt));
        assertEquals("定位失败,请点击'重新定位'！", toast());
        city = new String[]{"021", "上海市"};
        tap(packages.findViewById(R.id.head_title));
        await(() -> "上海市".equals(text(packages, R.id.head_title)));

        ListView rows = list(packages, R.id.janl_listview);
        // Swiping the row reveals its delete button. Removing the only package shows the empty
        // layout and clears the count, and submitting an empty list is refused again.
        tap(swiped(rows, 0).findViewById(R.id.idmp_delete));
        idle();
        assertEquals(View.VISIBLE, packages.findViewById(R.id.janl_ll_nolist).getVisibility());
        assertEquals("", text(packages, R.id.janl_number));
        tap(packages.findViewById(R.id.janl_subimt));
        assertEquals("无抵押包数据！", toast());
    }
}
