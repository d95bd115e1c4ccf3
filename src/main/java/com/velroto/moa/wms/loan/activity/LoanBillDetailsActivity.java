/*
 * Shows one house-loan bill. onCreate reads the head id from the intent and sends an async request
 * to searchHouseLoanInfo.do. CallBack posts the raw reply to the handler on the main thread. On
 * ret_code "000" the handler fills Ret_dataMap from ret_data, the approval steps from works and
 * PHOTOList from attlist, then renders the header, the photo previews and the approval list.
 * PHOTOList is shared with the "more pictures" listener, so a tap before the reply arrives passes
 * an empty URL list.
 */
package com.velroto.moa.wms.loan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.wms.loan.HandlerMsgWhat;
import com.velroto.moa.wms.loan.adapter.LoanBillDetailsAdapter;
import com.velroto.moa.wms.loan.bean.ImageDemo.NoScrollGridAdapter;
import com.velroto.moa.wms.loan.bean.ImageDemo.NoScrollGridView;
import com.velroto.moa.wms.loan.bean.LoanBillDetailsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//房贷单据详情
public class LoanBillDetailsActivity extends BaseActivity {
	@BindView(id = R.id.IV_Icon)
	private ImageView IV_Icon;
	@BindView(id = R.id.TV_BillNumber)
	private TextView TV_BillNumber;
	@BindView(id = R.id.TV_Status)
	private TextView TV_Status;
	@BindView(id = R.id.Item_Time)
	private TextView Item_Time;
	@BindView(id = R.id.Item_Customer)
	private TextView Item_Customer;
	@BindView(id = R.id.Item_Tel)
	private TextView Item_Tel;
	@BindView(id = R.id.Item_Address)
	private TextView Item_Address;
	@BindView(id = R.id.Item_Salesman)
	private TextView Item_Salesman;
	@BindView(id = R.id.PictureMore)
	private RelativeLayout PictureMore;
	@BindView(id = R.id.NoScrollListView_process)
	private NoScrollListView NoScrollListView_process;
	@BindView(id = R.id.zanwu_)
	private TextView zanwu;
	@BindView(id = R.id.Picture_GridView)
	private NoScrollGridView Picture_GridView;
	
	private LoanBillDetailsAdapter adapter = null;
	private String wms_head_id;
	/**
	 * Replaced with the parsed reply each time the handler receives one.
	 */
	private Map<String ,Object> BillDetailsMap = new HashMap<String,Object>();
	private Map<String ,Object> Ret_dataMap = new HashMap<String,Object>();
	private List<LoanBillDetailsBean> list = new ArrayList<LoanBillDetailsBean>();
	private List<LoanBillDetailsBean> data = new ArrayList<LoanBillDetailsBean>();
	/**
	 * Starts empty and is replaced by the reply's attlist, so every reader sees either nothing or
	 * the latest reply's photos.
	 */
	private List<Map<String,Object>> PHOTOList = new ArrayList<Map<String,Object>>();
	
	@Override
	protected int getContentViewId() {
		return R.layout.wms_activity_loanbill_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("贷款单据详情");
		NoScrollListView_process.setFocusable(false);
		// Must be read before SendHttpRequest, because the request puts this id into its query.
		wms_head_id = getIntent().getStringExtra("wms_cre_credit_head_id");
		SendHttpRequest();
		
		//点击查看所有图片
		PictureMore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoanBillDetailsActivity.this, LoanBillPictureActivity.class);
				// The URL list is built at tap time from whatever PHOTOList holds then.
				intent.putStringArrayListExtra("URLs", setArrayList(PHOTOList));
				startActivity(intent);
			}
		});
		
	}
	
	/** 转URL */
	private ArrayList<String> setArrayList(List<Map<String, Object>> list) {
		// Each entry becomes the image endpoint followed by its attachment_address, in list order.
		// SetLayout and setGridView build URLs the same way, so the previews and the full gallery
		// point at the same images.
		ArrayList<String> arrayList = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {
			String url = HttpUtil.SERVER_NAME + "wms/getImg.do?url=" + (String)(list.get(i).get("attachment_address"));
			arrayList.add(url);
		}
		return arrayList;
	}
	
	private void SetLayout() {
		// The first photo becomes the header icon. With no photos, IV_Icon keeps whatever the
		// layout gives it.
		if(PHOTOList.size() > 0){
			String photoURL = HttpUtil.SERVER_NAME + "wms/getImg.do?url=" + (PHOTOList.get(0)).get("attachment_address");
			MyImageLoaderManager.getInstance(this).loadDisplayImage(photoURL, IV_Icon);
		}	
		TV_BillNumber.setText(CommonUtils.getO(Ret_dataMap, "bill_code"));
		TV_Status.setText(CommonUtils.getO(Ret_dataMap, "bill_status_name"));
		Item_Time.setText(CommonUtils.getO(Ret_dataMap, "create_timestamp"));
		Item_Customer.setText(CommonUtils.getO(Ret_dataMap, "customer_name"));
		Item_Tel.setText(CommonUtils.getO(Ret_dataMap, "mobile_telephone1"));
		Item_Address.setText(CommonUtils.getO(Ret_dataMap, "house_address"));
		Item_Salesman.setText(CommonUtils.getO(Ret_dataMap, "salesman_name"));
	}
	
	private void SetProgressAdapter(){
		// data is the list handed to the adapter, and it only ever grows here by list's entries. A
		// new adapter is set on every call, not updated in place.
		if(list.size() > 0){
			data.addAll(list);
		}
		adapter = new LoanBillDetailsAdapter(LoanBillDetailsActivity.this,data);
		NoScrollListView_process.setAdapter(adapter);
	}
	
	/**
	 * Turns each approval-step map into a bean (approver, department, result, time, advice) and
	 * appends it to list in reply order. The handler clears list beforehand.
	 */
	private void analysis(List<Map<String,Object>> List){
		for (int i = 0; i < List.size(); i++) {
			Map<String,Object> DataMap = List.get(i);
			LoanBillDetailsBean bean = new LoanBillDetailsBean(
				(String)DataMap.get("approvers"), 
				(String)DataMap.get("personnel_deptName"), 
				(String)DataMap.get("approveResult"), 
				(String)DataMap.get("approveTime"), 
				(String)DataMap.get("approveAdvice")
			);
			list.add(bean);
		}
	}
	
	private void setGridView() {
		 ArrayList<String> PictureUrls = new ArrayList<String>();
		int i=0;
		// At most four previews. For example, 7 photos give 4 URLs and 2 photos give 2.
		if(PHOTOList.size() < 4){
			i = PHOTOList.size();
		}else{
			i = 4;
		}
		for (int j = 0; j < i; j++) {
	         String url = HttpUtil.SERVER_NAME + "wms/getImg.do?url=" + (String)(PHOTOList.get(j)).get("attachment_address");
			PictureUrls.add(url);
	    }
		// With no photos, the grid is hidden and the zanwu text is shown instead.
		if (PictureUrls == null || PictureUrls.size() == 0) {
			Picture_GridView.setVisibility(View.GONE);
			zanwu.setVisibility(View.VISIBLE);
			return;
		} else {
			zanwu.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
	        int width1 = wm.getDefaultDisplay().getWidth();
	        
			// Each preview cell is a quarter of the screen width minus 15 px. For example, a 1080
			// px wide screen gives 255.
			int width = width1/4-15;
			Picture_GridView.setAdapter(new NoScrollGridAdapter(LoanBillDetailsActivity.this, PictureUrls, width));
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case HandlerMsgWhat.CALLBACK_GETHTTPDATA_SUCRESS:
					// 服务器返回
					Log.i("贷款单据详情" + wms_head_id +":", msg.obj.toString());
					BillDetailsMap = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
					
					// Only ret_code "000" counts as success. Any other code shows ret_msg as a
					// toast and leaves the screen unchanged.
					if("000".equals((String) BillDetailsMap.get("ret_code"))){
						if(list!=null){
							list.clear();
						} 
						// ret_data, works and attlist are all read before rendering, because
						// SetLayout and setGridView read PHOTOList and Ret_dataMap and
						// SetProgressAdapter reads list.
						Ret_dataMap = (Map<String ,Object>) BillDetailsMap.get("ret_data");
						
						//解析
						analysis((List<Map<String,Object>>)BillDetailsMap.get("works"));
						
						//图片
						PHOTOList = (List<Map<String,Object>>)BillDetailsMap.get("attlist");

						//布局
						SetLayout();
						// Must run after PHOTOList is reassigned above, or it would still show the
						// previous photos.
						setGridView();
						/// 设置适配器
						SetProgressAdapter();
						
					}else {
						showToast_Bottom( (String) BillDetailsMap.get("ret_msg"));
					}
					break;
			}
		};
	};
	
    public void SendHttpRequest(){
    	String http = "/wms/searchHouseLoanInfo.do";
		Map<String,Object> query_params = new HashMap<String,Object>();
		query_params.put("wms_cre_credit_head_id", wms_head_id);
		HttpUtil.asyncGetMsg(http,
				LoanBillDetailsActivity.this, query_params, new CallBack());
	}
    
    /**
     * Hands the response text to the handler as CALLBACK_GETHTTPDATA_SUCRESS, so parsing and UI
     * work happen on the main thread.
     */
    class CallBack extends HttpCallbackImpl{
	     @Override
	    public void onSuccess(Map<String, Object> map) {
	    	Message msg = new Message();
	    	msg.what = HandlerMsgWhat.CALLBACK_GETHTTPDATA_SUCRESS;
	    	// The reply text is stored under "return_msg", and the handler calls toString on it.
	    	msg.obj = map.get("return_msg");
	    	handler.sendMessage(msg);
	    }
    }
}
