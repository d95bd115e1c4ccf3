/*
 * Drives the document screens through Robolectric against the test backend inherited from Backend.
 * Each test logs in, opens a screen, waits for list rows or loaded text, and then checks the views
 * and sometimes the server database. The refresh tests let a list load first, then set
 * BaseConfig.SERVER_NAME to an address that requests fail against, and check that the pull
 * indicator returns to its idle text. BaseConfig.Config() is called wherever a later request has
 * to reach the server again. The row, menu and dialog helpers come from ApprovalsTest, so the
 * expected row texts depend on those helpers and on the seeded data.
 */
package com.velroto.moa.ioa.document.activity;

import static com.velroto.moa.ioa.document.activity.ApprovalsTest.choose;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.dialogWith;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.order;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.quickMenu;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.row;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.search.activity.BusinessDocumentSearchActivity;
import com.velroto.moa.search.activity.CustomerListSearchActivity;
import com.velroto.moa.search.activity.MyDocumentSearchActivity;
import com.velroto.moa.util.http.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends Backend {

    /**
     * Returns the current text of the view with this id, which must be a TextView or the cast
     * fails.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps quick-menu slot 1 on the home screen after logging in. It checks that the started
     * intent targets MyDocumentActivity, then builds that activity from the same intent so it gets
     * any extras the menu put on it.
     */
    private MyDocumentActivity myDocuments() {
        Intent opened = quickMenu(loginAs("10001", "123456"), 1);
        assertEquals(MyDocumentActivity.class.getName(), opened.getComponent().getClassName());
        return open(MyDocumentActivity.class, opened);
    }

    @Test
    public void myDocumentsOpenFromTheHomeMenuAndEachRowOpensItsDetail() {
        MyDocumentActivity screen = myDocuments();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_document_list);
        // The first page holds ten rows, and waiting for them lets the backend reply before any
        // row is read.
        await(() -> rows(list) == 10);

        assertEquals("调岗申请", row(list, 0).get(0));
        assertEquals("张三10001:申请调至外勤服务部", row(list, 0).get(1));
        // Rows 6 and 7 are documents of different kinds, so the same click starts different
        // screens. Row 6 opens CheckDocumentActivity for order 2020 and row 7 opens
        // LeaveOfficeDetailActivity for order 2019, with the id passed as the "order_id" extra.
        list.getAdapter().getView(6, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckDocumentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2020", detail.getStringExtra("order_id"));
        list.getAdapter().getView(7, null, list).performClick();
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeaveOfficeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2019", detail.getStringExtra("order_id"));
    }

    @Test
    public void aPullDownThatFailsStillPutsTheIndicatorAway() {
        MyDocumentActivity screen = myDocuments();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_document_list);
        await(() -> rows(list) == 10);
        // Replies left over from the first load are drained before the server is switched, so only
        // the refresh goes to the failing address.
        drainReplies();
        BaseConfig.SERVER_NAME = "http://127.0.0.1:1/MOA/";

        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.ll_transferrecord_refreshview);
        // A downward drag from near the top to near the bottom of the pull layout starts a
        // refresh. The layout's first child is the indicator whose text is checked.
        drag(pull, pull.getWidth() / 2f, 5, pull.getHeight() - 5);
        TextView indicator = (TextView) pull.getChildAt(0);
        assertEquals("正在刷新...", indicator.getText().toString());
        drainReplies();
        // Advancing the main looper by one second lets any delayed reset of the indicator run
        // before its text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("下拉刷新", indicator.getText().toString());
        // After the failed refresh the list is back at the top and still has its ten rows, so a
        // failure neither clears the rows nor leaves the header pulled out.
        assertEquals(0, list.getTop());
        assertEquals(10, rows(list));
    }

    @Test
    public void aPullDownThatFailsOnTheApprovalAndSearchListsPutsTheIndicatorAwayToo() {
        loginAs("10001", "123456");
        // each list with the field, button and text that fill it first (none for the approvals)
        for (Object[] list : List.of(new Object[]{WaitApprovalActivity.class, 0, 0, ""},
                new Object[]{MyDocumentSearchActivity.class, R.id.head_input, R.id.head_search, "转正"},
                new Object[]{CustomerListSearchActivity.class, R.id.et_search_primary_word, R.id.rl_search_button_layout, "王"},
                new Object[]{BusinessDocumentSearchActivity.class, R.id.head_input, R.id.head_search, "陈静"})) {
            // The server is reset at the start of each pass because the previous pass left it
            // pointing at the failing address.
            BaseConfig.Config();
            Activity screen = open((Class<? extends Activity>) list[0], new Intent());
            if ((int) list[1] != 0) {
                EditText field = (EditText) screen.findViewById((int) list[1]);
                shadowOf(screen).setCurrentFocus(field);
                field.setText((String) list[3]);
                tap(screen.findViewById((int) list[2]));
            }
            ViewGroup pull = (ViewGroup) screen.findViewById(R.id.ll_transferrecord_refreshview);
            // The drag waits until the pull layout is visible. It ends at a fixed 400 pixels
            // rather than at the layout's height.
            await(() -> pull.getVisibility() == View.VISIBLE);
            drainReplies();
            BaseConfig.SERVER_NAME = "http://127.0.0.1:1/MOA/";
            drag(pull, pull.getWidth() / 2f, 5, 400);
            TextView indicator = (TextView) pull.getChildAt(0);
            // The activity class serves as the assertion message, so a failure shows which of the
            // four lists broke.
            assertEquals(list[0].toString(), "正在刷新...", indicator.getText().toString());
            drainReplies();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(list[0].toString(), "下拉刷新", indicator.getText().toString());
        }
    }

    @Test
    public void aPullUpThatFailsIsAskedForAgainByTheNextPullUp() {
        MyDocumentActivity screen = myDocuments();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_document_list);
        await(() -> rows(list) == 10);
        drainReplies();
        // Selecting the tenth row puts the list at its bottom, where an upward drag asks for the
        // next page instead of a refresh.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = screen.findViewById(R.id.ll_transferrecord_refreshview);
        BaseConfig.SERVER_NAME = "http://127.0.0.1:1/MOA/";
        // This first pull-up fails against the bad address.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        drainReplies();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        BaseConfig.Config();
        // Once the server is reset, the same pull-up has to ask for the next page again. Success
        // shows as twelve rows: the ten already shown plus two more.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> rows(list) == 12);
    }

    @Test
    public void theStateFilterShowsRejectedCopiedAndRelatedDocuments() {
        MyDocumentActivity screen = myDocuments();
        ListView list = (ListView) screen.findViewById(R.id.lv_my_document_list);
        await(() -> rows(list) == 10);

        // The type layout opens a menu whose entries are picked by label. Each pick reloads the
        // list with that state filter: one rejected document, one notice, and then two related
        // documents.
        tap(screen.findViewById(R.id.ll_search_type_layout));
        choose("已驳回");
        await(() -> rows(list) == 1);
        assertEquals("张三10001:私事请假", row(list, 0).get(1));
        tap(screen.findViewById(R.id.ll_search_type_layout));
        choose("通知");
        // This wait also checks the row text, because the list already held one row from the
        // rejected filter and a count alone could pass before the reload.
        await(() -> rows(list) == 1 && row(list, 0).get(1).startsWith("赵六"));
        tap(screen.findViewById(R.id.ll_search_type_layout));
        choose("与我相关");
        await(() -> rows(list) == 2);
        assertEquals("补签申请", row(list, 0).get(0));
    }

    @Test
    public void searchFindsDocumentsByType() {
        MyDocumentActivity list = myDocuments();
        // The search button starts MyDocumentSearchActivity, and the test builds it from that
        // started intent.
        tap(list.findViewById(R.id.ll_search_waitapp));
        Intent opened = shadowOf(list).getNextStartedActivity();
        MyDocumentSearchActivity search = open(MyDocumentSearchActivity.class, opened);
        EditText word = (EditText) search.findViewById(R.id.head_input);
        shadowOf(search).setCurrentFocus(word);
        ListView found = (ListView) search.findViewById(R.id.lv_my_document_list);

        word.setText("转正");
        tap(search.findViewById(R.id.head_search));
        await(() -> rows(found) == 2);
        assertTrue(row(found, 1).get(1).startsWith("赵六10004"));

        // Searching with an empty word shows the tip view instead of results.
        word.setText("");
        tap(search.findViewById(R.id.head_search));
        await(() -> search.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDocumentBeingApprovedShowsItsFlowAndIsRevoked() {
        loginAs("10001", "123456");
        CheckDocumentActivity screen = open(CheckDocumentActivity.class,
                new Intent().putExtra("order_id", "2020").putExtra("apply_type_name", "活动方案"));
        // The header button reads 撤销 only after the detail has loaded and the document can still
        // be revoked, so the test waits for that text.
        await(() -> "撤销".equals(text(screen, R.id.head_image)));

        assertEquals("客户沙龙活动方案", text(screen, R.id.tv_info));
        ListView history = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_history);
        assertTrue(row(history, 0).contains("同意，请财务核算费用"));
        ListView check = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_check);
        assertTrue(row(check, 0).contains("赵六"));

        tap(screen.findViewById(R.id.head_image));
        // Confirming with the dialog's blue button sends the revoke. The screen finishes, the
        // order state becomes "7", and the order's approval record is marked done.
        tap(dialogWith("确定撤销此申请吗？").findViewById(R.id.dialog_two_button_blue));
        await(screen::isFinishing);
        assertEquals("7", order("2020").get("order_state"));
        assertEquals("1", server.db.find("approvals", "order_id", "2020").get("done"));
    }

    @Test
    public void aDocumentApprovedMeanwhileIsNotRevokedAndAnEndedOneOffersNoRevoke() {
        loginAs("10001", "123456");
        CheckDocumentActivity screen = open(CheckDocumentActivity.class,
                new Intent().putExtra("order_id", "2004").putExtra("apply_type_name", "调休申请"));
        await(() -> "撤销".equals(text(screen, R.id.head_image)));
        // The order state is changed on the server after the screen has loaded, so the client
        // still offers revoke but the server refuses it. The refusal shows as a toast, the screen
        // stays open and the state stays "4".
        order("2004").put("order_state", "4");

        tap(screen.findViewById(R.id.head_image));
        tap(dialogWith("确定撤销此申请吗？").findViewById(R.id.dialog_two_button_blue));
        await(() -> "单据已审批结束，不能撤销".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("4", order("2004").get("order_state"));

        CheckDocumentActivity ended = open(CheckDocumentActivity.class,
                new Intent().putExtra("order_id", "2015").putExtra("apply_type_name", "用印申请"));
        await(() -> "授权书加盖公章".equals(text(ended, R.id.tv_info)));
        // Order 2015 has ended, so its detail hides the revoke button entirely.
        assertEquals(View.GONE, ended.findViewById(R.id.head_image).getVisibility());
    }

    @Test
    public void aResignationIsReadWithItsAgreedDateAndState() {
        loginAs("10001", "123456");
        LeaveOfficeDetailActivity screen = open(LeaveOfficeDetailActivity.class,
                new Intent().putExtra("order_id", "2019").putExtra("apply_type_name", "离职申请"));
        await(() -> "李四申请转为兼职".equals(text(screen, R.id.tv_info)));

        // Name and number are joined by two spaces, both in this field and in the history rows.
        assertEquals("李四  10002", text(screen, R.id.tv_apply_replace_person_name));
        assertEquals("2026-12-31", text(screen, R.id.tv_plan_leave_date));
        assertEquals("2027-01-10", text(screen, R.id.tv_agree_leave_date));
        assertEquals("兼职", text(screen, R.id.tv_apply_leave_state));
        ListView history = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_out_history);
        assertTrue(row(history, 0).contains("王五  10003"));
    }
}
