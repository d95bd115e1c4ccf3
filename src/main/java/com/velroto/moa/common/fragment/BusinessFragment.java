/*
 * Builds a business menu screen whose sections and entries are shown or hidden according to a menu
 * list fetched from the server, and whose entries open other activities. Each time the fragment
 * becomes visible to the user, getHttp requests the list. Its callback passes the raw reply to the
 * handler, and on success the handler stores ret_data in List and calls setView. setView writes
 * visibility onto views that init binds in onActivityCreated, so a reply must not be handled
 * before init has run. Section headers expand and collapse their own containers, and onClick turns
 * every entry into an activity launch.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.activity.CreditExpireCustomerActivity;
import com.velroto.moa.business.commission.activity.GroupCommissionActivity;
import com.velroto.moa.business.commission.activity.GroupManageCommissionActivity;
import com.velroto.moa.business.commission.activity.PersonCommissionActivity;
import com.velroto.moa.business.commission.activity.PersonManagerCommissionActivity;
import com.velroto.moa.business.customermanager.activity.CustomerManagerActivity;
import com.velroto.moa.business.profit.activity.MyProfitListActivity;
import com.velroto.moa.business.statistics.activity.CompanyPerformanceActivity;
import com.velroto.moa.business.statistics.activity.DepartmentListActivity;
import com.velroto.moa.business.statistics.activity.MyPerformanceActivity;
import com.velroto.moa.business.statistics.activity.TeamListActivity;
import com.velroto.moa.common.activity.RealTimeMonitormingActivity;
import com.velroto.moa.ioa.document.activity.BusinessDocumentActivity;
import com.velroto.moa.ioa.joinbill.activity.JoinBillListActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchListActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.setPrinter.activity.HDSetPrinterActivity;
import com.velroto.moa.wms.loan.activity.MortgagePackListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessFragment extends Fragment implements OnClickListener {
	/**
	 * Each section pairs an rl_ header with an ll_ container for its entries and an iv_ arrow that
	 * shows the expanded state. The rest are single entries. All are null until init binds them.
	 */
	private ImageView iv_my_performance_arrow = null;
	private ImageView iv_group_manager_arrow = null;
	private ImageView iv_dept_manager_arrow = null;
	private ImageView iv_company_performance_arrow = null;
	private RelativeLayout rl_my_performance = null;
	private RelativeLayout rl_customer_profit = null;
	private RelativeLayout rl_personal_commission = null;
	private RelativeLayout rl_my_statistics = null;
	private RelativeLayout rl_person_manage_commission = null;
	private RelativeLayout rl_group_manager = null;
	private RelativeLayout rl_commission_account = null;
	private RelativeLayout rl_group_performance = null;
	private RelativeLayout rl_manage_commission = null;
	private RelativeLayout rl_dept_manager = null;
	private RelativeLayout rl_dept_performance = null;
	private RelativeLayout rl_company_performance = null;
	private RelativeLayout rl_deputy_manager_performance = null;
	private RelativeLayout rl_performance_account = null;
	private LinearLayout ll_my_performance = null;
	private LinearLayout ll_commission_account = null;
	private LinearLayout ll_dept_manager = null;
	private LinearLayout ll_company_performance = null;
	private RelativeLayout rl_business_bill = null;
	private RelativeLayout rl_customer_manage = null;
	private RelativeLayout rl_credit_expire = null;
	private RelativeLayout rl_real_time_monitoring = null;

	/**
	 * Mortgage pack section, bound at the end of init and gated by menu code 0306 and its children
	 * in setView.
	 */
	private RelativeLayout rl_mortgage_pack_manager = null;
	private ImageView iv_mortgage_pack_manager_arrow = null;
	private LinearLayout ll_mortgage_pack_manager = null;
	private RelativeLayout rl_mortgage_pack_make = null;
	private RelativeLayout rl_printer_set = null;
	private RelativeLayout rl_mortgage_pack_search = null;
	private RelativeLayout rl_handover_list = null;
	/**
	 * Last ret_data list from a successful reply, one map per menu item with menu_code,
	 * menu_is_show and, for 0305, menu_url. It is replaced on every reply with ret_code "000",
	 * even when the new list is null or empty.
	 */
	List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * No-argument Handler, so it handles messages on the Looper of the thread that created the
	 * fragment. This lets the network callback hand over the reply so that the view changes in
	 * setView run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			// 获取消息内容
			map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
			// Only ret_code "000" counts as success. Any other code shows ret_msg to the user while
			// the fragment is attached, and leaves the menus as they are.
			if (CommonUtils.getO(map, "ret_code").equals("000")) {
				// Only replies tagged 1002 by getHttp's callback are used; a successful message
				// with any other what value is ignored.
				if (msg.what == 1002) {
					List = CommonUtils.getList(map, "ret_data");
					// A null or empty list skips setView, so every menu keeps the visibility it
					// already had rather than being hidden.
					if (List != null && List.size() > 0) {
						setView();
					}
				}
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(),
						CommonUtils.getO(map, "ret_msg"), 500).show();
			}
		}
	};
	/**
	 * URL of the real-time monitoring item (code 0305), passed to RealTimeMonitormingActivity as
	 * the menu_url extra. It stays "" until a reply containing 0305 has been handled.
	 */
	private String menu_url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_business, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init finds views through the host activity, not through this fragment's view, so it runs
		// here once the inflated layout is part of the activity's hierarchy.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 是否显示菜单
	private void setView() {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < List.size(); i++) {
			// Both key and flag are turned into text by concatenation, so a null flag becomes
			// "null" and counts as hidden. If a code appears twice, the later entry overwrites the
			// earlier one.
			map.put(List.get(i).get("menu_code") + "", List.get(i)
					.get("menu_is_show") + "");
			// If several entries carry code 0305, menu_url ends up with the last one's URL.
			if ("0305".equals(CommonUtils.getO(List.get(i), "menu_code"))) {
				menu_url = CommonUtils.getO(List.get(i), "menu_url");
			}
		}
		// A code missing from the reply gives null from map.get, which never equals "1", so that
		// item is hidden. For example, a reply with only {0301: "1"} shows the my-performance
		// header but hides all four of its 0301xx entries.
		if ("1".equals(map.get("0305"))) {
			rl_real_time_monitoring.setVisibility(View.VISIBLE);
		} else {
			rl_real_time_monitoring.setVisibility(View.GONE);
		}
		// Children are checked only when the parent code is "1". When the parent is hidden, its
		// header and its whole container are set GONE and the children's own visibility is left
		// unchanged.
		if ("1".equals(map.get("0301"))) {
			rl_my_performance.setVisibility(View.VISIBLE);
			if ("1".equals(map.get("030101"))) {
				rl_customer_profit.setVisibility(View.VISIBLE);
			} else {
				rl_customer_profit.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030102"))) {
				rl_personal_commission.setVisibility(View.VISIBLE);
			} else {
				rl_personal_commission.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030103"))) {
				rl_my_statistics.setVisibility(View.VISIBLE);
			} else {
				rl_my_statistics.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030104"))) {
				rl_person_manage_commission.setVisibility(View.VISIBLE);
			} else {
				rl_person_manage_commission.setVisibility(View.GONE);
			}
		} else {
			rl_my_performance.setVisibility(View.GONE);
			// Hiding the container as well keeps entries from staying on screen under a hidden
			// header if the section had been expanded.
			ll_my_performance.setVisibility(View.GONE);
		}
		// Group section: 030202, 030204 and 030203 are its entries, and the code 030201 is never
		// read here.
		if ("1".equals(map.get("0302"))) {
			rl_group_manager.setVisibility(View.VISIBLE);
			if ("1".equals(map.get("030202"))) {
				rl_commission_account.setVisibility(View.VISIBLE);
			} else {
				rl_commission_account.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030204"))) {
				rl_manage_commission.setVisibility(View.VISIBLE);
			} else {
				rl_manage_commission.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030203"))) {
				rl_group_performance.setVisibility(View.VISIBLE);
			}else {
				rl_group_performance.setVisibility(View.GONE);
			}
		} else {
			rl_group_manager.setVisibility(View.GONE);
			ll_commission_account.setVisibility(View.GONE);
		}
		// 0303 has no child codes: the department header and the department-performance entry both
		// follow 0303 directly.
		if ("1".equals(map.get("0303"))) {
			rl_dept_manager.setVisibility(View.VISIBLE);
			rl_dept_performance.setVisibility(View.VISIBLE);
		} else {
			rl_dept_manager.setVisibility(View.GONE);
			rl_dept_performance.setVisibility(View.GONE);
		}
		// Company section: 030401 gates the deputy-manager performance entry and 030402 gates the
		// performance-account entry.
		if ("1".equals(map.get("0304"))) {
			rl_company_performance.setVisibility(View.VISIBLE);
			if ("1".equals(map.get("030401"))) {
				rl_deputy_manager_performance.setVisibility(View.VISIBLE);
			} else {
				rl_deputy_manager_performance.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030402"))) {
				rl_performance_account.setVisibility(View.VISIBLE);
			} else {
				rl_performance_account.setVisibility(View.GONE);
			}
		} else {
			rl_company_performance.setVisibility(View.GONE);
			ll_company_performance.setVisibility(View.GONE);
		}
		// Mortgage pack section with four entries, 030601 to 030604.
		if ("1".equals(map.get("0306"))) {
			rl_mortgage_pack_manager.setVisibility(View.VISIBLE);
			if ("1".equals(map.get("030601"))) {
				rl_mortgage_pack_make.setVisibility(View.VISIBLE);
			} else {
				rl_mortgage_pack_make.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030602"))) {
				rl_printer_set.setVisibility(View.VISIBLE);
			} else {
				rl_printer_set.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030603"))) {
				rl_mortgage_pack_search.setVisibility(View.VISIBLE);
			} else {
				rl_mortgage_pack_search.setVisibility(View.GONE);
			}
			if ("1".equals(map.get("030604"))) {
				rl_handover_list.setVisibility(View.VISIBLE);
			} else {
				rl_handover_list.setVisibility(View.GONE);
			}
		} else {
			rl_mortgage_pack_manager.setVisibility(View.GONE);
			ll_mortgage_pack_manager.setVisibility(View.GONE);
		}
	}

	private void getHttp() {
		// The request sends param_map "3" and the app's version name from CommonUtils.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("param_map", "3");
		map.put("version", CommonUtils.getVersionName());
		// The request is asynchronous, and only a success is forwarded to the handler. This method
		// defines no failure handling of its own, so any failure handling comes from
		// HttpCallbackImpl.
		HttpUtil.asyncGetMsg("/inve/phoneGetSpecialMenuInfos.do",
				getActivity(), map, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						// return_msg holds the raw reply text; the handler parses it with
						// CommonUtils.handleMsg, so it is passed on unparsed.
						String returnMsg = t.get("return_msg").toString();// 获取结果
						Message message = new Message();
						message.obj = returnMsg;
						// 1002 is the only what value the handler acts on; changing one requires
						// changing the other.
						message.what = 1002;
						handler.sendMessage(message);
					}
				});

	}

	/**
	 * Binds every header, entry, container and arrow, then wires the listeners. Section headers
	 * get their own toggle listeners, and entries use this fragment's onClick to navigate.
	 */
	private void init() {
		rl_business_bill = (RelativeLayout) getActivity().findViewById(
				R.id.rl_business_bill);
		rl_customer_manage = (RelativeLayout) getActivity().findViewById(
				R.id.rl_customer_manage);
		rl_business_bill.setOnClickListener(this);
		rl_customer_manage.setOnClickListener(this);

		rl_my_performance = (RelativeLayout) getActivity().findViewById(
				R.id.rl_my_performance);
		rl_customer_profit = (RelativeLayout) getActivity().findViewById(
				R.id.rl_customer_profit);
		rl_personal_commission = (RelativeLayout) getActivity().findViewById(
				R.id.rl_personal_commission);
		rl_real_time_monitoring = (RelativeLayout) getActivity().findViewById(
				R.id.rl_real_time_monitoring);
		rl_person_manage_commission = (RelativeLayout) getActivity()
				.findViewById(R.id.rl_person_manage_commission);
		rl_my_statistics = (RelativeLayout) getActivity().findViewById(
				R.id.rl_my_statistics);

		rl_group_manager = (RelativeLayout) getActivity().findViewById(
				R.id.rl_group_manager);
		rl_commission_account = (RelativeLayout) getActivity().findViewById(
				R.id.rl_commission_account);
		rl_manage_commission = (RelativeLayout) getActivity().findViewById(
				R.id.rl_manage_commission);
		rl_group_performance = (RelativeLayout) getActivity().findViewById(
				R.id.rl_group_performance);

		rl_dept_manager = (RelativeLayout) getActivity().findViewById(
				R.id.rl_dept_manager);
		rl_dept_performance = (RelativeLayout) getActivity().findViewById(
				R.id.rl_dept_performance);

		rl_company_performance = (RelativeLayout) getActivity().findViewById(
				R.id.rl_company_performance);
		rl_deputy_manager_performance = (RelativeLayout) getActivity()
				.findViewById(R.id.rl_deputy_manager_performance);
		rl_performance_account = (RelativeLayout) getActivity().findViewById(
				R.id.rl_performance_account);

		ll_my_performance = (LinearLayout) getActivity().findViewById(
				R.id.ll_my_performance);
		ll_commission_account = (LinearLayout) getActivity().findViewById(
				R.id.ll_commission_account);
		ll_dept_manager = (LinearLayout) getActivity().findViewById(
				R.id.ll_dept_manager);
		ll_company_performance = (LinearLayout) getActivity().findViewById(
				R.id.ll_company_performance);

		iv_my_performance_arrow = (ImageView) getActivity().findViewById(
				R.id.iv_my_performance_arrow);
		iv_group_manager_arrow = (ImageView) getActivity().findViewById(
				R.id.iv_group_manager_arrow);
		iv_dept_manager_arrow = (ImageView) getActivity().findViewById(
				R.id.iv_dept_manager_arrow);
		iv_company_performance_arrow = (ImageView) getActivity().findViewById(
				R.id.iv_company_performance_arrow);

		rl_credit_expire = (RelativeLayout) getActivity().findViewById(
				R.id.rl_credit_expire);

		// Toggles the container between GONE and VISIBLE and swaps the arrow drawable:
		// business_close while expanded, business_open while collapsed. The check reads the
		// container's current visibility, so it also stays correct after setView hides the
		// container.
		rl_my_performance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_my_performance.getVisibility() == View.GONE) {
					iv_my_performance_arrow
							.setBackgroundResource(R.drawable.business_close);
					ll_my_performance.setVisibility(View.VISIBLE);
				} else {
					iv_my_performance_arrow
							.setBackgroundResource(R.drawable.business_open);
					ll_my_performance.setVisibility(View.GONE);
				}

			}
		});
		rl_customer_profit.setOnClickListener(this);
		rl_personal_commission.setOnClickListener(this);
		rl_real_time_monitoring.setOnClickListener(this);
		rl_person_manage_commission.setOnClickListener(this);
		rl_my_statistics.setOnClickListener(this);

		// Same toggle pattern for the group section, acting on ll_commission_account.
		rl_group_manager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_commission_account.getVisibility() == View.GONE) {
					iv_group_manager_arrow
							.setBackgroundResource(R.drawable.business_close);
					ll_commission_account.setVisibility(View.VISIBLE);
				} else {
					iv_group_manager_arrow
							.setBackgroundResource(R.drawable.business_open);
					ll_commission_account.setVisibility(View.GONE);
				}

			}
		});
		rl_commission_account.setOnClickListener(this);
		rl_manage_commission.setOnClickListener(this);
		rl_group_performance.setOnClickListener(this);

		// Same toggle for the department section, acting on ll_dept_manager, which setView never
		// changes.
		rl_dept_manager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_dept_manager.getVisibility() == View.GONE) {
					iv_dept_manager_arrow
							.setBackgroundResource(R.drawable.business_close);
					ll_dept_manager.setVisibility(View.VISIBLE);
				} else {
					iv_dept_manager_arrow
							.setBackgroundResource(R.drawable.business_open);
					ll_dept_manager.setVisibility(View.GONE);
				}

			}
		});
		rl_dept_performance.setOnClickListener(this);

		// Same toggle for the company section, acting on ll_company_performance.
		rl_company_performance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_company_performance.getVisibility() == View.GONE) {
					iv_company_performance_arrow
							.setBackgroundResource(R.drawable.business_close);
					ll_company_performance.setVisibility(View.VISIBLE);
				} else {
					iv_company_performance_arrow
							.setBackgroundResource(R.drawable.business_open);
					ll_company_performance.setVisibility(View.GONE);
				}

			}
		});
		rl_deputy_manager_performance.setOnClickListener(this);
		rl_performance_account.setOnClickListener(this);
		rl_credit_expire.setOnClickListener(this);

		rl_mortgage_pack_manager = (RelativeLayout) getActivity()
				.findViewById(R.id.rl_mortgage_pack_manager);
		ll_mortgage_pack_manager = (LinearLayout) getActivity().findViewById(
				R.id.ll_mortgage_pack_manager);
		rl_mortgage_pack_make = (RelativeLayout) getActivity().findViewById(
				R.id.rl_mortgage_pack_make);
		rl_printer_set = (RelativeLayout) getActivity().findViewById(
				R.id.rl_printer_set);
		rl_mortgage_pack_search = (RelativeLayout) getActivity().findViewById(
				R.id.rl_mortgage_pack_search);
		rl_handover_list = (RelativeLayout) getActivity().findViewById(
				R.id.rl_handover_list);
		iv_mortgage_pack_manager_arrow = (ImageView) getActivity()
				.findViewById(R.id.iv_mortgage_pack_manager_arrow);
		// Same toggle for the mortgage pack section, acting on ll_mortgage_pack_manager.
		rl_mortgage_pack_manager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_mortgage_pack_manager.getVisibility() == View.GONE) {
					iv_mortgage_pack_manager_arrow
							.setBackgroundResource(R.drawable.business_close);
					ll_mortgage_pack_manager.setVisibility(View.VISIBLE);
				} else {
					iv_mortgage_pack_manager_arrow
							.setBackgroundResource(R.drawable.business_open);
					ll_mortgage_pack_manager.setVisibility(View.GONE);
				}

			}
		});
		rl_mortgage_pack_make.setOnClickListener(this);
		rl_printer_set.setOnClickListener(this);
		rl_mortgage_pack_search.setOnClickListener(this);
		rl_handover_list.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built, and each case sets its target class and any extras before the
		// single startActivity call at the end.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_business_bill:
			intent.setClass(getActivity(), BusinessDocumentActivity.class);
			break;
		case R.id.rl_customer_manage:
			intent.setClass(getActivity(), CustomerManagerActivity.class);
			break;
		case R.id.rl_customer_profit:
			intent.setClass(getActivity(), MyProfitListActivity.class);
			break;
		case R.id.rl_personal_commission:
			intent.setClass(getActivity(), PersonCommissionActivity.class);
			// The "come" extra carries a fixed display label for the entry this person-commission
			// screen was opened from.
			intent.putExtra("come", "我的个人佣金");
			break;
		case R.id.rl_person_manage_commission:
			intent.setClass(getActivity(), PersonManagerCommissionActivity.class);
			break;
		case R.id.rl_real_time_monitoring:
			intent.setClass(getActivity(), RealTimeMonitormingActivity.class);
			intent.putExtra("menu_url", menu_url);
			break;
		case R.id.rl_my_statistics:
			intent.setClass(getActivity(), MyPerformanceActivity.class);
			break;
		case R.id.rl_commission_account:
			intent.setClass(getActivity(), GroupCommissionActivity.class);
			// The menu_code extras repeat the codes that gated these two entries in setView.
			intent.putExtra("menu_code", "030202");
			break;
		case R.id.rl_manage_commission:
			intent.setClass(getActivity(), GroupManageCommissionActivity.class);
			intent.putExtra("menu_code", "030204");
			break;
		case R.id.rl_dept_performance:
			// Department performance and deputy-manager performance both open
			// DepartmentListActivity. Only the typeID extra, "01" or "02", tells them apart.
			intent.putExtra("typeID", "01");
			intent.setClass(getActivity(), DepartmentListActivity.class);
			break;
		case R.id.rl_deputy_manager_performance:
			intent.putExtra("typeID", "02");
			intent.setClass(getActivity(), DepartmentListActivity.class);
			break;
		case R.id.rl_performance_account:
			intent.setClass(getActivity(), CompanyPerformanceActivity.class);
			break;
		case R.id.rl_group_performance:
			intent.setClass(getActivity(), TeamListActivity.class);
			break;
		case R.id.rl_credit_expire:
			intent.setClass(getActivity(), CreditExpireCustomerActivity.class);
			break;
		case R.id.rl_mortgage_pack_make:
			intent.setClass(getActivity(), MortgagePackListActivity.class);
			break;
		case R.id.rl_printer_set:
			intent.setClass(getActivity(), HDSetPrinterActivity.class);
			break;
		case R.id.rl_mortgage_pack_search:
			intent.setClass(getActivity(), MortgagePackSearchListActivity.class);
			break;
		case R.id.rl_handover_list:
			intent.setClass(getActivity(), JoinBillListActivity.class);
			break;

		default:
			break;
		}
		// Runs for every click routed here, after the switch has chosen the target.
		startActivity(intent);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// fragment可见时候加载数据
			getHttp();
			System.out.println("BusinessFragment");
		}
	}
}
