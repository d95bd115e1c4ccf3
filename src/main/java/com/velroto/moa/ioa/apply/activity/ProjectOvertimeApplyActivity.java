/*
 * Builds and submits a project overtime application. On start it fetches the applicant's menu
 * data, fills the header fields and creates the first overtime row; the user can then add or
 * remove rows, pick participants and attach pictures. Saving either submits directly or first
 * uploads the pending pictures on a background thread and then asks whether to submit. Network
 * callbacks and the upload thread post Message codes to the shared handler, which does the view
 * updates. The picture list, the row list and the menu map are fields read by both the upload path
 * and the submit path.
 */
package com.velroto.moa.ioa.apply.activity;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.HorizontalListViewAdapter;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
import com.velroto.moa.ioa.apply.adapter.ProjectOvertimeAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.thirdLib.NoScrollListView;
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
 * 项目酬勤申请
 */
public class ProjectOvertimeApplyActivity extends BaseActivity {

	/**
	 * The header image view serves as the save button; onCreate sets its text.
	 */
	@BindView(id = R.id.head_image)
	private TextView btn_save;

	// 申请人
	@BindView(id = R.id.apply_staff_name)
	private TextView apply_staff_name;
	// 下属部门
	@BindView(id = R.id.apply_subordinate_sector)
	private TextView apply_subordinate_sector;
	// 最新岗位
	@BindView(id = R.id.apply_job_name)
	private TextView apply_job_name;
	// 入职时间
	@BindView(id = R.id.apply_induction_time)
	private TextView apply_induction_time;
	// 项目加班信息
	@BindView(id = R.id.lv_project_overtime)
	private NoScrollListView lv_project_overtime;
	@BindView(id = R.id.tv_add_project_overtime)
	private TextView tv_add_project_overtime;
	/**
	 * Its background shows whether a delete is possible: the delete drawable only while more than
	 * one row exists.
	 */
	@BindView(id = R.id.tv_delete_project_overtime)
	private TextView tv_delete_project_overtime;
	// 申请详情
	@BindView(id = R.id.apply_editor)
	private EditText apply_editor;
	// 添加图片按钮
	@BindView(id = R.id.apply_add_picture)
	private TextView apply_add_picture;
	/**
	 * Container for the picture strip, hidden whenever list_picture becomes empty.
	 */
	@BindView(id = R.id.ll_add_picture)
	private LinearLayout ll_add_picture;
	// 图片选择
	@BindView(id = R.id.listView)
	private HorizontalListView horizontalListView;

	@BindView(id = R.id.scrollview_apply_project_overtime)
	private ScrollView apply_scrollview;

	/**
	 * Adapter over list_picture; changes to that list are followed by notifyDataSetChanged or
	 * setData.
	 */
	private HorizontalListViewAdapter horiaontalAdapter;

	private ArrayList<String> selectPath;

	// 申请菜单返回的数据
	private Map<String, Object> applyMap = new HashMap<String, Object>();

	// 加班人员
	List<Map<String, Object>> attendList = new ArrayList<Map<String, Object>>();
	// 上传List
	private List<Map<String, Object>> list_picture = new ArrayList<Map<String, Object>>();
	// 发送队列
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	// 大图浏览的图片路径
	private ArrayList<String> return_list = new ArrayList<String>();
	// 是否刚删除图片，用于跳过随后的点击事件
	private boolean flag = false;
	// 声明一个显示上传进度
	private ProgressDialog dialog = null;
	// 照片数
	private int sum_upload = 0;
	/**
	 * Created only in setView once menu data arrives, and null until then.
	 */
	private ProjectOvertimeAdapter poAdapter;
	/**
	 * Index of the row that receives the participant picker result in onActivityResult. It is
	 * static, so every instance of this screen shares it.
	 */
	public static int project_overtime = 0;

	/**
	 * One map per overtime row holding start_time, end_time, count_time, payoff_personnel_name
	 * (display text) and attendList (chosen people); both the adapter and sendAll read it.
	 */
	private List<Map<String, Object>> project_overtime_info = new ArrayList<Map<String, Object>>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_apply_project_overtime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 初始化头部
		setTitle("项目酬勤申请");
		btn_save.setText("保存");
		// The request is asynchronous: setView runs later through the handler, after initView has
		// already wired the listeners.
		getHttp();
		initView();
	}

	private void initView() {
		horiaontalAdapter = new HorizontalListViewAdapter(this, list_picture);
		horizontalListView.setAdapter(horiaontalAdapter);
		ViewGroup.LayoutParams lp = horizontalListView.getLayoutParams();
		// Strip height is a quarter of the screen height, e.g. 1920 gives 480.
		lp.height = CommonUtils.getScreenHeight(this) / 4;
		horizontalListView.setLayoutParams(lp);

		// 保存按钮
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With pictures present they are uploaded first and sendFinish then asks about
				// submitting; otherwise a confirmation leads straight to sendAll.
				sum_upload = CommonUtils.getAllsize(list_picture);
				if (sum_upload > 0) {
					showProgress(0);
					sendFile();
				} else {
					setDialogTwoButton("提示", "是否要提交单据",
							new PopUpWindowCallBack() {
								@Override
								public void select(int position) {
									sendAll();
								}
							}, "确定");
				}
			}
		});

		horizontalListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The false returned below keeps the event flowing to the strip's own click
				// handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 允许ScrollView截断点击事件，ScrollView可滑动
					apply_scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					// 不允许ScrollView截断点击事件，点击事件由自己处理
					apply_scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The flag set by a delete tap makes this one following click get consumed instead
				// of opening the viewer.
				if (flag) {
					flag = false;
				} else {
					// Paths are rebuilt from the current pictures so the viewer index matches the
					// strip position.
					return_list.clear();
					for (int i = 0; i < list_picture.size(); i++) {
						return_list.add(list_picture.get(i).get("url_path")
								.toString());
					}
					Intent zoomImages = new Intent();
					zoomImages.setClass(ProjectOvertimeApplyActivity.this,
							ImagePagerBigActivity.class);
					zoomImages.putStringArrayListExtra("path", return_list);
					zoomImages.putExtra("position", position);
					startActivity(zoomImages);
				}

			}
		});

		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, final int position, long arg3) {
						// A long press toggles this item's delete button, and the delete listener
						// is reattached with the current position.
						TextView item_image_delete = (TextView) view
								.findViewById(R.id.item_image_delete);
						if (item_image_delete.getVisibility() == View.VISIBLE) {
							item_image_delete.setVisibility(View.GONE);

						} else {
							item_image_delete.setVisibility(View.VISIBLE);
						}
						item_image_delete.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										flag = true;
										// Removes by the position captured at long-press time.
										list_picture.remove(position);
										horiaontalAdapter.notifyDataSetChanged();
										if (list_picture.size() == 0) {
											ll_add_picture
													.setVisibility(View.GONE);
										}
									}
								});
						return true;
					}
				});

		// 添加图片按钮
		apply_add_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result returns to onActivityResult with request code 0. Up to five pictures
				// come per pick, and they are added after any existing ones.
				ImageSelector.builder().useCamera(true).setSingle(false) // 设置是否单选
						.setViewImage(true) // 是否点击放大图片查看
						.setMaxSelectCount(5) // 图片的最大选择数量
						.start(ProjectOvertimeApplyActivity.this, 0,
								2);
			}
		});

		// 添加项目加班
		tv_add_project_overtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows can be added only after setView has created the adapter.
				if (poAdapter == null) {
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("payoff_personnel_name", "");
				map.put("attendList", list);
				// A new row starts with the default times from the menu data and its own empty
				// participant list.
				map.put("start_time", CommonUtils.getO(applyMap, "start_time"));
				map.put("end_time", CommonUtils.getO(applyMap, "end_time"));
				map.put("count_time", CommonUtils.getO(applyMap, "count_time"));
				project_overtime_info.add(map);
				poAdapter.setData(project_overtime_info);
				if (project_overtime_info.size() > 1) {
					tv_delete_project_overtime.setBackgroundResource(R.drawable.project_overtime_delete);
				} else {
					tv_delete_project_overtime.setBackgroundResource(R.drawable.project_overtime_no_delete);
				}
			}

		});
		// 消除项目加班
		tv_delete_project_overtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the last row is removed, and only while more than one exists, so the first
				// row always stays.
				if (project_overtime_info.size()>1) {
					project_overtime_info.remove(project_overtime_info.size()-1);
					poAdapter.setData(project_overtime_info);
					if (project_overtime_info.size() > 1) {
						tv_delete_project_overtime.setBackgroundResource(R.drawable.project_overtime_delete);
					} else {
						tv_delete_project_overtime.setBackgroundResource(R.drawable.project_overtime_no_delete);
					}
				}
			}
		});

	}

	/**
	 * Validates every row, then sends the rows as JSON, the detail text and the pictures whose
	 * state is "0". The reply reaches the handler as code 800.
	 */
	protected void sendAll() {

		if (CommonUtils.filter()) {
			return;
		}
		
		List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		StringBuffer people_code = new StringBuffer();
		// This local flag is separate from the field of the same name. It becomes true only when a
		// row passes every check, so an empty row list sends nothing.
		boolean	flag = false;
		//判断
		for (int i = 0; i < project_overtime_info.size(); i++) {
			// A compareTime result of zero or less is rejected below as a start time not earlier
			// than the end time.
			int s = DateTimePickDialogUtil.compareTime(project_overtime_info.get(i).get("end_time")+"", project_overtime_info.get(i).get("start_time")+"");
			if (TextUtils.isEmpty((CharSequence)project_overtime_info.get(i).get("start_time"))) {
				flag = false;
				Toast.makeText(ProjectOvertimeApplyActivity.this, "酬勤开始时间不能为空", Toast.LENGTH_LONG).show();
				break;
			}else if (TextUtils.isEmpty((CharSequence)project_overtime_info.get(i).get("end_time"))) {
				flag = false;
				Toast.makeText(ProjectOvertimeApplyActivity.this, "酬勤结束始时间不能为空", Toast.LENGTH_LONG).show();
				break;
			}else if (s<=0) {
				flag = false;
				Toast.makeText(ProjectOvertimeApplyActivity.this, "项目酬勤开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
				break;
			}else if (project_overtime_info.get(i).get("payoff_personnel_name") == null || "".equals(project_overtime_info.get(i).get("payoff_personnel_name"))) {
				flag = false;
				Toast.makeText(ProjectOvertimeApplyActivity.this, "请选择参与人", Toast.LENGTH_LONG).show();
				break;
			}else if (TextUtils.isEmpty(apply_editor.getText())) {
				Toast.makeText(ProjectOvertimeApplyActivity.this, "申请详情不能为空", Toast.LENGTH_LONG).show();
				flag = false;
				break;
			}else {
				flag = true;
			}
		}
		if (flag) {
			// Rebuilt on every submit so the attachments are not duplicated.
			sendList.clear();
			for (int i = 0; i < list_picture.size(); i++) {
				Map<String, Object> map = list_picture.get(i);
				String state = CommonUtils.getO(map, "state");
				if (state.equals("0")) {
					Map<String, Object> send = new HashMap<String, Object>();
					send.put("attachment_address",
							CommonUtils.getO(map, "attachment_address"));
					send.put("attachment_old_name",
							CommonUtils.getO(map, "attachment_old_name"));
					sendList.add(send);
				}
			}
			
			List<Map<String, Object>> singlePO = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < project_overtime_info.size(); i++) {
				Map<String, Object> po = new HashMap<String, Object>();
				po.put("start_time", project_overtime_info.get(i).get("start_time"));
				po.put("end_time", project_overtime_info.get(i).get("end_time"));
				po.put("count_time", project_overtime_info.get(i).get("count_time"));
				List<Map<String, Object>> attendList  = (List<Map<String, Object>>) project_overtime_info.get(i).get("attendList");
				String pName = "";
				// Each participant is written as name followed directly by shortcode, with commas
				// between people; e.g. X with 01 and Y with 02 give "X01,Y02".
				for (int j = 0; j < attendList.size(); j++) {
					if (j == attendList.size()-1) {
						pName = pName + attendList.get(j).get("personnel_name")+attendList.get(j).get("personnel_shortcode");
					}else{
						pName = pName + attendList.get(j).get("personnel_name")+attendList.get(j).get("personnel_shortcode")+",";
					}
				}
				po.put("payoff_personnel_name", pName);
				singlePO.add(po);
			}

			Map<String, Object> loadMap = new HashMap<String, Object>();
			loadMap.put("apply_type_id", 64);
			Gson gson = new Gson();
			loadMap.put("ret_data",gson.toJson(singlePO));			
			loadMap.put("content", apply_editor.getText());
			loadMap.put("img_List", gson.toJson(sendList));
			System.out.println(loadMap);
			// The reply's return_msg is parsed into a map and posted as code 800, where its
			// ret_msg is shown and confirming closes the screen.
			HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", this, loadMap,
					new HttpCallbackImpl() {
						@Override
						public void onSuccess(Map<String, Object> map) {
							Message msg = new Message();
							Map<String, Object> resultMap = (Map<String, Object>) CommonUtils
									.handleMsg(CommonUtils.getO(map,
											"return_msg"), Map.class);
							msg.what = 800;
							msg.obj = resultMap;
							handler.sendMessage(msg);
						}
					});
		}
	}
	private void getHttp() {
		Map<String, Object> loadMap = new HashMap<String, Object>();
		loadMap.put("apply_type_id", 64);
		HttpUtil.asyncGetMsg("ioa/getApplyMenu.do", this, loadMap,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						Message msg = new Message();
						// Code 200 is passed in, matching the handler case that stores applyMap
						// and calls setView.
						msg = SimplifiedAnalyticProcedure.getResultMsgMap(
								CommonUtils.getO(map, "return_msg"), 200);
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// 参与人选择
			if (requestCode == 2000) {
				// Participant picker result. The chosen list replaces the attendList field and is
				// stored into the row at index project_overtime. The display text joins names
				// only, e.g. X and Y give "X,Y".
				SerializableList slist = (SerializableList) data.getSerializableExtra("selectedList");
				attendList = slist.getList();
				StringBuffer staffName = new StringBuffer();

				for (int i = 0; i < attendList.size(); i++) {
					if (i != 0) {
						staffName.append(",");
					}staffName.append(attendList.get(i).get("personnel_name"));
				}

				System.out.println(staffName.toString());
				project_overtime_info.get(project_overtime).put("payoff_personnel_name", staffName.toString());
				project_overtime_info.get(project_overtime).put("attendList", attendList);
				poAdapter.setData(project_overtime_info);
			} else  if (requestCode == 0) {
				// Each chosen path becomes a picture entry with state 2. sendFile uploads every
				// entry whose state is not "0".
				selectPath = data
						.getStringArrayListExtra("select_result");
				if (selectPath != null) {
					for (int i = 0; i < selectPath.size(); i++) {
						Map<String, Object> tempMap = new HashMap<String, Object>();
						tempMap.put("state", 2);
						tempMap.put("url_path", selectPath.get(i));
						list_picture.add(tempMap);
					}
				}
				if (list_picture.size() == 0) {
					ll_add_picture.setVisibility(View.GONE);
				} else {
					ll_add_picture.setVisibility(View.VISIBLE);
					horiaontalAdapter.setData(list_picture);
					// The scroll is posted so it runs after the new layout and brings the picture
					// strip into view.
					handler.post(new Runnable() {
						public void run() {
							apply_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
			
		}
	}

	/**
	 * Network callbacks and the upload thread reach the views through this handler on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the message text as a long toast.
			case 404:
				ToastUtils.getInstance(ProjectOvertimeApplyActivity.this).showLongToast(
						msg.obj + "");
				break;
			case 200:
				applyMap = (Map<String, Object>) msg.obj;
				setView();
				break;
			case 800:
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				setDialogOneButton("提示",
						CommonUtils.getO(resultMap, "ret_msg"),
						new PopUpWindowCallBack() {
							@Override
							public void select(int position) {
								finish();
							}
						}, "知道了");
				break;
			// 实现上传进度
			case 1001:
				showProgress((Integer) msg.obj);
				break;
			// 上传完成
			case 1002:
				sendFinish();
				break;
			default:
				break;
			}
		}
	};

	private void setView() {
		apply_staff_name.setText((CommonUtils.getO(applyMap, "personnel_name")
				+ " " + CommonUtils.getO(applyMap, "personnel_shortcode")));
		apply_subordinate_sector.setText((CommonUtils.getO(applyMap,
				"personnel_deptname")));
		apply_job_name.setText((CommonUtils.getO(applyMap,
				"personnel_postname")));// 最新岗位
		apply_induction_time.setText((CommonUtils.getO(applyMap,
				"personnel_trialStartTime")));// 入职时间
		// The first row holds the attendList field's list object; a later participant pick stores
		// a new list into the row.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("payoff_personnel_name", "");
		map.put("attendList", attendList);
		map.put("start_time", CommonUtils.getO(applyMap, "start_time"));
		map.put("end_time", CommonUtils.getO(applyMap, "end_time"));
		map.put("count_time", CommonUtils.getO(applyMap, "count_time"));
		project_overtime_info.add(map);
		// project_overtime_info is the same list that the add and remove clicks change before
		// calling setData.
		poAdapter =  new ProjectOvertimeAdapter(this,handler,project_overtime_info);
		lv_project_overtime.setAdapter(poAdapter);


	}

	/**
	 * 上传进度
	 * 
	 * @param progress 已上传的图片数
	 */
	private void showProgress(int progress) {
		// Created once per upload run; sendFinish dismisses it and clears the field, so the next
		// run builds a new one.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			// 设置进度条风格，风格为长形
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置ProgressDialog 是否可以按退回按键取消
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		// Example: progress 2 with sum_upload 5 gives 0.4, so 40 percent and the label "2/5".
		float f = (float) progress / sum_upload;
		dialog.setProgress((int) (f * 100.0));
		dialog.setProgressNumberFormat(progress + "/" + sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 提交文件
	 */
	private void sendFile() {
		// Runs off the main thread. Results are written into the picture maps themselves and
		// reported through the handler.
		new Thread() {
			@Override
			public void run() {
				int i = 0;
				for (int j = 0; j < list_picture.size(); j++) {
					Map<String, Object> map_loading = list_picture.get(j);
					String state = CommonUtils.getO(map_loading, "state");
					// Pictures already in state "0" are skipped, so a later save sends only new or
					// failed ones. i counts attempted uploads.
					if (!state.equals("0")) {
						i++;
						String urlString = CommonUtils.getO(map_loading,
								"url_path");
						File file = new File(urlString);
						String st = "";
						try {
							st = HttpUtil.uploadFile(
									"ioa/uploadImage.do", file,
									"image/jpeg");
							System.out.println(st + "==========图片路径");
						} catch (Exception e) {
						}
						Map<String, Object> loadMap = new HashMap<String, Object>();
						Map<String, Object> retDataMap = CommonUtils.handleMsg(
								st, Map.class);
						// ret_code "000" means success: the server address and original name are
						// stored and state becomes "0", so sendAll attaches the picture. Otherwise
						// state "1" marks a failure for sendFinish to count.
						if (CommonUtils.getO(retDataMap, "ret_code").equals(
								"000")) {
							Map<String, Object> ret_data = (Map<String, Object>) retDataMap
									.get("ret_data");
							map_loading.put("attachment_address",
									CommonUtils.getO(ret_data,
											"attachment_address"));
							map_loading.put("attachment_old_name",
									CommonUtils.getO(ret_data,
											"attachment_old_name"));
							map_loading.put("state", "0");
							map_loading.put("file_name", file.getName());
							Message message = new Message();
							message.obj = i;
							message.what = 1001;
							handler.sendMessage(message);
							System.out.println(retDataMap);
						} else {
							map_loading.put("state", "1");
							map_loading.put("file_name", file.getName());
						}
					}
				}
				// Sent after the loop whatever the outcomes, and handled by calling sendFinish.
				handler.sendEmptyMessage(1002);
			}
		}.start();

	}

	/**
	 * 上传完成，获取状态
	 */
	private void sendFinish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Failures are counted by state "1" and successes as sum_upload minus that count; e.g. 5
		// with 1 failure reads "成功上传4张图片（失败1张）".
		int allStateSize = CommonUtils.getAllStatesize(list_picture, "1");
		setDialogTwoButton("提示", "成功上传" + (sum_upload - allStateSize) + "张图片"
				+ "（失败" + allStateSize + "张）请确认是否提交单据？",
				new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						// The first button only refreshes the strip, so state-"1" pictures are
						// retried on the next save. The second button submits with the state-"0"
						// pictures alone.
						horiaontalAdapter.setData(list_picture);
					}
				}, new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						horiaontalAdapter.setData(list_picture);
						sendAll();
					}
				}, "继续上传", "提交单据");
	}

}
