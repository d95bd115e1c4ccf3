/*
 * Lets the user attach pictures to at most four document categories of one loan record and submit
 * them in two steps. The category rows come either from a dictionary request or from the static
 * LoanAppUtil.list that onPause fills, and picture paths arrive through onActivityResult.
 * Confirming a submit starts a worker thread that uploads each new file in turn. That thread and
 * the HTTP callbacks reach the UI only through handler messages; once every upload succeeds,
 * sendFinish posts the collected file records as step two, and success reports the outcome.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.adapter.LoanApplicationListAdapter;
import com.velroto.moa.wms.loan.bean.LoanAppUtil;
import com.velroto.moa.wms.loan.bean.LoanApplicationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贷款申请补件页面
 */
@SuppressLint("NewApi")
public class LoanApplicationActivity extends BaseActivity {

	// 申请办件数据集合
	private List<LoanApplicationBean> list = new ArrayList<LoanApplicationBean>();
	// 图片集合
	private ArrayList<String> selectPath1, selectPath2, selectPath3, selectPath4;
	// 图片系集合的集合
	private List<ArrayList<String>> pathList = new ArrayList<ArrayList<String>>();
	// ListView
	private ListView listView;
	// ListView的listAdapter
	private LoanApplicationListAdapter listAdapter;
	/**
	 * Submit button: disabled until some row has a picture, disabled again while a submit is
	 * pending, and re-enabled by the dialog's back or cancel or by message 103.
	 */
	private Button button;
	// 请求值
	private static final int FORM_REQUEST_NUM = 1, ID_REQUEST_NUM = 2,
			HOUSE_REQUEST_NUM = 3, OTHER_REQUEST_NUM = 4;;
	/**
	 * Path of the picture being processed, rewritten by the upload thread for each file in turn.
	 */
	private String filePath;
	/**
	 * Holds the files of the current submit for step two. Files uploaded by earlier submits are
	 * taken from sentFiles instead of being uploaded again.
	 */
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	// 已上传的文件，按分类和完整路径索引
	private Map<String, Map<String, Object>> sentFiles = new HashMap<String, Map<String, Object>>();

	/**
	 * Upload progress dialog, created lazily by showProgress and set back to null by sendFinish or
	 * message 103, so the next submit builds a fresh one.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Intent extra "type": 1, 2 or 3 picks the dictionary parent and the title, selects the status
	 * flag that setMsg checks, and is sent as save_type in step two.
	 */
	private int pageType;
	//二级分类的数据类型名称，用以获取字典数据及提交上传图片信息
	private int data_type_name;
	//信件补充的一级分类ID
	private int wms_cre_credit_head_id;
	
	
	/**
	 * Dispatches on the thread that created the activity. Codes: 1001 dictionary reply, 1002
	 * step-two reply, 101 all uploads finished, 102 upload error text, 103 some uploads failed,
	 * 104 upload progress count.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				setMsg((String) msg.obj);
				break;
			case 1002:
				success((String) msg.obj);
				break;
			case 101:
				sendFinish();
				break;
			case 102:
				showToast_Bottom(msg.obj.toString());
				break;
			case 103:
				// Clearing the dialog and re-enabling the button lets the user retry; files that
				// succeeded are then taken from sentFiles instead of being uploaded again.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				button.setBackgroundResource(R.drawable.blue_button_selecter);
				button.setEnabled(true);
				break;
			case 104:
				showProgress((int)msg.obj);
				break;
			}
		};
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_wms_loan_application;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inItView();
	}

	
	private void inItView() {
		// selectPath1 to selectPath4 are still null here, so pathList holds four null entries;
		// setMsg gives one to each dictionary row through pathList.get(i), which allows at most
		// four rows.
		pathList.add(selectPath1);
		pathList.add(selectPath2);
		pathList.add(selectPath3);
		pathList.add(selectPath4);
		// A missing extra gives 0, which matches no case below, so data_type_name stays 0 and no
		// title is set.
		pageType = getIntent().getIntExtra("type", 0);
		wms_cre_credit_head_id = getIntent().getIntExtra("wms_cre_credit_head_id", 0);
		switch (pageType) {
		case 1:
			data_type_name = 843;
			setTitle("贷款申请");
			break;
		case 2:
			data_type_name = 848;
			setTitle("房产办件");
			break;
		case 3:
			data_type_name = 843;
			setTitle("贷款补件");
			break;
		}

		listView = (ListView) findViewById(R.id.activity_loan_application_listView);
		getSmallClassID();
		button = (Button) findViewById(R.id.activity_loan_application_button);
		button.setBackgroundColor(getResources().getColor(R.color.btn_disable));
		button.setEnabled(false);

	}

	/**
	 * 解析接口信息
	 */

	class CallBack extends HttpCallbackImpl {
		@Override
		public void onSuccess(Map<String, Object> resultMap) {
			String msgString = resultMap.get("return_msg").toString();
			Message message = new Message();
			message.obj = msgString;
			message.what = 1001;
			handler.sendMessage(message);

		}
	}

	/**
	 * 用以接收第二步提交图片信息后的返回值
	 */
	class FinishCallBack extends HttpCallbackImpl {
		@Override
		public void onSuccess(Map<String, Object> resultMap) {
			String msgString = resultMap.get("return_msg").toString();
			Message message = new Message();
			message.obj = msgString;
			message.what = 1002;
			System.out.println(message.obj.toString());
			handler.sendMessage(message);

		}
	}

	private void setMsg(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		map = CommonUtils.handleMsg(str, Map.class);
		String ret_code = CommonUtils.getO(map, "ret_code");
		if (ret_code.equals("000")) {
			// Type 3 checks is_sure_certificate_flag and type 2 checks
			// is_sure_handle_certificates_flag; "0" means the record's state changed, so the cache
			// is cleared and the page is finished.
			if (pageType == 3
					&& CommonUtils.getO(map, "is_sure_certificate_flag").equals(
							"0")) {
				showToast_Bottom("该单据状态已改变，请刷新数据");
				LoanAppUtil.list.clear();
				finish();
			}else if(pageType == 2
					&& CommonUtils.getO(map, "is_sure_handle_certificates_flag").equals(
							"0")){
				showToast_Bottom("该单据状态已改变，请刷新数据");
				LoanAppUtil.list.clear();
				finish();
			}
			List<Map<String, Object>> list2 = CommonUtils.getList(map,
					"ret_data");
			if (list2 != null) {
				// Rows are numbered from 1, so a row's list index is its number minus one, the
				// same offset onActivityResult applies to requestCode; wms_sys_dict_data_id must
				// be an integer string for parseInt.
				for (int i = 0; i < list2.size(); i++) {
					LoanApplicationBean bean = new LoanApplicationBean(
							CommonUtils.getO(list2.get(i), "value_meaning"),
							i + 1,
							Integer.parseInt(CommonUtils.getO(list2.get(i),
									"wms_sys_dict_data_id")), pathList.get(i));
					list.add(bean);
				}
				listAdapter = new LoanApplicationListAdapter(this, list,
						listView);
				listView.setAdapter(listAdapter);

				// The click listener is attached only here, after a dictionary reply; it opens the
				// confirm dialog only if at least one row has a picture path.
				button.setOnClickListener(new View.OnClickListener() {

					private boolean is = false;

					@Override
					public void onClick(View arg0) {
						for (LoanApplicationBean bean : list) {
							if (bean.getList() != null
									&& bean.getList().size() > 0) {
								is = true;
								break;
							}
						}
						if (is) {
							// Disabled before the dialog opens so a second tap cannot start
							// another submit; back and cancel re-enable it.
							button.setBackgroundColor(getResources().getColor(
									R.color.btn_disable));
							button.setEnabled(false);
							showDialog();
						} else {
							showToast_Bottom("不能提交单据，请添加图片");
						}

					}
				});
			}

		} else {
			showToast_Bottom(CommonUtils.getO(map, "ret_msg"));
		}
	}

	private void showDialog() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_two_button, null);
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_two_title);
		TextView back = (TextView) dialogView.findViewById(R.id.dialog_two_back);
		TextView message = (TextView) dialogView
				.findViewById(R.id.dialog_two_message);
		// These locals shadow the activity's button field, so the listeners below reach the field
		// through LoanApplicationActivity.this.
		Button button = (Button) dialogView.findViewById(R.id.dialog_two_button_sure);
		Button button1 = (Button) dialogView.findViewById(R.id.dialog_two_button_cancel);
		
		// Not cancelable, so the dialog closes only through back, cancel or confirm, and each of
		// them handles the submit button.
		builder.setCancelable(false);
		builder.setView(dialogView);
		builder.show();

		title.setText("提示");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
				LoanApplicationActivity.this.button.setBackgroundResource(R.drawable.blue_button_selecter);
				LoanApplicationActivity.this.button.setEnabled(true);
			}
		});
		message.setText("请确定是否提交该单据？");
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// sendFile only starts the upload thread and returns, so the dialog closes at once
				// while uploads continue in the background.
				sendFile();
				builder.dismiss();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
				LoanApplicationActivity.this.button.setBackgroundResource(R.drawable.blue_button_selecter);
				LoanApplicationActivity.this.button.setEnabled(true);
			}
		});
	}

	/**
	 * 左上角按钮监听
	 */
	@Override
	public void back(View v) {
		super.back(v);
		LoanAppUtil.list.clear();
		finish();
	}

	/**
	 * 图片发送完成后的数据处理
	 */
	private void sendFinish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		// save_type is the page type (1, 2 or 3), so the same step-two request serves all three
		// pages.
		map.put("save_type", pageType);
		map.put("wms_cre_credit_head_id", wms_cre_credit_head_id);
		// Sends the files of the current submit.
		map.put("file_info_json", gson.toJson(sendList));
		System.out.println(map);
		// Reached only through message 101, which the upload thread posts after its loop ends, so
		// sendList is complete when it is serialized above.
		HttpUtil.asyncPostMsg("/wms/houseLoanUploadStepTwo.do", this, map, new FinishCallBack());
	}

	/**
	 * 获取二级分类的详细信息
	 */
	private void getSmallClassID() {

		// A non-empty cache, filled by onPause, is reused instead of asking for the dictionary
		// again; on this path setMsg does not run.
		if (LoanAppUtil.list.size() > 0) {
			list.addAll(LoanAppUtil.list);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			// data_type_name is the parent dictionary id set in inItView (843 or 848); type 3 also
			// sends the record id.
			map.put("p_wms_sys_dict_data_id", data_type_name);
			if(pageType==3){
				map.put("wms_cre_credit_head_id", wms_cre_credit_head_id);
			}
			HttpUtil.asyncGetMsg("/wms/getDataDict.do",
					this, map, new CallBack());
		}
	}
	/*
	 * 图片显示上传的进度状态
	 */
	private void showProgress(int count) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		// Counts every picture path in every row, including files that will be reused from
		// sentFiles.
		int all = 0;
		for (int i = 0; i < list.size(); i++) {
			LoanApplicationBean bean = list.get(i);
			if (bean.getList() != null) {
				for (int j = 0; j < bean.getList().size(); j++) {
					all++;
				}
			}
		}
		// Example: count 2 with all 5 gives (2 / 5.0) * 100 = 40 and the label "2/5"; all is at
		// least 1, because this runs only after a successful upload.
		dialog.setProgress((int) ((count / (float) all) * 100.0));
		dialog.setProgressNumberFormat(count + "/" + all);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the same bean objects, with their picture paths, in the static cache so
		// getSmallClassID can restore them if the activity is created again.
		LoanAppUtil.list.clear();
		LoanAppUtil.list.addAll(list);
		System.out.println("=========onPause");
	}

	/**
	 * 上传最后一步成功后的数据处理
	 * 
	 * @param str
	 */
	private void success(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		map = CommonUtils.handleMsg(str, Map.class);
		// On "000" a one-button dialog confirms; its button clears the cache, returns result code
		// 800 to the caller and finishes the page.
		if (CommonUtils.getO(map, "ret_code").equals("000")) {
			final AlertDialog builder = new AlertDialog.Builder(this).create();
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_one_button, null);
			TextView message = (TextView) dialogView
					.findViewById(R.id.dialog_one_message);
			Button button = (Button) dialogView.findViewById(R.id.dialog_one_button_sure);
			message.setText("单据提交成功！");
			button.setText("知道了");
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoanAppUtil.list.clear();
					setResult(800);
					LoanApplicationActivity.this.finish();
					builder.dismiss();
				}
			});
			builder.setView(dialogView);
			builder.setCancelable(false);
			builder.show();
		} else {
			showToast_Bottom(CommonUtils.getO(map, "ret_msg"));
		}
	}

	/**
	 * 多线程上传图片集合的方法
	 */
	private void sendFile() {
		new java.lang.Thread() {
			public void run() {
				// ii counts only files uploaded in this run and drives the progress messages;
				// files reused from sentFiles are not counted.
				int ii = 0;
				boolean failed = false;
				// sentFiles is not cleared, so a retry after a partial failure reuses earlier
				// uploads. Example: with pictures a, b and c where only b failed before, the retry
				// takes a and c from sentFiles and uploads only b, so ii reaches 1.
				sendList.clear();
				for (int i = 0; i < list.size(); i++) {
					LoanApplicationBean bean = list.get(i);
					if (bean.getList() != null) {
						for (int j = 0; j < bean.getList().size(); j++) {
							Map<String, Object> map = new HashMap<String, Object>();
							filePath = bean.getList().get(j);
							File file = new File(filePath);
							// 已上传过的同一文件不再重复上传
							boolean is = false;
							// Matching is by category and full path.
							String key = bean.getItemID() + "|" + filePath;
							Map<String, Object> sent = sentFiles.get(key);
							if (sent != null) {
								sendList.add(sent);
								is = true;
							}
							if (!is) {
								// Blocking upload on this worker thread; the next file starts only
								// after this call returns.
								String string = HttpUtil.uploadFile("/wms/houseLoanUploadStepOne.do", file);
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2 = CommonUtils.handleMsg(string, Map.class);
								String ret_code = CommonUtils.getO(map2, "ret_code");
								if (ret_code.equals("000")) {
									// ret_data is the stored address; the row id, parent
									// dictionary id, file name and record id go with it into the
									// step-two request.
									map.put("attachment_address",
											CommonUtils.getO(map2, "ret_data"));
									map.put("data_detail_name", bean.getItemID());
									map.put("data_type_name", data_type_name);
									map.put("attachment_old_name", file.getName());
									map.put("wms_cre_credit_head_id", wms_cre_credit_head_id);
									sendList.add(map);
									// Only successful uploads are remembered, so a failed file is
									// tried again on the next submit.
									sentFiles.put(key, map);
									ii++;
									Message message = new Message();
									message.obj = ii;
									message.what = 104;
									handler.sendMessage(message);
									System.out.println("" + map2);
									System.out.println(map);
								}else{
									// A failure does not stop the loop: later files still upload,
									// and each error is shown as a toast through message 102.
									failed = true;
									String msg = CommonUtils.getO(map2, "ret_msg");
									Message message = new Message();
									message.obj = msg;
									message.what = 102;
									handler.sendMessage(message);
									System.out.println(CommonUtils.getO(map2, "ret_msg"));
								}
							}
						}
					}
				}
				// Step two runs only when every upload succeeded.
				if (failed) {
					handler.sendEmptyMessage(103);
				} else {
					handler.sendEmptyMessage(101);
				}
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case puts the picked paths into the row at index requestCode - 1, so request codes
		// 1 to 4 map to rows 0 to 3; data is read only when the result is RESULT_OK.
		switch (requestCode) {
		case FORM_REQUEST_NUM:
			if (resultCode == Activity.RESULT_OK) {
				selectPath1 = data.getStringArrayListExtra("select_result");
				System.out.println("formSelectPath" + selectPath1);
				System.out.println(requestCode);
				System.out.println(list.size());
				list.get(requestCode - 1).setList(selectPath1);
				listAdapter.notifyDataSetChanged();
			}
			break;
		case ID_REQUEST_NUM:
			if (resultCode == Activity.RESULT_OK) {
				selectPath1 = data.getStringArrayListExtra("select_result");
				list.get(requestCode - 1).setList(selectPath1);
				listAdapter.notifyDataSetChanged();
			}
			break;
		case HOUSE_REQUEST_NUM:
			if (resultCode == Activity.RESULT_OK) {
				selectPath1 = data.getStringArrayListExtra("select_result");
				list.get(requestCode - 1).setList(selectPath1);
				listAdapter.notifyDataSetChanged();
			}
			break;
		case OTHER_REQUEST_NUM:
			if (resultCode == Activity.RESULT_OK) {
				selectPath1 = data.getStringArrayListExtra("select_result");
				list.get(requestCode - 1).setList(selectPath1);
				listAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		// The button state is worked out again after any result. Example: rows holding 0, 2, 0 and
		// 0 pictures give num 1, so the button is enabled.
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getList() != null && list.get(i).getList().size() > 0) {
				num++;
			}
		}
		if (num == 0) {
			button.setBackgroundColor(getResources().getColor(R.color.btn_disable));
			button.setEnabled(false);
		} else {
			button.setBackgroundResource(R.drawable.blue_button_selecter);
			button.setEnabled(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the cache and finishes, then still passes the key event on to the base class.
			LoanAppUtil.list.clear();
			LoanApplicationActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel closes a progress dialog that is still open when the page closes during an
		// upload.
		if (dialog != null) {
			dialog.cancel();
		}
		System.out.println("===========关闭页面");
		// onPause runs before this and refills the cache, so this clear is what leaves it empty
		// once the page has closed.
		LoanAppUtil.list.clear();
	}
}
