/*
 * Drives the file-transfer (调档) screens against the test backend and checks both what they show
 * and what they wrote to server.db. Each test logs in, finds a row in the home 与我相关 list by its
 * text, taps it and gets the screen it opened. For user 10004 that screen is the approval screen;
 * for 10001 it is the read-only info screen. After acting on the screen, shift, steps and closed
 * read the transfer record, its approval steps and its home approvals rows. The asserts therefore
 * cover the request the screen sent, not only its toasts.
 */
package com.velroto.moa.ioa.mortgagePackSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.homefragment.fragment.WithMeFragment;
import com.velroto.moa.ioa.document.activity.ApprovalsTest;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** File transfers (调档): approving from the home approvals list, reading and withdrawing one from there. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends PackageSteps {

    /**
     * The transfer record keyed by its request id; the tests below expect "state" to be "1" before
     * any decision, "2" once approved, "3" once refused and "4" once withdrawn.
     */
    private static Map<String, Object> shift(String id) {
        return server.db.find("cp_shift_applies", "wms_inve_credit_req_id", id);
    }

    /**
     * "Rows" holds the transfer's approval steps in order; the tests act on index 1, whose
     * approve_status and approveAdvice take the decision and the opinion.
     */
    private static List<Map<String, Object>> steps(String id) {
        return (List<Map<String, Object>>) shift(id).get("Rows");
    }

    /** Whether every home approvals row of the transfer is done with. */
    private static boolean closed(String id) {
        // allMatch on an empty result is true, so a transfer with no approvals rows also counts as
        // closed.
        return server.db.where("approvals", "order_id", id).stream().allMatch(row -> "1".equals(row.get("done")));
    }

    /** Taps the home approvals row that shows the text and opens the transfer screen. */
    private TransferApplyActivity fromWithMe(String content) {
        // Waiting for both step rows keeps a test from reading or tapping the screen before its
        // data has loaded.
        TransferApplyActivity approve = fromWithMe("10004", content, TransferApplyActivity.class);
        await(() -> rows((ListView) approve.findViewById(R.id.lv_transfer_apply_info_step)).size() == 2);
        return approve;
    }

    /** The user's home approvals row that shows the text, tapped: the screen it opens. */
    private <T extends Activity> T fromWithMe(String user, String content, Class<T> type) {
        MainActivity main = main(user, "123456");
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        WithMeFragment withMe = (WithMeFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WithMeFragment).findFirst().get();
        ListView list = (ListView) withMe.getView().findViewById(R.id.ioa_activity_task_list_content_view);
        // contains compares whole strings in a row's list of texts, so content must equal one text
        // of the row exactly, not just appear inside it.
        await(() -> list.getAdapter() != null && rows(list).stream().anyMatch(r -> r.contains(content)));
        View page = main.findViewById(R.id.myfloatscrollView);
        // Drags from near the bottom of the scroll view up to y 10 so the page moves and the list
        // rows further down can be reached.
        drag(page, page.getWidth() / 2f, page.getHeight() - 10, 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row from the adapter is built only to match the text; the tap goes to the
            // row the list shows at that index.
            View row = list.getAdapter().getView(i, null, list);
            if (Views.withText(row, content) != null) {
                tap(shown(list, i));
                // If no row matches, nothing is tapped, and opened finds no started screen and
                // fails.
                break;
            }
        }
        return opened(main, type);
    }

    @Test
    public void aTransferIsApprovedFromTheHomeList() {
        TransferApplyActivity approve = fromWithMe("陈明 调档2个抵押包");
        assertEquals("调档申请审核", text(approve, R.id.head_title));
        assertEquals("陈明", text(approve, R.id.tv_cus_name));
        assertEquals("DD20261208001", text(approve, R.id.tv_financial_bill_code));
        List<List<String>> credits = rows((ListView) approve.findViewById(R.id.lv_transfer_info));
        assertEquals(2, credits.size());
        assertTrue(credits.get(0).contains("A柜-01 A-01-05"));
        assertTrue(credits.get(1).contains("中止"));

        tap(approve.findViewById(R.id.tv_agree_transfer));
        await(approve::isFinishing);
        assertEquals("操作成功", toast());
        assertEquals(200, shadowOf(approve).getResultCode());
        // No opinion was typed, yet the step's advice is 同意 and its status "1".
        assertEquals("2", shift("7001").get("state"));
        assertEquals("同意", steps("7001").get(1).get("approveAdvice"));
        assertEquals("1", steps("7001").get(1).get("approve_status"));
        assertTrue(closed("7001"));
    }

    @Test
    public void aRefusalNeedsAnOpinion() {
        TransferApplyActivity approve = fromWithMe("刘芳 调档1个抵押包");
        tap(approve.findViewById(R.id.tv_reject_transfer));
        // With an empty opinion the refusal only toasts; state still "1" shows that nothing
        // reached the backend.
        assertEquals("请输入审批意见", toast());
        assertEquals("1", shift("7002").get("state"));
        ((EditText) approve.findViewById(R.id.et_approval_suggestion_transfer)).setText("抵押登记未办结");
        tap(approve.findViewById(R.id.tv_reject_transfer));
        await(approve::isFinishing);
        assertEquals("3", shift("7002").get("state"));
        assertEquals("2", steps("7002").get(1).get("approve_status"));
        assertEquals("抵押登记未办结", steps("7002").get(1).get("approveAdvice"));
    }

    @Test
    public void theApplicantReadsAndWithdrawsATransfer() {
        // The same list row opens the info screen for the applicant; its intent is kept so the
        // screen can be reopened after the withdrawal.
        TransferApplyInfoActivity info = fromWithMe("10001", "刘芳 调档1个抵押包", TransferApplyInfoActivity.class);
        Intent intent = info.getIntent();
        // The 撤回 button becomes visible only once the details load, so the wait covers both.
        await(() -> "刘芳".equals(text(info, R.id.tv_cus_name)) && info.findViewById(R.id.head_image).getVisibility() == View.VISIBLE);
        assertEquals("调档申请审核详情", text(info, R.id.head_title));
        assertEquals("撤回", text(info, R.id.head_image));

        tap(info.findViewById(R.id.head_image));
        assertEquals("撤回原因", text(inDialog(R.id.tv_reason_title)));
        inDialog("确定");
        // A blank reason only toasts and leaves the dialog open, so dialog() on the next line
        // still finds it.
        assertEquals("请输入撤销原因", toast());
        ((EditText) dialog().findViewById(R.id.et_overtime_reason)).setText("客户已结清，无需调档");
        inDialog("确定");
        await(info::isFinishing);
        assertEquals("4", shift("7002").get("state"));
        assertEquals("客户已结清，无需调档", steps("7002").get(1).get("approveAdvice"));
        assertTrue(closed("7002"));

        // A fresh screen built from the same intent loads the withdrawn transfer, and the 撤回
        // button is then hidden.
        TransferApplyInfoActivity again = Robolectric.buildActivity(TransferApplyInfoActivity.class, intent).setup().get();
        await(() -> rows((ListView) again.findViewById(R.id.lv_transfer_apply_info_step)).size() == 2);
        assertEquals(View.GONE, again.findViewById(R.id.head_image).getVisibility());
    }
}
