/*
 * Turns incoming push payloads into status-bar notifications, launcher badge counts and in-app
 * screen refreshes, and keeps the push alias registered. receiveMsgController is the entry point.
 * It drops payloads whose accept_code differs from the stored notice id, maps msg_code to a
 * category through getMsgType, and hands the map to one handler per category. Most handlers first
 * refresh the matching screen if it is on top with the same id; otherwise they post through
 * createNotificationObj and record the post in relationMap, so clearRelation can later cancel it
 * and subtract its count from the badge. All state is static, so the id counter, badge total,
 * manager and current task id are shared by every caller.
 */
package com.velroto.moa.util.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.MyWorkAttendanceActivity;
import com.velroto.moa.crm.activity.ExtendProtectApply;
import com.velroto.moa.crm.activity.NotPermissionApply;
import com.velroto.moa.ioa.document.activity.ApprovalInfoActivity;
import com.velroto.moa.ioa.document.activity.ApprovalInfoLeaveActivity;
import com.velroto.moa.ioa.document.activity.BusinessDocumentActivity;
import com.velroto.moa.ioa.document.activity.BusinessInfoActivity;
import com.velroto.moa.ioa.document.activity.CheckDocumentActivity;
import com.velroto.moa.ioa.project.activity.TaskAdministerActivity;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.util.AcquisitionDeviceInfoUtil;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.push.bean.TaskNotificationRelation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so the counters and maps below are process-wide and not tied to any one
 * Context.
 */
public class PushUtil {
	/**
	 * Used as the title of every notification posted here; the message text goes in the content
	 * line.
	 */
	private static final String TITLE = "示例工作台";
	/**
	 * Set on each receiveMsgController call to the notice id saved for the logged-in user.
	 */
	private static String accept_code_user_now ;
	/**
	 * Set on each receiveMsgController call to the payload's accept_code; only a value equal to
	 * the saved notice id lets the payload through.
	 */
	private static String accept_code_user_last ;
	/**
	 * One player shared by all sound calls; soundRing resets it before each use, which stops
	 * whatever it was still playing.
	 */
	private static MediaPlayer mp = new MediaPlayer();
	/**
	 * Next id to post a notification under, also used as the PendingIntent request code.
	 * createNotificationObj increments it after posting, so handlers store Notification_ID_BASE -
	 * 1 as the id just used. Example: at 4 the post uses id 4, the counter moves to 5, and the
	 * relation records 4.
	 */
	private static int Notification_ID_BASE = 0;
	/**
	 * Running badge total. It rises by one for every post or repost in createNotificationObj and
	 * updateNotificationObj, drops by an entry's number in clearRelation or operateSysMsg, and is
	 * reset to 0 by clearAllBadgeNumber.
	 */
	private static int Notification_BADGE_COUNT;
	/**
	 * Fetched lazily by each handler before it posts. clearRelation, clearAllNotify and
	 * createNotificationChannel use it directly, so they rely on a handler having run first.
	 */
	private static NotificationManager nm;
	/**
	 * 用来判断任务ID的名称
	 */
	private static String mTaskID = "";
	// 聊天量的任务ID与桌面的信息框ID的关系
	private static Map<String, TaskNotificationRelation> relationMap = new HashMap<>();
	/**
	 * 一条信息缓存列表
	 */
	public static List<Map<String, Object>> cache_list = new ArrayList<>();
	/**
	 * 控制条缓存列表
	 */
	public static List<Map<String, Object>> button_cache_list = new ArrayList<>();
	/**
	 * 设置别名和标签
	 */
	public static void setAliasAndTags(Context context, String alais, Set<String> tags) {
		// Each alias request gets a fresh sequence number so the result callback can tell the
		// latest request from older ones.
		sequence++;
		// Persisted before the request because MyJPushMessageReceiverAliasController reads the
		// number back from preferences, not from this field.
		MySharedPreferences.getInstance(context).setSequence(sequence);
		JPushInterface.setAlias(context, sequence, alais);
	}
	
	/**
	 * Last alias sequence number; incremented by setAliasAndTags and overwritten from preferences
	 * by the result handler.
	 */
	public static int sequence;
	/**
	 * 处理别名设置结果，失败时重新设置
	 */
	public static void MyJPushMessageReceiverAliasController(Context context, JPushMessage jPushMessage) {
		// Reloaded from preferences so the comparison uses the number saved by the latest
		// setAliasAndTags call.
		sequence = MySharedPreferences.getInstance(context).getSequence();
		// Success needs both a zero error code and a reply to the latest sequence. A reply
		// carrying an older sequence counts as a failure and triggers a retry.
		if (jPushMessage.getErrorCode() == 0 && jPushMessage.getSequence() == sequence) {
			System.out.println("注册成功");
		} else {
			System.out.println("注册失败,重新注册....");
			// The retry reuses the current sequence instead of incrementing it, so the reply to
			// the retry still matches.
			setPushAlias(context, sequence);
		}
	}
	
	private static Timer timer;
	private static TimerTask task;
	
	/** 如果注册失败，用户没有登出,重新注册极光推送服务别名 */
	private static void setPushAlias(final Context context, final int seq) {
		// The task nulls both fields after it runs. While one retry is pending, further failures
		// schedule nothing.
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// The alias comes from the first stored login record. With no record, nothing
					// is set and this task schedules no further retry.
					List list = DataBaseUtil.queryAllData(UserLoginInfo.class);
					if (list != null && list.size() > 0) {
						UserLoginInfo userlogininfo = (UserLoginInfo) list.get(0);
						JPushInterface.setAlias(context, seq, userlogininfo.getAlias());
					}
					// Clearing both fields lets the next failed reply schedule a new retry.
					timer = null;
					task = null;
				}
			};
			// One-shot run after 10000 ms.
			timer.schedule(task, 10000);
		}
	}

	/**
	 * 获取极光推送的别名
	 */
	public static void getAlias(Context context) {
		// Queries under the saved sequence so the reply can be matched the same way as an
		// alias-set reply.
		JPushInterface.getAlias(context, MySharedPreferences.getInstance(context).getSequence());
	}

	/**
	 * 消息的控制器，根据不同消息码来做出不同消息类型的变量
	 * 
	 * @param context
	 * @param map
	 */
	public static void receiveMsgController(@SuppressWarnings("rawtypes") Context context, Map<String, Object> map, String bill_title) {
		// The value is concatenated into a string before parsing, so a missing msg_code becomes
		// "null" and parseInt throws NumberFormatException.
		Integer msg_code = Integer.parseInt("" + map.get("msg_code"));
		Integer apply_type_id = 0;
		// apply_type_id is optional. An empty value leaves it at 0, which sends category 0 to the
		// approval handler.
		if(!"".equals(CommonUtils.getO(map, "apply_type_id"))){
			apply_type_id = Integer.parseInt(CommonUtils.getO(map, "apply_type_id"));
		}
		accept_code_user_now =MySharedPreferences.getInstance(context).getNoticeId();
		accept_code_user_last =CommonUtils.getO(map, "accept_code") ;
		// Payloads addressed to another notice id are ignored entirely: no notification, no
		// refresh, no cache change.
		if(accept_code_user_last.equals(accept_code_user_now)){
			// getMsgType returns 100 for unknown codes; that value matches no case, so such
			// payloads are dropped without effect.
			switch (getMsgType(msg_code)) {
			case 0: // 单据的审批消息
				// Category 0 covers both 10101 and 10401, so apply_type_id decides the screen
				// rather than the code. Example: code 10401 with apply_type_id 60 goes to
				// leaveOfficeDocumentMsg, and 10401 with 12 goes to approvalDocumentMsg.
				if(apply_type_id == 60){
					leaveOfficeDocumentMsg(context, map);
				}else{
					approvalDocumentMsg(context, map);
				}
				break;
			case 1: // 任务操作反馈消息
				operateFeedbackMsg(context, map);
				break;
			case 2: // 任务操作系统信息
				// Only this handler receives msg_code, because it keeps a separate notification
				// per code.
				operateSysMsg(context, map, msg_code);
				break;
			case 3: // 对账单消息
				checkDocumentMsg(context, map);
				break;
			case 4: // 物品申领单审批消息
				businessDocumentMsg(context, map, bill_title);
				break;
			case 5: // 绩效工资审批消息
				performancePayMsg(context, map, bill_title);
				break;
			case 6: // 考勤打卡消息
				myWorkAttendance(context, map);
				break;
			case 7: // 越权申请获取续期申请的审批消息
				businessBliiApproval(context, map, bill_title);
				break;
			case 8: // 店铺信息 推送消息 
				pmsInfoMsg(context,map,bill_title);
				break;
			}				
		}
	}

	/**
	 * Posts without any foreground check. The intent carries no extras, and the id is used only as
	 * the relation key.
	 */
	private static void performancePayMsg(Context context, Map<String, Object> map, String bill_title) {
		
		String wms_inve_salary_pre_total_ids = CommonUtils.getO(map, "wms_inve_salary_pre_total_ids");
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Cancels any earlier notification for the same id under its "O" key and lowers the badge
		// by its count. Repeated payloads for one record therefore leave a single notification.
		clearRelation(wms_inve_salary_pre_total_ids, 1);
		Intent intent = new Intent(context, BusinessDocumentActivity.class);
		// The request code equals the id the notification is about to be posted under, so each
		// notification keeps its own intent.
		PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = createNotificationObj(context, TITLE, bill_title, pi);

		/* 根据不同的版本来设置桌面角标数字 */
		AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
		TaskNotificationRelation relation = new TaskNotificationRelation();
		relation.setTask_id(wms_inve_salary_pre_total_ids);
		relation.setNumber(1);
		relation.setTitle(CommonUtils.getO(map, "apply_type_name"));
		relation.setNf(nf);
		// createNotificationObj already advanced the counter, so minus one is the id just posted.
		relation.setNfID(Notification_ID_BASE - 1);
		relation.setCtxt(context);
		// The "O" suffix marks single-notification entries; clearRelation(id, 1) finds them by
		// this prefix.
		relationMap.put(wms_inve_salary_pre_total_ids + "O", relation);
	}

	/**
	 * 门店的签到和签退是否在前台或者是打开接受信息界面
	 * @param context
	 * @param map
	 */
	private static void myWorkAttendance(Context context, Map<String, Object> map) {
		// Only the class name is checked, not an id, so any attendance payload refreshes the open
		// screen instead of notifying.
		boolean isForeground = isForeground(context, "MyWorkAttendanceActivity");

		String order_id = ""+map.get("order_id");
		if (isForeground) {
			MyWorkAttendanceActivity.updateData();
		} else {
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			clearRelation(order_id, 1);
			Intent intent = new Intent(context, MyWorkAttendanceActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// The reminder field becomes the notification text; message_info becomes the stored
			// title.
			Notification nf = createNotificationObj(context,TITLE,""+map.get("reminder"), pi);
			/*根据不同的版本来设置桌面角标数字*/
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(order_id);
			relation.setNumber(1);
			relation.setTitle(""+map.get("message_info"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE-1);
			relation.setCtxt(context);
			relationMap.put(order_id + "O", relation);
		}
	}

	/**
	 * 审批消息是否在前台或者是打开接受信息界面
	 * 
	 * @param context
	 * @param map
	 */
	private static void approvalDocumentMsg(Context context, Map<String, Object> map) {
		// Refreshes only when the screen is on top and already showing this order. A different
		// order on screen still gets a notification.
		boolean isForeground = isForeground(context, "ApprovalInfoActivity");
		String order_id = "" + map.get("order_id");
		if (isForeground && order_id.equals(ApprovalInfoActivity.getOrderID())) {
			ApprovalInfoActivity.updateData();
		} else {
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			clearRelation(order_id, 1);
			Intent intent = new Intent(context, ApprovalInfoActivity.class);
			// These extras let the screen load this order when the notification is tapped.
			intent.putExtra("order_id", order_id);
			intent.putExtra("apply_type_name", "" + map.get("apply_type_name"));
			intent.putExtra("order_relation_id", "" + map.get("order_relation_id"));
			// A distinct request code per post keeps each notification's extras apart. With a
			// reused code, FLAG_UPDATE_CURRENT would overwrite the extras of the earlier pending
			// intent.
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification nf = createNotificationObj(context, TITLE, "" + map.get("reminder"), pi);

			/* 根据不同的版本来设置桌面角标数字 */
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(order_id);
			relation.setNumber(1);
			relation.setTitle("" + map.get("apply_type_name"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE - 1);
			relation.setCtxt(context);
			relationMap.put(order_id + "O", relation);
		}
	}
	
	/**
	 * 离职申请
	 * @param context
	 * @param map
	 */
	private static void leaveOfficeDocumentMsg(Context context, Map<String, Object> map) {
		// Same flow as approvalDocumentMsg but matched against the resignation screen's current
		// order.
		boolean isForeground = isForeground(context, "ApprovalInfoLeaveActivity");
		String order_id = "" + map.get("order_id");
		if (isForeground && order_id.equals(ApprovalInfoLeaveActivity.getOrderID())) {
			ApprovalInfoLeaveActivity.updateData();
		} else {
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			clearRelation(order_id, 1);
			Intent intent = new Intent(context, ApprovalInfoLeaveActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("apply_type_name", "" + map.get("apply_type_name"));
			intent.putExtra("order_relation_id", "" + map.get("order_relation_id"));
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification nf = createNotificationObj(context, TITLE, "" + map.get("reminder"), pi);

			/* 根据不同的版本来设置桌面角标数字 */
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(order_id);
			relation.setNumber(1);
			relation.setTitle("" + map.get("apply_type_name"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE - 1);
			relation.setCtxt(context);
			relationMap.put(order_id + "O", relation);
		}
	}

	/**
	 * 对账单的信息
	 * 
	 * @param context
	 * @param map
	 */
	private static void checkDocumentMsg(Context context, Map<String, Object> map) {
		// Same flow for reconciliation statements; no order_relation_id extra is passed to this
		// screen.
		boolean isForeground = isForeground(context, "CheckDocumentActivity");
		String order_id = "" + map.get("order_id");
		if (isForeground && order_id.equals(CheckDocumentActivity.getOrderID())) {
			CheckDocumentActivity.updateData();
		} else {
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			clearRelation(order_id, 1);
			Intent intent = new Intent(context, CheckDocumentActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("apply_type_name", "" + map.get("apply_type_name"));
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification nf = createNotificationObj(context, TITLE, "" + map.get("reminder"), pi);

			/* 根据不同的版本来设置桌面角标数字 */
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(order_id);
			relation.setNumber(1);
			relation.setTitle("" + map.get("apply_type_name"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE - 1);
			relation.setCtxt(context);
			relationMap.put(order_id + "O", relation);
		}
	}

	/**
	 * 物品信息申请单
	 * @param context
	 * @param map
	 * @param bill_title
	 */
	private static void businessDocumentMsg(Context context, Map<String, Object> map, String bill_title) {
		// The record id comes from wms_inve_redeem_id rather than order_id, and the same field
		// keys the relation.
		boolean isForeground = isForeground(context, "BusinessInfoActivity");
		String wms_inve_redeem_id = CommonUtils.getO(map, "wms_inve_redeem_id");
		if (isForeground && wms_inve_redeem_id.equals(BusinessInfoActivity.getOrderID())) {
			new BusinessInfoActivity();
			BusinessInfoActivity.updateData();
		} else {
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			clearRelation(wms_inve_redeem_id, 1);
			Intent intent = new Intent(context, BusinessInfoActivity.class);
			intent.putExtra("wms_inve_redeem_id", wms_inve_redeem_id);
			// The screen's apply_type_name extra is taken from the payload's bill_title field,
			// while the stored title below uses apply_type_name.
			intent.putExtra("apply_type_name", CommonUtils.getO(map, "bill_title"));
			intent.putExtra("approve_type", CommonUtils.getO(map, "approve_type"));
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// The bill_title argument is the notification text here, not the reminder field.
			Notification nf = createNotificationObj(context, TITLE, bill_title, pi);

			/* 根据不同的版本来设置桌面角标数字 */
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(wms_inve_redeem_id);
			relation.setNumber(1);
			relation.setTitle("" + map.get("apply_type_name"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE - 1);
			relation.setCtxt(context);
			relationMap.put(wms_inve_redeem_id + "O", relation);
		}
	}

	/**
	 * 越权申请获取续期申请的审批消息
	 * 
	 * @param context
	 * @param map
	 * @param bill_title
	 */
	private static void businessBliiApproval(Context context, Map<String, Object> map, String bill_title) {
		// Posts without any foreground check.
		String order_id = "" + map.get("order_id");
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		clearRelation(order_id, 1);
		Intent intent = null;
		// apply_type_id is compared as text: "5" opens NotPermissionApply and "6" opens
		// ExtendProtectApply. order_id must be numeric, because Integer.valueOf throws
		// NumberFormatException otherwise.
		if("5".equals(""+map.get("apply_type_id"))){
			intent = new Intent(context, NotPermissionApply.class);
			intent.putExtra("notice_id", Integer.valueOf(order_id));
		}else if("6".equals(""+map.get("apply_type_id"))){
			intent = new Intent(context, ExtendProtectApply.class);
			intent.putExtra("notice_id", Integer.valueOf(order_id));
		}
		PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = createNotificationObj(context, TITLE, bill_title, pi);

		/* 根据不同的版本来设置桌面角标数字 */
		AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
		TaskNotificationRelation relation = new TaskNotificationRelation();
		relation.setTask_id(order_id );
		relation.setNumber(1);
		relation.setTitle("" + map.get("apply_type_name"));
		relation.setNf(nf);
		relation.setNfID(Notification_ID_BASE - 1);
		relation.setCtxt(context);
		relationMap.put(order_id + "O", relation);
	}
	
	/**
	 * 操作系统信息
	 * @param context
	 * @param map
	 * @param msg_code
	 */
	private static void operateSysMsg(Context context, Map<String, Object> map, final int msg_code) {
		// Handles task system notices for the chat screen; the payload may carry a buttons JSON
		// list.
		boolean isForeground = isForeground(context, "ChatContentActivity");
		// Stored in the shared field, which operateFeedbackMsg and updateNotificationObj also use.
		mTaskID = "" + map.get("task_id");
		// An open chat for this same task is updated in place, and no notification is posted.
		if (isForeground && mTaskID.equals(ChatContentActivity.getTaskID())) {
				ChatContentActivity.updateView(map,1);
				String apply_type_name = ""+map.get("buttons");
				Gson gson = new Gson();
				// Decodes the buttons text as a list of string maps; the size check skips an empty
				// list, leaving the screen's buttons unchanged.
				List button_list = gson.fromJson(apply_type_name, new TypeToken<List<Map<String,String>>>(){}.getType());
				if(button_list != null && button_list.size() > 0){
					ChatContentActivity.updateButtonList(button_list);
				}
		} else {
			// The "TaskInfo" preferences hold a task id. Messages for that task are buffered in
			// cache_list while its chat is not on top.
			String task_id = context.getSharedPreferences("TaskInfo", Context.MODE_PRIVATE).getString("task_id", "");
			if(task_id != null && !"".equals(task_id)){
				if(mTaskID.equals(task_id)){
					cache_list.add(map);
					String apply_type_name = ""+map.get("buttons");
					Gson gson = new Gson();
					List button_list = gson.fromJson(apply_type_name, new TypeToken<List<Map<String,String>>>(){}.getType());
					if(button_list != null && button_list.size() > 0){
						// The buffered button list is replaced rather than appended, so only the
						// latest set is kept.
						button_cache_list = button_list;
					}
				}
			}
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// The key includes msg_code, so each code keeps its own notification per task.
			// Example: close (20103) and finish (20104) on task 7 give keys 7T20103 and 7T20104. A
			// second 20103 for task 7 cancels the first and subtracts its number of 1 before
			// posting.
			TaskNotificationRelation old = relationMap.get(mTaskID + "T" + msg_code);
			if (old != null) {
				nm.cancel(old.getNfID());
				Notification_BADGE_COUNT -= old.getNumber();
			}
			Intent intent = new Intent(context, ChatContentActivity.class);
			intent.putExtra("task_id", mTaskID);
			intent.putExtra("isJump", 1);
			PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification nf = createNotificationObj(context, TITLE, "" + map.get("reminder"), pi);
			/* 根据不同的版本来设置桌面角标数字 */
			AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
			TaskNotificationRelation relation = new TaskNotificationRelation();
			relation.setTask_id(mTaskID);
			relation.setNumber(1);
			relation.setTitle("" + map.get("create_user_name"));
			relation.setNf(nf);
			relation.setNfID(Notification_ID_BASE - 1);
			relation.setCtxt(context);
			// clearRelation(task, 0) also matches this key, because it starts with the task id
			// plus "T".
			relationMap.put(mTaskID + "T" +msg_code, relation);
		}
	}

	/**
	 * 拼写任务反馈信息
	 * 
	 * @param context
	 * @param map
	 */
	private static void operateFeedbackMsg(Context context, Map<String, Object> map) {
		boolean isForeground = isForeground(context, "ChatContentActivity");
		mTaskID = "" + map.get("task_id");
		// The same-task check keeps a chat open on another task from swallowing this message.
		if (isForeground && mTaskID.equals(ChatContentActivity.getTaskID())) {
			ChatContentActivity.updateView(map,1);
			
		} else {
			// Same buffering as operateSysMsg, without buttons.
			String task_id = context.getSharedPreferences("TaskInfo", Context.MODE_PRIVATE).getString("task_id", "");
			if(task_id != null && !"".equals(task_id)){
				if(mTaskID.equals(task_id)){
					cache_list.add(map);
				}
			}
			if (nm == null) {
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// Feedback uses one entry per task, keyed by task id plus "T", so later messages
			// update one notification instead of adding new ones.
			TaskNotificationRelation relation = relationMap.get(mTaskID + "T");
			String taskMsg ;
			switch (Integer.parseInt(""+map.get("message_info_type"))) {
			case 1:
				taskMsg = ""+map.get("message_info"); 
				break;
			case 11:
				break;
			}
			
			// This is the first feedback message for the task since its entry was last cleared.
			if (relation == null) {
				Intent intent = new Intent(context, ChatContentActivity.class);
				intent.putExtra("task_id", mTaskID);
				intent.putExtra("isJump", 1);
				PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification nf = createNotificationObj(context, TITLE, "" + map.get("reminder"), pi);
				/* 根据不同的版本来设置桌面角标数字 */
				AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE -1, Notification_BADGE_COUNT);
				TaskNotificationRelation relation1 = new TaskNotificationRelation();
				relation1.setTask_id(mTaskID);
				relation1.setNumber(1);
				relation1.setTitle("" + map.get("create_user_name"));
				relation1.setNf(nf);
				relation1.setNfID(Notification_ID_BASE - 1);
				relation1.setCtxt(context);
				relationMap.put(mTaskID + "T", relation1);
			} else {
				Intent intent = new Intent(context, ChatContentActivity.class);
				intent.putExtra("task_id", mTaskID);
				intent.putExtra("isJump", 1);
				// The request code is the existing entry's id, so FLAG_UPDATE_CURRENT rewrites the
				// intent already attached to that notification.
				PendingIntent pi = PendingIntent.getActivity(context, relation.getNfID(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The count grows by one per message and is shown in the text. Example: the third
				// message sets number 3 and the text "【3条】" followed by the reminder.
				relation.setNumber(relation.getNumber() + 1);
				// updateNotificationObj reposts under this entry's id, looking it up through
				// mTaskID as set at the top of this method, and adds one to the badge.
				relation.setNf(updateNotificationObj(context, TITLE, "【" + relation.getNumber() + "条】"+ map.get("reminder"), pi));
				relation.setCtxt(context);
				relationMap.put(mTaskID + "T", relation);
				/* 根据不同的版本来设置桌面角标数字 */
				AcquisitionDeviceInfoUtil.setBadgeNumber(context, relation.getNf(), relation.getNfID(),
						Notification_BADGE_COUNT);
			}
		}
	}
	
	/**
	 * 物流过来的推送信息
	 * @param context
	 * @param map
	 * @param bill_title
	 */
	private static void pmsInfoMsg(Context context,Map<String, Object> map, String bill_title) {
		// Posts without any foreground check; the id is used only as the relation key.
		String order_id = "" + map.get("order_id");
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		clearRelation(order_id, 1);
		// Opens the task administration screen with no extras.
		Intent intent = new Intent(context, TaskAdministerActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, Notification_ID_BASE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = createNotificationObj(context, TITLE, bill_title, pi);
		/* 根据不同的版本来设置桌面角标数字 */
		AcquisitionDeviceInfoUtil.setBadgeNumber(context, nf, Notification_ID_BASE, Notification_BADGE_COUNT);
		TaskNotificationRelation relation = new TaskNotificationRelation();
		relation.setTask_id(order_id);
		relation.setNumber(1);
		relation.setTitle("" + map.get("apply_type_name"));
		relation.setNf(nf);
		relation.setNfID(Notification_ID_BASE - 1);
		relation.setCtxt(context);
		relationMap.put(order_id + "O", relation);
	}
	
	/**
	 * 清除缓存的任务信息
	 */
	public static void clearCacheList(){
		// Empties the message buffer and the button buffer together.
		cache_list.clear();
		button_cache_list.clear();
	}
	
	/**
	 * 清除状态栏的消息
	 * 
	 * @param task_id
	 * @param msg_type
	 */
	public static void clearRelation(String task_id, int msg_type) {
		// msg_type 0 selects chat entries (suffix "T"); any other value selects
		// single-notification entries (suffix "O"). Because a letter follows the id, the prefix
		// matches only that id: for id 12, "12T" matches 12T and 12T20103 but not 123T.
		String str = "";
		if(msg_type == 0){
			str = task_id + "T";
		}else{
			str = task_id + "O";
		}
		Set<Map.Entry<String, TaskNotificationRelation>> set = relationMap.entrySet();
		Iterator<Map.Entry<String, TaskNotificationRelation>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, TaskNotificationRelation> entry = it.next();
			// Matching entries are cancelled, their count leaves the badge, and they are removed
			// through the iterator. Removing them from the map directly inside this loop would
			// throw ConcurrentModificationException.
			if (entry.getKey().startsWith(str)) {
				TaskNotificationRelation n = entry.getValue();
				nm.cancel(n.getNfID());
				int count = n.getNumber();
				// The badge is shown at the reduced total before the field itself is lowered.
				// Example: a total of 5 and an entry numbered 3 show a badge of 2, and the field
				// becomes 2.
				AcquisitionDeviceInfoUtil.setBadgeNumber(n.getCtxt(), n.getNf(), Notification_ID_BASE,
						Notification_BADGE_COUNT - count);
				Notification_BADGE_COUNT -= count;
				it.remove();
			}
		}
	}

	/**
	 * 清除所有消息
	 */
	public static void clearAllNotify() {
		// For each recorded entry, this cancels every notification and zeroes the badge, then
		// removes the entry. With an empty map nothing runs, so the badge is left as it is.
		Set<Map.Entry<String, TaskNotificationRelation>> set = relationMap.entrySet();
		Iterator<Map.Entry<String, TaskNotificationRelation>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, TaskNotificationRelation> entry = it.next();
			TaskNotificationRelation n = entry.getValue();
			nm.cancelAll();
			clearAllBadgeNumber(n.getCtxt());
			it.remove();
		}
	}

	/**
	 * 清除应用图标角标
	 * 
	 * @param ctx
	 */
	public static void clearAllBadgeNumber(Context ctx) {
		// Zeroes the launcher badge and the counter, so the next post counts from 1.
		AcquisitionDeviceInfoUtil.setBadgeNumber(ctx, 0);
		Notification_BADGE_COUNT = 0;
	}

	/**
	 * Android keeps one channel per id, so recreating this channel on each post does not add new
	 * channels.
	 */
	private static final String Notification_CHANNEL_ID = "moa_channel_1";
	private static final String Notification_CHANNEL_NAME = "moa_channel_name_1";

	/**
	 * Builds the notification and posts it at once under Notification_ID_BASE, then advances the
	 * id and the badge. Callers must have set nm and must treat Notification_ID_BASE - 1 as the
	 * posted id.
	 */
	private static Notification createNotificationObj(Context ctx, String title, String content, PendingIntent pi) {
		Notification nfc = null;
		// Android 8.0 and later require a channel, so that branch creates it and sets its id on
		// the builder.
		if (AcquisitionDeviceInfoUtil.getDeviceSDK() >= Build.VERSION_CODES.O) {
			createNotificationChannel(Notification_CHANNEL_ID, Notification_CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The vibration pattern alternates off and on times in ms: start at once, buzz
				// 100, pause 500, buzz 700.
				nfc = new Notification.Builder(ctx).setContentIntent(pi).setContentTitle(title)
						.setContentText(content).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.moa)
						.setDefaults(Notification.DEFAULT_ALL).setVibrate(new long[] { 0, 100, 500, 700 })
						.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
						.setChannelId(Notification_CHANNEL_ID).build();
			}
			// Defaults and auto-cancel are set again on the built object, on top of
			// setDefaults(DEFAULT_ALL) and setAutoCancel.
			nfc.defaults |= Notification.DEFAULT_SOUND;
			nfc.defaults |= Notification.DEFAULT_VIBRATE;
			nfc.defaults |= Notification.DEFAULT_LIGHTS;
			nfc.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(Notification_ID_BASE, nfc);
			// Advancing after the post gives the next post a new id, so earlier notifications stay
			// visible instead of being replaced.
			Notification_ID_BASE++;
			Notification_BADGE_COUNT++;
		} else {
			nfc = new Notification.Builder(ctx).setContentIntent(pi).setContentTitle(title).setContentText(content)
					.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.moa).setDefaults(Notification.DEFAULT_ALL)
					.setVibrate(new long[] { 0, 100, 500, 700 }).setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true).build();
			nfc.defaults |= Notification.DEFAULT_SOUND;
			nfc.defaults |= Notification.DEFAULT_VIBRATE;
			nfc.defaults |= Notification.DEFAULT_LIGHTS;
			nfc.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(Notification_ID_BASE, nfc);
			Notification_ID_BASE++;
			Notification_BADGE_COUNT++;
		}
		return nfc;
	}

	/**
	 * Same build as createNotificationObj, but it reposts under an existing id so the notification
	 * is replaced in place. It needs mTaskID to name a task that already has a "T" entry, which
	 * operateFeedbackMsg guarantees on the only path that calls it.
	 */
	private static Notification updateNotificationObj(Context ctx, String title, String content, PendingIntent pi) {
		Notification nfc = null;
		if (AcquisitionDeviceInfoUtil.getDeviceSDK() >= Build.VERSION_CODES.O) {
			createNotificationChannel(Notification_CHANNEL_ID, Notification_CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nfc = new Notification.Builder(ctx).setContentIntent(pi).setContentTitle(title)
						.setContentText(content).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.moa)
						.setDefaults(Notification.DEFAULT_ALL).setVibrate(new long[] { 0, 100, 500, 700 })
						.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
						.setChannelId(Notification_CHANNEL_ID).build();
			}
			nfc.defaults |= Notification.DEFAULT_SOUND;
			nfc.defaults |= Notification.DEFAULT_VIBRATE;
			nfc.defaults |= Notification.DEFAULT_LIGHTS;
			nfc.flags |= Notification.FLAG_AUTO_CANCEL;
			// This does not advance the id base. It reposts under the id stored in the current
			// task's feedback entry. The badge count still rises by one per message, which matches
			// the per-entry number subtracted in clearRelation.
			nm.notify(relationMap.get(mTaskID + "T").getNfID(), nfc);
			Notification_BADGE_COUNT++;
		} else {
			nfc = new Notification.Builder(ctx).setContentIntent(pi).setContentTitle(title).setContentText(content)
					.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.moa).setDefaults(Notification.DEFAULT_ALL)
					.setVibrate(new long[] { 0, 100, 500, 700 }).setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true).build();
			nfc.defaults |= Notification.DEFAULT_SOUND;
			nfc.defaults |= Notification.DEFAULT_VIBRATE;
			nfc.defaults |= Notification.DEFAULT_LIGHTS;
			nfc.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(relationMap.get(mTaskID + "T").getNfID(), nfc);
			Notification_BADGE_COUNT++;
		}
		return nfc;
	}

	/**
	 * NotificationChannel exists only from API 26; callers reach this method only after the SDK
	 * check.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createNotificationChannel(String channelId, String channelName, int importance) {
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		nm.createNotificationChannel(channel);
	}
	
	// 判断指定界面是否处于前台
	public static boolean isForeground(Context context, String name) {
		// A null context or an empty name counts as not on top.
		if (context == null || TextUtils.isEmpty(name)) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is read, and only its top activity is compared.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			// Matches a substring of the fully qualified class name, so the short names passed by
			// the handlers match without a package.
			if (cpn.getClassName().contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 播放提示音和震动
	 * 
	 * @param context
	 */
	public static void promptRing(Context context) {
		// Plays three sound-and-vibration rounds 150 ms apart. The sleeps block the calling thread
		// for about 450 ms plus prepare time. An interrupt is printed and the loop goes on to the
		// next round.
		for (int i = 0; i < 3; i++) {
			try {
				soundRing(context);
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放提示音，设备不处于静音模式时震动
	 * 
	 * @param context
	 */
	private static void soundRing(Context context) {
		// reset returns the shared player to the idle state that setDataSource requires, and cuts
		// off the previous round's sound.
		mp.reset();
		try {
			mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// prepare is synchronous, so the sound is loaded before start.
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only silent mode skips vibration; vibrate and normal modes both vibrate.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		default:
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Wait 300, vibrate 500, wait 300, vibrate 500; a repeat index of -1 plays the pattern
			// once.
			long[] pattern = { 300, 500, 300, 500 };
			v.vibrate(pattern, -1);
			break;
		}
	}

	/**
	 * Maps msg_code to the category switched on in receiveMsgController: 0 approval or
	 * resignation, 1 chat feedback, 2 task system notice, 3 statement screen, 4 item request, 5
	 * performance pay, 6 attendance, 7 over-permission or renewal, 8 shop push. Any other code
	 * returns 100.
	 */
	private static int getMsgType(int msg_code) {
		switch (msg_code) {
		case 10201: // 转交流程审批
			// Both transfer codes share category 3 with code 10301, so they are handled by
			// checkDocumentMsg.
			return 3;
		case 10202: // 转交工作审批
			return 3;
		case 20101:
			return 2;
		case 20102: // 发送消息||反馈任务消息操作码
			// Codes 20102 and 20207 are the only ones routed to the per-task feedback
			// notification.
			return 1;
		case 20207: // 共享任务
			return 1;
		case 30101: // 考勤打卡消息
			return 6;
		case 20208: // 办理操作 操作提示信息
			return 2;
		case 20209:
			return 2;
		case 20106: // 任务评价 操作提示信息
			return 2;
		case 20105: // 移交会话 操作提示信息
			return 2;
		case 20103: // 关闭任务 操作提示信息
			return 2;
		case 20104: // 完成任务 操作提示信息
			return 2;
		case 10101: // 单据的审批消息
			return 0;
		case 10301: // 对账单消息
			return 3;
		case 30001: // 查询续期申请返回消息
			return 4;
		case 30002: // 查允许提交次数申请返回消息
			return 4;
		case 30003: // 查实际续期申请返回消息
			return 4;
		case 30004: // 查询终端申请对账单返回消息
			return 4;
		case 30005: // 越权申请返回消息
			return 4;
		case 30006: // 发起领用单申请返回消息
			return 4;
		case 30007: // 查询物品信息返回消息
			return 4;
		case 30008: // 查询物品类别的返回消息
			return 4;
		case 30009: // 查询物流信息的返回消息
			return 4;
		case 30010: // 查询个人物品申领单的返回消息
			return 4;
		case 30011: // 查询物品申领单审批流程的返回消息
			return 4;
		case 30012: // 申请撤销的返回消息
			return 4;
		case 30013: // 查询审批中的撤销申请的返回消息
			return 4;
		case 30014: // 搜索物品申领单（检查物品申领单审批）的返回消息
			return 4;
		case 30015: // 查询绩效工资的返回消息
			return 4;
		case 30016: // 获取绩效工资的子数据的返回消息
			return 4;
		case 30017: // 查询个人手机维修申请单申领单的返回消息
			return 4;
		case 40001: // 申请撤消审批返回消息
			return 5;
		case 40002: // 撤消申请的消息
			return 5;
		case 40003: // 申请撤销的消息查询
			return 5;
		case 10401: // 离职申请
			return 0;
		case 10501: // 越权申请获取续期申请的审批消息
			return 7;
		case 20301: // 物流过来的综合推送信息
			return 8;
		case 20201: // 共享任务办理
			return 2;
        case 20202: // 共享任务转交
			return 2;
        case 20204: // 任务评分
			return 2; 	
        case 20205: // 显示图片
			return 2;
        case 20206: // 点客源
			return 2;
        case 20203: // 任务关闭
			return 2;
        case 20210: // 任务归档
			return 2;
        case 20211: // 任务撤回
			return 2;
        case 20212: // 任务关闭
			return 2;
        case 20213: // 任务归档
			return 2; 	
		default:
			// 100 matches no case in receiveMsgController, so the payload is dropped.
			return 100;
		}
	}
}
