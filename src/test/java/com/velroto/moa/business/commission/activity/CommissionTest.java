/*
 * Drives the commission, team, salesman-quota and due-credit screens the way a logged-in user
 * reaches them, then checks what each shows against the stub server's seeded figures. Most tests
 * start from the business tab's menu through fromMenu. From there each test follows taps into
 * detail and search screens, and opened checks every started screen's class before building it.
 * Loading is asynchronous, so every check on freshly loaded data waits in await first. The
 * application tests also read back the rows the server stored.
 */
package com.velroto.moa.business.commission.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.BusinessScreens;
import com.velroto.moa.wms.businessRelevant.activity.NewBusinessBillAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each test builds its screens in the JVM with the Robolectric runner and inherits login, waiting
 * and screen helpers from BusinessScreens.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest extends BusinessScreens {

    @Test
    public void personalCommissionShowsTheMonthsItemsAndTheirBills() {
        PersonCommissionActivity person = fromMenu("佣金", "我的个人佣金", PersonCommissionActivity.class);
        // The figures arrive after a server reply, so the test waits for a non-empty total before
        // it asserts any amount.
        await(() -> text(person, R.id.tv_all_money).length() > 0);
        assertEquals("2019年03月", text(person, R.id.tv_search_time_business));
        // Amounts are expected with thousands separators and two decimals, and expenses carry a
        // leading minus sign.
        assertEquals("1,200.00", text(person, R.id.tv_old_product_money));
        assertEquals("-120.00", text(person, R.id.tv_old_product_expenses));
        assertEquals("5,490.00", text(person, R.id.tv_all_money));

        // This row opens the bill detail. opened takes the started intent and fails if it targets
        // another class.
        tap(person.findViewById(R.id.rl_new_product_save_content));
        ProductCommissionDetailActivity detail = opened(ProductCommissionDetailActivity.class);
        ListView bills = (ListView) detail.findViewById(R.id.bus_product_pullListView);
        // A count of 2 means the adapter is set and filled. count gives -1 while there is no
        // adapter.
        await(() -> count(bills) == 2);
        assertEquals("2019年03月存量奖", text(detail, R.id.tv_commission_date));
        // contains on the row's list of strings needs one text to equal the name exactly, not just
        // include it.
        assertTrue(rows(bills).get(0).contains("王小明"));

        // On every list screen here, head_image opens the matching search screen, and head_search
        // runs the typed query.
        tap(detail.findViewById(R.id.head_image));
        ProductSecondarySearchActivity search = opened(ProductSecondarySearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("李晓红");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);
        assertTrue(rows(found).get(0).contains("李晓红"));

        // Tapping the month label shows the drop-down that pick reads from. Month 0 shows the
        // prompt and hides the product block, unlike month 3 in the empty-month test, where both
        // are hidden.
        tap(person.findViewById(R.id.tv_search_time_business));
        pick(0);
        assertEquals(View.VISIBLE, person.findViewById(R.id.tv_warm_prompt).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.ll_product_content).getVisibility());
        tap(person.findViewById(R.id.tv_search_time_business));
        pick(2);
        // The reload after a pick is asynchronous, so the new total is waited for, not asserted
        // straight away.
        await(() -> text(person, R.id.tv_all_money).equals("2,070.00"));
    }

    @Test
    public void teamCommissionListsTheTeamsMembersAndOpensOnesCommission() {
        GroupCommissionActivity group = fromMenu("团队", "团队佣金", GroupCommissionActivity.class);
        ListView members = (ListView) group.findViewById(R.id.group_commission_listview);
        await(() -> count(members) == 2);
        assertEquals("财富一部一组", text(group, R.id.tv_search_type_business));

        tap(group.findViewById(R.id.tv_search_type_business));
        pick(1);
        // The list has 2 rows before and after switching team, so the count alone cannot show that
        // the reload happened. The first row's name is what tells the new list from the old one.
        await(() -> count(members) == 2 && rows(members).get(0).contains("钱二"));
        assertTrue(rows(members).get(0).contains("2,370.00"));

        tap(group.findViewById(R.id.head_image));
        GroupSecondarySearchActivity search = opened(GroupSecondarySearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("孙三");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);
        assertTrue(rows(found).get(0).contains("810.00"));

        // row builds a fresh view through the adapter. performClick on it fires the row's own
        // click listener, not the ListView's item click.
        row(members, 0).performClick();
        PersonCommissionActivity person = opened(PersonCommissionActivity.class);
        await(() -> text(person, R.id.tv_all_money).length() > 0);
        // The member's figures open on the same screen class as the personal view, with the
        // member's name in the manager field.
        assertEquals("钱二", text(person, R.id.tv_manager_name));
        assertEquals("1,800.00", text(person, R.id.tv_old_product_money));
        assertEquals("500.00", text(person, R.id.tv_new_product_money));
        assertEquals("-230.00", text(person, R.id.tv_fees));
        assertEquals("300.00", text(person, R.id.tv_other));

        tap(person.findViewById(R.id.rl_other));
        OtherCommissionDetailActivity other = opened(OtherCommissionDetailActivity.class);
        ListView bills = (ListView) other.findViewById(R.id.bus_product_pullListView);
        await(() -> count(bills) == 1);
        assertTrue(rows(bills).get(0).contains("300.00"));
    }

    @Test
    public void managementCommissionListsMySalesmenDownToTheirBills() {
        PersonManagerCommissionActivity manager = fromMenu("佣金", "客户经理佣金", PersonManagerCommissionActivity.class);
        ListView salesmen = (ListView) manager.findViewById(R.id.group_commission_listview);
        await(() -> count(salesmen) == 3);
        assertTrue(rows(salesmen).get(1).contains("钱二"));
        assertTrue(rows(salesmen).get(2).contains("450.00"));

        tap(manager.findViewById(R.id.head_image));
        ManagerCommissionSecondarySearchActivity search = opened(ManagerCommissionSecondarySearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("李四海");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);
        assertTrue(rows(found).get(0).contains("288.00"));

        // Here the click goes to the inner person area of the row, not the whole row.
        row(salesmen, 1).findViewById(R.id.ll_commission_person).performClick();
        ProductGroupCommissionActivity items = opened(ProductGroupCommissionActivity.class);
        await(() -> text(items, R.id.tv_all_money).length() > 0);
        assertEquals("管理佣金", text(items, R.id.tv_tab1));
        assertEquals("162.00", text(items, R.id.tv_new_product_expenses));
        // The management breakdown hides the old-product section and shows only the new-product
        // one.
        assertEquals(View.GONE, items.findViewById(R.id.rl_old_product_content).getVisibility());

        tap(items.findViewById(R.id.rl_new_product_content));
        ProductManagerCommissionDetailActivity bills = opened(ProductManagerCommissionDetailActivity.class);
        ListView list = (ListView) bills.findViewById(R.id.bus_product_pullListView);
        await(() -> count(list) == 1);
        assertTrue(rows(list).get(0).contains("吴敏"));

        tap(bills.findViewById(R.id.head_image));
        ManagerProductSecondarySearchActivity billSearch = opened(ManagerProductSecondarySearchActivity.class);
        ((EditText) billSearch.findViewById(R.id.head_input)).setText("周杰");
        tap(billSearch.findViewById(R.id.head_search));
        ListView none = (ListView) billSearch.findViewById(R.id.lv_approval_list);
        // Waiting for 0 rather than an empty rows() result tells a finished search with no matches
        // apart from a list that has no adapter yet, which counts as -1.
        await(() -> count(none) == 0);
    }

    @Test
    public void teamManagementCommissionGoesFromTheTeamsManagersToTheirSalesmen() {
        GroupManageCommissionActivity group = fromMenu("团队", "团队经理佣金", GroupManageCommissionActivity.class);
        ListView managers = (ListView) group.findViewById(R.id.group_commission_listview);
        await(() -> count(managers) == 1);
        assertTrue(rows(managers).get(0).contains("1,080.00"));

        tap(group.findViewById(R.id.head_image));
        GroupManagerSecondarySearchActivity search = opened(GroupManagerSecondarySearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("张三");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);

        row(managers, 0).performClick();
        GroupCustomerCommissionActivity salesmen = opened(GroupCustomerCommissionActivity.class);
        ListView list = (ListView) salesmen.findViewById(R.id.group_commission_listview);
        await(() -> count(list) == 3);
        // The title joins the team name and the management label.
        assertEquals("财富一部一组管理佣金", text(salesmen, R.id.head_title));

        tap(salesmen.findViewById(R.id.head_image));
        ManagerCommissionSecondarySearchActivity byName = opened(ManagerCommissionSecondarySearchActivity.class);
        ((EditText) byName.findViewById(R.id.head_input)).setText("赵一");
        tap(byName.findViewById(R.id.head_search));
        ListView one = (ListView) byName.findViewById(R.id.lv_approval_list);
        await(() -> count(one) == 1);
        // List.contains needs an exact element, so a row text of 10.00 would not match 0.00.
        assertTrue(rows(one).get(0).contains("0.00"));
    }

    @Test
    public void aSpecialApplicationIsSubmittedForTheChosenSalesmen() {
        NewBusinessBillAcitivity bills = fromMenu("业务单据", "业务员额度", NewBusinessBillAcitivity.class);
        tap(bills.findViewById(R.id.head_image));
        ApproveApplyActivity apply = opened(ApproveApplyActivity.class);
        // The sign date is filled only after the screen's data loads. Submitting before that would
        // test a half-loaded form.
        await(() -> text(apply, R.id.tv_qdrq).equals("2019-04-30"));

        tap(apply.findViewById(R.id.aaa_btn_sumbit));
        // The empty-salesman check runs first, before any field is filled.
        assertEquals("业务员不能为空！", ShadowToast.getTextOfLatestToast());

        tap(apply.findViewById(R.id.rl_ywy));
        // peekNextStartedActivity leaves the intent queued, so opened can still take it. The kept
        // intent is what receiveResult needs to hand the picker's result back to this screen.
        Intent toSalesmen = shadowOf(app).peekNextStartedActivity();
        SelectSalesmanActivity select = opened(SelectSalesmanActivity.class);
        ((EditText) select.findViewById(R.id.TV_Search)).setText("赵");
        tap(select.findViewById(R.id.IV_SearchButton));
        ListView found = (ListView) select.findViewById(R.id.fasp_pullList);
        await(() -> count(found) == 1);
        found.performItemClick(row(found, 0), 0, 0);
        tap(select.findViewById(R.id.feedback_determine));
        shadowOf(apply).receiveResult(toSalesmen, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The chosen salesman is shown as name, one space, then the id.
        assertEquals("赵一 20001", text(apply, R.id.tv_ywy));

        tap(apply.findViewById(R.id.rl_sqsy));
        wheel(0);
        assertEquals("新人保护期", text(apply, R.id.tv_sqsy));
        // Picking the first reason disables the validity field.
        assertFalse(apply.findViewById(R.id.et_syxq).isEnabled());
        tap(apply.findViewById(R.id.rl_tpld));
        wheel(0);
        tap(apply.findViewById(R.id.aaa_btn_sumbit));
        // Submitting asks for confirmation, and the store happens only after the confirm button is
        // tapped.
        inDialog("确认");

        await(() -> apply.isFinishing());
        // Reads the first stored application straight from the stub server's table to check the
        // ids and state the screen sent.
        Map<String, Object> stored = server.db.table("saleman_limit_apps").get(0);
        assertEquals("201", stored.get("salesman_ids"));
        assertEquals("103", stored.get("approver_id"));
        assertEquals("0", stored.get("app_state"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideTheApplicationPeriodNothingCanBeApplied() {
        // The seed flag is changed before login and before the screen is built, so the screen's
        // first load already sees it.
        server.db.table("limit_config").get(0).put("is_current_app", "0");
        loginAs("10001", "123456");
        ApproveApplyActivity apply = Robolectric.buildActivity(ApproveApplyActivity.class).setup().get();
        await(() -> apply.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // With the flag set to "0", the screen shows its no-data view and leaves the sign date
        // empty.
        assertEquals("", text(apply, R.id.tv_qdrq));
    }

    @Test
    public void creditsDueAreListedByRangeAndReminderState() {
        loginAs("10001", "123456");
        CreditExpireCustomerActivity due = Robolectric.buildActivity(CreditExpireCustomerActivity.class).setup().get();
        ListView customers = (ListView) due.findViewById(R.id.listview_credit_expire);
        // count >= 0 only means an adapter is set. Together with the default range label, this
        // marks the end of the first load.
        await(() -> count(customers) >= 0 && text(due, R.id.tv_statistic_range_date).equals("本月到期"));
        tap(due.findViewById(R.id.ll_drop_down_date));
        // Range option 2 and then state option 1 narrow the due list from 2 rows to 1.
        pick(2);
        await(() -> count(customers) == 2);
        assertTrue(rows(customers).get(0).contains("王小明"));

        tap(due.findViewById(R.id.ll_drop_down_state));
        pick(1);
        await(() -> count(customers) == 1);

        tap(due.findViewById(R.id.head_image));
        CreditExpireSearchActivity search = opened(CreditExpireSearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("李晓红");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.listview_customer_manager);
        await(() -> count(found) == 1);
    }

    @Test
    public void aMonthWithoutCommissionShowsNoFiguresAndASearchNeedsAWord() {
        PersonCommissionActivity person = fromMenu("佣金", "我的个人佣金", PersonCommissionActivity.class);
        await(() -> text(person, R.id.tv_all_money).length() > 0);
        tap(person.findViewById(R.id.tv_search_time_business));
        // Month option 3 hides both the figures and the prompt, which is the difference from
        // option 0.
        pick(3);
        await(() -> person.findViewById(R.id.ll_product_content).getVisibility() == View.GONE);
        assertEquals(View.GONE, person.findViewById(R.id.tv_warm_prompt).getVisibility());

        // The search screen is built directly with an intent that has no extras, and a search with
        // an empty input only shows a toast.
        Intent intent = new Intent(person, ProductSecondarySearchActivity.class);
        ProductSecondarySearchActivity search = Robolectric.buildActivity(ProductSecondarySearchActivity.class, intent).setup().get();
        tap(search.findViewById(R.id.head_search));
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherPaymentsAreSearchedByCustomer() {
        loginAs("10001", "123456");
        // The extras copy what a calling screen would pass: the month, the person, the item ids
        // and the isPerson flag.
        Intent intent = new Intent(app, OtherSecondarySearchActivity.class).putExtra("statics_month", "201903")
                .putExtra("personel_id", "202").putExtra("comm_item_ids", "06").putExtra("isPerson", false);
        OtherSecondarySearchActivity search = Robolectric.buildActivity(OtherSecondarySearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.head_input)).setText("周杰");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);
        assertTrue(rows(found).get(0).contains("300.00"));
    }

    @Test
    public void pullingUpOnASearchScreenBeforeSearchingShowsNoRows() {
        // Collects six search screens across four menu journeys and one direct build, then checks
        // them all together at the end.
        List<Activity> searches = new ArrayList<>();
        PersonCommissionActivity person = fromMenu("佣金", "我的个人佣金", PersonCommissionActivity.class);
        await(() -> text(person, R.id.tv_all_money).length() > 0);
        tap(person.findViewById(R.id.rl_new_product_save_content));
        ProductCommissionDetailActivity detail = opened(ProductCommissionDetailActivity.class);
        await(() -> count((ListView) detail.findViewById(R.id.bus_product_pullListView)) == 2);
        tap(detail.findViewById(R.id.head_image));
        searches.add(opened(ProductSecondarySearchActivity.class));

        // Each fromMenu call logs in again and builds a new main screen. The screens already
        // collected stay alive for the final loop.
        GroupCommissionActivity group = fromMenu("团队", "团队佣金", GroupCommissionActivity.class);
        await(() -> count((ListView) group.findViewById(R.id.group_commission_listview)) == 2);
        tap(group.findViewById(R.id.head_image));
        searches.add(opened(GroupSecondarySearchActivity.class));

        GroupManageCommissionActivity groupManagers = fromMenu("团队", "团队经理佣金", GroupManageCommissionActivity.class);
        await(() -> count((ListView) groupManagers.findViewById(R.id.group_commission_listview)) == 1);
        tap(groupManagers.findViewById(R.id.head_image));
        searches.add(opened(GroupManagerSecondarySearchActivity.class));

        PersonManagerCommissionActivity manager = fromMenu("佣金", "客户经理佣金", PersonManagerCommissionActivity.class);
        ListView salesmen = (ListView) manager.findViewById(R.id.group_commission_listview);
        await(() -> count(salesmen) == 3);
        tap(manager.findViewById(R.id.head_image));
        searches.add(opened(ManagerCommissionSecondarySearchActivity.class));
        row(salesmen, 1).findViewById(R.id.ll_commission_person).performClick();
        ProductGroupCommissionActivity items = opened(ProductGroupCommissionActivity.class);
        await(() -> text(items, R.id.tv_all_money).length() > 0);
        tap(items.findViewById(R.id.rl_new_product_content));
        ProductManagerCommissionDetailActivity bills = opened(ProductManagerCommissionDetailActivity.class);
        await(() -> count((ListView) bills.findViewById(R.id.bus_product_pullListView)) == 1);
        tap(bills.findViewById(R.id.head_image));
        searches.add(opened(ManagerProductSecondarySearchActivity.class));

        Intent intent = new Intent(app, OtherSecondarySearchActivity.class).putExtra("statics_month", "201903")
                .putExtra("personel_id", "202").putExtra("comm_item_ids", "06").putExtra("isPerson", false);
        searches.add(Robolectric.buildActivity(OtherSecondarySearchActivity.class, intent).setup().get());

        // Every search screen shares the refresh and list ids, so one loop can pull each one up
        // and check it.
        for (Activity search : searches) {
            View pull = search.findViewById(R.id.ll_transferrecord_refreshview);
            drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
            drainReplies();
            // rows() loops over count(), so the result is empty both with no adapter (-1) and with
            // an adapter that has no rows.
            assertTrue(rows((ListView) search.findViewById(R.id.lv_approval_list)).isEmpty());
        }
    }
}
