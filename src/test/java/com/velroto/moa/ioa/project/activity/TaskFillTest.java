/*
 * Robolectric tests of the daily-log fill statistics: the per-person list, the date screen that
 * returns a range for result, one person's filled, unfilled and abnormal days, and the people
 * search. The list asks the date screen for a range with request code 101 and reloads when
 * start_date and end_date extras come back. fillListOfFirstNovemberWeek plays that exchange
 * without opening the date screen, giving the fixed range 2026-11-02 to 2026-11-06 that later
 * tests assert against. Dates are set by touching a field on the date screen and then turning its
 * DatePicker.
 */
package com.velroto.moa.ioa.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskFillTest extends ProjectScreens {

    /** Touches a date field, then turns the picker to the date (month 1-12). */
    private static void setDate(TaskSelectDateActivity picker, int field, int year, int month, int day) {
        View edit = picker.findViewById(field);
        // A down and an up event 50 ms apart are sent at (5, 5) inside the field; the month is
        // then passed to DatePicker minus one, because DatePicker counts months from 0.
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
    }

    /** The fill list for 10001 with the range 2026-11-02 to 2026-11-06 chosen, as the date screen returns it. */
    private TaskFillListActivity fillListOfFirstNovemberWeek() {
        loginAs("10001", "123456");
        TaskFillListActivity fill = open(TaskFillListActivity.class, new Intent(app, TaskFillListActivity.class));
        ListView people = (ListView) fill.findViewById(R.id.plv_pullList);
        await(() -> rows(people) == 3);
        tap(fill.findViewById(R.id.ll_choose_time));
        // The result is fed straight back for the intent the list started, with code 0; the wait
        // below shows the list still takes the range from the extras.
        shadowOf(fill).receiveResult(shadowOf(fill).getNextStartedActivityForResult().intent, 0,
                new Intent().putExtra("start_date", "2026-11-02").putExtra("end_date", "2026-11-06"));
        // For that range 张三's filled count becomes 3, which shows that the reload has finished.
        await(() -> texts(row(people, 0)).contains("3"));
        return fill;
    }

    @Test
    public void logFillStatisticsShowEveryoneThisMonthAndForAChosenRange() {
        TaskFillListActivity fill = open(TaskFillListActivity.class, fromWorkMenu("任务填报"));
        ListView people = (ListView) fill.findViewById(R.id.plv_pullList);
        await(() -> rows(people) == 3);
        LocalDate today = LocalDate.now();
        // Opened without a range, the list covers the first of the current month through today.
        assertEquals(today.withDayOfMonth(1) + "至" + today, text(fill, R.id.tv_choose_time));
        assertEquals("任务填报", text(fill, R.id.head_title));
        assertEquals(Arrays.asList("张三", "10001", "综合管理部-主管", "信贷审批流程优化、贷后预警模型、理财产品销售平台、季度档案整理"),
                texts(row(people, 0)).subList(0, 4));
        assertTrue(texts(row(people, 2)).contains("赵六"));

        tap(fill.findViewById(R.id.ll_choose_time));
        ShadowActivity.IntentForResult asked = shadowOf(fill).getNextStartedActivityForResult();
        // The date screen is started for result with request code 101.
        assertEquals(101, asked.requestCode);
        TaskSelectDateActivity picker = open(TaskSelectDateActivity.class, asked.intent);
        setDate(picker, R.id.et_start_date, 2026, 11, 2);
        setDate(picker, R.id.et_end_date, 2026, 11, 6);
        tap(picker.findViewById(R.id.head_image));
        // Tapping head_image on the date screen finishes it.
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are handed back, so this test checks the real
        // exchange and not a hand-built intent.
        shadowOf(fill).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Texts 4 to 6 of a row hold the counts for the range: 3, 1, 1 for 张三 and 1, 4, 0 for the
        // second person.
        await(() -> "2026-11-02至2026-11-06".equals(text(fill, R.id.tv_choose_time))
                && texts(row(people, 0)).subList(4, 7).equals(Arrays.asList("3", "1", "1")));
        assertEquals(Arrays.asList("1", "4", "0"), texts(row(people, 1)).subList(4, 7));
    }

    @Test
    public void aPersonsRowOpensTheirFilledUnfilledAndAbnormalLogs() {
        TaskFillListActivity fill = fillListOfFirstNovemberWeek();
        tap(shown((ListView) fill.findViewById(R.id.plv_pullList), 0));
        TaskCountActivity count = open(TaskCountActivity.class, started(fill));
        // The filled list shows three days for 张三 in that range.
        await(() -> rows((ListView) count.findViewById(R.id.lv_completed)) == 3);
        ListView filled = (ListView) count.findViewById(R.id.lv_completed);
        ListView unfilled = (ListView) count.findViewById(R.id.lv_completed_inco);
        ListView abnormal = (ListView) count.findViewById(R.id.lv_completed_exce);

        assertEquals("张三 2026-11-02至2026-11-06", text(count, R.id.tv_fill_name_time));
        View day = row(filled, 1);
        // Each day row holds an inner list for that day's logs, with the same id lv_completed as
        // the outer list.
        ListView logs = (ListView) day.findViewById(R.id.lv_completed);
        assertEquals("2026-11-03", texts(day).get(0));
        // 2026-11-03 has two logs.
        assertEquals(2, rows(logs));
        assertEquals(Arrays.asList("贷后预警模型", "预警指标梳理", "20%", "2", "整理预警指标清单"), texts(row(logs, 1)));
        assertEquals(1, rows(unfilled));
        // Only 2026-11-06 is left unfilled.
        assertEquals(Arrays.asList("2026-11-06"), texts(row(unfilled, 0)));
        View late = row(abnormal, 0);
        // The abnormal day is 2026-11-04, with the log at 40 percent and 8 hours.
        assertEquals("2026-11-04", texts(late).get(0));
        assertEquals(Arrays.asList("信贷审批流程优化", "审批规则配置", "40%", "8", "联调审批接口"),
                texts(row((ListView) late.findViewById(R.id.lv_completed), 0)));
        tap(count.findViewById(R.id.tab_3));
        // The tapped third tab turns its text blue.
        assertEquals(count.getResources().getColor(R.color.font_blue),
                ((android.widget.TextView) count.findViewById(R.id.tab_3)).getCurrentTextColor());
    }

    @Test
    public void searchFindsPeopleByNameCodeOrDepartment() {
        TaskFillListActivity fill = fillListOfFirstNovemberWeek();
        tap(fill.findViewById(R.id.head_image));
        TaskFillSearchActivity search = open(TaskFillSearchActivity.class, started(fill));
        ListView found = (ListView) search.findViewById(R.id.pblv_search);

        tap(search.findViewById(R.id.head_search));
        // An empty query is refused with a toast.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.head_input)).setText("财务");
        tap(search.findViewById(R.id.head_search));
        // "财务" matches the department text of exactly one person.
        await(() -> rows(found) == 1);
        assertEquals(Arrays.asList("赵六", "10004", "财务部-会计", "信贷审批流程优化、理财产品销售平台、年度审计配合", "1", "4", "0"),
                texts(row(found, 0)));
        ((EditText) search.findViewById(R.id.head_input)).setText("无此人");
        tap(search.findViewById(R.id.head_search));
        // With no match the list counts 0 rows rather than -1, so it keeps its adapter, and the
        // no-data text shows.
        await(() -> rows(found) == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_no_data).getVisibility());
    }

    @Test
    public void theDateRangeIsResetToTheSearchRangeAndPutInOrder() {
        TaskSelectDateActivity picker = open(TaskSelectDateActivity.class, new Intent(app, TaskSelectDateActivity.class)
                .putExtra("start_date", "2026-11-02").putExtra("end_date", "2026-11-06").putExtra("isExpire", 1)
                .putExtra("search_start_date", "2026-12-01").putExtra("search_end_date", "2026-12-10"));
        // The passed start_date is shown until reset is tapped.
        assertEquals("2026-11-02", text(picker, R.id.et_start_date));

        tap(picker.findViewById(R.id.btn_reset));
        // Reset replaces the range with the search_start_date and search_end_date extras.
        assertEquals("2026-12-01", text(picker, R.id.et_start_date));
        assertEquals("2026-12-10", text(picker, R.id.et_end_date));
        setDate(picker, R.id.et_start_date, 2026, 12, 8);
        // The end is set before the start (start 12-08, end 12-03); on finish the result puts them
        // in order, start 2026-12-03 and end 2026-12-08.
        setDate(picker, R.id.et_end_date, 2026, 12, 3);
        tap(picker.findViewById(R.id.head_image));

        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("2026-12-03", chosen.getStringExtra("start_date"));
        assertEquals("2026-12-08", chosen.getStringExtra("end_date"));
    }
}
