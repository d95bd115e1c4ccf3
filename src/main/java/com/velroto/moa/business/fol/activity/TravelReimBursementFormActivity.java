/*
 * Drives a travel reimbursement form. It loads its starting data from the server and fills the
 * header fields. When status is 2 it also restores a saved bill's fields, trip details, copy-to
 * people and img_List entries. Expense entries are kept in trip_detailList, and the views list,
 * the ViewPager pages and the tag strip mirror it index by index. Adding, editing and deleting
 * entries come back through TRExpenseDetailsActivity results and keep trip_position, pager height
 * and the total in step. Server replies reach the Handler as code 200 for the initial load and 5
 * for a save.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.TRExpenseDetailsTagAdapter;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 差旅报销单
 */
public class TravelReimBursementFormActivity extends FolActivity implements
		View.OnClickListener {

	@BindView(id = R.id.fatr_tbrq)
	private TextView fatr_tbrq;
	@BindView(id = R.id.flfm_filler)
	private TextView flfm_filler;
	@BindView(id = R.id.flfm_job)
	private TextView flfm_job;
	@BindView(id = R.id.flfm_dept)
	private TextView flfm_dept;
	@BindView(id = R.id.fatr_ccsy)
	private EditText fatr_ccsy;
	@BindView(id = R.id.rl_qzr)
	private RelativeLayout rl_qzr;
	@BindView(id = R.id.zhi)
	private TextView zhi;
	/**
	 * Shows the start and end dates on two lines. Validation only checks that it is non-empty; the
	 * values actually sent come from start_date and end_date.
	 */
	@BindView(id = R.id.tv_qzr)
	private TextView tv_qzr;
	@BindView(id = R.id.tv_ccts)
	private TextView tv_ccts;
	@BindView(id = R.id.tv_djs)
	private EditText tv_djs;
	@BindView(id = R.id.ll_fymx)
	private LinearLayout ll_fymx;
	/**
	 * Total amount with a ￥ prefix, recomputed by getAmount after every add, edit or delete.
	 */
	@BindView(id = R.id.tv_hjje)
	private TextView tv_hjje;
	@BindView(id = R.id.fatr_add)
	private LinearLayout fatr_add;

	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick;
	@BindView(id = R.id.flpm_cb_arrow)
	private TextView flpm_cb_arrow;
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details;
	@BindView(id = R.id.tv_txy)
	private TextView tv_txy;
	@BindView(id = R.id.fllm_cb_details)
	private CheckBox fllm_cb_details;
	@BindView(id = R.id.fllm_tv_details)
	private TextView fllm_tv_details;
	@BindView(id = R.id.tv_2level)
	private TextView tv_2level;
	@BindView(id = R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details;
	@BindView(id = R.id.rl_txr)
	private RelativeLayout rl_txr;
	@BindView(id = R.id.fatr_hListView)
	private HorizontalListView fatr_hListView;
	@BindView(id = R.id.fatr_viewpager)
	private ViewPager fatr_viewpager;

	/**
	 * Swapped onto flpm_cb_arrow when the approval flow section is opened or closed.
	 */
	private Drawable arrow_open;
	private Drawable arrow_close;
	/**
	 * Comma-separated personnel_id values built by setFeedbackList and sent on save; stays null if
	 * setFeedbackList never runs.
	 */
	private String business_trip_users;
	/**
	 * Created on first use by setTagAdapter and afterwards only updated through setData.
	 */
	private TRExpenseDetailsTagAdapter tagAdapter = null;
	// 初始化类型 状态
	int status = 1;

	/**
	 * One map per expense entry; entry i matches views entry i and pager page i, and getItemView
	 * adds a "height" key to each map.
	 */
	private List<Map<String, Object>> trip_detailList = new ArrayList<Map<String, Object>>();
	private List<View> views;
	/**
	 * Index of the page currently shown; edit, delete, the tag strip and setHeight all act on it.
	 */
	private int trip_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("差旅报销单");
		status = getIntent().getIntExtra("Initial_sort_id", 1);
		init();
	}

	@Override
	protected int getChildContentViewId() {
		return R.layout.fol_activity_travel_reimbursement;
	}

	@Override
	protected void onResume() {
		super.onResume();
		head_image.setText("提交");
	}

	private void init() {
		arrow_open = getResources().getDrawable(R.drawable.arrow_open);
		arrow_close = getResources().getDrawable(R.drawable.arrow_close);

		fatr_add.setOnClickListener(this);
		rl_qzr.setOnClickListener(this);
		rl_txr.setOnClickListener(this);
		flpm_rl_onclick.setOnClickListener(this);
		fllm_ll_details.setOnClickListener(this);
		head_image.setOnClickListener(this);
		tv_ccts.addTextChangedListener(etchangeListener1);
		getHttp();
	}

	private void getHttp() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Initial_sort_id", status);
		if (status == 2) {
			data.put("fol_fina_bill_id",
					getIntent().getStringExtra("fol_fina_bill_id"));
			data.put("fol_fina_bill_subsidiary_id", getIntent()
					.getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		// The reply is forwarded to handler with code 200, so the form is filled in handleMessage.
		HttpUtil.asyncGetMsg("/folm/initTripInfo.do",
				this, data, new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						handler.sendMessage(msg);
					}

				}, 0);
	}

	/**
	 * Routes server replies by msg.what: 200 fills the form from the initial data, 5 confirms a
	 * save.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				initMap = (Map<String, Object>) msg.obj;
				cardList = (List<Map<String, Object>>) initMap
						.get("collection_information_list");
				// With no default card, the number of cards is stored instead, e.g. 3 when the
				// list holds three cards.
				if ("".equals(CommonUtils.getO(initMap, "card_default"))) {
					initMap.put("card_default", cardList.size());
				}
				setChildView();

				// Saved values are restored only in edit mode, but setView runs either way, so
				// header fields always come from initMap.
				if (status == 2) {
					setinitView();
					list_path = (List) initMap.get("img_List");
					setEnclosure();
				}
				setView();
				break;
			case 5:// 提交
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Pressing the dialog button sets result 9 and closes the form.
				setDialogOneButton(null, "提交成功", new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						setResult(9);
						finish();
					}
				}, "知道了");
				break;
			}
		}
	};
	/**
	 * Copy-to people, each map read for personnel_name, personnel_shortcode and personnel_id.
	 */
	List<Map<String, Object>> feedbackList = new ArrayList<Map<String, Object>>();
	/**
	 * Empty until restored or picked; passed to the date picker and sent unchanged on save.
	 */
	private String start_date = "";
	private String end_date = "";

	private void setinitView() {

		trip_detailList = (List<Map<String, Object>>) initMap
				.get("trip_detailList");
		feedbackList = (List<Map<String, Object>>) initMap
				.get("business_trip_users_list");
		fatr_ccsy.setText(CommonUtils.getO(initMap, "bill_cause"));
		start_date = CommonUtils.getO(initMap, "business_trip_startdate");
		end_date = CommonUtils.getO(initMap, "business_trip_enddate");
		// The separator view is shown only when a start date exists.
		if (!"".equals(CommonUtils.getO(initMap, "business_trip_startdate"))) {
			zhi.setVisibility(View.VISIBLE);
			tv_qzr.setText(CommonUtils.getO(initMap, "business_trip_startdate")
					+ "\n"
					+ CommonUtils.getO(initMap, "business_trip_enddate"));
		}

		tv_ccts.setText(CommonUtils.getO(initMap, "business_trip_days_total"));
		tv_djs.setText(CommonUtils.getO(initMap, "business_trip_bill"));
		// A non-empty list builds the pager and tags; otherwise null is replaced with an empty
		// list so a later add can append to it.
		if (trip_detailList != null && trip_detailList.size() > 0) {
			ll_fymx.setVisibility(View.VISIBLE);
			InitViewPager();
			setTagAdapter();
			tv_hjje.setText("￥" + getAmount());
		} else {
			trip_detailList = new ArrayList<Map<String, Object>>();// 避免空指针
		}
		// Hides the add button once more than three entries exist.
		setFatr_add();

		if (feedbackList != null && feedbackList.size() > 0) {
			setFeedbackList();
		} else {
			feedbackList = new ArrayList<Map<String, Object>>();// 避免空指针
		}
	}

	private void setView() {
		fatr_tbrq.setText("填报日期：" + CommonUtils.getO(initMap, "apply_date"));
		flfm_filler.setText(CommonUtils.getO(initMap, "apply_user_name"));
		flfm_job.setText(CommonUtils.getO(initMap, "apply_user_postname"));
		flfm_dept.setText(CommonUtils.getO(initMap, "apply_user_pdeptname")
				+ "-" + CommonUtils.getO(initMap, "apply_user_deptname"));
	}

	/**
	 * Returns false at the first empty field among reason, dates, day count and bill count;
	 * expense entries are not checked here.
	 */
	private boolean issumbit() {

		if (TextUtils.isEmpty(fatr_ccsy.getText())) {// 出差事由
			return false;
		}
		if (TextUtils.isEmpty(tv_qzr.getText())) {// 起止日
			return false;
		}
		if (TextUtils.isEmpty(tv_ccts.getText())) {// 出差天数
			return false;
		}
		if (TextUtils.isEmpty(tv_djs.getText())) {// 单据数量
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fatr_add: // 费用明细新增
			intent = new Intent();
			intent.setClass(this, TRExpenseDetailsActivity.class);
			startActivityForResult(intent, 501);
			break;

		case R.id.flpm_rl_onclick: // 审批流程关闭 、 展开
			if (flpm_ll_details.getVisibility() == View.GONE) {
				flpm_cb_arrow.setBackground(arrow_open);
				flpm_ll_details.setVisibility(View.VISIBLE);
			} else {
				flpm_cb_arrow.setBackground(arrow_close);
				flpm_ll_details.setVisibility(View.GONE);
			}
			break;

		case R.id.fllm_ll_details: // 抄送展开
			// The "展开" label means collapsed: expanding lifts the line limit to 10000, and
			// collapsing returns to 2, the same threshold setFeedbackList uses for the toggle.
			if ("展开".equals(fllm_tv_details.getText())) {
				fllm_tv_details.setText("收起");
				fllm_cb_details.setChecked(false);
				tv_txy.setMaxLines(10000);
			} else {
				fllm_tv_details.setText("展开");
				fllm_cb_details.setChecked(true);
				tv_txy.setMaxLines(2);
			}
			break;

		case R.id.head_image: // 提交
			List<CharSequence> list = new ArrayList<CharSequence>();
			list.add("提交");
			list.add("暂存");

			// The chosen position goes straight to Sumbit, which validates only when it is 1 and
			// sends it as Initial_sort_id.
			setBottomDialogFolSumbit(new PopUpWindowCallBack() {
				@Override
				public void select(int position) {
					Sumbit(position);
				}
			});
			break;

		case R.id.rl_qzr: // 起止日
			intent = new Intent();
			intent.setClass(this, BusinessSelectDateActivity.class);
			intent.putExtra("start_date", start_date);
			intent.putExtra("end_date", end_date);
			intent.putExtra("isExpire", 1);
			// The result is accepted in onActivityResult only with result code 0.
			startActivityForResult(intent, 100);
			break;

		case R.id.rl_txr: // 抄送人
			intent = new Intent(this, SelectPeersActivity.class);
			Bundle mbundle = new Bundle();
			// The current copy-to list travels under "list"; the picker answers under
			// "selectedList" with request code 2000.
			SerializableList list1 = new SerializableList();
			list1.setList(feedbackList);
			mbundle.putSerializable("list", list1);
			intent.putExtras(mbundle);
			startActivityForResult(intent, 2000);
			break;
		}
	}

	/**
	 * Only position 1 is validated; any other position posts whatever has been filled in so far.
	 */
	private void Sumbit(int position) {

		if (position == 1) { // 提交
			if (isEmpty() || !issumbit()) {
				setDialogOneButton(null, "有必填项未填写，请返回填写", null, "知道了");
				return;
			}
		}

		Map<String, Object> data = new HashMap<String, Object>();
		// Carries the dialog position, not the activity's status.
		data.put("Initial_sort_id", position);// 制单状态
		if (status == 2) {
			data.put("fol_fina_bill_id",
					getIntent().getStringExtra("fol_fina_bill_id"));
			data.put("fol_fina_bill_subsidiary_id", getIntent()
					.getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		// 表头
		data.put("bill_cause", fatr_ccsy.getText() + "");
		// 起止日
		data.put("business_trip_startdate", start_date);
		data.put("business_trip_enddate", end_date);
		// 出差天数
		data.put("business_trip_days_total", tv_ccts.getText() + "");
		// 单据数量
		data.put("business_trip_bill", tv_djs.getText() + "");

		// Details are sent as JSON only when present, so the key is absent for an empty list; each
		// map still carries its "height" key.
		if (trip_detailList != null && trip_detailList.size() > 0) {
			data.put("trip_detailList", new Gson().toJson(trip_detailList));
		}
		data.put("business_trip_users", business_trip_users);
		// Read from initMap, where getAmount keeps the latest sum.
		data.put("total_amount", CommonUtils.getO(initMap, "total_amount"));

		data.put("img_List", new Gson().toJson(list_path));
		data.put("card_default", CommonUtils.getO(initMap, "card_default"));

		// Card fields are merged last, so any key they share with the fields above replaces it.
		if (getCard() != null) {
			data.putAll(getCard());
		}

		HttpUtil.asyncPostMsg(
				"/folm/saveTripInfo.do", this, data,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 5;
						handler.sendMessage(msg);
					}

				}, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The copy-to result is handled whatever the result code.
		if (requestCode == 2000 && intent != null) { // 抄送人选择完成后回调
			feedbackList = ((SerializableList) intent
					.getSerializableExtra("selectedList")).getList();
			setFeedbackList();
		}
		// An empty start date clears the display and hides the separator.
		if (requestCode == 100 && resultCode == 0 && intent != null) { // 出差日期
			start_date = intent.getStringExtra("start_date");
			end_date = intent.getStringExtra("end_date");
			if ("".equals(start_date)) {
				tv_qzr.setText("");
				zhi.setVisibility(View.GONE);
			} else {
				tv_qzr.setText(start_date + "\n" + end_date);
				zhi.setVisibility(View.VISIBLE);
			}
		}

		// Result code 5 comes from the details screen; 501 is an add, 502 an edit.
		if (resultCode == 5 && intent != null) { // 费用列表回调操作

			if (requestCode == 501) { // 新增
				ll_fymx.setVisibility(View.VISIBLE);
				Map<String, Object> map = (Map<String, Object>) intent
						.getSerializableExtra("detailsMap");
				trip_detailList.add(map);
				// The first entry builds the whole pager; later adds append a page and move to it.
				if (myViewPagerAdapter == null) {
					InitViewPager();
					setTagAdapter();
				} else {
					// With two entries, adding a third sets the position to 2, updates the tags,
					// then appends its page.
					trip_position = trip_detailList.size() - 1;
					setTagAdapter();
					views.add(getItemView(map, trip_position));
					// The adapter is rebuilt so the pager drops any page it still holds from a
					// deleted entry.
					myViewPagerAdapter = new MyViewPagerAdapter(views);
					fatr_viewpager.setAdapter(myViewPagerAdapter);
					fatr_viewpager.setCurrentItem(trip_position);
					setHeight(trip_position);
				}
				setFatr_add();
			} else if (requestCode == 502) { // 编辑

				Map<String, Object> map = (Map<String, Object>) intent
						.getSerializableExtra("detailsMap");
				// Replaces the entry at trip_position, which must still be the page whose edit
				// button launched the editor.
				trip_detailList.set(trip_position, map);
				views.set(trip_position, getItemView(map, trip_position));
				myViewPagerAdapter = new MyViewPagerAdapter(views);
				fatr_viewpager.setAdapter(myViewPagerAdapter);
				fatr_viewpager.setCurrentItem(trip_position);
				setHeight(trip_position);
			}

			// Both add and edit end by recomputing the total.
			tv_hjje.setText("￥" + getAmount());
		}

	}

	/**
	 * The button shows for zero to three entries and hides from four on; e.g. adding to three
	 * entries makes four and hides it.
	 */
	private void setFatr_add() {
		if (trip_detailList == null || trip_detailList.size() == 0) {
			fatr_add.setVisibility(View.VISIBLE);
		} else if (trip_detailList.size() > 3) {
			fatr_add.setVisibility(View.GONE);
		} else {
			fatr_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理 抄送人问题
	 */
	private void setFeedbackList() {
		// Builds two comma-joined strings in the same order: "name shortcode" for display and
		// personnel_id for saving, e.g. two people give ids like "11,22".
		StringBuffer StringBuffer = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < feedbackList.size(); i++) {
			if (i != 0) {
				StringBuffer.append(",");
				sb.append(",");
			}
			StringBuffer.append(feedbackList.get(i).get("personnel_name") + " "
					+ feedbackList.get(i).get("personnel_shortcode"));
			sb.append(feedbackList.get(i).get("personnel_id"));
		}

		if (!"".equals(StringBuffer.toString())) {
			tv_txy.setVisibility(View.VISIBLE);
			tv_2level.setVisibility(View.VISIBLE);
			tv_txy.setText(StringBuffer.toString());
		} else {
			tv_txy.setText("");
			tv_txy.setVisibility(View.GONE);
			tv_2level.setVisibility(View.GONE);
		}
		business_trip_users = sb.toString();

		// Lines are measured against the screen width minus 20dp; the expand toggle appears only
		// beyond two lines.
		int width = CommonUtils.getScreenWidth(this) - dip2px(20);
		int row = CommonUtils.getTextViewLines(tv_txy, width);
		if (row > 2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
		} else {
			fllm_ll_details.setVisibility(View.GONE);
		}

	}

	/** 获取 总金额 */
	private String getAmount() {
		// Every entry needs numeric total_cost text; e.g. 120.5 and 79.5 give 200.0. The raw sum
		// is stored in initMap for saving, and the return value goes through CommonUtils.m4.
		double amount = 0;
		for (int i = 0; i < trip_detailList.size(); i++) {
			amount += Double.valueOf(CommonUtils.getO(trip_detailList.get(i),
					"total_cost"));
		}
		initMap.put("total_amount", amount);
		return CommonUtils.m4("" + amount);
	}

	/**
	 * 初始化Viewpager页面
	 */
	public void InitViewPager() {
		// Pages are rebuilt from scratch, one per entry, with the index passed so getItemView can
		// store each height.
		views = new ArrayList<View>();

		for (int i = 0; i < trip_detailList.size(); i++) {
			views.add(getItemView(trip_detailList.get(i), i));
		}

		myViewPagerAdapter = new MyViewPagerAdapter(views);
		fatr_viewpager.setAdapter(myViewPagerAdapter);
		setHeight(trip_position);
		fatr_viewpager.setCurrentItem(trip_position);

		// Switching pages updates trip_position, resizes the pager to that page and moves the tag
		// highlight.
		fatr_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				trip_position = position;
				setHeight(position);
				setTagAdapter();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Inflates one entry's page, fills its amounts and places, measures its natural height into
	 * the map and wires its edit and delete buttons.
	 */
	private View getItemView(Map<String, Object> map, final int index) {
		View view = this.getLayoutInflater().inflate(
				R.layout.fol_view_expense_details_tr, null);

		final TextView fy1 = (TextView) view.findViewById(R.id.fved_fy1);
		TextView start_city = (TextView) view.findViewById(R.id.fved_start_city);
		TextView end_city = (TextView) view.findViewById(R.id.fved_end_city);
		TextView date = (TextView) view.findViewById(R.id.fved_date);
		TextView days = (TextView) view.findViewById(R.id.fved_days);
		TextView fy2 = (TextView) view.findViewById(R.id.fved_fy2);// 市内交通
		TextView fy3 = (TextView) view.findViewById(R.id.fved_fy3);// 住宿
		TextView fy4 = (TextView) view.findViewById(R.id.fved_fy4);// 补助
		TextView fy5 = (TextView) view.findViewById(R.id.fved_fy5);// 其他
		TextView total_cost = (TextView) view
				.findViewById(R.id.fved_all_amount);
		TextView tv_bj = (TextView) view.findViewById(R.id.fved_bj); // 编辑
		TextView tv_delect = (TextView) view.findViewById(R.id.fved_delect);// 删除

		RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.fved_rl2);
		RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.fved_rl3);
		RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.fved_rl4);
		RelativeLayout rl5 = (RelativeLayout) view.findViewById(R.id.fved_rl5);

		setVisible(fy1, CommonUtils.getO(map, "longDistance_cost"));
		setVisible(fy2, CommonUtils.getO(map, "city_cost"));
		setVisible(fy3, CommonUtils.getO(map, "hotel_cost"));
		setVisible(fy4, CommonUtils.getO(map, "meals_cost"));
		setVisible(fy5, CommonUtils.getO(map, "other_cost"));
		setVisible(total_cost, CommonUtils.getO(map, "total_cost"));
		start_city.setText(CommonUtils.getO(map, "start_address"));
		end_city.setText(CommonUtils.getO(map, "end_address"));
		date.setText(CommonUtils.getO(map, "business_trip_date"));
		days.setText(CommonUtils.getO(map, "business_trip_days") + "天");
		// Measured with UNSPECIFIED specs to get the page's natural height, which setHeight later
		// applies to the pager.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Integer height = view.getMeasuredHeight();
		map.put("height", height);// 存入高度，供 setHeight 调整 ViewPager 高度
		// The index must already exist in the list; on an add the map is appended before this
		// runs.
		trip_detailList.set(index, map);

		tv_bj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TravelReimBursementFormActivity.this,
						TRExpenseDetailsActivity.class);
				// Uses trip_position, the current page, rather than the captured index, which can
				// go stale after a deletion.
				intent.putExtra("detailsMap", (Serializable) trip_detailList
						.get(trip_position));
				startActivityForResult(intent, 502);
			}
		});

		tv_delect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current page is removed from both lists at the same index so they stay
				// aligned; e.g. deleting page 2 of three steps the position back to 1, while
				// deleting page 0 keeps 0.
				views.remove(trip_position);
				trip_detailList.remove(trip_position);
				// Deleting the last entry only hides the section; the old adapter is left in
				// place.
				if (views.size() == 0) {
					ll_fymx.setVisibility(View.GONE);
				} else {
					if (trip_position != 0) {
						trip_position -= 1;
					}
					// A fresh adapter makes the pager drop pages it still holds for removed
					// entries.
					myViewPagerAdapter = new MyViewPagerAdapter(views);
					fatr_viewpager.setAdapter(myViewPagerAdapter);
					fatr_viewpager.setCurrentItem(trip_position);
					setHeight(trip_position);
					setTagAdapter();
				}
				tv_hjje.setText("￥" + getAmount());
				setFatr_add();
			}
		});
		return view;
	}

	private void setTagAdapter() {
		// The adapter receives only the current position and the entry count.
		if (tagAdapter == null) {
			tagAdapter = new TRExpenseDetailsTagAdapter(this, trip_position,
					trip_detailList.size());
			fatr_hListView.setAdapter(tagAdapter);
		} else {
			tagAdapter.setData(trip_position, trip_detailList.size());
		}
	}

	/**
	 * 设置金额，为空时显示 ￥0.00
	 */
	private void setVisible(TextView text, String amount) {
		// An empty amount shows as ￥0.00; anything else goes through CommonUtils.m4.
		if ("".equals(amount)) {
			text.setText("￥0.00");
		} else {
			text.setText("￥" + CommonUtils.m4(amount));
		}
	}

	/**
	 * Serves prebuilt views: instantiateItem attaches the view for a position, destroyItem
	 * detaches it, and pages are matched by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		public void setData(List<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Stays null until the first InitViewPager; onActivityResult uses that to choose between
	 * building and appending.
	 */
	private MyViewPagerAdapter myViewPagerAdapter = null;

	/**
	 * Applies the height stored by getItemView, so the entry at position must already have been
	 * through it.
	 */
	private void setHeight(int position) {
		int height = Integer.valueOf(CommonUtils.getO(
				trip_detailList.get(position), "height"));
		ViewGroup.LayoutParams para = fatr_viewpager.getLayoutParams();
		para.height = height;
		fatr_viewpager.setLayoutParams(para);
		fatr_viewpager.requestLayout();
		
	}

}
