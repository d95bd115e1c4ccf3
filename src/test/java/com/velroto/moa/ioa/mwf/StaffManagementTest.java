/*
 * Exercises the staff screens end to end against the test backend. The tests cover the staff list
 * with its three charts and its region and department filter, the search screen and the profile a
 * search result opens. Each test builds activities through Robolectric and waits with await until
 * the data has filled the views. The asserts check list rows, chart numbers, entry counts and the
 * server log. Rows are read by having each adapter build them, so checks do not depend on layout.
 * count reports -1 until an adapter is set, and pick picks a row by its text the way a user's tap
 * would.
 */
package com.velroto.moa.ioa.mwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.WorkFragment;
import com.velroto.moa.ioa.mwf.activity.StaffInfoActivity;
import com.velroto.moa.ioa.mwf.activity.StaffManagementActivity;
import com.velroto.moa.ioa.mwf.activity.StaffManagementSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffManagementTest extends Backend {

    /** The texts of every row of a list, rows built by its adapter. */
    private static List<String> rows(ListView list) {
        // The adapter is rechecked on every turn, so a list without one gives an empty result; all
        // texts of all rows go into one flat list, so containsAll checks names and states
        // regardless of row.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(Views.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }


    private static int count(ListView list) {
        // -1 keeps a list with no adapter yet apart from a loaded but empty one, which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void pick(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Views.withText(row, name) != null) {
                tap(list);
                // The item click listener gets the built row, position i and i as the id, not the
                // adapter's item id; idling the main looper then runs what the click posted.
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row holds that text, so a missing name fails the test instead of
        // passing silently.
        throw new AssertionError("no row " + name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    @Test
    public void officeMenuOpensTheStaffListAndTheFilterNarrowsListAndCharts() {
        Intent opened = workMenu("10001", "123456", "人员管理", "员工管理").get(0);
        assertEquals(StaffManagementActivity.class.getName(), opened.getComponent().getClassName());
        StaffManagementActivity staff = Robolectric.buildActivity(StaffManagementActivity.class, opened).setup().get();
        ListView list = (ListView) staff.findViewById(R.id.ifp_pullList);
        // Waiting on both the row count and a chart number keeps the asserts below from reading
        // either before it is filled.
        await(() -> count(list) == 10 && "7".equals(text(staff, R.id.chart3_number)));
        assertEquals("10", text(staff, R.id.chart1_number));
        assertTrue(rows(list).containsAll(List.of("陈晨", "正式", "综合一组", "安然", "离职")));
        assertEquals("运营中心及下级部门总人数", text(staff, R.id.chart1_title));
        // Runs of whitespace collapse to one space, so the label matches however its text is
        // spaced or broken.
        assertEquals("试用 2", text(staff, R.id.chart1_tv1).replaceAll("\\s+", " "));
        assertEquals(3, ((BarChart) staff.findViewById(R.id.chart1)).getData().getEntryCount());
        assertEquals(5, ((PieChart) staff.findViewById(R.id.chart2)).getData().getEntryCount());

        tap(staff.findViewById(R.id.ias_screen));
        Dialog filter = ShadowDialog.getLatestDialog();
        AdapterView<?> regions = (AdapterView<?>) filter.findViewById(R.id.idss_gv);
        // The region grid is read at index 1 as shown, and 华北区 is tapped inside that cell.
        tap(Views.withText(shown(regions, 1), "华北区"));
        pick((AdapterView<?>) filter.findViewById(R.id.idss_nsl2), "外勤服务部");
        tap(filter.findViewById(R.id.idss_sure));
        // After the filter the list, the total and the third chart all change, from 10 and 7 down
        // to 3 and 2, and the bar chart keeps a single entry.
        await(() -> count(list) == 3 && "3".equals(text(staff, R.id.chart1_number)) && "2".equals(text(staff, R.id.chart3_number)));
        assertTrue(rows(list).containsAll(List.of("李四", "周杰", "安然")));
        assertEquals("华北区", text(staff, R.id.ias_screen1));
        assertEquals("外勤服务部", text(staff, R.id.ias_screen2));
        // The chart title follows the chosen department instead of 运营中心.
        assertEquals("外勤服务部及下级部门总人数", text(staff, R.id.chart1_title));
        assertEquals(1, ((BarChart) staff.findViewById(R.id.chart1)).getData().getEntryCount());
    }

    @Test
    public void searchFindsAPersonWhoseProfileShowsContractsChangesAndStates() {
        loginAs("10001", "123456");
        // The staff screen is built without an intent, after a login alone, and the search screen
        // is reached through its header button.
        StaffManagementActivity staff = Robolectric.buildActivity(StaffManagementActivity.class).setup().get();
        tap(staff.findViewById(R.id.head_ohter_btn));
        Intent opened = shadowOf(staff).getNextStartedActivity();
        StaffManagementSearchActivity search = Robolectric.buildActivity(StaffManagementSearchActivity.class, opened).setup().get();
        ListView found = (ListView) search.findViewById(R.id.iass_pullList);
        ((EditText) search.findViewById(R.id.head_input)).setText("10005");
        tap(search.findViewById(R.id.head_search));
        await(() -> count(found) == 1);
        assertTrue(rows(found).contains("陈晨"));

        tap(shown(found, 0));
        opened = shadowOf(search).getNextStartedActivity();
        // Searching by 10005 finds 陈晨, but the profile intent carries personnel_id "105", not the
        // number that was searched.
        assertEquals("105", opened.getStringExtra("personnel_id"));
        StaffInfoActivity info = Robolectric.buildActivity(StaffInfoActivity.class, opened).setup().get();
        // The profile is read only after the title and all three lists, job changes, contracts and
        // reshuffles, each hold two rows.
        await(() -> "陈晨".equals(text(info, R.id.head_title)) && count((ListView) info.findViewById(R.id.lv_change_job)) == 2
                && count((ListView) info.findViewById(R.id.lv_contract_info)) == 2 && count((ListView) info.findViewById(R.id.lv_reshuffle)) == 2);
        assertEquals("综合一组", text(info, R.id.tv_department));
        assertEquals("正式", text(info, R.id.tv_state));
        assertEquals("13800000105", text(info, R.id.tv_phone));
        assertTrue(rows((ListView) info.findViewById(R.id.lv_contract_info)).contains("HT-2024-0105"));
        assertTrue(rows((ListView) info.findViewById(R.id.lv_reshuffle)).contains("年度考核优秀"));
        assertTrue(rows((ListView) info.findViewById(R.id.lv_change_job)).contains("转正"));

        // a leaver's state shows the day they left, also when a later tab opens first
        StaffInfoActivity leaver = Robolectric.buildActivity(StaffInfoActivity.class,
                new Intent(app, StaffInfoActivity.class).putExtra("personnel_id", "109").putExtra("tab_id", 2)).setup().get();
        await(() -> "离职(2025-06-30)".equals(text(leaver, R.id.tv_state)));
    }

    @Test
    public void anEmptySearchIsRefusedAndNoMatchShowsTheTip() {
        loginAs("10001", "123456");
        StaffManagementSearchActivity search = Robolectric.buildActivity(StaffManagementSearchActivity.class).setup().get();
        tap(search.findViewById(R.id.head_search));
        assertEquals("请输入查询条件！", ShadowToast.getTextOfLatestToast());
        // The empty search is refused before any request, so the server log never shows
        // findPersonnelList.do.
        assertTrue(server.log.stream().noneMatch(p -> p.equals("ioa/findPersonnelList.do")));

        ((EditText) search.findViewById(R.id.head_input)).setText("不存在");
        tap(search.findViewById(R.id.head_search));
        // When nothing matches, the refresh view is hidden and the tip view is shown in its place.
        await(() -> search.findViewById(R.id.iass_refresh_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.iass_tv_tip_info).getVisibility());
    }
}
