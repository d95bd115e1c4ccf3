/*
 * Drives the chat screen of one task: it loads the task's messages from the server, uploads
 * attachments, sends messages, and runs the actions behind the bottom buttons. Network callbacks
 * and worker threads never touch the screen directly. Each posts a Message with a numbered what
 * code to the shared handler, which parses the reply and calls back into the activity. A
 * successful page load is written to the local database under the task id. A failed load, or a
 * reply whose ret_code is not "000", reads that cache back through the same handler. The button
 * handlers store optionType before the status request reads it.
 */
package com.velroto.moa.ioa.task.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.ioa.task.activity.AssignTaskInputActivity;
import com.velroto.moa.ioa.task.activity.ChildChatContentActivity;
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

/**
 * Service for child chat content business logic and data processing.
 * This class handles all business operations for the ChildChatContentActivity,
 * including API calls, data processing, and UI updates through Handler.
 */
public class ChildChatContentService {
    /**
     * Receives every result the handler delivers, and serves as the context for intents, toasts,
     * dialogs and the page request.
     */
    private ChildChatContentActivity mAcitivity;
    /**
     * Sent with every request and used as the database key for the cache; saveInfoCache and button
     * 5 parse it with Integer.parseInt, so those paths need a numeric id.
     */
    private String mTaskId;
    private String updateMsg = "";
    /**
     * Set by showConfirmDialog from the pressed button (2→1, 3→2, 6→3, 7→4, 11→5) and read only
     * later, when the confirm callback calls sendUpdateTaskStatus; it is 0 until a confirm dialog
     * has been shown.
     */
    private int optionType = 0;
    /**
     * Holds the last time picked in showTimeDialog; it is assigned there and passed straight on to
     * sendUpdateTaskTime.
     */
    private String finish_time = "";

    interface SendFileCallBack {
        void onBack(Map<String, String> result);
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this service, and messages from network callbacks and worker threads are handled there. The
     * codes are: 0 page reply, 1 upload result, 2 cached page, 3 send result, 4 status change
     * reply, 5 finish time reply, 10 page request failure.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> resultMap = null;
            switch (msg.what) {
            case 0:
                // String concatenation turns a null obj into the text "null" instead of throwing.
                String returnData = msg.obj + "";

                resultMap = CommonUtils.handleMsg(returnData, Map.class);
                // A ret_code of "000" is the success marker in every server reply this class
                // checks; it is compared as a string, so the value's string form must be exactly
                // "000".
                if ("000".equals(resultMap.get("ret_code") + "")) {

                    Map<String, Object> retData = (Map<String, Object>) resultMap
                            .get("ret_data");

                    // 设置数据
                    mAcitivity.setMsg(retData);

                    // 保存数据缓存
                    saveInfoCache(retData);

                } else {
                    // 加载缓存数据
                    getCacheInfo();
                }
                break;
            case 1:
                resultMap = (Map<String, Object>) msg.obj;
                // The map comes from FileCacheUtil.uploadFile with the file's list position added,
                // so the activity can tell which item finished.
                mAcitivity.uploadFileResult((Map) resultMap);
                break;
            // 数据设置
            case 2:
                resultMap = (Map<String, Object>) msg.obj;
                mAcitivity.setMsg(resultMap);
                break;
            // 发送消息返回通知
            case 3:
                resultMap = (Map<String, Object>) msg.obj;
                mAcitivity.sendMsgResult(resultMap);
                break;
            case 4:
                String result1 = msg.obj + "";

                resultMap = CommonUtils.handleMsg(result1, Map.class);
                if ("000".equals(resultMap.get("ret_code") + "")) {

                    Map<String, Object> realMap = (Map<String, Object>) resultMap.get("ret_data");

                    // 刷新底部按钮
                    List<Map<String, String>> buttons = (List<Map<String, String>>) realMap.get("buttons");
                    // The button bar is replaced with the list from the reply before the new
                    // status message is added to the conversation.
                    ChildChatContentActivity.updateButtonList((List) buttons);

                    // 刷新对话页面
                    Map<String, String> msgPart = new HashMap<String, String>();
                    msgPart.put("message_type", realMap.get("message_type") + "");
                    msgPart.put("message_info_type", realMap.get("message_info_type") + "");
                    msgPart.put("create_datetime", realMap.get("create_datetime") + "");
                    msgPart.put("message_info", realMap.get("message_info") + "");
                    msgPart.put("message_date", realMap.get("message_date") + "");
                    msgPart.put("task_message_id", realMap.get("task_message_id") + "");
                    msgPart.put("create_id", realMap.get("create_id") + "");
                    msgPart.put("create_user_name", realMap.get("create_user_name") + "");
                    msgPart.put("is_read", "0");

                    ChildChatContentActivity.updateView((Map) msgPart, 0);
                } else {
                    Toast.makeText(mAcitivity,
                            resultMap.get("ret_msg") + "",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                String result2 = msg.obj + "";

                resultMap = CommonUtils.handleMsg(result2, Map.class);
                if ("000".equals(resultMap.get("ret_code") + "")) {

                    // Unlike code 4, ret_data is passed to updateView as it is, and the buttons
                    // are read from it afterwards.
                    Map realMap = (Map) resultMap.get("ret_data");
                    // 刷新对话页面
                    ChildChatContentActivity.updateView(realMap, 0);

                    // 更新按钮
                    String buttonInr=realMap.get("buttons") + "";
                    Gson gson=new Gson();
                    List<Map<String,String>> buttonList=gson.fromJson(buttonInr,new TypeToken<List<Map<String,String>>>(){}.getType());
                    if(buttonList!=null && buttonList.size()>0) {
                        ChildChatContentActivity.updateButtonList((List) buttonList);
                    }
                } else {
                    Toast.makeText(mAcitivity,
                            resultMap.get("ret_msg") + "",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // 请求失败时 获取缓存
            case 10:
                // Posted by the page request's onError, so a network failure also falls back to
                // the cached copy.
                getCacheInfo();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Constructor for ChildChatContentService
     *
     * @param mActivity The ChildChatContentActivity instance
     * @param mTaskId The task ID
     */
    public ChildChatContentService(ChildChatContentActivity mActivity, String mTaskId) {
        this.mAcitivity = mActivity;
        this.mTaskId = mTaskId;
    }

    /**
     * Get the first page message
     *
     * @param which_tab The tab identifier
     */
    public void obtinPageMsg(final int which_tab) {
        // Requests the task's messages with is_readonly fixed at 1 and max_id at 0. The reply text
        // goes to handler code 0, and a failure goes to code 10.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("task_id", mTaskId);
        param.put("is_readonly", 1);
        param.put("max_id", 0);
        param.put("which_tab", which_tab);
        HttpUtil.asyncGetMsg("ioa/getTaskMessageInfo.do", mAcitivity, param, new HttpCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                Message msg = android.os.Message.obtain();
                String returnData = result.get("return_msg") + "";
                msg.what = 0;
                msg.obj = returnData;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Map<String, Object> result) {
                Message msg = android.os.Message.obtain();
                msg.what = 10;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Upload file
     *
     * @param fileList The list of files to upload
     * @param FileType The file type
     */
    public void uploadFile(final List<Map<String, Object>> fileList, final String FileType) {
        // Files are uploaded one after another on a single worker thread, in list order, and each
        // one posts its own code 1 message. The loop checks the activity before each file and
        // stops once it is null or reports an inactive status; files already sent have been
        // reported by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fileList.size(); i++) {
                    if (null == mAcitivity || !mAcitivity.getActivityStatus()) {
                        return;
                    }
                    Map<String, String> returnMap = FileCacheUtil.uploadFile("moa/uploadFile.do",
                            (File) fileList.get(i).get("file"), FileType);
                    // The position is added as a string to the map returned by the upload, so the
                    // result can be matched to the item it belongs to.
                    returnMap.put("position", fileList.get(i).get("position") + "");
                    Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = returnMap;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 发送消息
     *
     * @param message_info_type
     * @param data
     * @param send_date
     * @param position 消息在列表中的位置
     */
    public void sendMsg(String message_info_type, String data, String send_date, final int position) {
        // Each outcome posts a handler message with code 3 and the caller's position. send_flag is
        // 1 only when ret_code is "000"; it is 0 for any other code and for a network error, so
        // the activity can mark that message as sent or failed.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("task_id", mTaskId);
        param.put("message_info_type", message_info_type);
        param.put("message_info", data);
        param.put("message_date", send_date);
        // Passes null where the page request passes the activity, so this call is made without a
        // context.
        HttpUtil.asyncPostMsg("ioa/sendMessage.do", null, param, new HttpCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String returnMsg = result.get("return_msg") + "";
                Map<String, Object> msgResult = CommonUtils.handleMsg(returnMsg,
                        Map.class);

                Message msg = android.os.Message.obtain();
                msg.what = 3;
                Map<String, Object> outPut = new HashMap<String, Object>();
                if ("000".equals(msgResult.get("ret_code")
                        + "")) {
                    outPut.put("send_flag", 1);
                    outPut.put("position", position);
                } else {
                    outPut.put("send_flag", 0);
                    outPut.put("position", position);
                }
                msg.obj = outPut;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Map<String, Object> result) {
                Map<String, Object> outPut1 = new HashMap<String, Object>();
                outPut1.put("send_flag", 0);
                outPut1.put("position", position);
                Message msg2 = android.os.Message.obtain();
                msg2.what = 3;
                msg2.obj = outPut1;
                handler.sendMessage(msg2);
            }
        });
    }

    /**
     * 底部按钮调接口 刷新当前页面状态
     */
    private void sendUpdateTaskStatus() {
        // Reads the optionType field at call time, so it sends whatever the most recent confirm
        // dialog stored. For example, button 6 stores 3, and dealTask then receives type 3.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("task_id", mTaskId);
        param.put("type", optionType);
        // Only onSuccess is overridden, so this class posts no handler message when the request
        // fails; a success posts the raw reply with code 4.
        HttpUtil.asyncPostMsg("ioa/dealTask.do", null, param, new HttpCallbackImpl() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String returnMsg = result.get("return_msg") + "";

                Message msg = Message.obtain();
                msg.obj = returnMsg;
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 底部按钮 调接口改变时间
     *
     * @param time
     * @param optionType
     */
    public void sendUpdateTaskTime(String time, int optionType) {
        // The optionType parameter shadows the field, so this request never changes the value that
        // sendUpdateTaskStatus sends; the reply is posted with code 5.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("task_id", mTaskId);
        param.put("finish_time", time);
        param.put("type", optionType);
        HttpUtil.asyncPostMsg("ioa/dealTaskFinishTime.do", null, param, new HttpCallbackImpl() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String returnMsg = result.get("return_msg") + "";

                Message msg = Message.obtain();
                msg.obj = returnMsg;
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 推送信息设置为已读
     *
     * @param messageType
     * @param messageId
     */
    public void sendMessageIsRead(int messageType, String messageId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // A messageType of 0 marks the read state by task id; any other value marks the single
        // message whose id is given. The reply is ignored.
        if (messageType == 0) {
            param.put("task_id", messageId);
        } else {
            param.put("task_message_id", messageId);
        }
        HttpUtil.asyncPostMsg("ioa/taskMessageRead.do", null, param, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> result) {
            }
        });
    }

    /**
     * 当前按钮点击事件
     *
     * @param button
     * @param which_tab
     */
    public void buttonOption(Map<String, Object> button, int which_tab) {
        // Integer.parseInt throws NumberFormatException if button_id is missing (the text "null")
        // or not numeric. The checks below are separate ifs over disjoint ids, so at most one
        // action runs, and an unlisted id does nothing.
        int buttonId = Integer.parseInt(button.get("button_id") + "");

        // 查看详情
        if (buttonId == 1) {
            Intent intent = new Intent();
            intent.setClass(mAcitivity, TaskDetailsActivity.class);
            intent.putExtra("task_id", mTaskId);
            mAcitivity.startActivity(intent);
        }

        // 提示框
        List<String> buttonMsg = Arrays.asList("2", "3", "6", "7", "11");
        // The ids are kept as strings, so the int is turned into a string before the contains
        // check.
        if (buttonMsg.contains(buttonId + "")) {
            showConfirmDialog(buttonId);
        }

        // 时间选择框
        if (buttonId == 4 || buttonId == 12) {
            showTimeDialog(buttonId);
        }

        // 子任务列表
        if (buttonId == 5) {
            Intent intent = new Intent();
            intent.setClass(mAcitivity, NewSubTaskListActivity.class);
            // This screen gets the task id as an int extra, while the other screens get it as the
            // original string.
            intent.putExtra("task_id", Integer.parseInt(mTaskId));
            intent.putExtra("which_tab", which_tab);
            mAcitivity.startActivity(intent);
        }

        // 指派或转办任务
        if (buttonId == 8 || buttonId == 9 || buttonId == 10) {
            gotoActivity(buttonId);
        }
    }

    private void gotoActivity(int buttonId) {
        Intent intent = new Intent();
        switch (buttonId) {
        case 8:
            intent.setClass(mAcitivity,
                    AssignTaskInputActivity.class);
            intent.putExtra("task_id", mTaskId);
            mAcitivity.startActivity(intent);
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
            // Only type 2 is started with startActivityForResult, using request code 888, so the
            // activity's result handling must check for that code; ids 8 and 9 expect no result.
            mAcitivity.startActivityForResult(intent, 888);
            break;
        }
    }

    /**
     * Maps the button id to a prompt and to the optionType that sendUpdateTaskStatus will send,
     * then shows a two-button dialog. For example, id 11 sets optionType 5.
     */
    private void showConfirmDialog(int whichType) {
        String msg = "";
        switch (whichType) {
        case 2:
            msg = "确认验收此任务?";
            optionType = 1;
            break;
        case 3:
            msg = "确认重办此任务?";
            optionType = 2;
            break;
        case 6:
            msg = "确认提前结束此任务?";
            optionType = 3;
            break;
        case 7:
            msg = "确认撤销此任务?";
            optionType = 4;
            break;
        case 11:
            msg = "确认已完成此任务?";
            optionType = 5;
            break;
        }
        mAcitivity.setDialogTwoButton("提示",
                msg, new PopUpWindowCallBack() {

                    @Override
                    public void select(int resultId) {
                        sendUpdateTaskStatus();
                    }
                }, "确认");
    }

    private void showTimeDialog(final int buttonID) {
        // 显示时间选择框
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                mAcitivity, CommonUtils.getNowTimeFormat());
        // The picker starts at the current time, and its result map's time entry is the value sent
        // to the server.
        dateTimePicKDialog.dateTimePicKDialog(1,
                new HttpCallbackImpl() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        finish_time = result.get("time") + "";
                        // Button 4 sends type 3 and button 12 sends type 1. For example, pressing
                        // 12 and picking a time calls sendUpdateTaskTime(time, 1).
                        int type = buttonID == 4 ? 3 : 1;
                        sendUpdateTaskTime(finish_time, type);
                    }
                });
    }

    /**
     * 本地保存对话信息内容
     *
     * @param strinResult
     */
    private void saveInfoCache(final Map<String, Object> strinResult) {
        // Runs on its own thread. It first deletes every base row and message row for this task,
        // then inserts the new ones, so repeated loads replace the cache instead of duplicating
        // it, and the cache holds only the last successful load.
        new Thread(new Runnable() {
            @SuppressWarnings({ "unchecked" })
            @Override
            public void run() {
                // 删除该任务ID所有项
                DataBaseUtil
                        .deleteInfoByCondition(TaskBaseDetailInfo.class,
                                "task_id = ?", new String[] { mTaskId });
                DataBaseUtil.deleteInfoByCondition(TaskMessageInfo.class,
                        "task_id = ?", new String[] { mTaskId });

                // 保存基础数据
                TaskBaseDetailInfo baseInfo = new TaskBaseDetailInfo();
                baseInfo.setTask_id(Integer.parseInt(mTaskId));

                // Only these ten top-level fields are kept, as one JSON string; the info list goes
                // to a separate column, and the messages become one row each. getCacheInfo
                // rebuilds ret_data from these three parts.
                Map<String, Object> base = new HashMap<String, Object>();
                base.put("accept_feedback_id", strinResult.get("accept_feedback_id"));
                base.put("feedback_user_id", strinResult.get("feedback_user_id"));
                base.put("user_id", strinResult.get("user_id"));
                base.put("personnel_name", strinResult.get("personnel_name"));
                base.put("task_title", strinResult.get("task_title"));
                base.put("task_appoint", strinResult.get("task_appoint"));
                base.put("finish_time", strinResult.get("finish_time"));
                base.put("create_user_name", strinResult.get("create_user_name"));
                base.put("create_datetime", strinResult.get("create_datetime"));
                base.put("accept_feedback_name", strinResult.get("accept_feedback_name"));

                Gson gs = new Gson();
                baseInfo.setTask_base_info(gs.toJson(base));
                baseInfo.setTask_describe(gs
                        .toJson((List<Map<String, String>>) strinResult
                                .get("info")));
                // A failed save is only printed; the message rows are still written.
                try {
                    DataBaseUtil.save(baseInfo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // 保存对话信息
                List<Map<String, Object>> message_list = (List<Map<String, Object>>) strinResult
                        .get("message");
                int message_len = message_list.size();
                for (int i = 0; i < message_len; i++) {
                    TaskMessageInfo info = new TaskMessageInfo();
                    info.setTask_id(Integer.parseInt(mTaskId));
                    // The type, info type and message id are parsed without a null check, so every
                    // cached message must carry numeric values for them, or the thread stops with
                    // NumberFormatException.
                    info.setMessage_type(Integer.parseInt(message_list.get(i)
                            .get("message_type") + ""));
                    info.setMessage_info_type(Integer.parseInt(message_list.get(
                            i).get("message_info_type") + ""));
                    info.setCreate_datetime(message_list.get(i).get("create_datetime")
                            + "");
                    info.setMessage_info(message_list.get(i).get("message_info")
                            + "");
                    info.setMessage_date(message_list.get(i).get("message_date") + "");
                    info.setTask_message_id(Integer.parseInt(message_list.get(i)
                            .get("task_message_id") + ""));

                    // create_id is the only numeric field that may be absent; when it is missing,
                    // the setter is skipped.
                    if (message_list.get(i).get("create_id") != null) {
                        info.setCreate_id(Integer.parseInt(message_list.get(i)
                                .get("create_id") + ""));
                    }

                    info.setCreate_user_name(message_list.get(i).get("create_user_name")
                            + "");
                    info.setIs_read(message_list.get(i).get("is_read") + "");
                    try {
                        DataBaseUtil.save(info);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /** 获取本地缓存 **/
    private void getCacheInfo() {
        // Runs on its own thread, and reads the base row and the message rows for this task. If
        // there is no base row, nothing is posted and the screen is left as it was.
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                List<TaskBaseDetailInfo> baseList = DataBaseUtil
                        .queryDataByCondition(TaskBaseDetailInfo.class,
                                "task_id = ?", new String[] { mTaskId });

                List<TaskMessageInfo> messageList = DataBaseUtil
                        .queryDataByCondition(TaskMessageInfo.class,
                                "task_id = ?", new String[] { mTaskId });

                if (baseList.size() == 0) {
                    return;
                }
                String base_describe = baseList.get(0).getTask_describe();
                String base_info = baseList.get(0).getTask_base_info();

                Gson gs = new Gson();
                // Rebuilds the same shape as live ret_data (the saved top-level fields plus info
                // and message), so setMsg gets identical keys from the cache and from the server.
                Map<String, Object> all_map = gs
                        .fromJson(base_info, Map.class);
                all_map.put("info", gs.fromJson(base_describe,
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType()));
                // The message beans go through a Gson toJson and fromJson round trip to become
                // maps keyed by their field names.
                all_map.put("message", gs.fromJson(gs.toJson(messageList),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType()));

                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = all_map;
                handler.sendMessage(msg);
            }
        }).start();

    }
}
