package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.business.fol.dialog.FinanceAboutProcessDialog;
import com.velroto.moa.business.fol.dialog.FinanceApprovalDialog;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loan bill screen whose mode comes from the "in" extra.
 */
public class FinanceApprovalLoanBillAcitivity extends FolApprovalActivity {
	@Override
	protected int getChildContentViewId() {
		return R.layout.activity_finance_approval_loan_bill;
	}

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.head_image)
	private TextView head_image;

	@BindView(id = R.id.flpm_cb_arrow)
	private TextView flpm_cb_arrow;
	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick;
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details;

	@BindView(id = R.id.flfm_filler)
	private TextView flfm_filler;
	@BindView(id = R.id.flfm_dept)
	private TextView flfm_dept;
	@BindView(id = R.id.flfm_job)
	private TextView flfm_job;

	@BindView(id = R.id.falb_tbrq)
	private TextView falb_tbrq;
	@BindView(id = R.id.ll_relation)
	private LinearLayout ll_relation;
	@BindView(id = R.id.falb_cb_arrow)
	private TextView falb_cb_arrow;

	@BindView(id = R.id.tv_jkfs)
	private TextView tv_jkfs;
	@BindView(id = R.id.tv_je)
	private TextView tv_je;
	@BindView(id = R.id.falb_jksy)
	private TextView falb_jksy;
	@BindView(id = R.id.falb_add)
	private LinearLayout falb_add;

	@BindView(id = R.id.falb_rl_goods_bill_details)
	private RelativeLayout falb_rl_goods_bill_details;
	@BindView(id = R.id.falb_detele)
	private TextView falb_detele;

	@BindView(id = R.id.figb_rl_all)
	private RelativeLayout figb_rl_all;
	@BindView(id = R.id.figb_bill_code)
	private TextView figb_bill_code;
	@BindView(id = R.id.figb_tips1)
	private TextView figb_tips1;
	@BindView(id = R.id.figb_tips2)
	private TextView figb_tips2;
	@BindView(id = R.id.figb_details)
	private TextView figb_details;
	@BindView(id = R.id.falb_btn_enclosure)
	private TextView falb_btn_enclosure;
	@BindView(id = R.id.fllm_cb_details)
	private CheckBox fllm_cb_details;
	@BindView(id = R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details;
	@BindView(id = R.id.fllm_tv_details)
	private TextView fllm_tv_details;

	@BindView(id = R.id.ll_approval)
	private LinearLayout ll_approval;
	@BindView(id = R.id.tv_refuse)
	private TextView tv_refuse;
	@BindView(id = R.id.tv_agree)
	private TextView tv_agree;

	private String in = "";
	private String Initial_sort_id = "";
	private String fol_fina_bill_id = "";
	private String fol_fina_bill_subsidiary_id = "";
	private String fol_apply_bill_relation_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		in = "" + getIntent().getStringExtra("in");
		fol_fina_bill_id = "" + getIntent().getStringExtra("fol_fina_bill_id");
		fol_fina_bill_subsidiary_id = ""
				+ getIntent().getStringExtra("fol_fina_bill_subsidiary_id");
		fol_apply_bill_relation_id = ""
				+ getIntent().getStringExtra("fol_apply_bill_relation_id");

		head_title.setText("借款单");

		// Mode "1" approves (flow button plus agree/refuse bar), "2" only views, and "3" edits and
		// submits with a related bill picker. Modes 1 and 2 load with sort id "4", mode 3 with
		// "3".
		if ("1".equals(in)) {
			head_image.setText("流程");
			Initial_sort_id = "4";
			falb_cb_arrow.setVisibility(View.VISIBLE);
			falb_add.setVisibility(View.GONE);
			ll_approval.setVisibility(View.VISIBLE);
		} else if ("2".equals(in)) {
			head_image.setText("");
			Initial_sort_id = "4";
			falb_cb_arrow.setVisibility(View.VISIBLE);
			falb_add.setVisibility(View.GONE);
			ll_approval.setVisibility(View.GONE);
		} else if ("3".equals(in)) {
			head_image.setText("提交");
			Initial_sort_id = "3";
			falb_cb_arrow.setVisibility(View.GONE);
			falb_add.setVisibility(View.VISIBLE);
			ll_approval.setVisibility(View.GONE);
		}

		head_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.filter()) {
					return;
				}
				if ("1".equals(in)) {
					getHistory();
				} else if ("3".equals(in)) {
					BaseActivity.showDialogTwoButtonNotipMP(
							FinanceApprovalLoanBillAcitivity.this, "是否确认提交单据？",
							"确认", "取消", new PopUpWindowCallBack() {

								@Override
								public void select(int which) {
									// Index 0 is the first button, "确认". Only that submits.
									if (which == 0) {
										sendLoanBill("3");
									}
								}
							});
				}
			}
		});

		// 单据信息详情-展开/收起
		flpm_rl_onclick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flpm_ll_details.getVisibility() == View.VISIBLE) {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
					flpm_ll_details.setVisibility(View.GONE);
				} else {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
					flpm_ll_details.setVisibility(View.VISIBLE);
				}
			}
		});

		// 关联单据详情-展开/收起
		ll_relation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("3".equals(in)) {
					return;
				} else {
					// A bill with no related bill code has nothing to expand. In mode 3 the
					// section never toggles.
					if ("".equals(CommonUtils.getO(initMap, "related_bill_code"))) {
						return;
					}
				}
				if (falb_rl_goods_bill_details.getVisibility() == View.VISIBLE) {
					falb_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
					falb_rl_goods_bill_details.setVisibility(View.GONE);
				} else {
					falb_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
					falb_rl_goods_bill_details.setVisibility(View.VISIBLE);
				}
			}
		});

		// 关联单据
		falb_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("3".equals(in)) {
					Intent intent = new Intent();
					intent.setClass(FinanceApprovalLoanBillAcitivity.this,
							RelatedGoodsApplicationBillActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});

		// 删除关联信息
		falb_detele.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the five keys the picker merged in, so a later submit no longer carries
				// the removed relation.
				initMap.remove("related_bill_id");
				initMap.remove("related_bill_code");
				initMap.remove("related_bill_type");
				initMap.remove("goods_price");
				initMap.remove("related_bill_detail");

				falb_rl_goods_bill_details.setVisibility(View.GONE);
				falb_add.setVisibility(View.VISIBLE);
			}
		});

		tv_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.filter()) {
					return;
				}
				new FinanceApprovalDialog(
						FinanceApprovalLoanBillAcitivity.this,
						0, "财务审核", CommonUtils
								.getO(initMap, "is_sign"), handler)
						.showDialog();
			}
		});

		tv_refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.filter()) {
					return;
				}
				new FinanceApprovalDialog(
						FinanceApprovalLoanBillAcitivity.this,
						1, "财务审核", CommonUtils
								.getO(initMap, "is_sign"), handler)
						.showDialog();
			}
		});

		getHttp();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The response replaces initMap entirely, so related bill keys merged earlier are
				// dropped on reload.
				initMap = (Map<String, Object>) msg.obj;
				cardList = (List<Map<String, Object>>) initMap
						.get("collection_information_list");
				list_path = (List<Map<String, Object>>) initMap.get("img_List");
				setData();
				switchCard();
				setEnclosure();
				break;
			case 998:
				setDialogOneButton(null, "提交成功",
						new PopUpWindowCallBack() {

							@Override
							public void select(int which) {
								// Result 100 is set on every success path, whether after a submit
								// or after an approval.
								setResult(100);
								finish();
							}
						}, "知道了");
				break;
			// The message code sets the result sent to the server: 999 posts approval_result "2"
			// and 1000 posts "1". Both lead to message 998 on success.
			case 999: {
				String advice = (String) msg.obj;
				sendApproval("2", advice);
			}
				break;
			case 1000: {
				String advice = (String) msg.obj;
				sendApproval("1", advice);
			}
				break;
			case 2: {
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				new FinanceAboutProcessDialog(
						FinanceApprovalLoanBillAcitivity.this, list)
						.showDialog();
			}
				break;
			}
		}
	};

	/**
	 * Loads the bill by its ids. The response map arrives as message 0.
	 */
	private void getHttp() {
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("Initial_sort_id", Initial_sort_id);
		sendMap.put("fol_fina_bill_id", fol_fina_bill_id);
		sendMap.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		sendMap.put("fol_apply_bill_relation_id", fol_apply_bill_relation_id);
		Log.i("wsy", "sendMap:" + sendMap);

		HttpUtil.asyncGetMsg("/folm/initLoanInfo.do",
				FinanceApprovalLoanBillAcitivity.this, sendMap,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 0;
						handler.sendMessage(msg);
					}

				}, 0);
	}

	private void sendLoanBill(String type) {
		Map<String, Object> sendMap = new HashMap<String, Object>();
		// Here the sort id is the action passed in, not the Initial_sort_id field used for
		// loading.
		sendMap.put("Initial_sort_id", type);
		sendMap.put("fol_fina_bill_id", fol_fina_bill_id);
		sendMap.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		sendMap.put("loan_type", CommonUtils.getO(initMap, "bill_type"));
		sendMap.put("bill_cause", CommonUtils.getO(initMap, "bill_cause"));
		sendMap.put("loan_amount", CommonUtils.getO(initMap, "loan_amount"));
		sendMap.put("related_bill_code",
				CommonUtils.getO(initMap, "related_bill_code"));
		sendMap.put("related_bill_id",
				CommonUtils.getO(initMap, "related_bill_id"));
		sendMap.put("related_bill_type",
				CommonUtils.getO(initMap, "related_bill_type"));
		sendMap.put("goods_price", CommonUtils.getO(initMap, "goods_price"));
		sendMap.put("related_bill_detail",
				CommonUtils.getO(initMap, "related_bill_detail"));
		sendMap.put("card_default",
				CommonUtils.getO(initMap, "card_default"));
		sendMap.put("img_List", new Gson().toJson(list_path));

		// Card fields are merged last and overwrite any same-named keys put above.
		if (getCard() != null) {
			sendMap.putAll(getCard());
		}
		HttpUtil.asyncPostMsg("/folm/saveLoanInfo.do",
				FinanceApprovalLoanBillAcitivity.this, sendMap,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 998;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	private void sendApproval(String result, String advice) {
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("approval_result", result);
		sendMap.put("approval_advice", advice);
		sendMap.put("fol_fina_bill_id", fol_fina_bill_id);
		sendMap.put("fol_apply_bill_relation_id", fol_apply_bill_relation_id);

		HttpUtil.asyncPostMsg("/folm/saveApplyInfo.do",
				FinanceApprovalLoanBillAcitivity.this, sendMap,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 998;
						handler.sendMessage(msg);
					}

				}, 0);
	}

	private void getHistory() {
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("fol_fina_bill_id", fol_fina_bill_id);

		HttpUtil.asyncGetMsg("/folm/getFlowList.do",
				FinanceApprovalLoanBillAcitivity.this, sendMap,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	private void setData() {
		falb_tbrq.setText(CommonUtils.getO(initMap, "apply_date"));
		flfm_filler.setText(CommonUtils.getO(initMap, "apply_user_name"));
		// Shown as "parent dept-dept".
		flfm_dept
				.setText(CommonUtils.getO(initMap, "apply_user_pdeptname")
						+ "-"
						+ CommonUtils.getO(initMap, "apply_user_deptname"));
		flfm_job.setText(CommonUtils.getO(initMap, "apply_user_postname"));

		tv_jkfs.setText(CommonUtils.getO(initMap, "bill_type_name"));
		falb_jksy.setText(CommonUtils.getO(initMap, "bill_cause"));
		tv_je.setText(CommonUtils.m4(CommonUtils.getO(initMap, "loan_amount")));
		// The arrow is only updated outside mode 3. In mode 3 it stays hidden as set in onCreate.
		if (!"3".equals(in)
				&& "".equals(CommonUtils.getO(initMap, "related_bill_code"))) {
			falb_cb_arrow.setVisibility(View.GONE);
		} else if (!"3".equals(in)
				&& !"".equals(CommonUtils.getO(initMap, "related_bill_code"))) {
			falb_cb_arrow.setVisibility(View.VISIBLE);
		}
		// Modes 1 and 2 show the related bill from loaded data. Mode 3 shows it only after one is
		// picked.
		if ("1".equals(in) || "2".equals(in)) {
			setItemView(initMap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen that reports 101 reloads the bill, whatever the request code was.
		if (resultCode == 101) {
			getHttp();
		}

		// The picker started with request 100 returns 500 with the chosen bill under "map". It is
		// merged into initMap so that sendLoanBill picks up its related_* fields.
		if (requestCode == 100 && resultCode == 500) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> goodsMap = (Map<String, Object>) data
						.getSerializableExtra("map");
				initMap.putAll(goodsMap);

				falb_rl_goods_bill_details.setVisibility(View.VISIBLE);
				falb_add.setVisibility(View.GONE);
				if ("1".equals(in)) {
					falb_detele.setVisibility(View.GONE);
				} else if ("2".equals(in)) {
					falb_detele.setVisibility(View.GONE);
				} else if ("3".equals(in)) {
					falb_detele.setVisibility(View.VISIBLE);
				}

				setItemView(goodsMap);
			}
		}
	}

	private void setItemView(Map<String, Object> goodsMap) {
		figb_rl_all.setBackgroundResource(R.drawable.bg_gary5);
		figb_bill_code.setText(CommonUtils.getO(goodsMap,
				"related_bill_code"));
		figb_tips1
				.setText(CommonUtils.getO(goodsMap, "related_bill_type"));
		figb_tips2.setText(CommonUtils.getO(goodsMap, "goods_price"));
		figb_details.setText(CommonUtils.getO(goodsMap,
				"related_bill_detail"));

		// Lines are counted at screen width minus 40dp. Only text longer than two lines gets the
		// expand toggle.
		int w = CommonUtils.getScreenWidth(this) - dip2px(40);
		if (CommonUtils.getTextViewLines(figb_details, w) > 2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
		} else {
			fllm_ll_details.setVisibility(View.GONE);
		}

		// Each setItemView call replaces this listener, so the attachment button always reads the
		// map shown last.
		falb_btn_enclosure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						FinanceApprovalLoanBillAcitivity.this,
						EnclosureActivity.class);

				Gson g = new Gson();
				Type t = new TypeToken<List<Map<String, Object>>>() {
				}.getType();
				// An empty img_path is rewritten to "[]" so Gson parses it as an empty list. This
				// changes the passed map, which may be initMap itself.
				if ("".equals(CommonUtils.getO(goodsMap, "img_path"))) {
					goodsMap.put("img_path", "[]");
				}
				intent.putExtra(
						"img_path",
						(Serializable) g.fromJson(
								CommonUtils.getO(goodsMap, "img_path"), t));
				startActivity(intent);
			}
		});

		fllm_ll_details.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle state is read from the label text. 10000 lines lifts the limit, and
				// collapsing returns to the same two lines as the threshold above.
				if ("展开".equals(fllm_tv_details.getText())) {
					fllm_tv_details.setText("收起");
					figb_details.setMaxLines(10000);
				} else {
					fllm_tv_details.setText("展开");
					fllm_cb_details.setChecked(true);
					figb_details.setMaxLines(2);
				}
			}
		});
	}

}
