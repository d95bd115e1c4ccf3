/*
 * Drives the finance bill list screens under Robolectric, using helpers inherited from
 * FinanceSteps such as hub, fromHub, await, rows, opened, bill and server. myBills logs in through
 * the finance hub, opens the list and waits for the first page. tapRow then finds a row by its
 * text and taps either the row or one of its action views. choice picks items in the filter popup.
 * Each test drives the UI first and then checks the stored bill in server.db through bill(id), or
 * checks what the screen shows afterwards, so every assertion comes after an await or idle that
 * lets the request finish.
 */
package com.velroto.moa.business.fol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velroto.moa.R;
import com.velroto.moa.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** My bills: paging, filters, what each state opens, withdraw, void, flow, edit, modify, search. */
@RunWith(RobolectricTestRunner.class)
public class FinanceBillsTest extends FinanceSteps {

    /**
     * Waits until exactly 10 rows are listed, which is the first page here. Tests that tap rows by
     * text or later count rows depend on that page having finished loading.
     */
    private FinanceListAcitivity myBills() {
        FinanceListAcitivity bills = fromHub(hub("10001", "123456"), "单据列表", FinanceListAcitivity.class);
        await(() -> rows(list(bills)).size() == 10);
        return bills;
    }

    /**
     * Casts to AdapterView rather than ListView, so the same lookup serves tapRow and rows
     * whatever the list class is.
     */
    private static AdapterView<?> list(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.pl_finance_list);
    }

    /** Taps the row that shows the bill cause, or one of its actions. */
    private static void tapRow(Activity a, String cause, int action) {
        tapRow(list(a), cause, action);
    }

    /**
     * Walks positions 0 to count-1 and builds each row with shown, stopping at the first row whose
     * views contain the cause text; a later row with the same cause is never reached. An action of
     * 0 taps the row itself, and the assertion then compares VISIBLE with VISIBLE. Any other id
     * must be VISIBLE before it is tapped, so a test fails here if the bill's state hides that
     * action. idle lets the started screen or dialog appear before returning, and a missing cause
     * ends in an AssertionError.
     */
    private static void tapRow(AdapterView<?> list, String cause, int action) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = shown(list, i);
            if (Views.withText(row, cause) != null) {
                assertEquals(View.VISIBLE, action == 0 ? View.VISIBLE : row.findViewById(action).getVisibility());
                tap(action == 0 ? row : row.findViewById(action));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + cause);
    }

    /**
     * Reads the latest popup window from the application shadow, so it only works after the filter
     * popup has been opened. Every grid item whose view holds the name gets its tv_screen_item
     * tapped, and the loop does not stop at the first match.
     */
    private static void choice(int grid, String name) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> g = (AdapterView<?>) pop.getContentView().findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            View item = shown(g, i);
            if (Views.withText(item, name) != null) {
                tap(item.findViewById(R.id.tv_screen_item));
                idle();
            }
        }
    }

    @Test
    public void myBillsPageFilterAndOpenByState() {
        FinanceListAcitivity bills = myBills();
        assertEquals("财务单据", text(bills, R.id.head_title));
        ListView list = (ListView) list(bills);
        // Scrolls to position 9, the last row of the first page. The drag on the pull view then
        // loads the next page, which adds one row: 10 becomes 11.
        list.setSelection(9);
        idle();
        View pull = bills.findViewById(R.id.prl_finance_list);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> rows(list).size() == 11);

        tap(bills.findViewById(R.id.ll_fa_screen));
        // Picks one bill type and two states, so the confirmed filter narrows the list to 2 rows.
        // A non-empty server.log shows the filter went through a request.
        choice(R.id.gv_bill_type, "借款单");
        choice(R.id.gv_bill_state, "暂存");
        choice(R.id.gv_bill_state, "已驳回");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure));
        await(() -> rows(list).size() == 2);
        assertTrue(server.log.size() > 0);

        tap(bills.findViewById(R.id.ll_fa_screen));
        // Reset followed by confirm has to bring the unfiltered first page back, so the list
        // returns to 10 rows.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_reset));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure));
        await(() -> rows(list).size() == 10);
        // tapRow with action 0 opens the bill's own screen. The same list opens different
        // activities depending on the row: the paid bill opens the collection-payment screen, and
        // the travel row opens the travel approval screen with its approval area hidden.
        tapRow(bills, "部门备用金", 0);
        CollectionPaymentBillActivity paid = opened(bills, CollectionPaymentBillActivity.class);
        await(() -> "2026-11-07".equals(text(paid, R.id.tv_time)));
        assertEquals(View.GONE, paid.findViewById(R.id.tv_mpm_head_commit).getVisibility());
        assertEquals("2000.00", text(paid, R.id.et_money));

        tapRow(bills, "上海客户拜访", 0);
        FinanceApprovalTravelAcitivity travel = opened(bills, FinanceApprovalTravelAcitivity.class);
        await(() -> text(travel, R.id.fatr_ccsy).equals("上海客户拜访"));
        assertEquals(View.GONE, travel.findViewById(R.id.ll_approval).getVisibility());
    }

    @Test
    public void aBillIsWithdrawnAndADraftVoidedAndTheFlowShown() {
        FinanceListAcitivity bills = myBills();
        // Withdrawing asks for confirmation. Afterwards bill 2004 is stored with state "1", its
        // fol_flow row is gone, and the list row shows the "暂存" label.
        tapRow(bills, "客户接待餐费、办公用品采购", R.id.tv_withdraw);
        tap(inDialog("确定"));
        await(() -> "1".equals(bill("2004").get("bill_state")));
        assertNull(server.db.find("fol_flow", "fol_fina_bill_id", "2004"));
        await(() -> Views.texts(list(bills)).size() > 0 && rows(list(bills)).stream().anyMatch(r -> r.contains("客户接待餐费、办公用品采购") && r.contains("暂存")));

        tapRow(bills, "快递费", R.id.tv_cancel);
        tap(inDialog("确定"));
        await(() -> "5".equals(bill("2014").get("bill_state")));
        await(() -> rows(list(bills)).stream().anyMatch(r -> r.contains("快递费") && r.contains("已作废")));

        // The process action on a bill shows its flow message in a dialog, which has to be closed
        // before the next row can be tapped.
        tapRow(bills, "深圳出差借款", R.id.tv_process);
        await(() -> inDialog("金额过高，请核实后重新提交") != null);
        tap(inDialog("关闭"));

        tapRow(bills, "上海客户拜访", R.id.tv_withdraw);
        // The stored state is changed after the withdraw dialog is open but before it is
        // confirmed. The server then refuses the withdraw and answers with the toast. Confirming
        // first would let the withdraw succeed.
        bill("2005").put("bill_state", "3");
        tap(inDialog("确定"));
        await(() -> "只有审批中的单据可以撤回".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void draftsAreEditedAndSubmittedAgain() {
        FinanceListAcitivity bills = myBills();
        tapRow(bills, "采购打印机借款", R.id.tv_edit);
        LoanBillActivity loan = opened(bills, LoanBillActivity.class);
        await(() -> text(loan, R.id.tv_jkfs).equals("采购借款"));
        // Editing a draft reloads its saved fields, including the related goods bill code and its
        // attachment list, before the form is resubmitted.
        assertEquals("WP202612011201", text(loan, R.id.figb_bill_code));
        tap(loan.findViewById(R.id.falb_btn_enclosure));
        EnclosureActivity files = opened(loan, EnclosureActivity.class);
        assertEquals("报价单.png", rows((AdapterView<?>) files.findViewById(R.id.fae_listview)).get(0).get(0));
        tap(loan.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        tap(inDialog("知道了"));
        // back returns to the list. The stored bill 2008 is checked afterwards: its state is "2",
        // its loan type is kept, and img_path still holds the attachment.
        back(bills, loan);
        assertEquals("2", bill("2008").get("bill_state"));
        assertEquals("3", bill("2008").get("loan_type"));
        assertTrue(((String) bill("2008").get("img_path")).contains("fol_quote_1201.png"));

        tapRow(bills, "杭州调研", R.id.tv_edit);
        TravelReimBursementFormActivity travel = opened(bills, TravelReimBursementFormActivity.class);
        await(() -> text(travel, R.id.fatr_ccsy).equals("杭州调研"));
        tap(travel.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        assertEquals("2", bill("2015").get("bill_state"));
        assertEquals("2026-12-20", bill("2015").get("business_trip_startdate"));
    }

    @Test
    public void aDraftsLoanWithNoBalanceLeftIsDroppedAndTheOthersKept() {
        // The balance of loan 2006 must be zeroed before the list opens. The expense draft 2014
        // checks its linked loans when its form loads, finds 2006 changed, shows the toast and
        // keeps only one offset row.
        bill("2006").put("loan_balance", "0.00");
        FinanceListAcitivity bills = myBills();
        tapRow(bills, "快递费", R.id.tv_edit);
        ExpenseReimBursementFormActivity expense = opened(bills, ExpenseReimBursementFormActivity.class);
        await(() -> text(expense, R.id.tv_hjczce).equals("￥45.00"));
        assertEquals("检测到关已联的【借款单】中内容发生改变，系统将自动调整该数据，请悉知。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, expense.findViewById(R.id.faer_cz2).getVisibility());
        assertEquals(1, ((AdapterView<?>) expense.findViewById(R.id.faer_cz_hListView)).getAdapter().getCount());
        tap(expense.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        // Only the loan that still has a balance is saved with the resubmitted expense, so
        // loanRelationList has one entry, for bill 2007.
        List<Map<String, Object>> offsets = (List<Map<String, Object>>) bill("2014").get("loanRelationList");
        assertEquals(1, offsets.size());
        assertEquals("2007", offsets.get(0).get("fol_fina_bill_id"));
        assertEquals("冲账后还款", text(expense, R.id.tv_czfs));
    }

    @Test
    public void aRejectedLoanIsModifiedWithAnotherGoodsApplication() {
        FinanceListAcitivity bills = myBills();
        // The update action on the rejected loan opens the approval loan screen in edit mode,
        // where the head button reads "提交". Choosing the second goods application replaces the
        // related bill shown in figb_bill_code and figb_tips1.
        tapRow(bills, "深圳出差借款", R.id.tv_update);
        FinanceApprovalLoanBillAcitivity loan = opened(bills, FinanceApprovalLoanBillAcitivity.class);
        await(() -> text(loan, R.id.tv_je).equals("8000.00"));
        assertEquals("提交", text(loan, R.id.head_image));
        tap(loan.findViewById(R.id.falb_add));
        RelatedGoodsApplicationBillActivity goods = opened(loan, RelatedGoodsApplicationBillActivity.class);
        AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.fara_pullList);
        await(() -> rows(list).size() == 2);
        tap(shown(list, 1));
        back(loan, goods);
        assertEquals("WP202611151202", text(loan, R.id.figb_bill_code));
        assertEquals("设备采购申请", text(loan, R.id.figb_tips1));
        tap(loan.findViewById(R.id.head_image));
        tap(inDialog("确认"));
        await(() -> inDialog("提交成功") != null);
        Map<String, Object> saved = bill("2009");
        assertEquals("2", saved.get("bill_state"));
        assertEquals("设备采购申请", saved.get("related_bill_type"));
        assertEquals("1", saved.get("loan_type"));
        // Resubmitting leaves two fol_flow rows for bill 2009.
        assertEquals(2, server.db.where("fol_flow", "fol_fina_bill_id", "2009").size());
    }

    @Test
    public void theApprovalListIsSearchedByApplicant() {
        // Logs in as a different user, whose approval list holds 3 rows. An empty search only
        // shows a toast. A name finds 1 row and a user number finds 2.
        FinanceListAcitivity approvals = fromHub(hub("10003", "654321"), "申请列表", FinanceListAcitivity.class);
        await(() -> rows(list(approvals)).size() == 3);
        tap(approvals.findViewById(R.id.head_image));
        FinanceSearchListAcitivity search = opened(approvals, FinanceSearchListAcitivity.class);
        tap(search.findViewById(R.id.head_search));
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.head_input)).setText("赵六");
        tap(search.findViewById(R.id.head_search));
        AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.pblv_search);
        await(() -> rows(found).size() == 1);
        ((EditText) search.findViewById(R.id.head_input)).setText("10001");
        tap(search.findViewById(R.id.head_search));
        await(() -> rows(found).size() == 2);
        tapRow(found, "上海客户拜访", 0);
        // getNextStartedActivity only returns the started Intent, so this check compares the
        // target class name without building that activity.
        assertEquals(FinanceApprovalTravelAcitivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loansAreSearchedByCode() {
        loginAs("10001", "123456");
        // Built directly rather than from the hub, so loginAs must come first. The three extras
        // are given as empty strings.
        SearchLoanBillActivity search = Robolectric.buildActivity(SearchLoanBillActivity.class, new Intent()
                .putExtra("charge_off_type", "").putExtra("start_date", "").putExtra("end_date", "")).setup().get();
        tap(search.findViewById(R.id.head_search));
        assertEquals("请输入查询条件！", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.head_input)).setText("JK20261105");
        tap(search.findViewById(R.id.head_search));
        AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.faslb_pullList);
        await(() -> rows(found).size() == 1);
        // "JK20261105" matches one loan, "部门备用金". "JK2099" matches none and shows tv_tip_info.
        assertTrue(rows(found).get(0).contains("部门备用金"));
        ((EditText) search.findViewById(R.id.head_input)).setText("JK2099");
        tap(search.findViewById(R.id.head_search));
        await(() -> search.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappingTheNoMoreRowOfALoanSearchKeepsTheSearchOpen() {
        loginAs("10001", "123456");
        SearchLoanBillActivity search = Robolectric.buildActivity(SearchLoanBillActivity.class, new Intent()
                .putExtra("charge_off_type", "").putExtra("start_date", "").putExtra("end_date", "")).setup().get();
        ((EditText) search.findViewById(R.id.head_input)).setText("JK20261105");
        tap(search.findViewById(R.id.head_search));
        AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.faslb_pullList);
        await(() -> rows(found).size() == 1);
        View pull = search.findViewById(R.id.faslb_refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        // After the drag the adapter holds 2 items while rows still sees 1. The second item is the
        // end-of-list row, and clicking it at position 1 must neither finish the search nor change
        // the found loan.
        await(() -> found.getAdapter().getCount() == 2);

        found.performItemClick(shown(found, 1), 1, found.getItemIdAtPosition(1));
        assertFalse(search.isFinishing());
        assertTrue(rows(found).get(0).contains("部门备用金"));
    }
}
