/*
 * Robolectric tests for the queue enrolment screens, built on QueueSteps helpers and the
 * in-process backend reached through `server`. Each test logs in, opens EnrollNewActivity or
 * EnrollActivity, picks an item inside a batch and checks the transa_orders rows that get written
 * and the status text shown afterwards. TODAY and YESTERDAY are computed once when the class
 * loads, so expected texts match the dates the screens display.
 */
package com.velroto.moa.wms.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.queue.QueueSteps;
import com.velroto.moa.wms.enroll.activity.EnrollActivity;
import com.velroto.moa.wms.enroll.activity.EnrollNewActivity;
import com.velroto.moa.wms.enroll.activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest extends QueueSteps {

    /**
     * LocalDate.toString gives the ISO year-month-day form, which the screens are expected to show
     * as is.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The first view showing the text, in layout order (today's batches come first). */
    private static View find(Activity screen, String text) {
        // Idles first so that posted UI updates are visible. When nothing matches, the error lists
        // every text on screen to aid diagnosis.
        ShadowLooper.idleMainLooper();
        View found = Views.withText(root(screen), text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text + " in " + Views.texts(root(screen)));
        }
        return found;
    }

    /** Opens today's first batch and chooses the item. */
    private static void choose(Activity screen, String item) {
        // The batch label's grandparent is the tappable batch header, and the item label's parent
        // is its selectable row.
        tap((View) find(screen, "第一批").getParent().getParent());
        tap((View) find(screen, item).getParent());
    }

    private static List<Map<String, Object>> enrolments(String user) {
        return server.db.where("transa_orders", "user_code", user);
    }

    private EnrollNewActivity enrolScreen(String user, String password) {
        loginAs(user, password);
        EnrollNewActivity screen = open(EnrollNewActivity.class, new Intent(app, EnrollNewActivity.class));
        // Waits for both batches so later find calls see today's batch first.
        await(() -> count(screen, R.id.plv_listview) == 2);
        return screen;
    }

    @Test
    public void quickMenuEnrolsInABatchAndTheHistoryShowsIt() {
        openMain("10001", "123456");
        EnrollNewActivity screen = open(EnrollNewActivity.class, quickMenu(7));
        await(() -> count(screen, R.id.plv_listview) == 2);
        assertTrue(Views.texts(root(screen)).containsAll(List.of("报名排队", TODAY, "第一批", "开始报名", "09:00", "第二批", YESTERDAY)));

        choose(screen, "二号设备");
        tap(find(screen, "去报名"));
        // User 10001 starts with 2 orders, so the new one is the third. It is stored with detail
        // id 12 for 二号设备 and in_order_status "2", which the screen shows as 待抽签.
        await(() -> enrolments("10001").size() == 3);
        Map<String, Object> mine = enrolments("10001").get(2);
        assertEquals("12", mine.get("mwf_inve_transa_order_config_detail_id"));
        assertEquals("2", mine.get("in_order_status"));
        await(() -> Views.texts(root(screen)).contains("待抽签"));

        tap(screen.findViewById(R.id.head_image));
        RecordActivity history = opened(screen, RecordActivity.class);
        await(() -> count(history, R.id.iapp_pullList) == 2);
        assertEquals("历史记录", ((TextView) history.findViewById(R.id.head_title)).getText().toString());
        List<String> shown = Views.texts(root(history));
        // From today's date onward the history lists today's batch awaiting the draw, then
        // yesterday's batch that won.
        assertEquals(List.of(TODAY, "第一批", "待抽签", YESTERDAY, "第一批", "中签"), shown.subList(shown.indexOf(TODAY), shown.size()));
        // Tapping the won entry expands it, and the next idle shows its draw number, devices and
        // check-in state.
        tap((View) Views.withText(root(history), "中签").getParent());
        ShadowLooper.idleMainLooper();
        assertTrue(Views.texts(root(history)).containsAll(List.of("第2签", "一号设备", "QD20240001", "已签到", "二号设备")));
    }

    @Test
    public void enrollingNeedsAChoiceAConfirmationOutsideTheRegionAndAnOpenBatch() {
        EnrollNewActivity screen = enrolScreen("10004", "123456");
        tap((View) find(screen, "第一批").getParent().getParent());
        tap(find(screen, "去报名"));
        assertEquals("请至少选择一个报名项！", toast());

        tap((View) find(screen, "一号设备").getParent());
        tap(find(screen, "去报名"));
        // User 10004 gets a device-region confirmation. Cancelling writes no order.
        assertTrue(dialogTexts().contains("中签后您需要使用上海设备，否则无法签单！"));
        tapInDialog("取消报名");
        assertTrue(enrolments("10004").isEmpty());

        tap(find(screen, "去报名"));
        // The batch's order_status is changed after the dialog opens, so continuing is refused by
        // the backend with a toast and still writes nothing.
        server.db.find("transa_configs", "mwf_inve_transa_order_config_id", "1").put("order_status", "4");
        tapInDialog("继续报名");
        await(() -> "该批次不在报名时间内".equals(toast()));
        assertTrue(enrolments("10004").isEmpty());
    }

    @Test
    public void pullingTheBatchesDownLoadsThemAgain() {
        EnrollNewActivity screen = enrolScreen("10001", "123456");
        // After config 3 is changed, the pull-down reload shows a single batch, which proves the
        // list is fetched again.
        server.db.find("transa_configs", "mwf_inve_transa_order_config_id", "3").put("day_offset", 0);
        pullDown(screen.findViewById(R.id.pull_layout_noup));
        await(() -> count(screen, R.id.plv_listview) == 1);

        // With no configs left, the reload hides the pull layout and shows the empty notice
        // instead.
        server.db.table("transa_configs").clear();
        pullDown(screen.findViewById(R.id.pull_layout_noup));
        await(() -> screen.findViewById(R.id.tv_no_line_up).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.pull_layout_noup).getVisibility());
    }

    @Test
    public void theOldSignUpScreenEnrolsInTheMortgageItem() {
        loginAs("10001", "123456");
        EnrollActivity screen = open(EnrollActivity.class, new Intent(app, EnrollActivity.class));
        await(() -> count(screen, R.id.nolv_house_mortgage) == 1);
        assertTrue(Views.texts(root(screen)).containsAll(List.of("第一批", "报名时间：", "09:00", "13:00", "一号设备", "二号设备", "抵押注销")));
        // The older screen loads one batch whose items include the mortgage item and shows the tip
        // area.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_check_tip).getVisibility());

        tap(screen.findViewById(R.id.tv_enroll));
        assertEquals("请至少选择一个报名项！", toast());
        tap((View) find(screen, "抵押注销").getParent());
        tap(screen.findViewById(R.id.tv_enroll));
        await(() -> enrolments("10001").size() == 3);
        // Only the mortgage item is ordered, with detail id 13; no order exists for detail 11.
        assertEquals("13", enrolments("10001").get(2).get("mwf_inve_transa_order_config_detail_id"));
        await(() -> Views.texts(root(screen)).contains("待抽签"));
        assertNull(server.db.find("transa_orders", "mwf_inve_transa_order_config_detail_id", "11"));
    }
}
