/*
 * Runs the chat screen of one task: it fetches the task's messages and buttons from the server,
 * shows them, and copies them into the local database so that a failed fetch can fall back to the
 * cached copy. It also sends text messages, uploads files, marks messages read, and handles action
 * buttons through confirm dialogs, a time picker or new screens. Network callbacks and worker
 * threads never touch the activity directly; they post a Message whose what code picks a branch of
 * the single handler. A confirm dialog must set optionType before its callback calls
 * sendUpdateTaskStatus, which reads that field when the request is built.
 */
package com.velroto.moa.ioa.task.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.ioa.task.activity.AssignTaskInputActivity;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.ioa.task.activity.NewSubTaskListActivity;
import com.velroto.moa.ioa.task.activity.TaskDetailsActivity;
import com.velroto.moa.ioa.task.activity.TransferTaskActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.TaskBaseDetailInfo;
import com.velroto.moa.util.db.bean.TaskMessageInfo;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.http.HttpCallback;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatContentService {
	private ChatContentActivity mAcitivity;
	private String mTaskId;
	private String updateMsg = "";
	private int optionType = 0; // 1 确认验收,2 确认重办，3确认提前结束，4确认撤销，5已完成
	private String finish_time = "";

	/**
	 * Sent as-is with every page request; nothing in this class changes it from 0.
	 */
	private int max_id = 0;

	/**
	 * Callback shape for a finished file send that carries the result as a string map.
	 */
	interface SendFileCallBack {
		void onBack(final Map<String, String> msg);
	}

	@SuppressWarnings({ "incomplete-switch", "null" })
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Page response: a ret_code of "000" shows ret_data and caches it, and any other code
			// loads the cached copy instead, just as a network error does through case 10.
			case 0:
				Map<String, Object> map = CommonUtils.handleMsg(
						(String) msg.obj, Map.class);
				String ret_code = "" + map.get("ret_code");
				if ("000".equals(ret_code)) {
					Map<String, Object> ret_data = (Map) map.get("ret_data");
					mAcitivity.setMsg(ret_data);
					saveInfoCache(ret_data);
				} else {
					getCacheInfo();
				}
				break;

			// One message per uploaded file from uploadFile; the map includes that file's
			// "position" as a string.
			case 1:
				@SuppressWarnings("unchecked")
				final Map<String, Object> result = (Map<String, Object>) msg.obj;
				mAcitivity.uploadFileResult((Map) result);
				break;
			// Cached page rebuilt by getCacheInfo, passed to the activity in the same shape as a
			// live ret_data.
			case 2:
				@SuppressWarnings("unchecked")
				Map<String, Object> cacheRes = (Map<String, Object>) msg.obj;
				mAcitivity.setMsg(cacheRes);
				break;

			// Send outcome built by sendMsg, with send_flag 1 or 0 and the list position of the
			// message.
			case 3:
				@SuppressWarnings("unchecked")
				final Map<String, Object> resp = (Map<String, Object>) msg.obj;
				mAcitivity.sendMsgResult(resp);
				break;
			// Result of a task status change: on "000" the new buttons replace the old ones and
			// the returned message is added to the chat; otherwise ret_msg is shown as a toast.
			case 4:
				@SuppressWarnings("unchecked")
				Map<String, Object> btnRes = CommonUtils.handleMsg(
						"" + msg.obj, Map.class);
				if ("000".equals("" + btnRes.get("ret_code"))) {
					Map<String, Object> ret_msg = (Map<String, Object>) btnRes
							.get("ret_data");
					final List<Map<String, Object>> btns = (List) ret_msg
							.get("buttons");
					mAcitivity.updateButtonList(btns);

					// Copies eight fields as strings; a missing field becomes the text "null"
					// because of the string concatenation, and is_read is forced to "0".
					Map<String, Object> message = new HashMap<String, Object>();
					message.put("message_type", ret_msg.get("message_type")
							+ "");
					message.put("message_info_type",
							ret_msg.get("message_info_type") + "");
					message.put("create_datetime",
							ret_msg.get("create_datetime") + "");
					message.put("message_info", ret_msg.get("message_info")
							+ "");
					message.put("message_date", ret_msg.get("message_date")
							+ "");
					message.put("task_message_id",
							ret_msg.get("task_message_id") + "");
					message.put("create_id", ret_msg.get("create_id") + "");
					message.put("create_user_name",
							ret_msg.get("create_user_name") + "");
					message.put("is_read", "0");
					mAcitivity.updateView(message, 0);

				} else {
					String errorMsg = "" + btnRes.get("ret_msg");
					Toast.makeText(mAcitivity, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Result of a finish-time change: the returned data is added to the chat, then its
			// buttons value is turned into a string, parsed as a JSON list, and applied only when
			// the list is non-empty.
			case 5:
				@SuppressWarnings("unchecked")
				Map<String, Object> result_info = CommonUtils.handleMsg(
						"" + msg.obj, Map.class);
				if ("000".equals("" + result_info.get("ret_code"))) {
					Map<String, Object> updateTimeRes = (Map<String, Object>) result_info
							.get("ret_data");
					mAcitivity.updateView(updateTimeRes, 0);

					String btns_str = "" + updateTimeRes.get("buttons");
					Gson gson = new Gson();
					List<Map<String, Object>> btn_data = gson.fromJson(btns_str,
							new TypeToken<List<Map<String, String>>>() {
							}.getType());

					if (btn_data != null && btn_data.size() > 0) {
						mAcitivity.updateButtonList(btn_data);
					}
				} else {
					Toast.makeText(mAcitivity, "" + result_info.get("ret_msg"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent by sendMsg when ret_code is "002"; only the server's ret_msg is shown.
			case 6:
				@SuppressWarnings("unchecked")
				Map<String, Object> result_msg = (Map<String, Object>) msg.obj;
				Toast.makeText(mAcitivity, "" + result_msg.get("ret_msg"),
						Toast.LENGTH_SHORT).show();
				break;
			case 10:
				getCacheInfo();
				break;

			}
		}

	};

	public ChatContentService(ChatContentActivity activity, String taskId) {
		mAcitivity = activity;
		mTaskId = taskId;
	}

	/**
	 * Requests one page of the task's messages; on success the raw return_msg string goes to case
	 * 0, and on error case 10 loads the cache.
	 */
	public void obtinPageMsg(int which_tab) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", mTaskId);
		params.put("is_readonly", 0);
		params.put("max_id", max_id);
		params.put("which_tab", which_tab);

		HttpUtil.asyncGetMsg("ioa/getTaskMessageInfo.do", mAcitivity,
				params, new HttpCallback() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						Message message = Message.obtain();
						String returnMsg = "" + result.get("return_msg");
						message.what = 0;
						message.obj = returnMsg;
						handler.sendMessage(message);
					}

					@Override
					public void onError(Map<String, Object> errorMsg) {
						Message message = Message.obtain();

						message.what = 10;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Uploads files one at a time on a new thread, posting each result to case 1 as soon as that
	 * file is done.
	 */
	public void uploadFile(final List<Map<String, Object>> files,
			final String FileType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int listSize = files.size();

				for (int i = 0; i < listSize; i++) {
					// Checked before every file, so closing the screen stops the loop and the
					// remaining files are never sent.
					if (mAcitivity == null) {
						return;
					}

					if (!mAcitivity.getActivityStatus()) {
						return;
					}
					Map<String, Object> resMap = FileCacheUtil.uploadFile(
							"moa/uploadFile.do",
							(File) files.get(i).get("file"), FileType);
					resMap.put("position", files.get(i).get("position") + "");
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = resMap;

					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Posts one message; position is the caller's list index and comes back unchanged, so the
	 * activity can mark that row sent or failed.
	 */
	public void sendMsg(String message_info_type, String message_info,
			String message_date, final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", mTaskId);
		params.put("message_info_type", message_info_type);
		params.put("message_info", message_info);
		params.put("message_date", message_date);
		HttpUtil.asyncPostMsg("ioa/sendMessage.do", null, params,
				new HttpCallback() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						String returnMsg = "" + result.get("return_msg");
						@SuppressWarnings("unchecked")
						Map<String, Object> msgRes = CommonUtils.handleMsg(
								returnMsg, Map.class);
						String ret_code = "" + msgRes.get("ret_code");

						Message msg = Message.obtain();
						Map<String, Object> info = new HashMap<String, Object>();
						// "000" reports success (send_flag 1), "002" hands the full response to
						// case 6 for a toast, and any other code reports failure (send_flag 0).
						if ("000".equals(ret_code)) {
							msg.what = 3;
							info.put("send_flag", 1);
							info.put("position", position);
							msg.obj = info;
						} else if ("002".equals(ret_code)) {
							msg.what = 6;
							msg.obj = msgRes;
						} else {
							msg.what = 3;
							info.put("send_flag", 0);
							info.put("position", position);
							msg.obj = info;
						}

						handler.sendMessage(msg);

					}

					@Override
					public void onError(Map<String, Object> errorMsg) {
						Map<String, Object> msgRes = new HashMap<String, Object>();
						msgRes.put("send_flag", 0);
						msgRes.put("position", position);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = msgRes;
						handler.sendMessage(msg);

					}
				});
	}

	/**
	 * Sends the action chosen in showConfirmDialog; optionType is read here, so the last dialog
	 * opened decides the type sent. Only success is handled here, and it goes to case 4.
	 */
	private void sendUpdateTaskStatus() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", mTaskId);
		params.put("type", optionType);
		HttpUtil.asyncPostMsg("ioa/dealTask.do", null, params,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						String returnMsg = "" + result.get("return_msg");
						Message msg = Message.obtain();
						msg.obj = returnMsg;
						msg.what = 4;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Changes the task's finish time; updateType comes from showTimeDialog, and success goes to
	 * case 5.
	 */
	public void sendUpdateTaskTime(String time, int updateType) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", mTaskId);
		params.put("finish_time", time);
		params.put("type", updateType);
		HttpUtil.asyncPostMsg("ioa/dealTaskFinishTime.do", null, params,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						String returnMsg = "" + result.get("return_msg");
						Message msg = Message.obtain();
						msg.obj = returnMsg;
						msg.what = 5;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * The second argument holds a task id when type is 0 and a message id otherwise; the server's
	 * reply is ignored.
	 */
	public void sendMessageIsRead(int type, String taskId) {

		// type 0: 按任务标记已读，否则按消息标记已读
		Map<String, Object> params = new HashMap<String, Object>();
		if (type == 0) {
			params.put("task_id", taskId);
		} else {
			params.put("task_message_id", taskId);
		}
		HttpUtil.asyncPostMsg("ioa/taskMessageRead.do", null, params,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> result) {

					}
				});
	}

	/**
	 * 按钮点击事件处理
	 * 
	 * @param button
	 * @param tabId
	 */
	public void buttonOption(Map<String, Object> button, int tabId) {
		// Throws NumberFormatException if button_id is missing or not a number, since a null value
		// turns into the text "null".
		int btnId = Integer.parseInt("" + button.get("button_id"));

		// The id groups below do not overlap, so each button id runs at most one branch; ids
		// outside them do nothing.
		if (btnId == 1) {
			Intent intent = new Intent();
			intent.setClass(mAcitivity, TaskDetailsActivity.class);
			intent.putExtra("task_id", mTaskId);
			mAcitivity.startActivity(intent);
		}

		// The id is turned back into a string to match this list; for example, id 7 opens the
		// cancel confirmation.
		if (Arrays.asList("2", "3", "6", "7", "11").contains("" + btnId)) {
			showConfirmDialog(btnId);
		}

		// For example, button 12 asks for a time and then sends type 1, and button 4 sends type 3.
		if (btnId == 4 || btnId == 12) {
			showTimeDialog(btnId);
		}

		if (btnId == 5) {
			Intent intent = new Intent();
			intent.setClass(mAcitivity, NewSubTaskListActivity.class);
			intent.putExtra("which_tab", tabId);
			// Unlike the other screens, this one gets the task id as an int, so mTaskId must be
			// numeric here.
			intent.putExtra("task_id",
					Integer.parseInt(mTaskId));
			mAcitivity.startActivity(intent);
		}

		if (btnId == 8 || btnId == 9 || btnId == 10) {
			gotoActivity(btnId);
		}

	}

	private void gotoActivity(int type) {
		Intent intent = new Intent();
		switch (type) {
		// 指派
		case 8:
			intent.setClass(mAcitivity, AssignTaskInputActivity.class);
			intent.putExtra("task_id", mTaskId);
			// Buttons 8 and 10 expect a result back, under request codes 999 and 888; button 9
			// opens the same transfer screen with type 1 and expects no result.
			mAcitivity.startActivityForResult(intent, 999);
			break;
		case 9:
			intent.setClass(mAcitivity, TransferTaskActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("task_id", mTaskId);
			mAcitivity.startActivity(intent);
			break;
		case 10:
			intent.setClass(mAcitivity, TransferTaskActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("task_id", mTaskId);
			mAcitivity.startActivityForResult(intent, 888);
			break;
		}

	}

	/**
	 * Maps a button id to a prompt and to the optionType sent later; for example, id 6 asks about
	 * ending early and sets optionType 3. An id outside the cases keeps the previous optionType
	 * and shows an empty prompt.
	 */
	private void showConfirmDialog(int type) {
		String btnName = "确认";
		String msg = "";
		switch (type) {
		// 验收
		case 2:
			btnName = "确认";
			msg = "确认验收此任务?";
			optionType = 1;
			
			break;
		// 重办
		case 3:
			btnName = "确认";
			msg = "确认重办此任务?";
			optionType = 2;
			
			break;
		// 结束
		case 6:
			btnName = "确认";
			msg = "确认提前结束此任务?";
			optionType = 3;
			
			break;
		// 撤销
		case 7:
			btnName = "确认";
			msg = "确认撤销此任务?";
			optionType = 4;
			
			break;
		// 完成
		case 11:
			btnName = "确认";
			msg = "确认已完成此任务?";
			optionType = 5;
			
			break;
		}

		// The callback ignores which choice it gets and always sends the status update using the
		// current optionType.
		mAcitivity.setDialogTwoButton("提示", msg, new PopUpWindowCallBack() {

			@Override
			public void select(int input) {
				sendUpdateTaskStatus();
			}
		}, btnName);
	}

	/**
	 * Opens a date-time picker that starts from the activity's shared end_time value; the picked
	 * value comes back under "time".
	 */
	private void showTimeDialog(final int buttonID) {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				mAcitivity, ChatContentActivity.end_time, new String[0]);

		dateTimePicKDialog.dateTimePicKDialog(2, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Kept in a field, then sent at once with type 3 for button 4 and type 1 for every
				// other button.
				finish_time = "" + result.get("time");

				sendUpdateTaskTime(finish_time, buttonID == 4 ? 3 : 1);

			}
		});
	}

	/**
	 * Replaces this task's cached rows on a new thread: the old detail and message rows are
	 * deleted first, so the cache holds only the latest page.
	 */
	private void saveInfoCache(final Map<String, Object> info) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataBaseUtil.deleteInfoByCondition(TaskBaseDetailInfo.class,
						"task_id = ?", new String[] { mTaskId });

				DataBaseUtil.deleteInfoByCondition(TaskMessageInfo.class,
						"task_id = ?", new String[] { mTaskId });
				TaskBaseDetailInfo taskdetail = new TaskBaseDetailInfo();
				taskdetail.setTask_id(Integer.parseInt(mTaskId));

				// Only these ten fields go into the detail row, as a single JSON string;
				// getCacheInfo parses it back into the base of the rebuilt page.
				Map<String, Object> baseInfo = new HashMap<String, Object>();
				baseInfo.put("accept_feedback_id",
						info.get("accept_feedback_id"));
				baseInfo.put("feedback_user_id", info.get("feedback_user_id"));
				baseInfo.put("user_id", info.get("user_id"));
				baseInfo.put("personnel_name", info.get("personnel_name"));
				baseInfo.put("task_title", info.get("task_title"));
				baseInfo.put("task_appoint", info.get("task_appoint"));
				baseInfo.put("finish_time", info.get("finish_time"));
				baseInfo.put("create_user_name", info.get("create_user_name"));
				baseInfo.put("create_datetime", info.get("create_datetime"));
				baseInfo.put("accept_feedback_name",
						info.get("accept_feedback_name"));

				Gson gson = new Gson();
				String base_info = gson.toJson(baseInfo);

				taskdetail.setTask_base_info(base_info);

				// The "info" value is stored separately as JSON, and getCacheInfo reads it back as
				// a list of string maps.
				String task_describe = gson.toJson(info.get("info"));

				taskdetail.setTask_describe(task_describe);
				// A failed save is only printed, so the message rows are still written.
				try {
					DataBaseUtil.save(taskdetail);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				List<Map<String, Object>> messages = (List<Map<String, Object>>) info
						.get("message");
				// One database row per message; task_id, message_type, message_info_type and
				// task_message_id must be numeric strings, or parseInt throws and ends the thread.
				for (int i = 0, size = messages.size(); i < size; i++) {
					TaskMessageInfo chatInfo = new TaskMessageInfo();
					chatInfo.setTask_id(Integer.parseInt(mTaskId));
					chatInfo.setMessage_type(Integer.parseInt(""
							+ messages.get(i).get("message_type")));
					chatInfo.setMessage_info_type(Integer.parseInt(""
							+ messages.get(i).get("message_info_type")));
					chatInfo.setCreate_datetime(""
							+ messages.get(i).get("create_datetime"));
					chatInfo.setMessage_info(""
							+ messages.get(i).get("message_info"));
					chatInfo.setMessage_date(""
							+ messages.get(i).get("message_date"));
					chatInfo.setTask_message_id(Integer.parseInt(""
							+ messages.get(i).get("task_message_id")));

					// create_id is optional, so it is parsed only when present and otherwise left
					// unset.
					if (messages.get(i).get("create_id") != null) {
						chatInfo.setCreate_id(Integer.parseInt(""
								+ messages.get(i).get("create_id")));
					}
					chatInfo.setCreate_user_name(""
							+ messages.get(i).get("create_user_name"));
					chatInfo.setIs_read("" + messages.get(i).get("is_read"));
					try {
						DataBaseUtil.save(chatInfo);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Rebuilds a page from the database on a new thread; when there is no cached detail row,
	 * nothing is posted and the screen stays as it is.
	 */
	private void getCacheInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<TaskBaseDetailInfo> taskCacheInfo = DataBaseUtil
						.queryDataByCondition(TaskBaseDetailInfo.class,
								"task_id = ?", new String[] { mTaskId });
				List<TaskMessageInfo> messageCacheInfo = DataBaseUtil
						.queryDataByCondition(TaskMessageInfo.class,
								"task_id = ?", new String[] { mTaskId });
				if (taskCacheInfo.size() == 0) {
					return;
				}
				String task_describe = taskCacheInfo.get(0).getTask_describe();
				String base_info = taskCacheInfo.get(0).getTask_base_info();
				Gson gson = new Gson();
				// The stored base fields become the top-level map, and "info" and "message" are
				// added to match the layout of a server ret_data.
				Map<String, Object> cacheRes = gson
						.fromJson(base_info, Map.class);
				List<Map<String, String>> info = gson.fromJson(task_describe,
						new TypeToken<List<Map<String, String>>>() {
						}.getType());
				cacheRes.put("info", info);

				// Message rows are serialized and parsed back so that setMsg gets plain maps, not
				// database objects.
				String messageJson = gson.toJson(messageCacheInfo);
				List<Map<String, String>> message = gson.fromJson(messageJson,
						new TypeToken<List<Map<String, String>>>() {
						}.getType());
				cacheRes.put("message", message);

				Message msg = Message.obtain();
				msg.what = 2;

				msg.obj = cacheRes;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
