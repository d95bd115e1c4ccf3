/*
 * Drives task creation under Robolectric against the seeded test server. A test opens the new-task
 * screen, fills in the title and body, chooses the task type, period and deadline on wheel and
 * date dialogs, and picks people through picker activities. It then publishes and checks the rows
 * written to the server's tasks table. pick() is the backbone of the people choices: it builds the
 * picker from the intent the caller started, lets a lambda work inside it, and returns the
 * picker's result to the caller, and pickers can nest. Other tests cover refused uploads and
 * creates, screens whose dictionary data are held back, the default-publisher search, and voice
 * clips, whose recorder and uploaded files are reached through private fields.
 */
package com.velroto.moa.ioa.task.activity;

import static com.velroto.moa.ioa.task.activity.TaskHubTest.next;
import static com.velroto.moa.ioa.task.activity.TaskHubTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.util.widget.WheelView;

import com.velroto.moa.Views;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.permissions.PermissionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Creating a task: title, body, pickers for the publisher and the feedback people, and the upload. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest extends Backend {

    /**
     * Set by openFromQuickMenu or directly by a test. publish(), pickSecondRecentFeedbackPerson()
     * and the assertions all read it, so it must be set before they run.
     */
    private NewTaskInputActivity input;

    private void openFromQuickMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        // Running the main looper's pending work lets the menu pager lay out its pages before
        // child 0 and its adapter positions are read.
        ShadowLooper.idleMainLooper();
        ViewPager menuPager = (ViewPager) main.findViewById(R.id.main_home_entrance_vp);
        RecyclerView firstPage = (RecyclerView) menuPager.getChildAt(0).findViewById(R.id.recyclerview);
        tap(firstPage.findViewHolderForAdapterPosition(2).itemView);
        input = next(main, NewTaskInputActivity.class);
        // The period and type rows, and the default publisher, are filled from data the screen
        // loads on start. Waiting for all three keeps later taps from landing on rows that are
        // still disabled.
        await(() -> input.findViewById(R.id.Choice_Feedback_Period).isEnabled()
                && input.findViewById(R.id.task_type).isEnabled()
                && "张三".equals(text(input, R.id.moa_activity_new_task_publishers_text)));
    }

    /** Types into the field, which takes the focus as a finger on it would. */
    public static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
        // Puts the caret after the typed text, as typing would.
        field.setSelection(text.length());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the picker the screen has just asked for, and hands its result back when done. */
    public static <T extends Activity> T pick(Activity caller, Class<T> type, PickerUse<T> use) {
        // The request intent is both checked and used to build the picker, so the picker gets
        // exactly the extras the caller sent.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        T picker = Robolectric.buildActivity(type, request).setup().get();
        use.with(picker);
        // The lambda must end with the picker finishing. Otherwise there is no result to return.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back as the answer to the request, then runs
        // the looper so the caller finishes handling it before the next step.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        return picker;
    }

    public interface PickerUse<T> {
        void with(T picker);
    }

    /** Turns the wheel of the latest choice dialog to the row and confirms it. */
    static void wheel(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv)).setSeletion(row);
        ShadowLooper.idleMainLooper();
        tap(dialog.findViewById(R.id.wheel_view_button));
    }

    private List<Map<String, Object>> created(String title) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Collects every task row with the title. The first test shows that one row is written per
        // feedback person.
        for (Map<String, Object> row : server.db.table("tasks")) {
            if (title.equals(row.get("task_title"))) {
                out.add(row);
            }
        }
        return out;
    }

    @Test
    public void createsATaskWithTextAndPictureForThePeoplePicked() throws Exception {
        openFromQuickMenu();
        type(input, R.id.ET_title, "季度总结材料");
        type(input, R.id.editor, "请准备季度总结材料。");

        File png = new File(app.getCacheDir(), "summary.png");
        // Copies a seed image into the cache folder to act as the chosen picture. Its bytes are
        // later compared with what the server stored.
        Files.copy(new File("stubs/server/seed/files/avatar_10001.png").toPath(), png.toPath());
        tap(input.findViewById(R.id.add_picture));
        Intent selector = shadowOf(input).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(png.getPath());
        // Returns the chosen paths in the select_result extra, as the image selector does.
        shadowOf(input).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // Once the upload succeeds, the body holds a picture marker that points at the server's
        // upload path.
        await(() -> text(input, R.id.editor).contains("<@@imgUri=/upload/"));

        tap(input.findViewById(R.id.Choice_Assign));
        pick(input, ChoiceFeedbackPersonActivity.class, people -> {
            ListView recent = (ListView) people.findViewById(R.id.Nolist_feedback_Common);
            ListView groups = (ListView) people.findViewById(R.id.Nolist_feedback_Croup);
            // The rows helper from TaskHubTest yields a row count here, not texts.
            await(() -> rows(recent) == 2 && rows(groups) == 2);
            recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
            tap(shown(groups, 1).findViewById(R.id.group_re));
            // The confirm button's label carries the number of people chosen so far.
            await(() -> "确定\n（2）".equals(text(people, R.id.feedback_determine)));

            tap(people.findViewById(R.id.TV_Search));
            // The search picker is nested inside the people picker and returns its choice to it,
            // which raises the count to three.
            pick(people, SearchFeedbackActivity.class, search -> {
                type(search, R.id.ET_Search, "赵");
                tap(search.findViewById(R.id.IV_SearchButton));
                ListView found = (ListView) search.findViewById(R.id.feedback_search_refreshListview);
                await(() -> rows(found) == 2);
                found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
                tap(search.findViewById(R.id.s_determine));
            });
            assertEquals("确定\n（3）", text(people, R.id.feedback_determine));
            tap(people.findViewById(R.id.feedback_determine));
        });
        // The chosen names are joined by commas in the order they were picked.
        assertEquals("王五,李四,赵六", text(input, R.id.moa_activity_new_task_assign_person_text));

        tap(input.findViewById(R.id.Choice_Release_Person));
        pick(input, ChoicePersonActivity.class, publishers -> {
            await(() -> rows((ListView) publishers.findViewById(R.id.listview_Other)) == 2);
            ListView dept = (ListView) publishers.findViewById(R.id.listview_Other);
            // The second department row is the person stored below as publish_user_code 10003.
            dept.performItemClick(dept.getAdapter().getView(1, null, dept), 1, 1);
        });
        assertEquals("王五", text(input, R.id.moa_activity_new_task_publishers_text));

        tap(input.findViewById(R.id.Choice_Feedback_Period));
        wheel(2);
        // Wheel row 2 is the weekly period, which is stored as feedback_cycle "2".
        assertEquals("每周", text(input, R.id.choice_Feedback_Period));
        tap(input.findViewById(R.id.Choice_Deadline));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String deadline = text(input, R.id.choice_Deadline);

        tap(input.findViewById(R.id.head_image));
        // The wait asks for three rows, one for each person picked.
        await(() -> created("季度总结材料").size() == 3);
        await(input::isFinishing);
        List<String> feedback = new ArrayList<>();
        for (Map<String, Object> task : created("季度总结材料")) {
            feedback.add(task.get("feedback_user_code") + "");
            assertEquals("10003", task.get("publish_user_code"));
            assertEquals("10001", task.get("create_user_code"));
            assertEquals("2", task.get("feedback_cycle"));
            assertEquals(deadline, task.get("finish_time"));
            assertEquals("任务", task.get("task_type_name"));
        }
        // The feedback codes come out in the same order as the people were picked.
        assertEquals(List.of("10003", "10002", "10004"), feedback);
        // The info entries hold the body text first and the picture's stored path second.
        // substring(1) drops the leading slash to get the key of the server file.
        List<Map<String, Object>> info = (List<Map<String, Object>>) created("季度总结材料").get(0).get("info");
        assertEquals("请准备季度总结材料。", info.get(0).get("task_info"));
        String stored = info.get(1).get("task_info") + "";
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.db.file(stored.substring(1)));
    }

    @Test
    public void aPictureTheServerRefusesIsLeftOutAndSaysSo() throws Exception {
        openFromQuickMenu();
        File png = new File(app.getCacheDir(), "refused.png");
        Files.copy(new File("stubs/server/seed/files/avatar_10001.png").toPath(), png.toPath());
        // With the sessions expired, the upload is refused. The editor stays empty and a failure
        // toast is shown.
        server.expireSessions();
        tap(input.findViewById(R.id.add_picture));
        Intent selector = shadowOf(input).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>(List.of(png.getPath()));
        shadowOf(input).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("图片上传失败", toast());
        assertEquals("", text(input, R.id.editor));
    }

    /** Picks the second of the recent feedback people (赵六). */
    private void pickSecondRecentFeedbackPerson() {
        tap(input.findViewById(R.id.Choice_Assign));
        pick(input, ChoiceFeedbackPersonActivity.class, people -> {
            ListView recent = (ListView) people.findViewById(R.id.Nolist_feedback_Common);
            await(() -> rows(recent) == 2);
            recent.performItemClick(recent.getAdapter().getView(1, null, recent), 1, 1);
            tap(people.findViewById(R.id.feedback_determine));
        });
    }

    private void publish() {
        tap(input.findViewById(R.id.head_image));
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        // Reads the first text inside the latest toast's view, for toasts that show their own
        // layout.
        return Views.texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    @Test
    public void anIncompleteTaskOrARefusedOneIsNotPublished() {
        openFromQuickMenu();
        type(input, R.id.ET_title, "只有标题");
        publish();
        // With only a title, the screen refuses to publish on its own side: the publish button
        // stays enabled and no create request is sent.
        assertEquals("请将新建任务信息填写完整", toast());
        assertTrue(input.findViewById(R.id.head_image).isEnabled());
        assertFalse(server.log.contains("ioa/createTask.do"));

        type(input, R.id.editor, "正文");
        pickSecondRecentFeedbackPerson();
        // 赵六 leaves before the task is sent.
        server.db.table("users").remove(server.db.find("users", "user_code", "10004"));
        publish();
        // The server refuses because the feedback person no longer exists. Afterwards the button
        // is enabled again, the screen stays open and no task is stored.
        await(() -> server.log.contains("ioa/createTask.do") && input.findViewById(R.id.head_image).isEnabled());
        assertEquals("反馈人不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertTrue(created("只有标题").isEmpty());
    }

    @Test
    public void aTypeOtherThanTaskHasNoPeriodsAndAGroupCanBeTakenBackOut() {
        openFromQuickMenu();
        type(input, R.id.ET_title, "临时通知");
        type(input, R.id.editor, "下午三点开会");
        tap(input.findViewById(R.id.task_type));
        // Wheel row 1 is the temporary task type. That type disables the period row and sets the
        // reminder to none, which is stored as cycle "0" and remind_time "0".
        wheel(1);
        assertEquals("临时任务", text(input, R.id.task_type_text));
        assertFalse(input.findViewById(R.id.Choice_Feedback_Period).isEnabled());
        assertEquals("不提醒", text(input, R.id.moa_activity_new_task_reminder_time_text));

        tap(input.findViewById(R.id.Choice_Assign));
        pick(input, ChoiceFeedbackPersonActivity.class, people -> {
            ListView groups = (ListView) people.findViewById(R.id.Nolist_feedback_Croup);
            await(() -> rows(groups) == 2);
            // The first group is kept so it can be tapped a second time: selecting it gives two
            // people, adding the second group gives three, and deselecting the first leaves one
            // person in the chosen strip.
            android.view.View first = shown(groups, 0);
            tap(first.findViewById(R.id.group_re));
            await(() -> "确定\n（2）".equals(text(people, R.id.feedback_determine)));
            tap(shown(groups, 1).findViewById(R.id.group_re));
            await(() -> "确定\n（3）".equals(text(people, R.id.feedback_determine)));
            tap(first.findViewById(R.id.group_re));
            await(() -> ((RecyclerView) people.findViewById(R.id.feedback_recycler_view)).getAdapter().getItemCount() == 1);
            tap(people.findViewById(R.id.feedback_determine));
        });
        assertEquals("李四", text(input, R.id.moa_activity_new_task_assign_person_text));

        publish();
        await(() -> created("临时通知").size() == 1);
        Map<String, Object> task = created("临时通知").get(0);
        assertEquals("2", task.get("task_type_id") + "");
        assertEquals("0", task.get("feedback_cycle"));
        assertEquals("0", task.get("remind_time"));
        // Left unchanged, the publisher is the logged-in user.
        assertEquals("10001", task.get("publish_user_code"));
    }

    @Test
    public void theTaskTypeTakesNoTapBeforeItsListArrives() {
        loginAs("10001", "123456");
        // Holds the dictionary response until the returned Runnable is run. Until then, the task
        // type and period rows stay disabled.
        Runnable dictionaries = server.hold("ioa/getDictData.do");
        input = Robolectric.buildActivity(NewTaskInputActivity.class).setup().get();
        await(() -> "张三".equals(text(input, R.id.moa_activity_new_task_publishers_text)));
        View type = input.findViewById(R.id.task_type);
        // A finger's touch, which a disabled row does not take as a click.
        drag(type, type.getWidth() / 2f, type.getHeight() / 2f, type.getWidth() / 2f, type.getHeight() / 2f, 1);
        ShadowLooper.idleMainLooper();
        // Releasing the response fills the type list and enables the row. A tap then opens the
        // wheel.
        dictionaries.run();
        await(type::isEnabled);
        tap(type);
        wheel(1);
        assertEquals("临时任务", text(input, R.id.task_type_text));
    }

    @Test
    public void aTaskIsNotPublishedBeforeItsPeriodsArrive() {
        loginAs("10001", "123456");
        Runnable dictionaries = server.hold("ioa/getDictData.do");
        input = Robolectric.buildActivity(NewTaskInputActivity.class).setup().get();
        await(() -> "张三".equals(text(input, R.id.moa_activity_new_task_publishers_text)));
        type(input, R.id.ET_title, "周报");
        type(input, R.id.editor, "周五前交");
        pickSecondRecentFeedbackPerson();
        publish();
        // While the periods are missing, publishing is refused on the screen's side and no create
        // request is sent.
        assertEquals("请将新建任务信息填写完整", toast());
        assertFalse(server.log.contains("ioa/createTask.do"));
        // Releases the held response before the test ends.
        dictionaries.run();
    }

    @Test
    public void theDefaultPublisherCanBeChangedFromASearch() {
        openFromQuickMenu();
        tap(input.findViewById(R.id.Choice_Release_Person));
        pick(input, ChoicePersonActivity.class, publishers -> {
            await(() -> rows((ListView) publishers.findViewById(R.id.listview_Common)) == 2);
            // The default publisher's name is shown at the top of the picker.
            assertTrue(text(publishers, R.id.Default_publisher_name).startsWith("张三"));
            tap(publishers.findViewById(R.id.head_image));
            type(publishers, R.id.ET_Search, "赵");
            tap(publishers.findViewById(R.id.IV_SearchButton));
            ListView found = (ListView) publishers.findViewById(R.id.release_PullableListView);
            await(() -> found.getAdapter().getCount() == 3);
            // The search finds three people, and the second result is picked.
            found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        });
        assertEquals("赵六", text(input, R.id.moa_activity_new_task_publishers_text));
        // Choosing from the search saves the new default for the user. A fresh screen then starts
        // with it.
        await(() -> server.db.find("task_def_publish", "user_code", "10001") != null);

        NewTaskInputActivity again = Robolectric.buildActivity(NewTaskInputActivity.class).setup().get();
        await(() -> "赵六".equals(text(again, R.id.moa_activity_new_task_publishers_text)));
    }

    @Test
    public void thePublisherSearchIsCancelledAndThenSearchedAgain() {
        openFromQuickMenu();
        tap(input.findViewById(R.id.Choice_Release_Person));
        pick(input, ChoicePersonActivity.class, publishers -> {
            await(() -> rows((ListView) publishers.findViewById(R.id.listview_Common)) == 2);
            View cancel = publishers.findViewById(R.id.moa_activity_choice_release_cancle);
            // Focuses the search box before the cancel button is tapped. The tap must hide the
            // button, and an empty search is tapped before the real one.
            publishers.findViewById(R.id.ET_Search).requestFocus();
            tap(cancel);
            assertEquals(View.GONE, cancel.getVisibility());
            tap(publishers.findViewById(R.id.IV_SearchButton));
            type(publishers, R.id.ET_Search, "赵");
            tap(publishers.findViewById(R.id.IV_SearchButton));
            ListView found = (ListView) publishers.findViewById(R.id.release_PullableListView);
            await(() -> found.getAdapter().getCount() == 3);
            found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        });
        assertEquals("赵六", text(input, R.id.moa_activity_new_task_publishers_text));
    }

    @Test
    public void aRecordedClipIsUploadedIntoTheBodyAndPlaysWhenTapped() throws Exception {
        // FileCacheUtil lists its folders once per process, and this process began with other ones;
        // the folders get room, as a device's storage has.
        Field folders = FileCacheUtil.class.getDeclaredField("cacheFleList");
        folders.setAccessible(true);
        // Points the cache's folder list at the app's files folder.
        folders.set(null, new ArrayList<>(List.of(app.getFilesDir())));
        // Registers the data folder with 10000 blocks in total, free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        openFromQuickMenu();
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        tap(input.findViewById(R.id.add_voice));
        Field target = RecordVoiceHelper.class.getDeclaredField("file");
        target.setAccessible(true);
        // Reads the private file of the screen's voice helper, which is where the recording goes.
        File clip = (File) target.get(input.reVoice);
        // The device's recorder writes the clip; here nothing records, so it is written for it.
        Files.write(clip.toPath(), "#!AMR\n".getBytes());
        // Sets a duration of 3000 ms. The marker below carries it as ?=3 and the player shows it
        // as 00:03.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The recording label has reached 00:01 before the recording is stopped.
        await(() -> "00:01".equals(text(input, R.id.add_voice_ing_tv)));
        tap(input.findViewById(R.id.add_voice_ing));
        await(() -> text(input, R.id.editor).trim().matches("<@@voiceUri=/upload/\\d+\\.amr\\?=3@@>"));
        // substring(12) skips the 12 characters of <@@voiceUri=, and the cut at ? leaves the
        // upload path, for example /upload/ followed by digits and .amr.
        String stored = text(input, R.id.editor).substring(12, text(input, R.id.editor).indexOf("?"));
        assertArrayEquals("#!AMR\n".getBytes(), server.db.file(stored.substring(1)));

        // The file name without its folder is the name under which the clip is found in the cache.
        String cached = stored.substring(stored.lastIndexOf('/') + 1);
        await(() -> FileCacheUtil.findFileInCache(cached) != null);
        EditText editor = (EditText) input.findViewById(R.id.editor);
        // The caret is put at position 1, inside the marker. Tapping then opens the player with
        // the whole marker as its path extra.
        editor.setSelection(1);
        tap(editor);
        Intent play = shadowOf(input).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(text(input, R.id.editor).trim(), play.getStringExtra("path"));
        DataSource source = DataSource.toDataSource(FileCacheUtil.findFileInCache(cached));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        NewTaskActivity player = Robolectric.buildActivity(NewTaskActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("00:03", text(player, R.id.voice_time_end));
    }

    @Test
    public void aClipTheServerRefusesLeavesNoMarkAndSaysSo() throws Exception {
        openFromQuickMenu();
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        tap(input.findViewById(R.id.add_voice));
        Field target = RecordVoiceHelper.class.getDeclaredField("file");
        target.setAccessible(true);
        Files.write(((File) target.get(input.reVoice)).toPath(), "#!AMR\n".getBytes());
        await(() -> "00:01".equals(text(input, R.id.add_voice_ing_tv)));
        server.expireSessions();
        tap(input.findViewById(R.id.add_voice_ing));
        // Once the recording controls close, the add-voice button shows again.
        await(() -> input.findViewById(R.id.add_voice).isShown());
        Editable body = ((EditText) input.findViewById(R.id.editor)).getText();
        assertFalse(body.toString().contains("voiceUri"));
        // After a refused upload, the body holds neither the marker text nor an image span.
        assertEquals(0, body.getSpans(0, body.length(), ImageSpan.class).length);
        assertEquals("录音上传失败", toast());
    }

    @Test
    public void leavingWhileRecordingLetsTheMicrophoneGo() {
        loginAs("10001", "123456");
        shadowOf(app).grantPermissions(PermissionsUtils.BaseAudioPermission);
        ActivityController<NewTaskInputActivity> screen = Robolectric.buildActivity(NewTaskInputActivity.class).setup();
        input = screen.get();
        tap(input.findViewById(R.id.add_voice));
        // The recorder exists while recording is in progress. After back and the end of the
        // lifecycle, the recorder and the screen's timer are both null.
        assertNotNull(ReflectionHelpers.getField(input.reVoice, "recorder"));
        input.onBackPressed();
        screen.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(input.reVoice, "recorder"));
        assertNull(ReflectionHelpers.getField(input, "timer"));
    }
}
