/*
 * Robolectric tests that drive the business tab's bill menu in MainActivity against the in-process
 * backend reached through `server`, checking both what the screens show and what ends up stored.
 * Each test logs in through openBusinessTab and opens a bill list from a menu entry. It clicks a
 * list row to get the Intent that row starts, and passes that Intent to open to launch the detail
 * screen. After the detail's buttons are used, the stored record is read back with bill and
 * lastStep. The fields main and menu are set only by openBusinessTab, so it must run before
 * business, menuEntry or billList.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.commission.activity.ApproveApplyActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.ioa.document.activity.AchievementDocumentActivity;
import com.velroto.moa.ioa.document.activity.AchievementInfoActivity;
import com.velroto.moa.ioa.document.activity.BusinessInfoActivity;
import com.velroto.moa.util.widget.WheelView;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;
import com.velroto.moa.wms.loan.activity.MortgagePackLookBannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BusinessBillTest extends Backend {

    /**
     * Null until openBusinessTab builds the activity; business() and menuEntry read it through the
     * fragment manager and the shadow's started-activity queue.
     */
    private MainActivity main;
    /**
     * The fragment's lv_new_business list; menuEntry looks up entries by their text inside it.
     */
    private ListView menu;

    /** Logs in as 10001 and shows the business tab's menu. */
    private void openBusinessTab() {
        // Builds and sets up MainActivity with the Intent loginAs returns for user 10001, so every
        // test here sees that user's bills.
        main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        tap(main.findViewById(R.id.rl_contacts_layout));
        // The fragment and its view may not exist right after the tab tap; both are checked so the
        // findViewById on the next line cannot hit a null view.
        await(() -> business() != null && business().getView() != null);
        menu = (ListView) business().getView().findViewById(R.id.lv_new_business);
        // row only scans attached child views, so the test waits for all 7 adapter entries before
        // looking for 业务单据; searching earlier would return null and the tap would fail.
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 7);
        tap(row(menu, "业务单据").findViewById(R.id.rl_business_new));
        // Runs the work the tap posted, so the entries are laid out before menuEntry searches the
        // list.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first attached NewBusinessFragment, or null while none is attached, which the
     * await in openBusinessTab polls for.
     */
    private NewBusinessFragment business() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewBusinessFragment) {
                return (NewBusinessFragment) f;
            }
        }
        return null;
    }

    /**
     * Only children currently attached to the ListView are searched, not every adapter item, so a
     * row scrolled out of view yields null.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The intent a business menu entry starts. */
    private Intent menuEntry(String name) {
        ((View) Views.withText(menu, name).getParent()).performClick();
        // The click goes to the parent of the view carrying the entry's text.
        // getNextStartedActivity removes the Intent from the shadow's queue, so each call returns
        // a newer start, or null if nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A bill list opened from its menu entry, once its first page has arrived. */
    private NewBusinessBillAcitivity billList(String name, int rows) {
        NewBusinessBillAcitivity list = open(NewBusinessBillAcitivity.class, menuEntry(name));
        // count gives -1 until an adapter is set, so even an expected count of 0 would still wait
        // for the first page.
        await(() -> count(list) == rows);
        return list;
    }

    private static int count(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.pl_new_business_bill);
        // -1 keeps "no adapter yet" apart from an adapter that is present but empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static View listRow(Activity a, int id, int position) {
        ListView list = (ListView) a.findViewById(id);
        // Builds a fresh row from the adapter with no convertView, so any position works,
        // including ones not on screen; the returned view is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }


    /** The detail a list row opens (startActivityForResult 100). */
    private static Intent opens(Activity list, int position) {
        // The Intent is read from the list activity's own shadow, because the row's click starts
        // the detail from that activity.
        listRow(list, R.id.pl_new_business_bill, position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static Map<String, Object> bill(String table, String key, String id) {
        // Reads the current record straight from the backend's table; the result reflects any
        // write a screen made before the call.
        return server.db.find(table, key, id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastStep(Map<String, Object> bill) {
        // "Rows" holds the bill's workflow steps; the last entry is the newest one a screen added.
        // An empty list makes get(-1) throw.
        List<Map<String, Object>> steps = (List<Map<String, Object>>) bill.get("Rows");
        return steps.get(steps.size() - 1);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Dialog dialog() {
        // This returns the most recently created dialog even after it is dismissed, so callers
        // check isShowing or the dialog's contents rather than only its presence.
        return ShadowDialog.getLatestDialog();
    }

    private static void finishedWith(Activity a, int result) {
        // Waits for the screen to finish before reading the result code, because the result is set
        // before finish. Every workflow screen here reports 100.
        await(a::isFinishing);
        assertEquals(result, shadowOf(a).getResultCode());
    }

    @Test
    public void eachBillMenuListsItsKindForMeAndOpensItsDetail() {
        openBusinessTab();
        // The redeem list is expected to hold 4 rows for user 10001. Row 0 opens
        // BusinessInfoActivity carrying id 5004 and its display name.
        NewBusinessBillAcitivity redeem = billList("赎回单", 4);
        assertEquals("再出让单据", ((TextView) redeem.findViewById(R.id.head_title)).getText().toString());
        assertEquals("全部", ((TextView) redeem.findViewById(R.id.tv_screen_new_business_bill)).getText().toString());
        assertTrue(Views.texts(listRow(redeem, R.id.pl_new_business_bill, 0)).contains("赎回申请-周凯"));
        Intent detail = opens(redeem, 0);
        assertEquals(BusinessInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5004", detail.getStringExtra("wms_inve_redeem_id"));
        assertEquals("赎回申请-周凯", detail.getStringExtra("apply_type_name"));

        // Row 1 of the change list carries id 6001 and row 0 carries 6002; the approve and
        // withdraw tests below rely on this order.
        assertEquals("6001", opens(billList("变更单", 2), 1).getStringExtra("mwf_inve_change_id"));
        // The three salary rows lead to three different screens: settings for row 0, the review
        // document with bill_attr "1" for row 1, and the read-only info for row 2.
        NewBusinessBillAcitivity salary = billList("工资单", 3);
        assertEquals(AchievementSalarySettingActivity.class.getName(), opens(salary, 0).getComponent().getClassName());
        Intent review = opens(salary, 1);
        assertEquals(AchievementDocumentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getStringExtra("bill_attr"));
        Intent read = opens(salary, 2);
        assertEquals(AchievementInfoActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("7003", read.getStringExtra("wms_inve_salary_pre_total_ids"));

        NewBusinessBillAcitivity limits = billList("业务员额度", 2);
        assertEquals("8001", opens(limits, 0).getStringExtra("app_id"));
        // On this list head_image shows the text 新增, and tapping it starts ApproveApplyActivity
        // instead of a detail screen.
        assertEquals("新增", ((TextView) limits.findViewById(R.id.head_image)).getText().toString());
        tap(limits.findViewById(R.id.head_image));
        assertEquals(ApproveApplyActivity.class.getName(), shadowOf(limits).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9002", opens(billList("转让申请", 3), 1).getStringExtra("asset_id"));
    }

    @Test
    public void theTypeFilterAsksTheServerForThatStateOnly() {
        openBusinessTab();
        NewBusinessBillAcitivity redeem = billList("赎回单", 4);
        tap(redeem.findViewById(R.id.ll_screen_new_business_bill));
        // The type filter is a popup window, so its list is taken from the application shadow's
        // latest popup rather than from the activity.
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.contactlist_spinner_list_listView);
        // The filter offers 5 states. Clicking position 2 (with id 2) reloads the list, which
        // drops from 4 rows to 1, so the filtered page replaces the old rows instead of being
        // added to them.
        assertEquals(5, types.getAdapter().getCount());
        types.performItemClick(types.getChildAt(2), 2, 2);
        await(() -> count(redeem) == 1);
        assertTrue(Views.texts(listRow(redeem, R.id.pl_new_business_bill, 0)).contains("赎回申请-孙莉"));
    }

    @Test
    public void searchFindsBillsByCustomerAndPassesTheResultBack() {
        openBusinessTab();
        NewBusinessBillAcitivity redeem = billList("赎回单", 4);
        tap(redeem.findViewById(R.id.ll_search_new_business));
        // The search screen is opened from the Intent the search bar tap started.
        NewBusinessBillSearchAcitivity search = open(NewBusinessBillSearchAcitivity.class, shadowOf(redeem).getNextStartedActivity());
        // With empty input no request is sent; only the prompt toast appears.
        tap(search.findViewById(R.id.head_search));
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());

        type(search, R.id.head_input, "周凯");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.pblv_search);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Tapping the single result starts the same detail Intent the list would start, with id
        // 5004.
        found.getAdapter().getView(0, null, found).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("5004", detail.getStringExtra("wms_inve_redeem_id"));
        // Hands result code 100 back to the search screen as if the detail had closed. The search
        // screen then finishes and passes 100 on to its caller.
        shadowOf(search).receiveResult(detail, 100, null);
        finishedWith(search, 100);
    }

    @Test
    public void aChangeIsApprovedWithItsAttachmentShown() {
        openBusinessTab();
        ChangeActivity change = open(ChangeActivity.class, opens(billList("变更单", 2), 1));
        // The title is built from the applicant's name, code and the bill type once the detail has
        // loaded, so waiting on it also waits for the data.
        await(() -> "王五 10003 变更申请".equals(((TextView) change.findViewById(R.id.head_title)).getText().toString()));
        List<String> shown = Views.texts(change.getWindow().getDecorView());
        assertTrue(shown.contains("建设银行 尾号5532"));
        assertTrue(shown.contains("客户更换收益银行卡"));
        assertTrue(shown.contains("HT-2026-0815"));
        // Bill 6001 is one this user approves, so the header action is hidden; on bill 6002 the
        // same view shows 撤销.
        assertEquals(View.GONE, change.findViewById(R.id.head_image).getVisibility());

        tap(change.findViewById(R.id.asm_rl_enclosure));
        Intent pictures = shadowOf(change).getNextStartedActivity();
        // The "path" extra is a serializable list, and its first entry's URL names the attachment
        // file of bill 6001.
        assertTrue(((List<?>) pictures.getSerializableExtra("path")).get(0).toString().contains("url=files/change_6001.png"));
        open(MortgagePackLookBannerActivity.class, pictures);
        // Opening the picture viewer makes it fetch the picture through viewPictureMOA.do, which
        // is checked in the server's request log.
        await(() -> server.log.contains("wfc/inve/viewPictureMOA.do"));

        // Rejecting with an empty opinion only shows the warning dialog and leaves the bill
        // unchanged.
        tap(change.findViewById(R.id.asm_btn_reject));
        assertTrue(Views.texts(dialog().getWindow().getDecorView()).contains("请填写审批意见！"));
        type(change, R.id.asm_et_opinion, "资料齐全");
        // Approving with an opinion sets the bill's status to "4" and appends a step that records
        // the advice and approve_status "1".
        tap(change.findViewById(R.id.asm_btn_sure));
        finishedWith(change, 100);
        Map<String, Object> saved = bill("wfc_change_bills", "mwf_inve_change_id", "6001");
        assertEquals("4", saved.get("status"));
        assertEquals("资料齐全", lastStep(saved).get("approveAdvice"));
        assertEquals("1", lastStep(saved).get("approve_status"));
    }

    @Test
    public void theApplicantWithdrawsAChangeWithAReason() {
        openBusinessTab();
        // Row 0 is bill 6002, the user's own application, so the header offers withdrawal and the
        // opinion area is hidden.
        ChangeActivity change = open(ChangeActivity.class, opens(billList("变更单", 2), 0));
        await(() -> "撤销".equals(((TextView) change.findViewById(R.id.head_image)).getText().toString()));
        assertEquals(View.GONE, change.findViewById(R.id.asm_ll_opinion).getVisibility());
        tap(change.findViewById(R.id.head_image));
        Dialog revoke = dialog();
        // The first confirm without a reason only toasts, and the dialog stays open for the second
        // attempt.
        tap(revoke.findViewById(R.id.dialog_two_button_blue));
        assertEquals("请输入撤销原因", ShadowToast.getTextOfLatestToast());
        ((EditText) revoke.findViewById(R.id.et_overtime_reason)).setText("客户取消变更");
        tap(revoke.findViewById(R.id.dialog_two_button_blue));
        finishedWith(change, 100);
        Map<String, Object> saved = bill("wfc_change_bills", "mwf_inve_change_id", "6002");
        // Withdrawal sets status "5" and appends a 撤销申请 step holding the reason.
        assertEquals("5", saved.get("status"));
        assertEquals("撤销申请", lastStep(saved).get("taskName"));
        assertEquals("客户取消变更", lastStep(saved).get("approveAdvice"));
    }

    @Test
    public void salariesAreSetSwitchedAndSubmittedToTheReviewer() {
        openBusinessTab();
        AchievementSalarySettingActivity setting = open(AchievementSalarySettingActivity.class, opens(billList("工资单", 3), 0));
        ListView people = (ListView) setting.findViewById(R.id.nlv_ass_info);
        await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        assertEquals("财富一部", ((TextView) setting.findViewById(R.id.head_title)).getText().toString());

        // Tapping the second person's salary row opens no editor. Its cs_in switch is then
        // flipped, which is saved later as pay_status "1".
        tap(shown(people, 1).findViewById(R.id.rl_salary));
        assertFalse(dialog() != null && dialog().isShowing());
        tap(shown(people, 1).findViewById(R.id.cs_in));
        tap(shown(people, 0).findViewById(R.id.rl_salary));
        Dialog edit = dialog();
        // The dialog title joins the position, the name and the staff code with no separator
        // before the code.
        assertEquals("理财经理 林峰20011", ((TextView) edit.findViewById(R.id.tv_staff_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_basic_salary)).setText("3200");
        ((EditText) edit.findViewById(R.id.ed_manager_salary)).setText("1600.5");
        // The inputs 3200 and 1600.5 are shown as "3200.00元" and stored as "3200.00" and
        // "1600.50", so both are formatted to two decimals.
        tap(edit.findViewById(R.id.btn_save));
        // A fresh row from the adapter shows the edited values without waiting for a redraw.
        View first = people.getAdapter().getView(0, null, people);
        assertEquals("3200.00元", ((TextView) first.findViewById(R.id.tv_basic_salary)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_basic_salary).getVisibility());

        // Submitting needs the header tap and then the confirm button. The bill moves to stage
        // "review" with approver 10003 and a 团队审核 step.
        tap(setting.findViewById(R.id.head_image));
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        finishedWith(setting, 100);
        Map<String, Object> saved = bill("wfc_salary_bills", "mwf_inve_salary_pre_total_id", "7001");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) saved.get("salaryDetailList");
        assertEquals("3200.00", items.get(0).get("base_salary"));
        assertEquals("1600.50", items.get(0).get("performance_salary"));
        assertEquals("1", items.get(1).get("pay_status"));
        assertEquals("review", saved.get("stage"));
        assertEquals("10003", saved.get("approver_code"));
        assertEquals("团队审核", lastStep(saved).get("taskName"));
    }

    @Test
    public void aSpecialQuotaIsApprovedAndARejectionNeedsAdvice() {
        openBusinessTab();
        SpecialApplyActivity special = open(SpecialApplyActivity.class, opens(billList("业务员额度", 2), 0));
        await(() -> "特批申请审批".equals(((TextView) special.findViewById(R.id.head_title)).getText().toString()));
        List<String> shown = Views.texts(special.getWindow().getDecorView());
        assertTrue(shown.contains("2026-12-31"));
        assertTrue(shown.contains("新客户大额签约"));
        assertTrue(shown.contains("张三"));

        // A rejection with no advice shows the warning and the stored status stays "1"; the
        // agreement below moves it to "4".
        tap(special.findViewById(R.id.tv_reject_business));
        assertTrue(Views.texts(dialog().getWindow().getDecorView()).contains("请填写审批意见！"));
        assertEquals("1", bill("wfc_limit_bills", "app_id", "8001").get("status"));
        type(special, R.id.et_approval_suggestion_business, "同意特批");
        tap(special.findViewById(R.id.tv_agree_business));
        finishedWith(special, 100);
        assertEquals("4", bill("wfc_limit_bills", "app_id", "8001").get("status"));
        assertEquals("同意特批", lastStep(bill("wfc_limit_bills", "app_id", "8001")).get("approveAdvice"));
    }

    /** Picks a line of a ShowSelectDialog's wheel and confirms it. */
    private static void choose(int line) {
        Dialog wheel = dialog();
        // Idling before and after setSeletion lets the wheel lay out and settle on the line before
        // the confirm button reads it.
        ShadowLooper.idleMainLooper();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setSeletion(line);
        ShadowLooper.idleMainLooper();
        tap(wheel.findViewById(R.id.wheel_view_button));
    }

    /**
     * In the transfer list, position 0 is draft 9001, position 1 is bill 9002 awaiting this user's
     * approval, and position 2 is approved bill 9003.
     */
    private BeforehandSignBillActivity preSign(int position) {
        openBusinessTab();
        BeforehandSignBillActivity sign = open(BeforehandSignBillActivity.class, opens(billList("转让申请", 3), position));
        // tv_name is filled only once the detail has loaded, so waiting on it makes later taps act
        // on loaded data.
        await(() -> ((TextView) sign.findViewById(R.id.tv_name)).getText().length() > 0);
        return sign;
    }

    @Test
    public void aPreSignBillIsDraftedWithProductAndCardAndSaved() {
        BeforehandSignBillActivity sign = preSign(0);
        assertEquals("保存", ((TextView) sign.findViewById(R.id.head_image)).getText().toString());
        assertEquals(View.GONE, sign.findViewById(R.id.ll_approval).getVisibility());
        // Adds one input line to lv_redeem_bill; shown(rows, 0) then gets that line's view.
        tap(sign.findViewById(R.id.tv_add_bill));
        ListView rows = (ListView) sign.findViewById(R.id.lv_redeem_bill);
        View line = shown(rows, 0);
        tap(line.findViewById(R.id.tv_product));
        // The first product on the wheel is stored as product_id "301".
        choose(0);
        ((EditText) line.findViewById(R.id.et_product)).setText("40");
        // Saving is checked in order: first the missing card, then the total. An amount of 40
        // fails the equal-total check and 50 passes it.
        tap(sign.findViewById(R.id.head_image));
        assertEquals("请选择收益卡！", ShadowToast.getTextOfLatestToast());
        tap(line.findViewById(R.id.tv_choose_card));
        // The second card on the wheel is shown as bank|last digits and stored as card_id "402".
        choose(1);
        assertEquals("建设银行|5532", ((TextView) line.findViewById(R.id.tv_choose_card)).getText().toString());
        tap(sign.findViewById(R.id.head_image));
        assertEquals("总再出让金额与总让金额应一致！", ShadowToast.getTextOfLatestToast());

        ((EditText) line.findViewById(R.id.et_product)).setText("50");
        tap(sign.findViewById(R.id.head_image));
        finishedWith(sign, 100);
        Map<String, Object> saved = bill("wfc_asset_bills", "mwf_inve_turn_asset_id", "9001");
        // A saved draft has data_status "1", a returned bill "2" and a submitted one "4".
        assertEquals("1", saved.get("data_status"));
        @SuppressWarnings("unchecked")
        Map<String, Object> transa = ((List<Map<String, Object>>) saved.get("transa_list")).get(0);
        assertEquals("301", transa.get("product_id"));
        assertEquals("402", transa.get("card_id"));
    }

    @Test
    public void aPreSignBillIsSentBackWithTheApproversAdvice() {
        BeforehandSignBillActivity sign = preSign(1);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.ll_approval).getVisibility());
        ListView transferred = (ListView) sign.findViewById(R.id.lv_redeem);
        // The transferred-asset list shows the amount in units of 10 000 yuan, so this row reads
        // "30万元".
        assertTrue(Views.texts(transferred.getAdapter().getView(0, null, transferred)).contains("30万元"));
        type(sign, R.id.et_approval_suggestion, "收益卡有误");
        tap(sign.findViewById(R.id.tv_reject));
        finishedWith(sign, 100);
        Map<String, Object> saved = bill("wfc_asset_bills", "mwf_inve_turn_asset_id", "9002");
        assertEquals("2", saved.get("data_status"));
        assertEquals("收益卡有误", saved.get("approver_advice"));
    }

    @Test
    public void anApprovedPreSignBillIsSubmittedAndQueued() {
        BeforehandSignBillActivity sign = preSign(2);
        assertEquals("提交", ((TextView) sign.findViewById(R.id.head_image)).getText().toString());
        // Submitting an approved bill queues the user and shows how many people are ahead.
        // Confirming that dialog finishes the screen and sets data_status "4".
        tap(sign.findViewById(R.id.head_image));
        await(() -> dialog() != null && Views.texts(dialog().getWindow().getDecorView())
                .contains("您的前方正有2人等待办理业务，请关注窗口信息，过号则会重排！"));
        tap(dialog().findViewById(R.id.dialog_one_button_sure));
        finishedWith(sign, 100);
        assertEquals("4", bill("wfc_asset_bills", "mwf_inve_turn_asset_id", "9003").get("data_status"));
    }

    @Test
    public void exclusiveQuotasAreAppliedForUntilUsedUpAndCancelled() {
        openBusinessTab();
        // The 特权申请 entry opens its own screen directly, not through a bill list.
        PrivilegesApplicationAcitivity quotas = open(PrivilegesApplicationAcitivity.class, menuEntry("特权申请"));
        ListView list = (ListView) quotas.findViewById(R.id.lv_privileges_application);
        TextView counted = (TextView) quotas.findViewById(R.id.tv_privileges_count);
        // The counter reads used/limit. Applying once takes 2/3 to 3/3, and at the limit the
        // header's apply button is hidden.
        await(() -> "当前特权申请次数：2/3".equals(counted.getText().toString()));
        assertEquals(View.VISIBLE, quotas.findViewById(R.id.head_image).getVisibility());

        tap(quotas.findViewById(R.id.head_image));
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> "当前特权申请次数：3/3".equals(counted.getText().toString()));
        assertEquals("已申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, quotas.findViewById(R.id.head_image).getVisibility());
        // Lets the rebuilt rows be laid out before child views are read through getChildAt.
        ShadowLooper.idleMainLooper();
        assertTrue(Views.texts(list.getChildAt(0)).contains("最大受让他项资产金额为30万元, 您暂未签单。"));
        // Row 2 offers no cancel action, while row 0 does after a swipe.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.menu_cancel).getVisibility());

        // Cancelling application 3 sets its state to "0" and takes the counter back to 2/3.
        tap(swiped(list, 0).findViewById(R.id.menu_cancel));
        tap(dialog().findViewById(R.id.dialog_two_button_blue));
        await(() -> "当前特权申请次数：2/3".equals(counted.getText().toString()));
        assertEquals("已撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.db.find("wfc_own_limits", "mwf_inve_transa_sale_limit_salesman_id", "3").get("state"));
    }

    @Test
    public void moreBillsLoadWhenTheListIsPulledUp() {
        // Adds 10 copies of bill 5002 with ids 510 to 519, giving 14 redeem bills in all. The
        // first page shows 10 and pulling up loads the other 4.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5002"));
            copy.put("mwf_inve_redeem_id", "51" + i);
            // The copy made when i is 0 carries the earliest date string and is expected at
            // position 13, the last row after loading more.
            copy.put("redeem_date_str", "2026-11-0" + i);
            server.db.add("wfc_redeem_bills", copy);
        }
        openBusinessTab();
        NewBusinessBillAcitivity redeem = billList("赎回单", 10);
        ListView list = (ListView) redeem.findViewById(R.id.pl_new_business_bill);
        // Moves the list to its last loaded row so the upward drag counts as pulling past the end.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = redeem.findViewById(R.id.prl_new_business_bill);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> count(redeem) == 14);
        assertTrue(Views.texts(listRow(redeem, R.id.pl_new_business_bill, 13)).contains("2026-11-00"));
    }

    @Test
    public void pullingUpABillListBeforeItHasLoadedShowsItsFirstPage() {
        openBusinessTab();
        // Here the pull happens before the first page has arrived, and the list still ends with
        // the 4 rows of the first page.
        NewBusinessBillAcitivity redeem = open(NewBusinessBillAcitivity.class, menuEntry("赎回单"));
        View pull = redeem.findViewById(R.id.prl_new_business_bill);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> count(redeem) == 4);
    }

    @Test
    public void aThirdDecimalTypedIntoASalaryIsDroppedAndTheCaretStaysAtTheEnd() {
        openBusinessTab();
        AchievementSalarySettingActivity setting = open(AchievementSalarySettingActivity.class, opens(billList("工资单", 3), 0));
        ListView people = (ListView) setting.findViewById(R.id.nlv_ass_info);
        await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        tap(shown(people, 0).findViewById(R.id.rl_salary));
        EditText salary = (EditText) dialog().findViewById(R.id.ed_manager_salary);
        salary.setText("");
        // Inserts one character at a time at the caret, as typing would, so the two-decimal input
        // filter sees each key.
        for (char key : "1600.555".toCharArray()) {
            salary.getText().insert(salary.getSelectionStart(), String.valueOf(key));
        }
        // The third decimal "5" is refused, leaving 7 characters with the caret at the end.
        assertEquals("1600.55", salary.getText().toString());
        assertEquals(7, salary.getSelectionStart());

        // Text set in one call with four decimals is cut to two as well.
        salary.setText("1600.5555");
        assertEquals("1600.55", salary.getText().toString());
    }
}
