/*
 * Robolectric tests that drive the sign-quota monitor, the expiring-creditor-rights screens and
 * the due-contract and protocol-query screens against the in-memory server database inherited from
 * QueueSteps. Each test either logs in and enters through a main-menu entry or starts an activity
 * directly through byIntent. It then polls view state with await, because server replies arrive
 * asynchronously. Tests edit server.db rows (limits, bills, protocols, customers) to steer what
 * the screens fetch. They check both the rendered rows and the queue rows written when a business
 * is applied for. Some tests hold an endpoint with server.hold and release it later, so a pull
 * gesture runs before the first page has arrived.
 */
package com.velroto.moa.wms.business1_9_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.queue.QueueSteps;
import com.velroto.moa.wms.business1_9_0.activity.CreditorRightDueActivity;
import com.velroto.moa.wms.business1_9_0.activity.CreditorRightDueDetailsActivity;
import com.velroto.moa.wms.business1_9_0.activity.ExpireActivity;
import com.velroto.moa.wms.business1_9_0.activity.ExpireDetailsActivity;
import com.velroto.moa.wms.business1_9_0.activity.SearchCRDueActivity;
import com.velroto.moa.wms.business1_9_0.activity.SearchExpireActivity;
import com.velroto.moa.wms.business1_9_0.activity.SignMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Robolectric runner supplies the simulated Android environment that findViewById,
 * ShadowLooper and shadowOf rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class DueAssetsTest extends QueueSteps {

    /**
     * Computed once when the class loads: a day 17 of a month becomes day 1 of that month. The
     * due-contract screen's default range must start here.
     */
    private static final LocalDate MONTH = LocalDate.now().withDayOfMonth(1);

    /**
     * Casts without a check, so an id that is not a TextView throws ClassCastException instead of
     * failing an assertion.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the view's own VISIBLE state counts; INVISIBLE and GONE both give false, and a parent's
     * visibility is not consulted.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the row view through the adapter so that performItemClick reaches the list's item
     * listener. The position doubles as the row id, so a listener reading the id gets the
     * position.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }


    /**
     * Queue rows whose data_type matches, as the server stored them; tests read get(0) and size()
     * to prove whether an application was queued.
     */
    private static List<Map<String, Object>> waiting(String type) {
        return server.db.where("queue", "data_type", type);
    }

    /**
     * Logs in before launching, so a directly started screen can make authenticated requests.
     * Extras come as key/value pairs stepped by two, for example "costomer_id","502","cus_name",…
     * gives two string extras. An odd count throws ArrayIndexOutOfBoundsException on i + 1.
     */
    private <T extends Activity> T byIntent(Class<T> type, String... extras) {
        loginAs("10001", "123456");
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(type, intent);
    }

    @Test
    public void signMonitorShowsTodaysQuotasAndRefreshesItself() {
        openMain("10001", "123456");
        SignMonitorActivity monitor = open(SignMonitorActivity.class, businessMenu("业务单据", "签单监控"));
        // The whole content layout only becomes visible once the quota reply is shown, so waiting
        // on it avoids reading empty text views.
        await(() -> shown(monitor, R.id.asm_all_ll));
        assertEquals("签单监控", text(monitor, R.id.head_title));
        assertEquals(List.of("500万元", "350万元", "10笔", "9笔"), List.of(text(monitor, R.id.asm_tv_split_amount1),
                text(monitor, R.id.asm_tv_split_amount2), text(monitor, R.id.asm_tv_house_amount1), text(monitor, R.id.asm_tv_house_amount2)));
        // Under the default limit rule the third layout stays hidden; the next test shows it only
        // under rule three.
        assertFalse(shown(monitor, R.id.asm_ll_layout3));
        // The arrow expands the extra section that holds the list checked below.
        tap(monitor.findViewById(R.id.asm_ll_arrow));
        assertTrue(shown(monitor, R.id.asm_ll_more));
        assertEquals(List.of("50", "3", "100", "2"), rows((ListView) monitor.findViewById(R.id.asm_listView)));

        // A sign bill dated today with product_account 100 should lower the second quota from
        // 350万元 to 350 − 100 = 250万元 and the last list value from 2 to 1.
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("day_offset", 0);
        bill.put("sign_type", "1");
        bill.put("product_account", "100");
        bill.put("is_estate", "1");
        server.db.add("sign_bills", bill);
        // Advances the main looper by 11 seconds so delayed work posted on it runs; the assertion
        // relies on the screen requesting again within that time.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        await(() -> "250万元".equals(text(monitor, R.id.asm_tv_split_amount2)));
        assertEquals(List.of("50", "3", "100", "1"), rows((ListView) monitor.findViewById(R.id.asm_listView)));
    }

    @Test
    public void signQuotasCountBillsUnderRuleTwoAndOnlyTotalsUnderRuleThree() {
        // The limit row is changed before the screen opens, so its first fetch already sees rule
        // two.
        server.db.table("sign_limits").get(0).put("limit_rule_mode", "2");
        SignMonitorActivity byCount = byIntent(SignMonitorActivity.class);
        await(() -> shown(byCount, R.id.asm_all_ll));
        // Under rule two the second quota is shown as a count with the 笔 suffix, not an amount in
        // 万元.
        assertEquals("498笔", text(byCount, R.id.asm_tv_split_amount2));

        server.db.table("sign_limits").get(0).put("limit_rule_mode", "3");
        // Opens without logging in again and relies on the session from byIntent above.
        SignMonitorActivity totals = open(SignMonitorActivity.class, new Intent(app, SignMonitorActivity.class));
        await(() -> shown(totals, R.id.asm_all_ll));
        // Under rule three both the first layout and the expand arrow must be hidden, so either
        // one showing fails.
        assertFalse(shown(totals, R.id.asm_ll_layout1) || shown(totals, R.id.asm_ll_arrow));
        assertTrue(shown(totals, R.id.asm_ll_layout3));
        assertEquals(List.of("150万元", "30万元"), List.of(text(totals, R.id.asm_tv_pay_amount), text(totals, R.id.asm_tv_redeem_amount)));
    }

    @Test
    public void expiringCreditorRightsAreHandedOverAtARegionForAQueueNumber() {
        openMain("10001", "123456");
        CreditorRightDueActivity list = open(CreditorRightDueActivity.class, businessMenu("客户管理", "他项资产到期"));
        ListView customers = (ListView) list.findViewById(R.id.acd_pullList);
        // Two customers make seven flattened row texts: four for the first (name, two tail
        // numbers, funds note) and three for the company customer.
        await(() -> count(list, R.id.acd_pullList) == 2);
        assertEquals(List.of("陈一鸣", "尾号（1234）", "尾号（5678）", "有20万元资金待拆分", "恒远贸易（公司客户）", "尾号（CD9X）",
                "尾号（2468）"), rows(customers));

        tapRow(customers, 0);
        CreditorRightDueDetailsActivity details = opened(list, CreditorRightDueDetailsActivity.class);
        // head_image becomes enabled only after the protocols have loaded, which makes it the
        // load-complete signal.
        await(() -> details.findViewById(R.id.head_image).isEnabled());
        ListView protocols = (ListView) details.findViewById(R.id.acdd_listView);
        assertEquals(List.of("陈一鸣", "尾号（1234）", "尾号（5678）"), List.of(text(details, R.id.icd_customer_name),
                text(details, R.id.icd_id_last_number), text(details, R.id.icd_tel_last_number)));
        // The due date is today plus ten days, so the expected text is computed rather than fixed.
        assertTrue(rows(protocols).containsAll(List.of("XY2024001", "月盈宝12期", LocalDate.now().plusDays(10).toString(), "即将到期", "30万元",
                "XY2024002", "已到期")));

        // Tapping head_image and then confirming with nothing picked must raise the
        // at-least-one-contract toast.
        tap(details.findViewById(R.id.head_image));
        tap(details.findViewById(R.id.acdd_btn_sure));
        assertEquals("请至少选择一个合同！", toast());
        // Clicks the row views themselves, not list items, so each row's own click handler toggles
        // its selection.
        protocols.getAdapter().getView(0, null, protocols).performClick();
        protocols.getAdapter().getView(1, null, protocols).performClick();
        tap(details.findViewById(R.id.acdd_btn_sure));
        // Picks the first region offered; the queue row below must carry region 021 and report two
        // businesses ahead.
        wheel(0);
        await(() -> dialog().isShowing() && dialogTexts().contains("知道了"));
        assertTrue(dialogTexts().contains("您的前方正有2个等待办理业务，请关注窗口信息，过号则会重排！"));
        assertEquals("021", waiting("债权变更").get(0).get("region_number"));
        // Applying marks the chosen right 9002 with credit_state 1 on the server.
        assertEquals("1", server.db.find("credit_protocols", "credit_id", "9002").get("credit_state"));

        tapInDialog("知道了");
        back(list, details);
        // Going back reloads the list, and the customer whose rights were handed over drops out,
        // leaving only the company.
        await(() -> count(list, R.id.acd_pullList) == 1);
        assertEquals("恒远贸易（公司客户）", rows(customers).get(0));
    }

    @Test
    public void pullingUpExpiringRightsBeforeTheyArriveShowsTheFirstPage() {
        // Holding the list endpoint keeps the first page pending while the pull gesture runs.
        Runnable release = server.hold("wfc/credit/expireCreditCustomerListMoa.do");
        CreditorRightDueActivity list = byIntent(CreditorRightDueActivity.class);
        View pull = list.findViewById(R.id.acd_refresh_view);
        // Drags from the horizontal centre, five pixels above the bottom edge, to trigger a
        // pull-up load.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        release.run();
        // Replies released above are only processed once the pending ones are drained; the list
        // must then show the first page exactly once.
        drainReplies();
        assertEquals(List.of("陈一鸣", "尾号（1234）", "尾号（5678）", "有20万元资金待拆分", "恒远贸易（公司客户）", "尾号（CD9X）",
                "尾号（2468）"), rows((ListView) list.findViewById(R.id.acd_pullList)));
    }

    @Test
    public void aRightAppliedMeanwhileIsRefusedAndSearchFindsByNameOrIdAndPagesOn() {
        CreditorRightDueDetailsActivity details = byIntent(CreditorRightDueDetailsActivity.class, "costomer_id", "502", "cus_name", "恒远贸易");
        await(() -> details.findViewById(R.id.head_image).isEnabled());
        tap(details.findViewById(R.id.head_image));
        ListView protocols = (ListView) details.findViewById(R.id.acdd_listView);
        protocols.getAdapter().getView(0, null, protocols).performClick();
        // Marks right 9003 as applied after the screen has loaded it, so the server refuses the
        // request and no queue row is written.
        server.db.find("credit_protocols", "credit_id", "9003").put("credit_state", "1");
        tap(details.findViewById(R.id.acdd_btn_sure));
        wheel(1);
        await(() -> "合同不存在或已申请".equals(toast()));
        assertTrue(waiting("债权变更").isEmpty());

        // Eleven customer clones of 503 (ids 600–610) with one right each (ids 9100–9110) copied
        // from 9001 give one more than the first page.
        for (int i = 0; i < 11; i++) {
            Map<String, Object> customer = new LinkedHashMap<>(server.db.find("due_customers", "costomer_id", "503"));
            customer.put("costomer_id", String.valueOf(600 + i));
            customer.put("cus_name", "测试客户" + i);
            server.db.add("due_customers", customer);
            Map<String, Object> right = new LinkedHashMap<>(server.db.find("credit_protocols", "credit_id", "9001"));
            right.put("credit_id", String.valueOf(9100 + i));
            right.put("costomer_id", String.valueOf(600 + i));
            server.db.add("credit_protocols", right);
        }
        SearchCRDueActivity search = open(SearchCRDueActivity.class, new Intent(app, SearchCRDueActivity.class));
        tap(search.findViewById(R.id.head_search));
        // An empty query is rejected locally with a toast before any request is made.
        assertEquals("请输入查询条件！", toast());
        ((EditText) search.findViewById(R.id.head_input)).setText("1234");
        tap(search.findViewById(R.id.head_search));
        // A tail number finds exactly one customer, so search must match ids as well as names.
        await(() -> count(search, R.id.lv_approval_list) == 1);
        assertEquals("陈一鸣", rows((ListView) search.findViewById(R.id.lv_approval_list)).get(0));

        ((EditText) search.findViewById(R.id.head_input)).setText("测试");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        // Eleven matches show ten rows at first, so the first page holds ten.
        await(() -> count(search, R.id.lv_approval_list) == 10);
        found.setSelection(9);
        // Scrolling to the last row and idling the looper lets the list settle, so the following
        // pull loads the next page and brings the count to 11.
        ShadowLooper.idleMainLooper();
        View pull = search.findViewById(R.id.ll_transferrecord_refreshview);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> count(search, R.id.lv_approval_list) == 11);

        ((EditText) search.findViewById(R.id.head_input)).setText("无此人");
        tap(search.findViewById(R.id.head_search));
        // With no match the tip is shown and the pull area is hidden.
        await(() -> shown(search, R.id.tv_tip_info));
        assertFalse(shown(search, R.id.ll_transferrecord_refreshview));
    }

    @Test
    public void contractsDueThisMonthThenInAChosenRangeAndTheirProtocols() {
        openMain("10001", "123456");
        ExpireActivity due = open(ExpireActivity.class, businessMenu("客户管理", "协议到期"));
        await(() -> count(due, R.id.ae_pullList) == 2);
        assertEquals("协议到期", text(due, R.id.head_title));
        // Month end comes from lengthOfMonth, so in a 30-day month the range ends on day 30.
        String monthEnd = MONTH.withDayOfMonth(MONTH.lengthOfMonth()).toString();
        assertEquals(MONTH + "至" + monthEnd, text(due, R.id.ae_tv_screen));
        assertTrue(rows((ListView) due.findViewById(R.id.ae_pullList)).containsAll(List.of("陈一鸣", "恒远贸易（公司客户）")));

        tap(due.findViewById(R.id.ae_ll_screen));
        // getNextStartedActivity reads the date-picker intent without running that activity; the
        // result is fed back by hand below.
        Intent asked = shadowOf(due).getNextStartedActivity();
        assertEquals(BusinessSelectDateActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("isExpire", 0));
        assertEquals(MONTH.toString(), asked.getStringExtra("search_start_date"));
        LocalDate next = MONTH.plusMonths(1);
        // The chosen range runs from the 1st to the 21st of next month; only one customer has a
        // contract due in it.
        shadowOf(due).receiveResult(asked, 0, new Intent().putExtra("start_date", next.toString())
                .putExtra("end_date", next.plusDays(20).toString()));
        await(() -> count(due, R.id.ae_pullList) == 1);
        assertEquals(next + "至" + next.plusDays(20), text(due, R.id.ae_tv_screen));

        tapRow((ListView) due.findViewById(R.id.ae_pullList), 0);
        ExpireDetailsActivity details = opened(due, ExpireDetailsActivity.class);
        ListView protocols = (ListView) details.findViewById(R.id.aed_listView);
        await(() -> count(details, R.id.aed_listView) == 1);
        assertEquals("周可", text(details, R.id.icd_customer_name));
        // The remaining contract falls due on the 15th of next month, inside the chosen range.
        assertEquals(List.of("HT2024104", "月盈宝12期", "12个月", next.withDayOfMonth(15).toString(), "50万元", "存续中"), rows(protocols));
    }

    @Test
    public void pullingUpContractsDueBeforeTheMonthArrivesShowsThisMonthsCustomers() {
        openMain("10001", "123456");
        Intent menu = businessMenu("客户管理", "协议到期");
        Runnable release = server.hold("wfc/inve/getProtocolDueDateMoa.do");
        ExpireActivity due = open(ExpireActivity.class, menu);
        View pull = due.findViewById(R.id.ae_refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        // While the endpoint is held, the pull leaves the list empty; releasing it must fill the
        // list with both of this month's customers.
        await(() -> count(due, R.id.ae_pullList) == 0);
        release.run();
        await(() -> count(due, R.id.ae_pullList) == 2);
        assertTrue(rows((ListView) due.findViewById(R.id.ae_pullList)).containsAll(List.of("陈一鸣", "恒远贸易（公司客户）")));
    }

    @Test
    public void protocolQueryAppliesForPrintingAtARegionOnce() {
        openMain("10001", "123456");
        ExpireActivity query = open(ExpireActivity.class, businessMenu("客户管理", "协议查询"));
        await(() -> count(query, R.id.ae_pullList) == 3);
        assertEquals("协议查询", text(query, R.id.head_title));
        // In query mode the date-range header is hidden, since this entry lists protocols rather
        // than a month's due contracts.
        assertFalse(shown(query, R.id.ae_ll_layout));

        tapRow((ListView) query.findViewById(R.id.ae_pullList), 0);
        ExpireDetailsActivity details = opened(query, ExpireDetailsActivity.class);
        ListView protocols = (ListView) details.findViewById(R.id.aed_listView);
        await(() -> count(details, R.id.aed_listView) == 2);
        assertTrue(rows(protocols).containsAll(List.of("HT2024101", "持有情况：", "未打印", "打单申请", "HT2024102", "已打印")));

        // The shown overload taking a ListView and a position yields that row's view, whose print
        // button is tapped.
        tap(shown(protocols, 0).findViewById(R.id.ied_btn_printing));
        // The second region option puts the printing request at region 010 with nobody ahead.
        wheel(1);
        await(() -> dialog().isShowing() && dialogTexts().contains("知道了"));
        assertTrue(dialogTexts().contains("您的前方正有0个等待办理业务，请关注窗口信息，过号则会重排！"));
        assertEquals("010", waiting("协议打单").get(0).get("region_number"));
        tapInDialog("知道了");

        tap(shown(protocols, 0).findViewById(R.id.ied_btn_printing));
        wheel(0);
        // A second print request for the same protocol is refused with a toast, and the queue
        // still holds a single row.
        await(() -> "该协议已申请打单，请勿重复申请".equals(toast()));
        assertEquals(1, waiting("协议打单").size());

        // The header's other button opens the search screen for this list.
        tap(query.findViewById(R.id.head_ohter_btn));
        SearchExpireActivity search = opened(query, SearchExpireActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("周");
        tap(search.findViewById(R.id.head_search));
        await(() -> count(search, R.id.lv_approval_list) == 1);
        tapRow((ListView) search.findViewById(R.id.lv_approval_list), 0);
        // The search row's intent must carry the customer id and call_path 2 for the details
        // screen it starts.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("503", next.getStringExtra("costomer_id"));
        assertEquals(2, next.getIntExtra("call_path", 0));
    }
}
