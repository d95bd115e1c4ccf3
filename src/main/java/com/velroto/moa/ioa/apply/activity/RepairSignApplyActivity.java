/*
 * Screen for filing an attendance re-sign request (apply type 27) with optional photo attachments.
 * onCreate loads the applicant's menu data asynchronously, and every network reply is routed back
 * through the single main-thread handler by its message code. Picked photos are kept in
 * list_picture, and each entry carries a state: 2 when newly picked, "0" after a successful
 * upload, "1" after a failed one. Saving uploads every entry not in state "0" on a worker thread
 * and reports progress through the handler. sendAll then validates the form and posts the fields
 * together with the uploaded attachments.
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
import android.widget.Toast;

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

public class RepairSignApplyActivity extends BaseActivity {
	

	@BindView(id = R.id.scrllview_repair_singapply)
	private ScrollView apply_scrollview;
	@BindView(id = R.id.head_image)
	private TextView btn_save;
	
	/**
	 * Holds the parsed getApplyMenu.do data; setView reads the personnel fields and
	 * apply_type_list from it.
	 */
	private Map<String, Object> applyMap=new HashMap<String, Object>();
	/**
	 * Taken from the menu reply; when it is 2, the time picker is limited to the
	 * start_time/end_time shift window.
	 */
	private int fillCheck_flag=1;
	/**
	 * Shift window for the chosen date, filled by the 510 reply; it stays null until a shift is
	 * found.
	 */
	private String start_time=null,end_time=null;
	@BindView(id = R.id.apply_induction_time)
	private TextView apply_induction_time;
	@BindView(id = R.id.apply_job_name)
	private TextView apply_job_name;
	@BindView(id = R.id.apply_staff_name)
	private TextView apply_staff_name;
	@BindView(id = R.id.apply_subordinate_sector)
	private TextView apply_subordinate_sector;
	@BindView(id=R.id.apply_add_picture)
	private TextView apply_add_picture;
	@BindView(id=R.id.rl_apply_sign_date)
	private RelativeLayout rl_apply_sign_date;
	@BindView(id=R.id.apply_sign_date)
	private TextView apply_sign_date;
	@BindView(id=R.id.apply_sign_upclock_time)
	private TextView apply_sign_upclock_time;
	@BindView(id=R.id.rl_apply_sign_upclock_time)
	private RelativeLayout rl_apply_sign_upclock_time;
	@BindView(id=R.id.apply_sign_more)
	private TextView apply_sign_more;
	@BindView(id=R.id.apply_editor)
	private EditText apply_editor;
	@BindView(id=R.id.listView)
	private HorizontalListView horizontalListView;
	@BindView(id=R.id.ll_add_picture)
	private LinearLayout ll_add_picture;
	private HorizontalListViewAdapter horiaontalAdapter;
	/**
	 * Photo entries with the keys state, url_path, and after upload attachment_address,
	 * attachment_old_name and file_name; the adapter displays this same list.
	 */
	private List<Map<String, Object>> list_picture=new ArrayList<Map<String,Object>>();
	/**
	 * Rebuilt on each sendAll from the entries in state "0" only.
	 */
	private List<Map<String, Object>> sendList=new ArrayList<Map<String,Object>>();
	private ArrayList<String> return_list=new ArrayList<String>();
	/**
	 * Set by a delete tap so that the next item click is swallowed once instead of opening the
	 * image viewer.
	 */
	private boolean flag=false;
	private ArrayList<String> selectPath;
	
	private ProgressDialog dialog=null;
	/**
	 * Number of photos to upload in this round, used as the progress denominator and to work out
	 * the success count in sendFinish.
	 */
	private int sum_upload=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("补签申请");
		// The upclock-time row stays disabled until setView enables it, after the menu reply has
		// arrived.
		btn_save.setText("保存");
		rl_apply_sign_upclock_time.setEnabled(false);

		// The request is asynchronous, so its reply reaches setView through the handler only after
		// initView has attached the listeners.
		getHttp();
		initView();
	}
	
	
	private void initView() {
		horiaontalAdapter=new HorizontalListViewAdapter(this, list_picture);
		horizontalListView.setAdapter(horiaontalAdapter);
		ViewGroup.LayoutParams layoutParams = horizontalListView.getLayoutParams();
		// Gives the thumbnail strip a quarter of the screen height.
		layoutParams.height=CommonUtils.getScreenHeight(this)/4;
		horizontalListView.setLayoutParams(layoutParams);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When there are photos to send, they are uploaded first, and sendFinish later
				// offers to submit; when there are none, a confirmation goes straight to sendAll.
				sum_upload = CommonUtils.getAllsize(list_picture);
				if(sum_upload>0){
					showProgress(0);
					sendFile();	
				}else{
					
					setDialogTwoButton("提示", "是否要提交单据", new PopUpWindowCallBack() {
						@Override
						public void select(int returnIndex) {
							sendAll();
						}
					}, "确定");
				}
			}
		});
		rl_apply_sign_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog =null; 
				// The picker starts from the currently shown date; it is handed the handler, whose
				// 500 case looks up the shift for the date in apply_sign_date.
				dateTimePicKDialog=new DateTimePickDialogUtil(RepairSignApplyActivity.this,true,apply_sign_date.getText()+"");
				dateTimePicKDialog.datePicKDialog(apply_sign_date,handler);
			}
		});
		rl_apply_sign_upclock_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A date must come first, because the shift window that bounds the time depends on
				// it.
				if(!TextUtils.isEmpty(apply_sign_date.getText())){
					DateTimePickDialogUtil sTimePicKDialog=new DateTimePickDialogUtil(RepairSignApplyActivity.this,1,apply_sign_upclock_time.getText()+"");
					if(fillCheck_flag==2){
						sTimePicKDialog.TimePicKDialog(apply_sign_upclock_time,start_time,end_time);
					}else{
						sTimePicKDialog.TimePicKDialog(apply_sign_upclock_time,null,null);
					}
				}else{
					ToastUtils.getInstance(RepairSignApplyActivity.this).showLongToast("请先选择补签日期");
				}
			}
		});
		
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down, the scroll view is told not to intercept, so horizontal
				// swipes reach the strip; ACTION_UP releases it. Returning false still lets the
				// strip handle the event.
				if(event.getAction()==MotionEvent.ACTION_UP){
					apply_scrollview.requestDisallowInterceptTouchEvent(false);
				}else{
					apply_scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(flag){
					flag=false;
				}else{
					// The viewer receives every picture path plus the tapped index, so it can page
					// through them.
					return_list.clear();
					for(int i=0;i<list_picture.size();i++){
						return_list.add(list_picture.get(i).get("url_path").toString());
					}
					Intent intent = new Intent();
					intent.setClass(RepairSignApplyActivity.this,ImagePagerBigActivity.class);
					intent.putStringArrayListExtra("path", return_list);
					intent.putExtra("position", position);
					RepairSignApplyActivity.this.startActivity(intent);
				}
			}
		});

		horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press toggles the delete label on that thumbnail; the listener captures
				// the position as it was at long-press time.
				TextView tv_delete = (TextView) view.findViewById(R.id.item_image_delete);
				if(tv_delete.getVisibility()==View.VISIBLE){
					tv_delete.setVisibility(View.GONE);
				}else{
					tv_delete.setVisibility(View.VISIBLE);
				}
				tv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The delete tap can also raise an item click, which flag makes the click
						// listener ignore.
						RepairSignApplyActivity.this.flag=true;
						list_picture.remove(position);
						horiaontalAdapter.notifyDataSetChanged();
						if(list_picture.size() == 0){
							ll_add_picture.setVisibility(View.GONE);
						}
					}
				});
				return true;
			}
		});
		apply_add_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 0 is the one onActivityResult accepts; at most 5 images can be
				// chosen per pick.
				ImageSelector.builder().useCamera(true).setSingle(false).setViewImage(true).setMaxSelectCount(5).start(RepairSignApplyActivity.this, 0, 2);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Menu reply: its data is stored, the fill-check mode is read from it, and the screen
			// is filled.
			case 200:
				
				applyMap=(Map<String, Object>) msg.obj;
				fillCheck_flag=Integer.valueOf(CommonUtils.getO(applyMap, "fillCheck_flag"));
				setView();
				break;
			case 404:
				Toast.makeText(RepairSignApplyActivity.this, msg.obj+"", Toast.LENGTH_LONG).show();
				break;
			// Looks up the shift for the chosen date; the reply is passed back as 510 so that it
			// is handled on the main thread.
			case 500:

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("fillcheck_time", apply_sign_date.getText());
				HttpUtil.asyncGetMsg("ioa/getShiftInfoByFillCheckTime.do",
						RepairSignApplyActivity.this, params, new HttpCallbackImpl() {
							@Override
							public void onSuccess(Map<String, Object> res) {
								Message msg = new Message();
								msg.what = 510;
								msg.obj = CommonUtils.getO(res, "return_msg");
								handler.sendMessage(msg);
							}
						});
				
				break;
			case 510:
				Map<String, Object> resultMap = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(CommonUtils.getO(resultMap, "ret_code"))) {

					Map<String, Object> ret_data = (Map<String, Object>) resultMap.get("ret_data");
					// A banci of "1" means a shift was found: its window is stored and the limit
					// text is refreshed. Otherwise the date and time are cleared and the server
					// message is shown.
					if ("1".equals(CommonUtils.getO(ret_data, "banci"))) {
						start_time = CommonUtils.getO(ret_data, "start_time");
						end_time = CommonUtils.getO(ret_data, "end_time");
						apply_sign_more.setText(getApplylimit(CommonUtils.getO(ret_data, "holi_count"), 1));
					} else {
						apply_sign_date.setText("");
						apply_sign_upclock_time.setText("");
						Toast.makeText(RepairSignApplyActivity.this, CommonUtils.getO(resultMap, "ret_msg"), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RepairSignApplyActivity.this, CommonUtils.getO(resultMap, "ret_msg"), Toast.LENGTH_LONG).show();
				}
				break;
			// Sent by the upload thread after each successful file, carrying the running count.
			case PROGRESS_LOADING:
				showProgress((Integer)msg.obj);
				break;
			case PROGRESS_FINISH:
				sendFinish();
				break;
			case SEND_ALL_SUCCESS:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// 弹出警告框
				setDialogOneButton("提示", CommonUtils.getO(map, "ret_msg"),new PopUpWindowCallBack() {
					public void select(int which){
						finish();
					}
				}, 
				"知道了");
				break;
			default:
				break;
			}
		}
	};
	
	private void getHttp(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Same apply type id that sendAll posts.
		params.put("apply_type_id", 27);
		HttpUtil.asyncGetMsg("ioa/getApplyMenu.do",
				RepairSignApplyActivity.this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> res) {
						Message m = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(res, "return_msg"), 200);
						handler.sendMessage(m);
					}
				});
	} 
	
	private void setView(){
		apply_staff_name.setText(CommonUtils.getO(applyMap, "personnel_name")+" "+CommonUtils.getO(applyMap, "personnel_shortcode"));
		apply_subordinate_sector.setText(CommonUtils.getO(applyMap, "personnel_deptname"));
		apply_job_name.setText(CommonUtils.getO(applyMap, "personnel_postname"));
		apply_induction_time.setText(CommonUtils.getO(applyMap, "personnel_trialStartTime"));
		List<Map<String, Object>> list=(List<Map<String, Object>>) applyMap.get("apply_type_list");
		// Only the first entry of apply_type_list supplies the limit text.
		apply_sign_more.setText(getApplylimit(CommonUtils.getO(list.get(0), "holi_count"), 1));
		rl_apply_sign_upclock_time.setEnabled(true);
	}

	/**
	 * Handler message codes for the upload thread and for the submit reply; they must not clash
	 * with 200, 404, 500 or 510.
	 */
	private static final int PROGRESS_LOADING = 1001;
	private static final int PROGRESS_FINISH = 1002;
	private static final int SEND_ALL_SUCCESS = 800;
	

	@Override
	protected int getContentViewId() {
		return R.layout.activity_apply_repair_sign;
	}
	
	/**
	 * 加载框
	 */
	private void showProgress(int position) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		// For example, position 2 with sum_upload 5 gives 0.4, so the bar is set to 40 and the
		// label reads "2/5".
		float f = position/(float)sum_upload;
		int jd = (int) (f*100.0);
		dialog.setProgress(jd);
		dialog.setProgressNumberFormat(position+"/"+sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 上传文件
	 */
	private void sendFile() {
		// The uploads are blocking calls that return their result directly, so they run off the
		// main thread, and the results travel back through the handler.
		new Thread() {
			public void run() {
				int wrok_number = 0;
				for(int i = 0; i < list_picture.size(); i++){ // 总循环
                    // Entries in state "0" were uploaded in an earlier round and are skipped, so a
                    // retry sends only the new entries (state 2) and the failed ones (state "1").
                    if(!CommonUtils.getO(list_picture.get(i), "state").equals("0")) { // 上传文件
                    	Map<String, Object> temp = list_picture.get(i);
                    	String fileName = CommonUtils.getO(temp, "url_path");
	                    File file = new File(fileName);
	                    String type = "image/jpeg";
                    	// This counts every attempt, but progress is only posted after a success,
                    	// so the bar can skip numbers when some uploads fail.
                    	wrok_number++;
                    	String uploadFile = "";
						try {
							uploadFile = HttpUtil.uploadFile("ioa/uploadImage.do", file, type);
							System.out.println(uploadFile+"==========图片路径");
						} catch (Exception e) {
							e.printStackTrace();
						}
                        
                        Map<String, Object> returnMsgMap = new HashMap<String, Object>();
                        returnMsgMap = CommonUtils.handleMsg(uploadFile, Map.class);
                        // On success, the server's address and original name are stored on the
                        // entry itself, which is what sendAll later collects.
                        if (CommonUtils.getO(returnMsgMap, "ret_code").equals("000")) {
                            Map<String, Object> retMap = (Map<String, Object>) returnMsgMap.get("ret_data");
                            temp.put("attachment_address", CommonUtils.getO(retMap, "attachment_address"));
                            temp.put("attachment_old_name", CommonUtils.getO(retMap, "attachment_old_name"));
                            temp.put("state", "0");
                            temp.put("file_name", file.getName());
                            
                            Message msg = new Message();
                            msg.obj = wrok_number;
                            msg.what = PROGRESS_LOADING;
                            handler.sendMessage(msg);
                            System.out.println(returnMsgMap);
                        }else{
                            // Marked "1" so that sendFinish counts it as failed and a later round
                            // retries it.
                            temp.put("state", "1");
                            temp.put("file_name", file.getName());
                            
                        }
                    }
                }
				// Sent after the loop whatever the individual results were, so the dialog always
				// closes.
				handler.sendEmptyMessage(PROGRESS_FINISH);
			};
		}.start();
	}
	
	/**
	 * 发送所有
	 */
	private void sendAll() {
		
		// When CommonUtils.filter() returns true, the submission is dropped at once.
		if(CommonUtils.filter()){
			return;
		}

		// The checks run in form order, and only the first empty field is reported.
		if(TextUtils.isEmpty(apply_sign_date.getText())){
			ToastUtils.getInstance(this).showLongToast("补签日期不能为空");
			return;
		}else if(TextUtils.isEmpty(apply_sign_upclock_time.getText())){
			ToastUtils.getInstance(this).showLongToast("补签时间不能为空");
			return;
		}else if(TextUtils.isEmpty(apply_editor.getText())){
			ToastUtils.getInstance(this).showLongToast("申请详情不能为空");
			return;
		}

		
		sendList.clear();
		
		for(int i = 0; i < list_picture.size(); i++){
			Map<String, Object> temp = list_picture.get(i);
			// Failed or never-uploaded pictures are left out of the submission.
			if(CommonUtils.getO(temp, "state").equals("0")){
				Map<String, Object> url_path = new HashMap<String, Object>();
				url_path.put("attachment_address", CommonUtils.getO(temp, "attachment_address"));
				url_path.put("attachment_old_name", CommonUtils.getO(temp, "attachment_old_name"));
				sendList.add(url_path);
			}
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apply_type_id", 27);
		// Date and time are joined with a space into a single start_time value.
		params.put("start_time", apply_sign_date.getText()+" "+apply_sign_upclock_time.getText());
		params.put("content", apply_editor.getText());
		// Sent as a JSON array of objects holding attachment_address and attachment_old_name.
		params.put("img_List", new Gson().toJson(sendList));
		HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", RepairSignApplyActivity.this, params, new HttpCallbackImpl() {
			
			@Override
			public void onSuccess(Map<String, Object> res) {
				Message msg = new Message();
				Map<String, Object> resultMap = CommonUtils.handleMsg(CommonUtils.getO(res, "return_msg"), Map.class);
				msg.what = SEND_ALL_SUCCESS;
				msg.obj = resultMap;
				handler.sendMessage(msg);
			}
		});
		
	}

	private void sendFinish() {
		if(dialog != null){
			// The dialog is discarded rather than just hidden, so the next upload round builds a
			// fresh one.
			dialog.dismiss();
			dialog = null;
		}
		
		// Entries in state "1" are counted as failures. For example, with sum_upload 5 and 1
		// failure, the message reports 4 succeeded and 1 failed.
		int allStatesize = CommonUtils.getAllStatesize(list_picture,"1");
		setDialogTwoButton("提示", "成功上传"+(sum_upload-allStatesize)+"张图片（失败"+allStatesize+"张）请确认是否提交单据？", new PopUpWindowCallBack() {
			@Override
			public void select(int returnIndex) {
				// Both choices refresh the strip to show the new states; only "提交单据" goes on to
				// submit.
				horiaontalAdapter.setData(list_picture);
			}
		},new PopUpWindowCallBack() {
			@Override
			public void select(int returnIndex) {
				horiaontalAdapter.setData(list_picture);
				sendAll();
			}
		}, "继续上传","提交单据");
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 0, the image selector, is handled here.
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == 0) {
			selectPath = data.getStringArrayListExtra("select_result");
			
			if(selectPath!= null){
				for (int i = 0; i < selectPath.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// A new entry starts in state 2, which is not "0", so the next save uploads
					// it.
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
				// The scroll is posted so that it runs after the strip has been laid out with the
				// new images.
				handler.post(new Runnable() {
					@Override
					public void run() {
						apply_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}
    }
}
