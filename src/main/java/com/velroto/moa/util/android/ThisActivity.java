/*
 * Exercises the BaseActivity helpers and several utilities on one screen. onCreate sends a
 * background login post, sets the title, a two-button dialog, a progress dialog and two toasts. It
 * also wires a header button, a five-item popup, voice-record buttons, an image picker and an
 * upload button. The picker returns through onActivityResult with request code 1 and stores the
 * paths in file_path, which the upload button reads. The lifecycle overrides only log.
 */
package com.velroto.moa.util.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.ImageSelect.MultiImageSelectorActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TestActivity
 */
public class ThisActivity extends BaseActivity {

	@BindView(id=R.id.startRecord)
	private Button startRecord;

		@BindView(id=R.id.finishRecord)
		private Button finishRecord;

	@BindView(id=R.id.choose_image)
	private Button choose_image;

	@BindView(id=R.id.image_view_id)
	private ImageView image_view_id;

	@BindView(id=R.id.upload_image)
	private Button upload_image;

	/**
	 * The popup's anchor layout and the text view that opens it.
	 */
	RelativeLayout layout;
	TextView textView;
	/**
	 * Popup options "请选择0" through "请选择4", filled in onCreate.
	 */
	List<String> s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("11111", "==============");

		// 测试网络请求
		Map<String, Object> map = new HashMap<>();
		map.put("username",
				"YOUR_USERNAME");
		map.put("password",
				"YOUR_PASSWORD");
		// syncPostMsg is the blocking variant, so it runs on a new thread; its success callback
		// does nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.syncPostMsg("login.do", ThisActivity.this, map,new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {

					}
				});
			}
		}).start();

		setTitle("这是一个activity");
		// The dialog's select callback is empty, so choosing a button has no further effect here.
		setDialogTwoButton("提示", "请确认是否提交单据", new PopUpWindowCallBack() {
			@Override
			public void select(int position) {
			}
		}, "确定");
		setProgressDialog("message");
		showToast_Center(R.drawable.ac0,"文字提示信息");
		showToast_Bottom("文字信息");

		TextView headMessage = (TextView) findViewById(R.id.head_image);
		headMessage.setText("编辑");
		headMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToast_Bottom("点击了顶部标题栏 编辑按钮");
				
			}
		});

		s = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			s.add("请选择" + i);
		layout = (RelativeLayout) findViewById(R.id.this_linearlayout);
		textView = (TextView) findViewById(R.id.this_linearlayout_text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the popup of s anchored on layout; CallBack toasts the chosen position.
				setPopupWindow(s, layout, textView, new CallBack(), null);
			}

		});

		// One helper is shared by both buttons, so finishRecord acts on the recorder that
		// startRecording began.
		final RecordVoiceHelper helper = new RecordVoiceHelper(this);

		startRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helper.startRecording();
			}
		});
		finishRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						helper.finishRecord();
				}
		});

		choose_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Allows up to 9 images with count mode 1. Request code 1 matches the case in
				// onActivityResult.
				Intent intent = new Intent(ThisActivity.this,MultiImageSelectorActivity.class);
				intent.putExtra("show_camera","show_camera");
				intent.putExtra("max_select_count",9);
				intent.putExtra("select_count_mode",1);
				startActivityForResult(intent,1);
			}
		});

		upload_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The returned size is not used.
				FileCacheUtil.getAvailableExternalMemorySize();
				Log.d("thisactivity","+++++++");
				if (file_path == null || file_path.isEmpty()) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Only the first selected file is uploaded, off the main thread. The click
						// returns above when no image has been picked; file_path is set in
						// onActivityResult.
						FileCacheUtil.uploadFile("moa/uploadFile.do",new File(file_path.get(0)),"image/jpeg");
					}
				}).start();
			}
		});
	}

	/**
	 * Null until the picker returns RESULT_OK; holds the selected paths in the picker's order.
	 */
	private ArrayList<String> file_path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1 :
				// Only a successful pick replaces the paths; the first one is shown as a preview
				// through a file Uri.
				if(resultCode == RESULT_OK) {
					file_path = data.getStringArrayListExtra("select_result");
					Uri url = Uri.fromFile(new File(file_path.get(0)));
					image_view_id.setImageURI(url);
				}
		}
	}

	/**
	 * Popup callback that shows the selected index in a toast.
	 */
	class CallBack implements PopUpWindowCallBack {
		@Override
		public void select(int position) {
			Toast.makeText(ThisActivity.this, "你选择了" + position, 500).show();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.text_this;
	}


		/**
		 * These lifecycle overrides only log under the tag "xxxx" after calling super.
		 */
		@Override
		protected void onResume() {
				super.onResume();
				Log.d("xxxx","onResume");
		}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("xxxx","onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("xxxx","onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("xxxx","onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("xxxx","onRestart");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("xxxx","onSaveInstanceState");
	}
}
