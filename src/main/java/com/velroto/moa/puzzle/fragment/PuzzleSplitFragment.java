/*
 * Joins the pictures passed in the host activity's intent into one tall bitmap and shows it in an
 * image view. onActivityCreated scales each picture to the screen width, gives the array to
 * JointBitmapView.newBitmap and keeps the result in bt. It then sizes the image view to match and
 * sets a possibly halved copy as its background. savePuzzle later saves bt itself, so it relies on
 * onActivityCreated having run first.
 */
package com.velroto.moa.puzzle.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES10;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velroto.moa.R;
import com.velroto.moa.puzzle.entity.DonwloadSaveImg;
import com.velroto.moa.puzzle.entity.ImageBean;
import com.velroto.moa.puzzle.view.JointBitmapView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;

import java.util.List;

@SuppressLint("NewApi") public class PuzzleSplitFragment extends Fragment {
	private int CanUseSize;
	private List<ImageBean> pics;
	private ImageView fps_im;
	Bitmap bt;
	private Bitmap[] bit;
	public static View view;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_puzzle_split, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// The static view may still be attached to the container of an earlier instance, and a
		// view can have only one parent, so it is detached before being returned.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fps_im = (ImageView) getActivity().findViewById(R.id.fps_im);

		int[] temp = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, temp, 0);
		int maxSize = new Canvas().getMaximumBitmapHeight();
		// This is the limit used by compressScaleBitmap: a quarter of the canvas's maximum bitmap
		// height, checked against both width and height.
		CanUseSize = maxSize / 4;

		pics = (List<ImageBean>) getActivity().getIntent().getSerializableExtra("pics");
		bit = new Bitmap[pics.size()];
		try {
			for (int i = 0; i < pics.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(pics.get(i).path, options);
				int max = options.outWidth;
				int may = options.outHeight;

				// scale every picture to the screen width, keeping its aspect ratio
				int max2 = CommonUtils.getScreenWidth(getContext());
				// The height stays in proportion. For example, a 2000x3000 picture on a 1080-wide
				// screen gives 1080*3000/2000 = 1620, so both scale factors are 0.54.
				int may2 = max2 * may / max;
				Matrix m = new Matrix();
				m.postScale((float) max2 / max, (float) may2 / may);
				bit[i] = Bitmap.createBitmap(bitmap, 0, 0, max, may, m, true);
			}
			bt = JointBitmapView.newBitmap(bit);
			Log.i("puzzle", "压缩前图片的大小" + bt.getByteCount() / 1024 / 1024 + "M" + "宽度为" + bt.getWidth() + "高度为" + bt.getHeight());
		} catch (Exception e) {
			Log.e("puzzle", "内存异常：" + e);
			return;
		}

		LinearLayout.LayoutParams fps_im_params = (LinearLayout.LayoutParams) fps_im.getLayoutParams();
		fps_im_params.width = CommonUtils.getScreenWidth(getContext());
		fps_im_params.height = CommonUtils.getScreenWidth(getContext()) * bt.getHeight() / bt.getWidth();
		fps_im.setLayoutParams(fps_im_params);
		fps_im.setBackground(new BitmapDrawable(compressScaleBitmap(bt)));
	}

	/**
	 * Returns the same bitmap when both sides fit within CanUseSize. Otherwise it makes a single
	 * copy at half width and height, however far over the limit it is; for example, 1080x9000 with
	 * a limit of 2048 becomes 540x4500.
	 */
	private Bitmap compressScaleBitmap(Bitmap bitmap) {
		Bitmap temp = bitmap;

		if (temp.getWidth() > CanUseSize || temp.getHeight() > CanUseSize) {
			temp = Bitmap.createScaledBitmap(bitmap, temp.getWidth() / 2, temp.getHeight() / 2, true);
		} else {
			return temp;
		}
		Log.i("puzzle", "压缩后图片的大小" + temp.getByteCount() / 1024 / 1024 + "M" + "宽度为" + temp.getWidth() + "高度为" + temp.getHeight());
		return temp;
	}

	/**
	 * Saves the full-size joined bitmap, not the halved copy shown on screen. The saver's code 100
	 * becomes 0 and 200 becomes 1 for pb; any other code is not forwarded.
	 */
	public void savePuzzle(final PopUpWindowCallBack pb) {
		DonwloadSaveImg.donwloadImg(getActivity(), bt, new PopUpWindowCallBack() {
			@Override
			public void select(int type) {
				if (type == 100) {
					pb.select(0);
				} else if (type == 200) {
					pb.select(1);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
