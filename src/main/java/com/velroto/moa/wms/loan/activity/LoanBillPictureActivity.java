/*
 * Shows every photo URL received in the "URLs" extra as a grid whose cells are a quarter of the
 * screen wide. Tapping a cell opens ImagePagerActivity with the whole list and the tapped index.
 * GetMeasured is a separate static helper that measures a GridView with no size limits.
 */
package com.velroto.moa.wms.loan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;
import com.velroto.moa.wms.loan.bean.ImageDemo.NoScrollGridAdapter;
import com.velroto.moa.wms.loan.bean.ImageDemo.NoScrollGridView;

import java.util.ArrayList;

public class LoanBillPictureActivity extends BaseActivity {
	@BindView(id = R.id.gridview)
	private NoScrollGridView gridview;
	@BindView(id = R.id.zanwu)
	private TextView zanwu;

	private ArrayList<String> imageUrls = null;
	private int width = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.wms_activity_loanbill_picture;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("贷款图片详情");
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // Each column is a quarter of the screen width minus 10 px. For example, a 1080 px wide
        // screen gives 260.
        int width1 = wm.getDefaultDisplay().getWidth();
        //WindowManager的Item宽度
        width = width1/4-10;
        Log.i("Windows的Item宽度：" , ""+width);
        gridview.setColumnWidth(width);
        imageUrls = getIntent().getStringArrayListExtra("URLs");
        setGridView();
    }
	
	private void setGridView() {
		// A missing or empty extra hides the grid and shows the zanwu text.
		if (imageUrls == null || imageUrls.size() == 0) {
			gridview.setVisibility(View.GONE);
			zanwu.setVisibility(View.VISIBLE);
		} else {
			zanwu.setVisibility(View.GONE);
			gridview.setAdapter(new NoScrollGridAdapter(LoanBillPictureActivity.this, imageUrls, width));
		}

		// The listener is attached in both branches, including when the grid is hidden.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, imageUrls);
			}
		});
	}

	
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The full URL list and the tapped position are passed, so the pager opens at that image.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		this.startActivity(intent);
	}
	
	/**
	 * 
	 * num 为 0 返回控件测量高度，否则返回测量宽度
	 */
	@SuppressWarnings("deprecation")
	public static int GetMeasured(final GridView rootView, final int num) {
		// 没有限制宽高的Measurable
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Both specs are UNSPECIFIED with size 0, so the view measures itself at its own preferred
		// size.
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 进行一次测量
		rootView.measure(w, h);
		// 获取高度
		int height = rootView.getMeasuredHeight();
		// 获取宽度
		int width = rootView.getMeasuredWidth();
		// Any non-zero num returns the width.
		if (num == 0) {
			return height; // 返回测量高度
		} else {
			return width; // 返回测量宽度
		}
	}
}
