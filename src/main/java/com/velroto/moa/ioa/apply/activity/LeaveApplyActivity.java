/*
 * Builds and submits a leave request: it loads the applicant's details and leave types from the
 * server, lets the user pick a type, start and end times and up to five images per pick, then
 * uploads pending images and posts the form. Network callbacks and the upload thread never touch
 * views directly; they post Messages to the single Handler, whose codes form the flow: 200 for the
 * menu, 510 for the computed duration, 1001 and 1002 for upload progress and completion, 800 for
 * the save result, and 404 for any server error. The image list is shared between the UI thread
 * and the upload thread.
 */
package com.velroto.moa.ioa.apply.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.HorizontalListViewAdapter;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.wms.loan.activity.ImagePagerBigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:请假申请<br>
 * </p>
 * 
 * @ClassName: LeaveApplyActivity
 */
public class LeaveApplyActivity extends BaseActivity {
	// 成员变量
	private Map<String, Object> applyMap = new HashMap<String, Object>();
	/**
	 * Raw leave-type records from the menu response; each index matches the same index in
	 * applytypePopList, so a dialog choice maps straight back to its record and apply_type_id.
	 */
	private List<Map<String, Object>> applytypeList=new ArrayList<Map<String, Object>>();
	/**
	 * Display names only, appended in case 200 in the same order as applytypeList so both lists
	 * line up by index.
	 */
	private List<String> applytypePopList=new ArrayList<String>();
	/**
	 * Sent with the count-time and save requests. Set to the first type when the menu loads and to the type picked in the type dialog.
	 */
	private int apply_type_id = 31;
	/**
	 * Index last chosen in the type dialog, passed back so the dialog opens with that entry
	 * selected.
	 */
	private int apply_type_position = 0;
	/**
	 * One map per image: url_path and state, plus attachment_address, attachment_old_name and
	 * file_name once an upload is tried. State 2 marks a new pick, "0" an uploaded image, "1" a
	 * failed upload.
	 */
	private List<Map<String, Object>> list_picture = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt on every submission from uploaded images only.
	 */
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	private HorizontalListViewAdapter horiaontalAdapter;
	private ArrayList<String> selectPath;
	private ArrayList<String> return_list = new ArrayList<String>();
	/**
	 * Set when an image's delete button is tapped so the next item click only clears it instead of
	 * opening the image viewer.
	 */
	private boolean flag = false;
	/**
	 * Created on first use in showProgress and set back to null in sendFinish, so each upload
	 * round builds a new dialog.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Denominator for the progress bar; set just before an upload starts.
	 */
	private int sum_upload = 0;// 图片总数
	// 要绑定的元素
	@BindView(id = R.id.apply_scrollview)
	private ScrollView apply_scrollview;// 滚动布局
	@BindView(id = R.id.rl_apply_leave_type)
	private RelativeLayout rl_apply_leave_type;// 请假类型
	@BindView(id = R.id.rl_apply_start_time)
	private RelativeLayout rl_apply_start_time;// 请假开始时间选择器
	@BindView(id = R.id.rl_apply_finish_time)
	private RelativeLayout rl_apply_finish_time;// 结束时间选择器
	@BindView(id = R.id.apply_staff_name)
	private TextView apply_staff_name;// 员工姓名
	@BindView(id = R.id.apply_subordinate_sector)
	private TextView apply_subordinate_sector;// 所属部门
	@BindView(id = R.id.apply_job_name)
	private TextView apply_job_name;// 岗位名称
	@BindView(id = R.id.apply_induction_time)
	private TextView apply_induction_time;// 入职时间

	@BindView(id = R.id.apply_leave_type)
	private TextView apply_leave_type;// 假条类型

	@BindView(id = R.id.apply_limit)
	private TextView apply_limit;// 请假限制

	@BindView(id = R.id.apply_start_time)
	private TextView apply_start_time;// 开始时间

	@BindView(id = R.id.apply_finish_time)
	private TextView apply_finish_time;// 结束时间

	@BindView(id = R.id.apply_all_time)
	private TextView apply_all_time;// 总时长

	@BindView(id = R.id.ll_add_picture)
	private LinearLayout ll_add_picture;// 添加图片
	@BindView(id = R.id.apply_add_picture)
	private TextView apply_add_picture;// 添加图片

	@BindView(id = R.id.apply_editor)
	private EditText apply_editor;// 申请详情

	@BindView(id = R.id.listView)
	private HorizontalListView horizontalListView;

	@BindView(id = R.id.head_image)
	private TextView btn_save;// 保存按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("请假申请");
		btn_save.setText("保存");
		getHttp();
		initView();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_apply_leave;
	}

	/**
	 * 绑定控件
	 */
	private void initView() {
		horiaontalAdapter = new HorizontalListViewAdapter(this, list_picture);
		horizontalListView.setAdapter(horiaontalAdapter);
		ViewGroup.LayoutParams linearParams = horizontalListView.getLayoutParams();
		// The image strip takes a quarter of the screen height.
		linearParams.height = CommonUtils.getScreenHeight(LeaveApplyActivity.this) / 4;// 高度
		horizontalListView.setLayoutParams(linearParams);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When images still need uploading, the form is sent only after the upload round
				// ends in sendFinish; otherwise the user just confirms and it is sent.
				sum_upload = CommonUtils.getAllsize(list_picture);// 获得未上传的图片个数
				if (sum_upload > 0) {
					showProgress(0);
					sendFile();
				} else {
					setDialogTwoButton("提示", "是否要提交单据", new PopUpWindowCallBack() {
						@Override
						public void select(int status) {
							sendAll();
						}
					}, "确定");
				}
			}
		});

		/*
		 * 请假类型
		 */
		rl_apply_leave_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the menu response arrives the list is empty, so taps do nothing.
				if(applytypePopList.size() > 0){
					showSelectDialog(applytypePopList,apply_type_position, new PopUpWindowCallBack() {

						@Override
						public void select(int status) {
							apply_leave_type.setText(""+applytypePopList.get(status));
							apply_type_position = status;
							apply_type_id = Integer.valueOf(CommonUtils.getO(applytypeList.get(status), "apply_type_id"));
							// A new duration is requested only when both times are filled in;
							// message 500 does the request.
							if("".equals(apply_start_time.getText())||"".equals(apply_finish_time.getText())){
								return;
							}
							handler.sendEmptyMessage(500);
						}
					});
				}
			}
		});
		/*
		 * 开始时间
		 */
		rl_apply_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 创建一个DateTimePickDialogUtil对象 */
				DateTimePickDialogUtil dateTimeDialog = new DateTimePickDialogUtil(LeaveApplyActivity.this, false, apply_start_time.getText().toString());
				// The handler goes to the picker so it can report back to this activity.
				dateTimeDialog.dateTimePicKDialog(apply_start_time, handler);// 调用dateTimePicKDialog();方法，使其出现

			}
		});
		/*
		 * 结束时间
		 */
		rl_apply_finish_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 创建一个DateTimePickDialogUtil对象 */
				DateTimePickDialogUtil dateTimeDialog = new DateTimePickDialogUtil(LeaveApplyActivity.this, false, apply_finish_time.getText().toString());
				dateTimeDialog.dateTimePicKDialog(apply_finish_time, handler);// 调用dateTimePicKDialog();方法，使其出现

			}
		});
		// 触摸图片列表时禁止外层滚动布局拦截事件
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP)
					apply_scrollview.requestDisallowInterceptTouchEvent(false);
				else
					apply_scrollview.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// 查看大图
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A delete tap sets flag; this branch swallows the item click that follows it and
				// resets the flag.
				if (flag) {
					flag = false;
				} else {
					return_list.clear();
					for (int i = 0; i < list_picture.size(); i++) {
						// The viewer gets every path plus the tapped position, so it opens on that
						// image and can page through the rest.
						return_list.add(list_picture.get(i).get("url_path").toString());
					}
					Intent intent = new Intent();
					intent.setClass(LeaveApplyActivity.this, ImagePagerBigActivity.class);
					intent.putStringArrayListExtra("path", return_list);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Long press toggles this row's delete button; pressing again hides it.
				TextView ll_item = (TextView) view.findViewById(R.id.item_image_delete);
				if (ll_item.getVisibility() == View.VISIBLE) {
					ll_item.setVisibility(View.GONE);
				} else {
					ll_item.setVisibility(View.VISIBLE);
				}
				ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flag = true;
						// Removes by the position captured at long-press time; if the strip
						// empties, the image area is hidden.
						list_picture.remove(position);
						horiaontalAdapter.notifyDataSetChanged();
						if (list_picture.size() == 0) {
							ll_add_picture.setVisibility(View.GONE);
						}

					}
				});
				return true;
			}
		});

		apply_add_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageSelector.builder().useCamera(true) // 设置是否使用拍照
						.setSingle(false) // 设置是否单选
						.setViewImage(true) // 是否点击放大图片查看
						.setMaxSelectCount(5) // 图片的最大选择数量
						.start(LeaveApplyActivity.this, 0, 2); // 打开相册
			}
		});
		// Posted so the scroll runs after layout; an immediate fullScroll could act before the
		// content is measured.
		handler.post(new Runnable() { // 指定数据加载完成后移到顶部
			@Override
			public void run() {
				apply_scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	/**
	 * handler，用来接收消息的
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the main thread; every view update from network callbacks and the upload thread
		// goes through here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:// 获取假条信息
				applyMap =(Map<String, Object>)msg.obj;
				applytypeList=(List<Map<String, Object>>)applyMap.get("apply_type_list");
				// A missing or empty type list leaves the dialog list empty, so the type picker
				// stays inactive.
				if(applytypeList!=null&&applytypeList.size()>0){
					for(int i=0;i<applytypeList.size();i++){
						applytypePopList.add(CommonUtils.getO(applytypeList.get(i), "apply_type_name"));
					}
				}
				// setView reads applytypeList.get(0) only when there is at least one leave type.
				setView();
				break;
			case 404:// 错误
				ToastUtils.getInstance(LeaveApplyActivity.this).showLongToast(msg.obj + "");
				break;
			case 500:// 获得请假时长和假条限制
				// Guards again, because 500 can also come from outside the type dialog.
				if(TextUtils.isEmpty(apply_start_time.getText())||TextUtils.isEmpty(apply_finish_time.getText())){
					return;
				}
				Map<String, Object> dataMap=new HashMap<String, Object>();
				dataMap.put("start_time", apply_start_time.getText());
				dataMap.put("end_time",apply_finish_time.getText());
				dataMap.put("apply_type_id", apply_type_id);
				HttpUtil.asyncGetMsg("ioa/getCountTime.do", LeaveApplyActivity.this, dataMap, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> returnMap) {
						Message msg;
						msg = new Message();
						// On success the duration map arrives as 510; on a server error
						// getResultMsgMap turns it into 404, which shows the message.
						msg = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(returnMap, "return_msg"), 510);
						handler.sendMessage(msg);
					}
				});
				break;
			case 510:// 设置时长和请假限制
				// msg.obj here is the ret_data map produced by getResultMsgMap.
				dataMap= (Map<String, Object>) msg.obj;
				apply_all_time.setText(CommonUtils.getO(dataMap, "count_time"));//设置总时长
				apply_limit.setText(getApplylimit(CommonUtils.getO(dataMap, "holi_day"), 0));//设置请假限制
				break;
			case 800://保存单据
				dataMap= (Map<String, Object>) msg.obj;
				// Unlike 510, this object is the whole parsed response, so ret_msg is read from it
				// directly; closing the dialog finishes the activity.
				setDialogOneButton("提示", CommonUtils.getO(dataMap, "ret_msg"), new PopUpWindowCallBack() {
					
					@Override
					public void select(int status) {
						finish();
					}
				}, "知道了");
				break;
			case 1001:
				// msg.obj is the running upload count from the upload thread.
				showProgress((Integer) msg.obj);// 更新到主线程,进行图片上传效果
				break;
			case 1002:// 上传结束
				sendFinish();
				break;
			}
		};
	};

	/**
	 * The menu response comes back as message 200, or as 404 with the server's ret_msg.
	 */
	private void getHttp() {//获取可用假条信息
		Map<String, Object> data=new HashMap<String, Object>();
		data.put("apply_type_id", 30);
		HttpUtil.asyncGetMsg("ioa/getApplyMenu.do", this, data, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> returnMap) {
				Message msg;
				msg = new Message();
				msg = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(returnMap, "return_msg"), 200);
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * 设置页面数据
	 */
	private void setView() {
		// Name and short code are joined by a space, e.g. "name code".
		apply_staff_name.setText(CommonUtils.getO(applyMap, "personnel_name") + " " + CommonUtils.getO(applyMap, "personnel_shortcode"));
		apply_subordinate_sector.setText(CommonUtils.getO(applyMap, "personnel_deptname"));
		apply_job_name.setText(CommonUtils.getO(applyMap, "personnel_postname"));
		apply_induction_time.setText(CommonUtils.getO(applyMap, "personnel_trialStartTime"));
		// Selects the first leave type by default and sets apply_type_id to it, so a save with no
		// type picked sends that type's id.
		if (applytypeList != null && applytypeList.size() > 0) {
			apply_leave_type.setText(CommonUtils.getO(applytypeList.get(0), "apply_type_name"));//默认第一种类型
			apply_limit.setText(getApplylimit(CommonUtils.getO(applytypeList.get(0), "holi_day"), 0));//假条限制
			apply_type_id = Integer.valueOf(CommonUtils.getO(applytypeList.get(0), "apply_type_id"));
		}
		// Start, end and total time are pre-filled from the menu response.
		apply_start_time.setText(CommonUtils.getO(applyMap, "start_time"));
		apply_finish_time.setText(CommonUtils.getO(applyMap, "end_time"));
		apply_all_time.setText(CommonUtils.getO(applyMap, "count_time"));

	}

	/**
	 * 显示上传的进度
	 * 
	 * @param i
	 */
	private void showProgress(int i) {
		if (dialog == null) {
			dialog = new ProgressDialog(LeaveApplyActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		// The float cast avoids integer division: i = 2 and sum_upload = 5 give 0.4, so 40% and
		// the label "2/5". From the save button i is 0, so the dialog opens at 0%.
		float cnt = (float) i / sum_upload;// 获取当前百分比
		int c = (int) (cnt * 100.0);
		dialog.setProgress(c);
		dialog.setProgressNumberFormat(i + "/" + sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 上传图片
	 */
	private void sendFile() {
		// Uploads run one after another on a background thread, because uploadFile is a blocking
		// call; results reach the UI only through handler messages.
		new Thread() {
			public void run() {
				int cnt = 0;
				for (int i = 0; i < list_picture.size(); i++) {
					// Every image not yet in state "0" is uploaded, so images that failed in an
					// earlier round are retried.
					if (!CommonUtils.getO(list_picture.get(i), "state").equals("0")) {
						Map<String, Object> map = list_picture.get(i);
						String url_path = CommonUtils.getO(map, "url_path");
						File file = new File(url_path);
						// cnt counts every attempt, but progress is posted only on success. With
						// three pending images where the second fails, the bar gets 1 and then 3.
						cnt += 1;
						String result = "";
						try {
							result = HttpUtil.uploadFile("ioa/uploadImage.do", file, "image/jpeg");
							System.out.println(result + "==========图片路径");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, Object> msg = new HashMap<String, Object>();
						msg = CommonUtils.handleMsg(result, Map.class);
						if (CommonUtils.getO(msg, "ret_code").equals("000")) {
							Map<String, Object> data = (Map<String, Object>) msg.get("ret_data");
							map.put("attachment_address", CommonUtils.getO(data, "attachment_address"));
							map.put("attachment_old_name", CommonUtils.getO(data, "attachment_old_name"));
							// Marking "0" keeps the image out of later upload rounds and makes
							// sendAll include its attachment fields.
							map.put("state", "0");
							map.put("file_name", file.getName());
							Message message = new Message();
							message.obj = cnt;
							message.what = 1001;
							handler.sendMessage(message);
							System.out.println(msg);
						} else {
							// Failed images are marked "1" so sendFinish can count them and a
							// later round retries them.
							map.put("state", "1");
							map.put("file_name", file.getName());
						}
					}
				}
				// Sent after the loop whatever the outcome, so the progress dialog is always
				// dismissed.
				handler.sendEmptyMessage(1002);
			}
		}.start();
	}

	/**
	 * 上传结束
	 */
	private void sendFinish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Counts state-"1" images across the whole list. With sum_upload 5 and 2 failures the
		// prompt reads 3 uploaded and 2 failed.
		int error = CommonUtils.getAllStatesize(list_picture, "1");
		setDialogTwoButton("提示", "成功上传" + (sum_upload - error) + "张图片（失败" + error + "张）请确认是否提交单据？", new PopUpWindowCallBack() {
			@Override
			public void select(int status) {// 取消先不提交
				// Either choice refreshes the strip with the new states; only the second button
				// goes on to submit.
				horiaontalAdapter.setData(list_picture);
			}
		}, new PopUpWindowCallBack() {
			@Override
			public void select(int status) {
				horiaontalAdapter.setData(list_picture);
				sendAll();
			}
		}, "继续上传", "提交单据");
	}

	/**
	 * 提交单据
	 */
	private void sendAll() {
		// When CommonUtils.filter() returns true, nothing is submitted.
		if (CommonUtils.filter()) {
			return;
		}
		// Computed before the emptiness checks, but a result of zero or below only blocks
		// submission once both times and the details are filled in.
		int timeCompare=DateTimePickDialogUtil.compareTime(""+apply_finish_time.getText(), ""+apply_start_time.getText());
		if (TextUtils.isEmpty(apply_start_time.getText())) {
			ToastUtils.getInstance(LeaveApplyActivity.this).showLongToast("请假开始时间不能为空");
		}else if (TextUtils.isEmpty(apply_finish_time.getText())) {
			ToastUtils.getInstance(LeaveApplyActivity.this).showLongToast("请假结束始时间不能为空");
		}else if (TextUtils.isEmpty(apply_editor.getText())) {
			ToastUtils.getInstance(LeaveApplyActivity.this).showLongToast("申请详情不能为空");
		}else if(timeCompare<=0){
			ToastUtils.getInstance(LeaveApplyActivity.this).showLongToast("请假开始时间不能晚于结束时间");
		}else {
			sendList.clear();
			Map<String, Object> map;
			for (int i = 0; i < list_picture.size(); i++) {
				map = list_picture.get(i);
				// Only uploaded images are attached; failed or never-uploaded ones are left out of
				// the form.
				if (CommonUtils.getO(map, "state").equals("0")) {
					Map<String, Object> map_i = new HashMap<String, Object>();
					map_i.put("attachment_address", CommonUtils.getO(map, "attachment_address"));
					map_i.put("attachment_old_name", CommonUtils.getO(map, "attachment_old_name"));
					sendList.add(map_i);
				}
			}
			Map<String,Object> data=new HashMap<String,Object>();
			data.put("apply_type_id", apply_type_id);//申请类型id
			data.put("start_time", apply_start_time.getText());//开始时间
			data.put("end_time", apply_finish_time.getText());//结束时间
			data.put("count_time", apply_all_time.getText());//总时长
			data.put("content", apply_editor.getText());//申请描述
			// The image list is sent as a JSON string field; an empty list still serializes to an
			// empty JSON array.
			data.put("img_List", new Gson().toJson(sendList));//[非必传]-图片列表
			HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", this, data,new HttpCallbackImpl() {
				@Override
				public void onSuccess(Map<String, Object> returnMap) {
					Message msg = new Message();
					Map<String,Object> data=new HashMap<String, Object>();
					// The raw response is parsed without the ret_code check, so message 800 covers
					// both success and failure and shows the server's ret_msg either way.
					data=CommonUtils.handleMsg(CommonUtils.getO(returnMap, "return_msg"), Map.class);
					msg.what = 800;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 0:
				selectPath = data.getStringArrayListExtra("select_result");
				if (selectPath != null) {
					for (int i = 0; i < selectPath.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// New picks start in state 2, neither uploaded nor failed, so the next
						// save sends them to sendFile.
						map.put("state", 2);
						map.put("url_path", selectPath.get(i));
						list_picture.add(map);
					}
				}
				// Shows the image area only when at least one image exists, including images
				// picked earlier.
				if (list_picture.size() == 0) {
					ll_add_picture.setVisibility(View.GONE);
				} else {
					ll_add_picture.setVisibility(View.VISIBLE);
					horiaontalAdapter.setData(list_picture);
					// Posted so the scroll to the bottom happens after the adapter has laid out
					// the new images.
					handler.post(new Runnable() { // 指定数据加载完成后移到底部
						@Override
						public void run() {
							apply_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
				break;

			default:
				break;
			}

		}
	}
}
