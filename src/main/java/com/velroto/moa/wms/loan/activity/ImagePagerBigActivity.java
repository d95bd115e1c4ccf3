/*
 * Reuses ImagePagerActivity for local files by reading plain file paths from the "path" extra.
 */
package com.velroto.moa.wms.loan.activity;

import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 本地图片查看（左右滑动，可缩放）
 * 参数：path 本地路径 ArrayList<String>，position 打开第几张
 */
public class ImagePagerBigActivity extends ImagePagerActivity {

	@Override
	protected void readExtras() {
		ArrayList<String> path = getIntent().getStringArrayListExtra("path");
		urls = new ArrayList<String>();
		for (int i = 0; i < path.size(); i++) {
			urls.add("file://" + path.get(i));
		}
		index = getIntent().getIntExtra("position", 0);
	}
}
