/*
 * Shows one customer's details loaded from the server, lets the user open an edit screen, and
 * passes an edited name back to the caller on leaving. onCreate reads customer_id and
 * data_position from the launching Intent and requests the record. The request callback passes the
 * raw response to myhandler, which parses it on the main thread and fills the text views, the edit
 * icon and the bank-card list. Coming back from the edit screen with data stores the returned name
 * and fetches the record again. back then returns the id, position and name.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.CustomerProfitCardAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity {

	@BindView(id = R.id.sc_customer)
	private ScrollView sc_customer = null;

	@BindView(id = R.id.customer_name)
	private TextView customer_name = null;

	@BindView(id = R.id.customer_level)
	private TextView customer_level = null;

	@BindView(id = R.id.customer_state)
	private TextView customer_state = null;

	@BindView(id = R.id.customer_sources)
	private TextView customer_sources = null;

	@BindView(id = R.id.id_card_number)
	private TextView id_card_number = null;

	@BindView(id = R.id.domicile_place)
	private TextView domicile_place = null;

	@BindView(id = R.id.remark)
	private TextView remark = null;

	@BindView(id = R.id.customer_edit)
	private ImageView customer_edit = null;
	
	@BindView(id = R.id.profit_card)
	private TextView profit_card = null;
	
	@BindView(id = R.id.lv_customer_profit_card)
	private ListView lv_customer_profit_card = null;

	/**
	 * Replaced by the ret_data map of each successful response.
	 */
	private Map<String, Object> data_map = new HashMap<>();

	/**
	 * Comes from the launching Intent; 0 when it carries no customer_id.
	 */
	private Integer customer_id = null;
	/**
	 * Stays null until the edit screen returns a name; back only reports a result once it is set.
	 */
	private String customer_name_val;
	private Integer data_position;
	/**
	 * Read from each response: "1" shows the edit icon, "0" hides it, any other value leaves it as
	 * it was. It is passed to the edit screen, and stays null if the edit button is tapped before
	 * the first response.
	 */
	private String sign_check;

	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> resultMap = CommonUtils.handleMsg((String) msg.obj, Map.class);
			// The constant comes first so a missing ret_code falls to the toast branch instead of
			// throwing; any code other than "000" shows ret_msg.
			if ("000".equals(resultMap.get("ret_code"))) {
				data_map = (Map<String, Object>) resultMap.get("ret_data");
				customer_name.setText((String) data_map.get("customer_name"));
				customer_level.setText((String) data_map.get("customer_level_str"));
				customer_state.setText((String) data_map.get("customer_state_str"));
				customer_sources.setText((String) data_map.get("customer_sources_str"));
				id_card_number.setText((String) data_map.get("id_card_number"));
				domicile_place.setText((String) data_map.get("domicile_place"));
				remark.setText((String) data_map.get("remark"));

				sign_check = CommonUtils.getO(data_map, "sign_check");
				if (sign_check.equals("1")) {
					customer_edit.setVisibility(View.VISIBLE);
				} else if (sign_check.equals("0")) {
					customer_edit.setVisibility(View.INVISIBLE);
				}
				
				// A non-empty card list shows the heading and list with a new adapter; an empty
				// one hides both, and INVISIBLE keeps their layout space.
				if (!"".equals(CommonUtils.getO(data_map, "bankcard_list"))) {
					List<Map<String, Object>> bankcard_list = (List<Map<String, Object>>) data_map.get("bankcard_list");
					if (bankcard_list.size() > 0) {
						profit_card.setVisibility(View.VISIBLE);
						lv_customer_profit_card.setVisibility(View.VISIBLE);
						CustomerProfitCardAdapter profit_adapter = new CustomerProfitCardAdapter(CustomerDetailActivity.this, bankcard_list);
						lv_customer_profit_card.setAdapter(profit_adapter);
					} else {
						profit_card.setVisibility(View.INVISIBLE);
						lv_customer_profit_card.setVisibility(View.INVISIBLE);
					}
				}
				
			} else {
				showToast_Bottom((String) resultMap.get("ret_msg"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("客户信息");
		// Starts the page at the top of the scroll view.
		sc_customer.smoothScrollTo(0, 0);

		// 编辑
		TextView headMessage = (TextView) findViewById(R.id.head_image);
		headMessage.setText("编辑");

		customer_id = getIntent().getIntExtra("customer_id", 0);
		// -1 when the caller gave no position; it is only returned to the caller, never used here.
		data_position = getIntent().getIntExtra("data_position", -1);
		headMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerDetailActivity.this, CustomerEditActivity.class);
				intent.putExtra("customer_id", customer_id);
				intent.putExtra("sign_check", sign_check);
				// Request code 10 is what onActivityResult matches as 10 - 10 = 0.
				startActivityForResult(intent, 10);
			}
		});
		getCustomerInfo(customer_id);

	}

	/**
	 * A result (RESULT_OK) is set only after an edit returned a name. Otherwise the
	 * caller gets RESULT_CANCELED.
	 */
	@Override
	public void back(View view) {
		if (!CommonUtils.isEmpty(customer_name_val)) {
			Intent intent = new Intent();
			intent.putExtra("customer_id", customer_id);
			intent.putExtra("data_position", data_position);
			intent.putExtra("customer_name", customer_name_val);

			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only request code 10 stores the returned name, but any result that carries data,
			// whatever its resultCode, refetches the record below.
			switch (requestCode - 10) {
			case 0:
				System.out.println(data.getIntExtra("data_position", -1));
				System.out.println(data.getIntExtra("customer_id", -2));
				System.out.println(data.getStringExtra("customer_name"));
				customer_name_val = data.getStringExtra("customer_name");
				break;
			}
			getCustomerInfo(customer_id);
		}

	}

	private void getCustomerInfo(Integer customer_id) {
		Map<String, Object> param_map = new HashMap<>();
		param_map.put("costomer_id", customer_id);

		HttpUtil.asyncGetMsg("crm/getCustomerInfo.do?v=1.2.1", this, param_map, new HttpCallbackImpl() {
			public void onSuccess(Map<String, Object> map) {
				String resultStr = (String) map.get("return_msg");
				Message msg = new Message();
				msg.obj = resultStr;
				// The handler does not check what, so this value only labels the message.
				msg.what = 1;
				myhandler.sendMessage(msg);
			};
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_customer_detail;
	}

}
