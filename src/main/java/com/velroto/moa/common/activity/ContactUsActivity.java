/*
 * Shows the app name and a version string built as "V" + version name + "." + version code. For
 * example, name 2.1 and code 15 give "V2.1.15". The layout comes from getContentViewId.
 */
package com.velroto.moa.common.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;

/**
 * 关于我们
 */
public class ContactUsActivity extends BaseActivity {

	// 应用名称
	@BindView(id = R.id.tv_app_name)
	private TextView tv_app_name;

	// 版本号
	@BindView(id = R.id.tv_version)
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于我们");
		tv_app_name.setText(CommonUtils.getAppName(this));
		tv_version.setText("V" + CommonUtils.getVersionName() + "." + CommonUtils.getVersionCode());
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_contact_us;
	}
}
