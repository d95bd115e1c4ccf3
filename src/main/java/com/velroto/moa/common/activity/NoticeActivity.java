/*
 * Shows a notice page in a CustomWebView, loading the URL from the "url" intent extra and clearing
 * that notice's show flag in MySharedPreferences. When the web view's long-click callback passes a
 * URL, a background task downloads that image, writes it as a JPEG and tries to read a QR code
 * from it, while a dialog with a save option opens at once. If a code is found, the handler adds a
 * second dialog item that opens the decoded text as a URI. The fields result, isQR, sName, file
 * and hdAlertDialog are shared by the task, the handler and the dialog callbacks.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velroto.moa.R;
import com.velroto.moa.util.AcquisitionDeviceInfoUtil;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.RGBLuminanceSource;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.widget.CustomWebView;
import com.velroto.moa.util.widget.HDAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * 公告类.
 * 
 */

public class NoticeActivity extends BaseActivity {

	private CustomWebView mCustomWebView;
	@BindView(id = R.id.ll_web_view)
	private LinearLayout ll_web_view;
	/**
	 * Last decoded QR code, written by decodeImage on the background thread and read by goIntent.
	 */
	private com.google.zxing.Result result;
	private boolean isQR;
	/**
	 * Dialog item labels; their positions match the switch in showDialog, so index 1 exists only
	 * after a code is found.
	 */
	private String[] sName;
	private HDAlertDialog hdAlertDialog;
	/**
	 * Last image written by saveMyBitMap; saveImageToGallery does nothing while it is still null.
	 */
	private File file;
	private String url;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only a successful decode appends the second item; otherwise the dialog is only
				// refreshed and keeps its single save item.
				if(isQR){
					sName = addDataToArray(sName, "识别图中二维码");
					hdAlertDialog.setAdapterAction(sName);
				}
				hdAlertDialog.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("公告");
		initWebView();
	}

	private void initWebView() {
		String url = getIntent().getStringExtra("url");
		MySharedPreferences.getInstance(this).setIsNeedShowNoticeFlag(false, url);
		mCustomWebView = new CustomWebView(this, new CustomWebView.LongClickCallBack() {

			@Override
			public void onLongClickCallBack(String url) {
				//开启新的线程做二维码识别
				new MyAsyncTask().execute(url);
				// 显示保存图片的对话框
				showDialog();
			}
		});
		mCustomWebView.loadUrl(url);
		mCustomWebView.setFocusable(true);
		mCustomWebView.setFocusableInTouchMode(true);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_web_view.addView(mCustomWebView, param);
	}
	
	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history and only leaves the activity when there
		// is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mCustomWebView.canGoBack()) {
			mCustomWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.notice_webview;
	}
	
	public class MyAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... parms) {
			// The boolean result is ignored; the outcome reaches onPostExecute through the isQR
			// and result fields.
			decodeImage(parms[0]);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(isQR){
				handler.sendEmptyMessage(0);
			}
		}
			
		
	}
	/**
	 * 根据图片的url路径识别其中的二维码
	 * 
	 * @param url
	 * @return
	 */
	private boolean decodeImage(String url) {
		Bitmap sourceBitmap = getBitmap(url);
		// A failed download yields a null bitmap, which skips decoding and leaves isQR false.
		result = sourceBitmap == null ? null : handleQRCodeFormBitmap(sourceBitmap);
		if(result==null){
			isQR = false;
		}else{
			isQR = true;
		}
		return isQR;
	}
	public Bitmap getBitmap(String url){
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			try {
				// The connect timeout is 5000 ms; only HTTP 200 is decoded, and any other code or
				// any exception returns null.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);// 把流转化为Bitmap图片
						// Every download is saved under the same name "code", so each long-click
						// overwrites the previous file.
						saveMyBitMap(bitmap,"code");
						return bitmap;
					} finally {
						inputStream.close();
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * 二维码识别
	 * 
	 * @param sourceBitmap
	 * @return
	 */
	public com.google.zxing.Result handleQRCodeFormBitmap(Bitmap sourceBitmap) {
		// 解码的参数
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET,"utf-8");
		hints.put(DecodeHintType.TRY_HARDER, "true");
		// TRY_HARDER asks ZXing to spend more time searching, and PURE_BARCODE tells it the image
		// holds only the code.
		hints.put(DecodeHintType.PURE_BARCODE, "true");
		// 开始对图像资源解码
		com.google.zxing.Result rawResult = null;
		RGBLuminanceSource source = new RGBLuminanceSource(sourceBitmap);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			// Not-found, checksum and format errors are caught and printed, and the method then
			// returns null.
			rawResult = reader.decode(bitmap, hints);
			return rawResult;
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
		//长按图片，弹出dialog提示框
		private void showDialog() {
			// Each long-click builds a fresh dialog and resets the labels to the single save item.
			sName = new String[] { "保存到手机"};
			hdAlertDialog = new HDAlertDialog(this);
			hdAlertDialog.setAdapterAction(sName);
			hdAlertDialog.setClicklistener(new HDAlertDialog.ClickListenerInterface() {
				@Override
				public void onItemListViewClick(int i, Map<String, Object> map) {
					switch (i) {
						case 0:
							saveImageToGallery(NoticeActivity.this);
							break;
						case 1:
							goIntent();
							break;
						default:
							break;
					}
				};
			});
		}
		//长按图片，通过应用发送图片
		private void sendToFriends() {
			Intent intent = new Intent(Intent.ACTION_SEND);  
		    Uri uri = Uri.parse(file.getAbsolutePath());  
		    intent.setType("image/*");  
		    intent.putExtra(Intent.EXTRA_STREAM, uri);  
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        startActivity(Intent.createChooser(intent, getTitle()));  
						
		}
		/*** 
	     * 保存位图到本地 
	     * @param bitmap 
	     * @param picturename  文件名 
	     * @return void 
	     */  
			public  void saveMyBitMap(Bitmap bitmap,String picturename) {  
				// File path is the external storage root, then /MOA/, then the given name with
				// .jpg.
				file = new File(Environment.getExternalStorageDirectory()+"/MOA/"+picturename+".jpg");  
				FileOutputStream fOut = null;
			
				try {  
					fOut = new FileOutputStream(file);  
					
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				}  
				// JPEG at quality 100, written into the stream opened above.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
				try {
					try {
						fOut.flush();
					} finally {
						fOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
					
			} 
	
	    //保存图片到图库  
		public void saveImageToGallery(Context context) {  
			if (file == null) {
				return;
			}
			try {  
				// Inserts the file into the MediaStore image collection; FileNotFoundException is
				// caught, which also skips the toast below.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),  
						file.getAbsolutePath(), file.getName(), null);  
				//按系统版本（SDK 19 即 4.4）区分通知图库的方式
				int deviceId = AcquisitionDeviceInfoUtil.getDeviceSDK();
				// On SDK 19 and above the file is scanned first and the resulting URI is
				// broadcast; below 19 a scan broadcast is sent with the URI from
				// CommonUtils.getUriForFile.
				if(deviceId>=19){
					MediaScannerConnection.scanFile(this, new String[] {file.getAbsolutePath()}, null,  
							new MediaScannerConnection.OnScanCompletedListener() {  

								@Override  
								public void onScanCompleted(String path, Uri uri) {  
									Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
									intent.setData(uri);  
									context.sendBroadcast(intent);  
								}  
							});
				}else{
					
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								CommonUtils.getUriForFile(context, file))); 
				}
			
			ToastUtils.getInstance(context).showLongToast("二维码已保存到:"+file.getAbsolutePath());
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			}  
			
		}  
		public void goIntent(){
			// ZXing's Result.toString returns the decoded text, which is parsed as a URI to open.
			String str =result.toString();
			Uri uri = Uri.parse(str);
			Intent i = new Intent(Intent.ACTION_VIEW,uri);
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// When no app can handle the URI, the decoded text is shown as a toast instead.
				ToastUtils.getInstance(this).showLongToast(str);
			}
		}
		public String[] addDataToArray(String[] array,String data){
			// Copies into an array one slot longer and fills the last slot; for example, ["保存到手机"]
			// plus "识别图中二维码" gives a two-element array.
			String[] newString = Arrays.copyOf(array, array.length + 1);
			newString[newString.length - 1] = data;
			return newString;
		}
}
