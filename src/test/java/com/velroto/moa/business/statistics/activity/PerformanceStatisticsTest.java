/*
 * Drives the commission, team, department and statistics screens from the menu under Robolectric
 * and checks the figures each one shows against fixed expected values. Each test opens a screen
 * with fromMenu and waits with await until an asynchronous reply has filled a view. It then
 * follows taps into child screens obtained with opened and checks their lists by row count and row
 * contents. Earlier screens stay alive while children are open, so a test can go back to the first
 * activity and change its filter. The single helper finds the signed-bills list inside a fragment
 * of the sign and redeem screen.
 */
package com.velroto.moa.business.statistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.business.BusinessScreens;
import com.velroto.moa.common.activity.SelectSingleDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PerformanceStatisticsTest extends BusinessScreens {

    @Test
    public void myPerformanceShowsTheMonthsFiguresAndBills() {
        // The figures arrive asynchronously, so nothing is asserted until the month figure is
        // non-empty; asserting earlier would read empty views.
        MyPerformanceActivity mine = fromMenu("佣金", "我的业绩", MyPerformanceActivity.class);
        await(() -> text(mine, R.id.tv_month_save_num).length() > 0);
        // The period label is checked first because every figure below belongs to the period it
        // names.
        assertEquals("2019年03月", text(mine, R.id.fpsc_tv_sort));
        assertEquals("100.00", text(mine, R.id.tv_month_save_num));
        assertEquals("3", text(mine, R.id.tv_save_achievement_rank_num));
        assertEquals("80.00", text(mine, R.id.tv_quarter_add_num));

        // The new-achievement and stock totals each open their own activity; the parent, mine,
        // stays the view tapped next.
        tap(mine.findViewById(R.id.rl_add_achievement));
        NewAddAchievementActivity added = opened(NewAddAchievementActivity.class);
        await(() -> text(added, R.id.tv_new_achievement_num).equals("480,000.00"));
        tap(mine.findViewById(R.id.rl_person_save));
        PersonSaveActivity stock = opened(PersonSaveActivity.class);
        await(() -> text(stock, R.id.tv_old_product_num).equals("400,000.00"));

        tap(mine.findViewById(R.id.rl_achievement_info));
        MyPerformanceDetailsActivity details = opened(MyPerformanceDetailsActivity.class);
        ListView bills = (ListView) details.findViewById(R.id.mydeptList);
        // The details screen lists four bills for the default period.
        await(() -> count(bills) == 4);
        tap(details.findViewById(R.id.head_image));
        BusPersonSearchActivity search = opened(BusPersonSearchActivity.class);
        // The input is given focus through the shadow before typing, as if the field had been
        // tapped, and only then is the search button pressed.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.head_input));
        ((EditText) search.findViewById(R.id.head_input)).setText("陈大伟");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.searchList);
        await(() -> count(found) == 1);

        // pick chooses an entry in whatever chooser the period label opens; the second entry
        // reloads the month figure with another value.
        tap(mine.findViewById(R.id.fpsc_tv_sort));
        pick(2);
        await(() -> text(mine, R.id.tv_month_save_num).equals("60.00"));
        tap(mine.findViewById(R.id.fpsc_tv_sort));
        pick(3);
        // The third entry has no data, so the month figure must be cleared to an empty string
        // rather than keep the previous value.
        await(() -> text(mine, R.id.tv_month_save_num).isEmpty());
    }

    @Test
    public void teamPerformanceGoesFromTheTeamToItsMembersAndTheirBills() {
        TeamListActivity teams = fromMenu("团队", "团队列表", TeamListActivity.class);
        ListView list = (ListView) teams.findViewById(R.id.departmentList);
        // This user sees a single team, and its row holds the amount 70.00.
        await(() -> count(list) == 1);
        assertEquals("财富一部一组", text(teams, R.id.tv_search_type_business));
        assertTrue(rows(list).get(0).contains("70.00"));

        // The click goes to the row's ll_team_item view inside a row built by row(list, 0), not to
        // the ListView item.
        row(list, 0).findViewById(R.id.ll_team_item).performClick();
        AccountManagerPerformanceActivity members = opened(AccountManagerPerformanceActivity.class);
        ListView people = (ListView) members.findViewById(R.id.accountList);
        await(() -> count(people) == 2);
        // rows gives each row as a list of texts; the second member's first text starts with the
        // expected name.
        assertTrue(rows(people).get(1).get(0).startsWith("赵一"));

        tap(members.findViewById(R.id.head_image));
        BusTeamSearchActivity search = opened(BusTeamSearchActivity.class);
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.head_input));
        ((EditText) search.findViewById(R.id.head_input)).setText("赵");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.searchList);
        await(() -> count(found) == 1);

        // Position 1 and id 1 select the second member, whose details screen lists only that
        // member's bills.
        people.performItemClick(row(people, 1), 1, 1);
        MyPerformanceDetailsActivity details = opened(MyPerformanceDetailsActivity.class);
        ListView bills = (ListView) details.findViewById(R.id.mydeptList);
        await(() -> count(bills) == 1);
        // The row must contain this exact entry, with the label and the bill number joined by a
        // tab.
        assertTrue(rows(bills).get(0).contains("单据编号\tTZ1903005"));

        // Back on the first team list, picking the second entry of the business filter replaces
        // the row with another team's.
        tap(teams.findViewById(R.id.tv_search_type_business));
        pick(2);
        await(() -> rows(list).get(0).contains("财富二部一组"));
    }

    @Test
    public void tappingTheNoMoreRowAfterATeamSearchOpensNothing() {
        TeamListActivity teams = fromMenu("团队", "团队列表", TeamListActivity.class);
        ListView list = (ListView) teams.findViewById(R.id.departmentList);
        await(() -> count(list) == 1);
        tap(shown(list, 0).findViewById(R.id.ll_team_item));
        AccountManagerPerformanceActivity members = opened(AccountManagerPerformanceActivity.class);
        await(() -> count((ListView) members.findViewById(R.id.accountList)) == 2);

        tap(members.findViewById(R.id.head_image));
        BusTeamSearchActivity search = opened(BusTeamSearchActivity.class);
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.head_input));
        ((EditText) search.findViewById(R.id.head_input)).setText("赵");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.searchList);
        await(() -> count(found) == 1);
        // Dragging the refresh layout from 5 px above its bottom adds one row to the search
        // result, so the list grows from one row to two.
        View pull = search.findViewById(R.id.search_refreshlayout);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> count(found) == 2);

        // The click passes the adapter's own item id for position 1, the row the drag added. No
        // activity may start, and the first row must still hold the member that was found.
        found.performItemClick(shown(found, 1), 1, found.getItemIdAtPosition(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(rows(found).get(0).get(0).startsWith("赵一"));
    }

    @Test
    public void departmentPerformanceOpensADepartmentsTeamsForTheMonth() {
        DepartmentListActivity depts = fromMenu("部门", "部门业绩", DepartmentListActivity.class);
        ListView list = (ListView) depts.findViewById(R.id.departmentList);
        // The department list holds two departments, and the first row opens its teams for the
        // month.
        await(() -> count(list) == 2);
        assertEquals("华东分公司", text(depts, R.id.tv_search_type_business));
        assertTrue(rows(list).get(1).contains("财富管理二部"));

        row(list, 0).findViewById(R.id.ll_department).performClick();
        TeamListActivity teams = opened(TeamListActivity.class);
        ListView teamList = (ListView) teams.findViewById(R.id.departmentList);
        await(() -> count(teamList) == 1);
        // Opened from a department, the team list shows a unit label and the amount with thousands
        // separators, while the team menu showed 70.00.
        assertEquals("单位：元", text(teams, R.id.bsat_yuan));
        assertTrue(rows(teamList).get(0).contains("700,000.00"));
    }

    @Test
    public void deputyAndCompanyPerformanceSumTheirDepartments() {
        // The same activity reached through another menu path shows a region heading instead of a
        // branch.
        DepartmentListActivity vice = fromMenu("统计", "部门排名", DepartmentListActivity.class);
        ListView list = (ListView) vice.findViewById(R.id.departmentList);
        await(() -> count(list) == 2);
        assertEquals("华东区", text(vice, R.id.tv_search_type_business));
        assertTrue(rows(list).get(0).contains("财富管理一部"));

        // fromMenu can be called again in the same test to start a second screen after the first.
        CompanyPerformanceActivity company = fromMenu("统计", "公司业绩", CompanyPerformanceActivity.class);
        await(() -> text(company, R.id.tv_NewDepartment).length() > 0);
        assertEquals("133.00", text(company, R.id.tv_NewDepartment));
    }

    @Test
    public void businessStatisticsShowsTheDaysTradesPosAndDetails() {
        ServicesStatisticsActivity stats = fromMenu("统计", "业务统计", ServicesStatisticsActivity.class);
        // The day figures for new deposits, POS and redemptions are all filled by one reply, so
        // waiting on the first one suffices.
        await(() -> text(stats, R.id.bass_tv_xz).length() > 0);
        assertEquals("350,000.00", text(stats, R.id.bass_tv_xz));
        assertEquals("208,000.00", text(stats, R.id.bass_pos));
        assertEquals("50,000.00", text(stats, R.id.bass_redeem));
        // The month tab only changes the heading here; its figures are not checked.
        tap(stats.findViewById(R.id.bass_month));
        assertEquals("当月业务统计", text(stats, R.id.bass_month_signbill));

        // The date filter is started as an activity, and the test answers it through the shadow:
        // yesterday as year-month-day text under init_date, with result code 0.
        tap(stats.findViewById(R.id.bass_date_screen));
        Intent toDate = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectSingleDateActivity.class.getName(), toDate.getComponent().getClassName());
        String yesterday = LocalDate.now().minusDays(1).toString();
        shadowOf(stats).receiveResult(toDate, 0, new Intent().putExtra("init_date", yesterday));
        // The screen reloads for the returned day even though the result code is 0; the POS figure
        // changes first, and the day tab then shows that day's deposit total.
        await(() -> text(stats, R.id.bass_pos).equals("60,000.00"));
        tap(stats.findViewById(R.id.bass_day));
        assertEquals("300,000.00", text(stats, R.id.bass_tv_xz));

        // The POS details screen lists one trade, and its total matches the day's POS figure.
        tap(stats.findViewById(R.id.bass_re_pos_details));
        PosTradeActivity pos = opened(PosTradeActivity.class);
        ListView trades = (ListView) pos.findViewById(R.id.bapd_ls);
        await(() -> count(trades) == 1);
        assertEquals("60,000.00", text(pos, R.id.bapd_all_number));

        tap(stats.findViewById(R.id.bass_look_details));
        SignRedeemStatisticsActivity details = opened(SignRedeemStatisticsActivity.class);
        // signed returns null until the fragment's view exists, so null is checked before counting
        // rows.
        await(() -> signed(details) != null && count(signed(details)) == 1);
        assertTrue(rows(signed(details)).get(0).contains("周杰"));
    }

    /**
     * Walks the support fragment manager's fragments and returns the list of the first
     * SignFragment whose view has been created, or null when none has one yet.
     */
    private static ListView signed(SignRedeemStatisticsActivity details) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.velroto.moa.business.statistics.fragment.SignFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.bfsb_listview);
            }
        }
        return null;
    }
}
