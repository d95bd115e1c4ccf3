/*
 * Shows the service agreement page. The web view is created in code, loads a page path under
 * HttpUtil.SERVER_NAME and is added to ll_wv_service. onCreate sets the title before building the
 * view.
 */
package com.velroto.moa.common.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.CustomWebView;

/**
 * @describe 服务协议页面
 */

public class ServiceActivity extends BaseActivity {

	@BindView(id = R.id.ll_wv_service)
	private LinearLayout ll_wv_service;
	
	private CustomWebView mCustomWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("服务协议");
		initWebView();
	}
	
	
	/**
	 * 加载webView
	 */
	private void initWebView() {
		
		mCustomWebView = new CustomWebView(this);
		mCustomWebView.loadUrl(HttpUtil.SERVER_NAME + "/resources/html/zx-service.html");
		// Being focusable in touch mode lets fields inside the page take focus and input.
		mCustomWebView.setFocusable(true);
		mCustomWebView.setFocusableInTouchMode(true);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		// MATCH_PARENT on both sides makes the web view fill the whole container.
		ll_wv_service.addView(mCustomWebView,params);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_service;
	}
	
}
