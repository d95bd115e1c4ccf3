/*
 * Shows one customer's header and that customer's list of agreements, fetched from the server.
 * onCreate reads call_path from the intent and picks the title; init then reads the date range and
 * customer id extras. When call_path is 2, the region list is fetched first and its reply, handled
 * by handlers, triggers the agreement request; otherwise the agreement request starts at once. The
 * agreement reply goes through handler to setList, which builds the adapter on the first reply and
 * after that only passes it new data.
 */
package com.velroto.moa.wms.business1_9_0.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.business1_9_0.adapter.ExpireDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产受让人搜索---资产受让人详情
 */
public class ExpireDetailsActivity extends BaseActivity {
	@BindView(id = R.id.icd_id_last_number)
	private TextView icd_id_last_number;// 身份证后四位
	@BindView(id = R.id.icd_tel_last_number)
	private TextView icd_tel_last_number;// 手机号后四位
	@BindView(id = R.id.icd_customer_name)
	private TextView icd_customer_name;// 客户信息
	@BindView(id = R.id.icd_arrow_right)
	private TextView icd_arrow_right;
	@BindView(id = R.id.aed_listView)
	private ListView aed_listView;

	/**
	 * Holds the rows of the latest agreement reply; each reply replaces it rather than appending
	 * to it.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private ExpireDetailsAdapter adapter = null;
	/** 协议到期开始日 */
	private String start_date = "";
	/** 协议到期结束日 */
	private String end_date = "";
	/** 客户ID */
	private String costomer_id = "";

	/**
	 * 调用路径：1 时标题为协议到期，2 时先获取地区列表
	 */
	private int call_path = 0;

	/**
	 * Raw region rows. regionList below keeps their region_name values in the same order; both are
	 * handed to the adapter only when call_path is 2.
	 */
	private List<Map<String, Object>> RegionList = new ArrayList<Map<String, Object>>();
	private ArrayList<String> regionList = new ArrayList<String>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_expire_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing, so any value other than 1 gets the query title.
		call_path = getIntent().getIntExtra("call_path", 0);
		if (call_path == 1) {
			setTitle("协议到期");
		} else {
			setTitle("协议查询");
		}
		init();
	}

	private void init() {
		start_date = getIntent().getStringExtra("search_start_date");
		end_date = getIntent().getStringExtra("search_end_date");
		costomer_id = getIntent().getStringExtra("costomer_id");

		// For path 2 the agreement request is started later, from the region reply, so the regions
		// are loaded before the adapter is built.
		if (call_path == 2) {
			getRegion();
		} else {
			getHttp();
		}
		// Runs right after the request starts, without waiting for a reply, since it reads only
		// intent extras.
		setView();
	}

	/** 获取地区列表 **/
	private void getRegion() {
		// Sends no parameters; the reply is tagged what=1 and routed to handlers, not handler.
		HttpUtil.asyncGetMsg("/inve/getCreditDeliverReceptRegionListMoa.do", this, null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 1;
				handlers.sendMessage(msg);
			}
		}, 0);
	}

	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The date range is sent only when a start date extra exists, and end_date goes with it
		// even if it is null.
		if (start_date != null) {
			map.put("search_start_date", start_date);
			map.put("search_end_date", end_date);
		}
		// The server key is customer_id, while the extra and the field are spelled costomer_id.
		map.put("customer_id", costomer_id);
		map.put("call_path", call_path);
		HttpUtil.asyncGetMsg("/wfc/inve/getProtocolDuelistMoa.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	private void setView() {
		icd_arrow_right.setVisibility(View.GONE);
		// id
		icd_id_last_number.setText("尾号（" + getIntent().getStringExtra("id_card") + "）");
		// 手机
		icd_tel_last_number.setText("尾号（" + getIntent().getStringExtra("mobile_phone") + "）");
		// 客户姓名
		if ("1".equals(getIntent().getStringExtra("is_com_customer"))) {
			// Only the exact string "1" adds the company-customer suffix; null or any other value
			// shows the bare name.
			icd_customer_name.setText(getIntent().getStringExtra("cus_name") + "（公司客户）");
		} else {
			icd_customer_name.setText(getIntent().getStringExtra("cus_name"));
		}
	}

	private void setList() {
		if (adapter == null) {
			adapter = new ExpireDetailsAdapter(this, List, call_path);
			// 到期查询有地区筛选
			if (call_path == 2) {
				// setScreen is called only here, when the adapter is built, so the regions must
				// already be loaded; init's ordering ensures this for path 2.
				adapter.setScreen(RegionList, regionList);
			}
			aed_listView.setAdapter(adapter);
		} else {
			adapter.setData(List);
		}
	}

	// 实例化Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				// Unchecked cast; msg.obj is taken to be the parsed list of row maps.
				List = (List<Map<String, Object>>) msg.obj;
				setList();
			}
		}
	};

	// 实例化Handler
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				RegionList = (List<Map<String, Object>>) msg.obj;
				// getO reads region_name from each row; regionList is appended to without being
				// cleared, and getRegion runs once per onCreate.
				for (int i = 0; i < RegionList.size(); i++) {
					regionList.add(CommonUtils.getO(RegionList.get(i), "region_name"));
				}
				// Chains the agreement request after the regions, completing path 2's order.
				getHttp();
			}
		}
	};
}
