/*
 * Checks the customer income screens against the test backend. One path is a salesman's own list
 * by customer, which leads on to a customer's bills, a name search and a month picker. The other
 * is the team chain of salesmen, then a salesman's customers, then their bills. The team tests
 * build the team screen straight from an intent after logging in and share that setup through
 * teamIncome. pullUp checks that asking for a next page keeps the rows already shown.
 */
package com.velroto.moa.business.profit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.BusinessScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerIncomeTest extends BusinessScreens {

    @Test
    public void myCustomersIncomeIsShownByMonthCustomerAndBill() {
        MyProfitListActivity income = fromMenu("客户管理", "我的收益", MyProfitListActivity.class);
        ListView customers = (ListView) income.findViewById(R.id.lv_my_customer_profit_list);
        // Amounts are shown with thousands separators and two decimals, as in 200,000.00.
        await(() -> count(customers) == 4);
        assertTrue(rows(customers).get(0).contains("王小明 200,000.00"));
        assertTrue(rows(customers).get(0).contains("1,666.67"));

        // Performs a click on the third customer row, whose detail screen lists one bill.
        row(customers, 2).performClick();
        MyProfitInfoActivity info = opened(MyProfitInfoActivity.class);
        ListView bills = (ListView) info.findViewById(R.id.lv_my_customer_profit_info_list);
        await(() -> count(bills) == 1);
        assertEquals("陈大伟", text(info, R.id.tv_name_profit_info));
        assertTrue(rows(bills).get(0).contains("TZ1903003"));

        tap(income.findViewById(R.id.head_image));
        ProfitSearchActivity search = opened(ProfitSearchActivity.class);
        ((EditText) search.findViewById(R.id.head_input)).setText("刘");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.lv_approval_list);
        await(() -> count(found) == 1);
        assertTrue(rows(found).get(0).contains("刘芳 300,000.00"));

        tap(income.findViewById(R.id.tv_search_time_business));
        // Month choice 2 leaves one customer; choice 3 has none, so the screen shows its no-data
        // tip instead of rows.
        pick(2);
        await(() -> count(customers) == 1);
        tap(income.findViewById(R.id.tv_search_time_business));
        pick(3);
        await(() -> income.findViewById(R.id.tv_tip_info_profit_business).getVisibility() == View.VISIBLE);
    }

    @Test
    public void teamIncomeGoesFromSalesmenToCustomersToBills() {
        loginAs("10001", "123456");
        // The team screen is built straight from an intent carrying the menu_code extra instead of
        // being reached through a menu.
        Intent intent = new Intent(app, TeamProfitListActivity.class).putExtra("menu_code", "030202");
        TeamProfitListActivity team = Robolectric.buildActivity(TeamProfitListActivity.class, intent).setup().get();
        ListView salesmen = (ListView) team.findViewById(R.id.lv_my_customer_profit_list);
        await(() -> count(salesmen) == 2);
        // The first team is preselected and shown in the team field.
        assertEquals("财富一部一组", text(team, R.id.tv_search_type_business));
        assertTrue(rows(salesmen).get(1).contains("赵一 20001"));

        row(salesmen, 0).performClick();
        TeamManagerProfitListActivity customers = opened(TeamManagerProfitListActivity.class);
        ListView list = (ListView) customers.findViewById(R.id.lv_my_customer_profit_list);
        await(() -> count(list) == 4);

        row(list, 0).performClick();
        TeamProfitInfoActivity bills = opened(TeamProfitInfoActivity.class);
        ListView billList = (ListView) bills.findViewById(R.id.lv_my_customer_profit_info_list);
        await(() -> count(billList) == 2);
        assertTrue(rows(billList).get(1).contains("TZ1903005"));
    }

    @Test
    public void pullingUpATeamsCustomersAndBillsKeepsTheirRows() {
        TeamProfitListActivity team = teamIncome();
        ListView salesmen = (ListView) team.findViewById(R.id.lv_my_customer_profit_list);
        tap(shown(salesmen, 0));
        TeamManagerProfitListActivity customers = opened(TeamManagerProfitListActivity.class);
        ListView list = (ListView) customers.findViewById(R.id.lv_my_customer_profit_list);
        await(() -> count(list) == 4);
        pullUp(list, customers.findViewById(R.id.tv_tip_info_profit_business));
        // Pulling up after all rows have loaded keeps the count at 4 and the first row unchanged,
        // so a next page neither adds nor replaces rows.
        assertEquals(4, count(list));
        assertTrue(rows(list).get(0).contains("王小明 200,000.00"));

        tap(shown(list, 0));
        TeamProfitInfoActivity bills = opened(TeamProfitInfoActivity.class);
        ListView billList = (ListView) bills.findViewById(R.id.lv_my_customer_profit_info_list);
        await(() -> count(billList) == 2);
        pullUp(billList, bills.findViewById(R.id.tv_tip_info_profit_business_info));
        assertEquals(2, count(billList));
        assertTrue(rows(billList).get(1).contains("TZ1903005"));
    }

    @Test
    public void pickingATeamShowsItInTheTeamFieldAndKeepsTheMonth() {
        TeamProfitListActivity team = teamIncome();
        ListView salesmen = (ListView) team.findViewById(R.id.lv_my_customer_profit_list);
        tap(team.findViewById(R.id.tv_search_type_business));
        // Team choice 1 changes the team field and reloads the salesmen, while the month field
        // keeps the month already shown.
        pick(1);
        await(() -> count(salesmen) == 2 && rows(salesmen).get(0).contains("钱二 20002"));
        assertEquals("财富一部二组", text(team, R.id.tv_search_type_business));
        assertEquals("2019年03月", text(team, R.id.tv_search_time_business));

        // After the team change, pulling up still keeps the same two salesmen in order.
        pullUp(salesmen, team.findViewById(R.id.tv_tip_info_profit_business));
        assertEquals(2, count(salesmen));
        assertTrue(rows(salesmen).get(1).contains("孙三 20003"));
    }

    /**
     * Logs in, builds the team screen with its menu_code and returns once both salesmen of the
     * first team are listed.
     */
    private TeamProfitListActivity teamIncome() {
        loginAs("10001", "123456");
        Intent intent = new Intent(app, TeamProfitListActivity.class).putExtra("menu_code", "030202");
        TeamProfitListActivity team = Robolectric.buildActivity(TeamProfitListActivity.class, intent).setup().get();
        ListView salesmen = (ListView) team.findViewById(R.id.lv_my_customer_profit_list);
        await(() -> count(salesmen) == 2);
        return team;
    }

    /** Scrolls to the list's end, pulls it up for the next page and waits until its footer stops loading or the screen shows its no-data tip. */
    private static void pullUp(ListView list, View tip) {
        // Scrolls to the last loaded position. Every caller waits for rows first, so this position
        // is never -1.
        shown(list, count(list) - 1);
        // The list's parent is taken to be the pull layout that the drag acts on.
        View pull = (View) list.getParent();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        // The loading label appearing right after the drag proves that the pull started a page
        // request.
        assertNotNull(Views.withText(pull, "正在加载..."));
        // The wait ends when the label is gone or the no-data tip is showing, so both a filled and
        // an empty next page finish it.
        await(() -> Views.withText(pull, "正在加载...") == null || tip.isShown());
    }
}
