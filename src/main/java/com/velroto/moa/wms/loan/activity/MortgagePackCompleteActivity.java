/*
 * Shows the summary of a finished mortgage pack and prints it as a label. onCreate copies three
 * intent extras into printer_map, fills the three labels from that map and wires two buttons. The
 * print button passes the same map to HDPrinterManager. When the printer reports connection type
 * 0, a dialog offers to open the printer setup. The finish button closes the screen.
 */
package com.velroto.moa.wms.loan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.setPrinter.HDPrinterManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDCommonCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 抵押包制作完成：显示编号、姓名、金额，可打印标签
 * 参数：crp_id、cre_per_name、cre_pledge_mon
 */
public class MortgagePackCompleteActivity extends BaseActivity {

	@BindView(id = R.id.tv_mpc_crp_id)
	private TextView tv_mpc_crp_id;
	@BindView(id = R.id.tv_mpc_name)
	private TextView tv_mpc_name;
	@BindView(id = R.id.tv_mpc_money)
	private TextView tv_mpc_money;
	@BindView(id = R.id.tv_mpc_printing)
	private TextView tv_mpc_printing;
	@BindView(id = R.id.tv_mpc_finish)
	private TextView tv_mpc_finish;

	/**
	 * One map feeds both the on-screen labels and the printer, so both always show the same
	 * values.
	 */
	private Map<String, Object> printer_map = new HashMap<>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_complete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("制作完成");
		// 打印标签用的数据
		printer_map.put("crp_id", getIntent().getStringExtra("crp_id"));
		printer_map.put("cre_per_name", getIntent().getStringExtra("cre_per_name"));
		printer_map.put("cre_pledge_mon", getIntent().getStringExtra("cre_pledge_mon"));

		tv_mpc_crp_id.setText("编号: " + CommonUtils.getO(printer_map, "crp_id"));
		tv_mpc_name.setText("姓名: " + CommonUtils.getO(printer_map, "cre_per_name"));
		// The amount is shown as sent in the extra, followed by the unit 万元; no number formatting
		// is applied.
		tv_mpc_money.setText("金额: " + CommonUtils.getO(printer_map, "cre_pledge_mon") + " 万元");

		tv_mpc_printing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// When CommonUtils.filter() returns true the click is ignored and nothing is sent
				// to the printer.
				if (CommonUtils.filter()) {
					return;
				}
				// The printer receives the map keyed by crp_id, cre_per_name and cre_pledge_mon;
				// only connection type 0 leads to any reaction here.
				HDPrinterManager.getInstance(MortgagePackCompleteActivity.this).printer(printer_map,
						new HDCommonCallBack() {

							@Override
							public void onConnSateType(int type) {
								// 没有已连接的打印机，询问是否去连接
								if (type == 0) {
									// Uses the clicked view's context, which is held by the final
									// parameter v.
									showDialogTwoButtonNotipMP(v.getContext(), "MOA需连接蓝牙打印设备?",
											"去连接", "拒绝", new PopUpWindowCallBack() {

												@Override
												public void select(int select) {
													// Only a select value of 0 opens the printer setup;
													// any other value leaves the dialog's choice without
													// effect.
													if (select == 0) {
														HDPrinterManager.getInstance(v.getContext())
																.setPrinter();
													}
												}
											});
								}
							}
						});
			}
		});
		tv_mpc_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Simply closes this screen; no result is set.
				finish();
			}
		});
	}
}
