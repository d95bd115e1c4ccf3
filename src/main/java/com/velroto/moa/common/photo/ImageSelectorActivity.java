/*
 * Lets the user pick local JPEG and PNG images from a grid, optionally take a photo, and then
 * either return the chosen paths or upload them and return the results. readOptions fills the
 * options from the launching intent before the grid is built. A background thread queries the
 * media store and hands the path list to the handler, which swaps it in and refreshes the adapter.
 * Taps change selected, and confirm chooses between returning paths and uploading. Upload runs on
 * its own thread, reports progress through message 104 and its end through message 1, and then
 * uploadFinish returns, retries or reports failures.
 */
package com.velroto.moa.common.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.common.photo.utils.StringUtils;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.wms.loan.activity.ImagePagerBigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片选择（ImageSelector 打开）
 * 网格列出本机图片，可选第一格拍照；确定后按模式返回路径或上传后返回 successList
 */
public class ImageSelectorActivity extends BaseActivity {

	/**
	 * Intent extra keys that readOptions reads.
	 */
	public static final String EXTRA_USE_CAMERA = "use_camera";
	public static final String EXTRA_SINGLE = "single";
	public static final String EXTRA_VIEW_IMAGE = "view_image";
	public static final String EXTRA_MAX_COUNT = "max_select_count";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_UPLOAD_URL = "upload_url";
	public static final String EXTRA_RETRY = "retry_failure";

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a return of the retry
	 * screen.
	 */
	private static final int REQUEST_CAMERA = 10;
	private static final int REQUEST_UPLOAD = 11;

	private GridView gv_images;
	private TextView tv_confirm;

	protected boolean useCamera = true;
	protected boolean isSingle = false;
	protected boolean viewImage = true;
	protected int maxCount = 0;// 0 为不限
	protected int mode = ImageSelector.MODE_PATH;
	protected String uploadUrl = ImageSelector.UPLOAD_URL;
	protected boolean retryFailure = true;

	private ArrayList<String> images = new ArrayList<String>();// 本机图片
	private ArrayList<String> selected = new ArrayList<String>();// 已选图片
	private ImageGridAdapter adapter;
	private File cameraFile;// 拍照保存的文件

	/**
	 * Filled by the upload thread and read by uploadFinish after message 1; upload replaces both
	 * lists before each run.
	 */
	private ArrayList<String> failureList = new ArrayList<String>();
	private ArrayList<Map<String, Object>> successList = new ArrayList<Map<String, Object>>();
	private ProgressDialog dialog = null;

	/**
	 * Created without a Looper, so it binds to the thread constructing the activity and runs the
	 * query result, progress and upload-end steps there rather than on the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 图片查询完成
				// Replaces the list object outright; the adapter reads images on every call, so
				// the refresh shows the new list.
				images = (ArrayList<String>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 104:// 上传进度
				showProgress((Integer) msg.obj);
				break;
			case 1:// 上传结束
				uploadFinish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_image_selector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		// 子类共用，直接查找控件
		gv_images = (GridView) findViewById(R.id.gv_images);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		// Options are read before the single-choice check so that isSingle from the intent can
		// force maxCount to one, which then caps toggle and the confirm label.
		readOptions(getIntent());
		if (isSingle) {
			maxCount = 1;
		}
		adapter = new ImageGridAdapter();
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell present, grid position 0 opens the camera and every image
				// sits one position later, so position 3 is images index 2.
				if (useCamera && position == 0) {
					openCamera();
					return;
				}
				int index = useCamera ? position - 1 : position;
				if (viewImage) {
					// 查看大图
					Intent intent = new Intent(ImageSelectorActivity.this, ImagePagerBigActivity.class);
					// A window around the tapped image keeps the intent under the binder limit.
					int from = Math.max(0, index - 500);
					// For example, index 700 of 2000 images gives from 200 and to 1201, so the
					// viewer gets 1001 paths and opens at 500. Near either end the window is cut
					// to the list bounds.
					int to = Math.min(images.size(), index + 501);
					ArrayList<String> viewList = new ArrayList<String>(images.subList(from, to));
					intent.putStringArrayListExtra("path", viewList);
					intent.putExtra("position", index - from);
					startActivity(intent);
				} else {
					// Without the viewer, tapping the image toggles its selection, the same as
					// tapping its check mark.
					toggle(images.get(index));
				}
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When filter returns true the tap is dropped and confirm does not run.
				if (CommonUtils.filter()) {
					return;
				}
				confirm();
			}
		});
		// The label shows a count of zero before images load, since the query finishes later on
		// its own thread.
		showCount();
		loadImages();
	}

	/**
	 * 读取参数（MultiImageSelectorActivity 用自己的参数名）
	 */
	protected void readOptions(Intent intent) {
		useCamera = intent.getBooleanExtra(EXTRA_USE_CAMERA, true);
		isSingle = intent.getBooleanExtra(EXTRA_SINGLE, false);
		viewImage = intent.getBooleanExtra(EXTRA_VIEW_IMAGE, true);
		maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 0);
		mode = intent.getIntExtra(EXTRA_MODE, ImageSelector.MODE_PATH);
		uploadUrl = intent.getStringExtra(EXTRA_UPLOAD_URL);
		retryFailure = intent.getBooleanExtra(EXTRA_RETRY, true);
	}

	/**
	 * 查询本机图片，按时间倒序
	 */
	private void loadImages() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread. Rows come newest first by date added, and a null or
				// empty path is skipped.
				ArrayList<String> list = new ArrayList<String>();
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA},
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png"},
						MediaStore.Images.Media.DATE_ADDED + " desc");
				// A null cursor leaves the list empty, so the grid shows only the camera cell, if
				// it is enabled.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (StringUtils.isNotEmptyString(path)) {
							list.add(path);
						}
					}
					cursor.close();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 选中/取消
	 */
	private void toggle(String path) {
		// Removing needs no limit check. Adding is refused once maxCount entries are chosen, and 0
		// means no limit.
		if (selected.contains(path)) {
			selected.remove(path);
		} else {
			if (maxCount > 0 && selected.size() >= maxCount) {
				showToast_Bottom("最多只能选择" + maxCount + "张图片");
				return;
			}
			selected.add(path);
			// In single mode the first pick confirms at once, returning or uploading without
			// redrawing the grid.
			if (isSingle) {
				confirm();
				return;
			}
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// For example, 2 chosen with maxCount 9 reads 确定(2/9), and with no limit it reads 确定(2).
		if (maxCount > 0) {
			tv_confirm.setText("确定(" + selected.size() + "/" + maxCount + ")");
		} else {
			tv_confirm.setText("确定(" + selected.size() + ")");
		}
	}

	/**
	 * 拍照
	 */
	private void openCamera() {
		// The limit is checked before the camera opens, because onActivityResult adds the photo
		// without checking again.
		if (maxCount > 0 && selected.size() >= maxCount) {
			showToast_Bottom("最多只能选择" + maxCount + "张图片");
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The photo goes to a new timestamped file in the app's own pictures directory, which the
		// camera writes through the Uri from getUriForFile with write permission granted.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getUriForFile(this, cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 确定：模式2返回路径，模式1上传
	 */
	private void confirm() {
		// An empty selection never leaves the screen; it only shows a hint.
		if (selected.size() == 0) {
			showToast_Bottom("请选择图片");
			return;
		}
		if (mode == ImageSelector.MODE_UPLOAD) {
			upload();
		} else {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(ImageSelector.SELECT_RESULT, selected);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 逐张上传，成功的放入 successList，失败的放入 failureList
	 */
	private void upload() {
		// The worker uploads a copy of selected, and both result lists are replaced, so every run
		// starts from empty results.
		final ArrayList<String> pending = new ArrayList<String>(selected);
		successList = new ArrayList<Map<String, Object>>();
		failureList = new ArrayList<String>();
		// Shows the dialog at 0 before the thread starts; its maximum is taken from
		// selected.size() when the dialog is created.
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < pending.size(); i++) {
					String path = pending.get(i);
					String result = null;
					try {
						// An exception is swallowed here and leaves result null for the check
						// below, where any reply whose ret_code is not "000" counts as a failure.
						result = HttpUtil.uploadFile(uploadUrl, new File(path), "image/jpeg");
					} catch (Exception e) {
					}
					Map<String, Object> map = CommonUtils.handleMsg(result, Map.class);
					if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
						HashMap<String, Object> map_ = new HashMap<String, Object>();
						// Each success keeps the local path and the server's ret_data value side
						// by side.
						map_.put("file_address", path);
						map_.put("pic_address", CommonUtils.getO(map, "ret_data"));
						successList.add(map_);
					} else {
						failureList.add(path);
					}
					Message msg = new Message();
					msg.what = 104;
					// Progress counts finished files from 1 to pending.size(), whether each one
					// succeeded or failed.
					msg.obj = i + 1;
					handler.sendMessage(msg);
				}
				// Sent after the loop, so uploadFinish sees the complete lists.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void showProgress(int index) {
		// Created once per run and reused for each progress message. uploadFinish clears it, so
		// the next run builds it again with the current count.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage("正在上传图片");
			dialog.setMax(selected.size());
		}
		dialog.setProgress(index);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void uploadFinish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// With no failures, every success is returned. Otherwise retryFailure chooses between the
		// retry screen, which gets both lists, and a toast followed by returning only the
		// successes.
		if (failureList.size() == 0) {
			returnSuccess(successList);
		} else if (retryFailure) {
			// 有失败的进入重传界面
			Intent intent = new Intent(this, ImageUploadActivity.class);
			intent.putStringArrayListExtra("failureList", failureList);
			intent.putExtra("successList", successList);
			startActivityForResult(intent, REQUEST_UPLOAD);
		} else {
			showToast_Bottom(failureList.size() + "张图片上传失败");
			returnSuccess(successList);
		}
	}

	private void returnSuccess(ArrayList<Map<String, Object>> list) {
		Intent intent = new Intent();
		intent.putExtra(ImageSelector.SUCCESS_LIST, list);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// A cancelled capture leaves selected unchanged. A taken photo is added and confirm
			// runs at once, together with any earlier choices.
			if (resultCode == RESULT_OK && cameraFile != null) {
				// 拍好的照片直接加入并确定
				selected.add(cameraFile.getAbsolutePath());
				confirm();
			}
		} else if (requestCode == REQUEST_UPLOAD) {
			// 重传界面以 1 返回 successList，放弃则什么都不返回
			if (resultCode == 1 && data != null) {
				returnSuccess((ArrayList<Map<String, Object>>) data.getSerializableExtra("successList"));
			} else {
				finish();
			}
		}
	}

	/**
	 * 图片网格，useCamera 时第一格为拍照
	 */
	private class ImageGridAdapter extends BaseAdapter {
		/**
		 * Cells are square at a third of the screen width; for example, 1080 pixels gives 360 by
		 * 360.
		 */
		private final int width = CommonUtils.getScreenWidth(ImageSelectorActivity.this) / 3;

		@Override
		public int getCount() {
			return images.size() + (useCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.item_image_selector, parent, false);
				convertView.setLayoutParams(new GridView.LayoutParams(width, width));
			}
			// Recycled cells keep their size, but both image views are looked up again on every
			// call rather than cached.
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			if (useCamera && position == 0) {
				iv_image.setImageResource(R.drawable.icon_camera);
				// The camera cell hides the check mark. Image cells set it visible again because a
				// recycled view may have been the camera cell.
				iv_select.setVisibility(View.GONE);
				return convertView;
			}
			final String path = images.get(useCamera ? position - 1 : position);
			MyImageLoaderManager.getInstance(ImageSelectorActivity.this).loadDisplayImage("file://" + path, iv_image);
			iv_select.setVisibility(View.VISIBLE);
			iv_select.setImageResource(selected.contains(path) ? R.drawable.cb_bg_enable_check : R.drawable.cb_bg_enable_uncheck);
			iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(path);
				}
			});
			return convertView;
		}
	}
}
