/*
 * Robolectric tests of task administration: a ViewPager with a project-task page and a
 * department-task page, the feedback dialog a task row opens, the daily-log screens a row leads
 * to, the push notification that opens the screen, and recreation. Feedback always goes the same
 * way: feedbackOn opens the dialog, pick turns one wheel at a time, the note is typed, then submit
 * is tapped. Its effect is checked on both sides: the saved row in the server's pms_dailies table,
 * found by todaysLog, and the row's texts after the list reloads. Most tests log in as 10001, who
 * has both kinds of task; 10003 has only department tasks.
 */
package com.velroto.moa.ioa.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.fragment.DeptTaskFragment;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class TaskAdministerTest extends ProjectScreens {

    /**
     * Taken once when the class loads; LocalDate.toString gives the ISO yyyy-MM-dd text that saved
     * logs hold in daily_dailyDate and that the log rows show.
     */
    private static final String TODAY = LocalDate.now().toString();

    private TaskAdministerActivity openTasks(String user, String password) {
        loginAs(user, password);
        // The head_title extra supplies the title text that the menu entry would otherwise pass.
        return open(TaskAdministerActivity.class, new Intent(app, TaskAdministerActivity.class).putExtra("head_title", "任务管理"));
    }

    private static ListView projectTasks(TaskAdministerActivity tasks) {
        return (ListView) tasks.findViewById(R.id.iftp_pullList);
    }

    /**
     * Both lists are looked up through the activity. One test counts both without switching tabs,
     * so the views of both pages exist at the same time.
     */
    private static ListView deptTasks(TaskAdministerActivity tasks) {
        return (ListView) tasks.findViewById(R.id.iftd_pullList);
    }


    /** Taps the row's feedback button: the feedback dialog it opens. */
    private static Dialog feedbackOn(View row, int button) {
        // The dialog is read as the latest one shown, so nothing else may open a dialog between
        // this tap and the read.
        tap(row.findViewById(button));
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a wheel of the feedback dialog, turns it to the position and confirms. */
    private static void pick(Dialog feedback, int choice, int position) {
        // Each wheel is a dialog of its own, opened from a row of the feedback dialog.
        tap(feedback.findViewById(choice));
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.idbsc_wheelView)).setSeletion(position);
        // Idling after setting the position lets the wheel's selection take effect before
        // idbsc_sure is tapped.
        ShadowLooper.idleMainLooper();
        tap(wheel.findViewById(R.id.idbsc_sure));
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Map<String, Object> todaysLog(String url, String taskId) {
        // Returns the first log of that task that is dated today and has a matching url field, or
        // null when there is none; the refusal test relies on the null.
        for (Map<String, Object> log : server.db.where("pms_dailies", "task_id", taskId)) {
            if (url.equals(log.get("url")) && TODAY.equals(log.get("daily_dailyDate"))) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void taskAdministrationShowsMyProjectAndDepartmentTasks() {
        TaskAdministerActivity tasks = open(TaskAdministerActivity.class, fromWorkMenu("任务管理"));
        // The first page holds three project tasks.
        await(() -> rows(projectTasks(tasks)) == 3);

        assertEquals("任务管理", text(tasks, R.id.head_title));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.iata_re).getVisibility());
        View first = row(projectTasks(tasks), 0);
        assertTrue(texts(first).containsAll(Arrays.asList("信贷审批流程优化", "开发", "审批规则配置", "40%",
                "2026-10-08至2026-11-20（120小时）", "2026-10-09至（22小时）", "按新的审批规则改造审批流")));
        // A task row here shows its feedback area and hides its status icon; the feedback test
        // below finds that icon visible once a feedback has been saved.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iita_re_feedback).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iita_icon_status).getVisibility());

        tap(tasks.findViewById(R.id.iata_tab_2));
        // Tapping the second tab moves the pager to page 1, where the single department task is.
        assertEquals(1, ((ViewPager) tasks.findViewById(R.id.iata_vp)).getCurrentItem());
        assertEquals(1, rows(deptTasks(tasks)));
        assertTrue(texts(row(deptTasks(tasks), 0)).containsAll(Arrays.asList("季度档案整理", "整理信贷业务档案", "王五", "50%")));
    }

    @Test
    public void aPushMessageOpensTaskAdministration() throws Exception {
        loginAs("10001", "123456");
        // Static fields outlive a single Robolectric test, so PushUtil's nm is set to null through
        // reflection before the broadcast.
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        nm.set(null, null);
        // The broadcast is limited to the app's own package and carries the package name as a
        // category, so the app's receiver for received JPush messages can match it.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
        message.addCategory(app.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "您有新的项目任务");
        // The receiver reads this JSON extra; accept_code is the code of the logged-in user,
        // 10001.
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_code\":\"20301\",\"accept_code\":\"10001\",\"order_id\":\"1\"}");
        app.sendBroadcast(message);
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent of the first notification posted is unwrapped through its shadow to
        // read the intent it would start.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TaskAdministerActivity.class.getName(), opens.getComponent().getClassName());
        TaskAdministerActivity tasks = open(TaskAdministerActivity.class, opens);
        // Opened from the notification, both pages load: three project tasks and one department
        // task.
        await(() -> rows(projectTasks(tasks)) == 3 && rows(deptTasks(tasks)) == 1);
    }

    @Test
    public void feedbackOnAProjectTaskSavesTodaysLogShownInItsDailyLogs() {
        TaskAdministerActivity tasks = openTasks("10001", "123456");
        await(() -> rows(projectTasks(tasks)) == 3);
        ListView list = projectTasks(tasks);
        Dialog feedback = feedbackOn(shown(list, 0), R.id.iita_btn_feedback);
        // The dialog opens filled from the task: 40 percent, 8 hours and the last note.
        assertEquals("40", shown(feedback, R.id.idf_tv_percent));
        assertEquals("8", shown(feedback, R.id.idf_tv_time));
        assertEquals("联调审批接口", shown(feedback, R.id.idf_et_task_explain));

        // Percent position 20 shows 60, and time position 3 shows 4 hours. In the validation test
        // position 0 shows 0 percent and 1 hour, so on the time wheel the hours are the position
        // plus one.
        pick(feedback, R.id.idf_re_percent, 20);
        pick(feedback, R.id.idf_re_time, 3);
        assertEquals("60", shown(feedback, R.id.idf_tv_percent));
        assertEquals("4", shown(feedback, R.id.idf_tv_time));
        ((EditText) feedback.findViewById(R.id.idf_et_task_explain)).setText("完成审批规则配置");
        tap(feedback.findViewById(R.id.idf_btn_submit));
        // The test waits for the dialog to close after submit, then reads the saved log and the
        // reloaded row.
        await(() -> !feedback.isShowing());

        // The project task's log has url "1"; the department test looks up url "2" for the same
        // task id 1.
        Map<String, Object> log = todaysLog("1", "1");
        assertEquals("60", log.get("daily_execution"));
        assertEquals("4", log.get("daily_hour"));
        assertEquals("完成审批规则配置", log.get("daily_remarks"));
        // The row is built again from the reloaded adapter, now at 60 percent with the status icon
        // shown.
        View updated = row(list, 0);
        assertTrue(texts(updated).contains("60%"));
        assertEquals(View.VISIBLE, updated.findViewById(R.id.iita_icon_status).getVisibility());

        updated.performClick();
        DaliyManagerActivity logs = open(DaliyManagerActivity.class, started(tasks));
        ListView days = (ListView) logs.findViewById(R.id.nolv_mission);
        // The new log makes four days, and the first row holds today's log.
        await(() -> rows(days) == 4);
        assertEquals("审批规则配置", text(logs, R.id.tv_function_modular));
        // The deviation on the log screen is drawn red.
        assertEquals(logs.getResources().getColor(R.color.font_red),
                ((TextView) logs.findViewById(R.id.tv_progress_deviation)).getCurrentTextColor());
        assertEquals(Arrays.asList(TODAY, "60%", "4", "完成审批规则配置"), texts(row(days, 0)));
    }

    @Test
    public void feedbackOnADepartmentTaskSavesADepartmentLog() {
        TaskAdministerActivity tasks = openTasks("10001", "123456");
        await(() -> rows(deptTasks(tasks)) == 1);
        tap(tasks.findViewById(R.id.iata_tab_2));
        ListView list = deptTasks(tasks);
        Dialog feedback = feedbackOn(shown(list, 0), R.id.iitd_btn_feedback);
        // No hours are picked here, yet the saved log has 4 hours, so for this department task the
        // dialog's time already held 4 when it opened.
        pick(feedback, R.id.idf_re_percent, 10);
        ((EditText) feedback.findViewById(R.id.idf_et_task_explain)).setText("信贷档案装盒");
        tap(feedback.findViewById(R.id.idf_btn_submit));
        await(() -> !feedback.isShowing());

        // The task id 1 is the same as in the project test, and only the url "2" tells the
        // department log apart.
        assertEquals("60", todaysLog("2", "1").get("daily_execution"));
        assertEquals("4", todaysLog("2", "1").get("daily_hour"));
        row(list, 0).performClick();
        DeptDaliyManagerActivity logs = open(DeptDaliyManagerActivity.class, started(tasks));
        ListView days = (ListView) logs.findViewById(R.id.nolv_dept_mission);
        // The department log list shows today's log above the earlier one, two days in all.
        await(() -> rows(days) == 2);
        assertEquals("季度档案整理", text(logs, R.id.tv_task_title));
        assertEquals("整理信贷业务档案", text(logs, R.id.tv_task_describe));
        assertEquals(Arrays.asList(TODAY, "60%", "4", "信贷档案装盒"), texts(row(days, 0)));
    }

    @Test
    public void feedbackNeedsProgressHoursAndANote() {
        TaskAdministerActivity tasks = openTasks("10001", "123456");
        await(() -> rows(projectTasks(tasks)) == 3);
        ListView list = projectTasks(tasks);
        // The third task opens without percent or hours filled in, so each missing field gets
        // reported in turn.
        Dialog feedback = feedbackOn(shown(list, 2), R.id.iita_btn_feedback);

        tap(feedback.findViewById(R.id.idf_btn_submit));
        // Fields are checked in the order percent, hours, note; each submit reports only the first
        // one missing, and the dialog stays open.
        assertEquals("请选择任务完成情况！", ShadowToast.getTextOfLatestToast());
        pick(feedback, R.id.idf_re_percent, 0);
        tap(feedback.findViewById(R.id.idf_btn_submit));
        assertEquals("请选择任务工时！", ShadowToast.getTextOfLatestToast());
        pick(feedback, R.id.idf_re_time, 0);
        tap(feedback.findViewById(R.id.idf_btn_submit));
        assertEquals("请填写任务说明！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", shown(feedback, R.id.idf_tv_percent));
        assertEquals("1", shown(feedback, R.id.idf_tv_time));
        assertTrue(feedback.isShowing());
        // None of the refused submits reached the server.
        assertFalse(server.log.contains("pms/saveDaily.do"));
    }

    @Test
    public void theServerRefusesFeedbackOnAFinishedTask() {
        TaskAdministerActivity tasks = openTasks("10001", "123456");
        await(() -> rows(projectTasks(tasks)) == 3);
        ListView list = projectTasks(tasks);
        Dialog feedback = feedbackOn(shown(list, 0), R.id.iita_btn_feedback);
        // The task's state changes on the server after the dialog has opened, so the prefilled
        // dialog is submitted unchanged and the test covers the server's refusal.
        server.db.find("pms_tasks", "task_id", "1").put("state", "3");

        tap(feedback.findViewById(R.id.idf_btn_submit));
        // The refusal text comes from the server and is shown as a toast.
        await(() -> "任务已完成，不能再反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isShowing());
        // Nothing was saved, and the row still shows the old 40 percent.
        assertEquals(null, todaysLog("1", "1"));
        assertTrue(texts(row(list, 0)).contains("40%"));
    }

    @Test
    public void aTaskWithoutLogsShowsThatThereAreNone() {
        TaskAdministerActivity tasks = openTasks("10001", "123456");
        await(() -> rows(projectTasks(tasks)) == 3);
        row(projectTasks(tasks), 2).performClick();
        DaliyManagerActivity logs = open(DaliyManagerActivity.class, started(tasks));

        // With no logs the empty view rl_zanwu shows and the scroll view sl_view is hidden, while
        // the task name still loads.
        await(() -> logs.findViewById(R.id.rl_zanwu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, logs.findViewById(R.id.sl_view).getVisibility());
        assertEquals("销售渠道调研", text(logs, R.id.tv_function_modular));
    }

    @Test
    public void withOnlyDepartmentTasksThereAreNoTabs() {
        TaskAdministerActivity tasks = openTasks("10003", "654321");
        ViewPager pages = (ViewPager) tasks.findViewById(R.id.iata_vp);
        await(() -> pages.getAdapter() != null);

        // With only department tasks the pager holds one page, the department fragment, and the
        // tab bar iata_re is hidden.
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(((TaskAdministerActivity.myPagerAdapter) pages.getAdapter()).getItem(0) instanceof DeptTaskFragment);
        assertEquals(View.GONE, tasks.findViewById(R.id.iata_re).getVisibility());
        await(() -> rows(deptTasks(tasks)) == 1);
    }

    @Test
    public void aReCreatedTaskAdministrationStartsAfreshWithItsLists() {
        loginAs("10001", "123456");
        ActivityController<TaskAdministerActivity> controller = Robolectric.buildActivity(TaskAdministerActivity.class,
                new Intent(app, TaskAdministerActivity.class).putExtra("head_title", "任务管理")).setup();
        await(() -> rows(projectTasks(controller.get())) == 3);
        // The second tab is selected before recreation, so the test can show that the new screen
        // does not carry that choice over.
        tap(controller.get().findViewById(R.id.iata_tab_2));

        // recreate makes a new activity instance that controller.get returns, so the lists are
        // looked up again.
        controller.recreate();
        TaskAdministerActivity again = controller.get();
        await(() -> rows(projectTasks(again)) == 3 && rows(deptTasks(again)) == 1);
        assertEquals("任务管理", text(again, R.id.head_title));
        tap(again.findViewById(R.id.iata_tab_2));
        Animation slide = again.findViewById(R.id.iata_cursors).getAnimation();
        // initialize fixes the animation's start and end values before a transformation is asked
        // for; the zero sizes only affect values given relative to a view or its parent.
        slide.initialize(0, 0, 0, 0);
        Transformation from = new Transformation();
        // The transformation is read at the animation's own start time, giving where the cursor
        // begins.
        slide.getTransformation(slide.getStartTime(), from);
        float[] matrix = new float[9];
        from.getMatrix().getValues(matrix);
        // A start translation of 0, within half a pixel, means the cursor leaves from the first
        // tab, as on a freshly created screen.
        assertEquals("the cursor slides from the first tab", 0f, matrix[Matrix.MTRANS_X], 0.5f);
    }
}
