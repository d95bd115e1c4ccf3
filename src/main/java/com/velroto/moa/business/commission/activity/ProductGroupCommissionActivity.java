/*
 * Shows one month's team management commission summary, for a customer manager or for the person
 * alone, and opens a detail list for each product group. init reads the month, person, department
 * and manager values from the launching Intent, and getHttp sends them asynchronously. The
 * callback forwards the raw return_msg to handler, which parses it and, on ret_code "000", passes
 * ret_data to setDate. setDate fills the amounts from the first record and keeps that record in
 * date_map and its rule type in base_rule_type. onClick reads both to build the detail Intent, so
 * taps made before the response arrives see the initial empty date_map and blank base_rule_type.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品管理佣金
 */
public class ProductGroupCommissionActivity extends BaseActivity implements View.OnClickListener {

	/** 标 题 */
	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	/** 产品内容*/
	@BindView(id = R.id.ll_product_content)
	private LinearLayout ll_product_content = null;
	/** 温馨提示 */
	@BindView(id = R.id.tv_warm_prompt)
	private TextView tv_warm_prompt = null;
	/** 计算公式： */
	@BindView(id = R.id.iv_compute_form)
	private ImageView iv_compute_form = null;
	/** 老产品管理佣金 */
	private TextView tv_old_product_money = null;
	/** 新产品管理佣金 */
	private TextView tv_new_product_money = null;
	/** 本月合计 */
	@BindView(id = R.id.tv_all_money)
	private TextView tv_all_money = null;

	/** 老产品布局 */
    @BindView(id = R.id.rl_old_product_content)
	private RelativeLayout rl_old_product_content = null;
	/** 新产品布局 */
    @BindView(id = R.id.rl_new_product_content)
	private RelativeLayout rl_new_product_content = null;
    /** 标识单位管理佣金 */
    @BindView(id = R.id.tv_tab1)
	private TextView tv_tab1 = null;
	/** 客户经理布局  */
    @BindView(id = R.id.ll_customer_manager)
	private LinearLayout ll_customer_manager = null;
	/** 工号 */
    @BindView(id = R.id.tv_manager_number)
	private TextView tv_manager_number = null;
	/** 姓名 */
    @BindView(id = R.id.tv_manager_name)
	private TextView tv_manager_name = null;

    /** 请求返回的数据的集合 */
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

    /** 上个页面传递进来的人员id */
    private String personel_id="";
    /** 上个页面传递进来的单位id */
    private String dept_id = "";
    /** 上个页面传递进来的客户经理编号 */
    private String manager_number;
    /** 上个页面传递进来的客户经理姓名 */
    private String manager_name ;
    /** 上个页面传递进来的是单位个人伴随 还是 单位管理 是否是个人，*/
    private boolean isPerson = false;
    /** 月份时间 */
    private String date_code;
    /** 业务编码，类型，用于详细页面请求区分*/
    private String base_rule_type = "";

    /** 记录对象 */
    private Map<String,Object> date_map = new HashMap<>();

	/*
	 * 初始化界面
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		// These two amount views have no BindView annotation and use ids that differ from their
		// field names, so this lookup is the only place they are set before setDate writes to
		// them.
		head_title = (TextView) findViewById(R.id.head_title);
		tv_old_product_money = (TextView) findViewById(R.id.tv_old_product_expenses);
		tv_new_product_money = (TextView) findViewById(R.id.tv_new_product_expenses);
		ll_customer_manager = (LinearLayout) findViewById(R.id.ll_customer_manager);

		//展现个人信息
		Intent intent = getIntent();

		head_title.setText("团队管理佣金");
		// The person id comes from the extra key "personnel_ids". isPerson defaults to false when
		// the extra is absent, which shows the manager block.
		manager_name=intent.getStringExtra("manager_name");
		manager_number=intent.getStringExtra("manager_number");
		isPerson = intent.getBooleanExtra("isPerson", false);
		personel_id=intent.getStringExtra("personnel_ids");
		date_code = intent.getStringExtra("date_code");
		dept_id=intent.getStringExtra("dept_id");

		// For a person view the manager number and name block is hidden; otherwise it shows the
		// name and number passed by the caller.
		if (isPerson) {
			ll_customer_manager.setVisibility(View.GONE);
		}else{
			ll_customer_manager.setVisibility(View.VISIBLE);
			tv_manager_name.setText(manager_name);
			tv_manager_number.setText(manager_number);
		}
		// The request is sent before the row listeners are attached, but the values the rows
		// forward come only from the response, through setDate.
		getHttp(date_code);
		rl_old_product_content.setOnClickListener(this);
		rl_new_product_content.setOnClickListener(this);
	}

	/*
	 * 获取数据
	 */
	private void getHttp(String statics_month) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Month and person are always sent. dept_id is added only when it is neither null nor
		// empty, so otherwise the request carries no dept_id key at all.
		param.put("statics_month", statics_month);
		param.put("personnel_id", personel_id);
		if (!TextUtils.isEmpty(dept_id)) {
			param.put("dept_id", dept_id);
		}

		// The success callback does no parsing. It wraps return_msg as text in a what=1 message
		// for handler; if return_msg is missing, string concatenation makes that text "null".
		HttpUtil.asyncGetMsg("/inve/getTeamCommMonByItem.do", this, param,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> data) {
						String response = data.get("return_msg") + "";
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);

					}
				});
	}

    /**
     * The Handler is built with the no-argument constructor while the activity is created on the
     * main thread, so handleMessage runs there and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String response = "";
            Map<String,Object> map = new HashMap<>();
            switch (msg.what) {
                case 1:
                    response = msg.obj.toString();
                    map = CommonUtils.handleMsg(response, Map.class);
                    // Only ret_code "000" updates the screen; any other code leaves the earlier
                    // list and amounts as they were.
                    if (CommonUtils.getO(map, "ret_code").equals("000")) {
                        // setDate calls size() on this value, so a successful reply is expected to
                        // carry a ret_data list.
                        list = (List<Map<String, Object>>) map.get("ret_data");
                        setDate(list);
                    }
                    break;

				default:
					break;
            }
        };
    };

    /** 设置 数据 */
    private void setDate(List<Map<String, Object>> list_attr) {
    	// Only the first record is used and any later records are ignored. An empty list hides the
    	// whole content block.
    	if (list_attr.size()>0) {
    		ll_product_content.setVisibility(View.VISIBLE);
    		tv_warm_prompt.setVisibility(View.GONE);
    		//设置数据
    		date_map =  list_attr.get(0);
    		// base_rule_type is kept in a field because onClick forwards it to the detail screen.
    		base_rule_type = CommonUtils.getO(date_map, "base_rule_type");
    		String old_team_comm_mon_fmt = CommonUtils.getO(date_map, "old_team_comm_mon_fmt");
    		String new_team_comm_mon_fmt = CommonUtils.getO(date_map, "new_team_comm_mon_fmt"); 
    		String team_comm_mon_fmt = CommonUtils.getO(date_map, "team_comm_mon_fmt");

    		//判断是否是规则2  规则2不显示老佣金
    		if ("0".equals(base_rule_type)) {
    			rl_old_product_content.setVisibility(View.VISIBLE);
    			tv_tab1.setText("新产品管理佣金");
    			tv_old_product_money.setText(old_team_comm_mon_fmt);
    			//新老产品都有
    			iv_compute_form.setBackgroundResource(R.drawable.compute1);
			}else {
				rl_old_product_content.setVisibility(View.GONE);
				tv_tab1.setText("管理佣金");
				//只有新的产品
				iv_compute_form.setBackgroundResource(R.drawable.compute2);
			}
    		// The new product amount and the monthly total are written under both rules.
    		tv_new_product_money.setText(new_team_comm_mon_fmt);
    		tv_all_money.setText(team_comm_mon_fmt);

		}else {
			ll_product_content.setVisibility(View.GONE);
			tv_warm_prompt.setVisibility(View.GONE); 
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bus_product_commission;
	}

	@Override
	public void onClick(View v) {
		// The extras shared by both rows are put before the switch. date_code travels under the
		// key "statics_month" and the person id under "personel_id", which are the keys the detail
		// screen reads.
		Intent intent = new Intent();
		intent.setClass(this, ProductManagerCommissionDetailActivity.class);
		// 客户经理姓名
		intent.putExtra("manager_name", manager_name);
		// 客户经理编号(工号)
		intent.putExtra("manager_number", manager_number);
		intent.putExtra("personel_id", personel_id);
		//业务规则
		intent.putExtra("base_rule_type", base_rule_type);
		// 是否是个人
		intent.putExtra("isPerson", isPerson);
		intent.putExtra("statics_month", date_code);
		intent.putExtra("dept_id", dept_id);
		switch (v.getId()) {
		case R.id.rl_old_product_content :
			// The old row sends old_team_comm_mon_item as the item ids and a fixed title.
			intent.putExtra("comm_item_ids",CommonUtils.getO(date_map, "old_team_comm_mon_item"));
			intent.putExtra("comm_item_name","老产品管理佣金" );
			startActivity(intent);
			break;
			case R.id.rl_new_product_content :
			intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "new_team_comm_mon_item"));
			// The new row takes its title from tv_tab1, so the detail title matches the label
			// setDate chose, for example "管理佣金" under a rule other than "0".
			intent.putExtra("comm_item_name",tv_tab1.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
