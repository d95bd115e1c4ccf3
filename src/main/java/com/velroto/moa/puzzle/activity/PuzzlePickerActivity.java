/*
 * Lets the user pick up to nine of the photos returned by PicCursorUtil from a grid, keeping them
 * in the order they were tapped, then starts PuzzleActivity with a copy of that ordered list and
 * waits for its result. The grid adapter reads the shared photos and selected lists, so every
 * change to the selection is followed by notifyDataSetChanged and a refresh of the counter on the
 * finish button. When PuzzleActivity returns the back-home code, this screen closes as well.
 */
package com.velroto.moa.puzzle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velroto.moa.R;
import com.velroto.moa.puzzle.entity.ImageBean;
import com.velroto.moa.puzzle.until.PicCursorUtil;
import com.velroto.moa.puzzle.view.PicItem;
import com.velroto.moa.util.DisplayUtils;
import com.velroto.moa.util.android.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图选图：从相册中按点选顺序选 1~9 张图片，完成后带 "pics"（ArrayList<ImageBean>）打开 PuzzleActivity。
 */
public class PuzzlePickerActivity extends BaseActivity {

	private static final int MAX_COUNT = 9;// 最多可选张数
	private static final int REQUEST_PUZZLE = 1;
	/**
	 * PuzzleActivity 选“返回首页”时的 resultCode
	 */
	private static final int RESULT_BACK_HOME = 8;

	private GridView ppk_grid;
	private TextView ppk_tv_ok;
	private TextView ppk_tv_empty;

	private List<ImageBean> photos = new ArrayList<ImageBean>();// 相册全部图片（新的在前）
	private ArrayList<ImageBean> selected = new ArrayList<ImageBean>();// 已选图片，按点选顺序
	private PicAdapter adapter;
	/**
	 * 本地缩略图只做内存缓存，不把相册原图复制进磁盘缓存
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	protected int getContentViewId() {
		return R.layout.pt_activity_puzzle_picker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ppk_grid = (GridView) findViewById(R.id.ppk_grid);
		ppk_tv_ok = (TextView) findViewById(R.id.ppk_tv_ok);
		ppk_tv_empty = (TextView) findViewById(R.id.ppk_tv_empty);

		// With no photos the grid is hidden and the empty message is shown; the adapter is still
		// attached and reports zero items.
		photos = PicCursorUtil.getAllPhotos(this, 0);
		if (photos.size() == 0) {
			ppk_grid.setVisibility(View.GONE);
			ppk_tv_empty.setVisibility(View.VISIBLE);
		}
		adapter = new PicAdapter();
		ppk_grid.setAdapter(adapter);
		ppk_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBean bean = photos.get(position);
				// Tapping a selected photo removes it, and later picks shift down but keep their
				// tap order. contains and remove compare ImageBean by identity because it does not
				// override equals; this works because both lists hold the same instances taken
				// from photos.
				if (selected.contains(bean)) {
					selected.remove(bean);
				} else if (selected.size() >= MAX_COUNT) {
					showToast_Bottom("最多选择" + MAX_COUNT + "张图片");
					return;
				} else {
					selected.add(bean);
				}
				adapter.notifyDataSetChanged();
				refreshOk();
			}
		});
		ppk_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.size() == 0) {
					showToast_Bottom("请选择图片");
					return;
				}
				Intent intent = new Intent(PuzzlePickerActivity.this, PuzzleActivity.class);
				// ImageBean is Serializable, so the copied ArrayList can travel as a serializable
				// extra.
				intent.putExtra("pics", new ArrayList<ImageBean>(selected));
				startActivityForResult(intent, REQUEST_PUZZLE);
			}
		});
		// Sets the initial counter text, for example 完成(0/9), before any tap.
		refreshOk();
	}

	private void refreshOk() {
		ppk_tv_ok.setText("完成(" + selected.size() + "/" + MAX_COUNT + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拼图成功后选“返回首页”：选图页也一起关闭
		if (requestCode == REQUEST_PUZZLE && resultCode == RESULT_BACK_HOME) {
			// Only this request with result code 8 closes the picker; any other result, including
			// a plain back, leaves it open with the picks intact.
			finish();
		}
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell gets a 20dp check mark pinned to its top-right corner with 8dp margins,
			// converted to pixels for the screen density; the holder is stored as the cell's tag
			// for reuse.
			if (convertView == null) {
				PicItem item = new PicItem(PuzzlePickerActivity.this);
				holder = new ViewHolder();
				holder.image = item.getmImageView();
				// 右上角勾选标记
				holder.check = new ImageView(PuzzlePickerActivity.this);
				int size = DisplayUtils.dip2px(PuzzlePickerActivity.this, 20);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				int margin = DisplayUtils.dip2px(PuzzlePickerActivity.this, 8);
				lp.setMargins(0, margin, margin, 0);
				item.addView(holder.check, lp);
				item.setTag(holder);
				convertView = item;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageBean bean = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + bean.getPath(), holder.image, options);
			holder.check.setImageResource(selected.contains(bean) ? R.drawable.cb_bg_enable_check : R.drawable.cb_bg_enable_uncheck);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		ImageView check;
	}
}
