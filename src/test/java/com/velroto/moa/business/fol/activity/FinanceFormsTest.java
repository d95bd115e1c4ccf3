/*
 * Fills in new loan, expense and travel bills from the finance hub under Robolectric, with helpers
 * inherited from FinanceSteps. Each test waits for flfm_filler to show the logged-in user, which
 * means the form's data has loaded. Fields are set with type, and choices are made through wheel,
 * answer or opened sub-screens that return with back. The head_image button then goes to submit or
 * draft through choose. The new bill is read back from server.db as bill 2016, and tests compare
 * its stored fields with what was entered.
 */
package com.velroto.moa.business.fol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.customermanager.activity.SelectUnionpayNumberActivity;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Loan, expense and travel bills: filled in from the finance hub, submitted or kept as drafts. */
@RunWith(RobolectricTestRunner.class)
public class FinanceFormsTest extends FinanceSteps {

    @Test
    public void theHubGroupsTheFinanceMenuAndALoanIsSubmittedWithItsGoodsApplication() {
        FinanceManagerMenuActivity hub = hub("10001", "123456");
        assertEquals("财务管理", text(hub, R.id.head_title));
        // The hub's apply grid must hold 3 entries and its approval grid 2. The loan form is then
        // opened from the apply entry named "借款单".
        assertEquals(3, ((AdapterView<?>) hub.findViewById(R.id.gv_apply)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) hub.findViewById(R.id.gv_approval)).getAdapter().getCount());

        LoanBillActivity loan = fromHub(hub, "借款单", LoanBillActivity.class);
        await(() -> text(loan, R.id.flfm_filler).equals("张三"));
        assertEquals("张三", ((EditText) loan.findViewById(R.id.flpm_skr)).getText().toString());
        tap(loan.findViewById(R.id.rl_jkfs));
        // wheel(1) picks the second loan type, which shows "备用金借款" on screen and is stored as
        // loan_type "2".
        wheel(1);
        assertEquals("备用金借款", text(loan, R.id.tv_jkfs));
        ((EditText) loan.findViewById(R.id.falb_jksy)).setText("年会备用金");
        ((EditText) loan.findViewById(R.id.tv_je)).setText("1500");

        tap(loan.findViewById(R.id.falb_add));
        RelatedGoodsApplicationBillActivity goods = opened(loan, RelatedGoodsApplicationBillActivity.class);
        AdapterView<?> goodsList = (AdapterView<?>) goods.findViewById(R.id.fara_pullList);
        await(() -> rows(goodsList).size() == 2);
        tap(shown(goodsList, 0));
        back(loan, goods);
        assertEquals(View.VISIBLE, loan.findViewById(R.id.falb_rl_goods_bill_details).getVisibility());
        assertEquals("WP202612011201", text(loan, R.id.figb_bill_code));

        tap(loan.findViewById(R.id.head_image));
        tap(inDialog("提交"));
        await(() -> inDialog("提交成功") != null);
        tap(inDialog("知道了"));
        // Tapping "知道了" after a successful submit sets result code 9 on the form. The saved amount
        // "1500" is stored with two decimals as "1500.00".
        assertEquals(9, shadowOf(loan).getResultCode());

        Map<String, Object> saved = bill("2016");
        assertEquals("2", saved.get("loan_type"));
        assertEquals("1500.00", saved.get("loan_amount"));
        assertEquals("WP202612011201", saved.get("related_bill_code"));
        assertEquals("2", saved.get("bill_state"));
        assertNotNull(server.db.find("fol_flow", "fol_fina_bill_id", "2016"));
    }

    /**
     * Sets the whole text in one call. The card number field instead gets one digit at a time, so
     * its formatting runs as typed.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A value of 1 taps the dialog's submit button, and any other value taps the draft button.
     */
    private static void choose(int submitOrDraft) {
        tap(inDialog(submitOrDraft == 1 ? "提交" : "暂存"));
    }

    @Test
    public void aLoanNeedsItsFieldsAndCanBeKeptAsADraft() {
        LoanBillActivity loan = fromHub(hub("10001", "123456"), "借款单", LoanBillActivity.class);
        await(() -> text(loan, R.id.flfm_filler).equals("张三"));
        type(loan, R.id.falb_jksy, "备用金");
        tap(loan.findViewById(R.id.head_image));
        choose(1);
        // With the amount missing, submit stops at the required-fields dialog and no save request
        // is logged. A draft needs no such fields: it is stored with state "1" and no fol_flow
        // row.
        assertNotNull(inDialog("有必填项未填写，请返回填写"));
        assertTrue(!server.log.contains("folm/saveLoanInfo.do"));

        tap(loan.findViewById(R.id.head_image));
        choose(2);
        await(() -> inDialog("提交成功") != null);
        assertEquals("1", bill("2016").get("bill_state"));
        assertEquals("备用金", bill("2016").get("bill_cause"));
        assertEquals(null, server.db.find("fol_flow", "fol_fina_bill_id", "2016"));
    }

    @Test
    public void aLoanToANewCardCarriesTheCardTheUnionNumberAndAttachments() throws Exception {
        LoanBillActivity loan = fromHub(hub("10001", "123456"), "借款单", LoanBillActivity.class);
        await(() -> text(loan, R.id.flfm_filler).equals("张三"));
        tap(loan.findViewById(R.id.rl_jkfs));
        wheel(0);
        type(loan, R.id.falb_jksy, "深圳出差");
        type(loan, R.id.tv_je, "2600");
        tap(loan.findViewById(R.id.flpm_ll_newcard));
        // Choosing a new card makes the payee field editable. The first submit then fails on the
        // empty card fields.
        assertTrue(loan.findViewById(R.id.flpm_skr).isEnabled());
        tap(loan.findViewById(R.id.head_image));
        choose(1);
        assertNotNull(inDialog("有必填项未填写，请返回填写"));

        type(loan, R.id.flpm_skr, "张三");
        type(loan, R.id.flpm_skyh, "招商银行");
        type(loan, R.id.flpm_sszh, "深圳分行");
        EditText number = (EditText) loan.findViewById(R.id.flpm_skzh);
        // Each digit is inserted at the cursor so the formatter groups them as typed: 16 digits
        // become four groups of 4 separated by spaces. The stored receivables_bank_number has no
        // spaces.
        for (char digit : "6225880112345678".toCharArray()) {
            number.getText().insert(number.getSelectionEnd(), String.valueOf(digit));
        }
        assertEquals("6225 8801 1234 5678", number.getText().toString());
        // The tap is retried inside await until the province list has loaded and its dialog shows
        // an entry. The city list is handled the same way after the province is chosen.
        await(() -> {
            tap(loan.findViewById(R.id.flpm_province));
            return inDialog("上海市") != null;
        });
        wheel(2);
        await(() -> {
            tap(loan.findViewById(R.id.flpm_city));
            return inDialog("深圳市") != null;
        });
        wheel(1);
        assertEquals("深圳市", text(loan, R.id.flpm_city));
        tap(loan.findViewById(R.id.flpm_ylh));
        // Answers the union number picker with result code 200 and a number. It also checks that
        // the request passed on the bank name typed earlier.
        Intent asked = answer(loan, SelectUnionpayNumberActivity.class, 200, new Intent().putExtra("unionpay_number", "308584000013"));
        assertEquals("招商银行", asked.getStringExtra("branches_bank"));

        // The file has 4 bytes. The uploaded copy must have the same length, which shows the
        // attachment content reached the server.
        File receipt = new File(loan.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        tap(loan.findViewById(R.id.flua_scfj));
        answer(loan, null, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        AdapterView<?> files = (AdapterView<?>) loan.findViewById(R.id.flua_list);
        await(() -> rows(files).size() == 1);
        assertEquals("receipt.png", rows(files).get(0).get(0));
        files.performItemClick(null, 0, 0);
        // Clicking an attachment row opens the image pager with a URL through folm/getImgInfo.do.
        Intent pager = shadowOf(loan).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringArrayListExtra("image_urls").get(0).contains("folm/getImgInfo.do"));

        tap(loan.findViewById(R.id.head_image));
        choose(1);
        await(() -> inDialog("提交成功") != null);
        Map<String, Object> saved = bill("2016");
        assertEquals("2", saved.get("card_default"));
        Map<String, Object> card = (Map<String, Object>) saved.get("card");
        assertEquals("6225880112345678", card.get("receivables_bank_number"));
        assertEquals("4403", card.get("receivables_bank_city"));
        assertEquals("308584000013", card.get("bank_num"));
        String stored = (String) ((List<Map<String, Object>>) saved.get("img_List")).get(0).get("attachment_address");
        assertEquals(4, server.db.file(stored).length);

        // Logging in as the approver, the bill must appear in that user's list, which confirms
        // submitting created a flow for them.
        ListView approvals = withMe(Robolectric.buildActivity(MainActivity.class, loginAs("10003", "654321")).setup().get());
        await(() -> rows(approvals).stream().anyMatch(row -> row.contains("深圳出差")));
    }

    @Test
    public void theGoodsApplicationsAttachmentsOpenInTheViewer() {
        LoanBillActivity loan = fromHub(hub("10001", "123456"), "借款单", LoanBillActivity.class);
        tap(loan.findViewById(R.id.falb_add));
        RelatedGoodsApplicationBillActivity goods = opened(loan, RelatedGoodsApplicationBillActivity.class);
        AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.fara_pullList);
        await(() -> rows(list).size() == 2);
        tap(goods.findViewById(R.id.fara_ll_date));
        // A November range narrows the goods applications to one, WP202611151202. Empty start and
        // end dates bring both back.
        answer(goods, BusinessSelectDateActivity.class, 0,
                new Intent().putExtra("start_date", "2026-11-01").putExtra("end_date", "2026-11-30"));
        await(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("WP202611151202"));
        tap(goods.findViewById(R.id.fara_ll_date));
        answer(goods, BusinessSelectDateActivity.class, 0, new Intent().putExtra("start_date", "").putExtra("end_date", ""));
        await(() -> rows(list).size() == 2);

        tap(shown(list, 0).findViewById(R.id.figb_btn_enclosure));
        EnclosureActivity files = opened(goods, EnclosureActivity.class);
        AdapterView<?> names = (AdapterView<?>) files.findViewById(R.id.fae_listview);
        assertEquals("报价单.png", rows(names).get(0).get(0));
        names.performItemClick(null, 0, 0);
        Intent pager = shadowOf(files).getNextStartedActivity();
        // Either URL form passes, as long as it names the stored quote file.
        assertTrue(pager.getStringArrayListExtra("image_urls").get(0).contains("ioa/getFile.do?url=files/fol_quote_1201.png")
                || pager.getStringArrayListExtra("image_urls").get(0).contains("url=files/fol_quote_1201.png"));
    }

    @Test
    public void anExpenseWithALineAndAWriteOffAgainstALoanIsSubmitted() {
        ExpenseReimBursementFormActivity form = fromHub(hub("10001", "123456"), "费用报销单", ExpenseReimBursementFormActivity.class);
        await(() -> text(form, R.id.flfm_filler).equals("张三"));
        tap(form.findViewById(R.id.faer_add));
        ERExpenseDetailsActivity line = opened(form, ERExpenseDetailsActivity.class);
        type(line, R.id.falb_zcsy, "客户招待");
        type(line, R.id.tv_djs, "2");
        type(line, R.id.tv_tbje, "300");
        tap(line.findViewById(R.id.head_image));
        assertNotNull(inDialog("有必填项未填写，请返回填写"));
        // The line form's allList field is read by reflection. It has to be filled before the
        // department picker is opened, so the test waits for it.
        await(() -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(line, "allList")).isEmpty());
        tap(line.findViewById(R.id.rl_zrbm));
        SelectResponsibleDepartmentAcivity depts = opened(line, SelectResponsibleDepartmentAcivity.class);
        AdapterView<?> deptList = (AdapterView<?>) depts.findViewById(R.id.fasrd_listview);
        // The picker lists 5 departments. Choosing the first shows "运营中心-综合管理部" and is saved with
        // dept_ids "11".
        assertEquals(5, deptList.getAdapter().getCount());
        deptList.performItemClick(null, 0, 0);
        idle();
        tap(depts.findViewById(R.id.feedback_determine));
        back(line, depts);
        assertEquals("运营中心-综合管理部", text(line, R.id.tv_zrbm));
        tap(line.findViewById(R.id.head_image));
        back(form, line);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_fymx).getVisibility());
        // One line of 300 makes the form total ￥300.00, and the line list appears.
        assertEquals("￥300.00", text(form, R.id.tv_hjczce));

        // Turning on write-off makes a linked loan required, so submit fails until one is chosen.
        tap(form.findViewById(R.id.faer_ll_cz));
        tap(form.findViewById(R.id.head_image));
        choose(1);
        assertNotNull(inDialog("有必填项未填写，请返回填写"));
        tap(form.findViewById(R.id.faer_gljkd));
        RelatedLoanBillActivity loans = opened(form, RelatedLoanBillActivity.class);
        AdapterView<?> loanList = (AdapterView<?>) loans.findViewById(R.id.farl_List);
        await(() -> rows(loanList).size() == 2);
        tap(shown(loanList, 0));
        tap(loans.findViewById(R.id.farl_btn_sure));
        back(form, loans);
        assertEquals("冲账后还款", text(form, R.id.tv_czfs));
        // After the 300.00 of lines is written off against the first loan, the form shows 1700.00
        // as the difference and the partial write-off label. The saved offset records 300 against
        // bill 2006.
        assertEquals("1700.00", text(form, R.id.tv_czce));

        tap(form.findViewById(R.id.head_image));
        choose(1);
        await(() -> inDialog("提交成功") != null);
        Map<String, Object> saved = bill("2016");
        assertEquals("2", saved.get("reimburse_type"));
        assertEquals("2", saved.get("charge_off_type"));
        assertEquals("1700.00", saved.get("charge_off_diff_amount"));
        assertEquals("客户招待", saved.get("bill_cause"));
        Map<String, Object> offset = ((List<Map<String, Object>>) saved.get("loanRelationList")).get(0);
        assertEquals("2006", offset.get("fol_fina_bill_id"));
        assertEquals("300", offset.get("off_diff_amount_details"));
        assertEquals("11", ((List<Map<String, Object>>) saved.get("reimburse_detailList")).get(0).get("dept_ids"));
    }

    @Test
    public void linesThatAddUpToTheLoanBalanceWriteItOffInFull() {
        ExpenseReimBursementFormActivity form = fromHub(hub("10001", "123456"), "费用报销单", ExpenseReimBursementFormActivity.class);
        await(() -> text(form, R.id.flfm_filler).equals("张三"));
        // The three amounts add up to exactly 600.00 only if they are summed without
        // floating-point drift. The form total must read ￥600.00.
        for (String amount : new String[]{"599.70", "0.10", "0.20"}) {
            tap(form.findViewById(R.id.faer_add));
            ERExpenseDetailsActivity line = opened(form, ERExpenseDetailsActivity.class);
            type(line, R.id.falb_zcsy, "广州出差");
            type(line, R.id.tv_djs, "1");
            type(line, R.id.tv_tbje, amount);
            await(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(line, "allList")).isEmpty());
            tap(line.findViewById(R.id.rl_zrbm));
            SelectResponsibleDepartmentAcivity depts = opened(line, SelectResponsibleDepartmentAcivity.class);
            ((AdapterView<?>) depts.findViewById(R.id.fasrd_listview)).performItemClick(null, 0, 0);
            idle();
            tap(depts.findViewById(R.id.feedback_determine));
            back(line, depts);
            tap(line.findViewById(R.id.head_image));
            back(form, line);
        }
        assertEquals("￥600.00", text(form, R.id.tv_hjczce));

        tap(form.findViewById(R.id.faer_ll_cz));
        tap(form.findViewById(R.id.faer_gljkd));
        RelatedLoanBillActivity loans = opened(form, RelatedLoanBillActivity.class);
        AdapterView<?> loanList = (AdapterView<?>) loans.findViewById(R.id.farl_List);
        await(() -> rows(loanList).size() == 2);
        assertTrue(rows(loanList).get(1).contains("广州出差借款"));
        // The second loan, "广州出差借款", is chosen. Since the lines cover its balance exactly, the
        // form shows the full write-off label and a difference of 0.00.
        tap(shown(loanList, 1));
        tap(loans.findViewById(R.id.farl_btn_sure));
        back(form, loans);
        assertEquals("全额冲账", text(form, R.id.tv_czfs));
        assertEquals("0.00", text(form, R.id.tv_czce));
    }

    @Test
    public void aTravelBillWithALegAndACoTravellerIsSubmitted() {
        TravelReimBursementFormActivity form = fromHub(hub("10001", "123456"), "差旅报销单", TravelReimBursementFormActivity.class);
        await(() -> text(form, R.id.flfm_filler).equals("张三"));
        type(form, R.id.fatr_ccsy, "广州参展");
        tap(form.findViewById(R.id.rl_qzr));
        answer(form, BusinessSelectDateActivity.class, 0,
                new Intent().putExtra("start_date", "2026-12-21").putExtra("end_date", "2026-12-23"));
        type(form, R.id.tv_ccts, "3");
        type(form, R.id.tv_djs, "5");
        tap(form.findViewById(R.id.head_image));
        choose(1);
        // Submitting without any expense line only shows the "请填写费用明细" toast.
        await(() -> "请填写费用明细".equals(ShadowToast.getTextOfLatestToast()));

        tap(form.findViewById(R.id.fatr_add));
        TRExpenseDetailsActivity leg = opened(form, TRExpenseDetailsActivity.class);
        tap(leg.findViewById(R.id.faedt_rl1));
        answer(leg, SelectSingleDateActivity.class, 0, new Intent().putExtra("init_date", "2026-12-21"));
        type(leg, R.id.faedt_et12, "3");
        type(leg, R.id.faedt_et21, "北京");
        type(leg, R.id.faedt_et22, "广州");
        tap(leg.findViewById(R.id.head_image));
        // A leg with date, days and places but no amounts fails the required-fields check. Amounts
        // of 1500 and 900 make the form total ￥2400.00.
        assertNotNull(inDialog("有必填项未填写，请返回填写"));
        type(leg, R.id.faedt_et31, "1500");
        type(leg, R.id.faedt_et33, "900");
        tap(leg.findViewById(R.id.head_image));
        back(form, leg);
        assertEquals("￥2400.00", text(form, R.id.tv_hjje));

        tap(form.findViewById(R.id.rl_txr));
        SelectPeersActivity peers = opened(form, SelectPeersActivity.class);
        AdapterView<?> people = (AdapterView<?>) peers.findViewById(R.id.fasp_pullList);
        await(() -> rows(people).size() == 3);
        tap(peers.findViewById(R.id.TV_Search));
        SearchPeerActivity search = opened(peers, SearchPeerActivity.class);
        type(search, R.id.head_input, "赵");
        tap(search.findViewById(R.id.head_search));
        AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.faslb_pullList);
        await(() -> rows(found).size() == 1);
        // The row view comes from the adapter's getView, so the click handler receives a real row
        // rather than null.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle();
        tap(search.findViewById(R.id.feedback_determine));
        back(peers, search);
        tap(peers.findViewById(R.id.feedback_determine));
        back(form, peers);
        // The co-traveller found by searching "赵" is shown as "赵六 10004", but it is stored in
        // business_trip_users as "104".
        assertEquals("赵六 10004", text(form, R.id.tv_txy));

        tap(form.findViewById(R.id.head_image));
        choose(1);
        await(() -> inDialog("提交成功") != null);
        Map<String, Object> saved = bill("2016");
        assertEquals("104", saved.get("business_trip_users"));
        assertEquals("2026-12-21", saved.get("business_trip_startdate"));
        assertEquals("2400.00", saved.get("total_amount"));
        assertEquals("广州", ((List<Map<String, Object>>) saved.get("trip_detailList")).get(0).get("end_address"));
    }

    @Test
    public void aLegAddedAfterTheOnlyLegWasDeletedIsTheOneShown() {
        TravelReimBursementFormActivity form = fromHub(hub("10001", "123456"), "差旅报销单", TravelReimBursementFormActivity.class);
        await(() -> text(form, R.id.flfm_filler).equals("张三"));
        leg(form, "2026-12-21", "北京", "广州", "1500");
        View pager = form.findViewById(R.id.fatr_viewpager);
        // Deleting the only leg hides the lines area. The leg added next must be the one the pager
        // shows, with the total ￥800.00 and the old destination gone.
        tap(pager.findViewById(R.id.fved_delect));
        assertEquals(View.GONE, form.findViewById(R.id.ll_fymx).getVisibility());

        leg(form, "2026-12-22", "北京", "上海", "800");
        assertEquals("￥800.00", text(form, R.id.tv_hjje));
        List<String> shown = Views.texts(pager);
        assertTrue(shown.toString(), shown.contains("上海") && !shown.contains("广州"));
    }
}
