/*
 * Robolectric tests for the task chat screen (ChatContentActivity), its sub-task variant
 * (ChildChatContentActivity) and the screens their menu opens. Each test logs in, builds an
 * activity, and waits with await until the asynchronously loaded list has an adapter. It then acts
 * through taps, the popup menu, dialogs and activity results, and checks both the visible rows and
 * the rows written to server.db. The chat field holds whichever chat activity the last open or
 * test assignment produced, and the helpers read from it. loginAs has to run before any activity
 * is built, because the screens load their data as that user.
 */
package com.velroto.moa.ioa.task.activity;

import static com.velroto.moa.ioa.task.activity.NewTaskTest.pick;
import static com.velroto.moa.ioa.task.activity.NewTaskTest.text;
import static com.velroto.moa.ioa.task.activity.NewTaskTest.type;
import static com.velroto.moa.ioa.task.activity.TaskHubTest.next;
import static com.velroto.moa.ioa.task.activity.TaskHubTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.homefragment.fragment.WaitAssignmentFragment;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.TaskMessageInfo;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.CustomDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The task chat, its buttons and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class TaskChatTest extends Backend {

    /**
     * Current chat under test. It is set by open() and by tests that build or take a
     * ChatContentActivity themselves, and messages(), shown(), buttons() and press() all read it,
     * so it must be assigned before any of them is called.
     */
    private ChatContentActivity chat;

    /**
     * Finds the message list on the current chat. If chat is still null this throws a
     * NullPointerException.
     */
    private ListView messages() {
        return (ListView) chat.findViewById(R.id.lv_chat_content);
    }

    /** The texts of the chat's messages, the head row left out. */
    private List<String> shown() {
        // Builds each row with getView(i, null, list) rather than reading visible children, so
        // rows scrolled off screen are read too and the text reflects the adapter's current data.
        ListView list = messages();
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the head row. With an adapter count of 4, rows 1 to 3 are read,
        // which are the three seeded messages of task 501.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            out.addAll(Views.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Logs in first so the chat's requests go out as that user, then opens the chat for the task
     * id passed in the "task_id" extra.
     */
    private ChatContentActivity open(String user, String password, String taskId) {
        loginAs(user, password);
        // setup() runs create, start and resume, so the chat has already issued its load before
        // the wait below.
        chat = Robolectric.buildActivity(ChatContentActivity.class, new Intent().putExtra("task_id", taskId)).setup().get();
        // The adapter is set only after the messages arrive, so a null adapter means the load is
        // still pending. The result is also stored in the chat field for the other helpers.
        await(() -> messages().getAdapter() != null);
        return chat;
    }

    /**
     * Rows of the task_messages table for that task, in stored order. Task 501 starts with three
     * rows, so one message sent from the chat makes size() 4 and lands at index 3.
     */
    private List<Map<String, Object>> stored(String taskId) {
        return server.db.where("task_messages", "task_id", taskId);
    }

    /** The names in the chat's button menu. */
    private List<String> buttons() {
        // Opens the popup menu with right_more. menu() then reads the newest popup window, so that
        // window must belong to this tap.
        tap(chat.findViewById(R.id.right_more));
        ListView menu = menu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The + "" turns each item into its string form, so the result can be compared with a
            // List of names in menu order.
            names.add(menu.getAdapter().getItem(i) + "");
        }
        // Dismisses the popup again, so a later press() or buttons() opens and reads a fresh one
        // instead of this one.
        shadowOf(app).getLatestPopupWindow().dismiss();
        return names;
    }

    private ListView menu() {
        // Reads the popup window most recently shown in the app. This is only the chat's menu if
        // right_more was tapped just before.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list_listView);
    }

    /** Taps the chat's button with that name. */
    private void press(String name) {
        // Each press opens the menu anew, because buttons() and earlier presses leave it closed.
        tap(chat.findViewById(R.id.right_more));
        ListView menu = menu();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches with equals against the item object, so an item counts only if it is a
            // String equal to the name.
            if (name.equals(menu.getAdapter().getItem(i))) {
                // A null view is enough here, since the item click is keyed by position and id i.
                menu.performItemClick(null, i, i);
                // Runs the work the click posted to the main looper, such as showing a dialog or
                // starting an activity, before the caller looks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test with the missing name. This is how a menu that lacks an expected entry
        // shows up.
        throw new AssertionError("no button " + name);
    }

    private static void confirm() {
        // Takes the newest dialog, which must be the two-button confirmation the last action
        // opened. A dialog without the dialog_two_button_sure id makes the tap below fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.dialog_two_button_sure));
    }

    /**
     * Accepts the newest picker dialog as it stands by pressing its positive button, so the
     * default date and time are kept. The cast requires that the latest dialog is an AlertDialog.
     */
    private static void pickTime() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHomeListOpensAChatThatShowsTheTaskAndSendsText() {
        // loginAs returns an Intent that starts MainActivity as the logged-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        // Lets the fragment transactions queued during setup run, so the nested fragments exist
        // before they are searched.
        ShadowLooper.idleMainLooper();
        WaitAssignmentFragment waiting = null;
        // Looks for the waiting-assignment fragment inside the home fragment's child manager. If
        // it is not found, waiting stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof WaitAssignmentFragment) {
                        waiting = (WaitAssignmentFragment) c;
                    }
                }
            }
        }
        ListView list = (ListView) waiting.getView().findViewById(R.id.ioa_activity_task_list_content_view);
        // Waits for the first page of ten rows before tapping, because the list fills
        // asynchronously.
        await(() -> rows(list) == 10);
        list.performItemClick(null, 0, 0);
        // Takes the ChatContentActivity that the row tap started from main, then waits for its
        // messages as open() does.
        chat = next(main, ChatContentActivity.class);
        await(() -> messages().getAdapter() != null);

        assertEquals("整理季度客户回访记录", text(chat, R.id.tv_task_name));
        // Reads texts from the root of the head layout's window, so the description, deadline and
        // assignment line are found wherever they sit on the screen.
        List<String> head = Views.texts(chat.findViewById(R.id.rl_head_body_layout).getRootView());
        assertTrue(head.contains("请整理本季度的客户回访记录，按部门汇总。"));
        assertTrue(head.contains("截止日期:2026-12-20"));
        assertTrue(head.contains("王五 交办给 张三"));
        assertTrue(shown().containsAll(List.of("请本周内完成回访记录整理", "收到，正在整理")));

        type(chat, R.id.et_send_msg, "本周五前交");
        tap(chat.findViewById(R.id.tv_send_button));
        // The send stores a fourth row for task 501. It is read at index 3 and has to carry the
        // typed text and the sender's user code 10001.
        await(() -> stored("501").size() == 4);
        Map<String, Object> sent = stored("501").get(3);
        assertEquals("本周五前交", sent.get("message_info"));
        assertEquals("10001", sent.get("create_user_code"));
        assertTrue(shown().contains("本周五前交"));
    }

    @Test
    public void aTaskMessagePushedOpensItsChat() throws Exception {
        loginAs("10001", "123456");
        // Sets the notice id to the logged-in user's code, the same value as accept_code in the
        // pushed extras below.
        MySharedPreferences.getInstance(app).setNoticeId("10001");
        // Sets PushUtil's static nm field to null by reflection before the broadcast, so the push
        // is handled starting from that state.
        Field nm = PushUtil.class.getDeclaredField("nm");
        nm.setAccessible(true);
        nm.set(null, null);
        // Builds a JPush message-received broadcast limited to this app's package and category.
        // The extras carry the message code, the receiving user and task 501.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.setPackage(app.getPackageName());
        message.addCategory(app.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_code\":\"20102\",\"accept_code\":\"10001\",\"task_id\":\"501\","
                + "\"message_info_type\":\"1\",\"message_info\":\"请尽快\",\"reminder\":\"王五：请尽快\"}");
        app.sendBroadcast(message);
        // Runs the receiver's work on the main looper so the notification is posted before it is
        // read.
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the saved Intent behind the first notification's contentIntent and starts a chat
        // with it. The assertions show that it names task 501.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        chat = Robolectric.buildActivity(ChatContentActivity.class, opens).setup().get();
        await(() -> messages().getAdapter() != null);
        assertEquals("整理季度客户回访记录", text(chat, R.id.tv_task_name));
        assertTrue(shown().contains("收到，正在整理"));
    }

    @Test
    public void picturesAndHeldVoiceAreUploadedAndSent() throws Exception {
        open("10001", "123456", "501");
        // Grants camera and audio permissions up front, so the picture and voice buttons go
        // straight to their actions without asking.
        shadowOf(app).grantPermissions(PermissionsUtils.BaseCameraPermissions);
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        File png = new File(app.getCacheDir(), "desk.png");
        // Copies a seeded PNG into the cache so the selected path points at a real file whose
        // bytes can be compared after upload.
        Files.copy(new File("stubs/server/seed/files/avatar_10002.png").toPath(), png.toPath());
        tap(chat.findViewById(R.id.iv_add_pic));
        Intent selector = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>(List.of(png.getPath()));
        // Answers the picture selector the tap started with RESULT_OK and a "select_result" list
        // holding the one path, as if it had been chosen.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        await(() -> stored("501").size() == 4);
        Map<String, Object> picture = stored("501").get(3);
        // Type "3" marks a picture message.
        assertEquals("3", picture.get("message_info_type"));
        // message_info holds a path, and its first character is dropped before the server's file
        // lookup. The stored bytes must equal the local file.
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()),
                server.db.file((picture.get("message_info") + "").substring(1))));

        // Switches the input to voice, which shows the hold-to-talk button used below.
        tap(chat.findViewById(R.id.iv_voice_pic));
        View talk = chat.findViewById(R.id.tv_voice_button);
        long t = SystemClock.uptimeMillis();
        // A press at (5, 5) starts recording and changes the button's label, which the next line
        // checks.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("松开 结束", text(chat, R.id.tv_voice_button));
        // Reaches the file the chat's RecordVoiceHelper records into by reflection, through the
        // voiceHelper and file fields.
        Field helper = ChatContentActivity.class.getDeclaredField("voiceHelper");
        helper.setAccessible(true);
        Field target = RecordVoiceHelper.class.getDeclaredField("file");
        target.setAccessible(true);
        File clip = (File) target.get(helper.get(chat));
        // The device's recorder writes the clip; here nothing records, so it is written for it.
        Files.write(clip.toPath(), "#!AMR\n".getBytes());
        // Reports a 2000 ms duration for the clip. It is stored as message_date "2" and shown as
        // "2″", so the milliseconds become whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Release event timed 2000 ms after the press. It ends the recording and sends the clip as
        // the fifth message.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> stored("501").size() == 5);
        Map<String, Object> voice = stored("501").get(4);
        // Type "2" marks a voice message.
        assertEquals("2", voice.get("message_info_type"));
        assertEquals("2", voice.get("message_date"));
        assertTrue(shown().contains("2″"));
    }

    @Test
    public void aChatBackInFrontOfAnotherThatClosedSendsToItsOwnTask() {
        loginAs("10001", "123456");
        ActivityController<ChatContentActivity> first = Robolectric.buildActivity(ChatContentActivity.class,
                new Intent().putExtra("task_id", "501")).setup();
        chat = first.get();
        await(() -> messages().getAdapter() != null);
        // Pauses the first chat as a second activity comes in front of it.
        first.pause();
        // a second chat, such as one a notification opens, is closed with back
        ActivityController<ChatContentActivity> second = Robolectric.buildActivity(ChatContentActivity.class,
                new Intent().putExtra("task_id", "502")).setup();
        await(() -> ((ListView) second.get().findViewById(R.id.lv_chat_content)).getAdapter() != null);
        // Follows the order Android uses when back is pressed: the top activity finishes and
        // pauses, the one below resumes, and only then is the top one stopped and destroyed. This
        // order has the closing chat tear down after the first chat is back in front.
        second.get().finish();
        second.pause();
        first.resume();
        second.stop().destroy();

        // The send must still go to task 501, and 502 must stay empty, even though the second chat
        // was destroyed after the first resumed.
        type(chat, R.id.et_send_msg, "本周五前交");
        tap(chat.findViewById(R.id.tv_send_button));
        await(() -> stored("501").size() == 4);
        assertEquals("本周五前交", stored("501").get(3).get("message_info"));
        assertTrue(stored("502").isEmpty());
        assertTrue(shown().contains("本周五前交"));
        // ChatContentActivity keeps the task id statically, so it has to name the resumed chat's
        // task rather than the destroyed one's.
        assertEquals("501", ChatContentActivity.getTaskID());
    }

    @Test
    public void aBlankOrRefusedMessageIsNotSentUntilResent() {
        open("10001", "123456", "501");
        // Spaces alone take the send button away; a line break after them keeps it, and the message is still blank.
        type(chat, R.id.et_send_msg, "   \n");
        tap(chat.findViewById(R.id.tv_send_button));
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("不允许发送空白消息"));

        // Ended elsewhere: the message is refused and marked.
        server.db.find("tasks", "task_id", "501").put("task_status", "3");
        type(chat, R.id.et_send_msg, "还在吗");
        tap(chat.findViewById(R.id.tv_send_button));
        ListView list = messages();
        // Row 4 is the new message, after the head row and the three stored ones. Its fail mark
        // appears once the refusal comes back, and nothing is stored.
        await(() -> list.getAdapter().getView(4, null, list).findViewById(R.id.iv_text_sendfail).getVisibility() == View.VISIBLE);
        assertEquals(3, stored("501").size());

        // Restores the status before resending, so the retry tapped from the fail mark succeeds.
        server.db.find("tasks", "task_id", "501").put("task_status", "1");
        tap(shown(list, 4).findViewById(R.id.iv_text_sendfail));
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重发该消息?"));
        // The resend asks for confirmation first. After it, the message is stored as the fourth
        // row and its fail mark is hidden.
        confirm();
        await(() -> stored("501").size() == 4);
        await(() -> list.getAdapter().getView(4, null, list).findViewById(R.id.iv_text_sendfail).getVisibility() == View.GONE);
        assertEquals("还在吗", stored("501").get(3).get("message_info"));
    }

    @Test
    public void whoFeedsBackAsksForMoreTimeAndFinishes() {
        open("10001", "123456", "501");
        // Menu for user 10001 on task 501, in menu order.
        assertEquals(List.of("任务详情", "子任务", "指派子任务", "转移", "协同", "完成", "申请延期"), buttons());

        // Asks for an extension and keeps the picker's default time. The request is stored as a
        // message of type "11".
        press("申请延期");
        pickTime();
        await(() -> stored("501").size() == 4);
        Map<String, Object> task = server.db.find("tasks", "task_id", "501");
        assertEquals("11", stored("501").get(3).get("message_info_type"));
        // The shown line is built from the pending_finish_time the request left on the task, so it
        // is awaited rather than checked at once.
        await(() -> shown().contains("张三 申请将截止时间延至 " + task.get("pending_finish_time")));
        // After a request, the entry that asked it is no longer offered.
        assertFalse(buttons().contains("申请延期"));

        // Finishing asks for confirmation and sets task_status to "2". The menu then shrinks to
        // details and sub-tasks.
        press("完成");
        confirm();
        await(() -> "2".equals(task.get("task_status")));
        await(() -> shown().contains("张三 完成了任务，等待验收"));
        assertEquals(List.of("任务详情", "子任务"), buttons());
    }

    /** Sets the open date-time picker to the day and time and confirms it. */
    private static void pickTime(int year, int month, int day, int hour, int minute) {
        // Searches the newest dialog's view tree for the date picker, because the picker's
        // position in the tree is not fixed by an id.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomDatePicker date = find(root, CustomDatePicker.class);
        date.updateDate(year, month - 1, day);
        // The time row is the second child of the date picker's parent. Its first and third
        // children are the hour and minute NumberPickers.
        ViewGroup time = (ViewGroup) ((ViewGroup) date.getParent()).getChildAt(1);
        ((NumberPicker) time.getChildAt(0)).setValue(hour);
        ((NumberPicker) time.getChildAt(2)).setValue(minute);
        pickTime();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null if no view in the tree has that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check is part of the loop condition, so a leaf view ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePublisherGrantsAnExtensionBeyondTheOldDeadline() {
        // Creates a pending extension request on task 501 as user 10001, which the publisher
        // answers below.
        open("10001", "123456", "501");
        press("申请延期");
        pickTime();
        await(() -> stored("501").size() == 4);

        // Reopens the same task as user 10003, which replaces the chat field with the publisher's
        // chat.
        open("10003", "654321", "501");
        ListView list = messages();
        // Five rows: the head, the three seeded messages and the request.
        await(() -> list.getAdapter().getCount() == 5);
        // Tapping the request's text opens the date-time picker, where the publisher sets a date
        // after the old deadline.
        tap(shown(list, 4).findViewById(R.id.rl_text_layout));
        pickTime(2027, 1, 6, 9, 0);
        Map<String, Object> task = server.db.find("tasks", "task_id", "501");
        // Granting removes pending_finish_time and writes the picked value to finish_time as
        // "2027-01-06 09:00".
        await(() -> !task.containsKey("pending_finish_time"));
        assertEquals("2027-01-06 09:00", task.get("finish_time"));
    }

    @Test
    public void thePublisherMovesTheDeadlineAndRevokesUnlessTheTaskChanged() {
        open("10003", "654321", "504");
        // Publisher's menu on task 504, in menu order.
        assertEquals(List.of("任务详情", "修改截止时间", "子任务", "提前结束", "撤销"), buttons());
        Map<String, Object> task = server.db.find("tasks", "task_id", "504");

        press("修改截止时间");
        // The picker is accepted unchanged, and finish_time becomes "2026-12-20 20:00". Task 504
        // has no messages yet, so the change note is its first stored row.
        pickTime();
        await(() -> stored("504").size() == 1);
        assertEquals("2026-12-20 20:00", task.get("finish_time"));
        await(() -> shown().contains("王五 将截止时间改为 2026-12-20 20:00"));

        // With status "3" set behind the chat's back, revoking is refused with a toast and the
        // task is left unchanged.
        task.put("task_status", "3");
        press("撤销");
        confirm();
        await(() -> "当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
        // After the status is restored, revoking succeeds, sets task_status to "4" and reduces the
        // menu to details and sub-tasks.
        task.put("task_status", "1");
        press("撤销");
        confirm();
        await(() -> shown().contains("王五 撤销了任务"));
        assertEquals("4", task.get("task_status"));
        assertEquals(List.of("任务详情", "子任务"), buttons());
    }

    @Test
    public void thePublisherAcceptsADoneTask() {
        open("10001", "123456", "503");
        // Menu of user 10001 on task 503. After confirming acceptance, task_status becomes "3".
        assertEquals(List.of("任务详情", "验收", "重办", "子任务"), buttons());
        press("验收");
        confirm();
        await(() -> "3".equals(server.db.find("tasks", "task_id", "503").get("task_status")));
        await(() -> shown().contains("张三 验收了任务"));
    }

    @Test
    public void theHeadOpensTheDetails() {
        open("10001", "123456", "501");
        // Row 0 of the chat is the head. Tapping its body opens the details screen.
        tap(shown(messages(), 0).findViewById(R.id.rl_head_body_layout));
        TaskDetailsActivity details = next(chat, TaskDetailsActivity.class);
        ListView list = (ListView) details.findViewById(R.id.moa_activity_task_details_list);
        await(() -> list.getAdapter() != null);
        List<String> head = Views.texts(list.getAdapter().getView(0, null, list));
        assertTrue(head.containsAll(List.of("整理季度客户回访记录", "王五10003", "张三 10001", "每天", "提前一小时", "2026-12-20 20:00")));
        // The details list has four rows: the head with task data and people first, then the
        // description at row 1.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(Views.texts(list.getAdapter().getView(1, null, list)).contains("请整理本季度的客户回访记录，按部门汇总。"));
    }

    @Test
    public void subTasksOpenAReadOnlyChatWhereThePublisherAnswersTheDeadlineAsked() {
        // As publisher 10003, opens the sub-task list of task 501 from the menu. It holds a single
        // sub-task.
        open("10003", "654321", "501");
        press("子任务");
        NewSubTaskListActivity subs = next(chat, NewSubTaskListActivity.class);
        ListView list = (ListView) subs.findViewById(R.id.ioa_activity_task_list_content_view);
        await(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        ChildChatContentActivity child = next(subs, ChildChatContentActivity.class);
        ListView talk = (ListView) child.findViewById(R.id.lv_chat_content);
        await(() -> talk.getAdapter() != null);
        // The sub-task chat opened from this list hides its input bar, so it cannot send.
        assertEquals(View.GONE, child.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals("回访记录汇总表", text(child, R.id.tv_task_name));

        // Row 1 holds the sub-task's pending extension request.
        View asked = shown(talk, 1);
        assertTrue(Views.texts(asked).contains("赵六 申请将截止时间延至 2026-12-31 20:00"));
        tap(asked.findViewById(R.id.rl_text_layout));
        // Granting with the default time removes pending_finish_time from task 531.
        pickTime();
        Map<String, Object> task = server.db.find("tasks", "task_id", "531");
        // The cast to Object makes String.valueOf take its Object overload, so a null static
        // button_list gives "null" instead of throwing. The wait lasts until that static list
        // holds the deadline entry.
        await(() -> !task.containsKey("pending_finish_time") && String.valueOf((Object) ReflectionHelpers.getStaticField(
                ChildChatContentActivity.class, "button_list")).contains("修改截止时间"));
        // Reads the child chat's menu the same way buttons() does. This is repeated because
        // buttons() works on the chat field, not on child.
        tap(child.findViewById(R.id.right_more));
        ListView menu = menu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(menu.getAdapter().getItem(i) + "");
        }
        assertTrue(names.contains("修改截止时间"));
    }

    @Test
    public void aTaskOpenedFromTheTaskListTakesText() {
        loginAs("10001", "123456");
        // the task list (no parent task) opens its rows without is_child_list
        ChildChatContentActivity child = Robolectric.buildActivity(ChildChatContentActivity.class,
                new Intent().putExtra("task_id", "501").putExtra("which_tab", 0)).setup().get();
        ListView talk = (ListView) child.findViewById(R.id.lv_chat_content);
        await(() -> talk.getAdapter() != null);
        assertEquals(View.VISIBLE, child.findViewById(R.id.rl_bottom).getVisibility());
        type(child, R.id.et_send_msg, "本周五前交");
        tap(child.findViewById(R.id.tv_send_button));
        await(() -> stored("501").size() == 4);
        assertEquals("本周五前交", stored("501").get(3).get("message_info"));

        // refused while ended elsewhere, then resent from its mark
        server.db.find("tasks", "task_id", "501").put("task_status", "3");
        type(child, R.id.et_send_msg, "还在吗");
        tap(child.findViewById(R.id.tv_send_button));
        // The refused message is the last row, so its index is taken from the adapter's count
        // right after sending.
        int last = talk.getAdapter().getCount() - 1;
        await(() -> talk.getAdapter().getView(last, null, talk).findViewById(R.id.iv_text_sendfail).getVisibility() == View.VISIBLE);
        server.db.find("tasks", "task_id", "501").put("task_status", "1");
        // Resending from the mark after the status is restored stores the text as the fifth row,
        // index 4.
        tap(shown(talk, last).findViewById(R.id.iv_text_sendfail));
        confirm();
        await(() -> stored("501").size() == 5);
        assertEquals("还在吗", stored("501").get(4).get("message_info"));

        // a voice press that the system cancels lets the microphone go
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        tap(child.findViewById(R.id.iv_voice_pic));
        View voice = child.findViewById(R.id.tv_voice_button);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Object helper = ReflectionHelpers.getField(child, "voiceHelper");
        // The helper's recorder field is set while the press lasts and is null after
        // ACTION_CANCEL. This shows that a cancelled press releases it.
        assertNotNull(ReflectionHelpers.getField(helper, "recorder"));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertNull(ReflectionHelpers.getField(helper, "recorder"));
    }

    @Test
    public void aMessagePushedToASubTaskChatWithNoMessagesYetIsShown() {
        loginAs("10003", "654321");
        ChildChatContentActivity child = Robolectric.buildActivity(ChildChatContentActivity.class,
                new Intent().putExtra("task_id", "504").putExtra("is_child_list", "1")).setup().get();
        ListView talk = (ListView) child.findViewById(R.id.lv_chat_content);
        await(() -> talk.getAdapter() != null);
        assertEquals(1, talk.getAdapter().getCount());
        // Map.of is immutable, so the pushed fields are copied into a HashMap to give updateView a
        // mutable map.
        Map<String, Object> pushed = new HashMap<>(Map.of("task_id", "504", "task_message_id", "900",
                "create_id", "1", "message_type", "1", "message_info_type", "1", "message_info", "先补录前十户",
                "message_date", "", "create_user_name", "张三", "create_datetime", "2026-12-15 10:00:00"));
        // Calls the static updateView with the pushed message, which appends it as row 1.
        ChildChatContentActivity.updateView(pushed, 1);
        assertEquals(2, talk.getAdapter().getCount());
        assertTrue(Views.texts(talk.getAdapter().getView(1, null, talk)).contains("先补录前十户"));
    }

    @Test
    public void aSubTaskChatBackInFrontOfAnotherThatClosedStillAnswers() {
        loginAs("10003", "654321");
        // Same lifecycle order as the main chat's back test, using sub-task chats 531 and 504.
        ActivityController<ChildChatContentActivity> first = Robolectric.buildActivity(ChildChatContentActivity.class,
                new Intent().putExtra("task_id", "531").putExtra("is_child_list", "1")).setup();
        ListView talk = (ListView) first.get().findViewById(R.id.lv_chat_content);
        await(() -> talk.getAdapter() != null);
        first.pause();
        // the sub-task's own sub-task list opens a second one, closed with back
        ActivityController<ChildChatContentActivity> second = Robolectric.buildActivity(ChildChatContentActivity.class,
                new Intent().putExtra("task_id", "504").putExtra("is_child_list", "1")).setup();
        await(() -> ((ListView) second.get().findViewById(R.id.lv_chat_content)).getAdapter() != null);
        second.get().finish();
        second.pause();
        first.resume();
        second.stop().destroy();

        // Row 1 of task 531's chat is its extension request. Answering it must act on 531 after
        // the 504 chat has been destroyed.
        tap(shown(talk, 1).findViewById(R.id.rl_text_layout));
        pickTime();
        Map<String, Object> task = server.db.find("tasks", "task_id", "531");
        // Three rows after the answer: the head, the request and the answer's note.
        await(() -> !task.containsKey("pending_finish_time") && talk.getAdapter().getCount() == 3);
        // The static task id must name the resumed chat's task.
        assertEquals("531", ChildChatContentActivity.getTaskID());
    }

    @Test
    public void theTaskListKeepsTheRowsLoadedWhenATaskIsLeft() {
        loginAs("10003", "654321");
        ActivityController<NewSubTaskListActivity> screen = Robolectric.buildActivity(NewSubTaskListActivity.class).setup();
        NewSubTaskListActivity tasks = screen.get();
        ListView list = (ListView) tasks.findViewById(R.id.ioa_activity_task_list_content_view);
        // The first page has ten rows.
        await(() -> rows(list) == 10);
        // Scrolls to the last row so the pull at the bottom edge loads the next page.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = tasks.findViewById(R.id.ioa_activity_task_list_refresh_view);
        // Drags 200 pixels upward from 5 pixels above the refresh view's bottom, which loads six
        // more rows for a total of 16.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -200);
        await(() -> rows(list) == 16);
        List<String> last = Views.texts(list.getAdapter().getView(15, null, list));
        // Keeps the first item object so that a reload can be detected below by identity.
        Object first = list.getAdapter().getItem(0);

        // Opens row 12 from the second page and takes the list screen through pause and stop, as a
        // started activity would.
        list.performItemClick(null, 12, 12);
        screen.pause().stop();
        ChildChatContentActivity child = next(tasks, ChildChatContentActivity.class);
        await(() -> ((ListView) child.findViewById(R.id.lv_chat_content)).getAdapter() != null);
        child.onBackPressed();
        // Returning restarts and resumes the list. A new first item object shows that the list
        // reloaded, and the reload must keep all 16 rows and the same last row.
        screen.restart().resume();
        await(() -> list.getAdapter().getItem(0) != first);
        assertEquals(16, rows(list));
        assertEquals(last, Views.texts(list.getAdapter().getView(15, null, list)));
    }

    @Test
    public void aSubTaskIsAssignedFromTheTaskAndToldInItsChat() {
        open("10001", "123456", "501");
        // a second picture in the body, slow to arrive
        ((List<Map<String, Object>>) server.db.find("tasks", "task_id", "501").get("info"))
                .add(new HashMap<>(Map.of("info_type", "3", "task_info", "/files/card_1.png", "info_date", "")));
        // server.hold keeps requests to getFile.do waiting until the returned Runnable is run.
        Runnable pictures = server.hold("ioa/getFile.do");
        press("指派子任务");
        // The assign screen is built from the chat's started Intent, so its result can be returned
        // to the chat with receiveResult.
        Intent request = shadowOf(chat).getNextStartedActivity();
        AssignTaskInputActivity assign = Robolectric.buildActivity(AssignTaskInputActivity.class, request).setup().get();
        // Waits until the title and the feedback-time choices are loaded.
        await(() -> "整理季度客户回访记录".equals(text(assign, R.id.ET_title)) && !assign.FeedbackTime_list.isEmpty());
        // While the download is held, the held picture is left out of the editor.
        assertFalse(text(assign, R.id.editor).contains("card_1"));
        // Releasing the download adds the held picture after the one already in the body, in body
        // order.
        pictures.run();
        await(() -> text(assign, R.id.editor).equals("请整理本季度的客户回访记录，按部门汇总。"
                + "<@@imgUri=/files/avatar_10003.png@@><@@imgUri=/files/card_1.png@@>"));
        assertEquals("每天", text(assign, R.id.choice_Feedback_Period));

        assignTheSecondRecentPerson(assign);
        // head_image submits the form. The screen finishes, and its result is handed back to the
        // chat, which then shows the assignment note.
        tap(assign.findViewById(R.id.head_image));
        await(assign::isFinishing);
        shadowOf(chat).receiveResult(request, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        await(() -> shown().contains("张三 指派了子任务：整理季度客户回访记录"));
        List<Map<String, Object>> subs = server.db.where("tasks", "task_pid", "501");
        // Task 501 now has two sub-tasks: the seeded one and the new one at index 1, assigned to
        // 10004 with feedback cycle "1".
        assertEquals(2, subs.size());
        assertEquals("10004", subs.get(1).get("feedback_user_code"));
        assertEquals("1", subs.get(1).get("feedback_cycle"));
    }

    /**
     * Opens the feedback-person picker and picks row 1 of the two recent people, then confirms.
     */
    private static void assignTheSecondRecentPerson(AssignTaskInputActivity assign) {
        tap(assign.findViewById(R.id.Choice_Assign));
        pick(assign, ChoiceFeedbackPersonActivity.class, people -> {
            ListView recent = (ListView) people.findViewById(R.id.Nolist_feedback_Common);
            await(() -> rows(recent) == 2);
            recent.performItemClick(null, 1, 1);
            tap(people.findViewById(R.id.feedback_determine));
        });
    }

    @Test
    public void aSubTaskIsNotAssignedBeforeItsPeriodsArrive() {
        open("10001", "123456", "501");
        // Holds the dictionary request, so the period choices are still missing when the form is
        // submitted.
        Runnable dictionaries = server.hold("ioa/getDictData.do");
        press("指派子任务");
        AssignTaskInputActivity assign = next(chat, AssignTaskInputActivity.class);
        await(() -> text(assign, R.id.editor).startsWith("请整理本季度的客户回访记录"));
        assignTheSecondRecentPerson(assign);
        tap(assign.findViewById(R.id.head_image));
        // Submitting early is refused with a toast, and no create request reaches the server.
        assertEquals("请将新建任务信息填写完整", Views.texts(ShadowToast.getLatestToast().getView()).get(0));
        assertFalse(server.log.contains("ioa/createTask.do"));
        // Releases the held dictionary request at the end of the test.
        dictionaries.run();
    }

    @Test
    public void aSubTaskLeavesOutAPictureAndAClipTheServerRefuses() throws Exception {
        open("10001", "123456", "501");
        press("指派子任务");
        AssignTaskInputActivity assign = next(chat, AssignTaskInputActivity.class);
        // Waits until the body, ending with its picture marker, is in the editor.
        await(() -> text(assign, R.id.editor).endsWith("avatar_10003.png@@>"));
        shadowOf(app).grantPermissions(PermissionsUtils.BaseCameraPermissions);
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        // Expires the sessions, so the picture and voice uploads below are refused.
        server.expireSessions();

        File png = new File(app.getCacheDir(), "desk.png");
        Files.copy(new File("stubs/server/seed/files/avatar_10002.png").toPath(), png.toPath());
        tap(assign.findViewById(R.id.add_picture));
        Intent selector = shadowOf(assign).getNextStartedActivity();
        // The selected picture fails to upload, a toast reports it, and the editor gets no marker.
        shadowOf(assign).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(png.getPath()))));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("图片上传失败", Views.texts(ShadowToast.getLatestToast().getView()).get(0));

        // Starts recording and writes AMR header bytes into the recorder's target file, because
        // nothing records in this environment.
        tap(assign.findViewById(R.id.add_voice));
        Object clip = ReflectionHelpers.getField(ReflectionHelpers.getField(assign, "reVoice"), "file");
        Files.write(((File) clip).toPath(), "#!AMR\n".getBytes());
        // The timer shows one second before recording is stopped.
        await(() -> "00:01".equals(text(assign, R.id.add_voice_ing_tv)));
        tap(assign.findViewById(R.id.add_voice_ing));
        // After stopping, the record button is back, no voice marker is in the editor, and a toast
        // reports the failed upload.
        await(() -> assign.findViewById(R.id.add_voice).isShown());
        assertFalse(text(assign, R.id.editor).contains("voiceUri"));
        assertEquals("录音上传失败", Views.texts(ShadowToast.getLatestToast().getView()).get(0));
    }

    @Test
    public void aTaskIsHandedOnButNotToItsPublisher() {
        open("10001", "123456", "501");
        press("转移");
        TransferTaskActivity transfer = next(chat, TransferTaskActivity.class);
        // the task's header joins the list when its details arrive
        await(() -> Views.withText(transfer.findViewById(R.id.moa_activity_task_details_list), "整理季度客户回访记录") != null);
        // Submitting with nobody chosen is refused with a toast.
        tap(transfer.findViewById(R.id.head_image));
        assertEquals("请选择转移人", Views.texts(ShadowToast.getLatestToast().getView()).get(0));

        View who = transfer.findViewById(R.id.moa_activity_task_details_list).getRootView().findViewById(R.id.moa_activity_new_task_creater_layout);
        tap(who);
        pick(transfer, ChoicePersonActivity.class, people -> {
            await(() -> rows((ListView) people.findViewById(R.id.listview_Other)) == 2);
            ListView dept = (ListView) people.findViewById(R.id.listview_Other);
            // Row 1 of the department list is the task's publisher, so submitting is refused with
            // a toast.
            dept.performItemClick(null, 1, 1);
        });
        tap(transfer.findViewById(R.id.head_image));
        assertEquals("发布人和转移人不能相同", Views.texts(ShadowToast.getLatestToast().getView()).get(0));

        tap(who);
        pick(transfer, ChoicePersonActivity.class, people -> {
            await(() -> rows((ListView) people.findViewById(R.id.listview_Common)) == 2);
            ListView recent = (ListView) people.findViewById(R.id.listview_Common);
            // Row 1 of the recent list is 10004. The transfer saves that person as
            // feedback_user_code.
            recent.performItemClick(null, 1, 1);
        });
        tap(transfer.findViewById(R.id.head_image));
        Map<String, Object> task = server.db.find("tasks", "task_id", "501");
        await(() -> "10004".equals(task.get("feedback_user_code")));
        await(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        // A successful transfer starts NewTaskListActivity and stores a transfer note as the
        // fourth message of task 501.
        assertEquals(NewTaskListActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三 将任务转移给 赵六", stored("501").get(3).get("message_info"));
    }

    @Test
    public void collaboratorsAreAddedAndToldInTheChat() {
        open("10001", "123456", "502");
        press("协同");
        Intent request = shadowOf(chat).getNextStartedActivity();
        // Built from the chat's started Intent so its result can be returned to the chat.
        TransferTaskActivity together = Robolectric.buildActivity(TransferTaskActivity.class, request).setup().get();
        await(() -> ((ListView) together.findViewById(R.id.moa_activity_task_details_list)).getAdapter() != null);
        View who = together.findViewById(R.id.moa_activity_task_details_list).getRootView().findViewById(R.id.moa_activity_new_task_creater_layout);
        tap(who);
        pick(together, ChoiceFeedbackPersonActivity.class, people -> {
            ListView recent = (ListView) people.findViewById(R.id.Nolist_feedback_Common);
            await(() -> rows(recent) == 2);
            recent.performItemClick(null, 1, 1);
            tap(people.findViewById(R.id.feedback_determine));
        });
        // Submitting finishes the screen, and its result is given to the chat, which then shows
        // the invitation note.
        tap(together.findViewById(R.id.head_image));
        await(together::isFinishing);
        shadowOf(chat).receiveResult(request, shadowOf(together).getResultCode(), shadowOf(together).getResultIntent());
        await(() -> shown().contains("张三 邀请 赵六 协同处理"));
        // Task 502's collaborator_codes becomes the single picked person 10004.
        assertEquals(List.of("10004"), server.db.find("tasks", "task_id", "502").get("collaborator_codes"));
    }

    @Test
    public void aChatLoadedOnceIsShownFromItsCopyWhenTheServerFails() {
        open("10001", "123456", "501");
        // Waits until the three messages of task 501 are also saved in the local database through
        // DataBaseUtil.
        await(() -> DataBaseUtil.queryDataByCondition(TaskMessageInfo.class,
                "task_id = ?", new String[] {"501"}).size() == 3);
        chat.finish();
        // Removing the task from the server's db makes the next load fail.
        server.db.table("tasks").remove(server.db.find("tasks", "task_id", "501"));

        // The new chat still shows the title and messages from the local copy saved earlier.
        chat = Robolectric.buildActivity(ChatContentActivity.class, new Intent().putExtra("task_id", "501")).setup().get();
        await(() -> messages().getAdapter() != null);
        assertEquals("整理季度客户回访记录", text(chat, R.id.tv_task_name));
        assertTrue(shown().containsAll(List.of("请本周内完成回访记录整理", "收到，正在整理")));
    }
}
