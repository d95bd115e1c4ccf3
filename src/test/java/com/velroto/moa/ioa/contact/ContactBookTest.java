/*
 * Robolectric tests that drive the phone-book screens against the shared test backend. The
 * backend's `server.db` tables provide the data and `server.log` shows which requests were made.
 * Most tests log in, call `openBook` to build a `ContactActivity` and keep it in `book`, then read
 * the tabs through `page` and `letters`. They render list rows with `rows`, tap a row or a dialog
 * button, and then check three things: the intents the screen started, the permission request it
 * made, or what was saved locally through `DataBaseUtil` and `MySharedPreferences`. Some tests
 * open the book a second time, so the second start works from whatever the first one stored.
 */
package com.velroto.moa.ioa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.ioa.contact.activity.ContactActivity;
import com.velroto.moa.ioa.contact.activity.ContactPeopleDetailActivity;
import com.velroto.moa.ioa.contact.activity.ContactSearchActivity;
import com.velroto.moa.ioa.contact.adapter.HotLineGridAdapter;
import com.velroto.moa.ioa.contact.fragment.ContactFragment;
import com.velroto.moa.ioa.contact.fragment.DeptFragment;
import com.velroto.moa.thirdLib.contact.SideBar;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.FinalSortModel;
import com.velroto.moa.util.permissions.PermissionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest extends Backend {

    /**
     * Set by `openBook`, or assigned directly in the first test; `page`, `letters` and the
     * started-intent checks all read it, so an activity must be built before they are used.
     */
    private ContactActivity book;

    /**
     * Each call builds a new activity and replaces `book`, so helpers that run afterwards only see
     * the newest screen.
     */
    private ContactActivity openBook() {
        book = Robolectric.buildActivity(ContactActivity.class).setup().get();
        return book;
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first attached fragment that is an instance of `type`, or null; callers call
        // `getView()` on the result, so a missing tab ends in a NullPointerException.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The texts of every row of a list, rows built by its adapter. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter gives an empty result.
        // Passing a null convertView makes each row new, so rows that are not laid out are read
        // too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.addAll(Views.texts(row));
        }
        return out;
    }

    private ListView letters() {
        return (ListView) page(ContactFragment.class).getView().findViewById(R.id.listview);
    }

    /** The row a finger taps: the list's laid-out child that shows the name, scrolled into view. */
    private View row(ListView list, String name) {
        // The row is found through the adapter first, because the wanted row may not be laid out
        // yet; `shown` then supplies the child view that is actually tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Views.withText(list.getAdapter().getView(i, null, list), name) != null) {
                return shown(list, i);
            }
        }
        // An AssertionError naming the missing row.
        throw new AssertionError("no row " + name);
    }

    private static void confirm(String button) {
        // Uses the most recently created dialog. The looper is idled after the tap so the work the
        // button posts runs before the test asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(Views.withText(dialog.getWindow().getDecorView(), button));
        ShadowLooper.idleMainLooper();
    }

    /** The actions of the screens the activity started since last asked. */
    private static List<String> started(Activity activity) {
        List<String> out = new ArrayList<>();
        // Every call drains the queue of started intents, so a later call only sees intents
        // started after this one. An intent without an action adds null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.add(i.getAction());
        }
        return out;
    }

    private static int stored(Class<?> type, String user) {
        // The user is pasted into the condition as it stands, for example `user_shortnumber =
        // 10001`, and the result is the number of matching rows of that type's table.
        return DataBaseUtil.queryDataByCondition(type, "user_shortnumber = " + user, null).size();
    }

    @Test
    public void quickMenuOpensThePhoneBookWithHotLinesAndTheLetterList() {
        // The intent returned by `loginAs` starts the main screen as the logged-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager menu = (ViewPager) main.findViewById(R.id.main_home_entrance_vp);
        // Slot 0 on the second page of the home quick menu is the one expected to open the phone
        // book.
        RecyclerView second = (RecyclerView) menu.getChildAt(1).findViewById(R.id.recyclerview);
        second.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());

        book = Robolectric.buildActivity(ContactActivity.class, opened).setup().get();
        await(() -> rows(letters()).contains("张三"));
        List<String> shown = rows(letters());
        assertEquals("服务热线", shown.get(0));
        assertTrue(shown.containsAll(List.of("4008001234", "客服热线", "01066660001", "IT支持(张三)")));
        assertTrue(shown.containsAll(List.of("C", "陈晨", "10005", "运营中心/综合管理部/主管")));
        // The section letters appear in alphabetical order among the rows.
        assertTrue(shown.indexOf("L") < shown.indexOf("W") && shown.indexOf("W") < shown.indexOf("Z"));
        assertFalse("a leaver is not in the phone book", shown.contains("安然"));

        SideBar bar = (SideBar) page(ContactFragment.class).getView().findViewById(R.id.sidrbar);
        // The y coordinate is the middle of W's slot on the bar, `height × (index + 0.5) /
        // letters`. For example, with a 520 px bar, 26 letters and W at index 22, this gives 520 ×
        // 22.5 / 26 = 450.
        float w = bar.getHeight() * (Arrays.asList(SideBar.letters).indexOf("W") + 0.5f) / SideBar.letters.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, w, 0));
        // The catalog header shows the letter that was touched.
        assertEquals("W", ((TextView) page(ContactFragment.class).getView().findViewById(R.id.tv_catalog)).getText().toString());
        // kept for offline use and for the local search
        await(() -> stored(SortModel.class, "10001") == 11);
    }

    @Test
    public void offlineTheStoredListIsShown() {
        loginAs("10001", "123456");
        openBook();
        // The first open stores 11 contacts for the user; the second open below must work from
        // these alone.
        await(() -> stored(SortModel.class, "10001") == 11);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The log is cleared so that any
        // request made by the second open would show up.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.log.clear();

        openBook();
        await(() -> rows(letters()).contains("周杰"));
        assertTrue(rows(letters()).contains("客服热线"));
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void theServersFavouritesComeFirstWithinTheLimit() {
        // The first `contact_limits` row is changed on the server before login.
        server.db.table("contact_limits").get(0).put("countBase", "0");
        loginAs("10003", "654321");
        openBook();
        await(() -> rows(letters()).contains("常用联系人"));
        List<String> shown = rows(letters());
        assertEquals("常用联系人", shown.get(0));
        // Both favourites come before the hot-line header.
        assertTrue(shown.indexOf("陈晨") < shown.indexOf("服务热线"));
        assertTrue(shown.indexOf("周杰") < shown.indexOf("服务热线"));
        // The two favourites are stored locally for the next open.
        await(() -> stored(FinalSortModel.class, "10003") == 2);

        // the second time the stored favourites are used: one called but not chosen is over the limit
        openBook();
        await(() -> rows(letters()).contains("周杰"));
        shown = rows(letters());
        // Only 陈晨 is left directly under the favourites header.
        assertEquals("陈晨", shown.get(1));
        assertTrue(shown.indexOf("周杰") > shown.indexOf("服务热线"));
    }

    @Test
    public void aPersonsDetailsAreShownAndAFavouriteIsSentNextTime() {
        loginAs("10001", "123456");
        openBook();
        await(() -> rows(letters()).contains("陈晨"));
        tap(row(letters(), "陈晨"));
        Intent opened = shadowOf(book).getNextStartedActivity();
        // The tapped row's person is passed to the detail screen as extra `personnel_id`.
        assertEquals(105, opened.getIntExtra("personnel_id", 0));

        Activity detail = Robolectric.buildActivity(ContactPeopleDetailActivity.class, opened).setup().get();
        View screen = detail.getWindow().getDecorView();
        await(() -> Views.texts(screen).contains("陈晨"));
        assertTrue(Views.texts(screen).containsAll(List.of("10005", "综合管理部/综合一组/客户经理", "13800000105")));

        // Collecting the person stores a row with `person_type` 0 and raises the flag that the
        // favourites still have to be sent.
        tap(detail.findViewById(R.id.ll_collect));
        assertEquals(0, DataBaseUtil.querySingleData(FinalSortModel.class, "user_shortnumber", "personnel_id", 105, "10001")
                .getPerson_type());
        assertTrue(MySharedPreferences.getInstance(app).getIsNeedSendContact());

        openBook();
        // The next open sends the favourite and clears the flag, so the flag going false marks the
        // upload as done.
        await(() -> !MySharedPreferences.getInstance(app).getIsNeedSendContact());
        List<Map<String, Object>> sent = server.db.where("contact_top", "user_code", "10001");
        assertEquals(1, sent.size());
        assertEquals("105", sent.get(0).get("personnel_id"));
        assertEquals("0", sent.get(0).get("person_type"));
        // Index 1 means directly after the favourites header.
        await(() -> rows(letters()).indexOf("陈晨") == 1);
    }

    @Test
    public void callingCountsTheCallAndAMessageNeedsItsPermission() {
        loginAs("10001", "123456");
        // The detail screen is built straight from extras, without going through the book.
        Intent intent = new Intent(app, ContactPeopleDetailActivity.class).putExtra("personnel_id", 108).putExtra("letter_start", "Z");
        Activity detail = Robolectric.buildActivity(ContactPeopleDetailActivity.class, intent).setup().get();
        await(() -> Views.texts(detail.getWindow().getDecorView()).contains("13800000108"));

        // The permission is granted before the tap, so dialing starts the call instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(detail.findViewById(R.id.tv_call_phone));
        confirm("拨打");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000108", call.getDataString());
        // A call counts as one stored row with `call_phone_count` 1 and `person_type` 1, unlike
        // the 0 stored by collecting.
        await(() -> stored(FinalSortModel.class, "10001") == 1);
        FinalSortModel counted = DataBaseUtil.querySingleData(FinalSortModel.class, "user_shortnumber", "personnel_id", 108, "10001");
        assertEquals(1, counted.getCall_phone_count());
        assertEquals(1, counted.getPerson_type());

        tap(detail.findViewById(R.id.tv_send_information));
        confirm("确定");
        // SMS permission was never granted, so a request with `codeSMS` is made and no SENDTO
        // screen starts.
        assertEquals(PermissionsUtils.codeSMS, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertFalse(started(detail).contains(Intent.ACTION_SENDTO));
    }

    @Test
    public void aHotLineAsksForTheCallPermissionThenDials() {
        loginAs("10001", "123456");
        openBook();
        await(() -> rows(letters()).contains("客服热线"));
        tap(row(letters(), "客服热线"));
        confirm("拨打");
        // The first attempt, without permission, only requests it. The second attempt, after the
        // grant, dials.
        assertEquals(PermissionsUtils.codeCall, shadowOf(book).getLastRequestedPermission().requestCode);
        assertFalse(started(book).contains(Intent.ACTION_CALL));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(row(letters(), "客服热线"));
        confirm("拨打");
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void theUnusedHotLineGridShowsALineAndAsksToDialIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter gets the server's second hot-line row directly, inside a plain host
        // activity.
        HotLineGridAdapter grid = new HotLineGridAdapter(host, List.of(server.db.table("contact_hotlines").get(1)));
        GridView lines = new GridView(host);
        lines.setAdapter(grid);
        host.setContentView(lines);
        // Idling lets the GridView lay out its cells, so `getChildAt(0)` exists.
        ShadowLooper.idleMainLooper();
        View cell = lines.getChildAt(0);
        assertEquals(List.of("IT支持(张三)", "01066660001"), Views.texts(cell));
        tap(cell);
        confirm("拨打");
        assertEquals(PermissionsUtils.codeCall, shadowOf(host).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theDepartmentTabWalksDownTheTreeAndBackToTheTop() {
        loginAs("10001", "123456");
        openBook();
        // The second tab shows the department fragment.
        tap(book.findViewById(R.id.ll_tab2));
        DeptFragment dept = page(DeptFragment.class);
        ListView people = (ListView) dept.getView().findViewById(R.id.listview_person);
        ListView children = (ListView) dept.getView().findViewById(R.id.listview_child_dept);
        await(() -> rows(children).contains("财务部"));
        assertTrue(rows(children).containsAll(List.of("综合管理部", "外勤服务部")));
        assertTrue(rows(people).contains("客服热线"));
        AdapterView<?> path = (AdapterView<?>) dept.getView().findViewById(R.id.listview_dept_fragment);
        // The path starts with one entry, the root organisation, whose text has leading spaces.
        assertEquals("   示例集团", Views.texts(path.getAdapter().getView(0, null, path)).get(0));

        tap(children);
        // Clicking the first child department moves down one level: the path grows to two entries
        // and its children and people are loaded.
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        await(() -> rows(children).contains("综合一组"));
        assertTrue(rows(people).containsAll(List.of("张三", "王五", "IT支持(张三)")));
        assertEquals(2, path.getAdapter().getCount());
        assertEquals(List.of(" > ", "综合管理部"), Views.texts(path.getAdapter().getView(1, null, path)));

        tap(row(people, "王五"));
        assertEquals(103, shadowOf(book).getNextStartedActivity().getIntExtra("personnel_id", 0));

        // Clicking the path's first entry returns to the top, so the path is one entry long again.
        path.performItemClick(path.getAdapter().getView(0, null, path), 0, 0);
        await(() -> rows(children).contains("财务部"));
        assertEquals(1, path.getAdapter().getCount());
    }

    @Test
    public void aDepartmentsHotLineAsksForTheCallPermission() {
        loginAs("10001", "123456");
        openBook();
        tap(book.findViewById(R.id.ll_tab2));
        ListView people = (ListView) page(DeptFragment.class).getView().findViewById(R.id.listview_person);
        await(() -> rows(people).contains("客服热线"));
        tap(row(people, "客服热线"));
        confirm("拨打");
        assertEquals(PermissionsUtils.codeCall, shadowOf(book).getLastRequestedPermission().requestCode);
        assertFalse(started(book).contains(Intent.ACTION_CALL));
    }

    @Test
    public void theSearchFindsStoredContactsByNameOrCode() {
        loginAs("10001", "123456");
        openBook();
        await(() -> stored(SortModel.class, "10001") == 11);
        tap(book.findViewById(R.id.et_search_primary_word));
        Intent opened = shadowOf(book).getNextStartedActivity();
        // Tapping the search field opens the search screen with the user's short number.
        assertEquals("10001", opened.getStringExtra("short_number"));

        Activity search = Robolectric.buildActivity(ContactSearchActivity.class, opened).setup().get();
        EditText input = (EditText) search.findViewById(R.id.head_input);
        TextView found = (TextView) search.findViewById(R.id.tv_search_count);
        input.setText("周");
        tap(search.findViewById(R.id.head_search));
        await(() -> "找到1个联系人".equals(found.getText().toString()));
        assertTrue(rows((ListView) search.findViewById(R.id.listview_search_contact)).contains("周杰"));

        input.setText("100");
        tap(search.findViewById(R.id.head_search));
        // A code fragment matches nine contacts, and a name character matches one.
        await(() -> "找到9个联系人".equals(found.getText().toString()));

        input.setText("a");
        tap(search.findViewById(R.id.head_search));
        // With no match, the no-data view is shown and the count is hidden.
        await(() -> search.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }
}
