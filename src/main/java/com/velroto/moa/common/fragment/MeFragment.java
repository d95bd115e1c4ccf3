/*
 * Shows the signed-in user's profile page: it fetches the user record from "getUser.do", fills in
 * the avatar, name, ID, department and company, and opens a different screen for each menu row.
 * Each server reply reaches the shared handler as a message: what 0 carries user data and what 1
 * carries the logout result. Only a ret_code of "000" changes anything. The static flag, together
 * with map_data, decides whether onActivityCreated fetches again or redraws what it has, and
 * logout resets the flag. Pulling down runs the same fetch, stops the refresh indicator when the
 * reply arrives, and stretches the background image while the user drags.
 */
package com.velroto.moa.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.ContactUsActivity;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.activity.MyWorkAttendanceActivity;
import com.velroto.moa.common.activity.PrivacyActivity;
import com.velroto.moa.common.activity.ServiceActivity;
import com.velroto.moa.common.activity.TaskGroupActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayoutNoUp;
import com.velroto.moa.thirdLib.pulltorefresh.PullableScrollView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.imageLoaderManager.SimpleImageLoadingCallBack;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.setPrinter.commonUtils.DeviceConnFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;
import com.velroto.moa.wms.loan.handPassword.HandPasswordSelectActivity;

import java.util.Map;

public class MeFragment extends Fragment implements View.OnClickListener {
	public float pullDownY = 0;
	private PullableScrollView srcollView = null;
	private PullToRefreshLayoutNoUp layout_noUp = null;
	private TextView tv_employee_name = null;
	private TextView tv_job_number = null;
	private TextView tv_dept = null;
	private TextView tv_company_name = null;
	private RelativeLayout rl_me_contact_handpassword = null;
	private RelativeLayout rl_me_work_attendance = null;
	private RelativeLayout rl_task_group = null;
	private RelativeLayout rl_me_contact_us = null;
	private RelativeLayout rl_me_privacy = null;
	private RelativeLayout rl_me_service = null;
	private TextView tv_logout = null;
	private TextView tv_version = null;
	private Map<String, Object> map_data = null;
	private ImageView iv_head_pic = null;
	// 是否需要重新获取用户数据(为0时重新获取，注销时置0)
	public static int flag;
	private ImageView iv_bg;
	/**
	 * The background image's declared layout size, read once in onCreateView. setLayout always
	 * adds the drag distance to this base, so repeated drags do not add up.
	 */
	private int height;
	private int width;
	private View me_line1;
	private View me_line2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			String message = null;
			Map<String, Object> map = null;
			switch (msg.what) {
			case 0:
				message = msg.obj + "";
				map = CommonUtils.handleMsg(message, Map.class);
				if ("000".equals(map.get("ret_code"))) {
					// Cached on the instance so a later onActivityCreated can redraw without a new
					// request.
					map_data = (Map<String, Object>) map.get("ret_data");
					setData();
				}
				break;
			case 1:
				message = msg.obj + "";
				map = CommonUtils.handleMsg(message, Map.class);
				if ("000".equals(map.get("ret_code"))) {
					// 删除数据库中用户信息
					DataBaseUtil.deleteAllInfo(UserLoginInfo.class);
					// 清空noticeId
					MySharedPreferences.getInstance(getActivity()).setNoticeId("");
					// Resets the stored sequence together with the noticeId, so the next account
					// starts from a clean state.
					MySharedPreferences.getInstance(getActivity()).setSequence(0);
					// 清空蓝牙数据
					HDConstantUtils.removeAllPairedDevice();
					HDConstantUtils.clear(MeFragment.this.getContext());
					DeviceConnFactoryManager.closeAllPort();
					// 清空推送
					PushUtil.clearAllNotify();
					// 置标志位
					flag = 0;
					// 跳转到登录画面
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					// Finishing the host activity removes it from the back stack, so Back cannot
					// return to the signed-in screens.
					getActivity().finish();
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		rl_task_group=(RelativeLayout) view.findViewById(R.id.rl_task_group);
		layout_noUp = (PullToRefreshLayoutNoUp) view.findViewById(R.id.pull_layout_noup);
		// Register the listener before the user can pull; the listener field is already set when
		// the fragment is constructed.
		layout_noUp.setOnRefreshListener(listener);

		srcollView = (PullableScrollView) view.findViewById(R.id.pullscrollview);
		iv_head_pic = (ImageView) view.findViewById(R.id.iv_head_pic);

		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		// The declared width and height become the base sizes that setLayout grows from.
		ViewGroup.LayoutParams params = iv_bg.getLayoutParams();
		height = params.height;
		width = params.width;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// For example, on the first show flag is 0, so a request is sent and flag becomes 1. On a
		// later recreation where map_data is already set, setData redraws at once. A null map_data
		// always forces a fetch.
		if (flag == 0 || map_data == null) {
			obtinMsg(0);
			// The flag goes up when the request is sent, not when it succeeds.
			flag++;
		} else {
			setData();
		}
	}

	/**
	 * Looks the views up through the activity's view tree, so the fragment's view must already be
	 * attached; this is why it is called from onActivityCreated. It must run before setData, which
	 * writes to these TextViews.
	 */
	private void init() {
		tv_employee_name = (TextView) getActivity().findViewById(R.id.tv_employee_name);
		tv_job_number = (TextView) getActivity().findViewById(R.id.tv_job_number);
		tv_dept = (TextView) getActivity().findViewById(R.id.tv_dept);
		tv_company_name = (TextView) getActivity().findViewById(R.id.tv_company_name);
		rl_me_contact_handpassword = (RelativeLayout) getActivity().findViewById(R.id.rl_me_contact_handpassword);
		rl_me_contact_us = (RelativeLayout) getActivity().findViewById(R.id.rl_me_contact_us);
		tv_logout = (TextView) getActivity().findViewById(R.id.tv_logout);
		tv_version = (TextView) getActivity().findViewById(R.id.versionName);
		// 版本号
		tv_version.setText("- v" + CommonUtils.getVersionName() + "." + CommonUtils.getVersionCode() + " -");

		rl_me_work_attendance = (RelativeLayout) getActivity().findViewById(R.id.rl_me_work_attendance);
		rl_me_privacy = (RelativeLayout) getActivity().findViewById(R.id.rl_me_privacy);
		rl_me_service = (RelativeLayout) getActivity().findViewById(R.id.rl_me_service);
		me_line1 = getActivity().findViewById(R.id.me_line1);
		me_line2 = getActivity().findViewById(R.id.me_line2);
		// 人员状态为"7"时隐藏考勤和班组入口
		if("7".equals(MySharedPreferences.getInstance(getActivity()).getPersonnelState())){
			rl_me_work_attendance.setVisibility(View.GONE);
			rl_task_group.setVisibility(View.GONE);
			me_line1.setVisibility(View.GONE);
			me_line2.setVisibility(View.GONE);
		}else{
			rl_me_work_attendance.setVisibility(View.VISIBLE);
			rl_task_group.setVisibility(View.VISIBLE);
			me_line1.setVisibility(View.VISIBLE);
			me_line2.setVisibility(View.VISIBLE);
		}
		rl_task_group.setOnClickListener(this);
		rl_me_contact_us.setOnClickListener(this);
		rl_me_contact_handpassword.setOnClickListener(this);
		rl_me_work_attendance.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		rl_me_privacy.setOnClickListener(this);
		rl_me_service.setOnClickListener(this);
	}

	/**
	 * On success, the return_msg string is sent to the main handler as message 0. If a refresh
	 * handler is passed, the first one gets an empty message 1 before that, which ends the
	 * pull-to-refresh. Only onSuccess sends messages here.
	 */
	private void obtinMsg(int i, final android.os.Handler... handlers) {
		HttpUtil.asyncGetMsg("getUser.do", getActivity(), null, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String message = map.get("return_msg") + "";
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = message;
				if(handlers.length > 0){
					handlers[0].sendEmptyMessage(1);
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void setData() {
		// Skips drawing when no successful reply has arrived yet.
		if (map_data == null) {
			return;
		}
		// 头像
		String imgUrl = HttpUtil.getIOAImageUrlWithPath(CommonUtils.getO(map_data, "img_url"));
		MyImageLoaderManager.getInstance(getActivity()).loadDisplayImage(imgUrl, iv_head_pic,
				new SimpleImageLoadingCallBack() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						iv_head_pic.setImageResource(R.drawable.head_pic);
					}
				});
		// 名字
		tv_employee_name.setText(CommonUtils.getO(map_data, "personnel_name"));
		// 人员ID
		tv_job_number.setText(CommonUtils.getO(map_data, "personnel_shortcode"));
		// 部门
		tv_dept.setText(CommonUtils.getO(map_data, "personnel_deptname"));
		// 分公司
		tv_company_name.setText(CommonUtils.getO(map_data, "personnel_companyName"));
		}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.rl_me_contact_handpassword:// 手势密码
			intent.setClass(getActivity(), HandPasswordSelectActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_me_contact_us:// 关于我们
			intent.setClass(getActivity(), ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_logout:// 注销
			logout();
			break;
		// 我的考勤
		case R.id.rl_me_work_attendance:
			intent.setClass(getActivity(), MyWorkAttendanceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_me_privacy:// 隐私策略
			intent.setClass(getActivity(), PrivacyActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_me_service:// 服务协议
			intent.setClass(getActivity(), ServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_task_group://班组
			intent.setClass(getActivity(), TaskGroupActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void logout() {
		// Only the dialog's confirm button starts the logout request. Until it is pressed, no
		// local data is cleared.
		CommonUtils.setDialogTwoButton("注销", "您确定注销当前账户吗?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLogOutInfo();
			}
		}, "确定", getActivity());
	}

	private void sendLogOutInfo() {
		// The reply is routed as message 1, and the handler clears local data only after the
		// server returns "000".
		HttpUtil.asyncGetMsg("logout.do", getActivity(), null, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> map) {
				String message = map.get("return_msg") + "";
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	private MyListenerNoUp listener = new MyListenerNoUp();

	@SuppressLint("HandlerLeak")
	public class MyListenerNoUp implements PullToRefreshLayoutNoUp.OnRefreshListenerNoUp {

		@Override
		public void onRefresh(final PullToRefreshLayoutNoUp pullToRefreshLayout) {
			// A new handler is made for each refresh and captures the layout that started it, so
			// refreshFinish targets that layout.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			obtinMsg(0, handler);
		}

		@Override
		public void onLoadMore(PullToRefreshLayoutNoUp pullLayout) {

		}

		// 修改包裹背景图尺寸
		@Override
		public void setLayout(float moveFieldY) {
			ViewGroup.LayoutParams layoutParams = iv_bg.getLayoutParams();
			// For example, with a base height of 200 and a drag of 50, the image becomes 250 tall.
			// The width is reset to the base each time.
			int H = (int) (height + moveFieldY);
			layoutParams.height = H;
			layoutParams.width = width;
			iv_bg.setLayoutParams(layoutParams);
		}
	}
}
