/*
 * Exercises each attendance application screen reached from the attendance menu: leave, time off,
 * overtime, project overtime, business trip and missed check-in. apply logs in, opens the menu,
 * taps the row for a type and waits until the screen shows the applicant. pick and settle then
 * drive the date and time dialogs and wait for the request each choice starts. submit and
 * submitted confirm saving and read back the newest order and its approval record, while refused
 * checks that saving is blocked with a toast. Photos are added by answering the image selector
 * with a file written to the app's cache directory.
 */
package com.velroto.moa.ioa.apply.activity;

import static com.velroto.moa.ioa.document.activity.ApprovalsTest.dialogWith;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.quickMenu;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.row;
import static com.velroto.moa.ioa.document.activity.ApprovalsTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.ImageSelectorActivity;
import com.velroto.moa.ioa.document.activity.AttendanceManagementActivity;
import com.velroto.moa.ioa.task.activity.ChoiceFeedbackPersonActivity;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.util.widget.CustomProgressDialog;
import com.velroto.moa.util.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttendanceApplyTest extends Backend {

    /**
     * Row titles of the attendance menu in list order. A type's index here is the row apply taps,
     * and the menu must show exactly this many rows.
     */
    private static final String[] SCREENS = {"请假", "调休", "酬勤", "项目酬勤", "出差", "补签"};

    /** Logs in, opens the attendance menu and taps the row of an application type; returns its screen. */
    private <T extends Activity> T apply(Class<T> screen, String type) {
        loginAs("10001", "123456");
        AttendanceManagementActivity menu = open(AttendanceManagementActivity.class, new Intent());
        ListView list = (ListView) menu.findViewById(R.id.attendance_listview);
        // The menu fills its list after a request, so the test waits until all six rows are
        // present.
        await(() -> rows(list) == SCREENS.length);
        // A type missing from SCREENS would give index -1, so callers must pass one of the listed
        // names.
        tap(shown(list, Arrays.asList(SCREENS).indexOf(type)));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        T opens = open(screen, opened);
        // The applicant line is filled from the login data; once it reads 张三 10001, the screen has
        // finished loading.
        await(() -> "张三 10001".equals(text(opens, R.id.apply_staff_name)));
        return opens;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the open date (and time) picker to "yyyy-MM-dd[ HH:mm]", confirms it and waits for the request it starts. */
    private static void pick(String value) {
        // Expects the date or time dialog just opened by a tap to be the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> views = all(dialog.getWindow().getDecorView(), new ArrayList<>());
        List<NumberPicker> times = new ArrayList<>();
        for (View view : views) {
            if (view instanceof DatePicker) {
                ((DatePicker) view).updateDate(Integer.parseInt(value.substring(0, 4)),
                        Integer.parseInt(value.substring(5, 7)) - 1, Integer.parseInt(value.substring(8, 10)));
            } else if (view instanceof NumberPicker) {
                times.add((NumberPicker) view);
            }
        }
        // Text after position 11 is the time part. A value of at most ten characters is either a
        // bare date, with no colon, so no time is set, or a bare time such as 08:30. A bare time
        // works only in a dialog without a DatePicker, which would fail to parse it as a date.
        String time = value.length() > 10 ? value.substring(11) : value;
        if (time.contains(":")) {
            // The first NumberPicker found is the hour and the second the minute, in the order all
            // visits them.
            times.get(0).setValue(Integer.parseInt(time.substring(0, 2)));
            times.get(1).setValue(Integer.parseInt(time.substring(3, 5)));
        }
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming may start a request, so the method waits for it before returning.
        settle();
    }

    /** Waits for the request the last choice started, if any. */
    private static void settle() {
        // Runs the work the click posted, so any loading dialog it shows is already the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Only a CustomProgressDialog means a request is running. Any other latest dialog, such as
        // the picker just confirmed, needs no wait.
        if (loading instanceof CustomProgressDialog) {
            await(() -> !loading.isShowing());
        }
    }

    /**
     * Collects the view tree depth first but does not descend into NumberPicker or DatePicker.
     * Otherwise their inner spinners would be collected and taken as the hour and minute pickers.
     */
    private static List<View> all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof NumberPicker) && !(view instanceof DatePicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Picks a photo in the image selector the screen opens. */
    private static void addPhoto(Activity screen) throws Exception {
        tap(screen.findViewById(R.id.apply_add_picture));
        Intent selector = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The photo is a small file in the screen's cache directory, and its bytes are later
        // compared with what the server stored.
        File photo = new File(screen.getCacheDir(), "sick_note.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getPath()));
        // Answers the selector as if the user chose this one path. select_result carries the
        // chosen file paths.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** Saves without photos: confirms, and returns the order the stand-in stored, after the reply is shown. */
    private static Map<String, Object> submit(Activity screen, String content) {
        ((EditText) screen.findViewById(R.id.apply_editor)).setText(content);
        // head_image is the save action. It asks to confirm before saving.
        tap(screen.findViewById(R.id.head_image));
        tap(dialogWith("是否要提交单据").findViewById(R.id.dialog_two_button_sure));
        return submitted(screen);
    }

    private static Map<String, Object> submitted(Activity screen) {
        await(() -> dialogWith("提交成功，请等待王五审批") != null);
        tap(dialogWith("提交成功，请等待王五审批").findViewById(R.id.dialog_one_button_sure));
        assertTrue(screen.isFinishing());
        List<Map<String, Object>> orders = server.db.table("orders");
        // The newest order is the last row of the orders table, so this reads what the save just
        // stored.
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("10001", order.get("apply_user_code"));
        // Every application made here must create an approval addressed to 10003, the approver the
        // success message names.
        assertEquals("10003", server.db.find("approvals", "order_id", order.get("order_id")).get("approve_user_code"));
        return order;
    }

    /**
     * Fills the details and confirms the save, then waits for the given toast that blocks it.
     */
    private static void refused(Activity screen, String content, String toast) {
        ((EditText) screen.findViewById(R.id.apply_editor)).setText(content);
        tap(screen.findViewById(R.id.head_image));
        tap(dialogWith("是否要提交单据").findViewById(R.id.dialog_two_button_sure));
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAttendanceMenuOpensFromTheHomeMenuAndEachRowOpensItsApplication() {
        // Row 6 of the home quick menu opens the attendance menu.
        Intent opened = quickMenu(loginAs("10001", "123456"), 6);
        AttendanceManagementActivity menu = open(AttendanceManagementActivity.class, opened);
        ListView list = (ListView) menu.findViewById(R.id.attendance_listview);
        await(() -> rows(list) == SCREENS.length);

        Class<?>[] screens = {LeaveApplyActivity.class, OffApplyActivity.class, OvertimeApplyActivity.class,
                ProjectOvertimeApplyActivity.class, TravelApplyActivity.class, RepairSignApplyActivity.class};
        String[] names = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            // Reads each row's first text, so the titles can be compared with SCREENS in one step
            // after the loop.
            names[i] = row(list, i).get(0);
            tap(shown(list, i));
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        assertArrayEquals(SCREENS, names);
    }

    @Test
    public void aLeaveOfAChosenTypeIsCountedAndSavedWithItsPhoto() throws Exception {
        LeaveApplyActivity screen = apply(LeaveApplyActivity.class, "请假");
        assertEquals("综合管理部", text(screen, R.id.apply_subordinate_sector));
        assertEquals("2019-03-01", text(screen, R.id.apply_induction_time));
        assertEquals("事假", text(screen, R.id.apply_leave_type));
        assertEquals("无限制", text(screen, R.id.apply_limit));

        tap(screen.findViewById(R.id.rl_apply_leave_type));
        WheelView types = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
        // Index 2 in the leave type wheel is 年假, which changes the remaining limit shown.
        types.setSeletion(2);
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_button));
        settle();
        assertEquals("年假", text(screen, R.id.apply_leave_type));
        tap(screen.findViewById(R.id.rl_apply_finish_time));
        // The end time is picked before the start time; each choice waits for the request it
        // starts.
        pick("2030-01-08 18:00");
        tap(screen.findViewById(R.id.rl_apply_start_time));
        pick("2030-01-07 09:00");
        // From 2030-01-07 09:00 to 2030-01-08 18:00, the screen counts 16 hours. The type's limit
        // then shows 40小时.
        await(() -> "16".equals(text(screen, R.id.apply_all_time)));
        assertEquals("40小时", text(screen, R.id.apply_limit));
        addPhoto(screen);

        ((EditText) screen.findViewById(R.id.apply_editor)).setText("年假两天，回老家");
        tap(screen.findViewById(R.id.head_image));
        // With a photo attached, saving first uploads it and then asks with the upload counts: one
        // succeeded, none failed.
        await(() -> dialogWith("成功上传1张图片（失败0张）请确认是否提交单据？") != null);
        // In this dialog the cancel button is the one that goes on to save, as submitted then
        // finds the new order.
        tap(dialogWith("成功上传1张图片（失败0张）请确认是否提交单据？").findViewById(R.id.dialog_two_button_cancel));
        Map<String, Object> order = submitted(screen);

        assertEquals("33", order.get("apply_type_id"));
        assertEquals("请假申请", order.get("apply_type_name"));
        assertEquals("年假：2030-01-07 09:00 至 2030-01-08 18:00，共16小时", order.get("attendance_info"));
        // img_path holds the uploaded attachments. The stored file's bytes must equal what
        // addPhoto wrote.
        Map<String, Object> photo = ((List<Map<String, Object>>) order.get("img_path")).get(0);
        assertEquals("sick_note.jpg", photo.get("attachment_old_name"));
        assertEquals("jpeg bytes", new String(server.db.file((String) photo.get("attachment_address"))));
    }

    @Test
    public void aLeaveNeedsItsDetailsAndIsRefusedBeyondWhatIsLeft() {
        LeaveApplyActivity screen = apply(LeaveApplyActivity.class, "请假");
        // An empty details field is refused before anything is sent.
        refused(screen, "", "申请详情不能为空");

        tap(screen.findViewById(R.id.rl_apply_leave_type));
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv)).setSeletion(2);
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_button));
        settle();
        tap(screen.findViewById(R.id.rl_apply_finish_time));
        pick("2030-01-14 18:00");
        tap(screen.findViewById(R.id.rl_apply_start_time));
        pick("2030-01-07 09:00");
        // 2030-01-07 is a Monday and 2030-01-14 the next Monday. The screen counts 48 hours, more
        // than the 40 left for 年假, so saving is refused.
        await(() -> "48".equals(text(screen, R.id.apply_all_time)));
        refused(screen, "年假", "可用时长不足，剩余40小时");
        // The row count stays at 19, as in the last test where nothing is saved, so neither
        // refusal stored an order.
        assertEquals(19, server.db.table("orders").size());
    }

    @Test
    public void timeOffInLieuShowsWhatIsLeftAndIsSaved() {
        OffApplyActivity screen = apply(OffApplyActivity.class, "调休");
        assertEquals("8小时", text(screen, R.id.apply_off_limit));
        assertEquals("3次", text(screen, R.id.apply_off_more));

        tap(screen.findViewById(R.id.rl_apply_off_finish_time));
        pick("2030-01-07 13:00");
        tap(screen.findViewById(R.id.rl_apply_off_start_time));
        pick("2030-01-07 09:00");
        // From 09:00 to 13:00 on one day, the screen counts 3, which is saved as count_time.
        await(() -> "3".equals(text(screen, R.id.apply_off_statistics_time)));
        Map<String, Object> order = submit(screen, "上周六加班调休");
        assertEquals("29", order.get("apply_type_id"));
        assertEquals("3", order.get("count_time"));
    }

    @Test
    public void overtimeIsSavedWithTheDefaultEvening() {
        OvertimeApplyActivity screen = apply(OvertimeApplyActivity.class, "酬勤");
        assertEquals("2", text(screen, R.id.apply_overtime_statistics_time));
        // The overtime screen opens with a default start at 18:00 and a count of 2, so it can be
        // saved without picking times.
        assertTrue(text(screen, R.id.apply_overtime_start_time).endsWith(" 18:00"));

        Map<String, Object> order = submit(screen, "系统上线值守");
        assertEquals("酬勤申请", order.get("apply_type_name"));
        assertEquals("2", order.get("count_time"));
    }

    @Test
    public void aTripCountsItsDaysAndItsReturnMayNotComeFirst() {
        TravelApplyActivity screen = apply(TravelApplyActivity.class, "出差");
        tap(screen.findViewById(R.id.rl_apply_travel_start_date));
        pick("2030-01-09");
        tap(screen.findViewById(R.id.rl_apply_travel_finish_date));
        pick("2030-01-07");
        // A return date before the start date is rejected with a toast when picked. Saving is then
        // refused as well.
        await(() -> "结束时间须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        refused(screen, "上海分公司培训", "返程日期不能早于启程日期");

        tap(screen.findViewById(R.id.rl_apply_travel_finish_date));
        pick("2030-01-11");
        // 2030-01-09 to 2030-01-11 counts both ends, giving 3 days.
        await(() -> "3".equals(text(screen, R.id.apply_travel_finish_day)));
        Map<String, Object> order = submit(screen, "上海分公司培训");
        assertEquals("2030-01-09 至 2030-01-11，共3天", order.get("attendance_info"));
    }

    @Test
    public void projectOvertimeRowsNeedTheirParticipantsAndAreSavedTogether() {
        ProjectOvertimeApplyActivity screen = apply(ProjectOvertimeApplyActivity.class, "项目酬勤");
        ListView projects = (ListView) screen.findViewById(R.id.lv_project_overtime);
        tap(screen.findViewById(R.id.tv_add_project_overtime));
        // Adding a row leaves the list with two project rows. Saving is refused while either has
        // no participant.
        assertEquals(2, projects.getAdapter().getCount());
        refused(screen, "项目上线", "请选择参与人");

        for (int i = 0; i < 2; i++) {
            tap(shown(projects, i).findViewById(R.id.rl_apply_overtime_join_person));
            Intent choose = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChoiceFeedbackPersonActivity.class.getName(), choose.getComponent().getClassName());
            Map<String, Object> person = new HashMap<>();
            person.put("personnel_name", i == 0 ? "李四" : "赵六");
            person.put("personnel_shortcode", i == 0 ? "10002" : "10004");
            SerializableList picked = new SerializableList();
            picked.setList(new ArrayList<>(Arrays.asList(person)));
            // Result code 200 with selectedList answers the person chooser for the row whose
            // button was tapped; each row gets one person.
            shadowOf(screen).receiveResult(choose, 200, new Intent().putExtra("selectedList", picked));
        }
        tap(shown(projects, 1).findViewById(R.id.rl_apply_pro_overtime_finish_time));
        pick("2030-01-05 15:30");
        tap(shown(projects, 1).findViewById(R.id.rl_apply_pro_overtime_start_time));
        pick("2030-01-05 09:00");
        // The fourth text of row 1 is its hour count. 09:00 to 15:30 gives 6.5.
        await(() -> "6.5".equals(row(projects, 1).get(3)));
        assertEquals("赵六", row(projects, 1).get(0));

        Map<String, Object> order = submit(screen, "项目上线");
        assertEquals("64", order.get("apply_type_id"));
        // count_time 8.5 is the total over both rows, 6.5 of which comes from the second row.
        assertEquals("8.5", order.get("count_time"));
        List<Map<String, Object>> sent = (List<Map<String, Object>>) order.get("rows");
        // Each sent row joins the participant's name and code into payoff_personnel_name.
        assertEquals("李四10002", sent.get(0).get("payoff_personnel_name"));
        assertEquals("2030-01-05 15:30", sent.get(1).get("end_time"));
    }

    @Test
    public void aMissedCheckInTakesAWorkdayAndATimeWithinItsShift() {
        RepairSignApplyActivity screen = apply(RepairSignApplyActivity.class, "补签");
        assertEquals("3次", text(screen, R.id.apply_sign_more));
        tap(screen.findViewById(R.id.rl_apply_sign_date));
        pick("2030-01-05");
        // 2030-01-05 is a Saturday. With no shift that day, the date is rejected and the field
        // stays empty.
        await(() -> "该日无排班，不能补签".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.apply_sign_date));

        tap(screen.findViewById(R.id.rl_apply_sign_date));
        pick("2030-01-07");
        tap(screen.findViewById(R.id.rl_apply_sign_upclock_time));
        pick("08:30");
        // The check-in time must fall within the day's 09:00 to 18:00 shift, so 08:30 is refused.
        assertEquals("请选择09:00至18:00之间的时间", ShadowToast.getTextOfLatestToast());
        // No new tap is needed: after the refused time, the latest dialog is still the time
        // picker.
        pick("09:05");
        assertEquals("09:05", text(screen, R.id.apply_sign_upclock_time));

        Map<String, Object> order = submit(screen, "地铁故障，忘记打卡");
        // The saved start_time joins the picked date and time.
        assertEquals("2030-01-07 09:05", order.get("start_time"));
        assertEquals("补签时间：2030-01-07 09:05", order.get("attendance_info"));
    }

    @Test
    public void goingBackFromTheUploadQuestionOnlyClosesIt() throws Exception {
        OvertimeApplyActivity screen = apply(OvertimeApplyActivity.class, "酬勤");
        addPhoto(screen);
        // The badge on the first photo in the strip. Its background object is kept to tell whether
        // the strip was redrawn.
        View badge = ((ViewGroup) screen.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.item_loan_image_state);
        Drawable beforeUpload = badge.getBackground();
        ((EditText) screen.findViewById(R.id.apply_editor)).setText("系统上线值守");
        tap(screen.findViewById(R.id.head_image));
        await(() -> dialogWith("成功上传1张图片（失败0张）请确认是否提交单据？") != null);
        Dialog asked = dialogWith("成功上传1张图片（失败0张）请确认是否提交单据？");
        // The back button of the upload dialog is expected to only close it, without saving or
        // continuing the upload.
        tap(asked.findViewById(R.id.dialog_two_back));
        settle();

        assertFalse(asked.isShowing());
        assertFalse(server.log.contains("ioa/saveAttendanceApplyInfo.do")); // 提交单据 would have saved it
        assertEquals(19, server.db.table("orders").size());
        assertSame(beforeUpload, badge.getBackground()); // 继续上传 would have redrawn the photo strip
    }
}
