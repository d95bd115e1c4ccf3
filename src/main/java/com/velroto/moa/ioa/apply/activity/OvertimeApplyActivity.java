/*
 * Screen for filling in and submitting an overtime application of apply type 28. onCreate asks the
 * server for the applicant's details, and handleMessage fills the form from them. Picking a start
 * or end time leads, through message 500, to a server request for the counted time. Selected
 * images go into list_picture; saving either uploads the not-yet-uploaded ones on a worker thread,
 * with progress messages, or goes straight to sendAll. sendAll checks the form and posts it with
 * the uploaded attachments. Every network callback and the upload thread reply through the
 * handler, so all view changes happen in handleMessage.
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
 * 酬勤申请
 */
public class OvertimeApplyActivity extends BaseActivity {

	@BindView(id = R.id.head_image)
	private TextView btn_save;// 提交

	// 申请人员姓名
	@BindView(id = R.id.apply_staff_name)
	private TextView apply_staff_name;
	// 下属部门
	@BindView(id = R.id.apply_subordinate_sector)
	private TextView apply_subordinate_sector;
	// 职务名称
	@BindView(id = R.id.apply_job_name)
	private TextView apply_job_name;
	// 到职时间
	@BindView(id = R.id.apply_induction_time)
	private TextView apply_induction_time;

	// 申请加班开始时间
	@BindView(id = R.id.apply_overtime_start_time)
	private TextView apply_overtime_start_time;
	// 申请加班结束时间
	@BindView(id = R.id.apply_overtime_finish_time)
	private TextView apply_overtime_finish_time;
	// 加班统计时间
	@BindView(id = R.id.apply_overtime_statistics_time)
	private TextView apply_overtime_statistics_time;

	@BindView(id = R.id.rl_apply_overtime_start_time)
	private RelativeLayout rl_apply_overtime_start_time;// 加班开始时间
	@BindView(id = R.id.rl_apply_overtime_finish_time)
	private RelativeLayout rl_apply_overtime_finish_time;// 加班结束时间

	@BindView(id = R.id.apply_editor)
	private EditText apply_editor;// 编辑

	@BindView(id = R.id.scrollview_overtime_apply)
	private ScrollView apply_scrollview;

	@BindView(id = R.id.apply_add_picture)
	private TextView apply_add_picture;// 添加图片

	@BindView(id = R.id.ll_add_picture)
	private LinearLayout ll_add_picture;

	@BindView(id = R.id.listView)
	private HorizontalListView horizontalListView;

	/** 申请信息 **/
	private Map<String, Object> applyMap = new HashMap<String, Object>();
	/**
	 * Shows list_picture; it is rebuilt with setData after each pick and after each upload round.
	 */
	private HorizontalListViewAdapter horiaontalAdapter;
	/** 用于存放图片的list **/
	private List<Map<String, Object>> list_picture = new ArrayList<Map<String, Object>>();
	/**
	 * Attachments actually sent with the form, rebuilt on each sendAll from the entries whose
	 * state is "0".
	 */
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	/**
	 * Paths handed to ImagePagerBigActivity; cleared before each fill so repeated taps don't pile
	 * up entries.
	 */
	private ArrayList<String> return_list = new ArrayList<String>();
	private ArrayList<String> selectPath;
	/**
	 * Set when a picture is deleted, so the next item click is ignored once and the flag is reset
	 * there instead of opening the viewer.
	 */
	private boolean flag = false;
	/**
	 * Upload progress dialog; it is created lazily in showProgress and set back to null in
	 * sendFinish, so the next round builds a new one.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Total count for the current upload round, used as the progress denominator and in the
	 * success/failure summary.
	 */
	private int sum_upload = 0;

	/**
	 * The handler belongs to the thread that builds the activity, so messages posted from HTTP
	 * callbacks or the upload thread are handled on that thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Applicant details from getHttp; setView copies them into the fields.
			case 200:// 申请人信息
				applyMap = (Map<String, Object>) msg.obj;
				setView();
				break;
			case 404:
				ToastUtils.getInstance(OvertimeApplyActivity.this).showLongToast(msg.obj + "");
				break;
			// Counted time returned by the request made in case 500.
			case 510:// 回调时间
				Map<String, Object> mapToTime = (Map<String, Object>) msg.obj;
				apply_overtime_statistics_time.setText(CommonUtils.getO(mapToTime, "count_time"));
				break;
			// Handled whenever a time changes, since this handler is passed to both date pickers;
			// it sends the request only when both start and end are filled.
			case 500:// 时间串
				if (TextUtils.isEmpty(apply_overtime_start_time.getText())
						|| TextUtils.isEmpty(apply_overtime_finish_time.getText())) {
					return;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("start_time", apply_overtime_start_time.getText());
				map.put("end_time", apply_overtime_finish_time.getText());
				// Apply type 28 is sent with every request on this screen.
				map.put("apply_type_id", 28);

				HttpUtil.asyncGetMsg("ioa/getCountTime.do", OvertimeApplyActivity.this, map,
						new HttpCallbackImpl() {

							@Override
							public void onSuccess(Map<String, Object> result) {
								Message msg = new Message();

								msg = SimplifiedAnalyticProcedure
										.getResultMsgMap(CommonUtils.getO(result, "return_msg"), 510);

								handler.sendMessage(msg);

							}
						});
				break;
			// Result of saveAttendanceApplyInfo; the one-button dialog shows the server's ret_msg,
			// and its button closes the screen whatever the result was.
			case 800:
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				setDialogOneButton("提示", CommonUtils.getO(resultMap, "ret_msg"), new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						finish();
					}
				}, "知道了");
				break;
			// Progress from sendFile; obj holds how many files have been tried so far.
			case 1001:
				showProgress((Integer) msg.obj);
				break;
			// Sent by sendFile after its loop ends, whether the uploads succeeded or failed.
			case 1002:
				sendFinish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_apply_overtime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("酬勤申请");
		btn_save.setText("保存");

		// The applicant request starts before the listeners are set up; its reply is only used
		// later in handleMessage.
		getHttp();
		initView();
	}

	private void initView() {
		horiaontalAdapter = new HorizontalListViewAdapter(this, list_picture);
		horizontalListView.setAdapter(horiaontalAdapter);
		ViewGroup.LayoutParams params = horizontalListView.getLayoutParams();
		// The image strip is a quarter of the screen height.
		params.height = CommonUtils.getScreenHeight(this) / 4;
		horizontalListView.setLayoutParams(params);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When there are images, they are uploaded first and sendFinish then offers to
				// submit; with none, a confirm dialog calls sendAll directly.
				sum_upload = CommonUtils.getAllsize(list_picture);
				if (sum_upload > 0) {
					showProgress(0);
					sendFile();
				} else {
					setDialogTwoButton("提示", "是否要提交单据", new PopUpWindowCallBack() {

						@Override
						public void select(int position) {
							sendAll();

						}
					}, "确定");
				}
			}
		});
		rl_apply_overtime_start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(OvertimeApplyActivity.this,
						false, apply_overtime_start_time.getText().toString());
				dateTimePicKDialog1.dateTimePicKDialog(apply_overtime_start_time, handler);

			}
		});
		
		rl_apply_overtime_finish_time.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(OvertimeApplyActivity.this,
								false, apply_overtime_finish_time.getText().toString());
						dateTimePicKDialog1.dateTimePicKDialog(apply_overtime_finish_time, handler);
					}
				});
		
		// While a finger is on the strip, the parent ScrollView is told not to intercept, so
		// horizontal swipes reach the list; on ACTION_UP interception is allowed again.
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 当手指松开时，让父ScrollView重新拿到onTouch事件
					apply_scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					// 否则父ScrollView不拦截onTouch事件
					apply_scrollview.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the event to the list's own click and scroll handling.
				return false;
			}

		});

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag) {
					flag = false;
				} else {
					return_list.clear();
					for (int i = 0; i < list_picture.size(); i++) {
						// Each entry must have a url_path, which every entry added in
						// onActivityResult does.
						return_list.add(list_picture.get(i).get("url_path").toString());
					}

					Intent intent = new Intent();
					// 图片路径
					intent.setClass(OvertimeApplyActivity.this, ImagePagerBigActivity.class);
					intent.putStringArrayListExtra("path", return_list);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});

		// A long press toggles the delete label on that item; tapping the label removes the entry
		// and hides the strip once the list is empty.
		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The long-pressed item's delete label is looked up on the item view itself.
				TextView text = (TextView) view.findViewById(R.id.item_image_delete);

				if (text.getVisibility() == View.VISIBLE) {
					text.setVisibility(View.GONE);
				} else {
					text.setVisibility(View.VISIBLE);
				}

				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						flag = true;
						list_picture.remove(position);
						horiaontalAdapter.notifyDataSetChanged();
						if (list_picture.size() == 0) {
							ll_add_picture.setVisibility(View.GONE);
						}
					}
				});

				// Returning true consumes the long press so it does not also fire a click.
				return true;
			}
		});

		// Opens the image selector with camera allowed, multiple choice, and at most 5 images per
		// pick; the result arrives in onActivityResult.
		apply_add_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统相册
				ImageSelector.builder().useCamera(true) // 设置是否使用拍照
						.setSingle(false) // 设置是否单选
						.setViewImage(true) // 是否点击放大图片查看
						.setMaxSelectCount(5) // 图片的最大选择数量
						.start(OvertimeApplyActivity.this, 0, 2);

			}
		});

	}

	// 提交的方法
	protected void sendAll() {
		// When CommonUtils.filter() returns true, the submit is dropped without a message.
		if(CommonUtils.filter()){
			return;
		}
		// The finish time is passed first; the check below rejects any result of zero or less.
		int reslut = DateTimePickDialogUtil.compareTime(apply_overtime_finish_time.getText() + "",
				apply_overtime_start_time.getText() + "");
		// Checks run in order: start, end, details, then time order; only the first failure is
		// shown.
		if (TextUtils.isEmpty(apply_overtime_start_time.getText())) {
			ToastUtils.getInstance(this).showLongToast("酬勤开始时间不能为空");

		} else if (TextUtils.isEmpty(apply_overtime_finish_time.getText())) {
			ToastUtils.getInstance(this).showLongToast("酬勤结束始时间不能为空");

		} else if (TextUtils.isEmpty(apply_editor.getText())) {
			ToastUtils.getInstance(this).showLongToast("申请详情不能为空");

		} else if (reslut <= 0) {
			ToastUtils.getInstance(this).showLongToast("酬勤开始时间不能晚于结束时间");
		} else {
			sendList.clear();
			// Only entries whose upload succeeded (state "0") are sent; failed or never-uploaded
			// images are left out of the form.
			for (int i = 0; i < list_picture.size(); i++) {

				Map<String, Object> map = list_picture.get(i);
				if (CommonUtils.getO(map, "state").equals("0")) {
					Map<String, Object> pictureMap = new HashMap<String, Object>();
					pictureMap.put("attachment_address", CommonUtils.getO(map, "attachment_address"));
					pictureMap.put("attachment_old_name", CommonUtils.getO(map, "attachment_old_name"));
					sendList.add(pictureMap);
				}
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("apply_type_id", 28);
			map.put("start_time", apply_overtime_start_time.getText());
			map.put("end_time", apply_overtime_finish_time.getText());
			map.put("count_time", apply_overtime_statistics_time.getText());
			map.put("content", apply_editor.getText());
			// The attachment list goes as a JSON string, e.g.
			// [{"attachment_address":…,"attachment_old_name":…}].
			map.put("img_List", new Gson().toJson(sendList));
			HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", this, map, new HttpCallbackImpl() {

				@Override
				public void onSuccess(Map<String, Object> result) {
					Message msg = new Message();
					Map<String, Object> info = CommonUtils.handleMsg(CommonUtils.getO(result, "return_msg"), Map.class);
					msg.what = 800;
					msg.obj = info;
					handler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * Asks for the applicant's details and any default times for type 28; the reply comes back as
	 * message 200.
	 */
	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_type_id", 28);
		HttpUtil.asyncGetMsg("ioa/getApplyMenu.do", this, map, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				Message msg = new Message();

				msg = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(result, "return_msg"), 200);

				handler.sendMessage(msg);
			}
		});
	}

	private void setView() {
		apply_staff_name.setText(CommonUtils.getO(applyMap, "personnel_name") + " "
				+ CommonUtils.getO(applyMap, "personnel_shortcode"));
		apply_subordinate_sector.setText(CommonUtils.getO(applyMap, "personnel_deptname"));
		apply_job_name.setText(CommonUtils.getO(applyMap, "personnel_postname"));
		apply_induction_time.setText(CommonUtils.getO(applyMap, "personnel_trialStartTime"));
		// Times and count time are also filled from the server reply, which replaces any values
		// already shown.
		apply_overtime_start_time.setText(CommonUtils.getO(applyMap, "start_time"));
		apply_overtime_finish_time.setText(CommonUtils.getO(applyMap, "end_time"));
		apply_overtime_statistics_time.setText(CommonUtils.getO(applyMap, "count_time"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, which onActivityResult treats as the image pick, is handled; a
		// cancelled pick or null data is ignored.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 0) {

				selectPath = data.getStringArrayListExtra("select_result");

				if (selectPath != null) {

					for (int i = 0; i < selectPath.size(); i++) {
						Map<String, Object> mapAll = new HashMap<String, Object>();
						// New picks are marked with state 2, which is neither "0" (uploaded) nor
						// "1" (failed), so sendFile will upload them.
						mapAll.put("state", 2);
						mapAll.put("url_path", selectPath.get(i));
						list_picture.add(mapAll);
					}

				}
				if (list_picture.size() == 0) {
					ll_add_picture.setVisibility(View.GONE);
				} else {
					ll_add_picture.setVisibility(View.VISIBLE);

					horiaontalAdapter.setData(list_picture);

					// The scroll is posted so it runs after the new layout, which leaves the added
					// images in view.
					handler.post(new Runnable() {

						@Override
						public void run() {
							apply_scrollview.fullScroll(ScrollView.FOCUS_DOWN);// 将滚动条置底

						}
					});
				}

			}

		}

	}

	/**
	 * 将所选图片发送到服务端
	 */
	private void sendFile() {
		// The upload runs off the main thread; every result is written into the list_picture entry
		// and reported through the handler.
		new Thread() {
			@Override
			public void run() {
				int temp = 0;
				for (int i = 0; i < list_picture.size(); i++) {
					// Entries already uploaded (state "0") are skipped, so pressing save again
					// after a partial failure only retries the rest.
					if (!CommonUtils.getO(list_picture.get(i), "state").equals("0")) {
						Map<String, Object> map = list_picture.get(i);
						String path = CommonUtils.getO(map, "url_path");
						File file = new File(path);
						// temp counts every file tried, failures included, but progress is
						// reported only after a success.
						temp++;
						String re = "";
						try {
							re = HttpUtil.uploadFile("ioa/uploadImage.do", file, "image/jpeg");
							System.out.println(re + "==========图片路径");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, Object> info = new HashMap<String, Object>();
						// When the upload throws, re stays empty, which counts as a failure
						// because ret_code will not be "000".
						info = CommonUtils.handleMsg(re, Map.class);
						if (CommonUtils.getO(info, "ret_code").equals("000")) {
							Map<String, Object> imageMap = (Map<String, Object>) info.get("ret_data");
							// The server's attachment address and original name are kept on the
							// entry for sendAll to send.
							map.put("attachment_address", CommonUtils.getO(imageMap, "attachment_address"));
							map.put("attachment_old_name", CommonUtils.getO(imageMap, "attachment_old_name"));
							map.put("state", "0");
							map.put("file_name", file.getName());
							Message message = new Message();
							message.obj = temp;
							message.what = 1001;
							handler.sendMessage(message);
							System.out.println(info);
						} else {
							// State "1" marks a failed upload; sendFinish counts these entries.
							map.put("state", "1");
							map.put("file_name", file.getName());
						}
					}
				}
				handler.sendEmptyMessage(1002);
			}
		}.start();
	}

	/**
	 * Closes the progress dialog and asks whether to submit; "继续上传" only refreshes the strip, so
	 * another save press is needed to retry failed images.
	 */
	private void sendFinish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The count of state "1" entries is used as the number of failures.
		int size = CommonUtils.getAllStatesize(list_picture, "1");

		// For example, with sum_upload 4 and one failed entry the dialog reads 3 uploaded and 1
		// failed.
		setDialogTwoButton("提示", "成功上传" + (sum_upload - size) + "张图片（失败" + size + "张）" + "请确认是否提交单据？",
				new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						horiaontalAdapter.setData(list_picture);
					}
				}, new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						horiaontalAdapter.setData(list_picture);
						// Submitting sends only the successful images, because sendAll keeps only
						// state "0" entries.
						sendAll();

					}
				}, "继续上传", "提交单据");
	}

	/**
	 * Called with 0 before the upload starts and then once per successful file; the dialog is
	 * created on the first call and shown only when it is not already showing.
	 */
	private void showProgress(int currentSize) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平样式
			dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
			dialog.setMessage("正在上传图片");
		}
		// For example, currentSize 2 of sum_upload 4 gives 0.5, so the progress is 50 and the
		// label reads "2/4".
		float numq = (float) currentSize / (float) sum_upload;
		dialog.setProgress((int) (100.0 * numq));// 设置当前进度
		dialog.setProgressNumberFormat(currentSize + "/" + sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
}
