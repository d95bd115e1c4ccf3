/*
 * Robolectric tests of the approval screens against the shared test backend: the pending list and
 * its filters, search, the order detail, and the resignation detail. Static helpers cover common
 * steps: opening a quick-menu slot, counting and reading list rows, picking a popup filter,
 * finding a dialog by its text, and reading server orders. Each test acts as a logged-in user on a
 * screen, waits until loaded text appears, taps agree or reject, and then checks the result code
 * and finishing state on the screen, and the order, history and `approvals` rows in `server.db`.
 * Push tests send a JPush broadcast, then follow the notification or check that the open screen
 * reloads.
 */
package com.velroto.moa.ioa.document.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.search.activity.SecondarySearchActivity;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.push.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest extends Backend {

    /** Opens the main screen with the login's intent, taps a slot of the home tab's quick menu and returns what it starts. */
    public static Intent quickMenu(Intent loggedIn, int slot) {
        // The intents the home screen starts on its own during setup are drained first. Without
        // this, the intent returned at the end could be one of those instead of the tap's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap starts
        }
        ViewPager menu = (ViewPager) main.findViewById(R.id.main_home_entrance_vp);
        // Slot numbers count on the menu's first page.
        RecyclerView page = (RecyclerView) menu.getChildAt(0).findViewById(R.id.recyclerview);
        tap(page.findViewHolderForAdapterPosition(slot).itemView);
        return shadowOf(main).getNextStartedActivity();
    }

    public static int rows(ListView list) {
        // Returns -1, not 0, when the list has no adapter or is not visible. For example, a hidden
        // list with 5 rows gives -1, so `await(rows == n)` only passes once the list is shown.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? -1 : list.getAdapter().getCount();
    }

    public static List<String> row(ListView list, int position) {
        // Renders the row fresh from the adapter with no convertView; tests read its texts by
        // position, such as type name at 0 and summary at 1.
        return Views.texts(list.getAdapter().getView(position, null, list));
    }


    /** Taps the entry of the popup list (the category filters). */
    public static void choose(String entry) {
        // The filter list sits in the application's most recent popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared to the entry with `equals`, so the adapter has to hold plain
            // strings. The click passes a null view, with both position and id set to `i`.
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The dialog on top that shows the text. */
    public static Dialog dialogWith(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is dismissed, or when the text is missing;
        // `assertNull` relies on this to prove that no confirm dialog appeared.
        return dialog != null && dialog.isShowing() && Views.texts(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
    }

    public static Map<String, Object> order(String id) {
        return server.db.find("orders", "order_id", id);
    }

    private static Intent detail(String orderId, String relationId, String name) {
        // The intent has no component; it carries only the order id, the relation id and the type
        // name that the detail tests pass to `open`.
        return new Intent().putExtra("order_id", orderId).putExtra("order_relation_id", relationId).putExtra("apply_type_name", name);
    }

    @Test
    public void pendingApprovalsOpenFromTheHomeMenuAndEachRowOpensItsDetail() {
        Intent opened = quickMenu(loginAs("10003", "654321"), 0);
        assertEquals(WaitApprovalActivity.class.getName(), opened.getComponent().getClassName());
        WaitApprovalActivity screen = open(WaitApprovalActivity.class, opened);
        ListView list = (ListView) screen.findViewById(R.id.lv_approval_list);
        // The first page holds 10 rows.
        await(() -> rows(list) == 10);

        // Row 0 is order 2014 and opens the general detail; row 8 is order 2006 and opens the
        // leave detail, so the order's type picks the screen.
        assertEquals("调岗申请", row(list, 0).get(0));
        assertEquals("张三10001:申请调至外勤服务部", row(list, 0).get(1));
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApprovalInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2014", detail.getStringExtra("order_id"));
        list.getAdapter().getView(8, null, list).performClick();
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApprovalInfoLeaveActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2006", detail.getStringExtra("order_id"));
    }

    @Test
    public void pendingApprovalsFilterByCategoryAndLoadTheNextPage() {
        loginAs("10003", "654321");
        WaitApprovalActivity screen = open(WaitApprovalActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lv_approval_list);
        await(() -> rows(list) == 10);
        // Selecting the last row and idling scrolls the list to the bottom. The upward drag from 5
        // px above the bottom then loads the next page, which here adds one row, for 11 in total.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = screen.findViewById(R.id.ll_transferrecord_refreshview);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -500);
        await(() -> rows(list) == 11);

        tap(screen.findViewById(R.id.ll_search_type_layout));
        // The 员工变动 filter leaves two rows.
        choose("员工变动");
        await(() -> rows(list) == 2);
        assertEquals("调岗申请", row(list, 0).get(0));
        assertEquals("离职申请", row(list, 1).get(0));

        // Order 2010 is marked done on the server, after which the 权限 filter returns nothing: the
        // tip is shown and the list area is hidden.
        server.db.find("approvals", "order_id", "2010").put("done", "1");
        tap(screen.findViewById(R.id.ll_search_type_layout));
        choose("权限");
        await(() -> screen.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_transferrecord_refreshview).getVisibility());
    }

    @Test
    public void searchFindsPendingApprovalsByApplicant() {
        loginAs("10003", "654321");
        WaitApprovalActivity list = open(WaitApprovalActivity.class, new Intent());
        tap(list.findViewById(R.id.ll_search_waitapp));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SecondarySearchActivity.class.getName(), opened.getComponent().getClassName());
        SecondarySearchActivity search = open(SecondarySearchActivity.class, opened);
        EditText word = (EditText) search.findViewById(R.id.head_input);
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);

        // The search field is given focus before the word is typed and searched.
        shadowOf(search).setCurrentFocus(word);
        word.setText("赵六");
        tap(search.findViewById(R.id.head_search));
        // Five rows match the applicant, and the last one also starts with the applicant's name
        // and code.
        await(() -> rows(found) == 5);
        assertTrue(row(found, 4).get(1).startsWith("赵六10004:"));

        // An empty search shows the tip and hides the list.
        word.setText("");
        tap(search.findViewById(R.id.head_search));
        await(() -> search.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.ll_transferrecord_refreshview).getVisibility());
    }

    @Test
    public void anOrderShowsItsAttachmentsAndFlowAndIsApproved() throws Exception {
        loginAs("10003", "654321");
        ApprovalInfoActivity screen = open(ApprovalInfoActivity.class, detail("2007", "3007", "用印申请"));
        // The description text is the sign that the order has loaded.
        await(() -> "借款合同加盖公章".equals(((TextView) screen.findViewById(R.id.tv_info)).getText().toString()));

        assertEquals("赵六  10004", ((TextView) screen.findViewById(R.id.tv_apply_person_name)).getText().toString());
        // This order type has no date row but does show the sign-bill row.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_date_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_sign_bill).getVisibility());
        assertTrue(Views.texts(screen.findViewById(R.id.ll_attachment_layout)).contains("借款合同.pdf"));
        ListView submitter = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_submitter);
        assertTrue(row(submitter, 0).contains("赵六  10004"));
        ListView check = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_check);
        assertTrue(row(check, 0).contains("王五"));
        tap(screen.findViewById(R.id.iv_attachment_pic));
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        // The picture viewer receives the attachment's URL in the `image_urls` extra.
        assertTrue(pictures.getStringArrayListExtra("image_urls").get(0).contains("url=files/seal_2007.png"));
        tap(screen.findViewById(R.id.iv_sign_bill_pic));
        // The sign-bill names are shown in a dialog; `findList` looks for its list.
        ListView signs = (ListView) findList(dialogWith("签样单").getWindow().getDecorView());
        assertEquals("签样单一.png", signs.getAdapter().getItem(0));
        // Tapping the PDF writes it to the files directory and then starts an ACTION_VIEW screen,
        // so the file must begin with `%PDF`.
        tap(Views.withText(screen.findViewById(R.id.ll_attachment_layout), "借款合同.pdf"));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "contract_2007.pdf").toPath())).startsWith("%PDF"));

        // An agree tap with an empty comment is still accepted: the screen finishes with result
        // 200, the order state becomes "4", and the history records user 10003 with 同意.
        tap(screen.findViewById(R.id.tv_agree));
        await(screen::isFinishing);
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("4", order("2007").get("order_state"));
        Map<String, Object> step = ((List<Map<String, Object>>) order("2007").get("history")).get(0);
        assertEquals("10003", step.get("user_code"));
        assertEquals("同意", step.get("approve_content"));
        // The pending row for this order is marked done on the server.
        assertEquals("1", server.db.find("approvals", "order_id", "2007").get("done"));
    }

    @Test
    public void aPushForTheOpenOrderReloadsItWithoutRepeatingItsAttachments() {
        loginAs("10003", "654321");
        ApprovalInfoActivity screen = open(ApprovalInfoActivity.class, detail("2007", "3007", "用印申请"));
        await(() -> "借款合同加盖公章".equals(((TextView) screen.findViewById(R.id.tv_info)).getText().toString()));
        ViewGroup attachments = (ViewGroup) screen.findViewById(R.id.ll_attachment_layout);
        // The attachment count before the push is kept for comparison.
        int shown = attachments.getChildCount();
        // A fake task list with this screen on top makes the open detail look visible when the
        // push arrives.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "用印申请")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_code\":\"10101\",\"accept_code\":\"10003\",\"order_id\":\"2007\","
                        + "\"apply_type_id\":\"11\",\"apply_type_name\":\"用印申请\",\"order_relation_id\":\"3007\"}"));
        answeredTwice("ioa/getOrderInfo.do", () -> true);
        // The reload replaces the attachments rather than adding to them: both the child count and
        // the number of times the file's name appears stay the same.
        assertEquals(shown, attachments.getChildCount());
        assertEquals(1, Views.texts(attachments).stream().filter("借款合同.pdf"::equals).count());
    }

    @Test
    public void aRejectionNeedsACommentAndEndsTheOrder() {
        loginAs("10003", "654321");
        ApprovalInfoActivity screen = open(ApprovalInfoActivity.class, detail("2008", "3008", "转正申请"));
        await(() -> "试用期满申请转正".equals(((TextView) screen.findViewById(R.id.tv_info)).getText().toString()));

        // Rejecting with an empty comment only shows a toast, and no approval request reaches the
        // server.
        tap(screen.findViewById(R.id.tv_reject));
        ShadowLooper.idleMainLooper();
        assertEquals("请输入审批意见", ShadowToast.getTextOfLatestToast());
        assertFalse(server.log.contains("ioa/approveOrder.do"));

        ((EditText) screen.findViewById(R.id.et_approval_suggestion)).setText("试用期考核未完成");
        tap(screen.findViewById(R.id.tv_reject));
        await(screen::isFinishing);
        // A rejection with a comment sets the order state to "3" and records `approve_state` -1 in
        // the history.
        assertEquals("3", order("2008").get("order_state"));
        Map<String, Object> step = ((List<Map<String, Object>>) order("2008").get("history")).get(0);
        assertEquals("试用期考核未完成", step.get("approve_content"));
        assertEquals(-1, ((Number) step.get("approve_state")).intValue());
    }

    @Test
    public void anApprovalFromTheHomeListPassesTheOrderToTheNextApprover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        // The home screen's first fragment, then its first child fragment, holds the list of
        // orders waiting on this user.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        ListView withMe = (ListView) home.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.ioa_activity_task_list_content_view);
        await(() -> rows(withMe) == 3);
        // Intents started during setup are drained so the next one is the row's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap starts
        }
        withMe.getAdapter().getView(0, null, withMe).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ApprovalInfoActivity.class.getName(), opened.getComponent().getClassName());
        ApprovalInfoActivity screen = open(ApprovalInfoActivity.class, opened);
        await(() -> "事假：2026-12-14 09:00 至 2026-12-15 18:00，共16小时".equals(((TextView) screen.findViewById(R.id.tv_date)).getText().toString()));
        ListView receive = (ListView) screen.findViewById(R.id.lv_approval_hierarchy_receive);
        assertTrue(row(receive, 0).contains("签收人"));

        ((EditText) screen.findViewById(R.id.et_approval_suggestion)).setText("同意，请王五复核");
        tap(screen.findViewById(R.id.tv_agree));
        await(screen::isFinishing);
        // After this approver agrees, the order state is "6". The first `approvals` row for the
        // order is done, and the second, for 10003, can now be acted on.
        assertEquals("6", order("2001").get("order_state"));
        List<Map<String, Object>> waiting = server.db.where("approvals", "order_id", "2001");
        assertEquals("1", waiting.get(0).get("done"));
        assertEquals("10003", waiting.get(1).get("approve_user_code"));
        assertEquals("1", waiting.get(1).get("operable"));
    }

    @Test
    public void anOrderHandledMeanwhileIsClosedWithTheServersMessage() {
        loginAs("10001", "123456");
        ApprovalInfoActivity screen = open(ApprovalInfoActivity.class, detail("2002", "3002", "补签申请"));
        await(() -> "忘记打卡".equals(((TextView) screen.findViewById(R.id.tv_info)).getText().toString()));
        // The order is marked done on the server only after the screen has loaded. Agreeing then
        // gets the server's message, the screen still finishes with 200, and the order state stays
        // "1".
        server.db.find("approvals", "order_id", "2002").put("done", "1");

        tap(screen.findViewById(R.id.tv_agree));
        await(screen::isFinishing);
        assertEquals("该单据已处理，无需再次审批", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("1", order("2002").get("order_state"));
    }

    @Test
    public void aResignationFromAPushIsApprovedWithAnotherDateAndState() throws Exception {
        loginAs("10003", "654321");
        // The notice id is set to the logged-in user, and `PushUtil`'s static `nm` field is set to
        // null by reflection, before the push is broadcast.
        MySharedPreferences.getInstance(app).setNoticeId("10003");
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        nm.set(null, null);
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "离职申请")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_code\":\"10401\",\"accept_code\":\"10003\",\"order_id\":\"2006\","
                        + "\"apply_type_id\":\"60\",\"apply_type_name\":\"离职申请\",\"order_relation_id\":\"3006\"}");
        app.sendBroadcast(message);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The screen to open is read from the saved intent inside the notification's
        // PendingIntent.
        Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ApprovalInfoLeaveActivity.class.getName(), opened.getComponent().getClassName());

        ApprovalInfoLeaveActivity screen = open(ApprovalInfoLeaveActivity.class, opened);
        TextView state = (TextView) screen.findViewById(R.id.tv_apply_leave_state);
        await(() -> "离职".equals(state.getText().toString()));
        assertEquals("赵六  10004", ((TextView) screen.findViewById(R.id.tv_apply_replace_person_name)).getText().toString());
        // The agreed leave date shown is the one the approval later sends.
        assertEquals("2027-01-15", ((TextView) screen.findViewById(R.id.tv_agree_leave_date)).getText().toString());

        tap(screen.findViewById(R.id.ll_apply_leave_state));
        ListView choices = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Item 1 of the state dialog changes the state from 离职 to 兼职.
        choices.performItemClick(null, 1, 1);
        assertEquals("兼职", state.getText().toString());
        tap(screen.findViewById(R.id.tv_agree));
        // Because the state changed, agreeing first shows a confirm dialog naming the change; the
        // order is only sent after its sure button is tapped.
        Dialog confirm = dialogWith("申请状态由离职更改为兼职；");
        tap(confirm.findViewById(R.id.dialog_two_button_sure));
        await(screen::isFinishing);

        Map<String, Object> order = order("2006");
        assertEquals("4", order.get("order_state"));
        // The changed state is sent as `quitOrPart` 0 together with the shown date. When the state
        // is left unchanged, it is sent as 1.
        assertEquals(0, ((Number) order.get("quitOrPart")).intValue());
        assertEquals("2027-01-15", order.get("quit_agreeTime"));
    }

    @Test
    public void anUnchangedResignationIsSentWithoutAskingAndARejectionNeedsAComment() {
        loginAs("10003", "654321");
        ApprovalInfoLeaveActivity screen = open(ApprovalInfoLeaveActivity.class, detail("2006", "3006", "离职申请"));
        await(() -> "离职".equals(((TextView) screen.findViewById(R.id.tv_apply_leave_state)).getText().toString()));

        tap(screen.findViewById(R.id.tv_reject));
        ShadowLooper.idleMainLooper();
        assertEquals("请输入审批意见", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.tv_agree));
        await(screen::isFinishing);
        // With the state unchanged, no confirm dialog appears before the order is sent.
        assertNull(dialogWith("提示"));
        assertEquals(1, ((Number) order("2006").get("quitOrPart")).intValue());
        assertEquals("4", order("2006").get("order_state"));
    }

    public static View findList(View root) {
        // A depth-first search that returns the first ListView in child order, the root included,
        // or null if there is none.
        if (root instanceof ListView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
