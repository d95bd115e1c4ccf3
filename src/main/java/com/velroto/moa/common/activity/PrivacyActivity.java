/*
 * Shows the privacy policy page in a CustomWebView added at full size into ll_privacy.
 */
package com.velroto.moa.common.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.CustomWebView;

public class PrivacyActivity extends BaseActivity {

	private CustomWebView mCustomWebView;
	@BindView(id = R.id.ll_privacy)
	private LinearLayout ll_privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("隐私政策");
		initWebView();
	}

	private void initWebView() {
		mCustomWebView = new CustomWebView(this);
		// The page address is HttpUtil.SERVER_NAME followed by a fixed resource path, so it
		// follows whichever server the app is set to use.
		mCustomWebView.loadUrl(HttpUtil.SERVER_NAME + "/resources/html/zx_moa_private.html");
		mCustomWebView.setFocusable(true);
	    // Focus in touch mode lets form fields in the page receive keyboard input.
	    mCustomWebView.setFocusableInTouchMode(true);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_privacy.addView(mCustomWebView, param);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_privacy;
	}
}
