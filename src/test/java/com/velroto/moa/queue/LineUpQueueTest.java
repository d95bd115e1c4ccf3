/*
 * Robolectric tests of the queue board, LineUpQueueActivity, against the fake server's queue and
 * queue_settings tables. The sort_type setting decides between two lists, split by enrolment and
 * separated by a check-tip divider, and a single list. Pull-to-refresh is refused until ten
 * seconds after the last load, measured on the main looper's clock, so the tests advance that
 * clock before pulling. The tip text appearing is used as the sign that a load has finished.
 */
package com.velroto.moa.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.queue.activity.LineUpQueueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LineUpQueueTest extends QueueSteps {

    private static String text(LineUpQueueActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(LineUpQueueActivity board, int id) {
        return board.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Quick-menu slot 5 lies on the first page. The default setting gives two lists, each row read
     * as its texts through rows().
     */
    @Test
    public void quickMenuShowsMyWaitingCustomersSplitByEnrolment() {
        openMain("10001", "123456");
        LineUpQueueActivity board = open(LineUpQueueActivity.class, quickMenu(5));
        await(() -> shown(board, R.id.tv_tip));

        assertEquals("排队动态", text(board, R.id.head_title));
        assertEquals("当前剩余可购债权2950万元.", text(board, R.id.tv_tip));
        assertEquals(List.of("客户客户甲的新增签单前有0个客户等待办理业务(上海)", "月盈宝12期  50"),
                rows((ListView) board.findViewById(R.id.lv_approval_list)));
        assertTrue(shown(board, R.id.ll_check_tip));
        assertEquals(List.of("客户客户乙的赎回前有1个客户等待办理业务(上海)"),
                rows((ListView) board.findViewById(R.id.lv_approval_list2)));
    }

    @Test
    public void pullingRefreshesAtMostEveryTenSecondsAndShowsOneListOrNone() {
        // With sort_type set to 2 the board shows one list, here with 2 rows and no second list or
        // divider.
        server.db.table("queue_settings").get(0).put("sort_type", "2");
        loginAs("10001", "123456");
        LineUpQueueActivity board = open(LineUpQueueActivity.class, new android.content.Intent(app, LineUpQueueActivity.class));
        await(() -> shown(board, R.id.tv_tip));
        assertEquals(2, count(board, R.id.lv_approval_list));
        assertTrue(!shown(board, R.id.ll_check_tip) && !shown(board, R.id.lv_approval_list2));

        for (Map<String, Object> row : server.db.table("queue")) {
            row.put("queue_state", "1");
        }
        // After 3 seconds a pull is refused with 10 - 3 = 7 seconds left, and the list keeps its 2
        // rows even though every queue row was changed.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3));
        pullDown(board.findViewById(R.id.ll_transferrecord_refreshview));
        assertEquals("请7s后再次刷新！", toast());
        assertEquals(2, count(board, R.id.lv_approval_list));

        // Seven more seconds bring the wait past ten, so this pull reloads; with no rows left the
        // no-data view shows and the list hides.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(7));
        pullDown(board.findViewById(R.id.ll_transferrecord_refreshview));
        await(() -> shown(board, R.id.ll_no_data));
        assertTrue(!shown(board, R.id.lv_approval_list));
    }

    @Test
    public void refreshingAfterTheQueueTurnsToOneListHidesTheSecondListAndItsDivider() {
        loginAs("10001", "123456");
        LineUpQueueActivity board = open(LineUpQueueActivity.class, new android.content.Intent(app, LineUpQueueActivity.class));
        await(() -> shown(board, R.id.ll_check_tip));
        assertEquals(1, count(board, R.id.lv_approval_list2));

        server.db.table("queue_settings").get(0).put("sort_type", "2");
        // Waiting the full ten seconds keeps the pull from being refused, so the reload picks up
        // the switch to one list.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        pullDown(board.findViewById(R.id.ll_transferrecord_refreshview));
        await(() -> count(board, R.id.lv_approval_list) == 2);
        assertTrue(!shown(board, R.id.ll_check_tip) && !shown(board, R.id.lv_approval_list2));
    }
}
