/*
 * Shows one travel expense claim for approval and lets the user agree or refuse it. onCreate reads
 * the bill IDs from the Intent and starts getHttp. Every network callback, and the approval
 * dialog, posts a Message to the shared handler, which does the UI work on the handler's thread,
 * keyed by msg.what. Case 0 stores the reply in initMap and then fills the header, the trip
 * summary, the travelling companions, the ViewPager of trip details with its tag strip, and the
 * attachments. trip_detailList and trip_position are shared by the pager, the tag adapter,
 * setHeight and the delete handler.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.TRExpenseDetailsTagAdapter;
import com.velroto.moa.business.fol.dialog.FinanceAboutProcessDialog;
import com.velroto.moa.business.fol.dialog.FinanceApprovalDialog;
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
 *	财务管理：报销审批（差旅）界面
 */
public class FinanceApprovalTravelAcitivity extends FolApprovalActivity {
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null; // 标题
	@BindView(id = R.id.head_image)
	private TextView head_image = null; // 流程
	
	@BindView(id = R.id.ll_approval)
	private LinearLayout ll_approval = null; // 流程控制条
	@BindView(id = R.id.tv_agree)
	private TextView tv_agree = null; // 同意
	@BindView(id = R.id.tv_refuse)
	private TextView tv_refuse = null; // 拒绝
	
	@BindView(id = R.id.tv_data)
	private TextView tv_data = null; // 日期
	@BindView(id = R.id.tv_name)
	private TextView tv_name = null; // 姓名
	@BindView(id = R.id.tv_dept)
	private TextView tv_dept = null; // 部门
	@BindView(id = R.id.tv_duties)
	private TextView tv_duties = null; // 职务
	
	@BindView(id = R.id.scroll_travel)
	private ScrollView scroll_travel = null; // 滚动试图	
	
	@BindView(id = R.id.fatr_ccsy)
	private TextView fatr_ccsy = null; // 出差事由
	
	@BindView(id = R.id.rl_txr)
	private RelativeLayout rl_txr = null; // 同乘人
	@BindView(id = R.id.tv_2level)
	private TextView tv_2level = null;
	@BindView(id = R.id.tv_txy)
	private TextView tv_txy = null;
	
	@BindView(id = R.id.rl_qzr)
	private RelativeLayout rl_qzr = null; // 起止日
	@BindView(id = R.id.tv_qzr)
	private TextView tv_qzr = null;
	@BindView(id = R.id.tv_ccts)
	private TextView tv_ccts = null; // 出差天数
	@BindView(id = R.id.tv_djs)
	private TextView tv_djs = null; // 单据数
	
	@BindView(id = R.id.ll_fymx)
	private LinearLayout ll_fymx = null; //费用明细
	@BindView(id = R.id.tv_hjje)
	private TextView tv_hjje = null; // 合计金额
	
	@BindView(id = R.id.fllm_cb_details)
	private CheckBox fllm_cb_details; // 显示隐藏展讯详情
	@BindView(id = R.id.fllm_tv_details)
	private TextView fllm_tv_details; // 展讯详情名称
	@BindView(id = R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details; // 展讯详情
	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick; // 显示隐藏附件点击区域
	@BindView(id = R.id.flpm_cb_arrow)
	private TextView flpm_cb_arrow; // 显示隐藏箭头
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details; // 附件隐藏部分
	
	//差旅明细 viewpager
	@BindView(id = R.id.fatr_viewpager)
	private ViewPager fatr_viewpager;
	@BindView(id = R.id.fatr_hListView)
	private HorizontalListView fatr_hListView;
	
	private TRExpenseDetailsTagAdapter tagAdapter=null;
	/**
	 * Assigned here and not read anywhere in this class.
	 */
	int status=1;
	
	@BindView(id = R.id.fatr_add)
	private LinearLayout fatr_add; // 费用明细新增入口
	
	/**
	 * Replaced by the server's "trip_detailList" in setinitView; getItemView adds a measured
	 * "height" to each entry.
	 */
	private List<Map<String,Object>> trip_detailList=new ArrayList<Map<String,Object>>(); // 差旅集合
	/**
	 * Index of the page now shown, kept in step by onPageSelected and by the delete handler, and
	 * passed to the tag adapter.
	 */
	private int trip_position=0; // 差旅位置
	
	/**数据类型接收**/
	private String in="";  // 流程中进入or其他
	/**
	 * Set to "4" when in is "1" or "2"; for any other value it stays "" and is sent that way by
	 * getHttp.
	 */
	private String Initial_sort_id=""; // 启动类型
	private String fol_fina_bill_id=""; // 主单据ID
	private String fol_fina_bill_subsidiary_id=""; // 子单据ID
	private String fol_apply_bill_relation_id=""; // 关联单据ID
	
	@Override
	protected int getChildContentViewId() {
		return R.layout.activity_finance_travel;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //initMap
				// initMap must be assigned before the calls below, because each of them reads from
				// it.
				initMap = (Map) msg.obj;
				cardList = (List) initMap.get("collection_information_list"); // 收款信息
				list_path = (List) initMap.get("img_List"); // 附件集合
				setData();
				setinitView();
				switchCard();
				setEnclosure();// 附件信息
				break;
			case 2: // 查看流程
				List feedbackList = (List) msg.obj;
				FinanceAboutProcessDialog dialog = new FinanceAboutProcessDialog(FinanceApprovalTravelAcitivity.this, feedbackList);
				dialog.showDialog();
				break;
			case 111: // 滑动到底部
				scroll_travel.fullScroll(ScrollView.FOCUS_DOWN);
				break;	
			case 998: // 审批成功
				setDialogOneButton(null, "提交成功", new PopUpWindowCallBack() {
					@Override
					public void select(int select) {
						// Result code 100 tells the calling screen that the bill was submitted
						// before this screen closes.
						setResult(100);
						finish();
					}
				}, "知道了");
				break;
			case 999: // 拒绝
				String opinion = (String) msg.obj;
				// "2" means refuse and "1" means agree, as the saveApplyInfo request expects.
				sendApproval("2",opinion);
				break;
			case 1000: // 同意
				String opinion1 = (String) msg.obj;
				sendApproval("1",opinion1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		in = getIntent().getStringExtra("in");
		in = "" + in;
		// 数据到过来
		fol_fina_bill_id = getIntent().getStringExtra("fol_fina_bill_id");
		fol_fina_bill_id = "" + fol_fina_bill_id;
		fol_fina_bill_subsidiary_id = getIntent().getStringExtra("fol_fina_bill_subsidiary_id");
		fol_fina_bill_subsidiary_id = "" + fol_fina_bill_subsidiary_id;
		fol_apply_bill_relation_id = getIntent().getStringExtra("fol_apply_bill_relation_id");
		fol_apply_bill_relation_id = "" + fol_apply_bill_relation_id;
		
		head_title.setText("差旅报销单");
		// "1" opens the screen from the approval flow with the agree/refuse bar shown; "2" hides
		// the bar and blanks the flow button. Any other value leaves both as the layout sets them.
		if ("1".equals(in)) { // 流程中进来
			head_image.setText("流程");
			Initial_sort_id = "4";
			ll_approval.setVisibility(View.VISIBLE); // 显示审批控制条
			
		} else if ("2".equals(in)) {
			head_image.setText("");
			Initial_sort_id = "4";
			ll_approval.setVisibility(View.GONE); // 隐藏审批控制条 
		}
		head_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getHistory();
			}
		});
		flpm_rl_onclick.setOnClickListener(new OnClickListener() { //附件
			@Override
			public void onClick(View v) {
				if (flpm_ll_details.getVisibility() == View.VISIBLE) {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
					flpm_ll_details.setVisibility(View.GONE);
				} else {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
					flpm_ll_details.setVisibility(View.VISIBLE);
					// The scroll goes through the handler so it runs after the newly shown
					// attachment section has been laid out.
					handler.sendEmptyMessage(111);
				}
			}
		});
		tv_agree.setOnClickListener(new OnClickListener() { // 同意
			@Override
			public void onClick(View v) {
				// Before the first reply arrives, initMap may not hold "is_sign" yet. Agree uses
				// dialog type 0 and refuse uses type 1.
				new FinanceApprovalDialog(FinanceApprovalTravelAcitivity.this, 0, "财务审核", CommonUtils.getO(initMap, "is_sign"), handler).showDialog();
			}
		});
		tv_refuse.setOnClickListener(new OnClickListener() { // 拒绝
			@Override
			public void onClick(View v) {
				new FinanceApprovalDialog(FinanceApprovalTravelAcitivity.this, 1, "财务审核", CommonUtils.getO(initMap, "is_sign"), handler).showDialog();
			}
		});
		getHttp();
	}
	
	/**
	 * 网络获取所有的单据信息
	 */
	private void getHttp() {
		Map<String, Object> map = new HashMap();
		map.put("Initial_sort_id", Initial_sort_id);// 启动类型
		map.put("fol_fina_bill_id", fol_fina_bill_id);// 主单据id
		map.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);// 子单据ID
		Log.i("wsy", "sendMap:" + map);
		HttpUtil.asyncGetMsg("/folm/initTripInfo.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message message) {
				message.what = 0;
				handler.sendMessage(message);
			}
		}, 0);
	}
	
	/**
	 * 发送审批结果
	 */
	private void sendApproval(String approval_result, String approval_advice) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("approval_result", approval_result); // 审批结果
		map.put("approval_advice", approval_advice); // 审批意见
		map.put("fol_fina_bill_id", fol_fina_bill_id); // 主单据ID
		map.put("fol_apply_bill_relation_id", fol_apply_bill_relation_id); // 关联单据ID
		HttpUtil.asyncPostMsg("/folm/saveApplyInfo.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message message) {
				message.what = 998;
				handler.sendMessage(message); // 已经提交
			}
		}, 0);
	}
	
	/**
	 * 查看流程
	 */
	private void getHistory() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fol_fina_bill_id", fol_fina_bill_id);
		HttpUtil.asyncGetMsg("/folm/getFlowList.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message message) {
				message.what = 2;
				handler.sendMessage(message);
			}
		}, 0);
	}
	
	/**
	 * 设置初始化信息
	 */
	private void setData() {
		tv_data.setText(CommonUtils.getO(initMap, "apply_date"));// 创建日期
		tv_name.setText(CommonUtils.getO(initMap, "apply_user_name"));// 姓名
		// Joins the parent department and the department with a dash, for example
		// "Finance-Accounts".
		tv_dept.setText(CommonUtils.getO(initMap,  "apply_user_pdeptname") + "-" + CommonUtils.getO(initMap,  "apply_user_deptname")); // 部门
		tv_duties.setText(CommonUtils.getO(initMap,  "apply_user_postname")); // 职务
	}
	
	/**
	 * 设置差旅初始化信息
	 */
	private void setinitView() {
		trip_detailList = (List<Map<String,Object>>)initMap.get("trip_detailList"); // 差旅明细
		fatr_ccsy.setText(CommonUtils.getO(initMap, "bill_cause")); // 出差事由
		feedbackList = CommonUtils.getList(initMap, "business_trip_users_list"); // 同乘人
		// setFeedbackList is reached only with at least one companion.
		if (feedbackList != null && feedbackList.size() > 0) {
			setFeedbackList();
		} else {
			feedbackList = new ArrayList<Map<String,Object>>();
		}
		tv_qzr.setText(CommonUtils.getO(initMap, "business_trip_startdate") + "\n" + CommonUtils.getO(initMap, "business_trip_enddate")); // 起止日
		tv_ccts.setText(CommonUtils.getO(initMap, "business_trip_days_total")); // 出差天数
		tv_djs.setText(CommonUtils.getO(initMap,  "business_trip_bill")); // 单据数
		
		if (trip_detailList != null && trip_detailList.size() > 0) {
			ll_fymx.setVisibility(View.VISIBLE);
			InitViewPager(); // 设置viewpager
			setTagAdapter(); // 设置标注
			// getAmount runs after InitViewPager, so the entries it sums already have their
			// measured heights.
			tv_hjje.setText("￥" + getAmount());
		} else {
			trip_detailList = new ArrayList<Map<String,Object>>();
		}
	}
	
	/**
	 * 同乘人员解析字符串
	 */
	List<Map<String, Object>> feedbackList = new ArrayList<Map<String,Object>>();
	
	private String business_trip_users;
	/**
	 * Builds "name shortcode" entries joined by commas, for example "Li 01,Wang 02", and collects
	 * the matching personnel_id values into business_trip_users as "id1,id2".
	 */
	private void setFeedbackList() {
		StringBuffer feedback_text = new StringBuffer();
		StringBuffer feedback_id = new StringBuffer();
		for (int i = 0 ; i < feedbackList.size(); i ++) {
			if (i != 0) {
				feedback_text.append(",");
				feedback_id.append(",");
			}
			feedback_text.append(feedbackList.get(i).get("personnel_name") + " " + feedbackList.get(i).get("personnel_shortcode"));
			feedback_id.append(feedbackList.get(i).get("personnel_id"));
		}
		if (!"".equals(feedback_text.toString())) {
			tv_txy.setVisibility(View.VISIBLE);
			tv_2level.setVisibility(View.VISIBLE);
			tv_txy.setText(feedback_text.toString());
		} else {
			tv_txy.setText("");
			tv_txy.setVisibility(View.GONE);
			tv_2level.setVisibility(View.GONE);
		}
		business_trip_users = feedback_id.toString();
		
		/**
		 * 判断显示展开隐藏
		 */
		int Widht = CommonUtils.getScreenWidth(this) - dip2px(20);
		int lines = CommonUtils.getTextViewLines(tv_txy, Widht);
		if (lines > 2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
		} else {
			fllm_ll_details.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取全部合计
	 */
	private String getAmount() {
		// Sums total_cost over every entry, for example "120.5", "" and "30" give 150.5. It stores
		// the raw double in initMap as total_amount and returns the sum formatted by
		// CommonUtils.m4.
		double total_amount = 0.00;
		for (int i = 0; i < trip_detailList.size(); i ++) {
			// An empty total_cost counts as 0; any other value that is not numeric throws NumberFormatException here.
			String cost_text = CommonUtils.getO(trip_detailList.get(i), "total_cost");
			double cost = "".equals(cost_text) ? 0 : Double.valueOf(cost_text);
			total_amount = total_amount + cost;
		}
		initMap.put("total_amount", total_amount);
		return CommonUtils.m4("" + total_amount);
	}
	
	/**
	 * 设置差旅viewpager
	 */
	public void InitViewPager() { 
		views = new ArrayList<View>();
		for (int i = 0; i < trip_detailList.size(); i ++) {
			views.add(getItemView(trip_detailList.get(i),i));
		}
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		fatr_viewpager.setAdapter(myViewPagerAdapter);
		setHeight(trip_position);
		fatr_viewpager.setCurrentItem(trip_position); // 指到当前的位置
		
		fatr_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(final int arg0) {
				trip_position = arg0;
				setHeight(arg0);
				setTagAdapter();
			}
		});
	}
	
	/**
	 * The page views of this activity instance.
	 */
	private List<View> views=null;
	private MyViewPagerAdapter myViewPagerAdapter=null;
	/**
	 * Serves the pre-built views from the list as they are. instantiateItem attaches the stored
	 * view and isViewFromObject compares identity, so each page object is its own View.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> views;// 存放ListView的List集合

		public MyViewPagerAdapter(List<View> lv) {
			this.views = lv;
		}

		public void setData(List<View> lv){

			this.views = lv;
			notifyDataSetChanged();
		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(ViewGroup arg0, int arg1) {

			View vi = views.get(arg1);
			arg0.addView(vi);
			return vi;
		}

		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			arg0.removeView((View) arg2);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	/**
	 * 获取item视图
	 */
	@SuppressWarnings("unused")
	private View getItemView(Map<String, Object> map, final int ppostion) {
		getLayoutInflater();
		final View view=LayoutInflater.from(this).inflate(R.layout.fol_view_expense_details_tr,null);
		
		final TextView fved_fy1=(TextView)view.findViewById(R.id.fved_fy1);          //差旅费
		final TextView fved_start_city=(TextView)view.findViewById(R.id.fved_start_city); //起始城市
		final TextView fved_end_city=(TextView)view.findViewById(R.id.fved_end_city); //目的城市
		final TextView fved_date=(TextView)view.findViewById(R.id.fved_date);  //日期
		final TextView fved_days=(TextView)view.findViewById(R.id.fved_days); //天数
		
		final TextView fved_fy2=(TextView)view.findViewById(R.id.fved_fy2);          //市内交通费
		final TextView fved_fy3=(TextView)view.findViewById(R.id.fved_fy3);          //住宿费
		final TextView fved_fy4=(TextView)view.findViewById(R.id.fved_fy4);          //餐费
		final TextView fved_fy5=(TextView)view.findViewById(R.id.fved_fy5);          //其他
		final TextView fved_all_amount=(TextView)view.findViewById(R.id.fved_all_amount);          //总计
		
		final TextView fved_bj=(TextView)view.findViewById(R.id.fved_bj);		// 编辑
		final TextView fved_delect=(TextView)view.findViewById(R.id.fved_delect); //删除


		final RelativeLayout rl_fred_rl2=(RelativeLayout)view.findViewById(R.id.fved_rl2); 
		final RelativeLayout rl_fred_rl3=(RelativeLayout)view.findViewById(R.id.fved_rl3);
		final RelativeLayout rl_fred_rl4=(RelativeLayout)view.findViewById(R.id.fved_rl4); 
		final RelativeLayout rl_fred_rl5=(RelativeLayout)view.findViewById(R.id.fved_rl5); 
		
		final RelativeLayout rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit); //编辑删除
		// Hides the edit/delete row in this approval view.
		rl_edit.setVisibility(View.GONE);
		
		//对应的值
		setVisible(fved_fy1, CommonUtils.getO(map, "longDistance_cost"));
		setVisible(fved_fy2, CommonUtils.getO(map, "city_cost"));
		setVisible(fved_fy3, CommonUtils.getO(map, "hotel_cost"));
		setVisible(fved_fy4, CommonUtils.getO(map, "meals_cost"));
		setVisible(fved_fy5, CommonUtils.getO(map, "other_cost"));
		setVisible(fved_all_amount,   CommonUtils.getO(map,  "total_cost")); // 总费用
				
		fved_start_city.setText(CommonUtils.getO(map, "start_address")); // 出发地
		fved_end_city.setText(CommonUtils.getO(map, "end_address"));	// 目的地
		fved_date.setText(CommonUtils.getO(map, "business_trip_date")); // 出差时间
		fved_days.setText(CommonUtils.getO(map, "business_trip_days") + "天"); // 出差天数
		
		//设置高度
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = view.getMeasuredHeight();
		map.put("height", height);
		trip_detailList.set(ppostion, map); // 这里面包含了高度
		
		// 编辑
		fved_bj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(FinanceApprovalTravelAcitivity.this, TRExpenseDetailsActivity.class);
				intent.putExtra("detailsMap", (Serializable)trip_detailList.get(ppostion));
				// The chosen entry goes to the detail screen with request code 502.
				startActivityForResult(intent, 502);
			}
		});
		
		// 删除
		fved_delect.setOnClickListener(new OnClickListener() { // 删除
			@Override
			public void onClick(View v) {
				// Removes the page now shown (trip_position), not the page this listener was built
				// for. Views and data are removed together so their indices stay aligned.
				views.remove(trip_position);
				trip_detailList.remove(trip_position);
				if (views.size() == 0) {
					ll_fymx.setVisibility(View.GONE);
				} else {
					// Steps back one page unless the first page was removed; for example, removing
					// index 2 of 3 leaves index 1 shown.
					if (trip_position != 0) {
						trip_position = trip_position - 1;
					}
					// A new adapter makes the ViewPager rebuild its pages from the shortened list.
					myViewPagerAdapter=new MyViewPagerAdapter(views);
					fatr_viewpager.setAdapter(myViewPagerAdapter);
					fatr_viewpager.setCurrentItem(trip_position); // 指到当前的位置
					setTagAdapter();
				}
				tv_hjje.setText("￥" + getAmount()); // 重算总合计
			}
		});
		return view;
	}
	
	/**
	 * 设置标注部分的Adapter
	 */
	private void setTagAdapter() {
		// Creates the tag adapter on the first call; later calls only update the selected position
		// and the count.
		if (tagAdapter==null) {
			tagAdapter=new TRExpenseDetailsTagAdapter(this,trip_position,trip_detailList.size());
			fatr_hListView.setAdapter(tagAdapter);
		}else {
			tagAdapter.setData(trip_position,trip_detailList.size());
		}
	}
	
	/**
	 * 金额显示
	 */
	private void setVisible(TextView textView, String value) {
		// An empty amount shows as "￥0.00"; any other value is formatted by CommonUtils.m4.
		if ("".equals(value)) {
			textView.setText("￥0.00");
		} else {
			textView.setText("￥" + CommonUtils.m4(value));
		}
	}
	
	
	/**
	 * 设置viewpager高度
	 * @param postion
	 */
	private void setHeight(int postion) {
		// Reads back the height that getItemView saved for this entry; the entry must have passed
		// through getItemView first.
		int height = Integer.valueOf(CommonUtils.getO(trip_detailList.get(postion), "height"));
		LayoutParams linearParams = fatr_viewpager.getLayoutParams();
		linearParams.height = height;// 控件的高强制设置 
		fatr_viewpager.setLayoutParams(linearParams);
		fatr_viewpager.requestLayout();
	}
}
