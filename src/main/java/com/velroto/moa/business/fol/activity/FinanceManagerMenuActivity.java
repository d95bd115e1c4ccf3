/*
 * Sorts the finance menu entries passed in the Intent into three sections: application forms,
 * approval forms and bill viewing, chosen by menu_code. Each section is hidden while its list is
 * empty; otherwise its grid gets its own FinanceManagerMenuAdapter. Entries with other codes are
 * skipped.
 */
package com.velroto.moa.business.fol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.FinanceManagerMenuAdapter;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	财务管理：
 */
public class FinanceManagerMenuActivity extends BaseActivity {
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null; // 标题
	
	@BindView(id = R.id.ll_apply)
	private LinearLayout ll_apply = null; 
	@BindView(id = R.id.gv_apply)
	private NoScrollGridView gv_apply = null; 
	
	@BindView(id = R.id.ll_approval)
	private LinearLayout ll_approval = null; 
	@BindView(id = R.id.gv_approval)
	private NoScrollGridView gv_approval = null; 
	
	@BindView(id = R.id.ll_bill)
	private LinearLayout ll_bill = null; 
	@BindView(id = R.id.gv_bill)
	private NoScrollGridView gv_bill = null; 
	
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	private List<Map<String, Object>> list_apply = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> list_approval = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> list_bill = new ArrayList<Map<String,Object>>();
	
	/**
	 * Reused for each grid, so after init it points to whichever adapter was set last.
	 */
	private FinanceManagerMenuAdapter adapter = null;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_finance_manager_menu;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		head_title.setText("财务管理");
		init();
	}
	
	private void init() {
		// The "list_son_one" extra must be present, because its size is read right away.
		list = (List<Map<String, Object>>) getIntent().getSerializableExtra("list_son_one");
		for (int i = 0; i < list.size(); i ++) {
				
			String menu_code = CommonUtils.getO(list.get(i), "menu_code");
			
			// Codes 020301 to 020303 are application forms, 020304 and 020305 are approval forms,
			// and 020306 is bill viewing.
			if ("020301".equals(menu_code) || "020302".equals(menu_code) || "020303".equals(menu_code)) { // 申请单
				list_apply.add(list.get(i));
				
			} else if ("020304".equals(menu_code) || "020305".equals(menu_code)) { // 审批单
				list_approval.add(list.get(i));
				
			} else if ("020306".equals(menu_code)) { // 单据查看
				list_bill.add(list.get(i));
			}
			
			// These visibility and adapter updates run on every pass of the loop, so each grid is
			// rebuilt as entries are added and ends up showing its complete list after the last
			// entry.
			if (list_apply.size() == 0) {
				ll_apply.setVisibility(View.GONE);
			} else {
				ll_apply.setVisibility(View.VISIBLE);
				adapter = new FinanceManagerMenuAdapter(FinanceManagerMenuActivity.this, list_apply);
				gv_apply.setAdapter(adapter);
			}
			if (list_approval.size() == 0) {
				ll_approval.setVisibility(View.GONE);
			} else {
				ll_approval.setVisibility(View.VISIBLE);
				adapter = new FinanceManagerMenuAdapter(FinanceManagerMenuActivity.this, list_approval);
				gv_approval.setAdapter(adapter);
			}
			if (list_bill.size() == 0) {
				ll_bill.setVisibility(View.GONE);
			} else {
				ll_bill.setVisibility(View.VISIBLE);
				adapter = new FinanceManagerMenuAdapter(FinanceManagerMenuActivity.this, list_bill);
				gv_bill.setAdapter(adapter);
			}
		}
	}
}
