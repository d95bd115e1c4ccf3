/*
 * Builds the loan bill form (titled "借款单"). init attaches listeners and asks for the loan types
 * (data_code 8). The handler turns that reply into loanList and loanshowList, and only then
 * requests the form data from initLoanInfo. The form reply becomes initMap: it fills the inherited
 * card section and, when status is 2, restores a draft's fields, images and related goods bill
 * before the filler details are shown. Typed values, the picked type and any goods bill returned
 * from RelatedGoodsApplicationBillActivity collect in sendMap, which Sumbit posts to saveLoanInfo.
 * After a successful save the user closes a dialog, then result 9 is set and the screen finishes.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 借款单
 * 
 */
public class LoanBillActivity extends FolActivity implements View.OnClickListener {
	
	/**
	 * Stays 1 unless the caller passes Initial_sort_id. Only 2 changes behaviour here: the form
	 * then loads, shows and resends an existing draft's ids and data.
	 */
	int status = 1;

	@BindView(id = R.id.rl_jkfs)
	private RelativeLayout rl_jkfs;
	@BindView(id = R.id.tv_jkfs)
	private TextView tv_jkfs;
	@BindView(id = R.id.falb_jksy)
	private EditText falb_jksy;
	@BindView(id = R.id.tv_je)
	private TextView tv_je;

	// 详情收起
	@BindView(id = R.id.figb_rl_all)
	private RelativeLayout figb_rl_all;
	@BindView(id = R.id.figb_bill_code)
	private TextView fllm_bill_code;
	@BindView(id = R.id.figb_tips1)
	private TextView fllm_tips1;
	@BindView(id = R.id.figb_tips2)
	private TextView fllm_tips2;
	@BindView(id = R.id.figb_details)
	private TextView fllm_details;
	@BindView(id = R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details;
	@BindView(id = R.id.fllm_cb_details)
	private CheckBox fllm_cb_details;
	@BindView(id = R.id.fllm_tv_details)
	private TextView fllm_tv_details;
	// 详情收起 结束

	// 基本信息折叠
	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick;
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details;
	@BindView(id = R.id.flpm_cb_arrow)
	private TextView flpm_cb_arrow;

	// 基本信息折叠 结束

	// 基本信息
	@BindView(id = R.id.flfm_filler)
	private TextView flfm_filler;
	@BindView(id = R.id.flfm_job)
	private TextView flfm_job;
	@BindView(id = R.id.flfm_dept)
	private TextView flfm_dept;

	@BindView(id = R.id.falb_add)
	private LinearLayout falb_add;
	@BindView(id = R.id.falb_detele)
	private TextView falb_detele;
	@BindView(id = R.id.falb_rl_goods_bill_details)
	private RelativeLayout falb_rl_goods_bill_details;
	@BindView(id = R.id.falb_tbrq)
	private TextView falb_tbrq;

	@BindView(id = R.id.falb_btn_enclosure)
	private TextView falb_btn_enclosure;

	private Drawable arrow_open;
	private Drawable arrow_close;
	
	

	/**
	 * Request body built up over the screen's life. The draft load and the related-bill result add
	 * to it, the delete button strips the related-bill keys, and Sumbit overwrites the form fields
	 * before each post; it is never cleared between posts.
	 */
	private Map<String, Object> sendMap = new HashMap<String, Object>();
	/**
	 * Raw loan type entries and their value_meaning labels, kept index-aligned: the picker shows
	 * loanshowList and reads value_code from loanList at the same index.
	 */
	List<Map<String, Object>> loanList = new ArrayList<Map<String, Object>>();
	List<String> loanshowList = new ArrayList<String>();
	/**
	 * Picker preselection; it stays 0 when a draft's type name matches no label.
	 */
	private int loan_pos = 0;
	/**
	 * Set by the type picker callback, or from a reopened draft's bill_type.
	 */
	private String loan_number = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("借款单");
		head_image.setText("提交");
		 // Read before init, so the chained requests already know whether to send the draft ids.
		 status = getIntent().getIntExtra("Initial_sort_id", 1);

		init();
	}

	private void init() {
		arrow_open = getResources().getDrawable(R.drawable.arrow_open);
		arrow_close = getResources().getDrawable(R.drawable.arrow_close);

		rl_jkfs.setOnClickListener(this);
		flpm_rl_onclick.setOnClickListener(this);
		falb_add.setOnClickListener(this);
		falb_detele.setOnClickListener(this);
		head_image.setOnClickListener(this);
		falb_btn_enclosure.setOnClickListener(this);

		tv_je.addTextChangedListener(etchangeListener2);
		// Starts the request chain; the form data is requested only after the types arrive, in the
		// 300 branch.
		getLoanType();
	}

	/**
	 * 借款方式
	 */
	private void getLoanType() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data_code", 8);
		HttpUtil.asyncGetMsg("/folm/getSysDataInfoList.do", LoanBillActivity.this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				// what tags the reply for the shared handler: 300 for types, 200 for form data, 5
				// for the save result.
				msg.what = 300;
				handler.sendMessage(msg);
			}

		}, 0);
	}

	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Initial_sort_id", status);

		if (status == 2) {
			
			map.put("fol_fina_bill_id", getIntent().getStringExtra("fol_fina_bill_id"));
			map.put("fol_fina_bill_subsidiary_id", getIntent().getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		HttpUtil.asyncGetMsg("/folm/initLoanInfo.do", LoanBillActivity.this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				handler.sendMessage(msg);
			}

		}, 0);
	}

	/**
	 * Created along with the activity on the main thread, so every branch can update views
	 * directly.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				Map<String, Object> map0 = (Map<String, Object>) msg.obj;
				// Types are listed under the key "8", matching the data_code sent. loanshowList is
				// appended to and never cleared, so a second reply would add its labels again.
				loanList = (List<Map<String, Object>>) map0.get("8");
				for (int i = 0; i < loanList.size(); i++) {
					loanshowList.add(CommonUtils.getO(loanList.get(i), "value_meaning"));
				}
				// Chained here so that setinitView can look up the draft's type name in a filled
				// loanshowList.
				getHttp();

				break;
			case 200:
				initMap = (Map<String, Object>) msg.obj;
				cardList = (List<Map<String, Object>>) initMap.get("collection_information_list");
				// When CommonUtils.getO gives an empty string for card_default, the value becomes
				// the card count (3 cards gives 3); Sumbit sends this value back.
				if ("".equals(CommonUtils.getO(initMap, "card_default"))) {
					initMap.put("card_default", cardList.size());
				}
				setChildView();
				// For a reopened draft, the fields are restored first, then the stored image list
				// goes into the inherited list_path before setEnclosure runs.
				if (status == 2) {
					setinitView();
					list_path = (List) initMap.get("img_List");
					setEnclosure();
				}
				setView();
				break;
			case 5:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				setDialogOneButton(null, "提交成功", new PopUpWindowCallBack() {

					@Override
					public void select(int select) {
						// Result 9 is set only after the user dismisses the success dialog, just
						// before finishing.
						setResult(9);
						finish();
					}
				}, "知道了");
				break;
			}
		}
	};

	/**
	 * 暂存列表进入的时候数据初始化
	 */
	private void setinitView() {
		// 借款方式
		for (int i = 0; i < loanshowList.size(); i++) {

			// There is no break, so the last label equal to bill_type_name wins.
			if (loanshowList.get(i).equals(CommonUtils.getO(initMap, "bill_type_name"))) {
				loan_pos = i;
			}
		}
		tv_jkfs.setText(CommonUtils.getO(initMap, "bill_type_name"));
		// Stores the draft's code so that a resubmit without reopening the picker still sends a
		// loan_type.
		loan_number = CommonUtils.getO(initMap, "bill_type");
		// 借款事由
		falb_jksy.setText(CommonUtils.getO(initMap, "bill_cause"));
		// 借款金额
		tv_je.setText(CommonUtils.getO(initMap, "loan_amount"));

		// 关联物品申请单
		sendMap.put("related_bill_id", CommonUtils.getO(initMap, "related_bill_id"));
		// These values are copied into sendMap so that a resubmit keeps the draft's related bill
		// and images even if the user never touches them.
		sendMap.put("related_bill_code", CommonUtils.getO(initMap, "related_bill_code"));
		sendMap.put("related_bill_type", CommonUtils.getO(initMap, "related_bill_type"));
		sendMap.put("goods_price", CommonUtils.getO(initMap, "goods_price"));
		sendMap.put("related_bill_detail", CommonUtils.getO(initMap, "related_bill_detail"));
		sendMap.put("img_path", CommonUtils.getO(initMap, "img_path"));

		// Passing initMap lets setItemView decide from related_bill_code whether to show the
		// linked bill or the add entry.
		setItemView(initMap);

	}

	/**
	 * 填报日期及填报人信息
	 */
	private void setView() {

		falb_tbrq.setText("填报日期：" + CommonUtils.getO(initMap, "apply_date"));

		flfm_filler.setText(CommonUtils.getO(initMap, "apply_user_name"));
		flfm_job.setText(CommonUtils.getO(initMap, "apply_user_postname"));
		// The department text is the parent and own department joined by a dash, e.g.
		// "Sales-East".
		flfm_dept.setText(CommonUtils.getO(initMap, "apply_user_pdeptname") + "-" + CommonUtils.getO(initMap, "apply_user_deptname"));
	}
	
	private void Sumbit(int Initial_sort_id){
		// Initial_sort_id here is the chosen action (1 to submit, 2 to save), not the screen's
		// status.
		sendMap.put("Initial_sort_id", Initial_sort_id);
		// Only a reopened draft sends its bill ids, read again from the launching intent.
		if (status == 2) {
			sendMap.put("fol_fina_bill_id", getIntent().getStringExtra("fol_fina_bill_id"));
			sendMap.put("fol_fina_bill_subsidiary_id", getIntent().getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		// 图片信息
		sendMap.put("img_path", CommonUtils.getO(sendMap, "img_path"));
		// 借款事由
		sendMap.put("bill_cause", falb_jksy.getText() + "");
		// 借款金额
		sendMap.put("loan_amount", tv_je.getText() + "");
		// loan_number is empty until a type is picked or a draft supplies bill_type; the save path
		// skips validation and sends it as it is.
		sendMap.put("loan_type", loan_number);
		// 图片路径
		sendMap.put("img_List", new Gson().toJson(list_path));
		// 默认账户
		sendMap.put("card_default", CommonUtils.getO(initMap, "card_default"));
		//银行账户
		if(getCard()!=null){
			// When getCard returns non-null, its entries are merged in and overwrite any
			// same-named keys already in sendMap.
			sendMap.putAll(getCard());
		}
		HttpUtil.asyncPostMsg("/folm/saveLoanInfo.do", LoanBillActivity.this, sendMap, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 5;
				handler.sendMessage(msg);
			}

		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_jkfs:

			// Opens with loan_pos preselected; the callback index addresses both lists because
			// they were built in the same order.
			showSelectDialog(loanshowList, loan_pos, new PopUpWindowCallBack() {
				@Override
				public void select(int select) {
					loan_pos = select;
					
					loan_number=CommonUtils.getO(loanList.get(select), "value_code");
					tv_jkfs.setText(loanshowList.get(select));
				}
			});

			break;
		case R.id.head_image:

			List<String> list2 = new ArrayList<String>();
			list2.add("提交");
			list2.add("暂存");
			setBottomDialogFolSumbit(new PopUpWindowCallBack() {

				@Override
				public void select(int select) {
					
					// Index 1 is a full submit and needs isEmpty() false plus a filled type, cause
					// and amount. Any other index saves without these checks as Initial_sort_id 2.
					if (select == 1) {
						if (isEmpty() || TextUtils.isEmpty(tv_jkfs.getText()) || TextUtils.isEmpty(falb_jksy.getText())
								|| TextUtils.isEmpty(tv_je.getText())) {
							setDialogOneButton(null, "有必填项未填写，请返回填写", null, "知道了");
							return;
						}
						Sumbit(1);
					}else {
						Sumbit(2);
					}
					
				}
			});
			break;
		// 基本信息折叠
		case R.id.flpm_rl_onclick:
			// The panel's visibility is the toggle state, and the arrow drawable follows it.
			if (flpm_ll_details.getVisibility() == View.GONE) {
				flpm_cb_arrow.setBackground(arrow_open);
				flpm_ll_details.setVisibility(View.VISIBLE);
			} else {
				flpm_cb_arrow.setBackground(arrow_close);
				flpm_ll_details.setVisibility(View.GONE);
			}
			break;
		// 基本信息折叠 结束

		// 关联申请单详情
		case R.id.falb_add:
			Intent intent = new Intent();
			intent.setClass(this, RelatedGoodsApplicationBillActivity.class);
			// Request code 100 is matched in onActivityResult, which accepts only result 500.
			startActivityForResult(intent, 100);
			break;
		// 删除关联单据
		case R.id.falb_detele:
			// Drops the five related-bill keys so the next post carries none of them; img_path is
			// kept.
			sendMap.remove("related_bill_id");
			sendMap.remove("related_bill_code");
			sendMap.remove("related_bill_type");
			sendMap.remove("goods_price");
			sendMap.remove("related_bill_detail");
			falb_rl_goods_bill_details.setVisibility(View.GONE);
			falb_add.setVisibility(View.VISIBLE);
			break;
		// 查看附件
		case R.id.falb_btn_enclosure:
			Intent intent3 = new Intent(this, EnclosureActivity.class);
			// 给Intent传值
			Gson gson = new Gson();
			Type type = new TypeToken<List<Map<String, Object>>>() {
			}.getType();
			// img_path is held as a JSON string; it is parsed here into a list of maps and passed
			// on as a Serializable extra.
			List<Map<String, String>> list_path = gson.fromJson(CommonUtils.getO(sendMap, "img_path"), type);
			intent3.putExtra("img_path", (Serializable) list_path);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, other result codes and missing data are ignored. The returned map
		// overwrites the same keys in sendMap and then drives the bill card.
		if (requestCode == 100 && resultCode == 500&&data!=null) {
			Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("map");
			sendMap.putAll(map);
			setItemView(map);

		}
	}

	/**
	 * 单据详情收起 展开
	 * 
	 * @param map
	 */
	private void setItemView(final Map<String, Object> map) {
		// A blank related_bill_code means no linked bill, so the add entry is shown and the card
		// hidden.
		if ("".equals(CommonUtils.getO(map, "related_bill_code"))) {
			falb_add.setVisibility(View.VISIBLE);
			falb_rl_goods_bill_details.setVisibility(View.GONE);
		} else {
			falb_add.setVisibility(View.GONE);
			falb_rl_goods_bill_details.setVisibility(View.VISIBLE);
			figb_rl_all.setBackgroundResource(R.drawable.bg_gary5);
			// 物品申请单编号
			fllm_bill_code.setText(CommonUtils.getO(map, "related_bill_code"));
			fllm_tips1.setText(CommonUtils.getO(map, "related_bill_type"));
			fllm_tips2.setText(CommonUtils.getO(map, "goods_price"));

			fllm_details.setText(CommonUtils.getO(map, "related_bill_detail"));

			// Lines are measured at the screen width less dip2px(40). The expand row appears only
			// for more than 2 lines, the collapsed height the listener below restores.
			int width = CommonUtils.getScreenWidth(this) - dip2px(40);
			int line = CommonUtils.getTextViewLines(fllm_details, width);
			if (line > 2) {
				fllm_ll_details.setVisibility(View.VISIBLE);
			} else {
				fllm_ll_details.setVisibility(View.GONE);
			}

			// Each call replaces the previous listener. The label text acts as the state: "展开"
			// switches to 10000 max lines and the label "收起", and any other text collapses back to
			// 2 lines.
			fllm_ll_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("展开".equals(fllm_tv_details.getText())) {
						fllm_tv_details.setText("收起");
						fllm_cb_details.setChecked(false);
						fllm_details.setMaxLines(10000);
					} else {
						fllm_tv_details.setText("展开");
						fllm_cb_details.setChecked(true);
						fllm_details.setMaxLines(2);
					}
				}
			});

		}

	}

	@Override
	protected int getChildContentViewId() {
		return R.layout.fol_activity_loan_bill;
	}

}
