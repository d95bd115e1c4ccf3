/*
 * Checks CRM approval flows against the backend's data. Approvals reach their apply screens either
 * from the home task list or from a push message. Agreeing or rejecting writes the notice state
 * and the approver's remark into crm_notices. push builds the JPush broadcast, lets the receiver
 * post a notification and returns the intent that notification would open, which open then turns
 * into a screen. The last two tests cover the notice list activity: loading while a pull-up is in
 * progress, the type filter, opening a row and search.
 */
package com.velroto.moa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.homefragment.fragment.WithMeFragment;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.push.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CrmApprovalTest extends Backend {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 while the list has no adapter, so await conditions can compare a count without a
     * null check; -1 never matches an expected count.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Reads the backend's crm_notices row for a notice, where approval results are stored.
     */
    private static Map<String, Object> notice(String id) {
        return server.db.find("crm_notices", "notice_id", id);
    }

    /** The screen a CRM approval push message (10501) opens. */
    private Intent push(String applyType, String noticeId) throws Exception {
        // The stored notice id is set to the same user code the message's accept_code names.
        MySharedPreferences.getInstance(app).setNoticeId("10001");
        // PushUtil keeps a static nm field, and statics outlive the per-test application, so it is
        // cleared by reflection before each message.
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        nm.set(null, null);
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.addCategory(app.getPackageName());
        message.setPackage(app.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "CRM业务审批");
        // msg_code 10501 marks a CRM approval. apply_type_id picks which apply screen opens, and
        // order_id becomes the notice the screen loads.
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_code\":\"10501\",\"accept_code\":\"10001\",\"apply_type_id\":\""
                + applyType + "\",\"order_id\":\"" + noticeId + "\"}");
        app.sendBroadcast(message);
        // Runs the receiver's queued work so the notification is posted before it is read.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and returns the intent saved in its PendingIntent,
        // which is the screen a tap on the notification would start.
        return shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /**
     * Returns the first fragment of the given type, or null if none is present.
     */
    private static <T extends Fragment> T child(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void aTransferFromTheHomeApprovalsIsAgreedAndLeavesTheList() {
        // A copy of approval 2002 becomes a new CRM transfer approval 1101, so the home list gains
        // a fourth row for it.
        Map<String, Object> approval = new LinkedHashMap<>(server.db.find("approvals", "order_id", "2002"));
        approval.put("order_id", "1101");
        approval.put("sys_name", "CRM");
        approval.put("apply_type_id", "5");
        approval.put("apply_type_name", "未签单迁移申请");
        server.db.add("approvals", approval);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment home = child(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        WithMeFragment withMe = child(home.getChildFragmentManager().getFragments(), WithMeFragment.class);
        ListView list = (ListView) withMe.getView().findViewById(R.id.ioa_activity_task_list_content_view);
        // Once the added approval is listed there are four rows, and index 3 is the one added
        // above.
        await(() -> rows(list) == 4);
        list.getAdapter().getView(3, null, list).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        // The row passes the order id as the int extra notice_id, so 1101 must arrive as a number.
        assertEquals(1101, intent.getIntExtra("notice_id", 0));
        NotPermissionApply apply = open(NotPermissionApply.class, intent);
        // The apply screen fills its fields after its own request returns, so the test waits for
        // the operator text before comparing.
        await(() -> text(apply, R.id.tv_operate).length() > 0);
        assertEquals("王五10003", text(apply, R.id.tv_operate));
        assertEquals("赵六  10004  会计", text(apply, R.id.tv_benefit_staff1));
        assertEquals("陈静、刘洋、孙莉", text(apply, R.id.tv_transfer_info));
        ((EditText) apply.findViewById(R.id.et_permission_approval_suggestion)).setText("同意迁移");
        tap(apply.findViewById(R.id.tv_permission_agree));

        await(apply::isFinishing);
        // After an agree, the screen finishes with result code 1. The notice gets state 1 with the
        // typed remark, and the home approval is marked done.
        assertEquals(1, shadowOf(apply).getResultCode());
        assertEquals("1", notice("1101").get("notice_state"));
        assertEquals("同意迁移", notice("1101").get("notice_result"));
        assertEquals("1", server.db.find("approvals", "order_id", "1101").get("done"));
    }

    @Test
    public void aProtectionExtensionFromItsPushMessageIsRejected() throws Exception {
        loginAs("10001", "123456");
        // Apply type 6 makes the push open the protection-extension screen for notice 1102.
        ExtendProtectApply apply = open(ExtendProtectApply.class, push("6", "1102"));
        await(() -> text(apply, R.id.tv_customer_name).length() > 0);
        assertEquals("周凯、吴敏", text(apply, R.id.tv_customer_name));
        assertEquals("李四10002", text(apply, R.id.tv_personnel));
        assertEquals("2027-01-31", text(apply, R.id.tv_protectMaxtime));
        ((EditText) apply.findViewById(R.id.et_extend_approval_suggestion)).setText("客户已流失");
        tap(apply.findViewById(R.id.tv_extend_reject));

        await(apply::isFinishing);
        // A reject stores notice state 2 together with the remark.
        assertEquals("2", notice("1102").get("notice_state"));
        assertEquals("客户已流失", notice("1102").get("notice_result"));
    }

    @Test
    public void aNoticeWaitingForAnotherApproverIsRefused() throws Exception {
        loginAs("10001", "123456");
        ExtendProtectApply apply = open(ExtendProtectApply.class, push("6", "1103"));
        await(() -> text(apply, R.id.tv_customer_name).length() > 0);
        tap(apply.findViewById(R.id.tv_extend_agree));
        // Notice 1103 waits for another approver, so agreeing only shows this toast. The screen
        // stays open, and the notice keeps state 0.
        await(() -> "该申请不在您的待审批中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apply.isFinishing());
        assertEquals("0", notice("1103").get("notice_state"));
    }

    @Test
    public void pullingUpNoticesBeforeTheyArriveShowsTheFirstPage() {
        loginAs("10001", "123456");
        // The first page request is held, so the drag happens while the list is still empty.
        Runnable release = server.hold("crm/getSysNoticeInfoList.do");
        CRMBusinessApprovalActivity notices = Robolectric.buildActivity(CRMBusinessApprovalActivity.class).setup().get();
        View pull = notices.findViewById(R.id.aca_pl_layout);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        release.run();
        // After the held reply is released and all replies are delivered, the list must hold
        // exactly the two notices. The footer view is left out of the count.
        drainReplies();
        ListView list = (ListView) notices.findViewById(R.id.aca_listview);
        assertEquals(2, rows(list) - list.getFooterViewsCount());
    }

    @Test
    public void theNoticeListFiltersByTypeOpensANoticeAndSearches() {
        loginAs("10001", "123456");
        CRMBusinessApprovalActivity notices = Robolectric.buildActivity(CRMBusinessApprovalActivity.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.aca_listview);
        await(() -> rows(list) == 2);
        assertTrue(Views.texts(list.getAdapter().getView(0, null, list)).contains("延长保护期申请"));

        tap(notices.findViewById(R.id.ll_search_type_layout));
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.contactlist_spinner_list_listView);
        // Choosing type 0 in the popup filters the list down to the one transfer notice, 1101.
        types.performItemClick(types.getChildAt(0), 0, 0);
        await(() -> rows(list) == 1 && Views.texts(list.getAdapter().getView(0, null, list)).contains("未签单迁移申请"));
        list.getAdapter().getView(0, null, list).performClick();
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(NotPermissionApply.class.getName(), opened.getComponent().getClassName());
        assertEquals(1101, opened.getIntExtra("notice_id", 0));

        // The search entry starts NewPublicSearchActivity, which is then built from that intent.
        tap(notices.findViewById(R.id.ll_search_waitapp));
        NewPublicSearchActivity search = open(NewPublicSearchActivity.class, shadowOf(notices).getNextStartedActivity());
        tap(search.findViewById(R.id.head_search));
        // Searching with an empty input is refused with a toast and sends no query.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.head_input)).setText("李四");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_my_document_list);
        await(() -> rows(found) == 1);
        // Searching for 李四 returns the single extension notice, summarised with its customer
        // count.
        assertTrue(Views.texts(found.getAdapter().getView(0, null, found)).contains("李四申请延长 2 位客户的保护期"));
    }
}
