/*
 * Shows company-wide performance figures for a chosen month. Loading happens in two requests that
 * must run in order. onCreate calls getTime to fetch the selectable months (what 1002). The
 * handler turns those into option labels, picks statics_month for the label currently in
 * tv_search_time_business, and then calls getHttp. getHttp requests the center figures (what
 * 99999), whose first record goes into MapCompanystatic for setMessage to display. Choosing a
 * month in the popup sets statics_month from dateList and calls getHttp again.
 */
package com.velroto.moa.business.statistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 业绩统计
 */
public class CompanyPerformanceActivity extends BaseActivity {

	@BindView(id = R.id.ll_search_type_layout_business)
	private LinearLayout ll_search_type_layout_business;

	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business;

	@BindView(id = R.id.tv_Functionname)
	private TextView tv_Functionname;

	/**
	 * Holds the first record of center_ach_list, or null when that list is empty or missing.
	 * setMessage reads four formatted fields from it.
	 */
	Map<String, Object> MapCompanystatic=new HashMap<String, Object>();

	@BindView(id = R.id.tv_NewDepartment)
	private TextView tv_NewDepartment;

	@BindView(id = R.id.tv_Sectorredemption)
	private TextView tv_Sectorredemption;

	@BindView(id = R.id.tv_Stockall)
	private TextView tv_Stockall;

	@BindView(id = R.id.tv_Stocknewproduct)
	private TextView tv_Stocknewproduct;

	private String statics_month="";
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * dateList keeps the raw month records with their date_code; datechoiceList holds the labels
	 * shown in the popup.
	 */
	private List<Map<String, Object>> dateList = new ArrayList<Map<String,Object>>();
	private List<String> datechoiceList = new ArrayList<String>();

	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_company;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setTitle("业绩统计");

		//请求一进来先获取日期参数
		getTime();

		ll_search_type_layout_business.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompanyPerformanceActivity.this.setPopupWindow(datechoiceList, ll_search_type_layout_business, tv_search_time_business, new PopUpWindowCallBack() {
					@Override
					public void select(int pos) {
						// The popup position indexes dateList directly, so the labels are taken to
						// be in the same order as dateList.
						statics_month=dateList.get(pos).get("date_code")+"";
						getHttp();
					}
				}, tv_search_time_business.getText().toString());
			}
		});
	}

	/**
	 * 获取时间列表
	 */
	public void getTime(){
		// No parameters are sent. The reply is forwarded with what 1002 so the handler can set up
		// the month choices before any figures are requested.
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do", this,null,new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> returnMsg) {
				String str = returnMsg.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = str;
				msg.what=1002;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 网络请求
	 */
	public void getHttp(){
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("statics_month", statics_month);
		// The center id is fixed at "01" for every request.
		param.put("cener_ids", "01");
		param.put("version",CommonUtils.getVersionName());
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_center_sta_v197.do", this,param,new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> returnMsg) {
				String str = returnMsg.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = str;
				msg.what=99999;
				handler.sendMessage(msg);
			}
		});
	}

	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> maps=new HashMap<String, Object>();
			maps = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
			// Both replies share this check: only ret_code "000" is processed, and anything else
			// just shows ret_msg.
			if(CommonUtils.getO(maps, "ret_code").equals("000")){
				switch (msg.what) {
				case 99999:
					//返回请求数据解析
					Map<String, Object> return_data = new HashMap<String, Object>();
					// Here ret_data is a map, not a list; the rows sit under its center_ach_list
					// key.
					return_data = (Map<String, Object>) maps.get("ret_data");
					//获取相应的列表集合
					List = CommonUtils.getList(return_data, "center_ach_list");
					//取第一条统计记录
					if(List!=null&&List.size()>0){
						MapCompanystatic=List.get(0);
					}else {
						MapCompanystatic=null;
					}
					//展示数据
					setMessage();
					break;
				case 1002:
					dateList = CommonUtils.getList(maps, "ret_data");
					// The default month comes from finding the text view's current label among the
					// returned labels and reading date_code from the dateList entry at that index.
					datechoiceList = CommonUtils.translateList_Param(dateList, tv_search_time_business, "date_msg_str", "date_init_value");
					//默认选择时间
					statics_month=dateList.get(datechoiceList.indexOf(tv_search_time_business.getText()))
							.get("date_code")+"";
					//加载数据
					getHttp();
					break;
				}
			}else {
				Toast.makeText(CompanyPerformanceActivity.this, CommonUtils.getO(maps, "ret_msg"), 500).show();
			}
		};
	};

	/**
	 * 接设置请求的数据
	 */
	private void setMessage(){
		// Each view shows a preformatted string field from the record; no formatting is done here.
		tv_NewDepartment.setText(CommonUtils.getO(MapCompanystatic, "team_add_fmt"));
		tv_Sectorredemption.setText(CommonUtils.getO(MapCompanystatic, "team_redeem_fmt"));
		tv_Stockall.setText(CommonUtils.getO(MapCompanystatic, "team_stock_fmt"));
		tv_Stocknewproduct.setText(CommonUtils.getO(MapCompanystatic, "team_stock_deal_fmt"));
	}
}
