/*
 * Robolectric tests cover the mortgage-package screens. They exercise the list's filter, paging
 * and search, the make screen's contract dialog, amount, dates and camera photo, the info screen's
 * pictures, approval steps and printing, and retrying failed uploads. The public static helpers
 * are also imported by LoanBillTest. They navigate the main screen's business menu, read list rows
 * and text views, pick popup entries, read and tap the latest dialog, and wait for a given
 * screen's intent. Robolectric records started activities instead of launching them, so each test
 * opens the recorded intent itself and feeds back results with receiveResult. After each flow the
 * stub server's db is read to confirm what was saved.
 */
package com.velroto.moa.wms.loan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.photo.ImageSelectorActivity;
import com.velroto.moa.common.photo.ImageUploadActivity;
import com.velroto.moa.util.setPrinter.activity.HDSetPrinterActivity;
import com.velroto.moa.util.setPrinter.activity.PrinterTest;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MortgagePackTest extends Backend {

    /** Opens the business tab of the main screen and taps the child menu under its parent. */
    public static Intent businessMenu(Intent loggedIn, String parent, String child) {
        // setup runs the main screen through create, start and resume with the logged-in intent.
        // The business tab is then tapped and its fragment's menu list looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
        tap(main.findViewById(R.id.rl_contacts_layout));
        // A one-element array lets the polling lambda hand the found list back, because locals
        // captured by a lambda must be effectively final.
        ListView[] menu = new ListView[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewBusinessFragment && f.getView() != null) {
                    menu[0] = (ListView) f.getView().findViewById(R.id.lv_new_business);
                }
            }
            // The wait needs both the fragment's view and at least one menu row. Before the first
            // reply, rows would be -1 or 0.
            return menu[0] != null && rows(menu[0]) > 0;
        });
        // Only children currently laid out are searched. Every one whose texts include the parent
        // label has its expand area tapped.
        for (int i = 0; i < menu[0].getChildCount(); i++) {
            if (Views.withText(menu[0].getChildAt(i), parent) != null) {
                tap(menu[0].getChildAt(i).findViewById(R.id.rl_business_new));
            }
        }
        // Idling the main looper lays out the expanded children. Only then can the child label be
        // found and its parent view clicked, and the menu records the intent that is returned.
        ShadowLooper.idleMainLooper();
        ((View) Views.withText(menu[0], child).getParent()).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The -1 for a missing adapter separates "not loaded yet" from an empty list, so waits like
     * "== 0" cannot pass too early.
     */
    public static int rows(View list) {
        ListView view = (ListView) list;
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /**
     * The row is built fresh from the adapter for the given position. It can therefore be read
     * even when it is scrolled off screen.
     */
    public static List<String> row(View list, int position) {
        ListView view = (ListView) list;
        return Views.texts(view.getAdapter().getView(position, null, view));
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the popup list opened last. */
    public static void choose(int position) {
        // The popup is the latest one the application shadow recorded. The position is also passed
        // as the item id.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        options.performItemClick(null, position, position);
    }

    public static List<String> dialogTexts() {
        // All texts under the latest dialog's decor view, including its message and buttons.
        return Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static void tapInDialog(String label) {
        // Taps the view in the latest dialog whose text equals the label, such as a confirm or
        // cancel button.
        tap(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    /** The intent the screen starts for the given screen (the newest started one), once it has. */
    public static Intent started(Activity from, Class<?> screen) {
        // The recorded intent is only peeked until it targets the wanted screen. It is then taken
        // off the queue, so a later getNextStartedActivity will not see it again.
        await(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    private MortgagePackListActivity list() {
        loginAs("10001", "123456");
        // The default first page holds eight packages.
        MortgagePackListActivity list = open(MortgagePackListActivity.class, null);
        // onCreate and onResume each ask for the first page; both are answered before a filter is chosen
        answeredTwice("ifcm/getMortgageClaimPackageListInfo.do", () -> rows(list.findViewById(R.id.pl_mortgage_pack)) == 8);
        return list;
    }

    private MortgagePackMakeActivity make(String pack, String isback) {
        // Opens the make screen directly with a package id and the isback extra. Tests pass "" for
        // a fresh package; the returned-package flow uses "0".
        Intent intent = new Intent(app, MortgagePackMakeActivity.class).putExtra("crp_unique_identifier", pack)
                .putExtra("isback", isback);
        return open(MortgagePackMakeActivity.class, intent);
    }

    /** The make screen's date picker answers with a range. */
    private static void pickDates(MortgagePackMakeActivity make, String start, String end) {
        // The tap must start the date picker for a result. Its answer is then faked with result
        // code 0 and both date extras.
        tap(make.findViewById(R.id.rl_other_date));
        Intent picker = shadowOf(make).getNextStartedActivityForResult().intent;
        assertEquals(BusinessSelectDateActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(make).receiveResult(picker, 0, new Intent().putExtra("start_date", start).putExtra("end_date", end));
    }

    private static Map<String, Object> pack(String id) {
        // The stored row for one package in the stub server's mortgage_packs table.
        return server.db.find("mortgage_packs", "crp_unique_identifier", id);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOf(Map<String, Object> row, String key) {
        // Nested lists such as pictureList and flow_info are stored as lists of maps, so the cast
        // is unchecked.
        return (List<Map<String, Object>>) row.get(key);
    }

    @Test
    public void packagesToMakeAreFilteredSearchedAndPaged() {
        // Here the list is reached through the main screen's business menu rather than opened by
        // class.
        Intent intent = businessMenu(loginAs("10001", "123456"), "抵押包", "抵押包制作");
        MortgagePackListActivity list = open(MortgagePackListActivity.class, intent);
        View rows = list.findViewById(R.id.pl_mortgage_pack);
        answeredTwice("ifcm/getMortgageClaimPackageListInfo.do", () -> rows(rows) == 8);
        assertEquals(List.of("陈建国", "待处理", "上海市徐汇区漕溪北路88号1201室", "制作抵押包"), row(rows, 0));

        tap(list.findViewById(R.id.ll_screen_layout));
        // Filter entry 2 leaves three finished packages, which offer details instead of making.
        choose(2);
        await(() -> rows(rows) == 3);
        assertEquals(List.of("何振华", "已完成", "杭州市上城区解放路9号", "查看详情"), row(rows, 0));

        tap(list.findViewById(R.id.ll_screen_layout));
        choose(0);
        // Filter entry 0 shows ten rows. With the last row selected, a short drag on the pull
        // layout loads one more.
        await(() -> rows(rows) == 10);
        ((ListView) rows).setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = list.findViewById(R.id.prl_mortgage_pack);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> rows(rows) == 11);

        tap(list.findViewById(R.id.head_image));
        Intent search = shadowOf(list).getNextStartedActivity();
        MortgagePackSearchActivity searching = open(MortgagePackSearchActivity.class, search);
        tap(searching.findViewById(R.id.head_search));
        // An empty search is refused with a toast. A street fragment then matches six packages,
        // and part of a name matches one.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        ((EditText) searching.findViewById(R.id.head_input)).setText("文三路");
        tap(searching.findViewById(R.id.head_search));
        View found = searching.findViewById(R.id.pblv_search);
        await(() -> rows(found) == 6);
        ((EditText) searching.findViewById(R.id.head_input)).setText("陈建");
        tap(searching.findViewById(R.id.head_search));
        await(() -> rows(found) == 1 && row(found, 0).contains("陈建国"));
    }

    @Test
    public void aPackageIsMadeWithAContractDatesAndAnUploadedPhoto() throws Exception {
        MortgagePackListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.pl_mortgage_pack);
        // Clicking the first row's view records an intent carrying that package's identifier.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("CRP0001", intent.getStringExtra("crp_unique_identifier"));
        MortgagePackMakeActivity make = open(MortgagePackMakeActivity.class, intent);
        // The contract dialog opens on its own once the package loads, so the test waits for both
        // the name and a contract number in the dialog.
        await(() -> "陈建国".equals(text(make, R.id.tv_cre_per_name)) && dialogTexts().contains("2026-HT-0102"));

        // the contract dialog opens by itself; nothing ticked is refused
        tapInDialog("确定");
        assertEquals("请选择要关联的合同", ShadowToast.getTextOfLatestToast());
        ListView contracts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.nslv_mpmp);
        // After the first row is ticked and confirmed, the contract field lists two numbers joined
        // by "、", and the house list shows two rows.
        contracts.getAdapter().getView(0, null, contracts).performClick();
        tapInDialog("确定");
        ShadowLooper.idleMainLooper();
        assertEquals("2026-HT-0101、2026-HT-0102", text(make, R.id.tv_protocol_id_year_num));
        assertEquals(2, rows(make.findViewById(R.id.nslv_houselist)));

        EditText amount = (EditText) make.findViewById(R.id.et_cre_pledge_mon);
        amount.setText("123456");
        // The amount field keeps at most four characters: typing 123456 leaves 1234.
        assertEquals("1234", amount.getText().toString());
        amount.setText("150");
        pickDates(make, "2026-12-15", "2029-12-14");

        // a photo: the selector takes one with the camera and uploads it
        GridView photos = (GridView) make.findViewById(R.id.gridview);
        // Tapping the first grid cell starts the picture selector for a result. The selector's
        // first cell starts the camera.
        photos.performItemClick(null, 0, 0);
        Intent selectorIntent = shadowOf(make).getNextStartedActivityForResult().intent;
        ImageSelectorActivity selector = open(ImageSelectorActivity.class, selectorIntent);
        ((GridView) selector.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI path carries a "/root" prefix that is removed to get a writable
        // file. The seed image is copied there before the capture is reported as OK.
        File shot = new File(output.getPath().substring("/root".length()));
        Files.copy(new File("stubs/server/seed/files/pack_1.png").toPath(), shot.toPath());
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
        await(selector::isFinishing);
        // The selector's own result intent is passed back to the make screen, whose grid then
        // holds two items.
        shadowOf(make).receiveResult(selectorIntent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals(2, photos.getAdapter().getCount());

        tap(make.findViewById(R.id.tv_mpm_head_commit));
        // Committing uploads the photo and saves the package. The make screen then starts the
        // completion screen with the new package number and finishes.
        Intent done = started(make, MortgagePackCompleteActivity.class);
        assertEquals("DYB000004", done.getStringExtra("crp_id"));
        assertTrue(make.isFinishing());

        Map<String, Object> saved = pack("CRP0001");
        assertEquals("2", saved.get("crpmaking_result"));
        assertEquals("150", saved.get("cre_pledge_mon"));
        assertEquals("2029-12-14", saved.get("other_end_date"));
        assertEquals("201", saved.get("protocol_ids"));
        // The stored picture address must resolve to a non-empty file on the stub server, which
        // proves the upload carried data.
        String uploaded = String.valueOf(listOf(saved, "pictureList").get(0).get("pic_address"));
        assertTrue(uploaded, server.db.file(uploaded).length > 0);
        assertEquals("制作完成", listOf(saved, "flow_info").get(0).get("approval_result"));

        MortgagePackCompleteActivity complete = open(MortgagePackCompleteActivity.class, done);
        // The completion screen shows the package number, customer name and amount from the
        // intent.
        assertTrue(Views.texts(complete.getWindow().getDecorView())
                .containsAll(List.of("编号: DYB000004", "姓名: 陈建国", "金额: 150 万元")));
    }

    @Test
    public void retryingTwoFailedPhotosCountsBothInTheProgress() throws Exception {
        loginAs("10001", "123456");
        ArrayList<String> failed = new ArrayList<>();
        for (String name : List.of("a.png", "b.png")) {
            File photo = new File(app.getCacheDir(), name);
            Files.copy(new File("stubs/server/seed/files/pack_1.png").toPath(), photo.toPath());
            failed.add(photo.getPath());
        }
        // Two copies of the seed image are passed as earlier failures, along with an empty success
        // list.
        ImageUploadActivity retry = open(ImageUploadActivity.class, new Intent(app, ImageUploadActivity.class)
                .putStringArrayListExtra("failureList", failed).putExtra("successList", new ArrayList<Map<String, Object>>()));
        tap(retry.findViewById(R.id.btn_continue));
        await(retry::isFinishing);
        // After the retry the progress dialog reads 100, and both images are returned in
        // successList.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertEquals(2, ((List<?>) shadowOf(retry).getResultIntent().getSerializableExtra("successList")).size());
    }

    @Test
    public void makingChecksTheAmountDatesAndPhotosAndAsksBeforeGivingUp() {
        loginAs("10001", "123456");
        MortgagePackMakeActivity make = make("CRP0002", "");
        await(() -> "刘美玲".equals(text(make, R.id.tv_cre_per_name)));
        // This package has no contracts to link, so the contract row only shows a toast.
        tap(make.findViewById(R.id.rl_htbh));
        assertEquals("未找到可关联合同", ShadowToast.getTextOfLatestToast());

        View commit = make.findViewById(R.id.tv_mpm_head_commit);
        tap(commit);
        // Committing with nothing filled is refused. An amount of 0 with dates chosen is refused
        // with the same toast.
        assertEquals("关键信息缺失！", ShadowToast.getTextOfLatestToast());
        ((EditText) make.findViewById(R.id.et_cre_pledge_mon)).setText("0");
        pickDates(make, "2026-12-01", "2027-11-30");
        tap(commit);
        assertEquals("关键信息缺失！", ShadowToast.getTextOfLatestToast());

        ((EditText) make.findViewById(R.id.et_cre_pledge_mon)).setText("80");
        tap(commit);
        // With a valid amount and dates but no photo, commit asks for pictures. The commit button
        // comes back enabled and the stored status stays unchanged.
        await(() -> "请上传抵押包图片".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertTrue(commit.isEnabled());
        assertEquals("1", pack("CRP0002").get("crpmaking_result"));

        // Back asks for confirmation. Answering "否" keeps the screen, and "是" finishes it.
        tap(make.findViewById(R.id.tv_mpm_head_back));
        assertTrue(dialogTexts().contains("是否放弃当前操作？"));
        tapInDialog("否");
        assertFalse(make.isFinishing());
        tap(make.findViewById(R.id.tv_mpm_head_back));
        tapInDialog("是");
        assertTrue(make.isFinishing());
    }

    @Test
    public void aFinishedPackageShowsItsHousesStepsAndPictures() {
        MortgagePackListActivity list = list();
        tap(list.findViewById(R.id.ll_screen_layout));
        choose(2);
        ListView rows = (ListView) list.findViewById(R.id.pl_mortgage_pack);
        await(() -> rows(rows) == 3);
        // The first finished package opens its info screen.
        rows.getAdapter().getView(0, null, rows).performClick();
        MortgagePackInfoActivity info = open(MortgagePackInfoActivity.class, shadowOf(list).getNextStartedActivity());
        await(() -> "何振华".equals(text(info, R.id.tv_mp_name)));

        assertEquals("300", text(info, R.id.tv_mp_money));
        assertEquals("2026-06-01至2029-05-31", text(info, R.id.tv_mp_term_of_validity));
        assertEquals("2026-HT-0090（主抵）、2026-HT-0091", text(info, R.id.tv_mortgage_pack_contract));
        assertEquals(2, rows(info.findViewById(R.id.lv_mp_address)));
        View steps = info.findViewById(R.id.lv_approval_hierarchy_receive);
        // The second approval step shows role, approver and department, and the result.
        assertTrue(row(steps, 1).containsAll(List.of("经理", "王五  综合管理部", "审核通过")));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_one_button).getVisibility());
        assertEquals("2", text(info, R.id.tv_mp_count));

        // The banner's first child is its ViewPager. Tapping the first page starts the picture
        // viewer with both picture paths.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) info.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent look = shadowOf(info).getNextStartedActivity();
        List<?> paths = (List<?>) look.getSerializableExtra("path");
        assertEquals(2, paths.size());
        assertTrue(String.valueOf(paths.get(1)).contains("/ifcm/getImgInfo.do?") && String.valueOf(paths.get(1)).contains("url=files/pack_2.png"));
        MortgagePackLookBannerActivity banner = open(MortgagePackLookBannerActivity.class, look);
        // The viewer's title shows the current page over the total and follows page changes.
        assertEquals("1 / 2", text(banner, R.id.head_title));
        ((ViewPager) banner.findViewById(R.id.look_vPager)).setCurrentItem(1);
        assertEquals("2 / 2", text(banner, R.id.head_title));

        // printing needs Bluetooth, then a connected printer: without one the settings are offered
        android.bluetooth.BluetoothAdapter bluetooth = PrinterTest.bluetooth(app);
        shadowOf(bluetooth).setEnabled(false);
        tap(info.findViewById(R.id.tv_mp_printing_one));
        assertEquals("请开启蓝牙!", ShadowToast.getTextOfLatestToast());
        shadowOf(bluetooth).setEnabled(true);
        tap(info.findViewById(R.id.tv_mp_printing_one));
        assertTrue(dialogTexts().contains("MOA需连接蓝牙打印设备?"));
        tapInDialog("去连接");
        assertEquals(HDSetPrinterActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReturnedPackageGetsItsPicturesAgain() {
        loginAs("10001", "123456");
        MortgagePackInfoActivity info = open(MortgagePackInfoActivity.class,
                new Intent(app, MortgagePackInfoActivity.class).putExtra("crp_unique_identifier", "CRP0010"));
        // A returned package shows the two-button layout, which includes re-uploading pictures.
        await(() -> info.findViewById(R.id.ll_two_button).getVisibility() == View.VISIBLE);
        tap(info.findViewById(R.id.tv_mp_image_up_load));
        Intent upload = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("0", upload.getStringExtra("isback"));
        // The make screen is opened with isback "0". It preloads two pictures, shows pager item 1,
        // and locks the amount field.
        MortgagePackMakeActivity make = open(MortgagePackMakeActivity.class, upload);
        GridView photos = (GridView) make.findViewById(R.id.gridview);
        await(() -> photos.getAdapter().getCount() == 2);
        assertEquals(1, ((ViewPager) make.findViewById(R.id.mp_vPager)).getCurrentItem());
        assertFalse(make.findViewById(R.id.et_cre_pledge_mon).isEnabled());

        tap(make.findViewById(R.id.tv_mpm_head_commit));
        // Resubmitting keeps is_back at "0" and records a re-upload entry as the third flow step.
        assertEquals("DYB000002", started(make, MortgagePackCompleteActivity.class).getStringExtra("crp_id"));
        Map<String, Object> saved = pack("CRP0010");
        assertEquals("0", saved.get("is_back"));
        assertEquals("重新上传图片", listOf(saved, "flow_info").get(2).get("approval_result"));

        // Handing result 666 back to the info screen closes it.
        shadowOf(info).receiveResult(upload, 666, null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void anotherUsersPackageIsNotFound() {
        loginAs("10001", "123456");
        MortgagePackInfoActivity info = open(MortgagePackInfoActivity.class,
                new Intent(app, MortgagePackInfoActivity.class).putExtra("crp_unique_identifier", "CRP0012"));
        // This package is not found for the logged-in user, so a toast appears and the name stays
        // empty.
        await(() -> "抵押包不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(info, R.id.tv_mp_name));
    }
}
