/*
 * Robolectric tests that reach the task hub (NewTaskListActivity) from the main screen's quick
 * menu, its centre button and the centre button's menu. They check each tab's list against the
 * fake backend's rows, covering row counts, pull-up paging, the all-tasks check box and the type
 * drop-down. They also check which chat or input screen a row or button starts, with which extras,
 * and that the task search lists and pages results. Every test sets the hub field before calling
 * pageOf or listOf, because both read that field.
 */
package com.velroto.moa.ioa.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.ioa.task.fragment.CreateFragment;
import com.velroto.moa.ioa.task.fragment.IsAssignFragment;
import com.velroto.moa.ioa.task.fragment.NeedFeedbackFragment;
import com.velroto.moa.search.activity.TaskListSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The task hub: its three tabs with their filters and paging, and the task search. */
@RunWith(RobolectricTestRunner.class)
public class TaskHubTest extends Backend {

    /** Opens the activity that the given one has just started, with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so this must run after
        // the tap that starts the screen, and each started intent can be read only once; with none
        // queued the next line fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent hands its extras to the new activity; setup drives it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static int rows(ListView list) {
        // The value -1 tells "no list or no adapter yet" apart from an empty adapter's 0; the
        // search test relies on that before any search. The count is that of whatever adapter
        // getAdapter returns, so if the list has header or footer views they are counted too.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }


    /** Taps the entry of the latest drop-down list that shows the text. */
    void pick(int listId, String text) {
        // Expects a drop-down to have just been opened; the list is looked up inside the newest
        // popup only.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh with getView rather than read from laid-out children, so
            // entries scrolled out of view can still be matched; any text in the row containing
            // the target counts.
            if (Views.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no entry matches, and the message names the missing text.
        throw new AssertionError("no " + text);
    }

    /**
     * Set by each test before the page helpers run; pageOf and listOf fail if it is still null.
     */
    private NewTaskListActivity hub;

    private View pageOf(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given class, so the lookup depends on the
        // hub having attached one fragment per tab.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private ListView listOf(Class<? extends Fragment> type) {
        // Each tab uses the same list id, so the search is confined to one page's view to get that
        // tab's list.
        return (ListView) pageOf(type).findViewById(R.id.ioa_activity_task_list_content_view);
    }

    private MainActivity main(String user, String password) {
        // Idling the main looper after setup runs what the main screen posted while it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs(user, password)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The quick menu's fourth slot on its first page opens the hub on tab 0. The test then checks
     * all three tab lists, paging on the feedback tab, both filters, and the screens that rows and
     * the header button start.
     */
    @Test
    public void quickMenuOpensTheHubWithItsTabsFiltersAndPages() {
        MainActivity main = main("10001", "123456");
        ViewPager menuPager = (ViewPager) main.findViewById(R.id.main_home_entrance_vp);
        RecyclerView firstPage = (RecyclerView) menuPager.getChildAt(0).findViewById(R.id.recyclerview);
        tap(firstPage.findViewHolderForAdapterPosition(3).itemView);
        hub = next(main, NewTaskListActivity.class);

        ListView feedback = listOf(NeedFeedbackFragment.class);
        // The expected counts are the seeded rows each tab gets on its first load: 10 awaiting
        // feedback, 1 assigned and 3 created.
        await(() -> rows(feedback) == 10 && rows(listOf(IsAssignFragment.class)) == 1 && rows(listOf(CreateFragment.class)) == 3);
        assertTrue(server.log.contains("ioa/taskListFirst.do"));
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.vPager)).getCurrentItem());
        assertTrue(Views.texts(feedback.getAdapter().getView(0, null, feedback)).contains("[任务] 整理季度客户回访记录"));
        assertTrue(Views.texts(listOf(CreateFragment.class).getAdapter().getView(0, null, feedback)).contains("赵六 10004"));

        View pull = pageOf(NeedFeedbackFragment.class).findViewById(R.id.ioa_activity_task_list_refresh_view);
        // Selecting row 9, the last of 10, puts the list at its bottom, so the upward drag from
        // near the bottom edge asks for page two and 10 rows become 12.
        feedback.setSelection(9);
        ShadowLooper.idleMainLooper();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -200);
        await(() -> rows(feedback) == 12);

        // 全部 adds the finished task; a task type keeps only that type.
        tap(pageOf(NeedFeedbackFragment.class).findViewById(R.id.ck_isall));
        // The filter reloads from page one, so the count drops from the paged 12 back to 10.
        await(() -> rows(feedback) == 10);
        tap(pageOf(NeedFeedbackFragment.class).findViewById(R.id.task_list_type));
        pick(R.id.contactlist_spinner_list_listView, "临时任务");
        // Only one row of the chosen type remains, and the assertion below checks its delay text.
        await(() -> rows(feedback) == 1);
        assertTrue(Views.texts(feedback.getAdapter().getView(0, null, feedback)).contains("延误5小时"));

        feedback.performItemClick(feedback.getChildAt(0), 0, 0);
        Intent chat = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChatContentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("502", chat.getStringExtra("task_id"));
        // The intent carries the task id as a string and the tab as an int; the tab is 1 here even
        // though the feedback page is pager item 0.
        assertEquals(1, chat.getIntExtra("which_tab", 0));

        // A task I created but neither publish nor feed back on opens without the input bar.
        ListView created = listOf(CreateFragment.class);
        // A null view is enough because only the position, here the second created task, decides
        // which task opens.
        created.performItemClick(null, 1, 1);
        ChatContentActivity mine = next(hub, ChatContentActivity.class);
        // The bottom bar is already hidden when the chat is set up, while the title arrives later,
        // which is why the title check is awaited.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_bottom).getVisibility());
        await(() -> "汇总各部门培训需求".equals(((TextView) mine.findViewById(R.id.tv_task_name)).getText().toString()));

        tap(hub.findViewById(R.id.head_image));
        assertEquals(NewTaskInputActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * User 10003's answer from the main screen's only-task request makes the centre button open
     * the hub on the assigned tab (item 1) with 10 rows, and leaves the feedback list empty.
     */
    @Test
    public void theCentreButtonOpensTheTabTheServerPicks() {
        MainActivity main = main("10003", "654321");
        // The centre button acts on that request's answer, so tapping before the request is logged
        // would test nothing.
        await(() -> server.log.contains("ioa/taskListIsOnly.do"));
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.iv_main_button));
        hub = next(main, NewTaskListActivity.class);

        ListView assigned = listOf(IsAssignFragment.class);
        await(() -> ((ViewPager) hub.findViewById(R.id.vPager)).getCurrentItem() == 1 && rows(assigned) == 10);
        await(() -> rows(listOf(NeedFeedbackFragment.class)) == 0);
    }

    /**
     * Each menu entry is checked through a fresh menu, because the menu closes after every tap.
     * For user 10001 the entries start the input screen, the hub on tab 1, and the chat of task
     * 503.
     */
    @Test
    public void theCentreMenuOpensANewTaskTheFeedbackListAndTheOnlyTaskIStarted() {
        MainActivity main = main("10001", "123456");
        await(() -> server.log.contains("ioa/taskListIsOnly.do"));
        ShadowLooper.idleMainLooper();
        assertEquals(NewTaskInputActivity.class.getName(), fromCentreMenu(main, R.id.dialog_home_button_new_task).getComponent().getClassName());
        Intent feedback = fromCentreMenu(main, R.id.dialog_home_button_feed_back);
        assertEquals(NewTaskListActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(1, feedback.getIntExtra("tab_id", 0));
        Intent started = fromCentreMenu(main, R.id.dialog_home_button_look_task);
        assertEquals(ChatContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("503", started.getStringExtra("task_id"));
    }

    /** Opens the centre button's menu, taps its entry and returns what that starts; the menu closes. */
    private Intent fromCentreMenu(MainActivity main, int entry) {
        // Opening the menu again is needed because the previous tap closed it.
        tap(main.findViewById(R.id.iv_main_button));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(entry));
        // The menu must be closed once the entry has acted.
        assertFalse(menu.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void searchFindsTasksByTitleAndOpensTheirChat() {
        loginAs("10001", "123456");
        // The hub is built directly with tab_id 1, skipping the main screen, so only loginAs's
        // side effects are used here.
        hub = Robolectric.buildActivity(NewTaskListActivity.class, new Intent().putExtra("tab_id", 1)).setup().get();
        tap(pageOf(NeedFeedbackFragment.class).findViewById(R.id.bt_seach));
        TaskListSearchActivity search = next(hub, TaskListSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.ioa_activity_task_list_content_view);
        View message = search.findViewById(R.id.ioa_activity_task_list_message_text);

        tap(search.findViewById(R.id.head_search));
        // An empty search shows the message and sets no adapter, hence -1 rows.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(-1, rows(found));

        ((EditText) search.findViewById(R.id.head_input)).setText("客户");
        tap(search.findViewById(R.id.head_search));
        // Page one holds 10 matches and page two holds one more, so a pull-up from the last row
        // gives 11; row index 10 is that page-two task.
        await(() -> rows(found) == 10);
        assertEquals(View.GONE, message.getVisibility());
        found.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = search.findViewById(R.id.ioa_activity_task_list_refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -200);
        await(() -> rows(found) == 11);
        assertTrue(Views.texts(found.getAdapter().getView(10, null, found)).contains("[任务] 客户资料补录第4批"));

        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatContentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("501", chat.getStringExtra("task_id"));

        // back from the chat, a new search loads page one again and the next pull-up page two
        tap(search.findViewById(R.id.head_search));
        // A count of 10 rather than 21 shows the new search replaced the list instead of appending
        // to it.
        await(() -> rows(found) == 10);
        found.setSelection(9);
        ShadowLooper.idleMainLooper();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -200);
        await(() -> rows(found) == 11);
    }

    /**
     * A pull-up made while the box was empty at the last search, after the box has been filled,
     * must still fill the list; the test only requires at least one row.
     */
    @Test
    public void pullingUpAfterAnEmptySearchAndThenTypingListsTasks() {
        loginAs("10001", "123456");
        hub = Robolectric.buildActivity(NewTaskListActivity.class, new Intent().putExtra("tab_id", 1)).setup().get();
        tap(pageOf(NeedFeedbackFragment.class).findViewById(R.id.bt_seach));
        TaskListSearchActivity search = next(hub, TaskListSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.ioa_activity_task_list_content_view);

        tap(search.findViewById(R.id.head_search));
        ((EditText) search.findViewById(R.id.head_input)).setText("客户");
        View pull = search.findViewById(R.id.ioa_activity_task_list_refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -200);
        await(() -> rows(found) > 0);
    }
}
