/*
 * Checks the main screen's tabs for a logged-in user. It covers the home lists and badges, the
 * foldable home header under drags, paging of waiting tasks, the office and business menus, a
 * field-staff account and the update dialog. openMain builds MainActivity from the intent that
 * loginAs returns and idles the main looper. fragment and child then find fragments by type in the
 * activity's or a fragment's manager, returning null until they exist. rows returns -1 while a
 * list has no adapter, so an await on an exact count keeps waiting instead of failing. slowDrag
 * and drag feed touch sequences to views for the scrolling tests.
 */
package com.velroto.moa.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.customermanager.activity.CustomerManagerActivity;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.NoticeActivity;
import com.velroto.moa.homefragment.fragment.WaitAssignmentFragment;
import com.velroto.moa.homefragment.fragment.WithMeFragment;
import com.velroto.moa.ioa.project.activity.ProjectProgressActivity;
import com.velroto.moa.util.widget.ScrollableLayout;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Backend {

    private MainActivity main;

    private void openMain(String user, String password) {
        Intent intent = loginAs(user, password);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work posted during setup before the first fragment lookup.
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ListView listOf(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.ioa_activity_task_list_content_view);
    }

    private static int rows(ListView list) {
        // -1 keeps "no adapter yet" apart from an empty list, which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Reads the wait-count text of the menu item at an adapter position; a hidden count view gives
     * an empty string.
     */
    private static String badge(RecyclerView menu, int slot) {
        RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(slot);
        TextView count = (TextView) holder.itemView.findViewById(R.id.tv_wait_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The row of an expandable menu list whose name is the given text. */
    private static View menuRow(ListView list, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found and null
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = Views.withText(list.getChildAt(i), name);
            if (label != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsNoticesBadgesApprovalsAndWaitingTasks() {
        openMain("10001", "123456");
        HomeFragment home = fragment(HomeFragment.class);
        WithMeFragment withMe = child(home, WithMeFragment.class);
        WaitAssignmentFragment waiting = child(home, WaitAssignmentFragment.class);

        // The two lists and the notice are awaited together because each depends on its own reply.
        await(() -> rows(listOf(withMe)) == 3 && rows(listOf(waiting)) == 10
                && Views.texts(home.getView()).contains("关于年终考勤统计的通知"));

        assertTrue(Views.texts(listOf(withMe).getAdapter().getView(0, null, listOf(withMe))).contains("请假申请"));
        assertEquals("13", ((TextView) home.getView().findViewById(R.id.tv_wait_assign_count)).getText().toString());
        ViewPager menuPager = (ViewPager) home.getView().findViewById(R.id.main_home_entrance_vp);
        RecyclerView firstPage = (RecyclerView) menuPager.getChildAt(0).findViewById(R.id.recyclerview);
        assertEquals("2", badge(firstPage, 0)); // the read-only transfer is not counted
        // Slot 5 also shows 2, while slot 1 has no visible count.
        assertEquals("2", badge(firstPage, 5));
        assertEquals("", badge(firstPage, 1));

        View notice = Views.withText(home.getView(), "关于年终考勤统计的通知");
        ((View) notice.getParent()).performClick();
        // The click went to the notice label's parent; the started NoticeActivity gets a url
        // ending with the notice page and its id.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("resources/notice.html?notice_id=1"));
    }

    /** A finger at the middle of the view moving up or down 2 px at a time, then lifted. */
    private static void slowDrag(View view, float fromY, float toY) {
        // The step count is half the distance in pixels, so each step moves about 2 px; a 300 px
        // drag takes 150 steps. Idling a second afterwards lets any fling or posted scroll settle
        // before the assertions.
        float x = view.getWidth() / 2f;
        drag(view, x, fromY, x, toY, (int) Math.abs(toY - fromY) / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDragThatFoldsTheHomeHeaderIsNeverATap() {
        openMain("10001", "123456");
        HomeFragment home = fragment(HomeFragment.class);
        ListView list = listOf(child(home, WithMeFragment.class));
        // the home tab asks for its lists' first pages twice (shown and resumed)
        answeredTwice("ioa/getApproveIndexList.do", () -> rows(list) == 3);
        ScrollableLayout page = (ScrollableLayout) home.getView().findViewById(R.id.myfloatscrollView);
        ViewPager pages = (ViewPager) home.getView().findViewById(R.id.vPager);
        // head is the header's height, the scroll distance that folds it away. slop is how far a
        // finger must move before it counts as a drag, so each drag goes slop plus head plus a
        // margin. bottom is 10 px above the parent's bottom, measured from the page's top.
        int head = page.getChildAt(0).getHeight();
        int slop = ViewConfiguration.get(main).getScaledTouchSlop();
        float bottom = ((View) page.getParent()).getHeight() - page.getTop() - 10;

        // up, lifted a little past the point where the header has folded away
        slowDrag(page, bottom, bottom - slop - head - 10);
        // Fully folded means scrollY equals head; the lift may neither start an activity nor
        // change the page.
        assertEquals(head, page.getScrollY());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, pages.getCurrentItem());

        // down from the list's top row, lifted a little past the point where the header is back
        int[] at = new int[2], pageAt = new int[2];
        list.getLocationInWindow(at);
        page.getLocationInWindow(pageAt);
        // The start point is 10 px into the list's first row, in the page's coordinates, found by
        // subtracting the two window positions.
        float top = at[1] - pageAt[1] + 10;
        slowDrag(page, top, top + slop + head + 10);
        assertEquals(0, page.getScrollY());
        assertNull(shadowOf(main).getNextStartedActivity());

        // up, going on well past the fold: the list scrolls on
        int rowTop = list.getChildAt(0).getTop();
        // This drag goes 50 px further than the folding one, and the extra movement must scroll
        // the list, moving its first row up by more than slop.
        slowDrag(page, bottom, bottom - slop - head - 60);
        assertTrue(list.getChildAt(0).getTop() < rowTop - slop);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void waitingTasksLoadTheNextPageWhenPulledUp() {
        openMain("10001", "123456");
        HomeFragment home = fragment(HomeFragment.class);
        tap(home.getView().findViewById(R.id.tab_2));
        WaitAssignmentFragment waiting = child(home, WaitAssignmentFragment.class);
        ListView list = listOf(waiting);
        // Ten rows is the first page of waiting tasks.
        answeredTwice("ioa/taskIndexListSearch.do", () -> rows(list) == 10);
        // Selecting row 9, the last one loaded, brings the list to its end before the pull.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();

        View pull = waiting.getView().findViewById(R.id.ioa_activity_task_list_refresh_view);
        // The drag starts 5 px above the bottom of the refresh view, at its horizontal middle.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);

        // The next page adds three rows, 13 in all, fetched through the same request.
        await(() -> rows(list) == 13);
        assertTrue(server.log.contains("ioa/taskIndexListSearch.do"));
    }

    @Test
    public void workTabShowsTheOfficeMenuAndOpensAChildScreen() {
        openMain("10001", "123456");
        tap(main.findViewById(R.id.rl_work_layout));
        await(() -> fragment(WorkFragment.class) != null);
        WorkFragment work = fragment(WorkFragment.class);
        ListView menu = (ListView) work.getView().findViewById(R.id.lv_work);
        // The office menu has four parent rows, and the excluded entry is not among them.
        await(() -> rows(menu) == 4);
        assertFalse(Views.texts(menu).contains("行政服务"));

        // Tapping a parent's header expands it; after idling, the child entry exists and its
        // parent view is clicked. The intent carries the child's title and type 1.
        tap(menuRow(menu, "项目管理").findViewById(R.id.rl_business_new));
        ShadowLooper.idleMainLooper();
        View child = Views.withText(menu, "项目进度");
        assertNotNull(child);
        ((View) child.getParent()).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectProgressActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("项目进度", opened.getStringExtra("head_title"));
        assertEquals(1, opened.getIntExtra("type", 0));
    }

    /** On a landscape screen, where the open office menus scroll out of sight and back. */
    @Test
    public void openWorkMenusListOnlyTheirOwnShownChildrenAfterAScroll() {
        Intent intent = loginAs("10001", "123456");
        // The qualifier is set before the activity is built, so the menu is laid out in landscape,
        // where open menus can scroll out of sight.
        RuntimeEnvironment.setQualifiers("+land");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        tap(main.findViewById(R.id.rl_work_layout));
        await(() -> fragment(WorkFragment.class) != null);
        ListView menu = (ListView) fragment(WorkFragment.class).getView().findViewById(R.id.lv_work);
        await(() -> rows(menu) == 4);
        // Parents 0, 1 and 3 are expanded, then three full-height drags each way take the rows off
        // screen and back.
        for (int parent : new int[] {0, 1, 3}) {
            tap(shown(menu, parent).findViewById(R.id.rl_business_new));
        }
        for (int i = 0; i < 3; i++) {
            slowDrag(menu, menu.getHeight() - 10, 10);
        }
        for (int i = 0; i < 3; i++) {
            slowDrag(menu, 10, menu.getHeight() - 10);
        }

        // Each open parent must list exactly its own children afterwards, in order, with nothing
        // carried over from another row.
        assertEquals(Arrays.asList("项目进度", "任务管理", "部门进度", "项目统计", "任务填报"),
                Views.texts(shown(menu, 0).findViewById(R.id.lv_business_new_son)));
        assertEquals(Arrays.asList("员工管理"), Views.texts(shown(menu, 1).findViewById(R.id.lv_business_new_son)));
        assertEquals(Arrays.asList("问卷列表", "满意度评分", "团队满意度", "部门满意度"),
                Views.texts(shown(menu, 3).findViewById(R.id.lv_business_new_son)));
    }

    @Test
    public void businessTabShowsTheBusinessMenuAndOpensAChildScreen() {
        openMain("10001", "123456");
        tap(main.findViewById(R.id.rl_contacts_layout));
        await(() -> fragment(NewBusinessFragment.class) != null);
        NewBusinessFragment business = fragment(NewBusinessFragment.class);
        ListView menu = (ListView) business.getView().findViewById(R.id.lv_new_business);
        // The business menu has seven parent rows, and the disabled entry is not among them.
        await(() -> rows(menu) == 7);
        assertFalse(Views.texts(menu).contains("停用菜单"));

        tap(menuRow(menu, "客户管理").findViewById(R.id.rl_business_new));
        ShadowLooper.idleMainLooper();
        ((View) Views.withText(menu, "我的客户").getParent()).performClick();

        // The child entry's parent view was clicked, so CustomerManagerActivity opens.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerManagerActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void fieldStaffKeepTheHomeTabAndSeeNoTaskPage() {
        // For this account, tapping the work tab leaves the main pager on page 0, and the home
        // pager has a single page.
        openMain("10002", "123456");
        HomeFragment home = fragment(HomeFragment.class);
        tap(main.findViewById(R.id.rl_work_layout));
        ShadowLooper.idleMainLooper();

        ViewPager tabs = (ViewPager) main.findViewById(R.id.vPager);
        assertEquals(0, tabs.getCurrentItem());
        ViewPager pages = (ViewPager) home.getView().findViewById(R.id.vPager);
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void aNewerVersionIsOffered() {
        // The version row is changed before login, so the check at start sees the new code and
        // name; the dialog is awaited by its release-note text.
        server.db.table("app_version").get(0).put("version_code", 81);
        server.db.table("app_version").get(0).put("version_name", "1.16.26");
        openMain("10001", "123456");

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修复已知问题"));
    }
}
