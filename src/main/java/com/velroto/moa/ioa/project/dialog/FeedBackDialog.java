/*
 * Shows a task-feedback form filled from the caller's map: today's date and weekday, completion,
 * hours and remarks. Tapping the completion or hours row opens one shared BottomChoiceDialog. Its
 * options are integer strings that getList builds from a comma-separated range in the map, and it
 * opens on the current value. Submit checks that all three fields are non-empty and posts them
 * with the task id to the save endpoint. The reply comes back through handler, which passes the
 * reply map to the caller's callback and closes the dialog. p_progress and p_time carry the chosen
 * list positions between openings of the chooser.
 */
package com.velroto.moa.ioa.project.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.puzzle.until.DensityUtil;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.callback.DialogCallback;
import com.velroto.moa.util.callback.DialogReturnMapCallbackImpl;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务反馈
 *
 */
public class FeedBackDialog {

    private Context context;
    /**
     * Held in a field so handler can dismiss it after a save; each show call replaces it.
     */
    private Dialog dialog;
    private List<String> progressList = new ArrayList<>();
    private List<String> timeList = new ArrayList<>();
    /**
     * Replaced on each show call. It is read for the prefill, for the two ranges and, on submit,
     * for the task id.
     */
    private Map<String, Object> map = new HashMap<>();
    private DialogReturnMapCallbackImpl cb = null;
    private BottomChoiceDialog choiceDialog = null;

    /**
     * List positions of the current completion and hours. getList sets them to where the prefilled
     * value sits, or 0 if the value is not in the range. The choosers update them, and each
     * chooser opens on them.
     */
    private int p_progress = 0;
    private int p_time = 0;

    public FeedBackDialog(Context context) {
        this.context = context;
        choiceDialog = new BottomChoiceDialog(context);
    }

    public void showFeedBackDialog(Map<String, Object> map, DialogReturnMapCallbackImpl cb) {
        this.map = map;
        this.cb = cb;
        dialog = new Dialog(context, R.style.CustomerDialog);
        View content = LayoutInflater.from(context).inflate(
                R.layout.ioa_dialog_feedback, null);

        TextView idf_date = (TextView) content.findViewById(R.id.idf_date);
        RelativeLayout idf_re_percent = (RelativeLayout) content.findViewById(R.id.idf_re_percent);
        RelativeLayout idf_re_time = (RelativeLayout) content.findViewById(R.id.idf_re_time);
        final TextView idf_tv_percent = (TextView) content.findViewById(R.id.idf_tv_percent);
        final TextView idf_tv_time = (TextView) content.findViewById(R.id.idf_tv_time);
        final EditText idf_et_task_explain = (EditText) content.findViewById(R.id.idf_et_task_explain);
        Button idf_btn_submit = (Button) content.findViewById(R.id.idf_btn_submit);
        Button idf_btn_cancel = (Button) content.findViewById(R.id.idf_btn_cancel);
        Date d1 = new Date();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so slot 0 is never read; a Monday
        // gives 2 and shows week[2].
        final String[] week = new String[]{"Error", "日", "一", "二", "三", "四", "五", "六"};
        idf_date.setText(format2.format(d1) + "\t星期" + week[calendar.get(Calendar.DAY_OF_WEEK)]);
        String progress = CommonUtils.getO(this.map,"daily_execution");
        // The percent sign is stripped both here and for the position lookup below. So "50%"
        // displays as "50" and matches the list entry "50".
        idf_tv_percent.setText(progress.replace("%",""));
        idf_tv_time.setText(CommonUtils.getO(this.map,"daily_hour"));
        idf_et_task_explain.setText(CommonUtils.getO(this.map,"daily_remarks"));
        // this.map must already be set, since getList reads the ranges from it.
        getList(progressList,"daily_scope",progress.replace("%",""));
        getList(timeList,"hour_scope",CommonUtils.getO(this.map,"daily_hour"));


        idf_re_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choiceDialog.showBottomChioceDialog("完成情况", p_progress, progressList, new DialogCallback() {
                            @Override
                            public void onPosition(int position) {
                                // Storing the position makes the next opening of this chooser
                                // start on the last choice.
                                p_progress = position;
                                idf_tv_percent.setText(progressList.get(position));
                            }
                        }
                );
            }
        });
        idf_re_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choiceDialog.showBottomChioceDialog("工时", p_time, timeList, new DialogCallback() {
                            @Override
                            public void onPosition(int position) {
                                p_time = position;
                                idf_tv_time.setText(timeList.get(position));
                            }
                        }
                );
            }
        });

        idf_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(idf_tv_percent.getText())) {
                    ToastUtils.getInstance(context).showShortToast("请选择任务完成情况！");
                    return;
                }
                if (TextUtils.isEmpty(idf_tv_time.getText())) {
                    ToastUtils.getInstance(context).showShortToast("请选择任务工时！");
                    return;
                }
                if (TextUtils.isEmpty(idf_et_task_explain.getText())) {
                    ToastUtils.getInstance(context).showShortToast("请填写任务说明！");
                    return;
                }
                // The fields' CharSequence contents go into the request as they are, without
                // toString().
                Map<String, Object> m = new HashMap<>();
                m.put("task_id", CommonUtils.getO(FeedBackDialog.this.map, "task_id"));
                m.put("daily_execution", idf_tv_percent.getText());
                m.put("daily_hour", idf_tv_time.getText());
                m.put("daily_remarks", idf_et_task_explain.getText());
                if("".equals(CommonUtils.getO(FeedBackDialog.this.map, "project_managePersonnelName"))) {
                    m.put("url",1);
                }else {
                    m.put("url",2);
                }
                HttpUtil.asyncPostMsg("/pms/saveDaily.do", context, m, new HttpMsgCallbackImpl() {
                            @Override
                            public void onSuccess(Message message) {
                                // Only replies passed to onSuccess are forwarded, and the what = 1
                                // tag is the only one handler acts on.
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }, 0
                );
            }
        });

        idf_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        dialog.setContentView(content);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width less 60dp, converted to pixels by DensityUtil, which leaves a
        // margin around the form.
        params.width = CommonUtils.getScreenWidth(context) - DensityUtil.dip2px(context, 60.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    /**
     * Refills list with the integer strings from a[0] through a[1] inclusive, parsed from the
     * comma-separated value under key. It sets the matching position field to the index of d. For
     * example, "0,8" with d = "3" yields "0" to "8" and position 3. A value without a comma or
     * with non-integer parts throws, and a[0] greater than a[1] leaves the list empty.
     */
    private void getList( List<String> list, String key,String d) {

	    if(list != null && list.size()>0) {
	        list.clear();
        }

        // Reset first so a value outside the range leaves the chooser on the first item.
        if("daily_scope".equals(key)) {
            p_progress = 0;
        }else if("hour_scope".equals(key)) {
            p_time = 0;
        }

        String s = CommonUtils.getO(this.map, key);
        String[] a = s.split(",");
        int max = Integer.valueOf(a[0]);
        int min = Integer.valueOf(a[1]);
        for (int i = max; i < min+1; i++) {
            list.add(""+i);
            if(d.equals(""+i)) {
                if("daily_scope".equals(key)) {
                    p_progress = list.size() -1;
                }else if("hour_scope".equals(key)) {
                    p_time = list.size() -1;
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler, so it is bound to the Looper of the thread that
     * constructs this dialog. message.obj is cast to the reply map for the callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                FeedBackDialog.this.cb.onSuccess((Map<String, Object>) message.obj);
                dialog.dismiss();
            }
        }

    };
}
