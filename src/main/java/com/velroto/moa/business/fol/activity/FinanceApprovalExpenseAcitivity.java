/*
 * Shows one expense reimbursement bill for financial approval and submits the approver's agree or
 * reject decision. onCreate reads the bill ids from the Intent and requests only the charge-off
 * types. Their reply arrives on the handler as message 300, fills strikeList and only then calls
 * getHttp, so the name lookup in setinitView can use it. The bill reply (message 0) stores initMap
 * and builds the header, a paged list of expense details and, for type 2 bills, a paged list of
 * linked loan bills, each with a tag strip that follows the current page. The handler turns
 * messages 1000 and 999 into an agree or reject submission and, on success, closes the screen with
 * result code 100.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.velroto.moa.util.widget.CustomerHeightViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用报销单
 */
public class FinanceApprovalExpenseAcitivity  extends FolApprovalActivity implements View.OnClickListener{

	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 标题
	
	@BindView(id = R.id.scroll_reim)
	private ScrollView scroll_reim;
	
	int status=1;
	/**
	 * Filled from the reply to getStrikeType; findname searches it for the name of the bill's
	 * charge-off type, so it must be loaded before setinitView runs.
	 */
	List<Map<String, Object>> strikeList = new ArrayList<Map<String, Object>>();// 冲账方式List
	/**
	 * Display meanings of the charge-off types, built in message 300 from every entry whose
	 * value_code is neither 1 nor 3.
	 */
	List<String> strikeshowList = new ArrayList<String>();
	/**
	 * Taken from charge_off_type in the bill; getczItemView reads it to choose how charge-off
	 * details are coloured.
	 */
	private String strike_number = "";// 冲账方式value_code
	private TRExpenseDetailsTagAdapter tagAdapter = null;// 报销明细TAG
	@BindView(id = R.id.ll_fymx)
	private LinearLayout ll_fymx;//费用明细上扩展项布局
	
	@BindView(id = R.id.faer_hListView)
	private HorizontalListView faer_hListView;// 费用明细部分TAG
	@BindView(id = R.id.faer_viewpager)
	private CustomerHeightViewPager faer_viewpager;// 报销明细滑动
	/**
	 * Detail entries from reimburse_detailList; getItemView writes height1/height2 and
	 * showheight1/showheight2 into each map, and setinitView replaces the list as a whole.
	 */
	private List<Map<String, Object>> trip_detailList = new ArrayList<Map<String, Object>>();// 费用明细
	/**
	 * Index of the selected detail page; onPageSelected updates it and it is passed to the tag
	 * adapter.
	 */
	private int trip_position = 0;// 费用明细滑动到的位置
	
	@BindView(id = R.id.tv_hjczce)
	private TextView tv_hjje;//合计金额
	/**
	 * Raw sum from the last getAmount call, kept before formatting.
	 */
	private double tot_amount = 0;
	/**
	 * Parsed from initMap in setinitView; a value that is not an integer makes Integer.valueOf
	 * throw.
	 */
	private int reimburse_type = 1;// 1:报销 2:报销+冲账
	

	@BindView(id = R.id.faer_cb_bx)
	private TextView faer_cb_bx;// 报销按钮
	@BindView(id = R.id.faer_cb_cz)
	private TextView faer_cb_cz;// 报销+借款按钮
	private MyViewPagerAdapter myViewPagerAdapter = null;
	
	@BindView(id = R.id.rl_czfs)
	private RelativeLayout rl_czfs;//冲账方式摘要布局
	@BindView(id = R.id.tv_czfs)
	private TextView tv_czfs;//冲账方式
	@BindView(id = R.id.tv_czce)
	private TextView tv_czce;//冲账差额

	

	private String in = "";// 1显示审核按钮，2不显示审核按钮
	/**
	 * Sent to initReimburseInfo; it stays empty unless the in extra is 1 or 2.
	 */
	private String Initial_sort_id = "";
	private String fol_fina_bill_id="";
	private String fol_fina_bill_subsidiary_id="";
	private String fol_apply_bill_relation_id="";

	

	@BindView(id = R.id.faer_tbrq)
	private TextView faer_tbrq;//填报日期
	@BindView(id = R.id.flfm_filler)
	private TextView flfm_filler; 
	@BindView(id = R.id.flfm_dept)
	private TextView flfm_dept;
	@BindView(id = R.id.flfm_job)
	private TextView flfm_job;
	
	private Drawable arrow_open,arrow_close;
	
	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick;// 点击展开部分
	
	@BindView(id = R.id.flpm_cb_arrow)
	private  TextView flpm_cb_arrow;//展开箭头
	
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details;//展开部分布局
	
	
	
	@BindView(id = R.id.tv_agree)
	private TextView tv_agree;//同意
	
	@BindView(id = R.id.tv_refuse)
	private TextView tv_refuse;//拒绝
	@BindView(id = R.id.head_image)
	private  TextView head_image;//流程图及历史
	
	private File file;
	@BindView(id = R.id.ll_approval)
	private LinearLayout ll_approval;//审核按钮布局
	
	private String img_json ="";
	/**
	 * Serialized with Gson and sent as img_json in every sendApproval call.
	 */
	private Map<String, Object> file_map = new HashMap<String, Object>();// 上传图片的容器
	
	private CZViewPagerAdapter czViewPagerAdapter = null;
	private TRExpenseDetailsTagAdapter czAdapter = null;// 借款TAG
	/**
	 * Linked loan bills from loanRelationList, shown only when reimburse_type is 2; getczItemView
	 * writes height and show flags into each map.
	 */
	private List<Map<String, Object>> loanbillList = new ArrayList<Map<String, Object>>();// 关联借款单List
	/**
	 * Index of the selected loan page; it also picks which map the expand toggle on a loan page
	 * updates.
	 */
	private int cz_position = 0;// 借款单滑动到的位置
	@BindView(id = R.id.faer_cz2)
	private LinearLayout faer_cz2;// 冲账信息
	@BindView(id = R.id.faer_cz_hListView)
	private HorizontalListView faer_cz_hListView;// 选择借款TAG
	@BindView(id = R.id.faer_cz_viewpager)
	private CustomerHeightViewPager faer_cz_viewpager;// 借款单滑动
	
	private String adv="";
	private List<View> cz_views;
	private List<View> views ; // view数组
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		in = "" + getIntent().getStringExtra("in");
		fol_fina_bill_id = ""+getIntent().getStringExtra("fol_fina_bill_id");//业务单据ID
		fol_fina_bill_subsidiary_id = ""+getIntent().getStringExtra("fol_fina_bill_subsidiary_id");//活动ID
		fol_apply_bill_relation_id = ""+getIntent().getStringExtra("fol_apply_bill_relation_id");//申请单据ID
		head_title.setText("费用报销单");
		if ("1".equals(in)) {// 显示审核按钮
			head_image.setText("流程");
			Initial_sort_id = "4";
			ll_approval.setVisibility(View.VISIBLE);
		} else if ("2".equals(in)) {// 不显示审核按钮
			head_image.setText("");
			Initial_sort_id = "4";
			ll_approval.setVisibility(View.GONE);
		} 
		
		// Swapped onto the arrow view as the details panel opens and closes.
		arrow_open = getResources().getDrawable(R.drawable.arrow_open);
		arrow_close = getResources().getDrawable(R.drawable.arrow_close);
	
		flpm_rl_onclick.setOnClickListener(this);
		
		tv_agree.setOnClickListener(this);
		tv_refuse.setOnClickListener(this);
		head_image.setOnClickListener(this);
		
		// Only the charge-off types are requested here; the bill itself is fetched once they
		// arrive (message 300), which keeps strikeList ready for findname.
		getStrikeType();//获取冲账方式
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flpm_rl_onclick:
			// Toggles the applicant details panel. When opening, message 111 is posted instead of
			// scrolling at once, so the scroll to the bottom runs on a later pass of the main
			// loop, after this click returns.
			if (flpm_ll_details.getVisibility()==View.GONE) {
				flpm_cb_arrow.setBackground(arrow_open);
				flpm_ll_details.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(111);
			}else{
				flpm_cb_arrow.setBackground(arrow_close);
				flpm_ll_details.setVisibility(View.GONE);
			}
			
			break;
		case R.id.tv_agree://同意	
			// The dialog gets 0 for agree or 1 for reject, the is_sign value from the loaded bill,
			// and the handler it reports back through.
			new FinanceApprovalDialog(FinanceApprovalExpenseAcitivity.this, 0, "财务审核", CommonUtils.getO(initMap, "is_sign"), handler).showDialog();
			break;
		case R.id.tv_refuse://拒绝					
			new FinanceApprovalDialog(FinanceApprovalExpenseAcitivity.this, 1, "财务审核", CommonUtils.getO(initMap, "is_sign"), handler).showDialog();				
			break;
		case R.id.head_image:// 点击流程图和历史记录
			getHistory();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化
				// Stores the bill, then fills the header, the detail and loan pagers, and the
				// inherited card and attachment parts from the lists read here.
				initMap = (Map) msg.obj;
				cardList = (List) initMap.get("collection_information_list");
				
				list_path= (List) initMap.get("img_List");
				
				setData();
				
				setinitView();
				
				switchCard();
				
				setEnclosure();
				break;
			case 111:
				scroll_reim.fullScroll(ScrollView.FOCUS_DOWN);
				break;	
			case 998://处理成功
				// setResult(100) is set before finish so the calling screen learns that the bill
				// was handled.
				setDialogOneButton(null,"提交成功", new PopUpWindowCallBack() {
					
					@Override
					public void select(int position) {
						setResult(100);
						finish();
					}
				},"知道了");
				break;
			case 1000://同意
				// The dialog's advice text arrives in msg.obj and is submitted as result 1 (agree)
				// here, or as 2 (reject) under 999.
				String str=(String) msg.obj;
				sendApproval("1",str);						
				break;
			case 999://驳回
				String strr=(String) msg.obj;
				sendApproval("2",strr);
				break;
			case 2:
				// The flow list from getFlowList is shown in a dialog.
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				new FinanceAboutProcessDialog(FinanceApprovalExpenseAcitivity.this, list).showDialog();
				break;
			case 3:
				sendApproval("1",adv);
				break;
			case 300:
				Map<String, Object> map =(Map<String, Object>) msg.obj;
				// The reply map holds the types under key "3", matching the data_code 3 sent by
				// getStrikeType. Codes 1 and 3 are left out of the display names but stay in
				// strikeList, so findname still resolves them.
				strikeList = (List<Map<String, Object>>) map.get("3");
				for (int i = 0; i < strikeList.size(); i++) {
					String  value_code=CommonUtils.getO(strikeList.get(i), "value_code");
					if (!"1".equals(value_code) && !"3".equals(value_code)) {
						strikeshowList.add(CommonUtils.getO(strikeList.get(i), "value_meaning"));
					}
				}				
				// Chained here so the bill loads only after the charge-off types are known.
				getHttp();

				break;
			
			default:
				break;
			}
		}
		
	};

	/**
	 * 获取报销单所有信息
	 */
	private void getHttp(){
		// Identifies the bill by its bill id, activity id and Initial_sort_id; the reply comes
		// back as message 0.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Initial_sort_id", Initial_sort_id);
		map.put("fol_fina_bill_id", fol_fina_bill_id);
		map.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);

		
		Log.i("wsy", "sendMap:" + map);
		HttpUtil.asyncGetMsg("/folm/initReimburseInfo.do", FinanceApprovalExpenseAcitivity.this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what=0;
		
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	/**
	 * 审批(1是同意 2是驳回)
	 */
	private void sendApproval(String org_sort_id,String str){
		// approval_result is "1" or "2" as chosen by the handler; the reply is relabelled 998 to
		// show the success dialog.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("approval_result", org_sort_id);
		map.put("approval_advice", str);
		map.put("fol_fina_bill_id", fol_fina_bill_id);
		map.put("fol_apply_bill_relation_id", fol_apply_bill_relation_id);
		map.put("img_json", new Gson().toJson(file_map));
		
		HttpUtil.asyncPostMsg("/folm/saveApplyInfo.do", FinanceApprovalExpenseAcitivity.this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what=998;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	/**
	 * 获取冲账方式
	 */
	private void getStrikeType(){
		// The reply is relabelled 300, and the handler case for 300 then starts the bill request.
		Map<String, Object> sendMap =new HashMap<String, Object>();
		sendMap.put("data_code", 3);
		HttpUtil.asyncGetMsg("/folm/getSysDataInfoList.do", 
				FinanceApprovalExpenseAcitivity.this, sendMap, new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what=300;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	/**
	 * 查看流程图
	 */
	private void getHistory() {
		// The flow history reply is relabelled 2 and shown in FinanceAboutProcessDialog.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("fol_fina_bill_id", fol_fina_bill_id);	
		HttpUtil.asyncGetMsg("/folm/getFlowList.do",FinanceApprovalExpenseAcitivity.this, maps,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	/**
	 * 设置界面内容
	 */
	private void setData(){
		faer_tbrq.setText("填报日期："+CommonUtils.getO(initMap, "apply_date"));
		flfm_filler.setText(CommonUtils.getO(initMap, "apply_user_name"));
		// Shows the parent department and the department joined by a hyphen.
		flfm_dept.setText(CommonUtils.getO(initMap, "apply_user_pdeptname")+"-"+CommonUtils.getO(initMap, "apply_user_deptname"));
		flfm_job.setText(CommonUtils.getO(initMap, "apply_user_postname"));
	}

	/**
	 * 报销合计金额
	 * 
	 * @return
	 */
	private String getAmount() {
		double amount =0.00;
		for (int i = 0; i < trip_detailList.size(); i++) {
			// Each non-empty fill_amount must parse as a number, or Double.valueOf throws; an empty
			// one counts as 0. For example, "100.5" and "20" add up to 120.5 before formatting.
			String fill_amount = CommonUtils.getO(trip_detailList.get(i), "fill_amount");
			if (!"".equals(fill_amount)) {
				amount+=Double.valueOf(fill_amount);
			}
		}
		// Stored as well as returned, so the raw double stays available after the text is
		// formatted by CommonUtils.m4.
		tot_amount = amount;
		return CommonUtils.m4("" + amount);
	}
	
	/**
	 * 在List里找到Map，根据所需key的值得到所需key的值
	 * 
	 * @param key1
	 * @param key2
	 * @param key3
	 * @return
	 */
	private String findname(String key1, String key2, String key3) {
		// Linear search of strikeList: it returns key3 of the first map whose key1 value equals
		// key2, or "" when none matches or the list is empty. For example, findname("value_code",
		// "2", "value_meaning") gives the meaning of code 2. key2 must not be null, because equals
		// is called on it.
		String name = "";
		for (int i = 0; i < strikeList.size(); i++) {
			if (key2.equals(CommonUtils.getO(strikeList.get(i), key1))) {
				name = CommonUtils.getO(strikeList.get(i), key3);
				break;
			}
		}
		return name;

	}
	

	@SuppressLint("InflateParams")
	private View getItemView(Map<String, Object> map, final int setP) {
		
		final TextView fved_pay_reasons ;// 付款事由
		TextView fved_bill_number;// 费用报销单据张数
		TextView fved_amount;// 金额
		final TextView fved_duty_dept;// 责任部门
		View view = null;
		// 定义一个布局
		final LinearLayout ll1_details; 
		final LinearLayout ll2_details; 
		final TextView fved_tv1_details; 
		final TextView fved_tv2_details; 
		final CheckBox fved_cb1_details ;
		final CheckBox fved_cb2_details ;
		
		int add = dip2px(40); 
		
		final RelativeLayout bottomLayout;
		
		getLayoutInflater();
		view = LayoutInflater.from(this).inflate(R.layout.fol_view_expense_details_er,null);
		// 给布局中的控件赋值
		fved_pay_reasons = (TextView) view.findViewById(R.id.fved_pay_reasons);
		fved_bill_number = (TextView) view.findViewById(R.id.fved_bill_number);
		fved_amount = (TextView) view.findViewById(R.id.fved_amount);
		fved_duty_dept = (TextView) view.findViewById(R.id.fved_duty_dept);

		ll1_details = (LinearLayout) view.findViewById(R.id.fved_ll1_details);
		fved_tv1_details = (TextView) view.findViewById(R.id.fved_tv1_details);
		fved_cb1_details = (CheckBox) view.findViewById(R.id.fved_cb1_details);

		ll2_details = (LinearLayout) view.findViewById(R.id.fved_ll2_details);
		fved_tv2_details = (TextView) view.findViewById(R.id.fved_tv2_details);
		fved_cb2_details = (CheckBox) view.findViewById(R.id.fved_cb2_details);
		
		bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		
		// Screen width less 40dp is the width used to measure how many lines each text wraps to.
		int width = CommonUtils.getScreenWidth(this) - add;
		fved_pay_reasons.setText(CommonUtils.getO(map, "reasons_cost"));
		setVisible(fved_amount, CommonUtils.getO(map, "fill_amount"));
		// Falls back to dept_names when the full department path dept_name_alls is empty.
		if("".equals(CommonUtils.getO(map, "dept_name_alls"))){
			fved_duty_dept.setText(CommonUtils.getO(map, "dept_names"));
		
		}else{
			fved_duty_dept.setText(CommonUtils.getO(map, "dept_name_alls"));
		}
		fved_bill_number.setText(CommonUtils.getO(map, "number_sheets"));
		int lines = CommonUtils.getTextViewLines(fved_pay_reasons, width);
		int lines2 = CommonUtils.getTextViewLines(fved_duty_dept, width);
		// height1 is the height of the lines beyond the first two; for example, a 5-line reason
		// 300 px tall stores 300/5*3 = 180. Texts of two lines or fewer hide the expand row and
		// store 0.
		if (lines > 2) {
			ll1_details.setVisibility(View.VISIBLE);
			map.put("height1",CommonUtils.getTextViewHeight(fved_pay_reasons, width)/ lines* (lines - 2));
		} else {
			ll1_details.setVisibility(View.GONE);
			map.put("height1", 0);
		}
		// Show flags start false, matching a page that opens collapsed.
		map.put("showheight1", false);
		if (CommonUtils.getTextViewLines(fved_duty_dept, width) > 2) {
			ll2_details.setVisibility(View.VISIBLE);
			map.put("height2", CommonUtils.getTextViewHeight(fved_duty_dept, width)/ lines2* (lines2 - 2));
		} else {
			ll2_details.setVisibility(View.GONE);
			map.put("height2", 0);
		}
		map.put("showheight2", false);
		// Writes the updated map back at its own index so the pager and the listeners read the
		// same entry.
		trip_detailList.set(setP, map);
		// Flips the label between the two texts and the reason between 2 and 10000 max lines,
		// records the state in the map, then passes the whole list to the pager again.
		ll1_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> mapp = trip_detailList.get(setP);
				if ("展开".equals(fved_tv1_details.getText())) {
					fved_tv1_details.setText("收起");
					fved_cb1_details.setChecked(false);
					fved_pay_reasons.setMaxLines(10000);
					mapp.put("showheight1", true);
				} else {
					fved_tv1_details.setText("展开");
					fved_cb1_details.setChecked(true);
					fved_pay_reasons.setMaxLines(2);
					mapp.put("showheight1", false);
				}
				trip_detailList.set(setP, mapp);
				faer_viewpager.setTripList(trip_detailList);
			}
		});
	
		ll2_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> mapp = trip_detailList.get(setP);
				if ("展开".equals(fved_tv2_details.getText())) {
					fved_tv2_details.setText("收起");
					fved_cb2_details.setChecked(false);
					fved_duty_dept.setMaxLines(10000);
					mapp.put("showheight2", true);
				} else {
					fved_tv2_details.setText("展开");
					fved_cb2_details.setChecked(true);
					fved_duty_dept.setMaxLines(2);
					mapp.put("showheight2", false);
				}
				trip_detailList.set(setP, mapp);
				faer_viewpager.setTripList(trip_detailList);
			}
		});
		// The bottom row of the shared item layout is hidden on this read-only screen.
		bottomLayout.setVisibility(View.GONE);
		return view;
	}
	
	

	/**
	 * 设置报销明细部分的tag
	 */
	private void setTagAdapter() {
		// The adapter is created once; later page changes only update its selected index and
		// count.
		if (tagAdapter == null) {
			tagAdapter = new TRExpenseDetailsTagAdapter(this, trip_position,trip_detailList.size());
			faer_hListView.setAdapter(tagAdapter);
		} else {
			tagAdapter.setData(trip_position, trip_detailList.size());
		}
	}
	
	/**
	 * 如果某个值为空，TextView赋值0.00
	 * 
	 * @param 控件
	 * @param 参数
	 */
	private void setVisible(TextView tv, String s) {
		// An empty value is shown as 0.00; any other value is formatted through CommonUtils.m4.
		if ("".equals(s)) {

			tv.setText("0.00");
		} else {
			tv.setText(CommonUtils.m4(s));

		}
		

	}
	/**
	 * 判断界面显示，是否有冲还借款选项
	 */
	private void setinitView() {
		
		// A missing or empty reimburse_detailList leaves the detail section as laid out and swaps
		// in an empty list, so later size calls on trip_detailList do not fail on null.
		trip_detailList= (List<Map<String, Object>>) initMap.get("reimburse_detailList");
		if(trip_detailList!=null&&trip_detailList.size()>0){
			ll_fymx.setVisibility(View.VISIBLE);
			InitViewPager();
			setTagAdapter();
			tv_hjje.setText("￥"+getAmount());
		}else{
			trip_detailList=new ArrayList<Map<String,Object>>();
		}

		reimburse_type = Integer.valueOf(CommonUtils.getO(initMap, "reimburse_type"));
		// Type 2 marks the reimbursement-plus-charge-off box as selected and shows the linked loan
		// bills; any other type selects the plain reimbursement box and hides them.
		if ("2".equals(CommonUtils.getO(initMap, "reimburse_type"))) {
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_selection_box);
			loanbillList = CommonUtils.getList(initMap, "loanRelationList");// 关联借款单
			if(loanbillList.size()==0){
				faer_cz2.setVisibility(View.GONE);
			}else{
				faer_cz2.setVisibility(View.VISIBLE);
				// strike_number must be set before setItemView, because getczItemView colours each
				// loan page from it.
				strike_number = CommonUtils.getO(initMap,"charge_off_type");// 冲账方式
				
				tv_czce.setText(CommonUtils.m4(CommonUtils.getO(initMap, "charge_off_diff_amount")));
				// Relies on strikeList from message 300; an unknown code shows an empty type name.
				tv_czfs.setText(findname("value_code", strike_number, "value_meaning"));
					setItemView();// 设置冲账信息					
			}

		} else {
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_selection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cz2.setVisibility(View.GONE);
		}

	}
	/**
	 * 设置报销明细信息
	 */
	public void InitViewPager() {
		// Builds a view for every detail up front; the adapter only attaches and detaches these
		// same views.
		views = new ArrayList<View>();
		for (int i = 0; i < trip_detailList.size(); i++) {
			View view = getItemView(trip_detailList.get(i), i);
			views.add(view);
			faer_viewpager.setObjectForPosition(view, i);
			faer_viewpager.setTripList(trip_detailList);
		}
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		faer_viewpager.setAdapter(myViewPagerAdapter);
		// 设置ViewPager的默认项
		faer_viewpager.setCurrentItem(trip_position);
		// On each page change, the pager height is reset for the new page and the tag strip moves
		// its marker.
		faer_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				trip_position = arg0;
				faer_viewpager.resetHeight(trip_position);
				setTagAdapter();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * Builds the loan pages, then sets the loan tag strip to the current loan page.
	 */
	private void setItemView() {
		InitCZViewPager();
		setCzAdapter(cz_position);

	}
	/**
	 * 设置冲账借款单信息
	 */
	public void InitCZViewPager() {
		// Same scheme as InitViewPager, applied to loanbillList and the loan pager.
		cz_views = new ArrayList<View>();
		for (int i = 0; i < loanbillList.size(); i++) {
			View view = getczItemView(loanbillList.get(i), i);
			cz_views.add(view);
			faer_cz_viewpager.setObjectForPosition(view, i);
			faer_cz_viewpager.setTripList(loanbillList);
		}
		czViewPagerAdapter = new CZViewPagerAdapter(cz_views);
		faer_cz_viewpager.setAdapter(czViewPagerAdapter);
		// 设置ViewPager的默认项
		faer_cz_viewpager.setCurrentItem(cz_position);
		faer_cz_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				cz_position = arg0;
				faer_cz_viewpager.resetHeight(arg0);
				setCzAdapter(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 冲账借款单TAG
	 * 
	 * @param i
	 */
	private void setCzAdapter(int i) {
		// Created once with the starting page and count; after that only setData is called.
		if (czAdapter == null) {
			czAdapter = new TRExpenseDetailsTagAdapter(this, i, loanbillList.size());
			faer_cz_hListView.setAdapter(czAdapter);
		} else {
			czAdapter.setData(i, loanbillList.size());
		}
	}

	@SuppressLint("NewApi")
	private View getczItemView(final Map<String, Object> map, final int setP) {

		RelativeLayout rl_all;
		final TextView figb_bill_code;// 申请单编号
		final TextView figb_tips1;// 借款金额
		final TextView figb_tips2;// 可用金额

		// 定义一个布局
		final LinearLayout ll1_details;
		final TextView fllm_tv_details;
		final TextView fllm_details;
		final CheckBox fllm_cb_details;
		

		final TextView figb_tv_marks;// 冲账详情
		TextView figb_btn_delect;// 删除

		int add = dip2px(40);
		View view = null;
		getLayoutInflater();
		view = LayoutInflater.from(this).inflate(R.layout.fol_item_goods_bill, null);
		// 给布局中的控件赋值
		rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
		figb_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
		figb_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
		figb_tips2 = (TextView) view.findViewById(R.id.figb_tips2);

		fllm_details = (TextView) view.findViewById(R.id.figb_details);
		ll1_details = (LinearLayout) view.findViewById(R.id.fllm_ll_details);
		fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);
		fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);

		figb_btn_delect = (TextView) view.findViewById(R.id.figb_btn_delect);

		figb_tv_marks = (TextView) view.findViewById(R.id.figb_tv_marks);

		int width = CommonUtils.getScreenWidth(this) - add;
		rl_all.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_gary5));
		figb_bill_code.setText(CommonUtils.getO(map, "apply_bill_code"));
		figb_tips1.setText("借款金额 "+ CommonUtils.m4(CommonUtils.getO(map, "apply_total_amount"))+"元");
		figb_tips2.setText("可用金额 " + CommonUtils.m4(CommonUtils.getO(map, "loan_balance_amount"))+"元");
		figb_tips2.setTextColor(getResources().getColor(R.color.font_light_orange));
		fllm_details.setText(CommonUtils.getO(map, "apply_bill_cause"));
		int lines = CommonUtils.getTextViewLines(fllm_details, width);
		if (lines > 2) {
			ll1_details.setVisibility(View.VISIBLE);
			// Same rule as the detail pages: a cause wrapping to 4 lines and 200 px tall stores
			// 200/4*2 = 100 as height1.
			map.put("height1",
					CommonUtils.getTextViewHeight(fllm_details, width) / lines
							* (lines - 2));
		} else {
			ll1_details.setVisibility(View.GONE);
			map.put("height1", 0);
		}
		map.put("showheight1", false);
		// A loan page has only one expandable text, so the second height and flag are fixed at 0
		// and false.
		map.put("height2", 0);
		map.put("showheight2", false);
		loanbillList.set(setP, map);

		figb_tv_marks.setVisibility(View.VISIBLE);
		figb_tv_marks.setText(CommonUtils.getO(map, "loan_charge_off_details"));
		// When strike_number is "4", the colour follows loan_charge_off_state 1, 2 or 3, and any
		// other state keeps the layout's colour; every other charge-off type shows green.
		if ("4".equals(strike_number)) {
			String loan_couract_state = CommonUtils.getO(map, "loan_charge_off_state");
			if ("1".equals(loan_couract_state)) {
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
			} else if ("2".equals(loan_couract_state)) {
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_blue));
			} else if ("3".equals(loan_couract_state)) {
				figb_tv_marks.setTextColor(getResources().getColor(
						R.color.font_light_orange));
			}
		} else {
			figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
		}
		ll1_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses cz_position, the page currently selected, which is the page whose row the
				// user taps.
				Map<String, Object> mapp = loanbillList.get(cz_position);
				if ("展开".equals(fllm_tv_details.getText())) {
					fllm_tv_details.setText("收起");
					fllm_cb_details.setChecked(false);
					fllm_details.setMaxLines(10000);
					mapp.put("showheight1", true);

				} else {
					fllm_tv_details.setText("展开");
					fllm_cb_details.setChecked(true);
					fllm_details.setMaxLines(2);
					mapp.put("showheight1", false);

				}
				loanbillList.set(cz_position, mapp);
				faer_cz_viewpager.setTripList(loanbillList);
			}
		});
		// Loan bills cannot be removed here, so the delete button is hidden.
		figb_btn_delect.setVisibility(View.GONE);
		return view;
	}
	
	
	/**
	 * Serves the prebuilt loan views. instantiateItem attaches the view for a position, and
	 * destroyItem only detaches it, so the same View object returns when the page is shown again.
	 */
	public class CZViewPagerAdapter extends PagerAdapter {
		private List<View> cz_views;

		public CZViewPagerAdapter(List<View> views) {
			this.cz_views = views;
		}

		/**
		 * 定义数据更改后刷新状态
		 */
		public void setData(List<View> views) {
			this.cz_views = views;
			// Replaces the view list and asks the pager to rebuild its pages.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cz_views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(cz_views.get(position));
			return cz_views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so identity comparison is enough.
			return arg0 == arg1;
		}
	}
	
	/**
	 * Same scheme as CZViewPagerAdapter, holding the expense detail views.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 定义数据更改后刷新状态
		 */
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
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	
	@Override
	protected int getChildContentViewId() {
		// The layout that the parent activity inflates; the fields marked with BindView must exist
		// in it.
		return R.layout.activity_expense_reimbursement;
	}

}
