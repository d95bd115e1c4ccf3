/*
 * Drives the satisfaction-survey screens under Robolectric against the seeded test server: the
 * questionnaire list, its history by date range, the history search, and the drill-down from
 * department scores to team scores to people's scores. Each test logs in or follows a work-menu
 * path, builds the activity, waits for its list adapters to fill, and then reads rows through the
 * static helpers, which render each adapter row and collect its texts. Navigation is checked by
 * taking the next started intent from the shadow activity and building the target activity from
 * that same intent, so one screen's extras feed the next. Expected date labels are built from the
 * current day, so they follow the clock.
 */
package com.velroto.moa.ioa.satisfaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.WorkFragment;
import com.velroto.moa.ioa.satisfaction.activity.QuestionHistorySearchActivity;
import com.velroto.moa.ioa.satisfaction.activity.QuestionnaireHistoryListActivity;
import com.velroto.moa.ioa.satisfaction.activity.QuestionnaireListActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionDeptManagerActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionScoreActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionViceManagerActivity;
import com.velroto.moa.ioa.satisfaction.fragment.CombinedChartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SatisfactionTest extends Backend {

    /**
     * Computed once when the class loads, in the ISO form LocalDate.toString gives, which is the
     * form the screens show on both sides of the 至 in their range labels.
     */
    private static final String TODAY = LocalDate.now().toString();
    /**
     * withDayOfMonth(1) keeps the year and month, so this is the first day of the current month.
     */
    private static final String MONTH_START = LocalDate.now().withDayOfMonth(1).toString();

    /** The texts of every row of a list, rows built by its adapter. */
    private static List<String> rows(ListView list) {
        // The loop checks getAdapter() != null on every pass, so a list with no adapter yields an
        // empty result instead of throwing. Each row is inflated fresh with a null convertView,
        // and all of its texts are appended in order, giving one flat list across rows. For
        // example, two rows of three texts give six strings, which is why the top-list checks
        // compare six-element lists.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(Views.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static int count(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        // Returns -1 when no adapter is set, so a list that is not yet wired is told apart from
        // one whose adapter is empty.
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        tap(list);
        // Fires the item click with a freshly built row view and passes the position as both the
        // position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void choosePopupRow(int position) {
        // Reads the popup window the app showed most recently, so this must follow the tap that
        // opens that popup.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.contactlist_spinner_list_listView);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }


    private static CombinedChart chartOf(FragmentActivity screen) {
        // Returns the chart of the first CombinedChartFragment in the activity, or null if there
        // is none. f.getView() needs the fragment's view to exist, which holds only after the
        // activity has been set up.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CombinedChartFragment) {
                return (CombinedChart) f.getView().findViewById(R.id.chart_score);
            }
        }
        return null;
    }

    @Test
    public void officeMenuOpensThisMonthsQuestionnairesThenTheHistoryByRange() {
        // The menu path ends at the questionnaire list entry, and the first intent returned is the
        // one that opens it.
        Intent opened = workMenu("10001", "123456", "满意度调查", "问卷列表").get(0);
        QuestionnaireListActivity list = Robolectric.buildActivity(QuestionnaireListActivity.class, opened).setup().get();
        // The seeded data hold four questionnaires for this month. The history screen below shows
        // six, because its default range starts much earlier.
        await(() -> count(list, R.id.listview_question) == 4);
        assertTrue(rows((ListView) list.findViewById(R.id.listview_question))
                .containsAll(List.of("钱多多", "13700001111", "客户经理：陈晨", "得分：95", "韩梅")));
        assertEquals("满意度调查列表", text(list, R.id.head_title));

        tap(list.findViewById(R.id.head_image));
        QuestionnaireHistoryListActivity history = Robolectric.buildActivity(QuestionnaireHistoryListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        await(() -> count(history, R.id.listview_question) == 6);
        // The default history range runs from a fixed start day to today.
        assertEquals("2021-03-06至" + TODAY, text(history, R.id.tv_choose_time));
        assertTrue(rows((ListView) history.findViewById(R.id.listview_question)).contains("彭程"));

        tap(history.findViewById(R.id.ll_choose_time));
        // The date row starts the date picker for a result, and the picker is handed today as its
        // end date.
        Intent pick = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(BusinessSelectDateActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(TODAY, pick.getStringExtra("search_end_date"));
        // The returned start_date and end_date extras narrow the history to this month, which
        // brings the count back to the four seen on the list screen.
        shadowOf(history).receiveResult(pick, 0, new Intent().putExtra("start_date", MONTH_START).putExtra("end_date", TODAY));
        await(() -> count(history, R.id.listview_question) == 4);
        assertEquals(MONTH_START + "至" + TODAY, text(history, R.id.tv_choose_time));

        // Clearing the log first means the wait below only passes on a request made by the pull.
        server.log.clear();
        View pull = history.findViewById(R.id.ll_refreshview);
        // Drags down from near the top to near the bottom of the refresh view at half its width, a
        // pull-down that should reload the history from the server.
        drag(pull, pull.getWidth() / 2f, 5, pull.getHeight() - 5);
        await(() -> server.log.contains("wfc/inve/getCustomerQuestionnaireHistoryListMoa.do"));
    }

    @Test
    public void theHistorySearchLooksInTheRangeByNameOrPhoneEnd() {
        loginAs("10001", "123456");
        Intent intent = new Intent(app, QuestionHistorySearchActivity.class).putExtra("start_date", MONTH_START).putExtra("end_date", TODAY);
        QuestionHistorySearchActivity search = Robolectric.buildActivity(QuestionHistorySearchActivity.class, intent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.head_input);
        tap(search.findViewById(R.id.head_search));
        // Searching with an empty box shows a toast asking for search terms.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());

        // A name fragment finds one questionnaire, and the four digits that follow match a phone
        // number's ending.
        input.setText("钱");
        tap(search.findViewById(R.id.head_search));
        await(() -> count(search, R.id.pblv_search) == 1);
        input.setText("2222");
        tap(search.findViewById(R.id.head_search));
        await(() -> rows((ListView) search.findViewById(R.id.pblv_search)).contains("郑好"));

        // last month's questionnaire is outside the range
        input.setText("9999");
        tap(search.findViewById(R.id.head_search));
        // With no match, the screen shows its no-result text.
        await(() -> "无查询结果".equals(text(search, R.id.tv_search_no_data)));
    }

    @Test
    public void aDepartmentWithoutQuestionnairesSeesNone() {
        loginAs("10004", "123456");
        QuestionnaireListActivity list = Robolectric.buildActivity(QuestionnaireListActivity.class).setup().get();
        // User 10004's department has no questionnaires, so the refresh list is hidden and the
        // no-data view is shown.
        await(() -> list.findViewById(R.id.ll_refreshview).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void officeMenuOpensDepartmentScoresRankedSortedAndCharted() {
        // This path opens three entries in turn: the company score screen, the team screen and the
        // department screen. The intent order is checked against those classes.
        List<Intent> opened = workMenu("10001", "123456", "满意度调查", "满意度评分", "团队满意度", "部门满意度");
        assertEquals(SatisfactionViceManagerActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals(SatisfactionDeptManagerActivity.class.getName(), opened.get(2).getComponent().getClassName());
        SatisfactionScoreActivity score = Robolectric.buildActivity(SatisfactionScoreActivity.class, opened.get(0)).setup().get();
        ListView top = (ListView) score.findViewById(R.id.listview_top);
        await(() -> count(score, R.id.listview_top) == 2);
        // Each top row renders as rank, department name and score followed by 分. With two
        // departments, the top list shows two rows.
        assertEquals(List.of("1", "综合管理部", "86.3分", "2", "外勤服务部", "80.0分"), rows(top));
        assertEquals(MONTH_START + "至" + TODAY, text(score, R.id.tv_date));
        assertEquals("公司部门满意度得分TOP3", text(score, R.id.tv_satisfaction));
        ListView ranking = (ListView) score.findViewById(R.id.list_rank);
        // The ranking rows carry both the score and a survey-rate percentage per department.
        assertTrue(rows(ranking).containsAll(List.of("综合管理部", "86.3", "80.0%", "外勤服务部", "50.0%")));
        // One bar entry is drawn per department, so two departments give two entries.
        assertEquals(2, chartOf(score).getData().getBarData().getEntryCount());

        tap(score.findViewById(R.id.ll_sort));
        // The fourth option of the sort popup switches the top list to survey rates. The
        // department at 50.0% then ranks first, and the heading changes from score to survey rate.
        choosePopupRow(3);
        await(() -> rows(top).equals(List.of("1", "外勤服务部", "50.0%", "2", "综合管理部", "80.0%")));
        assertEquals("公司部门满意度调查率TOP3", text(score, R.id.tv_satisfaction));

        // The second ranking row opens the team screen for department 11, passing fromOriginal "0"
        // and the current start date on.
        tapRow(ranking, 1);
        Intent teams = shadowOf(score).getNextStartedActivity();
        assertEquals(SatisfactionViceManagerActivity.class.getName(), teams.getComponent().getClassName());
        assertEquals("0", teams.getStringExtra("fromOriginal"));
        assertEquals("11", teams.getStringExtra("dept_id"));
        assertEquals(MONTH_START, teams.getStringExtra("start_date"));
    }

    @Test
    public void aDepartmentsTeamsLeadToATeamsPeople() {
        loginAs("10001", "123456");
        // These extras mirror the ones the department screen sends when a ranking row is tapped.
        Intent intent = new Intent(app, SatisfactionViceManagerActivity.class).putExtra("fromOriginal", "0")
                .putExtra("dept_id", "11").putExtra("dept_name", "综合管理部")
                .putExtra("start_date", MONTH_START).putExtra("end_date", TODAY);
        SatisfactionViceManagerActivity teams = Robolectric.buildActivity(SatisfactionViceManagerActivity.class, intent).setup().get();
        await(() -> count(teams, R.id.listview_top) == 2);
        assertEquals(List.of("1", "综合二组", "92.0分", "2", "综合一组", "84.3分"), rows((ListView) teams.findViewById(R.id.listview_top)));
        assertEquals("综合管理部满意度情况", text(teams, R.id.tv_satisfaction_vice_title));
        // The department's overall survey rate and count come from the same load as the team rows.
        assertEquals("80.0%", text(teams, R.id.tv_dept_persent));
        assertEquals("4", text(teams, R.id.tv_dept_count));
        assertEquals(2, chartOf(teams).getData().getBarData().getEntryCount());

        // The first team row opens the people screen for team 112, and that intent is then used to
        // build the screen.
        tapRow((ListView) teams.findViewById(R.id.list_rank), 0);
        Intent people = shadowOf(teams).getNextStartedActivity();
        assertEquals("112", people.getStringExtra("dept_id"));
        SatisfactionDeptManagerActivity team = Robolectric.buildActivity(SatisfactionDeptManagerActivity.class, people).setup().get();
        await(() -> count(team, R.id.listview_dept_manager) == 1);
        // A person row renders as name, score and survey rate.
        assertEquals(List.of("孙悦", "92.0", "100.0%"), rows((ListView) team.findViewById(R.id.listview_dept_manager)));
        assertEquals("综合二组", text(team, R.id.tv_dept));
    }

    @Test
    public void aSuperuserPicksADepartmentAndOneThatTookNoPartSaysSo() {
        // User 10003 gets a department chooser, which is visible and preselects a department on
        // open.
        loginAs("10003", "654321");
        SatisfactionViceManagerActivity teams = Robolectric.buildActivity(SatisfactionViceManagerActivity.class).setup().get();
        await(() -> count(teams, R.id.listview_top) == 2);
        assertEquals("综合管理部", text(teams, R.id.tv_dept));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.ll_dept).getVisibility());

        tap(teams.findViewById(R.id.ll_dept));
        // The third department took no part in the survey, so the screen shows the tip and its
        // no-data view.
        choosePopupRow(2);
        await(() -> "没有参与满意度调查!".equals(text(teams, R.id.tv_tip)));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.ll_no_data).getVisibility());

        tap(teams.findViewById(R.id.ll_dept));
        // Choosing the second department loads that department's teams into the top list.
        choosePopupRow(1);
        await(() -> rows((ListView) teams.findViewById(R.id.listview_top)).contains("外勤一组"));
    }

    @Test
    public void myDepartmentsPeopleThisMonthAndARangeWithoutData() {
        loginAs("10001", "123456");
        // Started with no extras, the screen shows the user's own department for this month and
        // hides the department label.
        SatisfactionDeptManagerActivity team = Robolectric.buildActivity(SatisfactionDeptManagerActivity.class).setup().get();
        await(() -> count(team, R.id.listview_dept_manager) == 3);
        assertEquals(List.of("孙悦", "92.0", "100.0%", "陈晨", "91.5", "100.0%", "刘洋", "70.0", "50.0%"),
                rows((ListView) team.findViewById(R.id.listview_dept_manager)));
        assertEquals(View.GONE, team.findViewById(R.id.tv_dept).getVisibility());

        tap(team.findViewById(R.id.ll_date));
        Intent pick = shadowOf(team).getNextStartedActivityForResult().intent;
        // A range with no data hides the list and shows the tip instead.
        shadowOf(team).receiveResult(pick, 0, new Intent().putExtra("start_date", "2021-01-01").putExtra("end_date", "2021-01-31"));
        await(() -> "查询时间范围内没有数据!".equals(text(team, R.id.tv_tip)));
        assertEquals(View.GONE, team.findViewById(R.id.listview_dept_manager).getVisibility());
    }
}
