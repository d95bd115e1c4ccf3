/*
 * Hosts four tab fragments in a ViewPager under a bottom tab bar and a center task button. Each
 * time it starts or receives a new intent, it checks the stored gesture-password state and then
 * builds the pager. Each resume asks the server whether the user has a single feedback or
 * published task. The reply arrives as handler message 1, and those flags decide whether the
 * center button and popup open one chat or a task list. A scan result from request 100 is looked
 * up on the server and comes back as handler message 0, which opens the matching registration or
 * storage page. fragment_selected_falg is the shared record of the current page, kept in step by
 * swipes, tab clicks and new intents.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velroto.moa.R;
import com.velroto.moa.common.adapter.ViewPagerAdapter;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.common.fragment.MeFragment;
import com.velroto.moa.common.fragment.WorkFragment;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchSignActivity;
import com.velroto.moa.ioa.storage.activity.PutInStorageActivity;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.ioa.task.activity.NewTaskInputActivity;
import com.velroto.moa.ioa.task.activity.NewTaskListActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.android.CustomPopupwindow;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.setPrinter.HDPrinterManager;
import com.velroto.moa.util.widget.UpdateManager;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;
import com.velroto.moa.wms.loan.handPassword.GestureVerifyActivity;
import com.velroto.moa.wms.loan.handPassword.MainDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页
 *
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/***************** 变量声明 *********************/
	 private CustomPopupwindow customPopupwindow;
	 private PopupWindow pop;
	 private InputMethodManager imm;
	 @BindView(id = R.id.main_activity_layout)
	 private RelativeLayout layout;
	 /**
	  * Built in initViewPager and reused when onNewIntent or changeFragment re-attach the pager.
	  */
	 ViewPagerAdapter adapter;
    /**
     * Order fixes the page indices 0 home, 1 work, 2 NewBusinessFragment, 3 me, which
     * changeViewColor and fragment_selected_falg rely on.
     */
    private List<Fragment> views = null;
	@BindView(id = R.id.vPager)
	private ViewPager viewPager = null;
	@BindView(id = R.id.rl_home_layout)
	private RelativeLayout rl_home_layout = null;
	@BindView(id = R.id.iv_home)
	private ImageView iv_home = null;
	@BindView(id = R.id.tv_home)
	private TextView tv_home = null;
	@BindView(id = R.id.rl_work_layout)
	private RelativeLayout rl_work_layout = null;
	@BindView(id = R.id.iv_work)
	private ImageView iv_work = null;
	@BindView(id = R.id.tv_work)
	private TextView tv_work = null;
	@BindView(id = R.id.rl_contacts_layout)
	private RelativeLayout rl_contacts_layout = null;
	@BindView(id = R.id.iv_contacts)
	private ImageView iv_contacts = null;
	@BindView(id = R.id.tv_contacts)
	private TextView tv_contacts = null;
	@BindView(id = R.id.rl_me)
	private RelativeLayout rl_me = null;
	@BindView(id = R.id.iv_me)
	private ImageView iv_me = null;
	@BindView(id = R.id.tv_me)
	private TextView tv_me = null;
	@BindView(id = R.id.iv_main_button)
	private ImageView iv_main_button = null;
	@BindView(id = R.id.iv_new_function)
	private ImageView iv_new_function = null;
	@BindView(id = R.id.imageView1)
	private ImageView imaV;
	/**
	 * handWord treats "-1" as not set yet (prompt), "1" as enabled (verify), and any other value
	 * as skip.
	 */
	private String sp_enable_flag = null;   //设置手势密码标识
	private String switch_hand_password = null;
	private String sp_hand_word = null;       //保存在本地的密码
	private String check_hand_word = null;    //接收手势密码是否验证的状态
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	/**
	 * Index of the page currently shown, 0 to 3; written by onPageSelected and changeFragment and
	 * reset to 0 in onNewIntent.
	 */
	int fragment_selected_falg = 0;
	private String personnel_state;
	private HomeFragment homeFragment = null;
	private WorkFragment workFragment = null;
	private NewBusinessFragment newBusinessFragment = null;
	private MeFragment meFragment = null;
	
	/**
	 * Filled from the taskListIsOnly reply in handler case 1; they stay false until the first
	 * reply arrives, so the center actions open lists.
	 */
	private boolean is_only_feedback=false;
	private boolean is_only_publish=false;
	/**
	 * Only read while the matching is_only flag is true, so a stale id from an older reply is
	 * never used.
	 */
	private int feedback_task_id=0;
	private int publish_task_id=0;
	
	private static Boolean isExit = false;
	
	//条形码、二维码
 	private String codedContent = "";
	
	private IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is the package lookup reply from getHttpPackage; what 1 is the task reply
			// posted from onResume.
			switch (msg.what) {
			case 0:
				Map<String,Object> return_map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				// Only ret_code "000" is acted on; any other code is ignored without feedback.
				if (CommonUtils.getO(return_map, "ret_code").equals("000")) {
					Map<String,Object> package_info_map = (Map<String, Object>) return_map.get("ret_data");
					String to_page_type = CommonUtils.getO(package_info_map, "to_page_type");
					Intent intent1 = new Intent();
					// "1" opens the sign page with the package id, "3" opens storage with cabinet
					// id and name; any other value does nothing.
					switch (to_page_type) {
					//打开手机出入库登记
					case "1":
						intent1.setClass(MainActivity.this, MortgagePackSearchSignActivity.class);
						intent1.putExtra("wms_inve_credit_pkg_id", CommonUtils.getO(package_info_map, "wms_inve_credit_pkg_id"));
						MainActivity.this.startActivity(intent1);
						break;
					//打开抵押品入库
					case "3":
						intent1.setClass(MainActivity.this, PutInStorageActivity.class);
						intent1.putExtra("wms_inve_credit_cabinet_id", CommonUtils.getO(package_info_map, "wms_inve_credit_cabinet_id"));
						intent1.putExtra("cabinet_name", CommonUtils.getO(package_info_map, "cabinet_name"));
						MainActivity.this.startActivity(intent1);
						break;

					default:
						break;
					}
					
				}
				break;
			case 1:				
				Map<String, Object> return_show_map = new HashMap<String, Object>();
				Map<String, Object> return_map1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if (CommonUtils.getO(return_map1, "ret_code").equals("000")) {
					return_show_map = new HashMap<String, Object>();
					Map<String, Object> line_info = (Map<String, Object>) return_map1.get("ret_data");
					// Boolean.valueOf on the string form yields true only for "true" in any case,
					// so a Boolean or a string both parse and anything else becomes false.
					is_only_feedback = Boolean.valueOf(line_info.get("is_only_feedback").toString());
					is_only_publish = Boolean.valueOf(line_info.get("is_only_publish").toString());
					if(is_only_feedback)
						feedback_task_id = (Integer) line_info.get("feedback_task_id");
					if(is_only_publish)
						publish_task_id = (Integer) line_info.get("publish_task_id");
				}
			    break;
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push may have been stopped elsewhere; resuming here makes notifications arrive once the
		// main screen is reached.
		if(JPushInterface.isPushStopped(this)){
			JPushInterface.resumePush(this);
		}
		
		// Badge stays visible until page 2 is first shown or its tab is tapped, which clears the
		// stored flag.
		if(MySharedPreferences.getInstance(this).getIsNeedShowFlag()){
			iv_new_function.setVisibility(View.VISIBLE);
		}
		personnel_state = MySharedPreferences.getInstance(this).getPersonnelState();	
		// Created once and reused: changeViewColor(4) shows it and HomeClickListener closes it.
		customPopupwindow = new CustomPopupwindow( this,pop,true);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Every branch of handWord builds the pager and click listeners, so both exist when
		// onCreate returns.
		handWord();
		PushUtil.getAlias(this);
		// Prefixing "" turns a missing extra into "null", so the comparison with "1" cannot throw.
		if((""+getIntent().getStringExtra("resetConnSate")).equals("1")){
			/**
			 *  重置蓝牙配对状态
			 */
			HDPrinterManager.getInstance(this).resetBluetoothPairedDevice();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
		// Replacing the intent lets handWord read check_hand_word from this new intent rather than
		// the first one.
		setIntent(intent);
		if(JPushInterface.isPushStopped(this)){
			JPushInterface.resumePush(this);
		}
		
		personnel_state = MySharedPreferences.getInstance(this).getPersonnelState();	
		
		// adapter is null until initViewPager has run once.
		if(!(viewPager==null||adapter==null)){
			// Already on page 0: detach and reattach the adapter to refresh it; otherwise set the
			// flag and jump to page 0.
			if(fragment_selected_falg==0){
				viewPager.removeAllViews();
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(0);
			}else{
				fragment_selected_falg=0;
				viewPager.setCurrentItem(0);
			}
		}
		// Rechecks the gesture state; this calls initViewPager again, creating new fragments and a
		// new adapter.
		handWord();
	}
	/**
	 * 设置点击事件监听器
	 */
	private void setClickListener() {
		rl_home_layout.setOnClickListener(this);
		rl_work_layout.setOnClickListener(this);
		rl_contacts_layout.setOnClickListener(this);
		rl_me.setOnClickListener(this);
		iv_main_button.setOnClickListener(this);
	}
	
	/**
	 * 设置ViewPager
	 */
	private void initViewPager() {
		// Each call creates a fresh list and four new fragments, replacing the earlier references.
		views = new ArrayList<Fragment>();
		homeFragment = new HomeFragment();
		workFragment = new WorkFragment();
		newBusinessFragment = new NewBusinessFragment();
		meFragment = new MeFragment();
		views.add(homeFragment);
		views.add(workFragment);
		views.add(newBusinessFragment);
		views.add(meFragment);
		adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), views);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		changeViewColor(0);
		// Keeps the tab highlight and fragment_selected_falg in step with swipes, not only taps.
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}

	
	/**
	 * 根据手势密码设置状态进行提示或验证，并初始化界面
	 */
	@SuppressLint("InflateParams")
	private void handWord() {
		sp_enable_flag = MySharedPreferences.getInstance(this).getSpEnableFlag();
		sp_hand_word = MySharedPreferences.getInstance(this).getSpHandWord();
		// Adding "" turns a missing extra into "null", so "1".equals works and no value means not
		// yet verified.
		check_hand_word = getIntent().getStringExtra("check_hand_word")+"";//接收手势密码是否验证的状态
		
		// For "-1" the dialog only prompts; the main UI is still built at once.
		if(sp_enable_flag.equals("-1")){
			new MainDialog(this,"为了您的账户安全，请设置手势密码").showDialog();
			initViewPager();
			setClickListener();
		}else if(sp_enable_flag.equals("1")){
			// "1" means the caller already verified the gesture, so no second check is started.
			if("1".equals(check_hand_word)){
				
			}else{
				Intent intent = new Intent(this,GestureVerifyActivity.class);
				intent.putExtra("PARAM_INTENT_CODE", 1);
				intent.putExtra("password", sp_hand_word);
				// Request 200 makes onActivityResult rebuild the pager when verification returns,
				// whatever the result.
				startActivityForResult(intent, 200);
			}
			initViewPager();
			setClickListener();
		}else {
			initViewPager();
			setClickListener();
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			fragment_selected_falg = position;
			// Showing page 2 clears the new-function badge for good, the same as tapping that tab.
			if (position==2 && MySharedPreferences.getInstance(MainActivity.this.getApplicationContext()).getIsNeedShowFlag()) {
				iv_new_function.setVisibility(View.GONE);
				MySharedPreferences.getInstance( MainActivity.this.getApplicationContext()).setIsNeedShowFlag(false);
			}
			changeViewColor(position);
		}

	}

	@Override
	public void onResume() {
		super.onResume();	
		new UpdateManager(this).getHttpVersionCode();
		switch_hand_password = MySharedPreferences.getInstance(this).getSwitchHandWord();
		// A stored "1" forces page 0 once; writing "0" back stops later resumes from doing it
		// again.
		if("1".equals(switch_hand_password)){
			
			changeFragment(0);
			
			MySharedPreferences.getInstance(this).setSwitchHandWord("0");
		}		
		// Runs on every resume, so the task flags follow the latest server state.
		HttpUtil.asyncGetMsg("ioa/taskListIsOnly.do", this, new HashMap<>(),
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> return_map) {						
		 				Message msg = new Message();
						// toString requires return_msg to be present in the reply.
						msg.obj = return_map.get("return_msg").toString();			
						msg.what = 1;
						handler.sendMessage(msg);
					}
		});
		// Refreshes home data only when home is the current page and the fragment exists.
		if(homeFragment!=null&&fragment_selected_falg==0){
			homeFragment.getExamineHttp();
			homeFragment.getAssignHttp();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_home_layout:
					changeFragment(0);			
				break;
			case R.id.iv_main_button:
				// Personnel state "7" blocks both the center button and the work tab.
				if (!"7".equals(personnel_state))//角色为外勤人员不允许点击此按钮
					changeViewColor(4);
				break;
			case R.id.rl_work_layout:
				if (!"7".equals(personnel_state))
					changeFragment(1);
				break;
			case R.id.rl_contacts_layout:
				if(MySharedPreferences.getInstance(MainActivity.this).getIsNeedShowFlag()){
					iv_new_function.setVisibility(View.GONE);
					MySharedPreferences.getInstance(MainActivity.this).setIsNeedShowFlag(false);
				}
				changeFragment(2);
				break;
			case R.id.rl_me:
				changeFragment(3);
				break;
		}
	}

	/**
	 * 改变ViewPager显示的fragment
	 */
	private void changeFragment(int position) {
		// Tapping the current tab does nothing, so the pager is not rebuilt needlessly.
		if(position==fragment_selected_falg){
			return;
		}
		fragment_selected_falg = position;
		// The adapter is re-attached before jumping so the target page is shown fresh.
		viewPager.removeAllViews();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		changeViewColor(position);
	}

	/**
	 * 改变被点击图标的按钮图片和字体颜色
	 */
	private void changeViewColor(int position) {
		// Clearing all four first leaves exactly one tab highlighted for 0 to 3; for 4 all stay
		// gray until the popup callback re-highlights the current page.
		clearSelected();
		switch (position) {
		case 0:
			iv_home.setBackground(getResources().getDrawable(
					R.drawable.home_selected));
			tv_home.setTextColor(getResources().getColor(R.color.font_blue));
			break;
		case 1:
			iv_work.setBackground(getResources().getDrawable(
					R.drawable.work_selected));
			tv_work.setTextColor(getResources().getColor(R.color.font_blue));
			break;
		case 2:
			iv_contacts.setBackground(getResources().getDrawable(
					R.drawable.contacts_selected));
			tv_contacts.setTextColor(getResources().getColor(R.color.font_blue));
			break;
		case 3:
			iv_me.setBackground(getResources().getDrawable(R.drawable.me_selected));
			tv_me.setTextColor(getResources().getColor(R.color.font_blue));
			break;
		case 4:
			// Superusers skip the popup. Example: feedback true, publish false, feedback_task_id
			// 12 gives a chat with task_id "12"; both true or both false open the list.
			if(CommonUtils.getO(CommonUtils.getUserInfoFromDB(), "superuser").equals("1")){
				if(is_only_feedback && !is_only_publish){
					Intent intent = new Intent(this,ChatContentActivity.class);
					intent.putExtra("task_id", ""+this.feedback_task_id);
					startActivity(intent);
				}else if(is_only_publish && !is_only_feedback){
					Intent intent = new Intent(this,ChatContentActivity.class);
					intent.putExtra("task_id", ""+this.publish_task_id);
					startActivity(intent);
				}else{
					startActivity(new Intent(this,NewTaskListActivity.class));
				}
			}else{
				iv_main_button.setBackground(getResources().getDrawable(
						R.drawable.menu_select));
				// When an item is picked, the callback resets the center icon and re-highlights
				// the page in fragment_selected_falg.
				customPopupwindow.showPopWindowHome(layout,new PopUpWindowCallBack(){

						@Override
						public void select(int id) {
							iv_main_button.setBackground(getResources().getDrawable(
									R.drawable.menu_unselect));
							changeViewColor(fragment_selected_falg);
						}
					
				}, new HomeClickListener());
			}
			break;
		}
	}

	/**
	 *  清除选择状态下各按钮的图片和字体颜色
	 */
	private void clearSelected() {
		iv_home.setBackground(getResources().getDrawable(R.drawable.home_unselected));
		tv_home.setTextColor(getResources().getColor(R.color.font_gray));
		iv_work.setBackground(getResources().getDrawable(R.drawable.work_unselected));
		tv_work.setTextColor(getResources().getColor(R.color.font_gray));
		iv_contacts.setBackground(getResources().getDrawable(R.drawable.contacts_unselected));
		tv_contacts.setTextColor(getResources().getColor(R.color.font_gray));
		iv_me.setBackground(getResources().getDrawable(R.drawable.me_unselected));
		tv_me.setTextColor(getResources().getColor(R.color.font_gray));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 连续点击两次退出应用程序
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				moveTaskToBack(false);
				finish();
				
			}
			// The back key is consumed in both branches, so default back handling never runs here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity, not consumed by child views, hide the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//隐藏输入法
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.main_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//将结果分发给各Fragment
		if(getSupportFragmentManager().getFragments()!=null&&getSupportFragmentManager().getFragments().size()>0){
			// Each attached fragment gets the result, so requests started from fragments are
			// delivered to them too.
			for(Fragment f:getSupportFragmentManager().getFragments()){
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
		// 200 is the gesture check return; 100 is the scanner, which needs RESULT_OK and non-null
		// data.
		if (requestCode == 200) {			
			initViewPager();
			setClickListener();
		}else if(requestCode==100){		//返回结果为条形码信息
			 if(resultCode == RESULT_OK&&data!=null){
				 codedContent = data.getStringExtra("codedContent");
				 getHttpPackage();
			 }
		}					
	}
	/**
	 * Handles popup buttons: feedback and look-task open a single chat when the matching flag is
	 * set, otherwise the list on tab 1 or 2; the popup closes after any click.
	 */
	class HomeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.dialog_home_button_feed_back:					
					Intent intent = new Intent();
					if(is_only_feedback)
					{
						intent.setClass(MainActivity.this, ChatContentActivity.class);
						intent.putExtra("task_id", ""+feedback_task_id);
					}else{
						intent.setClass(MainActivity.this, NewTaskListActivity.class);
						intent.putExtra("tab_id", 1);//1 反馈 2 我发起的
					}
					startActivity(intent);
					break;
				case R.id.dialog_home_button_new_task:
					intent = new Intent(MainActivity.this,NewTaskInputActivity.class);
					startActivity(intent);
					break;
				case R.id.dialog_home_button_look_task:					
					intent = new Intent();
					if(is_only_publish)
					{
						intent.setClass(MainActivity.this, ChatContentActivity.class);
						intent.putExtra("task_id", ""+publish_task_id);
					}else{
						intent.setClass(MainActivity.this, NewTaskListActivity.class);
						intent.putExtra("tab_id", 2);//1 反馈 2 我发起的
					}
					startActivity(intent);
					break;
				default:
					break;
			}
			customPopupwindow.CustomPopwindowClose();
		}

	}
	
	/**
	 * 
	 * popuWindow退出监听器
	 *
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			iv_main_button.setBackground(getResources().getDrawable(
					R.drawable.menu_unselect));
		}

	}
	
	/**
	 *  查询二维码、条形码等获取资产包的details、包类型、包id
	 */
	private void getHttpPackage() {
		// The server reply is decoded in handler case 0, which picks the page to open.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("qr_code_info", codedContent);
		param.put("in_page_type", "4");//  在手机出入库页面
		HttpUtil.asyncGetMsg("/inve/getPageTypeCreditPackageMoa.do", this,param, new HttpCallbackImpl() {
            public void onSuccess(Map<String, Object> item) {
                Map<String, Object> return_map = item;
                // Appending "" makes a missing return_msg the string "null" instead of throwing.
                String return_msg = return_map.get("return_msg") + "";
                Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = return_msg;
				handler.sendMessage(msg);								
            }
        });
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands results to a shared singleton after the base class has handled them.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions,grantResults,requestCode);
	}
}
