/*
 * Builds and submits a travel application form: it loads the applicant's details, lets the user
 * pick start and return dates, write details and attach photos, then posts everything to the
 * server. Network callbacks never touch views directly; they post coded messages to `handler`,
 * which updates the UI on the main thread. Saving with new photos first runs `sendFile` on a
 * background thread, which uploads each entry of `list_picture`, reports progress through messages
 * 1001 and 1002, and leads to `sendFinish`, which may call `sendAll`. `list_picture` is shared by
 * the adapter, the click listeners and the upload thread, and each entry's "state" records its
 * upload status.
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
 * Suppresses the lint warning raised because `handler` is an anonymous inner Handler that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class TravelApplyActivity extends BaseActivity {

	@BindView(id = R.id.apply_staff_name)
	private TextView apply_staff_name;
	@BindView(id = R.id.apply_subordinate_sector)
	private TextView apply_subordinate_sector;
	@BindView(id = R.id.apply_job_name)
	private TextView apply_job_name;
	@BindView(id = R.id.apply_induction_time)
	private TextView apply_induction_time;
	@BindView(id = R.id.rl_apply_travel_start_date)
	private RelativeLayout rl_apply_travel_start_date;
	@BindView(id = R.id.apply_travel_start_date)
	private TextView apply_travel_start_date;
	@BindView(id = R.id.rl_apply_travel_finish_date)
	private RelativeLayout rl_apply_travel_finish_date;
	@BindView(id = R.id.apply_travel_finish_date)
	private TextView apply_travel_finish_date;
	@BindView(id = R.id.head_image)
	private TextView btn_save;
	@BindView(id = R.id.apply_editor)
	private EditText apply_editor;
	@BindView(id = R.id.scrollview_travel)
	private ScrollView scrollview_travel;
	@BindView(id = R.id.listView)
	private HorizontalListView horizontalListView;
	@BindView(id = R.id.apply_add_picture)
	private TextView apply_add_picture;
	@BindView(id = R.id.ll_add_picture)
	private LinearLayout ll_add_picture;
	@BindView(id = R.id.apply_travel_finish_day)
	private TextView apply_travel_finish_day;

	/**
	 * Applicant details from getApplyMenu.do, replaced when message 200 arrives and read by
	 * `setView`.
	 */
	private Map<String, Object> applyMap = new HashMap<String, Object>();
	private HorizontalListViewAdapter horiaontalAdapter;
	/**
	 * One map per attached photo: "url_path" is the local file, "state" is 2 when newly picked,
	 * "0" after a successful upload and "1" after a failed one, plus "attachment_address" and
	 * "attachment_old_name" from the server.
	 */
	private List<Map<String, Object>> list_picture = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt on every `sendAll` from the uploaded entries only, then serialized as img_List.
	 */
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	private ArrayList<String> selectPath;
	private ArrayList<String> return_list = new ArrayList<String>();
	/**
	 * Set when a delete label is clicked, so the item click that may follow is swallowed instead
	 * of opening the image viewer.
	 */
	private boolean flag = false;
	private ProgressDialog dialog = null;
	/**
	 * Photo count from `CommonUtils.getAllsize`, used as the progress denominator and as the total
	 * in the upload summary.
	 */
	private int sum_upload = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("出差申请");
		btn_save.setText("保存");
		getHttp();
		initView();
	}

	private void initView() {
		horiaontalAdapter = new HorizontalListViewAdapter(this, list_picture);
		horizontalListView.setAdapter(horiaontalAdapter);
		ViewGroup.LayoutParams layoutParams = horizontalListView.getLayoutParams();
		// Makes the strip a quarter of the screen height, e.g. 480 px on a 1920 px tall screen.
		layoutParams.height = CommonUtils.getScreenHeight(this) / 4;
		horizontalListView.setLayoutParams(layoutParams);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With photos attached, the upload runs first and the form is submitted only after
				// `sendFinish` confirms. Otherwise the user confirms and the form is submitted at
				// once.
				sum_upload = CommonUtils.getAllsize(list_picture);
				if (sum_upload > 0) {
					showProgress(0);
					sendFile();
				} else {
					setDialogTwoButton("提示", "是否要提交单据", new PopUpWindowCallBack() {
						@Override
						public void select(int res) {
							sendAll();
						}
					}, "确定");
				}
			}
		});
		rl_apply_travel_start_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Seeds the picker with the date already shown, so reopening starts from the
				// current choice.
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(TravelApplyActivity.this, true, apply_travel_start_date.getText().toString());
				dateTimePickDialogUtil.datePicKDialog(apply_travel_start_date, handler);
			}
		});
		rl_apply_travel_finish_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(TravelApplyActivity.this, true, apply_travel_finish_date.getText().toString());
				dateTimePickDialogUtil.datePicKDialog(apply_travel_finish_date, handler);
			}
		});
		// While a finger is down or moving, the scroll view is told not to intercept, so
		// horizontal swipes stay in the strip. ACTION_UP releases it, and returning false lets the
		// list still handle the event.
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					scrollview_travel.requestDisallowInterceptTouchEvent(false);
				else
					scrollview_travel.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Consumes the flag set by a delete click, so removing a photo does not also open
				// the viewer.
				if (flag) {
					flag = false;
				} else {
					return_list.clear();
					// Collects every path in list order, so `position` indexes the same photo in
					// the pager.
					for (int i = 0; i < list_picture.size(); i++) {
						return_list.add(list_picture.get(i).get("url_path").toString());
					}
					Intent intent = new Intent();
					intent.setClass(TravelApplyActivity.this, ImagePagerBigActivity.class);
					intent.putStringArrayListExtra("path", return_list);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press toggles this row's delete label. The click listener installed below
				// removes the entry at the position captured by this long press.
				TextView tv_delete = (TextView) view.findViewById(R.id.item_image_delete);
				if (tv_delete.getVisibility() == View.VISIBLE) {
					tv_delete.setVisibility(View.GONE);
				} else {
					tv_delete.setVisibility(View.VISIBLE);
				}
				tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flag = true;
						list_picture.remove(position);
						horiaontalAdapter.notifyDataSetChanged();
						// With no photos left, the strip area is hidden again; `onActivityResult`
						// shows it when photos are added.
						if (list_picture.size() == 0) {
							ll_add_picture.setVisibility(View.GONE);
						}
					}
				});
				return true;
			}
		});
		apply_add_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0 is the value `onActivityResult` checks for the selection result.
				ImageSelector.builder()
						// 是否使用拍照
						.useCamera(true)
						// 设置是否单选
						.setSingle(false)
						// 是否查看大图
						.setViewImage(true)
						// 设置最多选择的图片
						.setMaxSelectCount(5)
						// 上下文 请求码
						.start(TravelApplyActivity.this, 0, 2);
			}
		});
	}

	/** 提交出差申请单据 */
	protected void sendAll() {
		if (CommonUtils.filter()) {
			return;
		}
		// Appends the same fixed time to both dates, so the comparison depends only on the dates.
		// It runs before the empty checks, but its result is read only after both dates are known
		// to be non-empty. A negative result means the return date is earlier than the start date.
		int time = DateTimePickDialogUtil.compareTime(apply_travel_finish_date.getText() + " 10:10", apply_travel_start_date.getText() + " 10:10");
		if (TextUtils.isEmpty(apply_travel_start_date.getText())) {
			ToastUtils.getInstance(this).showLongToast("启程日期不能为空");
		} else if (TextUtils.isEmpty(apply_travel_finish_date.getText())) {
			ToastUtils.getInstance(this).showLongToast("返程日期不能为空");
		} else if (TextUtils.isEmpty(apply_editor.getText())) {
			ToastUtils.getInstance(this).showLongToast("申请详情不能为空");
		} else if (time < 0) {
			ToastUtils.getInstance(this).showLongToast("返程日期不能早于启程日期");
		} else {
			sendList.clear();
			// Only entries in state "0" carry server addresses. Failed or never-uploaded photos
			// are left out of the submission.
			for (int i = 0; i < list_picture.size(); i++) {
				Map<String, Object> map = list_picture.get(i);
				if (CommonUtils.getO(map, "state").equals("0")) {
					Map<String, Object> map_list = new HashMap<String, Object>();
					map_list.put("attachment_address", CommonUtils.getO(map, "attachment_address"));
					map_list.put("attachment_old_name", CommonUtils.getO(map, "attachment_old_name"));
					sendList.add(map_list);
				}
			}
			Map<String, Object> parme = new HashMap<String, Object>();
			// Same type id as the applicant-info and day-count requests.
			parme.put("apply_type_id", 52);
			parme.put("start_time", apply_travel_start_date.getText());
			parme.put("end_time", apply_travel_finish_date.getText());
			// Sends the day count last filled in by message 510. If that reply never arrived, this
			// sends the view's current text unchanged.
			parme.put("count_time", apply_travel_finish_day.getText());
			parme.put("content", apply_editor.getText());
			// The photo list goes as one JSON string rather than as nested parameters.
			parme.put("img_List", new Gson().toJson(sendList));
			HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", this, parme, new HttpCallbackImpl() {
				@Override
				public void onSuccess(Map<String, Object> map) {
					Message message = new Message();
					// Parses the "return_msg" payload into a map and hands it to case 800, which
					// shows its "ret_msg".
					Map<String, Object> msg = CommonUtils.handleMsg(CommonUtils.getO(map, "return_msg"), Map.class);
					message.what = 800;
					message.obj = msg;
					handler.sendMessage(message);
				}
			});
		}
	}

	/** 请求申请人的信息 */
	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_type_id", 52);
		HttpUtil.asyncGetMsg("ioa/getApplyMenu.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				Message message = new Message();
				// `getResultMsgMap` turns the "return_msg" payload into a Message, given 200 as
				// its code. `handler` dispatches on whatever code it returns; case 404 shows an
				// error text.
				message = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(map, "return_msg"), 200);
				handler.sendMessage(message);
			}
		});
	}

	/** 具体界面的设置 */
	private void setView() {
		// Shows the name and the short code separated by a space.
		apply_staff_name.setText(CommonUtils.getO(applyMap, "personnel_name") + " " + CommonUtils.getO(applyMap, "personnel_shortcode"));
		apply_subordinate_sector.setText(CommonUtils.getO(applyMap, "personnel_deptname"));
		apply_job_name.setText(CommonUtils.getO(applyMap, "personnel_postname"));
		apply_induction_time.setText(CommonUtils.getO(applyMap, "personnel_trialStartTime"));
	}

	/**
	 * Created during field initialisation on the main thread, so every case below runs on the UI
	 * thread even when the message comes from a network callback or from the upload thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				applyMap = (Map<String, Object>) msg.obj;
				setView();
				break;
			case 404:
				ToastUtils.getInstance(TravelApplyActivity.this).showLongToast("" + msg.obj);
				break;
			case 500:
				// Asks the server for the day count only once both dates are set. Its reply comes
				// back as 510 and fills `apply_travel_finish_day`.
				if (!TextUtils.isEmpty(apply_travel_start_date.getText()) && !TextUtils.isEmpty(apply_travel_finish_date.getText())) {
					Map<String, Object> parme = new HashMap<String, Object>();
					parme.put("start_time", apply_travel_start_date.getText());
					parme.put("end_time", apply_travel_finish_date.getText());
					parme.put("apply_type_id", 52);
					HttpUtil.asyncGetMsg("ioa/getCountTime.do", TravelApplyActivity.this, parme, new HttpCallbackImpl() {
						@Override
						public void onSuccess(Map<String, Object> map) {
							Message message = new Message();
							message = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(map, "return_msg"), 510);
							handler.sendMessage(message);
						}
					});
				}
				break;
			case 510:
				Map<String, Object> msg1 = (Map<String, Object>) msg.obj;
				apply_travel_finish_day.setText(CommonUtils.getO(msg1, "count_time"));
				break;

			case 800:
				Map<String, Object> map800 = (Map<String, Object>) msg.obj;
				// Shows the server's "ret_msg". Dismissing the dialog closes the activity whatever
				// the message says.
				setDialogOneButton("提示", CommonUtils.getO(map800, "ret_msg"), new PopUpWindowCallBack() {
					@Override
					public void select(int res) {
						finish();
					}
				}, "知道了");
				break;
			case 1001:
				// Progress from the upload thread, carrying the count of files attempted so far.
				showProgress((Integer) msg.obj);
				break;
			case 1002:
				// Sent once the upload loop ends, whatever the individual results were.
				sendFinish();
				break;
			default:
				break;
			}
		}
	};

	/** 显示上传进度 */
	private void showProgress(int curProgress) {
		// Built lazily and discarded in `sendFinish`, so each upload round gets a fresh dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		// For example, 3 of 5 gives 0.6, shown as 60 with the label "3/5".
		float d = (float) curProgress / sum_upload;
		dialog.setProgress((int) (d * 100.0));
		dialog.setProgressNumberFormat(curProgress + "/" + sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void sendFile() {
		new Thread() {
			@Override
			public void run() {
				int currPos = 0;
				// Uploads every entry whose state is not "0", both new (2) and previously failed
				// ("1") ones, so saving again retries only what has not yet succeeded.
				for (int i = 0; i < list_picture.size(); i++) {
					Map<String, Object> map = list_picture.get(i);
					if (!CommonUtils.getO(map, "state").equals("0")) {
						Map<String, Object> map_cur = list_picture.get(i);
						String url_path = CommonUtils.getO(map_cur, "url_path");
						File file = new File(url_path);
						// Counts each attempt. A progress message is sent only when the upload
						// succeeds, so failures advance the number without updating the bar.
						currPos++;
						String info = "";
						// Any exception is logged; the entry's outcome then rests on the ret_code
						// check below.
						try {
							info = HttpUtil.uploadFile("ioa/uploadImage.do", file, "image/jpeg");
							System.out.println(info + "==========图片路径");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, Object> msg = new HashMap<String, Object>();
						// If the upload threw, `info` stays empty and the "ret_code" check decides
						// the outcome.
						msg = CommonUtils.handleMsg(info, Map.class);
						if (CommonUtils.getO(msg, "ret_code").equals("000")) {
							Map<String, Object> map_url_path = (Map<String, Object>) msg.get("ret_data");
							map.put("attachment_address", CommonUtils.getO(map_url_path, "attachment_address"));
							map.put("attachment_old_name", CommonUtils.getO(map_url_path, "attachment_old_name"));
							// Marks the entry as uploaded, so later rounds skip it and `sendAll`
							// includes its server address.
							map.put("state", "0");
							map.put("file_name", file.getName());
							Message message = new Message();
							message.obj = currPos;
							message.what = 1001;
							handler.sendMessage(message);
							System.out.println(msg);
						} else {
							// Marks the failure, so `sendFinish` counts it and the next save
							// retries it.
							map.put("state", "1");
							map.put("file_name", file.getName());
						}
					}
				}
				handler.sendEmptyMessage(1002);
			}
		}.start();

	}

	/** 上传图片完成 */
	private void sendFinish() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so the next `showProgress` builds a new dialog instead of reusing a
			// dismissed one.
			dialog = null;
		}
		// Counts the entries marked "1". For example, 5 photos with 1 failure give
		// "成功上传4张图片（失败1张）".
		int size = CommonUtils.getAllStatesize(list_picture, "1");
		setDialogTwoButton("提示", "成功上传" + (sum_upload - size) + "张图片（失败" + size + "张）请确认是否提交单据？", new PopUpWindowCallBack() {
			@Override
			public void select(int res) {
				// "继续上传" only refreshes the strip; pressing save again retries the failed photos.
				horiaontalAdapter.setData(list_picture);
			}
		}, new PopUpWindowCallBack() {
			@Override
			public void select(int res) {
				horiaontalAdapter.setData(list_picture);
				// "提交单据" submits right away; failed photos are left out of img_List.
				sendAll();
			}
		}, "继续上传", "提交单据");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Request code 0 matches the ImageSelector start in `initView`.
			if (requestCode == 0) {
				selectPath = data.getStringArrayListExtra("select_result");
				if (selectPath != null) {
					for (int i = 0; i < selectPath.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// New entries get state 2, so the next `sendFile` uploads them because
						// their state is not "0".
						map.put("state", 2);
						map.put("url_path", selectPath.get(i));
						list_picture.add(map);
					}
				}
				if (list_picture.size() == 0) {
					ll_add_picture.setVisibility(View.GONE);
				} else {
					ll_add_picture.setVisibility(View.VISIBLE);
					horiaontalAdapter.setData(list_picture);
					// Posted so the scroll runs after the strip has been laid out with the new
					// photos, bringing it into view.
					handler.post(new Runnable() {
						public void run() {
							scrollview_travel.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		}
	}

	@Override
	protected int getContentViewId() {
		// Layout that the `@BindView` ids above refer to.
		return R.layout.activity_apply_travel;
	}

}
