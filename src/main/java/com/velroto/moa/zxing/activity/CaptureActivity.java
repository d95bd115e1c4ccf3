/*
 * Runs a scan loop over camera preview frames. onResume opens the camera at once if the surface
 * already exists, otherwise surfaceCreated does. Opening starts the preview and asks for one
 * frame. Each frame is decoded on a new thread, which posts 0 to the handler to ask for the next
 * frame, or 1 with the text to return it as the result and finish. camera and hasSurface are
 * shared by these callbacks, and onPause closes the camera; a 0 that arrives after that finds
 * camera null and the loop stops.
 */
package com.velroto.moa.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;

import java.util.List;

/**
 * 扫一扫：相机预览逐帧识别二维码/条形码，识别到后以 RESULT_OK 返回 "codedContent"
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview_view;
	private Camera camera;
	private boolean hasSurface = false;

	/**
	 * Created with the activity on the main thread, so decode results posted from worker threads
	 * are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 未识别，取下一帧
				requestFrame();
				break;
			case 1:// 识别成功
				Intent intent = new Intent();
				intent.putExtra("codedContent", (String) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_capture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		// On a resume where the surface survived the pause, there is no new surfaceCreated call,
		// so the camera is opened here.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera is released in onPause.
		hasSurface = false;
	}

	/**
	 * 打开后置相机并开始预览
	 */
	private void openCamera(SurfaceHolder holder) {
		// The guard keeps a second open from happening while a camera is held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the device lists it; otherwise the default focus
			// mode is kept.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);// 竖屏
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot callbacks mean at most one frame is decoded at a time; each new frame is
			// asked for only after the last decode fails.
			requestFrame();
		} catch (Exception e) {
			// Any failure, such as a refused permission, releases whatever was opened and ends the
			// activity.
			closeCamera();
			showToast_Bottom("无法打开相机，请检查相机权限");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 取一帧预览
	 */
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// Decoding runs off the main thread; the frame array is captured per frame.
		new Thread() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				if (text != null) {
					handler.obtainMessage(1, text).sendToTarget();
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 识别一帧预览数据（NV21，只用亮度部分）
	 * 先按原方向识别，不成再转 90 度（竖屏时相机画面是横的，条形码要转过来）
	 *
	 * @return 识别出的文字，没有则为 null
	 */
	public String decode(byte[] data, int width, int height) {
		String text = decodeLuminance(data, width, height);
		if (text == null) {
			// Only the first width*height bytes, the luminance plane, are rotated.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates clockwise: pixel (x, y) goes to row x, column height-1-y of an image
					// height wide. With width 4 and height 2, (0,0) lands at index 1 and (3,1) at
					// index 6.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			// Width and height are swapped to match the rotated image.
			text = decodeLuminance(rotated, height, width);
		}
		return text;
	}

	private String decodeLuminance(byte[] data, int width, int height) {
		// Uses the whole frame as the crop, without a horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A new reader on each call; a ReaderException means nothing was found and yields
			// null.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
