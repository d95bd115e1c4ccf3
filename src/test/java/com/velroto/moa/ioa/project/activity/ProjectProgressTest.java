/*
 * Robolectric tests that open the project progress, project information, department progress and
 * project statistics screens, wait for their lists to fill from the test server, and check the
 * rows, the filters and the screens each row opens. Each test either logs in with loginAs and
 * builds its intent itself, or comes in through fromWorkMenu, which logs 10001 in and returns the
 * intent the office menu entry starts. Filters are always driven in the same order: tap the filter
 * bar so its popup shows, then choose an entry from that latest popup. Row counts come from rows,
 * which leaves footer views out and gives -1 when a list has no adapter.
 */
package com.velroto.moa.ioa.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProjectProgressTest extends ProjectScreens {

    /** Picks an entry of the filter popup that is showing. */
    private void choose(String entry) {
        // Only the most recently shown popup is searched, so the matching filter bar must be
        // tapped just before each call.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        // Entries are matched with equals against the adapter's items, so entry must be the exact
        // label.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (entry.equals(choices.getAdapter().getItem(i))) {
                // The click passes a null view and uses the position as the row id as well.
                choices.performItemClick(null, i, i);
                return;
            }
        }
        // An absent label fails the test here rather than leaving the filter unchanged and letting
        // a later await time out.
        throw new AssertionError("no " + entry);
    }

    @Test
    public void projectProgressShowsTheDefaultProductsProjectsAndFiltersByProduct() {
        Intent menu = fromWorkMenu("项目进度");
        ProjectProgressActivity progress = open(ProjectProgressActivity.class, menu);
        ListView list = (ListView) progress.findViewById(R.id.iapp_pullList);
        // The first load shows ten rows; the pull-up test below shows a second page that brings
        // the eleventh.
        await(() -> rows(list) == 10);

        assertEquals("项目进度", text(progress, R.id.head_title));
        // When opened from the menu, the two filter bars start on this product and this state
        // before any choice is made.
        assertEquals("信贷管理系统", text(progress, R.id.iapp_tv_screen1));
        assertEquals("进展中", text(progress, R.id.iapp_tv_screen2));
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("信贷审批流程优化", "王五", "开发", "60%", "进展中",
                "2026-09-01至2026-12-31（120人天）", "2026-09-03至（2.75人天）")));
        // In these rows the iipp_ll_case view is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iipp_ll_case).getVisibility());

        tap(progress.findViewById(R.id.iapp_ll_screen1));
        choose("理财平台");
        // Choosing a product reloads the list, and only one project belongs to it.
        await(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("理财产品销售平台"));
        tap(progress.findViewById(R.id.iapp_ll_screen2));
        choose("阻滞");
        // The state choice keeps the product filter, so the wait checks both the count and which
        // project is left.
        await(() -> rows(list) == 1 && texts(row(list, 0)).contains("电子合同签署"));
        assertEquals("阻滞", text(progress, R.id.iapp_tv_screen2));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilThereIsNoMore() {
        loginAs("10001", "123456");
        ProjectProgressActivity progress = open(ProjectProgressActivity.class,
                new Intent(app, ProjectProgressActivity.class).putExtra("type", 1));
        ListView list = (ListView) progress.findViewById(R.id.iapp_pullList);
        await(() -> rows(list) == 10);
        View pull = progress.findViewById(R.id.iapp_refresh_view);

        // Scrolling to the last of the ten rows and idling the looper lets the list settle at its
        // end before the pull-up drag.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        // The drag starts in the horizontal middle of the refresh view, five pixels above its
        // bottom edge.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> rows(list) == 11);
        // Runs the main looper's tasks that are due within the next second, so work posted after
        // the first page load has finished before the second pull starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(10);
        ShadowLooper.idleMainLooper();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        // The second pull finds no more data, so a footer is added instead of a row; rows
        // subtracts footers, so the count stays at 11.
        await(() -> list.getFooterViewsCount() == 1);
        assertEquals(11, rows(list));
    }

    @Test
    public void aProjectClosedBeforeItsInformationArrivesLeavesNoError() {
        loginAs("10001", "123456");
        // release runs only after the activity is destroyed, so the reply to this path is handled
        // after destroy. The test has no assertion and passes as long as nothing throws while the
        // replies drain.
        Runnable release = server.hold("pms/getProjectinfo.do");
        ActivityController<ProjectInfoActivity> info = Robolectric.buildActivity(ProjectInfoActivity.class,
                new Intent(app, ProjectInfoActivity.class).putExtra("project_id", "1")).setup();
        // Seeing the path in the server log makes sure the request was sent before the activity is
        // torn down.
        await(() -> server.log.contains("pms/getProjectinfo.do"));
        info.pause().stop().destroy();
        release.run();
        drainReplies();
    }

    @Test
    public void aProjectRowOpensItsInformationAndItsTasks() {
        loginAs("10001", "123456");
        ProjectProgressActivity progress = open(ProjectProgressActivity.class,
                new Intent(app, ProjectProgressActivity.class).putExtra("type", 1));
        ListView projects = (ListView) progress.findViewById(R.id.iapp_pullList);
        await(() -> rows(projects) == 10);
        row(projects, 0).performClick();
        // The row click starts the info screen; started reads that intent back so the screen opens
        // with whatever the row put in it.
        ProjectInfoActivity info = open(ProjectInfoActivity.class, started(progress));

        await(() -> text(info, R.id.tv_mission_name).equals("信贷审批流程优化"));
        assertEquals("XD-01", text(info, R.id.tv_icon));
        // The info screen gives the planned range in hours, where the progress list showed the
        // same project in person-days.
        assertEquals("2026-09-01至2026-12-31 （220小时）", text(info, R.id.tv_plan_start_date));
        assertEquals("2026-09-03至 （22小时）", text(info, R.id.tv_true_start_date));
        TextView offset = (TextView) info.findViewById(R.id.tv_deviation_sum);
        // A negative deviation is drawn in the red font colour.
        assertEquals(info.getResources().getColor(R.color.font_red), offset.getCurrentTextColor());
        ListView stages = (ListView) info.findViewById(R.id.nolv_process);
        assertEquals(3, rows(stages));
        // Of the three stages, only the second is asserted to carry the overdue mark.
        assertEquals(View.VISIBLE, row(stages, 1).findViewById(R.id.tv_overdue).getVisibility());

        tap(info.findViewById(R.id.tab_2));
        ListView tasks = (ListView) info.findViewById(R.id.ml_pullList);
        await(() -> rows(tasks) == 3);
        assertEquals("全部", text(info, R.id.ml_tv_screen));
        assertTrue(texts(row(tasks, 0)).containsAll(Arrays.asList("张三", "开发", "审批规则配置", "40%")));
        // Tasks listed under a project hide the feedback area, unlike the same task in task
        // administration.
        assertEquals(View.GONE, row(tasks, 0).findViewById(R.id.iita_re_feedback).getVisibility());
        tap(info.findViewById(R.id.ml_ll_screen));
        choose("已完成");
        // The 已完成 filter leaves only the finished task.
        await(() -> rows(tasks) == 1 && texts(row(tasks, 0)).contains("需求评审"));

        row(tasks, 0).performClick();
        Intent daily = started(info);
        assertEquals(DaliyManagerActivity.class.getName(), daily.getComponent().getClassName());
        // The finished task has id 2, and clicking it opens its daily logs with that id as a
        // string extra.
        assertEquals("2", daily.getStringExtra("task_id"));
    }
    @Test
    public void departmentProgressShowsMyDepartmentsProjectsAndTheirTasks() {
        DeptProgressActivity progress = open(DeptProgressActivity.class, fromWorkMenu("部门进度"));
        ListView projects = (ListView) progress.findViewById(R.id.iapp_pullList);
        await(() -> rows(projects) == 1);
        assertEquals("进行中", text(progress, R.id.iapp_tv_screen1));
        // Department progress has only a state filter; the second filter bar is hidden.
        assertEquals(View.GONE, progress.findViewById(R.id.iapp_ll_screen2).getVisibility());
        assertTrue(texts(row(projects, 0)).containsAll(Arrays.asList("季度档案整理", "王五", "整理四季度业务档案并归档",
                "张三、王五", "2026-11-01至2026-12-31", "进行中")));
        tap(progress.findViewById(R.id.iapp_ll_screen1));
        choose("全部");
        // Switching the state filter from 进行中 to 全部 adds a second project.
        await(() -> rows(projects) == 2);

        row(projects, 0).performClick();
        DeptProgressDetailsActivity details = open(DeptProgressDetailsActivity.class, started(progress));
        ListView tasks = (ListView) details.findViewById(R.id.iappd_listview);
        await(() -> rows(tasks) == 2);
        assertEquals("部门任务", text(details, R.id.head_title));
        // This is exact equality: a department task row holds these five texts, in this order, and
        // nothing else.
        assertEquals(Arrays.asList("张三", "50%", "4", "2026-11-02至", "进行中"), texts(row(tasks, 0)));
        row(tasks, 1).performClick();
        DeptDaliyManagerActivity logs = open(DeptDaliyManagerActivity.class, started(details));
        ListView days = (ListView) logs.findViewById(R.id.nolv_dept_mission);
        await(() -> rows(days) == 1);
        assertEquals("整理理财业务档案", text(logs, R.id.tv_task_describe));
        assertEquals(Arrays.asList("2026-11-02", "30%", "3", "整理理财档案"), texts(row(days, 0)));
    }

    @Test
    public void aDepartmentProjectWithoutTasksSaysSo() {
        loginAs("10001", "123456");
        DeptProgressDetailsActivity details = open(DeptProgressDetailsActivity.class,
                new Intent(app, DeptProgressDetailsActivity.class).putExtra("projectDept_id", "2"));
        await(() -> details.findViewById(R.id.ln_ll_nolist).getVisibility() == View.VISIBLE);
        // A value of -1 from rows means the list never got an adapter; only the empty-state view
        // is shown.
        assertEquals(-1, rows((ListView) details.findViewById(R.id.iappd_listview)));
    }

    @Test
    public void projectStatisticsCountAndChartTheProjectsAndOpenTheirDetails() {
        ProjectStatisticsActivity statistics = open(ProjectStatisticsActivity.class, fromWorkMenu("项目统计"));
        ListView bars = (ListView) statistics.findViewById(R.id.iaps_lv);
        await(() -> rows(bars) == 13);
        // 12 projects in progress plus 1 delayed give the 13 bars awaited above.
        assertEquals("12", text(statistics, R.id.iaps_progress_amount));
        assertEquals("1", text(statistics, R.id.iaps_delay_amount));
        // Lets queued layout run so the list has child views and getChildAt returns bars.
        ShadowLooper.idleMainLooper();
        View bar = bars.getChildAt(0).findViewById(R.id.iis_bar_chart);
        assertEquals("XD-01", ((TextView) bars.getChildAt(0).findViewById(R.id.iis_billcode)).getText().toString());
        // The second bar's width must be 30/60 of the first, within one pixel; with integer
        // division, a first bar of 240 pixels gives 120.
        assertEquals(bar.getLayoutParams().width * 30 / 60, bars.getChildAt(1).findViewById(R.id.iis_bar_chart).getLayoutParams().width, 1);

        tap(bars.getChildAt(0).findViewById(R.id.iis_ll_bar_chart));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Tapping a bar shows a popup with exactly four texts: product, progress, deviation and
        // stage.
        assertEquals(Arrays.asList("信贷管理系统", "进度 60%", "偏差 -3", "开发"), Views.texts(popup.getContentView()));

        tap(statistics.findViewById(R.id.iaps_btn_details));
        Intent details = started(statistics);
        // The details button opens project progress with type 2, where the other tests pass type 1
        // or come from the menu.
        assertEquals(2, details.getIntExtra("type", 0));
        ProjectProgressActivity progress = open(ProjectProgressActivity.class, details);
        ListView projects = (ListView) progress.findViewById(R.id.iapp_pullList);
        await(() -> rows(projects) == 10);
        assertEquals("项目统计", text(progress, R.id.head_title));
        // With type 2 the rows add the texts 36 and 92%, and they give the planned range in hours
        // instead of the person-days seen when opened from the menu.
        assertTrue(texts(row(projects, 0)).containsAll(Arrays.asList("36", "92%", "审批节点由5个精简为3个",
                "2026-09-01至2026-12-31（960小时）", "2026-09-03至（22小时）")));
    }
}
