/*
 * Drives the task group screens reached from the Me tab against the task_groups table of the
 * inherited server: listing, swipe-deleting, creating with validation, editing and picking
 * members. Tests start TaskGroupActivity or EditTaskGroupActivity and follow the activities they
 * start with next. They check both the visible rows and the rows stored in server.db. addMember
 * runs the member picker through pick, searching for a name and choosing the first hit. Members
 * are therefore added in the order the searches are made. The rows helper imported here returns a
 * row count, while the local row returns the texts of one row.
 */
package com.velroto.moa.common.activity;

import static com.velroto.moa.ioa.task.activity.NewTaskTest.pick;
import static com.velroto.moa.ioa.task.activity.NewTaskTest.text;
import static com.velroto.moa.ioa.task.activity.NewTaskTest.type;
import static com.velroto.moa.ioa.task.activity.TaskHubTest.next;
import static com.velroto.moa.ioa.task.activity.TaskHubTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.fragment.MeFragment;
import com.velroto.moa.ioa.task.activity.TaskHubTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Task groups from the Me tab: list, delete, create and edit with members. */
@RunWith(RobolectricTestRunner.class)
public class TaskGroupTest extends Backend {

    private ListView list(android.app.Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /**
     * Passing null as convertView builds a fresh row view from the adapter, so any position can be
     * read whether or not it is on screen.
     */
    private static List<String> row(ListView list, int position) {
        return Views.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Returns the stored group with that name, or null when there is none; the delete test relies
     * on the null.
     */
    private Map<String, Object> group(String name) {
        return server.db.find("task_groups", "group_name", name);
    }

    /** Adds the people a name search finds first, as the member picker does. */
    private void addMember(EditTaskGroupActivity edit, String search) {
        // The search result is awaited before item 0 is clicked, so the picker acts on the first
        // hit; determine then returns the choice to the edit screen.
        tap(edit.findViewById(R.id.ll_add_person));
        pick(edit, SelectFeedBackPersonActivity.class, people -> {
            type(people, R.id.ET_Search, search);
            tap(people.findViewById(R.id.IV_SearchButton));
            ListView found = (ListView) people.findViewById(R.id.release_PullableListView);
            await(() -> rows(found) > 0);
            found.performItemClick(null, 0, 0);
            tap(people.findViewById(R.id.determine));
        });
    }

    @Test
    public void theMeTabListsMyGroupsAndAGroupIsDeleted() {
        // flag is a static field, so it keeps its value between tests; it is reset before the main
        // screen is built.
        MeFragment.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        tap(main.findViewById(R.id.rl_me));
        MeFragment[] me = new MeFragment[1];
        // The Me fragment and its view appear only after the tab tap, so they are polled for; the
        // one-element array carries the result out of the lambda.
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MeFragment && f.getView() != null) {
                    me[0] = (MeFragment) f;
                }
            }
            return me[0] != null;
        });
        tap(me[0].getView().findViewById(R.id.rl_task_group));
        TaskGroupActivity groups = next(main, TaskGroupActivity.class);
        ListView shown = list(groups, R.id.ioa_activity_task_group_listview);
        // the screen asks for its groups twice (create and resume): let the second reply land before deleting
        answeredTwice("ioa/selectGroupInfoList.do", () -> rows(shown) == 2);
        assertEquals(List.of("回访小组", "2人"), row(shown, 0).subList(0, 2));

        // Deleting the second row removes that group from the server; deleting the remaining row
        // empties the list and shows the no-group view.
        tap(swiped(shown, 1).findViewById(R.id.delete));
        await(() -> rows(shown) == 1);
        assertTrue(group("外勤组") == null);
        tap(swiped(shown, 0).findViewById(R.id.delete));
        await(() -> rows(shown) == 0);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.ll_nogroup_list).getVisibility());
    }

    @Test
    public void aNewGroupNeedsANameAndMembers() {
        loginAs("10001", "123456");
        TaskGroupActivity groups = Robolectric.buildActivity(TaskGroupActivity.class).setup().get();
        tap(groups.findViewById(R.id.head_image));
        EditTaskGroupActivity edit = next(groups, EditTaskGroupActivity.class);
        assertEquals("新建分组", text(edit, R.id.head_title));

        // The checks run in a fixed order: with no name and no members the general message
        // appears, with a member but no name the name message appears.
        tap(edit.findViewById(R.id.head_image));
        assertEquals("请填写分组信息", ShadowToast.getTextOfLatestToast());
        addMember(edit, "李");
        tap(edit.findViewById(R.id.head_image));
        assertEquals("请填写组名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editor, "财务联络");
        addMember(edit, "赵");
        assertEquals(2, rows(list(edit, R.id.edit_task_group_view)));
        // Row 0 is swiped and deleted twice, which removes both members; saving then reports that
        // members are missing.
        tap(swiped(list(edit, R.id.edit_task_group_view), 0).findViewById(R.id.delete));
        tap(swiped(list(edit, R.id.edit_task_group_view), 0).findViewById(R.id.delete));
        tap(edit.findViewById(R.id.head_image));
        assertEquals("请添加分组人员", ShadowToast.getTextOfLatestToast());

        addMember(edit, "赵");
        tap(edit.findViewById(R.id.head_image));
        // Only the member added after the deletions is stored, and the logged-in user is the
        // owner.
        await(edit::isFinishing);
        assertEquals(List.of("10004"), group("财务联络").get("member_codes"));
        assertEquals("10001", group("财务联络").get("owner_code"));
    }

    @Test
    public void aGroupIsEditedFromItsRow() {
        loginAs("10001", "123456");
        TaskGroupActivity groups = Robolectric.buildActivity(TaskGroupActivity.class).setup().get();
        ListView shown = list(groups, R.id.ioa_activity_task_group_listview);
        await(() -> rows(shown) == 2);
        tap(swiped(shown, 0).findViewById(R.id.edit));
        EditTaskGroupActivity edit = next(groups, EditTaskGroupActivity.class);
        ListView members = list(edit, R.id.edit_task_group_view);
        await(() -> rows(members) == 2);
        assertEquals("编辑分组", text(edit, R.id.head_title));
        // Each member row shows the name, the code and the department path, in that order.
        assertEquals(List.of("王五", "10003", "运营中心/综合管理部/经理"), row(members, 0).subList(0, 3));

        tap(swiped(members, 0).findViewById(R.id.delete));
        addMember(edit, "李");
        type(edit, R.id.editor, "回访二组");
        tap(edit.findViewById(R.id.head_image));
        await(edit::isFinishing);
        // The kept member stays first and the new one is appended. The owner still has two groups,
        // so saving an edit replaces the group rather than adding one.
        assertEquals(List.of("10004", "10002"), group("回访二组").get("member_codes"));
        assertEquals(2, server.db.where("task_groups", "owner_code", "10001").size());
    }

    @Test
    public void theMemberSearchIsCancelledAndThenSearchedAgain() {
        loginAs("10001", "123456");
        TaskGroupActivity groups = Robolectric.buildActivity(TaskGroupActivity.class).setup().get();
        tap(groups.findViewById(R.id.head_image));
        EditTaskGroupActivity edit = next(groups, EditTaskGroupActivity.class);
        tap(edit.findViewById(R.id.ll_add_person));
        pick(edit, SelectFeedBackPersonActivity.class, people -> {
            // With the search field focused, the cancel view is tapped and hidden, and an empty
            // search is run before the real one; the picker still returns the person found.
            View cancel = people.findViewById(R.id.moa_activity_choice_release_cancle);
            people.findViewById(R.id.ET_Search).requestFocus();
            tap(cancel);
            assertEquals(View.GONE, cancel.getVisibility());
            tap(people.findViewById(R.id.IV_SearchButton));
            type(people, R.id.ET_Search, "赵");
            tap(people.findViewById(R.id.IV_SearchButton));
            ListView found = (ListView) people.findViewById(R.id.release_PullableListView);
            await(() -> rows(found) > 0);
            found.performItemClick(null, 0, 0);
            tap(people.findViewById(R.id.determine));
        });
        assertEquals(List.of("赵六"), row(list(edit, R.id.edit_task_group_view), 0).subList(0, 1));
    }

    @Test
    public void membersAddedBeforeAGroupLoadsAreKept() {
        loginAs("10001", "123456");
        // The group was deleted on another phone, so it never loads here.
        server.db.table("task_groups").remove(group("外勤组"));
        // Loading group 2 fails with the missing-group toast, but the screen stays open, and a
        // member added afterwards is kept in the list.
        EditTaskGroupActivity edit = Robolectric.buildActivity(EditTaskGroupActivity.class,
                new Intent().putExtra("groupId", 2)).setup().get();
        await(() -> "分组不存在".equals(ShadowToast.getTextOfLatestToast()));
        addMember(edit, "赵");
        assertEquals(1, rows(list(edit, R.id.edit_task_group_view)));
        assertFalse(edit.isFinishing());
    }
}
