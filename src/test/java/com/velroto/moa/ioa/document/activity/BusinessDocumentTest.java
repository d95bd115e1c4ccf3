/*
 * Drives the business-document screens under Robolectric against the test server of the Backend
 * base. Each test is logged in as user 10001 and raises a JPush custom-message broadcast, then
 * opens the screen that the resulting notification's intent names. Redemption bills are approved,
 * rejected or refused in BusinessInfoActivity, the document list is filtered, scrolled and
 * searched, and salary reviews are passed or refused in AchievementDocumentActivity. Each outcome
 * is checked on screen and in the rows server.db stored, which the bill and lastStep helpers read
 * back.
 */
package com.velroto.moa.ioa.document.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyInfoActivity;
import com.velroto.moa.search.activity.BusinessDocumentSearchActivity;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.push.PushUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class BusinessDocumentTest extends Backend {

    @Before
    public void loggedInAs10001() throws Exception {
        // Every message pushed below names accept_code 10001, the same user logged in and stored
        // as notice id here.
        loginAs("10001", "123456");
        MySharedPreferences.getInstance(app).setNoticeId("10001");
        // PushUtil keeps the manager it first looked up; a new process starts without one.
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        // The field is static, so the reflective set takes a null receiver. Clearing it keeps a
        // manager looked up in one test from being reused in the next.
        nm.set(null, null);
    }

    /** The screen a push message's notification opens. */
    private Intent push(String extras) {
        // Builds the broadcast JPush sends for a custom message; category and package are both set
        // to this app so the app's own receiver handles it.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.addCategory(app.getPackageName());
        message.setPackage(app.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
        message.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(message);
        // The receiver runs on the main looper, so the looper is idled before the notification it
        // posts is read.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the first posted notification's PendingIntent to the Intent it would launch;
        // each test pushes once, so index 0 is the message just raised.
        return shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so a list still waiting for its first reply is told
        // apart from one that arrived empty (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static Map<String, Object> bill(String table, String key, String id) {
        return server.db.find(table, key, id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastStep(Map<String, Object> bill) {
        // Takes the final entry of the bill's Rows list, read after a decision to see the step it
        // added; an empty list would throw.
        List<Map<String, Object>> steps = (List<Map<String, Object>>) bill.get("Rows");
        return steps.get(steps.size() - 1);
    }

    private static void finishedWith(Activity a, int result) {
        // Waits for the screen to finish, then checks the result code it set; 100 is the code the
        // screens set after a decision is accepted.
        await(a::isFinishing);
        assertEquals(result, shadowOf(a).getResultCode());
    }

    private BusinessInfoActivity redemption(String id, String title) {
        // msg_code 30001 carries a redemption id and bill title, and its notification opens
        // BusinessInfoActivity.
        BusinessInfoActivity info = open(BusinessInfoActivity.class, push("{\"msg_code\":\"30001\",\"accept_code\":\"10001\","
                + "\"wms_inve_redeem_id\":\"" + id + "\",\"bill_title\":\"" + title + "\",\"approve_type\":\"1\"}"));
        // Text in the reason field is taken as the sign that the bill's detail has loaded.
        await(() -> text(info, R.id.tv_resaon_supplement).length() > 0);
        return info;
    }

    /** The business documents that push messages 40001-40003 open, once the first page has arrived. */
    private BusinessDocumentActivity documents() {
        BusinessDocumentActivity list = open(BusinessDocumentActivity.class,
                push("{\"msg_code\":\"40001\",\"accept_code\":\"10001\",\"order_id\":\"7002\"}"));
        // Order 7002 gives an eight-row first page; tests below pick rows 0, 1, 6 and 7 by
        // position.
        await(() -> rows((ListView) list.findViewById(R.id.lv_business_document_list)) == 8);
        return list;
    }

    private static Intent opens(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_business_document_list);
        // The row view is built fresh from the adapter and clicked directly, so its own click
        // listener starts the next screen. That intent is read back without being launched.
        list.getAdapter().getView(position, null, list).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aRedemptionFromItsPushMessageIsApprovedWithAdvice() {
        BusinessInfoActivity info = redemption("5001", "赎回申请-陈静");
        assertEquals("赎回申请-陈静", text(info, R.id.head_title));
        assertEquals("陈静", text(info, R.id.tv_client_name));
        assertEquals("30000.00 元", text(info, R.id.tv_revoke_money));
        // This bill has no profit line, so that field is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tv_revoke_money_profit).getVisibility());
        // Two earlier approval steps are listed for this bill.
        assertEquals(2, rows((ListView) info.findViewById(R.id.lv_approval_hierarchy_out_history_business)));

        ((EditText) info.findViewById(R.id.et_approval_suggestion_business)).setText("同意赎回");
        tap(info.findViewById(R.id.tv_agree_business));
        finishedWith(info, 100);
        // Approval moves the stored bill to status 4 and adds a step holding the typed advice and
        // the approver's name.
        Map<String, Object> saved = bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5001");
        assertEquals("4", saved.get("status"));
        assertEquals("同意赎回", lastStep(saved).get("approveAdvice"));
        assertEquals("张三", lastStep(saved).get("approvers"));
    }

    @Test
    public void aRedemptionIsRejectedOnlyWithAdviceAndItsDamagesAreFlagged() {
        BusinessInfoActivity info = redemption("5004", "赎回申请-周凯");
        // The damages warning dialog is up as soon as the screen opens, before any tap.
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该客户违约金尚未拆解，请核实后审批"));
        tap(info.findViewById(R.id.tv_reject_business));
        // Rejecting with an empty advice field only raises a dialog asking for advice; nothing
        // reaches the server, so status stays 1.
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写审批意见！"));
        assertEquals("1", bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5004").get("status"));

        ((EditText) info.findViewById(R.id.et_approval_suggestion_business)).setText("违约金未拆解");
        tap(info.findViewById(R.id.tv_reject_business));
        finishedWith(info, 100);
        // With advice the rejection goes through: the bill gets status 5 and its last step
        // approve_status 2.
        assertEquals("5", bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5004").get("status"));
        assertEquals("2", lastStep(bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5004")).get("approve_status"));
    }

    @Test
    public void aRedemptionWaitingForAnotherIsReadOnlyAndTheServerRefusesADecision() {
        BusinessInfoActivity info = redemption("5003", "赎回申请-孙莉");
        // For a bill waiting on another approver, the advice box is hidden but agree still sends.
        // The server refuses with a toast, the screen stays open and status stays 1.
        assertEquals(View.GONE, info.findViewById(R.id.rl_suggestion_layout_business).getVisibility());
        tap(info.findViewById(R.id.tv_agree_business));
        await(() -> "该单据不在您的待审批中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals("1", bill("wfc_redeem_bills", "mwf_inve_redeem_id", "5003").get("status"));
    }

    @Test
    public void theDocumentListFiltersByTypeAndOpensEachKindOfBill() {
        BusinessDocumentActivity list = documents();
        assertEquals("全部单据", text(list, R.id.tv_search_type));
        // Row 0 is a transfer bill. It opens TransferApplyInfoActivity with the order id under the
        // wms_inve_redeem_id key.
        Intent transfer = opens(list, 0);
        assertEquals(TransferApplyInfoActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("7002", transfer.getStringExtra("wms_inve_redeem_id"));
        assertEquals(BusinessInfoActivity.class.getName(), opens(list, 1).getComponent().getClassName());
        // Row 7 opens AchievementInfoActivity with bill_attr 0.
        Intent read = opens(list, 7);
        assertEquals(AchievementInfoActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("0", read.getStringExtra("bill_attr"));

        tap(list.findViewById(R.id.ll_search_type_layout));
        // The type filter is a popup list; the click below picks its second entry (position and id
        // 1).
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.contactlist_spinner_list_listView);
        types.performItemClick(types.getChildAt(1), 1, 1);
        ListView shown = (ListView) list.findViewById(R.id.lv_business_document_list);
        // That filter reloads the list to four rows. The last of them opens a review with the
        // order id and base_rule_type 1.
        await(() -> rows(shown) == 4);
        Intent review = opens(list, 3);
        assertEquals(AchievementDocumentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("7002", review.getStringExtra("wms_inve_salary_pre_total_ids"));
        assertEquals("1", review.getStringExtra("base_rule_type"));
    }

    /** The file transfer, the one wms row, keeps its icon when the list is scrolled away from it and back. */
    @Test
    public void theTransferShowsItsIconAfterTheListIsScrolledBack() {
        ListView list = (ListView) documents().findViewById(R.id.lv_business_document_list);
        for (int i = 0; i < 3; i++) {
            // Each drag runs from near the bottom to near the top, scrolling down; idling after
            // each lets the list settle before the next.
            drag(list, list.getWidth() / 2f, list.getHeight() - 10, 10);
            ShadowLooper.idleMainLooper();
        }
        // Rows 0 and 1 are now off screen, so the transfer row's view has left the list before it
        // is brought back.
        assertTrue(list.getFirstVisiblePosition() > 1);
        for (int i = 0; i < 3; i++) {
            drag(list, list.getWidth() / 2f, 10, list.getHeight() - 10);
            ShadowLooper.idleMainLooper();
        }
        // After three drags the other way, row 0 is read as it is shown, which may be a reused
        // view, so its icon must be set again for this row.
        View transfer = shown(list, 0);
        assertTrue(Views.texts(transfer).contains("调档申请"));
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.iv_approval_pic).getVisibility());
    }

    @Test
    public void aPayMessageIsClearedWithTheOthersWhenTheUserLeaves() {
        // A 40002 pay message posts its own notification; clearAllNotify must remove it along with
        // any others, leaving none.
        push("{\"msg_code\":\"40002\",\"accept_code\":\"10001\",\"wms_inve_salary_pre_total_ids\":\"7002\"}");
        PushUtil.clearAllNotify();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void searchFindsDocumentsByCustomer() {
        BusinessDocumentActivity list = documents();
        // The search screen shows its tip before any query. Searching one customer's name returns
        // a single row, that customer's redemption bill.
        tap(list.findViewById(R.id.ll_search_waitapp));
        BusinessDocumentSearchActivity search = open(BusinessDocumentSearchActivity.class, shadowOf(list).getNextStartedActivity());
        await(() -> search.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.head_input)).setText("陈静");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_my_document_list);
        await(() -> rows(found) == 1);
        assertTrue(Views.texts(found.getAdapter().getView(0, null, found)).contains("赎回申请-陈静"));
    }

    private AchievementDocumentActivity review() {
        BusinessDocumentActivity list = documents();
        // Row 6 of the full list is a salary review and is opened from the intent that row starts.
        AchievementDocumentActivity review = open(AchievementDocumentActivity.class, opens(list, 6));
        ListView teams = (ListView) review.findViewById(R.id.lv_achievement_list);
        // Two rows: the single team at 0 and, at 1, the row holding the submit button.
        await(() -> rows(teams) == 2);
        return review;
    }

    private static View team(AchievementDocumentActivity review, int position) {
        ListView teams = (ListView) review.findViewById(R.id.lv_achievement_list);
        // No convert view is passed, so each call gives a new view bound to that position's data.
        return teams.getAdapter().getView(position, null, teams);
    }

    /** The review's submit button at the foot of the team list, scrolled into view. */
    private static View submit(AchievementDocumentActivity review) {
        return shown((ListView) review.findViewById(R.id.lv_achievement_list), 1).findViewById(R.id.tv_agree);
    }

    @Test
    public void aTeamsPayIsPassedAndTheReviewCloses() {
        AchievementDocumentActivity review = review();
        View team = team(review, 0);
        assertEquals("财富二部", ((TextView) team.findViewById(R.id.achievement_team_title)).getText().toString());
        assertEquals("2人", ((TextView) team.findViewById(R.id.achievement_pay_num)).getText().toString());
        assertEquals("11300.00元", ((TextView) team.findViewById(R.id.achievement_total_num)).getText().toString());
        // Choosing agree on the team enables submit. Submit asks for confirmation, and its sure
        // button sends the decision.
        team.findViewById(R.id.rb_agree).performClick();
        View submit = submit(review);
        assertTrue(submit.isEnabled());
        tap(submit);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_sure));
        finishedWith(review, 100);
        // After passing, the salary bill has status 4 and no approvals row for 7002 is marked done
        // "1".
        assertEquals("4", bill("wfc_salary_bills", "mwf_inve_salary_pre_total_id", "7002").get("status"));
        assertTrue(server.db.where("approvals", "order_id", "7002").stream().noneMatch(row -> "1".equals(row.get("done"))));
    }

    @Test
    public void aRejectionWaitsForAdviceAndARefusedReviewSaysSo() {
        AchievementDocumentActivity review = review();
        View team = team(review, 0);
        team.findViewById(R.id.rb_reject).performClick();
        View submit = submit(review);
        // With reject chosen, submit stays disabled until the opinion field has text.
        assertFalse(submit.isEnabled());
        ((EditText) team.findViewById(R.id.et_achievement_opinion)).setText("绩效评分偏高");
        assertTrue(submit.isEnabled());

        // Moving the stored bill to approver 10003 makes the server refuse the decision sent after
        // the confirm dialog, which counts one rejected team.
        bill("wfc_salary_bills", "mwf_inve_salary_pre_total_id", "7002").put("approver_code", "10003");
        tap(submit);
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认是否提交审批单据,其中1个团队审批结果为驳回"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_sure));
        // The refusal shows both as a dialog sending the user back to the document list and as a
        // toast, and the review stays open.
        await(() -> Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("网络连接异常，请重新从业务单据列表进入。谢谢！"));
        assertFalse(review.isFinishing());
        assertEquals("该团队不在您的待审核中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidBillReadsItsTeamPeopleAndApprovals() {
        // Row 7 opens a paid bill. Its team title, headcount, total, first person and two approval
        // steps all come from the server.
        AchievementInfoActivity info = open(AchievementInfoActivity.class, opens(documents(), 7));
        await(() -> text(info, R.id.achievement_info_team_title).length() > 0);
        assertEquals("财富一部", text(info, R.id.achievement_info_team_title));
        assertEquals("1人", text(info, R.id.achievement_info_pay_num));
        assertEquals("5000.00元", text(info, R.id.achievement_info_total_num));
        ListView people = (ListView) info.findViewById(R.id.ll_achievement_info);
        assertTrue(Views.texts(people.getAdapter().getView(0, null, people)).contains("林峰"));
        assertEquals(2, rows((ListView) info.findViewById(R.id.ll_achievement_info_approval_procedure)));
    }
}
