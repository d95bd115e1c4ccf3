/*
 * Robolectric tests drive the house-loan bill screens against the stub backend as user 10001. They
 * cover the list's sort, search and filter popups, the detail and picture screens reached from a
 * row, paging past the last bill, and sending missing documents for a returned bill. Each test
 * starts from the private list() helper and follows the intents each screen records. Robolectric
 * only records these intents, so the test passes each one to open itself. Results are checked on
 * screen and also in the stub server's database and request log.
 */
package com.velroto.moa.wms.loan.activity;

import static com.velroto.moa.wms.loan.activity.MortgagePackTest.choose;
import static com.velroto.moa.wms.loan.activity.MortgagePackTest.dialogTexts;
import static com.velroto.moa.wms.loan.activity.MortgagePackTest.row;
import static com.velroto.moa.wms.loan.activity.MortgagePackTest.rows;
import static com.velroto.moa.wms.loan.activity.MortgagePackTest.tapInDialog;
import static com.velroto.moa.wms.loan.activity.MortgagePackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The house-loan bills: NOT REACHED from the menus, so the list is opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class LoanBillTest extends Backend {

    /**
     * Every test begins here, so each one relies on the first page holding exactly three bills.
     * The wait matters because rows returns -1 while the list has no adapter yet.
     */
    private LoanBillListActivity list() {
        loginAs("10001", "123456");
        LoanBillListActivity list = open(LoanBillListActivity.class, null);
        await(() -> rows(list.findViewById(R.id.Loan_CustomPullableListView)) == 3);
        return list;
    }

    @Test
    public void billsAreSortedSearchedFilteredAndShownWithTheirPictures() {
        LoanBillListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.Loan_CustomPullableListView);
        assertTrue(row(rows, 0).containsAll(List.of("FD2026120001", "退回补件", "陈建国", "缺少房产证复印件", "补件")));
        // Passing a null convertView to getView builds a fresh row. The visibility check therefore
        // does not depend on which rows happen to be laid out.
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.Linear_QuitBill).getVisibility());

        // Sort entry 0 moves the third seeded bill to the top.
        tap(list.findViewById(R.id.TV_DefaultSort));
        choose(0);
        await(() -> row(rows, 0).contains("FD2026120003"));
        ((EditText) list.findViewById(R.id.ET_Search)).setText("刘美玲");
        tap(list.findViewById(R.id.IV_SearchButton));
        await(() -> rows(rows) == 1 && row(rows, 0).contains("FD2026120002"));
        ((EditText) list.findViewById(R.id.ET_Search)).setText("");
        tap(list.findViewById(R.id.TV_Screen));
        choose(2);
        await(() -> rows(rows) == 1 && row(rows, 0).contains("FD2026120001"));

        // The click on position 0 only makes the list record the details intent; open then starts
        // that screen from the recorded intent.
        rows.performItemClick(null, 0, 0);
        LoanBillDetailsActivity details = open(LoanBillDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        await(() -> "FD2026120001".equals(text(details, R.id.TV_BillNumber)));
        assertEquals("13800000001", text(details, R.id.Item_Tel));
        assertTrue(row(details.findViewById(R.id.NoScrollListView_process), 0).contains("请补充房产证"));
        // The detail grid shows the bill's single picture. The next step opens the full picture
        // screen.
        assertEquals(1, ((GridView) details.findViewById(R.id.Picture_GridView)).getAdapter().getCount());

        tap(details.findViewById(R.id.PictureMore));
        LoanBillPictureActivity pictures = open(LoanBillPictureActivity.class, shadowOf(details).getNextStartedActivity());
        GridView grid = (GridView) pictures.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the picture starts the pager. Its first image URL must point at the server's
        // image path for the seeded file.
        grid.performItemClick(null, 0, 0);
        Intent pager = shadowOf(pictures).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringArrayListExtra("image_urls").get(0).endsWith("wms/getImg.do?url=files/pack_1.png"));
    }

    @Test
    public void pullingUpPastTheLastBillShowsNoMore() {
        LoanBillListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.Loan_CustomPullableListView);
        // The list is scrolled to its last row so the drag below counts as pulling up for the next
        // page.
        rows.setSelection(2);
        ShadowLooper.idleMainLooper();
        View pull = list.findViewById(R.id.refresh_view);
        // The drag starts 5px above the bottom of the pull layout and moves up by its full height.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -pull.getHeight());
        // Two list requests in the log are the first page and the one the pull triggered.
        // drainReplies then lets that reply reach the list, which still shows three rows and marks
        // the last one as having no more.
        await(() -> server.log.stream().filter("wms/searchHouseLoanList.do"::equals).count() == 2);
        drainReplies();
        assertEquals(3, rows(rows));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.zanwu).getVisibility());
    }

    @Test
    public void aReturnedBillGetsItsMissingDocuments() throws Exception {
        LoanBillListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.Loan_CustomPullableListView);
        // The first row is the returned bill. Its supplement button starts the document screen for
        // a result, and that intent is kept so the list can receive the result later.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.TV_SupplementSign).performClick();
        Intent supplement = shadowOf(list).getNextStartedActivityForResult().intent;
        LoanApplicationActivity documents = open(LoanApplicationActivity.class, supplement);
        ListView kinds = (ListView) documents.findViewById(R.id.activity_loan_application_listView);
        // Four document kinds load. Submit stays disabled until at least one picture is chosen.
        await(() -> rows(kinds) == 4);
        assertEquals("贷款补件", text(documents, R.id.head_title));
        View submit = documents.findViewById(R.id.activity_loan_application_button);
        assertFalse(submit.isEnabled());

        // The third kind's button opens the picture selector. Its answer is faked with a
        // select_result list holding one copied seed image.
        kinds.getAdapter().getView(2, null, kinds).findViewById(R.id.item_loan_application_button).performClick();
        Intent selector = shadowOf(documents).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "house_deed.png");
        Files.copy(new File("stubs/server/seed/files/pack_2.png").toPath(), photo.toPath());
        ArrayList<String> chosen = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(documents).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertTrue(row(kinds, 2).contains("已选1张"));
        assertTrue(submit.isEnabled());

        // Submitting asks for confirmation, then shows a success dialog. Closing that dialog sets
        // result code 800 on the document screen.
        tap(submit);
        assertTrue(dialogTexts().contains("请确定是否提交该单据？"));
        tapInDialog("确定");
        await(() -> dialogTexts().contains("单据提交成功！"));
        tapInDialog("知道了");
        assertEquals(800, shadowOf(documents).getResultCode());

        // The saved bill no longer shows the supplement button. Its new attachment sits second in
        // attlist, after the existing one.
        Map<String, Object> bill = server.db.find("house_loan_bills", "wms_cre_credit_head_id", "501");
        assertEquals("0", bill.get("is_show_button_flag"));
        List<?> attachments = (List<?>) bill.get("attlist");
        assertEquals("8433", ((Map<?, ?>) attachments.get(1)).get("data_detail_name"));
        // Handing 800 back to the list, as the document screen would, makes the first row show the
        // new status.
        shadowOf(list).receiveResult(supplement, 800, null);
        await(() -> row(rows, 0).contains("审核中"));

        // a bill no longer waiting for documents closes the screen
        LoanApplicationActivity stale = open(LoanApplicationActivity.class,
                new Intent(app, LoanApplicationActivity.class).putExtra("type", 3).putExtra("wms_cre_credit_head_id", 502));
        // Bill 502 is opened directly for supplementing while it is not waiting for documents, so
        // the screen finishes itself.
        await(stale::isFinishing);
    }

    @Test
    public void aBillIsNotSubmittedWhenOneOfItsPicturesFailsToUpload() throws Exception {
        LoanBillListActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.Loan_CustomPullableListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.TV_SupplementSign).performClick();
        LoanApplicationActivity documents = open(LoanApplicationActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        ListView kinds = (ListView) documents.findViewById(R.id.activity_loan_application_listView);
        await(() -> rows(kinds) == 4);
        kinds.getAdapter().getView(2, null, kinds).findViewById(R.id.item_loan_application_button).performClick();
        Intent selector = shadowOf(documents).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "house_deed.png");
        Files.copy(new File("stubs/server/seed/files/pack_2.png").toPath(), photo.toPath());
        // The second chosen file has zero length, so its upload fails while the first one
        // succeeds.
        File empty = new File(app.getCacheDir(), "house_deed_2.png");
        empty.createNewFile();
        ArrayList<String> chosen = new ArrayList<>(List.of(photo.getPath(), empty.getPath()));
        shadowOf(documents).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        View submit = documents.findViewById(R.id.activity_loan_application_button);

        tap(submit);
        tapInDialog("确定");
        // The wait ends either when submit is re-enabled after the failure or when the success
        // dialog appears. The assertions then show it was the failure, and the bill keeps its
        // single attachment.
        await(() -> submit.isEnabled() || dialogTexts().contains("单据提交成功！"));
        assertFalse(dialogTexts().toString(), dialogTexts().contains("单据提交成功！"));
        assertEquals(1, ((List<?>) server.db.find("house_loan_bills", "wms_cre_credit_head_id", "501").get("attlist")).size());
    }
}
