/*
 * Shows a monthly commission breakdown, either for the signed-in user or for a customer manager
 * passed in by the launching screen. init reads the "come" extra. In personal mode it first
 * fetches the list of selectable months, then the figures for the month flagged as default. In
 * manager mode it fetches figures at once, using the month, person and department ids from the
 * intent. Both network callbacks post the raw reply text to the shared handler: code 0 carries
 * months and code 1 carries figures, and setDate fills the views. Clicking a row opens a detail
 * screen with the month, mode, department, rule type and item ids taken from the last record
 * shown.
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
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonCommissionActivity extends BaseActivity implements View.OnClickListener {

	//头布局标题
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	//时间
	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business = null;
	//搜索栏布局
	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null;
	//内容布局
	@BindView(id = R.id.ll_product_content)
	private LinearLayout ll_product_content = null;
	//提示
	@BindView(id = R.id.tv_warm_prompt)
	private TextView tv_warm_prompt = null;
	//背景
	@BindView(id = R.id.iv_compute_form)
	private ImageView iv_compute_form = null;
	//老产品个人佣金
	@BindView(id = R.id.tv_old_product_money)
	private TextView tv_old_product_money = null;
	//老产品个人扣税
	@BindView(id = R.id.tv_old_product_expenses)
	private TextView tv_old_product_expenses = null;
	//新产品开单奖
	@BindView(id = R.id.tv_new_product_money)
	private TextView tv_new_product_money = null;
	//新产品开单奖扣税
	@BindView(id = R.id.tv_new_product_expenses)
	private TextView tv_new_product_expenses = null;
	//新产品存量奖
	@BindView(id = R.id.tv_new_product_save_money)
	private TextView tv_new_product_save_money = null;
	//新产品存量奖扣税
	@BindView(id = R.id.tv_new_product_fees)
	private TextView tv_new_product_fees = null;
	//共计佣金
	@BindView(id = R.id.tv_all_money)
	private TextView tv_all_money = null;
	//老产品个人佣金类布局
	@BindView(id = R.id.rl_old_product_content)
	private RelativeLayout rl_old_product_content = null;
	//新产品开单 类布局
	@BindView(id = R.id.rl_new_product_content)
	private RelativeLayout rl_new_product_content = null;
	//新产品存量 类布局
	@BindView(id = R.id.rl_new_product_save_content)
	private RelativeLayout rl_new_product_save_content = null;
	//客户经理
	@BindView(id = R.id.ll_customer_manager)
	private LinearLayout ll_customer_manager = null;
	//客户经理 工号
	@BindView(id = R.id.tv_manager_number)
	private TextView tv_manager_number = null;
	//客户经理姓名
	@BindView(id = R.id.tv_manager_name)
	private TextView tv_manager_name = null;
	//描述内容
	@BindView(id = R.id.customer_commission)
	private TextView customer_commission = null;
	/**
	 * Set from the intent only in manager mode and forwarded on row clicks in that mode; in
	 * personal mode both stay null.
	 */
	private String manager_name,manager_number;
	/**
	 * Replaced by each successful figures reply, of which only the first record is read.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> date_list = new ArrayList<Map<String, Object>>();
	/**
	 * Month labels in server order. Index 0 is the month that shows only the warm prompt instead
	 * of figures, both at load and when picked in the popup. Labels are appended on each months
	 * reply.
	 */
	private List<String> date = new ArrayList<String>();
	/**
	 * Maps each month label to the date_code sent as statics_month; filled from the same reply as
	 * date, so a label picked in the popup resolves to its code.
	 */
	private Map<String, String> type_map;
	/**
	 * True only when "come" carries the personal label; decides whether personnel_ids is sent and
	 * whether setDate overwrites the title with dept_name.
	 */
	private boolean isPerson = false;
	//人员id
	private String personel_id = "";
	/**
	 * Set from the intent only in manager mode; sent as a query parameter only when non-empty, but
	 * forwarded to every detail screen.
	 */
	private String dept_id = "";
	//时间
	private String date_code = "";
	//佣金
    @BindView(id = R.id.tv_tab1)
    private TextView tv_tab1 = null;
    @BindView(id = R.id.tv_tab2)
    private TextView tv_tab2 = null;
    @BindView(id = R.id.tv_tab3)
    private TextView tv_tab3 = null;

    @BindView(id = R.id.tv_symbol)
    private TextView tv_symbol = null;
	@BindView(id = R.id.tv_symbol3)
	private TextView tv_symbol3 = null;
	@BindView(id = R.id.tv_symbol2)
	private TextView tv_symbol2 = null;
	/**
	 * "0" selects the old/new product layout with a tax column. Any other value selects the bonus
	 * layout with fee and other rows. It also decides which item ids the row clicks send.
	 */
	private String base_rule_type = "";
	/**
	 * First record of the last figures reply. It starts as an empty map, so row clicks before any
	 * reply read item ids from an empty record.
	 */
	private Map<String, Object> date_map = new HashMap<String, Object>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	/**
	 * Fills the summary from the first record only. With a null or empty list it hides both the
	 * content and the prompt, leaving neither visible.
	 */
	protected void setDate(List<Map<String, Object>> data) {
		if (data != null && data.size() > 0) {
			ll_product_content.setVisibility(View.VISIBLE);
			tv_warm_prompt.setVisibility(View.GONE);
			date_map = data.get(0);
			// In manager mode the title becomes the record's dept_name plus a fixed suffix;
			// personal mode keeps the title set in init.
			if (!isPerson) {
				head_title.setText(CommonUtils.getO(date_map, "dept_name") + "个人佣金");
			}
			base_rule_type = CommonUtils.getO(date_map, "base_rule_type");
			String oldpro_per_comm_fmt = CommonUtils.getO(date_map, "oldpro_per_comm_fmt");
			String old_tax_mon_fmt = CommonUtils.getO(date_map, "old_tax_mon_fmt");

			String newpro_comm_add_fmt = CommonUtils.getO(date_map, "newpro_comm_add_fmt");
			String newpro_tax_fmt = CommonUtils.getO(date_map, "newpro_tax_fmt");

			String newpro_comm_stock_fmt = CommonUtils.getO(date_map, "newpro_comm_stock_fmt");
			String newpro_comm_tax_fmt = CommonUtils.getO(date_map, "newpro_comm_tax_fmt");

			String comm_sum_fmt = CommonUtils.getO(date_map, "comm_sum_fmt");//个人佣金
			String add_batch_mon_fmt = CommonUtils.getO(date_map, "add_batch_mon_fmt");
			String fees = CommonUtils.getO(date_map, "new_tax_mon_format");//税费
			String other = CommonUtils.getO(date_map, "other_mon_format");
			if ("0".equals(base_rule_type)) {
				ll_new_item.setVisibility(View.GONE);
				tv_tab1.setText("老产品个人佣金/税费");
				tv_tab2.setText("新产品开单奖/税费");
				tv_tab3.setText("新产品存量奖/税费");
				tv_symbol.setText("/");
				tv_symbol2.setText("/");
				tv_symbol3.setText("/");
				tv_old_product_money.setText(oldpro_per_comm_fmt);
				tv_new_product_money.setText(newpro_comm_add_fmt);
				tv_new_product_save_money.setText(newpro_comm_stock_fmt);

				// Amounts arrive as formatted strings, and a minus sign anywhere turns the cell
				// orange: "-12.50" shows orange, "12.50" black. Colour is set in both branches so
				// a view never keeps the previous month's colour.
				if (old_tax_mon_fmt.contains("-")) {
					tv_old_product_expenses.setTextColor(getResources().getColor(R.color.font_orange));
				} else {
					tv_old_product_expenses.setTextColor(getResources().getColor(R.color.font_black));
				}
				if (newpro_tax_fmt.contains("-")) {
					tv_new_product_expenses.setTextColor(getResources().getColor(R.color.font_orange));
				} else {
					tv_new_product_expenses.setTextColor(getResources().getColor(R.color.font_black));
				}
				if (newpro_comm_tax_fmt.contains("-")) {
					tv_new_product_fees.setTextColor(getResources().getColor(R.color.font_orange));
				} else {
					tv_new_product_fees.setTextColor(getResources().getColor(R.color.font_black));
				}
				tv_old_product_expenses.setText(old_tax_mon_fmt);
				tv_new_product_expenses.setText(newpro_tax_fmt);
				tv_new_product_fees.setText(newpro_comm_tax_fmt);
				iv_compute_form.setBackgroundResource(R.drawable.compute_form);

			} else {
				ll_new_item.setVisibility(View.VISIBLE);
				tv_tab1.setText("新增奖");
				tv_tab2.setText("丰收奖");
				tv_tab3.setText("存量奖");
				tv_symbol.setText("");
				tv_symbol2.setText("");
				tv_symbol3.setText("");
				// Tax cells and separators are blanked so values from the other layout do not
				// linger when the rule type changes between months.
				tv_old_product_expenses.setText("");
				tv_new_product_expenses.setText("");
				tv_new_product_fees.setText("");
				// Here the first row shows the add bonus (newpro_comm_add_fmt) rather than the old
				// product amount, so the same three views mean different items per rule type;
				// onClick follows the same mapping.
				tv_old_product_money.setText(newpro_comm_add_fmt);
				tv_new_product_money.setText(add_batch_mon_fmt);
				tv_new_product_save_money.setText(newpro_comm_stock_fmt);
				if (fees.contains("-")) {
					tv_fees.setTextColor(getResources().getColor(R.color.font_orange));
				} else {
					tv_fees.setTextColor(getResources().getColor(R.color.font_black));
				}
				if (other.contains("-")) {
					tv_other.setTextColor(getResources().getColor(R.color.font_orange));
				} else {
					tv_other.setTextColor(getResources().getColor(R.color.font_black));
				}
				tv_fees.setText(fees);
				tv_other.setText(other);
				iv_compute_form.setBackgroundResource(R.drawable.compute_personel);
			}
			// The total is shown in both layouts.
			tv_all_money.setText(comm_sum_fmt);
		} else {
			ll_product_content.setVisibility(View.GONE);
			tv_warm_prompt.setVisibility(View.GONE);
		}
	}

	public void init() {
		head_title = (TextView) findViewById(R.id.head_title);
		Intent intent = getIntent();
		String type = intent.getStringExtra("come");
		// Only this exact label selects personal mode; any other value takes the manager branch.
		if (type.equals("我的个人佣金")) {
			ll_search_layout_business.setVisibility(View.VISIBLE);
			ll_customer_manager.setVisibility(View.GONE);
			customer_commission.setVisibility(View.GONE);
			isPerson = true;
			head_title.setText(type);
			tv_search_time_business.setOnClickListener(this);
			// No month is known yet, so only the month list is requested; the figures request
			// follows from handler code 0.
			getHttpDate();
		} else {
			ll_search_layout_business.setVisibility(View.GONE);
			ll_customer_manager.setVisibility(View.VISIBLE);
			customer_commission.setVisibility(View.VISIBLE);
			isPerson = false;
			//接收信息 
			manager_name = intent.getStringExtra("manager_name");
			manager_number = intent.getStringExtra("manager_number");
			// The extra key is personnel_ids while the field is personel_id; getHttp sends the
			// value back under the extra's key.
			personel_id = intent.getStringExtra("personnel_ids");
			date_code = intent.getStringExtra("date_code");
			dept_id = intent.getStringExtra("dept_id");
			tv_manager_name.setText(manager_name);
			tv_manager_number.setText(manager_number);
			getHttp(date_code);
		}
		// Row listeners are set in both modes; the month picker listener is set only in personal
		// mode.
		rl_new_product_save_content.setOnClickListener(this);
		rl_old_product_content.setOnClickListener(this);
		rl_new_product_content.setOnClickListener(this);
		rl_fee.setOnClickListener(this);
		rl_other.setOnClickListener(this);
	}

	/**
	 * Queries one month of figures with a fixed first page of 10 records; the reply text is posted
	 * with what = 1.
	 */
	private void getHttp(String date_code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statics_month", date_code);
		// Only manager mode names a person; personal mode sends no person id.
		if (!isPerson) {
			map.put("personnel_ids", personel_id);
		}
		if (!TextUtils.isEmpty(dept_id)) {
			map.put("dept_id", dept_id);
		}
		map.put("page", 1);
		map.put("page_size", 10);
		HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelCommItemMonMoa.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				// String concatenation turns a missing return_msg into the text "null" rather than
				// a null reference, so the handler always receives a string.
				String data = map.get("return_msg") + "";
				Message mMessage = Message.obtain();
				mMessage.what = 1;
				mMessage.obj = data;
				// Views are touched only in handleMessage, never in this callback.
				handler.sendMessage(mMessage);
			}
		});
	}

	/**
	 * 请求时间类型
	 */
	private void getHttpDate() {

		// Fetches the selectable months with no parameters; the reply is posted with what = 0.
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do", this, new HashMap<String, Object>(), new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String data = map.get("return_msg") + "";
				Message mMessage = Message.obtain();
				mMessage.obj = data;
				mMessage.what = 0;
				handler.sendMessage(mMessage);

			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs where the views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Map<String, Object> retmap = new HashMap<String, Object>();
			switch (msg.what) {
				case 0:
					Map<String, Object> dateMsg = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
					// Only ret_code "000" proceeds; any other code leaves the views as they were.
					if (CommonUtils.getO(dateMsg, "ret_code").equals("000")) {
						List<Map<String, Object>> data = (List<Map<String, Object>>) dateMsg.get("ret_data");
						type_map = new HashMap<String, String>();

						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								String date_msg_str = data.get(i).get("date_msg_str").toString();
								String date_code = data.get(i).get("date_code").toString();
								// Exactly the entries with date_init_value 1 set both the shown
								// label and date_code; if several carry 1, the last one wins.
								int date_init = Integer.valueOf(data.get(i).get("date_init_value").toString());
								date.add(date_msg_str);
								type_map.put(date_msg_str, date_code);
								if (date_init == 1) {
									tv_search_time_business.setText(date_msg_str);
									PersonCommissionActivity.this.date_code = date_code;
								}
							}
						}
						//选中的是第一个日期时只显示提示
						if (date != null && date.size() > 0) {
							// If the default month is the first entry, only the prompt shows.
							// Otherwise figures are requested. For example, with months [A, B] and
							// B flagged, B's code is fetched.
							if (tv_search_time_business.getText().toString().equals(PersonCommissionActivity.this.date.get(0))) {
								ll_product_content.setVisibility(View.GONE);
								tv_warm_prompt.setVisibility(View.VISIBLE);
							} else {
								// Outside the loop date_code is the activity field set from the
								// flagged month, not the loop variable.
								getHttp(date_code);
							}
						}

					}
					break;
				case 1:

					Map<String, Object> date1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
					if (CommonUtils.getO(date1, "ret_code").equals("000")) {

						// On success the list is replaced before rendering, so setDate always
						// reads the latest reply.
						list = (List<Map<String, Object>>) date1.get("ret_data");
						setDate(list);
					}
					break;
			}
		}
	};
    @BindView(id = R.id.rl_fee)
    private RelativeLayout rl_fee = null;
    @BindView(id = R.id.rl_other)
    private RelativeLayout rl_other = null;
    @BindView(id = R.id.ll_new_item)
    private LinearLayout ll_new_item = null;
    @BindView(id = R.id.tv_fees)
    private TextView tv_fees = null;
    @BindView(id = R.id.tv_other)
    private TextView tv_other = null;

	@Override
	public void onClick(View view) {
		// Shared extras go on every intent built here: month code, mode, department and rule type.
		Intent intent = new Intent();
		intent.putExtra("statics_month", date_code);
		intent.putExtra("isPerson", isPerson);
		intent.putExtra("dept_id", dept_id);
		intent.putExtra("base_rule_type", base_rule_type);
		switch (view.getId()) {
			// Opens the month popup; nothing is started for this view.
			case R.id.tv_search_time_business:
				typeSearch();
				break;
			case R.id.rl_old_product_content:
				intent.setClass(this, ProductCommissionDetailActivity.class);
				// Personal mode builds a screen title from the month label plus the item name and
				// sends an empty person id. Manager mode sends the manager's name, number and id
				// instead.
				if (isPerson) {
					if ("0".equals(base_rule_type)) {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "个人佣金");
					} else {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "新增奖");
					}
					intent.putExtra("personel_id", "");
				} else {
					intent.putExtra("manager_name", manager_name);
					intent.putExtra("manager_number", manager_number);
					intent.putExtra("personel_id", personel_id);
				}
				// Rule "0" sends the old product item ids. Any other rule sends the add bonus ids,
				// matching what setDate shows in this row.
				if ("0".equals(base_rule_type)) {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "oldpro_per_comm_item"));
					intent.putExtra("comm_item_name", "老产品个人佣金");
				} else {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "newpro_comm_add_item"));
					intent.putExtra("comm_item_name", "新增奖");
				}

				startActivity(intent);
				break;
			case R.id.rl_new_product_content:
				intent.setClass(this, ProductCommissionDetailActivity.class);
				if (isPerson) {
					if ("0".equals(base_rule_type)) {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "开单奖");
					} else {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "丰收奖");
					}
					intent.putExtra("personel_id", "");
				} else {
					intent.putExtra("manager_name", manager_name);
					intent.putExtra("manager_number", manager_number);
					intent.putExtra("personel_id", personel_id);
				}
				// Rule "0" sends the new product add ids; other rules send the batch (harvest)
				// bonus ids.
				if ("0".equals(base_rule_type)) {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "newpro_comm_add_item"));
					intent.putExtra("comm_item_name", "新产品开单奖");
				} else {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "add_batch_mon_item"));
					intent.putExtra("comm_item_name", "丰收奖");
				}
				startActivity(intent);
				break;
			case R.id.rl_new_product_save_content:
				intent.setClass(this, ProductCommissionDetailActivity.class);
				if (isPerson) {
					intent.putExtra("date", tv_search_time_business.getText().toString() + "存量奖");
					intent.putExtra("personel_id", "");
				} else {
					intent.putExtra("manager_name", manager_name);
					intent.putExtra("manager_number", manager_number);
					intent.putExtra("personel_id", personel_id);
				}
				// The stock item ids are used in both layouts; only the display name changes with
				// the rule type.
				intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "newpro_comm_stock_item"));
				if ("0".equals(base_rule_type)) {
					intent.putExtra("comm_item_name", "新产品存量奖");
				} else {
					intent.putExtra("comm_item_name", "存量奖");
				}
				startActivity(intent);
				break;
			//新增的税费和其它款项的弹出款项的类布局
			case R.id.rl_fee:
				intent.setClass(this, ProductCommissionDetailActivity.class);
				// The title and item ids are added only for rule "1"; with any other rule the
				// detail screen starts without them.
				if (isPerson) {
					if ("1".equals(base_rule_type)) {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "税费");
					}
					intent.putExtra("personel_id", "");
				} else {
					intent.putExtra("manager_name", manager_name);
					intent.putExtra("manager_number", manager_number);
					intent.putExtra("personel_id", personel_id);
				}
				if ("1".equals(base_rule_type)) {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "new_tax_item"));
					intent.putExtra("comm_item_name", "税费");
				}
				startActivity(intent);
				break;
			case R.id.rl_other:
				// Other payments open a different detail screen; the extras follow the same rules
				// as the fee row.
				intent.setClass(this, OtherCommissionDetailActivity.class);
				if (isPerson) {
					if ("1".equals(base_rule_type)) {
						intent.putExtra("date", tv_search_time_business.getText().toString() + "其他款项");
					}
					intent.putExtra("personel_id", "");
				} else {
					intent.putExtra("manager_name", manager_name);
					intent.putExtra("manager_number", manager_number);
					intent.putExtra("personel_id", personel_id);
				}
				if ("1".equals(base_rule_type)) {
					intent.putExtra("comm_item_ids", CommonUtils.getO(date_map, "other_mon_item"));
					intent.putExtra("comm_item_name", "其他款项");
				}
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * 选择日期
	 */
	private void typeSearch() {
		// Shows the month labels anchored on the search bar, with the current label passed last.
		// The picked index maps to a label and then, through type_map, to a code. Index 0 shows
		// only the prompt, as at load; any other index refetches the figures.
		setPopupWindow(date, ll_search_layout_business, tv_search_time_business,
				new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						date_code = type_map.get(date.get(position));
						//当选择第一个时间的时候 设置无数据的布局
						if (position == 0) {
							ll_product_content.setVisibility(View.GONE);
							tv_warm_prompt.setVisibility(View.VISIBLE);
						} else {
							getHttp(date_code);
						}
					}
				}, tv_search_time_business.getText().toString());
	}

	@Override
	protected int getContentViewId() {
		// The layout whose views the BindView fields name.
		return R.layout.bus_commission_person_activity;
	}
}
