/*
 * Opens a server page in a WebView, taking the path from the "menu_url" intent extra and prefixing
 * it with HttpUtil.SERVER_NAME. The cookie string stored in MySharedPreferences is written into
 * the WebView cookie store for that URL before the page loads. JavaScript is enabled, and the
 * activity itself is exposed to the page as "android". The progress bar tracks loading, JavaScript
 * alerts appear as native dialogs, back walks the web history, and the WebView is destroyed with
 * the activity.
 */
package com.velroto.moa.common.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velroto.moa.R;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.http.PersistentCookieStore;

public class RealTimeMonitormingActivity extends BaseActivity {
	@BindView(id=R.id.artm_wv)
	private WebView webView;
	@BindView(id=R.id.artm_progressbar)
	private ProgressBar progressBar;
	/**
	 * Only a path when read from the intent; onCreate prefixes it with the server name to form the
	 * full address.
	 */
	private String menu_url = "";
	private String Cookie = "";
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_real_time_monitorming;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("债权实时监控");
		menu_url=HttpUtil.SERVER_NAME+getIntent().getStringExtra("menu_url");
		new PersistentCookieStore(this);
		// Stored cookie string applied to the page's URL in initView.
		Cookie = MySharedPreferences.getInstance(this).getCookie();
		
		this.initView();
	}
	
	private void initView(){
		//设置cookie
		CookieSyncManager.createInstance(this);//设置cookie
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		// The cookie is set and synced before loadUrl so that the first page request already
		// carries it.
		cm.setCookie(menu_url, Cookie);//如果有多个cookie，可以多次设置 
		CookieSyncManager.getInstance().sync();
		
		webView.loadUrl(menu_url);
		
		//要和js交互首先需要一个java对象,这里的android就是要映射到java代码的一个名称。
		webView.addJavascriptInterface(this, "android");
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		//获取webView-setting对象
		WebSettings  settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);//js是否可用(很重要)
		settings.setDefaultTextEncodingName("utf-8");//设置页面编码格式
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
		settings.setSupportZoom(true);  //  支持缩放
		settings.setBuiltInZoomControls(true); // 启用内置缩放，可以手势缩放
		settings.setDisplayZoomControls(false);//隐藏缩放按钮
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("WebPage", "是否有上一个页面:"+webView.canGoBack());
        if (webView.canGoBack()&&keyCode==KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候判断有没有上一页 
            webView.goBack(); // goBack()表示返回WebView的上一页面 
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 

 
	}
	//@android.webkit.JavascriptInterface,这个注解不能少，否则交互无效；
	@JavascriptInterface
	public void getClient(String str) {
		Log.i("WebPage", "html调用客户端:" + str);
	}
	    
	    private WebViewClient  webViewClient = new WebViewClient(){
	    	
	    
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		progressBar.setVisibility(View.GONE);
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		progressBar.setVisibility(View.VISIBLE);
	    	}
	    	
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		Log.i("WebPage", "拦截url:"+url);
	    		// Falls back to the default, so links still load inside this WebView; the override
	    		// only logs the URL.
	    		return super.shouldOverrideUrlLoading(view, url);
	    	}
	    	
	    };
	    
	    /**
	     * WebChromeClient
	     *      主要辅助WebView处理Javascript的对话框、网站图标、网站标题等
	     */
	    private WebChromeClient webChromeClient = new WebChromeClient(){
	    	
	    	@Override
	    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	    		//这里写入处理弹窗代码
	    		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    		builder.setMessage(message)
	    		.setPositiveButton("确定", null);
	    		builder.setCancelable(false);
	    		AlertDialog dialog = builder.create();
	    		dialog.show();
	    		// Confirming at once lets the page script continue while the dialog is still on
	    		// screen, instead of waiting for the button.
	    		result.confirm();//这里必须调用，否则页面会阻塞造成假死
	    		return true;
	    	}
	    	
	    	@Override
	    	public void onReceivedTitle(WebView view, String title) {
	    		super.onReceivedTitle(view, title);
	    		Log.i("WebPage", "网页标题:"+title);
	    	}
	    	
	    	@Override
	    	public void onProgressChanged(WebView view, int newProgress) {
	    		// newProgress runs from 0 to 100 and drives the bar, which the client above shows
	    		// on page start and hides on finish.
	    		progressBar.setProgress(newProgress);
	    	}
	    };
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	//销毁Webview
	    	webView.destroy();
	    	// The field is cleared after destroy so the destroyed WebView is not referenced again.
	    	webView = null;
	    }
}
