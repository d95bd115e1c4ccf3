/*
 * Shows one contact's details fetched from the server and lets the current user favorite, text or
 * call that contact. onCreate leads to initView, which reads the intent extras and the stored user
 * number, starts the detail request and, when a user number exists, a background lookup of the
 * local FinalSortModel row. Both results come back as handler messages (what 0 and 1) so the views
 * are touched on the main thread. setView fills the screen and rewrites local rows whose
 * department or small-picture URL differs from the server's. Favorite toggles and calls write rows
 * keyed by personnel_id and user_shortnumber, and each of these writes sets the resend-contacts
 * flag.
 */
package com.velroto.moa.ioa.contact.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velroto.moa.R;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.FinalSortModel;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.imageLoaderManager.SimpleImageLoadingCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @类描述： 联系人详细信息界面
 * 
 */

public class ContactPeopleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 标题
	@BindView(id = R.id.tv_person_name)
	private TextView tv_person_name = null;// 联系人名称信息
	@BindView(id = R.id.tv_person_shortcode)
	private TextView tv_person_shortcode = null;// 联系人编号信息
	@BindView(id = R.id.iv_person_sex)
	private ImageView iv_person_sex = null;// 联系人性别信息
	@BindView(id = R.id.iv_big_person_picture)
	private ImageView iv_big_person_picture = null; // 联系人头像大图
	@BindView(id = R.id.tv_dept)
	private TextView tv_dept = null;// 联系人部门
	@BindView(id = R.id.tv_number)
	private TextView tv_number = null;//联系人电话信息
	@BindView(id = R.id.iv_collect)
	private ImageView iv_collect = null;// 收藏
	@BindView(id = R.id.tv_email)
	private TextView tv_email = null;//邮箱信息
	@BindView(id = R.id.tv_work_qq)
	private TextView tv_work_qq = null;//qq信息
	@BindView(id = R.id.tv_send_information)
	private TextView tv_send_information = null; //发送信息
	@BindView(id = R.id.tv_call_phone)
	private TextView tv_call_phone = null;// 拨打电话
	@BindView(id = R.id.ll_collect)
	private LinearLayout ll_collect = null;// 收藏按钮
	@BindView(id = R.id.ll_call_send)
	private LinearLayout ll_call_send = null;// 拨打电话发送信息按钮所在布局
	
	private DisplayImageOptions options;  
    
	/**
	 * Mirrors whether bean has person_type 0; onClick reads it to decide between removing and
	 * adding the favorite.
	 */
	private boolean collect_flag = false;// 收藏标志位
	/**
	 * Local row for this contact and the current user; null until the background lookup finds one
	 * or setBean creates one.
	 */
	private FinalSortModel bean;// 收藏对象
	/**
	 * Current user's name from preferences, used as the user_shortnumber key in every local query
	 * and update.
	 */
	private String short_number = "";// 用户工号信息
	private int personnel_id = 0;// 联系人ID
	private String letter_start = "";// 拼音开头字符
	private String dept = "";// 部门信息
	private String qq = "";// QQ
	private String email = "";// 邮箱
	private String tel = "";// 电话
	private String person_name = "";// 联系人名称
	private String shortcode = "";// 联系人编号
	private String sex = ""; // 联系人性别
	private String picture_path = "";// 联系人头像大图地址
	private String image_mini = "";// 联系人头像小图地址
	private String local_url = "";//本地路径
	/**
	 * Compared with the freshly built image_mini in setView to decide whether the stored
	 * small-picture URL is stale.
	 */
	private String image_mini_url= "";//上个页面传来的头像小图地址

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> respMap = CommonUtils.handleMsg(msg.obj
						+ "", Map.class);
				// Only ret_code "000" fills the screen; any other code leaves the layout's
				// defaults in place.
				if ("000".equals(respMap.get("ret_code"))) {
					Map<String, Object> detail_info = (Map<String, Object>) respMap
							.get("ret_data");
					setView(detail_info);
				}
				break;
			case 1:
				// A null bean means no local row exists for this user and contact, so the contact
				// counts as not favorited.
				if (bean == null) {
					collect_flag = false;
					iv_collect.setImageResource(R.drawable.icon_collect_unfinal);
				} else {
					// person_type 0 marks a favorite; 1 is written when a favorite is removed or
					// when a row is created by a call.
					if (bean.getPerson_type() == 0) {
						collect_flag = true;
						iv_collect.setImageResource(R.drawable.icon_collect_final);
					} else {
						collect_flag = false;
						iv_collect.setImageResource(R.drawable.icon_collect_unfinal);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_contact_people_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("详细资料");
		final String cookie = MySharedPreferences
				.getInstance(ContactPeopleDetailActivity.this).getCookie();
		options=new DisplayImageOptions.Builder()
				.extraForDownloader(cookie)
				.showImageOnLoading(R.drawable.uploading) //正在加载时显示的图片  
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
				 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		initView();

	}

	/**
	 * 
	 * 方法描述：界面初始化方法
	 * 
	 */
	private void initView() {
		short_number = MySharedPreferences
				.getInstance(ContactPeopleDetailActivity.this).getUname();
		letter_start = getIntent().getStringExtra("letter_start");
		// Falls back to 0 when the extra is missing, and that 0 is then used for the request and
		// every local query.
		personnel_id = getIntent().getIntExtra("personnel_id", 0);
		image_mini_url = getIntent().getStringExtra("image_mini_url");
		// The request starts before the favorite lookup, and their handler messages may arrive in
		// either order.
		getHttp();
		// The favorite lookup runs off the main thread and only with a user number;
		// otherwise bean stays null, collect_flag stays false and the collect icon keeps its
		// layout default.
		if (!TextUtils.isEmpty(short_number)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					bean = DataBaseUtil.querySingleData(FinalSortModel.class,
							"user_shortnumber", "personnel_id", personnel_id,
							short_number);
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
		ll_collect.setOnClickListener(this);
		tv_send_information.setOnClickListener(this);
		tv_call_phone.setOnClickListener(this);
	}

	/**
	 * 
	 * 方法描述：设置界面中的信息
	 * 
	 */
	private void setView(Map<String, Object> detail_info) {
		// Builds a slash-joined path; for example dept "Sales" and post "Lead" give "Sales/Lead",
		// and with parent "HQ" it becomes "HQ/Sales/Lead".
		if(TextUtils.isEmpty(CommonUtils.getO(detail_info, "dept_parent_name"))){
			dept = CommonUtils.getO(detail_info, "dept_name")+"/"+CommonUtils.getO(detail_info, "post_name");
		}else {
			dept = CommonUtils.getO(detail_info, "dept_parent_name")+"/"+CommonUtils.getO(detail_info, "dept_name")+"/"+CommonUtils.getO(detail_info, "post_name");
		}
		qq = CommonUtils.getO(detail_info, "QQ");
		tel = CommonUtils.getO(detail_info, "tel");
		email = CommonUtils.getO(detail_info, "email");
		person_name = CommonUtils.getO(detail_info, "personnel_name");
		shortcode = CommonUtils.getO(detail_info, "personnel_shortcode");
		sex = CommonUtils.getO(detail_info, "personnel_sex");
		// picture_path stays empty when img_url is empty, which later selects the built-in gender
		// icon instead of a download.
		if (!CommonUtils.isEmpty(CommonUtils.getO(detail_info, "img_url"))) {
			picture_path = HttpUtil
					.getIOAImageUrlWithPath(CommonUtils.getO(detail_info, "img_url"));
		}
		
		if (!CommonUtils.isEmpty(CommonUtils.getO(detail_info, "img_mini_url"))) {
			image_mini = HttpUtil
					.getIOAImageUrlWithPath(CommonUtils.getO(detail_info, "img_mini_url"));
		}

		
		// Without a phone number the whole call/send row is hidden, so neither dialog can be
		// opened.
		if(!TextUtils.isEmpty(tel)){
			ll_call_send.setVisibility(View.VISIBLE);
			tv_number.setText(tel);
		}else {
			ll_call_send.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(qq)) {
			tv_work_qq.setText(qq);
		}
		if (!TextUtils.isEmpty(email)) {
			tv_email.setText(email);
		}
		tv_dept.setText(dept);
		tv_person_name.setText(person_name);
		tv_person_shortcode.setText(shortcode);
		
		
		//保存同一类数据，如果本地的部门不等于后台的部门，则更新本地数据库的该类数据
		if(null!=bean &&null!= dept && ! dept.equals(bean.getDept())){
			MySharedPreferences.getInstance(this).setIsNeedSendContact(true);
			DataBaseUtil.update(FinalSortModel.class, "dept", dept, "personnel_id = "+personnel_id, null);
			
		}
		// Only "0" selects the male icon; any other value, including empty, selects the female
		// one.
		if (sex.equals("0")) {
			iv_person_sex.setImageResource(R.drawable.sex_boy);
		} else {
			iv_person_sex.setImageResource(R.drawable.sex_girl);
		}
		
		if(TextUtils.isEmpty(picture_path)){
			if (sex.equals("0")) {
				iv_big_person_picture.setImageResource(R.drawable.sex_boy_icon);
			} else {
				iv_big_person_picture.setImageResource(R.drawable.sex_girl_icon);
			}
		}else{
			// On a failed download the same gender-based icon is set, so the large image never
			// stays on a broken state.
			MyImageLoaderManager.getInstance(ContactPeopleDetailActivity.this).loadDisplayImage(picture_path, iv_big_person_picture,new SimpleImageLoadingCallBack(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					if (sex.equals("0")) {
						iv_big_person_picture.setImageResource(R.drawable.sex_boy_icon);
					} else {
						iv_big_person_picture.setImageResource(R.drawable.sex_girl_icon);
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}
		
		
		// image_mini stays empty when the server sends no img_mini_url; a missing image_mini_url
		// extra (null) never equals it, so both tables are rewritten in that case.
		if(!image_mini.equals(image_mini_url)){
			DataBaseUtil.update(SortModel.class, "picture_url", image_mini, "personnel_id = "+personnel_id, null);
			DataBaseUtil.update(FinalSortModel.class, "picture_url", image_mini, "personnel_id = "+personnel_id, null);
			MySharedPreferences.getInstance(this).setIsNeedSendContact(true);
		}
		
	}

	/**
	 * 
	 * 方法描述：联系人详细信息数据请求
	 * 
	 */
	private void getHttp() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The server identifies the contact only by personnel_id.
		params.put("personnel_id", personnel_id);
		HttpUtil.asyncGetMsg("ioa/telList/getContactDetail.do",
				ContactPeopleDetailActivity.this, params,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> resultData) {
						// The whole return_msg is forwarded as a string and parsed later in the
						// handler's message 0 branch.
						String msg = resultData.get("return_msg") + "";
						Message message = Message.obtain();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				});
	}

	// 更新或者添加一条信息
	private void setBean(int new_person_type) {
		switch (new_person_type) {
		// 添加一条收藏数据
		case 0:
			// A new favorite row is saved on the calling thread with the fields already filled by
			// setView.
			if (bean == null) {
				bean = new FinalSortModel();
				bean.setSortLetters(letter_start);
				bean.setPersonnel_id(personnel_id);
				bean.setDept(dept);
				bean.setUser_shortnumber(short_number);
				bean.setPersonnel_sex(sex);
				bean.setPicture(image_mini);
				bean.setLocal_url(local_url);
				bean.setPerson_type(new_person_type);
				bean.setContact_shortnumber(shortcode);
				bean.setName(person_name);
				try {
					DataBaseUtil.save(bean);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// An existing row keeps its call count; only person_type is switched back to 0.
				bean.setSortLetters(letter_start);
				bean.setPerson_type(new_person_type);
				DataBaseUtil.update(FinalSortModel.class, "person_type", 0,
						"personnel_id = " + personnel_id
								+ " and user_shortnumber = ?", new String[]{short_number});
			}
			break;
		// 取消收藏 ,并且拨打电话时
		case 1:
			// A row created by a call is not a favorite (person_type 1), starts its count at 1 and
			// is saved on a background thread.
			if (bean == null) {
				bean = new FinalSortModel();
				bean.setSortLetters(letter_start);
				bean.setPersonnel_id(personnel_id);
				bean.setDept(dept);
				bean.setUser_shortnumber(short_number);
				bean.setPersonnel_sex(sex);
				bean.setPerson_type(new_person_type);
				bean.setContact_shortnumber(shortcode);
				bean.setName(person_name);
				bean.setPicture(image_mini);
				bean.setLocal_url(local_url);
				bean.setCall_phone_count(1);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DataBaseUtil.save(bean);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				// Increments the stored count, for example 2 becomes 3, and writes it for this
				// contact and user.
				int call_phone_count = bean.getCall_phone_count() + 1;
				bean.setSortLetters(letter_start);
				bean.setCall_phone_count(call_phone_count);
				DataBaseUtil.update(FinalSortModel.class, "call_phone_count",
						call_phone_count, "personnel_id = " + personnel_id
								+ " and user_shortnumber = ?", new String[]{short_number});
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		PermissionsUtils.getInstance();
		switch (v.getId()) {
		case R.id.ll_collect: // 收藏
			
			// Removing a favorite keeps the row with person_type 1 so its call count survives;
			// with no bean only the icon and flag change.
			if (collect_flag) {// 已收藏
				iv_collect.setImageResource(R.drawable.icon_collect_unfinal);
				collect_flag = false;
				if (bean != null) {
					bean.setPerson_type(1);
					DataBaseUtil.update(FinalSortModel.class, "person_type", 1,
							"personnel_id = " + personnel_id
									+ " and user_shortnumber = ?",
							new String[]{short_number});
				}
			} else {// 未收藏
				iv_collect.setImageResource(R.drawable.icon_collect_final);
				collect_flag = true;
				setBean(0);
			}
			// Set on both add and remove, so the contact list is marked for resending either way.
			MySharedPreferences.getInstance(ContactPeopleDetailActivity.this).setIsNeedSendContact(true);
			break;

		case R.id.tv_send_information: // 发送信息
			// The two trailing numbers bound where person_name sits in the prompt: the prefix
			// before it has three characters, so a two-character name gives 3 and 5.
			showDialogTwoButtonNotipColor(ContactPeopleDetailActivity.this,
					"确定给" + person_name + "发送信息?", "确定", "取消", new PopUpWindowCallBack() {
						
						@Override
						public void select(int i) {
							
							// Without SMS permission it only asks for it and returns, so the user
							// has to tap again after granting.
							if (!requestPermissions.checkPermissionAllGranted(ContactPeopleDetailActivity.this, PermissionsUtils.BaseSMSPermission)) {
								requestPermissions.requestPermissions(ContactPeopleDetailActivity.this, PermissionsUtils.BaseSMSPermission, PermissionsUtils.codeSMS);
								return;
							}
							
							Intent sendIntent = new Intent(
									Intent.ACTION_SENDTO,
									Uri.parse("smsto:" + tel));
							startActivity(sendIntent);
						}
					}, 3, 3 + person_name.length());
			
			break;
		case R.id.tv_call_phone: // 拨打电话
			// Here the prefix before the name has four characters, so a two-character name gives 4
			// and 6.
			showDialogTwoButtonNotipColor(ContactPeopleDetailActivity.this,
					"确定拨打" + person_name + "电话吗?", "拨打", "取消", new PopUpWindowCallBack() {
						
						@Override
						public void select(int i) {
							
							if (!requestPermissions.checkPermissionAllGranted(ContactPeopleDetailActivity.this, PermissionsUtils.BaseCallPermissions)) {
								requestPermissions.requestPermissions(ContactPeopleDetailActivity.this, PermissionsUtils.BaseCallPermissions, PermissionsUtils.codeCall);
								return;
							}
							
							Intent dial_intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tel));
							startActivity(dial_intent);
							// Re-reads the row right before setBean(1) so the call count
							// increments from the stored value rather than a stale bean.
							bean = DataBaseUtil.querySingleData(FinalSortModel.class,
									"user_shortnumber", "personnel_id", personnel_id,
									short_number);
							setBean(1);
							MySharedPreferences.getInstance(ContactPeopleDetailActivity.this).setIsNeedSendContact(true);
						}
					}, 4, 4 + person_name.length());
			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to the base activity's permission helper together with the request
		// code.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
	}

}
