/*
 * Shows one asset-transfer record and drives its sign-in workflow, starting in onCreate with a
 * product-list request. That reply triggers the detail request, and for status "2" a card-list
 * request, before setMsg builds the screen. Every HTTP reply goes through the single handler by
 * its what code, so product names and card labels are filled before setMsg builds the
 * RedeemBillAdapter that uses them. The status string from the detail picks the visible panels and
 * the header button's action: save the edited bill rows, submit the application, or nothing, while
 * agree and reject send an approval. A success code from save or approval, or confirming the queue
 * dialog after submit, returns result 100 and closes the page.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.ProductBillAdapter;
import com.velroto.moa.wms.businessRelevant.adapter.RedeemBillAdapter;
import com.velroto.moa.wms.businessRelevant.adapter.RedeemProductBillAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约签业务单详情页面
 */
public class BeforehandSignBillActivity extends BaseActivity {
	
	@BindView(id = R.id.ll_part1)
	private LinearLayout ll_part1;
	@BindView(id = R.id.ll_part2)
	private LinearLayout ll_part2;

    @BindView(id = R.id.tv_name)private TextView tv_name;
    @BindView(id = R.id.tv_id1)private TextView tv_id1;
    @BindView(id = R.id.tv_id2)private TextView tv_id2;
    @BindView(id = R.id.lv_product)private NoScrollListView lv_product;
    @BindView(id = R.id.lv_redeem)private NoScrollListView lv_redeem;
    @BindView(id = R.id.lv_product_bill)private NoScrollListView lv_product_bill;
    @BindView(id = R.id.tv_addvice)private TextView tv_addvice;
    @BindView(id = R.id.tv_make_original_bill)private TextView tv_make_original_bill;
    @BindView(id = R.id.tv_add_bill)private TextView tv_add_bill;
    @BindView(id = R.id.lv_redeem_bill)private NoScrollListView lv_redeem_bill;
    @BindView(id = R.id.ll_approval)private LinearLayout ll_approval;
    @BindView(id = R.id.tv_agree)private TextView tv_agree;
    @BindView(id = R.id.tv_reject)private TextView tv_reject;
    @BindView(id = R.id.et_approval_suggestion)private EditText et_approval_suggestion;

    
    //头
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
    
    /**
     * Detail returned by the transfer-info request; replaced in handler case 0 and read by setMsg
     * and getCard for the customer fields.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    
    //列表
    private List<Map<String, Object>> product_list = new ArrayList<Map<String,Object>>();
    /**
     * Adapters are rebuilt whenever their list is replaced; rpb_adapter1 shows product_list and
     * rpb_adapter2 shows redeem_list in the read-only statuses.
     */
    private RedeemProductBillAdapter rpb_adapter1 = null;
    private ProductBillAdapter pb_adapter = null;
    private List<Map<String, Object>> redeem_list = new ArrayList<Map<String,Object>>();
    private RedeemProductBillAdapter rpb_adapter2 = null;
    private RedeemBillAdapter rb_adapter = null;
    
    //产品
	private List<Map<String, Object>> choose_product_list = new ArrayList<Map<String, Object>>();
    /**
     * Product names in the same order as choose_product_list, passed to RedeemBillAdapter as the
     * choices; save() maps a chosen name back to its id by scanning choose_product_list.
     */
    private List<String> product = new ArrayList<String>();
    
    //收益卡
	private List<Map<String, Object>> all_card_list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> choose_card_list = new ArrayList<Map<String, Object>>();
	/**
	 * Card labels built in handler case 3 in the same order as choose_card_list, so index a in
	 * card matches index a there when save() resolves card_id.
	 */
	private List<String> card = new ArrayList<String>();
    
    private String asset_id = "";

    /**
     * Status string from the detail; its value selects the layout in setMsg and the header-button
     * action.
     */
    private String data_status = "";
    
    private String advice = "";
    private String pass = "";
    
    /**
     * True while redeem_list holds rows from the generated original bill (handler case 4); save()
     * then sends is_old_transa "1" and takes product_id from each row's mwf_inve_product_id.
     */
    private boolean is_original = false;
    
    /**
     * "1" only when the editable detail has exactly one product row flagged is_znf_product "1";
     * then a multi-row original bill asks the user to pick one row.
     */
    private String is_znf_product = "";
    
    
    @Override
    protected int getContentViewId() {
        return R.layout.activity_appointment_sign;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		head_title.setText("预签申请详情");
		// The id read here is sent by every request below, so it must be set before getProduct
		// starts the load chain.
		asset_id = getIntent().getStringExtra("asset_id");
		//获取产品
		getProduct();
		//隐藏制作原件
		tv_make_original_bill.setVisibility(View.GONE);
		
		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns without acting when CommonUtils.filter() reports true.
				if(CommonUtils.filter()){
					return;
				}
				// In status "2" every bill row must have a product, amount and card before the
				// totals are compared; the first missing field stops the save with its own toast.
				if ("2".equals(data_status)){
					for (int i = 0; i< redeem_list.size(); i++){
						if ("".equals(CommonUtils.getO(redeem_list.get(i), "product_name"))){
							ToastUtils.getInstance(BeforehandSignBillActivity.this).showShortToast("请选择资产管理服务！");
							return;
						}else if ("".equals(CommonUtils.getO(redeem_list.get(i), "product_account"))){
							ToastUtils.getInstance(BeforehandSignBillActivity.this).showShortToast("请填写金额！");
							return;
						}else if("".equals(CommonUtils.getO(redeem_list.get(i), "card_info"))){
							ToastUtils.getInstance(BeforehandSignBillActivity.this).showShortToast("请选择收益卡！");
							return;
						}
					}
					// Amounts may carry a trailing two-character unit "万元", stripped before
					// parsing; e.g. product rows "50万元" and "30" give total1 80, and the bill rows
					// must also add up to 80 or the save is refused.
					int total1 = 0;
					for (int i = 0; i< product_list.size(); i++){
						String s = CommonUtils.getO(product_list.get(i), "product_account");
						if (s.contains("万元")){
							total1 += Integer.valueOf(s.substring(0, s.length() - 2));
						}else{
							total1 += Integer.valueOf(s);
						}
					}
					int total2 = 0;
					for (int i = 0; i< redeem_list.size(); i++){
						String s = CommonUtils.getO(redeem_list.get(i), "product_account");
						if (s.contains("万元")){
							total2 += Integer.valueOf(s.substring(0, s.length() - 2));	
						}else{
							total2 += Integer.valueOf(s);
						}
					}
					if (total1 != total2){
						ToastUtils.getInstance(BeforehandSignBillActivity.this).showShortToast("总再出让金额与总让金额应一致！");
						return;
					}else{
						save();
					}
				}else if ("3".equals(data_status)){
					// Status "3" submits the application; the reply comes back as handler case 5.
					send();
				}
			}
		});
		
		tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Agree sends pass "1" even with an empty advice, while reject below needs a
				// non-empty advice before sending pass "0".
				advice = et_approval_suggestion.getText().toString().trim();
				pass = "1";
				sendApprovalMsg();
			}
		});
		
		tv_reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				advice = et_approval_suggestion.getText().toString().trim();
				if ("".equals(advice)){
					CommonUtils.oneButtonDialog(BeforehandSignBillActivity.this, "请填写审批意见！", "确定");
				}else{
					pass = "0";
					sendApprovalMsg();
				}
			}
		});
		
		tv_make_original_bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBeforeMsg();
			}
		});
		
		tv_add_bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding a row ends original-bill mode: the generated rows are dropped so the list
				// holds only rows typed by hand, and save() then resolves product ids by name.
				if (is_original){
					is_original = false;
					redeem_list.clear();
				}
				// A new row starts with every key empty, so the checks in the header click flag it
				// until the user fills it.
				Map<String, Object> tmep_map = new HashMap<String, Object>();
				tmep_map.put("product_name", "");
				tmep_map.put("product_account", "");
				tmep_map.put("product_id", "");
				tmep_map.put("card_info", "");
				tmep_map.put("card_id", "");
				redeem_list.add(tmep_map);
				// A fresh adapter is set rather than notified, so the view picks up the list, the
				// product and card choices and the current is_original.
				rb_adapter = new RedeemBillAdapter(BeforehandSignBillActivity.this, redeem_list, product, card, is_original);
				lv_redeem_bill.setAdapter(rb_adapter);
			}
		});
	}
	
	
	/**
	 * Fills the customer fields, then per status shows either the read-only product and bill lists
	 * (ll_part1) or the editable bill (ll_part2); the read-only statuses first call setHigh so
	 * both lists have the same number of rows.
	 */
	public void setMsg() {
		tv_name.setText(CommonUtils.getO(map, "cus_name"));
		tv_id1.setText(CommonUtils.getO(map, "id_card_last4"));
		tv_id2.setText(CommonUtils.getO(map, "mobile_phone_last4"));
		// Status "1" shows the approval panel and hides the header button.
		if ("1".equals(data_status)){
			ll_part1.setVisibility(View.VISIBLE);
			ll_part2.setVisibility(View.GONE);
			head_image.setVisibility(View.GONE);
			ll_approval.setVisibility(View.VISIBLE);
			product_list = CommonUtils.getList(map, "redeem_list");
			redeem_list = CommonUtils.getList(map, "transa_list");
			setHigh();
			rpb_adapter1 = new RedeemProductBillAdapter(this, product_list);
			lv_product.setAdapter(rpb_adapter1);
			rpb_adapter2 = new RedeemProductBillAdapter(this, redeem_list);
			lv_redeem.setAdapter(rpb_adapter2);
		}else if ("2".equals(data_status)){//待拟业务单
			ll_part1.setVisibility(View.GONE);
			ll_part2.setVisibility(View.VISIBLE);
			head_image.setVisibility(View.VISIBLE);
			head_image.setText("保存");
			
			product_list = CommonUtils.getList(map, "redeem_list");
			pb_adapter = new ProductBillAdapter(BeforehandSignBillActivity.this, product_list);
			lv_product_bill.setAdapter(pb_adapter);
			// is_znf_product is decided from the product rows: a single row flagged "1" sets it to
			// "1"; zero or several rows, or an unflagged row, set "0".
			if (product_list.size() == 1){
				if ("1".equals(CommonUtils.getO(product_list.get(0), "is_znf_product"))){
					is_znf_product = "1";
				}else{
					is_znf_product = "0";
				}
			}else{
				is_znf_product = "0";
			}
			
			// Needs the product names and card labels already loaded; case 2 fills product before
			// getMsg, and case 3 fills card before calling this method.
			redeem_list = CommonUtils.getList(map, "transa_list");
			rb_adapter = new RedeemBillAdapter(BeforehandSignBillActivity.this, redeem_list, product, card, is_original);
			lv_redeem_bill.setAdapter(rb_adapter);
			
			tv_addvice.setText(CommonUtils.getO(map, "approver_advice"));

		}else if ("3".equals(data_status)){//待申请预签
			ll_part1.setVisibility(View.VISIBLE);
			ll_part2.setVisibility(View.GONE);
			head_image.setVisibility(View.VISIBLE);
			head_image.setText("提交");
			ll_approval.setVisibility(View.GONE);
			
			product_list = CommonUtils.getList(map, "redeem_list");
			redeem_list = CommonUtils.getList(map, "transa_list");
			setHigh();
			rpb_adapter1 = new RedeemProductBillAdapter(this, product_list);
			lv_product.setAdapter(rpb_adapter1);
			rpb_adapter2 = new RedeemProductBillAdapter(BeforehandSignBillActivity.this, redeem_list);
			lv_redeem.setAdapter(rpb_adapter2);
		}else if ("4".equals(data_status)){//预约签中
			ll_part1.setVisibility(View.VISIBLE);
			ll_part2.setVisibility(View.GONE);
			head_image.setVisibility(View.GONE);
			ll_approval.setVisibility(View.GONE);
			
			product_list = CommonUtils.getList(map, "redeem_list");
			redeem_list = CommonUtils.getList(map, "transa_list");
			setHigh();
			rpb_adapter1 = new RedeemProductBillAdapter(this, product_list);
			lv_product.setAdapter(rpb_adapter1);
			rpb_adapter2 = new RedeemProductBillAdapter(this, redeem_list);
			lv_redeem.setAdapter(rpb_adapter2);
		}
	}
	
	

	/**
	 * Pads the shorter of product_list and redeem_list with blank rows holding only empty
	 * product_name and product_account; e.g. 3 product rows and 1 bill row add 2 blank bill rows.
	 * Equal lengths change nothing.
	 */
	private void setHigh() {
		if (product_list.size() > redeem_list.size()){
			for (int i = redeem_list.size(); i< product_list.size(); i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("product_name", "");
				map.put("product_account", "");
				redeem_list.add(map);
			}
		}
		if (redeem_list.size() > product_list.size()){
			for (int i = product_list.size(); i< redeem_list.size(); i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("product_name", "");
				map.put("product_account", "");
				product_list.add(map);
			}
		}
	}

	/**
	 * Created on the activity's thread, so replies posted from the HTTP callbacks update views
	 * there; msg.what selects the step.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //获取转让申请信息结果处理
            case 0:
            	// Case 0: the detail arrives; status "2" first needs the customer's cards for the
            	// editable bill, so setMsg waits for case 3.
            	map = (Map<String, Object>) msg.obj;
            	data_status = CommonUtils.getO(map, "data_status");
            	if ("2".equals(data_status)){
            		//待拟业务单
            		getCard();
            	}else{
            		setMsg();
            	}
                break;
            // Case 1: reply to save or approval; the server message is always shown, and only
            // ret_code "000" closes the page with result 100.
            case 1:
                Map<String,Object> m = new HashMap<String, Object>();
                m = (Map<String, Object>) msg.obj;
                ToastUtils.getInstance(BeforehandSignBillActivity.this).showShortToast(CommonUtils.getO(m, "ret_msg"));
                if ("000".equals(CommonUtils.getO(m, "ret_code"))){
                	setResult(100);
                	finish();
                }
            	break;
            case 2:
            	// Case 2: product names are appended to product, and only then is the detail
            	// requested, so setMsg runs after the choices exist.
            	choose_product_list = (List<Map<String, Object>>) msg.obj;
            	for (int i = 0; i< choose_product_list.size(); i++){
            		product.add(CommonUtils.getO(choose_product_list.get(i), "product_name"));
            	}
            	//获取转让申请信息
            	getMsg();
            	break;
            case 3:
            	// Case 3: choose_card_list refers to the same list as all_card_list; each label is
            	// the bank name, "|" and the last four characters of customer_card, e.g. a card
            	// ending 1234 gives "bank|1234".
            	all_card_list = (List<Map<String, Object>>) msg.obj;
            	choose_card_list = new ArrayList<Map<String,Object>>();
            	choose_card_list = all_card_list;
				for (int i = 0; i < choose_card_list.size(); i++) {
					String s = CommonUtils.getO(choose_card_list.get(i), "customer_card");
					card.add(CommonUtils.getO(choose_card_list.get(i), "bank_of_deposit") + "|" + s.substring(s.length() - 4, s.length()));
				}
            	setMsg();
            	break;
            case 4:
            	final List<Map<String,Object>> list = (List<Map<String, Object>>) msg.obj;
            	// Case 4: the generated original bill. With a single flagged product and several
            	// rows, the user picks one row from a deep copy; otherwise every returned row
            	// replaces redeem_list.
            	if ("1".equals(is_znf_product) && list.size() > 1){
            		List<String> tmp_product = new ArrayList<String>();
            		final List<Map<String, Object>> list_copy = CommonUtils.deepCopy(list);
            		for (int i = 0; i < list_copy.size(); i++){
            			tmp_product.add(CommonUtils.getO(list_copy.get(i), "product_name"));
            		}
            		showSelectDialog(tmp_product, 0, new PopUpWindowCallBack() {
						@Override
						public void select(int position) {
							// The picked row is added to the emptied redeem_list and the adapter
							// is rebuilt in original-bill mode.
							is_original = true;
							redeem_list.clear();
							redeem_list.add(list_copy.get(position));
							rb_adapter = new RedeemBillAdapter(BeforehandSignBillActivity.this, redeem_list, product, card, is_original);
							lv_redeem_bill.setAdapter(rb_adapter);
						}
					});
            	}else{
            		is_original = true;
            		redeem_list = list;
            		rb_adapter = new RedeemBillAdapter(BeforehandSignBillActivity.this, redeem_list, product, card, is_original);
        			lv_redeem_bill.setAdapter(rb_adapter);
            	}
            	break;
            case 5:
            	// Case 5: reply to submit; shows the queue count, and confirming the dialog closes
            	// the page with result 100.
            	final Map<String,Object> map = (Map<String, Object>) msg.obj;
            	setDialogOneButton(null, "您的前方正有" + CommonUtils.getO(map, "line_up_number") + "人等待办理业务，请关注窗口信息，过号则会重排！", 
            			new PopUpWindowCallBack(){

							@Override
							public void select(int position) {
								setResult(100);
								finish();
							}
						
            	}, "知道了");
            	break;
            }
        }
    };
	
	/**
     * 获取申请转让信息
     */
    public void getMsg() {
        // Reply is routed to handler case 0.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mwf_inve_turn_asset_id", asset_id);
        HttpUtil.asyncGetMsg("/wfc/inve/getTurnAssetInfoByIdMoa.do", this, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }
    
    /**
     * 生成原业务单
     */
    public void getBeforeMsg() {
        // Reply is routed to handler case 4, which loads the generated rows into the bill list.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mwf_inve_turn_asset_id", asset_id);
        HttpUtil.asyncGetMsg("/wfc/inve/generateRenewalTransaMoa.do", this, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }
    
	
	/**
     * 获取产品列表
     */
    private void getProduct() {
        // Reply is routed to handler case 2, which then starts getMsg.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mwf_inve_turn_asset_id", asset_id);
    	HttpUtil.asyncGetMsg("/wfc/product/getCategoryListMoa.do", BeforehandSignBillActivity.this, map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
            	msg.what = 2;
                handler.sendMessage(msg);
            }
        },0);
    }
    
	 /**
     * 获取客户绑定的收益卡列表
     */
	private void getCard() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Customer name and id card are read from the loaded detail, so this must run after case 0
		// has set map; the reply goes to case 3.
		map.put("cus_name", CommonUtils.getO(this.map, "cus_name"));
		map.put("id_card", CommonUtils.getO(this.map, "id_card"));
        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerCardListMoa.do", this, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }, 0);
	}
	
	
	/**
     * 审核预约签
     */
    public void sendApprovalMsg() {
    	// advice and pass are set by the button that calls this; the reply goes to handler case 1.
    	Map<String, Object> map = new HashMap<String, Object>();
		map.put("advice", advice);
		map.put("pass", pass);
		map.put("mwf_inve_turn_asset_id", asset_id);
		HttpUtil.asyncGetMsg("/wfc/inve/approveTurnAssetTransaMoa.do", BeforehandSignBillActivity.this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 1;
						handler.sendMessage(msg);
					}
				},1);
    }
    
    /**
     * 申请预约签
     */
    public void send() {
    	// Reply goes to handler case 5.
    	Map<String, Object> map = new HashMap<String, Object>();
		map.put("mwf_inve_turn_asset_id", asset_id);
		HttpUtil.asyncGetMsg("/wfc/inve/submitTurnAssteApplyMoa.do", BeforehandSignBillActivity.this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 5;
						handler.sendMessage(msg);
					}
				},0);
    }
    
   
    /**
     * 保存业务单子
     */
    public void save() {
    	// Fills product_id and card_id into each row of redeem_list in place, then posts the rows
    	// as a JSON string under transa_list; the reply goes to handler case 1.
    	Map<String, Object> map = new HashMap<String, Object>();
		map.put("turn_asset_id", asset_id);
		if (is_original){
			map.put("is_old_transa", "1");
			for (int i = 0; i< redeem_list.size(); i++) {
				// Original rows already carry their product's id under mwf_inve_product_id, so it
				// is copied rather than looked up by name.
				redeem_list.get(i).put("product_id", CommonUtils.getO(redeem_list.get(i), "mwf_inve_product_id"));
				String s = CommonUtils.getO(redeem_list.get(i), "card_info");
				// card_info is matched against the labels, and the match index picks the card
				// record in choose_card_list, the list card was built from in order; a row whose
				// label matches nothing keeps its previous card_id.
				for (int a = 0; a < card.size(); a++) {
					if (s.equals("" + card.get(a))) {
						redeem_list.get(i).put("card_id",CommonUtils.getO(choose_card_list.get(a), "mwf_inve_customer_card_id"));
					}
				}
			}
		}else{
			map.put("is_old_transa", "0");
			for (int i = 0; i< redeem_list.size(); i++){
				String s = CommonUtils.getO(redeem_list.get(i), "product_name");
				// Hand-made rows hold only a product name; the id comes from the product with that
				// name, the last match winning if names repeat.
				for (int x = 0; x< choose_product_list.size(); x++){
					if (s.equals(CommonUtils.getO(choose_product_list.get(x), "product_name"))){
						redeem_list.get(i).put("product_id", CommonUtils.getO(choose_product_list.get(x), "mwf_inve_product_id"));
					}
				}
				
				String s2 = CommonUtils.getO(redeem_list.get(i), "card_info");
				for (int a = 0; a < card.size(); a++) {
					if (s2.equals(""+card.get(a))) {
						redeem_list.get(i).put("card_id", CommonUtils.getO(choose_card_list.get(a), "mwf_inve_customer_card_id"));
					}
				}
			}
		}
		
        // The serialized list includes every key each row holds, such as the display fields, not
        // just the ids.
        Gson gson = new Gson();
        String json = gson.toJson(redeem_list);
        map.put("transa_list", json);
		
		HttpUtil.asyncPostMsg("/wfc/inve/saveTurnAssetMoa.do", BeforehandSignBillActivity.this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 1;
						handler.sendMessage(msg);
					}
				},1);
    }
    
}
