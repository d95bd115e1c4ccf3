/*
 * Drives the finance screens against the test backend in server.db. A user reaches the finance
 * hub, opens the approval list or the pay-confirmation list, filters or pages it, opens a bill
 * from a row, and then agrees, rejects or confirms payment. Each test ends by reading server.db to
 * check what was stored. The private helpers find rows and filter choices by their visible text,
 * so a test names what it taps rather than a position. Bills created through the fill-in forms
 * must be agreed by the agree helper before the cashier list can show them, so those steps run in
 * that order.
 */
package com.velroto.moa.business.fol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.common.photo.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The approval, pay confirmation and my-bills lists, and what their rows open. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListsTest extends FinanceSteps {

    /**
     * Looks the finance list up from the activity on every call, so a test reads the view the
     * screen currently holds after a reload.
     */
    private static AdapterView<?> list(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.pl_finance_list);
    }

    /** Taps a row (or one of its actions) of the list that shows the bill cause. */
    private static void tapRow(AdapterView<?> list, String cause, int action) {
        // Walks the adapter positions in order and stops at the first row whose texts include the
        // cause, so with duplicate causes the earliest row wins. An action of 0 taps the whole
        // row; any other value is taken as a view id inside that row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = shown(list, i);
            if (Views.withText(row, cause) != null) {
                tap(action == 0 ? row : row.findViewById(action));
                // Idles the main looper so work posted by the click, such as starting the bill
                // screen, has run before the caller looks for it.
                idle();
                return;
            }
        }
        // Reached only when no position matched, so the failure names the missing cause instead of
        // surfacing later as a null.
        throw new AssertionError("no row " + cause);
    }

    private static PopupWindow popup() {
        // The filter helpers read the most recent popup Robolectric recorded, so the screen's
        // filter bar must be tapped first to open it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a choice in the open filter pop window. */
    private static void filter(int grid, String choice) {
        // The grid id chooses which section of the popup is searched, such as the bill-type grid.
        AdapterView<?> g = (AdapterView<?>) popup().getContentView().findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            View item = shown(g, i);
            if (Views.withText(item, choice) != null) {
                tap(item.findViewById(R.id.tv_screen_item));
                idle();
                return;
            }
        }
        // Reached when the grid has no item showing the choice.
        throw new AssertionError("no choice " + choice);
    }

    /** 10003 opens the bill with that cause from the approval list and agrees to it. */
    private void agree(String cause, Class<? extends Activity> screen) {
        // Logs in and visits the hub again on each call, so agree can follow a form that another
        // user submitted earlier in the same test.
        FinanceListAcitivity approvals = fromHub(hub("10003", "654321"), "申请列表", FinanceListAcitivity.class);
        // The list fills only after the server replies, so the test waits until a row carries the
        // cause.
        await(() -> rows(list(approvals)).stream().anyMatch(row -> row.contains(cause)));
        tapRow(list(approvals), cause, 0);
        // The caller names the bill screen class because it depends on the bill type; opened fails
        // if any other screen started.
        Activity bill = opened(approvals, screen);
        // Waits until the cause is drawn anywhere in the bill's window, as a sign that its details
        // loaded before agreeing.
        await(() -> Views.withText(bill.getWindow().getDecorView(), cause) != null);
        tap(bill.findViewById(R.id.tv_agree));
        // No advice is typed before the blue button is pressed, so this step shows that agreeing
        // with an empty advice succeeds.
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        // The success dialog is left open; callers move on by opening new screens.
        await(() -> inDialog("提交成功") != null);
    }

    @Test
    public void theApprovalListFiltersByTypeAndDate() {
        FinanceListAcitivity approvals = fromHub(hub("10003", "654321"), "申请列表", FinanceListAcitivity.class);
        assertEquals("财务审批", text(approvals, R.id.head_title));
        await(() -> rows(list(approvals)).size() == 3);
        // The approver starts with three pending bills, and the first row belongs to the applicant
        // named here.
        assertTrue(rows(list(approvals)).get(0).contains("赵六"));

        tap(approvals.findViewById(R.id.ll_fa_screen));
        // Choosing the expense bill type reveals the reimbursement-type section in the same popup
        // before the choice is confirmed.
        filter(R.id.gv_bill_type, "费用报销单");
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.ll_reimburse_type).getVisibility());
        tap(popup().getContentView().findViewById(R.id.tv_sure));
        // Of the three bills, only the expense bill matches the type filter.
        await(() -> rows(list(approvals)).size() == 1);
        assertTrue(rows(list(approvals)).get(0).contains("客户接待餐费、办公用品采购"));

        tap(approvals.findViewById(R.id.ll_fa_screen));
        // Resetting and then confirming brings back all three rows, so the date filter below runs
        // without the type filter.
        tap(popup().getContentView().findViewById(R.id.tv_reset));
        tap(popup().getContentView().findViewById(R.id.tv_sure));
        await(() -> rows(list(approvals)).size() == 3);
        tap(approvals.findViewById(R.id.iv_time_choice));
        // The range picker is answered with result code 0 and a start and end date extra, and the
        // list narrows to the one bill inside that range.
        answer(approvals, BusinessSelectDateActivity.class, 0,
                new Intent().putExtra("start_date", "2026-11-01").putExtra("end_date", "2026-11-30"));
        await(() -> rows(list(approvals)).size() == 1);
        assertTrue(rows(list(approvals)).get(0).contains("上海客户拜访"));
        // A picked range also shows the time bar.
        assertEquals(View.VISIBLE, approvals.findViewById(R.id.ll_fa_time).getVisibility());
    }

    @Test
    public void aDateRangePickedAfterPullingUpShowsItsFirstPage() {
        FinanceListAcitivity approvals = fromHub(hub("10003", "654321"), "申请列表", FinanceListAcitivity.class);
        await(() -> rows(list(approvals)).size() == 3);
        View pull = approvals.findViewById(R.id.prl_finance_list);
        // Scrolls to the third and last row, so that the drag below asks for the next page.
        shown(list(approvals), 2);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        // A single footer view means the load-more footer was added, so the pull took effect
        // before the range is picked.
        await(() -> ((ListView) list(approvals)).getFooterViewsCount() == 1);
        tap(approvals.findViewById(R.id.iv_time_choice));
        answer(approvals, BusinessSelectDateActivity.class, 0,
                new Intent().putExtra("start_date", "2026-11-01").putExtra("end_date", "2026-11-30"));
        // Waiting for any change and then asserting exactly one row shows that the range result
        // replaced the loaded rows rather than being appended to them.
        await(() -> rows(list(approvals)).size() != 3);
        assertEquals(1, rows(list(approvals)).size());
        assertTrue(rows(list(approvals)).get(0).contains("上海客户拜访"));
    }

    @Test
    public void aLoanIsAgreedFromTheHomePageAndShowsItsFlow() {
        // Starts from the main screen's home tab instead of the finance hub.
        Intent start = loginAs("10003", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ListView approvals = withMe(main);
        // The home list fills after its request returns, so the test waits for at least one row.
        await(() -> approvals.getAdapter() != null && approvals.getAdapter().getCount() > 0);
        int row = 0;
        // Builds each row with getView and a null convertView to read its texts, moving down until
        // a row mentions the loan bill type; the first such row is opened.
        while (!Views.texts(approvals.getAdapter().getView(row, null, approvals)).contains("借款单")) {
            row++;
        }
        tap(shown(approvals, row));
        FinanceApprovalLoanBillAcitivity loan = opened(main, FinanceApprovalLoanBillAcitivity.class);
        await(() -> text(loan, R.id.tv_jkfs).equals("差旅借款"));
        assertEquals("5000.00", text(loan, R.id.tv_je));
        assertEquals("赵六", text(loan, R.id.flfm_filler));
        // The card number must be split into groups of four, each followed by a space. The regex
        // adds the space after every full group, so 12345678 becomes "1234 5678 " with a trailing
        // space, while 123456789 becomes "1234 5678 9".
        assertEquals("6217001210009876543".replaceAll("(.{4})", "$1 "), text(loan, R.id.flpm_skzh));

        // The header image opens the approval flow dialog, which lists the approval step and its
        // approver before it is closed.
        tap(loan.findViewById(R.id.head_image));
        await(() -> dialog() != null && inDialog("单审") != null);
        assertNotNull(inDialog("王五"));
        tap(inDialog("关闭"));

        // Agreeing shows the electronic-signature notice first, and the reason typed into that
        // dialog is stored as the step's approval advice.
        tap(loan.findViewById(R.id.tv_agree));
        assertNotNull(inDialog("您已设置电子签名；单据打印时将使用该签名"));
        ((EditText) dialog().findViewById(R.id.et_overtime_reason)).setText("同意借款");
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> inDialog("提交成功") != null);
        tap(inDialog("知道了"));
        // After the success dialog is dismissed, the screen finishes with result code 100. The
        // bill, its flow step and its approvals row then all hold the new values in server.db.
        assertEquals(100, shadowOf(loan).getResultCode());
        assertEquals("3", bill("2003").get("bill_state"));
        Map<String, Object> step = server.db.find("fol_flow", "fol_fina_bill_id", "2003");
        assertEquals("1", step.get("approval_state"));
        assertEquals("同意借款", step.get("approval_advice"));
        assertEquals("1", server.db.find("approvals", "order_id", "2003").get("done"));
    }

    @Test
    public void aRejectionNeedsAReasonAndATravelBillIsAgreedOnce() {
        FinanceListAcitivity approvals = fromHub(hub("10003", "654321"), "申请列表", FinanceListAcitivity.class);
        await(() -> rows(list(approvals)).size() == 3);
        tapRow(list(approvals), "客户接待餐费、办公用品采购", 0);
        FinanceApprovalExpenseAcitivity expense = opened(approvals, FinanceApprovalExpenseAcitivity.class);
        await(() -> text(expense, R.id.tv_hjczce).equals("￥860.00"));
        tap(expense.findViewById(R.id.tv_refuse));
        // Confirming with an empty reason only raises a toast and keeps the dialog open, so the
        // reason can be typed into the same dialog and confirmed again.
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        assertEquals("请输入拒件原因", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.et_overtime_reason)).setText("请附发票");
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> inDialog("提交成功") != null);
        tap(inDialog("知道了"));
        // Hands the result back to the list, which reloads without the rejected bill and leaves
        // two rows.
        back(approvals, expense);
        await(() -> rows(list(approvals)).size() == 2);
        assertEquals("0", bill("2004").get("bill_state"));
        assertEquals("请附发票", server.db.find("fol_flow", "fol_fina_bill_id", "2004").get("approval_advice"));

        tapRow(list(approvals), "上海客户拜访", 0);
        FinanceApprovalTravelAcitivity travel = opened(approvals, FinanceApprovalTravelAcitivity.class);
        await(() -> text(travel, R.id.tv_hjje).equals("￥2380.00"));
        // The applicant field joins the name and the user code with a space.
        assertEquals("赵六 10004", text(travel, R.id.tv_txy));
        tap(travel.findViewById(R.id.tv_agree));
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> inDialog("提交成功") != null);
        assertEquals("3", bill("2005").get("bill_state"));
        // A second agree on the bill that was just approved ends in a toast instead of a success
        // dialog.
        tap(travel.findViewById(R.id.tv_agree));
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> "该单据已处理或无需您审批".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCashierConfirmsALoanPaymentWithAPhoto() {
        // The same list activity serves the cashier when entered through the pay-confirmation
        // entry; its heading and rows change with the entry.
        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        assertEquals("收付款", text(payments, R.id.head_title));
        await(() -> rows(list(payments)).size() == 3);
        tapRow(list(payments), "会议备用金", 0);
        CollectionPaymentBillActivity confirm = opened(payments, CollectionPaymentBillActivity.class);
        await(() -> "800.00".equals(text(confirm, R.id.et_money)));
        assertEquals("付款日期", text(confirm, R.id.time));
        // Committing with no date and no photo is refused with the required-fields toast.
        tap(confirm.findViewById(R.id.tv_mpm_head_commit));
        assertEquals("有必填项未填写，请返回填写", ShadowToast.getTextOfLatestToast());

        tap(confirm.findViewById(R.id.rl_rq));
        // The single-date picker answers with init_date, which is later stored as the bill's
        // confirm_date.
        answer(confirm, SelectSingleDateActivity.class, 0, new Intent().putExtra("init_date", "2026-12-16"));
        tap(confirm.findViewById(R.id.tv_mpm_head_img));
        AdapterView<?> photos = (AdapterView<?>) confirm.findViewById(R.id.gridview);
        // Clicking position 0 of the photo grid starts the image selector. The selector is
        // answered with one uploaded picture whose pic_address is a file put into server.db.
        photos.performItemClick(null, 0, 0);
        ArrayList<Map<String, Object>> uploaded = new ArrayList<>();
        Map<String, Object> photo = new HashMap<>();
        photo.put("pic_address", server.db.putFile("pay.jpg", new byte[]{1, 2, 3}));
        photo.put("is_cover", "0");
        uploaded.add(photo);
        Intent selector = answer(confirm, ImageSelectorActivity.class, Activity.RESULT_OK, new Intent().putExtra("successList", uploaded));
        // answer returns the intent that started the selector, so its upload URL extra can be
        // checked.
        assertEquals("/folm/saveFileInfo.do", selector.getStringExtra(ImageSelectorActivity.EXTRA_UPLOAD_URL));

        tap(confirm.findViewById(R.id.tv_mpm_head_commit));
        // With both a date and a photo, the commit asks for confirmation before it submits.
        tap(inDialog("确认"));
        await(() -> inDialog("提交成功") != null);
        Map<String, Object> paid = bill("2012");
        assertEquals("4", paid.get("bill_state"));
        assertEquals("2026-12-16", paid.get("confirm_date"));
        // The stored bill's picture list keeps the same pic_address as the first entry sent back
        // by the selector.
        assertEquals(photo.get("pic_address"), ((List<Map<String, Object>>) paid.get("pictureList")).get(0).get("pic_address"));
    }

    @Test
    public void aLoanOfAnApplicantWithoutACardOpensWithItsCardFieldsEmpty() {
        // Removes user 10001's cards from server.db before the list loads, so the bill has no card
        // to fill in and its card field must come out as an empty string.
        server.db.table("fol_cards").removeIf(card -> "10001".equals(card.get("user_code")));
        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        await(() -> rows(list(payments)).size() == 3);
        tapRow(list(payments), "会议备用金", 0);
        CollectionPaymentBillActivity confirm = opened(payments, CollectionPaymentBillActivity.class);
        await(() -> "800.00".equals(text(confirm, R.id.et_money)));
        assertEquals("", text(confirm, R.id.flpm_skzh));
    }

    @Test
    public void aReceiptNeedsAPhotoAndTravelPaymentsAreConfirmedToo() {
        // Changes bill 2010's type fields and difference amount in server.db before the list
        // loads. The expense screen therefore opens it for the 420.00 difference and labels its
        // date field as a collection date.
        Map<String, Object> repaid = bill("2010");
        repaid.put("reimburse_type", "2");
        repaid.put("charge_off_type", "2");
        repaid.put("charge_off_diff_amount", "420.00");
        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        await(() -> rows(list(payments)).size() == 3);
        tapRow(list(payments), "市内交通费", 0);
        CollectionPaymentExpenseActivity expense = opened(payments, CollectionPaymentExpenseActivity.class);
        await(() -> "420.00".equals(text(expense, R.id.et_money)));
        assertEquals("收款日期", text(expense, R.id.time));
        tap(expense.findViewById(R.id.rl_rq));
        answer(expense, SelectSingleDateActivity.class, 0, new Intent().putExtra("init_date", "2026-12-16"));
        // With a date but no photo the commit is still refused, so this kind of bill needs a
        // photo.
        tap(expense.findViewById(R.id.tv_mpm_head_commit));
        assertEquals("有必填项未填写，请返回填写", ShadowToast.getTextOfLatestToast());
        ((AdapterView<?>) expense.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ArrayList<Map<String, Object>> uploaded = new ArrayList<>();
        Map<String, Object> photo = new HashMap<>();
        photo.put("pic_address", server.db.putFile("receipt.jpg", new byte[]{4, 5}));
        uploaded.add(photo);
        answer(expense, ImageSelectorActivity.class, Activity.RESULT_OK, new Intent().putExtra("successList", uploaded));
        tap(expense.findViewById(R.id.tv_mpm_head_commit));
        tap(inDialog("确认"));
        // Success is judged by the bill state in server.db rather than by a dialog.
        await(() -> "4".equals(bill("2010").get("bill_state")));

        tapRow(list(payments), "天津培训", 0);
        CollectionPaymentTravelActivity travel = opened(payments, CollectionPaymentTravelActivity.class);
        await(() -> "690.00".equals(text(travel, R.id.et_money)));
        tap(travel.findViewById(R.id.rl_rq));
        answer(travel, SelectSingleDateActivity.class, 0, new Intent().putExtra("init_date", "2026-12-17"));
        // The travel bill is confirmed with only a date and no photo.
        tap(travel.findViewById(R.id.tv_mpm_head_commit));
        tap(inDialog("确认"));
        await(() -> "4".equals(bill("2011").get("bill_state")));
        assertEquals("2026-12-17", bill("2011").get("confirm_date"));
    }

    @Test
    public void theCashierOpensAFileAttachedToATravelBill() {
        // Adds a PDF attachment entry to bill 2011 in server.db before the list loads, so the
        // travel screen lists it as its first attachment.
        Map<String, Object> plan = new HashMap<>();
        plan.put("attachment_old_name", "plan.pdf");
        plan.put("attachment_address", server.db.putFile("plan.pdf", new byte[]{'%', 'P', 'D', 'F'}));
        plan.put("attachment_type", "application/pdf");
        ((List<Map<String, Object>>) bill("2011").get("img_List")).add(plan);
        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        await(() -> rows(list(payments)).size() == 3);
        tapRow(list(payments), "天津培训", 0);
        CollectionPaymentTravelActivity travel = opened(payments, CollectionPaymentTravelActivity.class);
        await(() -> "690.00".equals(text(travel, R.id.et_money)));
        ((AdapterView<?>) travel.findViewById(R.id.flua_list)).performItemClick(null, 0, 0);
        await(() -> shadowOf(travel).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(travel).getNextStartedActivity().getAction());
    }

    @Test
    public void theCashierSeesALoanUnderOneYuanWithItsAmount() {
        LoanBillActivity loan = fromHub(hub("10001", "123456"), "借款单", LoanBillActivity.class);
        await(() -> text(loan, R.id.flfm_filler).equals("张三"));
        tap(loan.findViewById(R.id.rl_jkfs));
        // Wheel row 1 picks the loan type, and the amount 0.5 typed below is under one yuan.
        wheel(1);
        ((EditText) loan.findViewById(R.id.falb_jksy)).setText("快递备用金");
        ((EditText) loan.findViewById(R.id.tv_je)).setText("0.5");
        tap(loan.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        // The new bill must be agreed before the cashier sees it, which raises the pay list from
        // three to four rows.
        agree("快递备用金", FinanceApprovalLoanBillAcitivity.class);

        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        await(() -> rows(list(payments)).size() == 4);
        tapRow(list(payments), "快递备用金", 0);
        CollectionPaymentBillActivity confirm = opened(payments, CollectionPaymentBillActivity.class);
        // The tv_money text appearing marks the bill as loaded; the amount typed as 0.5 then shows
        // with two decimals as 0.50.
        await(() -> !text(confirm, R.id.tv_money).isEmpty());
        assertEquals("0.50", text(confirm, R.id.et_money));
    }

    @Test
    public void theCashierSeesEachLegOfATravelBillOnce() {
        TravelReimBursementFormActivity form = fromHub(hub("10001", "123456"), "差旅报销单", TravelReimBursementFormActivity.class);
        await(() -> text(form, R.id.flfm_filler).equals("张三"));
        ((EditText) form.findViewById(R.id.fatr_ccsy)).setText("广州参展");
        tap(form.findViewById(R.id.rl_qzr));
        answer(form, BusinessSelectDateActivity.class, 0,
                new Intent().putExtra("start_date", "2026-12-21").putExtra("end_date", "2026-12-23"));
        ((EditText) form.findViewById(R.id.tv_ccts)).setText("3");
        ((EditText) form.findViewById(R.id.tv_djs)).setText("2");
        // Two one-day legs with fares of 1500 and 900 are added through the leg helper before the
        // form is submitted.
        leg(form, "2026-12-21", "北京", "广州", "1500");
        leg(form, "2026-12-23", "广州", "北京", "900");
        tap(form.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        agree("广州参展", FinanceApprovalTravelAcitivity.class);

        FinanceListAcitivity payments = fromHub(hub("10004", "123456"), "付款确认", FinanceListAcitivity.class);
        await(() -> rows(list(payments)).size() == 4);
        tapRow(list(payments), "广州参展", 0);
        CollectionPaymentTravelActivity travel = opened(payments, CollectionPaymentTravelActivity.class);
        // The amount to pay must be the sum of the two fares, 1500 + 900 = 2400.00. A leg counted
        // twice would give 3900.00 or 3300.00 instead.
        await(() -> "2400.00".equals(text(travel, R.id.et_money)));
        assertEquals("￥2400.00", text(travel, R.id.tv_hjje));
    }
}
