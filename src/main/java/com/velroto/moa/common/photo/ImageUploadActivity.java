/*
 * Lets the user retry uploading a list of image paths passed in through the intent, then returns
 * the accumulated results. onCreate takes the pending paths and the earlier results, and initView
 * shows the paths in a grid. The continue button runs sendFile, whose worker thread uploads each
 * path and hands each success back to the handler. The handler shrinks the pending list and moves
 * the progress dialog, then sendFinish either returns successList with result code 1 or redraws
 * the remaining paths. The back key and finish are gated, so the screen closes only after a result
 * is set or the user confirms leaving.
 */
package com.velroto.moa.common.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.photo.adapter.FailureImageAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadActivity extends BaseActivity {
	private GridView  grid_image;
	private Button btn_continue;
	private Button btn_stop;
	private TextView  tv_count,tv_filure_count;
	/**
	 * Pending image paths. onCreate replaces this list with the intent's list, which the grid
	 * adapter then shares, so removals here show up after notifyDataSetChanged.
	 */
	private ArrayList<String> failureList = new ArrayList<String>();
	/**
	 * Maps with file_address (the local path) and pic_address (the server's ret_data). It starts
	 * as the caller's list and is handed back to the caller.
	 */
	private ArrayList<Map<String, Object>> successList = new ArrayList<Map<String,Object>>();
	private FailureImageAdapter mAdapter;
	/**
	 * Set before each finish that should close without asking; finish checks it.
	 */
	private boolean isSuccess = false;

	/**
	 * Runs on the main thread. The worker in sendFile posts 104 with each uploaded path, which
	 * leaves failureList here so the grid's list changes on this thread only, and 0 once its loop
	 * ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 104://返回进度显示
				failureList.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
				// The uploaded count is the starting size minus what remains: with 4 pending and
				// one success, 4 - 3 = 1.
				showProgress(sum_upload - failureList.size());
				break;
            case 0://上传结束

				sendFinish();
				break;
        
			default:
				break;
			}
		};
	};
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_image_upload;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists are taken as they are from the intent; initView reads failureList's size, so
		// it expects the list to be present.
		failureList = getIntent().getStringArrayListExtra("failureList");
		successList=(ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("successList");
		initView();
	}

	private void initView() {
		grid_image = (GridView) findViewById(R.id.grid_image);
		btn_continue=(Button)findViewById(R.id.btn_continue);
		btn_stop=(Button)findViewById(R.id.btn_stop);
		
		tv_count=(TextView)findViewById(R.id.tv_count);
		tv_count.setText("( "+failureList.size()+" )");
		
		btn_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When CommonUtils.filter returns true, the click is dropped and no upload thread
				// starts.
				if(CommonUtils.filter()){
					return;
				}
				sendFile();
			}
		});
		
		btn_stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("successList", successList);
				// Returns result code 1 with whatever successList holds so far, even if some paths
				// were never sent.
				setResult(1, intent);
				isSuccess = true;
				finish();
			}
		});
		
		
		mAdapter= new FailureImageAdapter(this, failureList);
		grid_image.setAdapter(mAdapter);
	}
	/*
	 * 发送文件
	 */
	private void sendFile() {
		if (failureList == null) {
			failureList = new ArrayList<String>();
		}
		// Fixes the denominator for this round's progress; the handler subtracts the shrinking
		// list from it.
		sum_upload = failureList.size();
		showProgress(0);
		// 遍历副本，上传成功的项会从failureList中移除
		final ArrayList<String> pending = new ArrayList<String>(failureList);
		new Thread() {
			@Override
			public void run() {
				// Paths are uploaded one at a time in list order. A failed path stays in
				// failureList, and nothing retries it within this round.
				for (int i = 0; i < pending.size(); i++) {
					String path = pending.get(i);
					File file = new File(path);
					String result = "";
					try {
						// Any exception leaves result as the empty string set above.
						result=HttpUtil.uploadFile("/ifcm/saveFileInfo.do", file,"image/jpeg");
						System.out.println(result + "==========图片路径");
					} catch (Exception e) {
					}
					if (result != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map = (Map<String, Object>) CommonUtils.handleMsg(result, Map.class);

						// Only a ret_code of "000" counts as success; its ret_data becomes
						// pic_address.
						if (CommonUtils.getO(map, "ret_code").equals("000")) {
							String address=CommonUtils.getO(map, "ret_data");
								
							HashMap<String, Object> map_=new HashMap<String, Object>();
							map_.put("file_address", path);
							map_.put("pic_address", address);
							successList.add(map_);
							Message msg = new Message();
							msg.obj = path;
							msg.what = 104;
							// Sent once per success, so the dialog advances only on successful
							// uploads.
							handler.sendMessage(msg);

						}
					}
				}
				  // Sent after the loop whatever the outcome, so sendFinish runs once per round.
				  handler.sendEmptyMessage(0);
			}

		}.start();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed here, so leaving goes through the buttons or through finish's
		// confirmation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	private ProgressDialog dialog = null;

	private void showProgress(int index) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
		}
		float a = index;
		float b = sum_upload;
		// The percentage is computed in floats: 1 of 4 gives 0.25 * 100 = 25. With 0 pending, 0/0
		// is NaN and the int cast yields 0.
		int v = (int) ((a / b) * 100.0);

		dialog.setProgress(v);
		dialog.setProgressNumberFormat(index+"/"+sum_upload);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private int sum_upload = 0;
	private void sendFinish(){
		
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so the next round's showProgress builds a fresh dialog.
			dialog = null;
		}
		// An empty list means every path was uploaded, so the result is returned. Otherwise the
		// grid and the count show what is left for another try.
		if(failureList.size()==0){//传完
			Intent intent = new Intent();
			intent.putExtra("successList", successList);
			setResult(1, intent);
			isSuccess = true;
			finish();
		}else{
			mAdapter.setData(failureList);
			tv_count.setText("( "+failureList.size()+" )");
		}
	}
	
	@Override
	public void finish() {
		if (isSuccess) {
			super.finish();
		}else {
			// Without isSuccess, the user is asked first. Choosing index 0 sets the flag and
			// re-enters finish, which then closes.
			BaseActivity.showDialogTwoButtonNotipnew(
					ImageUploadActivity.this,
					"是否放弃当前操作？",
					"确定", "取消", new PopUpWindowCallBack() {

						@Override
						public void select(int index) {
							if (index == 0) {
								isSuccess = true;
								finish();
							}
						}
					});
		}
	}
	
}
