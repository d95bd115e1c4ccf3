/*
 * Renders loan-application bill maps as selectable rows and keeps an ordered selection list, which
 * the caller passes in and reads back through getList. Each row shows the bill code, borrowed and
 * available amounts, cause, date and charge-off type, plus a corner badge. When the row's
 * fol_fina_bill_subsidiary_id_loan matches a selection entry, the badge is checked and shows that
 * entry's 1-based place. Tapping a row adds it to or removes it from the selection; a removal
 * redraws the list so later badges renumber. Long cause text gets an expand/collapse bar.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关联申请单
 */
public class RelatedLoanBillAdapter extends BaseAdapter {
	
	Context context = null;
	List<Map<String,Object>> list = null;
	/**
	 * Selected row maps in tap order; this order sets the badge numbers. The constructor and
	 * setData replace this list with the caller's list, so each tap changes that caller-owned list
	 * directly.
	 */
	private List<Map<String,Object>> selectList=new ArrayList<Map<String,Object>>();

	public RelatedLoanBillAdapter(Context context,
			List<Map<String, Object>> list,List<Map<String, Object>> selectList) {
		this.context = context;
		this.list = list;
		this.selectList=selectList;
	}
	
	/**
	 * Returns the live selection list itself, so the caller sees every tap made so far, in tap
	 * order.
	 */
	public List<Map<String,Object>> getList() {
		return selectList;
	}

	/**
	 * Both lists are taken by reference; the badges are recomputed from the new selection on the
	 * redraw.
	 */
	public void setData(List<Map<String, Object>> list,List<Map<String, Object>> selectList) {
		this.list = list;
		this.selectList=selectList;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		private RelativeLayout figb_rl_all;
		private TextView fllm_bill_code; //记账单编号
		private TextView fllm_tips1; //借款金额
		private TextView fllm_tips2; //可用金额
		private TextView fllm_details;
		private LinearLayout fllm_ll_details; //展开或收起  整体布局
		private TextView fllm_tv_details; //文本控件  “展开” “收起”
		private CheckBox fllm_cb_details; //选择图片
		private TextView figb_date;
		private TextView figb_status;
		private CheckBox figb_icon_corner;
		private TextView figb_corner;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.fol_item_goods_bill, null);
		holder.figb_rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
		holder.fllm_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
		holder.fllm_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
		holder.fllm_tips2 = (TextView) view.findViewById(R.id.figb_tips2);
		holder.fllm_details = (TextView) view.findViewById(R.id.figb_details);
		holder.fllm_ll_details = (LinearLayout) view.findViewById(R.id.fllm_ll_details);
		holder.fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);
		holder.fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);
		holder.figb_date = (TextView) view.findViewById(R.id.figb_date);
		holder.figb_status = (TextView) view.findViewById(R.id.figb_status);
		holder.figb_icon_corner = (CheckBox) view.findViewById(R.id.figb_icon_corner);
		holder.figb_corner = (TextView) view.findViewById(R.id.figb_corner);
		
		holder.figb_rl_all.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
		holder.fllm_bill_code.setText(CommonUtils.getO(list.get(position),"apply_bill_code"));
		//借款金额 
		String tips1 = "借款金额 " + CommonUtils.m4(CommonUtils.getO(list.get(position),"apply_total_amount")) + "元";
		holder.fllm_tips1.setText(tips1);
		// The available amount is drawn in light orange to set it apart from the borrowed amount
		// above it.
		holder.fllm_tips2.setTextColor(context.getResources().getColor(R.color.font_light_orange));
		//可用金额 
		String tips2 = "可用金额 " + CommonUtils.m4(CommonUtils.getO(list.get(position),"apply_balance_amount")) + "元";
		holder.fllm_tips2.setText(tips2);
		holder.fllm_details.setText(CommonUtils.getO(list.get(position),"apply_bill_cause"));
		holder.figb_date.setText(CommonUtils.getO(list.get(position),"apply_date"));
		holder.figb_status.setVisibility(View.VISIBLE);
		holder.figb_status.setText(CommonUtils.getO(list.get(position),"charge_off_type_name"));
		//判断目标控件的总行数
        int width = CommonUtils.getScreenWidth(context) - dip2px(20);
        // Same rule as the goods rows: the bar shows only above 2 lines at screen width minus 20
        // dp.
        int totalLines = CommonUtils.getTextViewLines(holder.fllm_details, width);
        if(totalLines > 2){ //当行数超过2行时   显示 展开收起布局
        	holder.fllm_ll_details.setVisibility(View.VISIBLE);
        }else{
        	holder.fllm_ll_details.setVisibility(View.GONE);
        }
        
      //关联借款申请单角标数字更新
      	for(int i=0;i<selectList.size();i++){
      		// Rows are matched by fol_fina_bill_subsidiary_id_loan, not by map identity or
      		// position, so selections still mark rows after setData supplies fresh maps with the
      		// same ids. The first match sets the badge to its 1-based index and stops the loop;
      		// each non-matching entry before it clears the badge. For example, with selection [A,
      		// B, C] and this row being B, A clears the badge, then B checks it and shows "2". With
      		// an empty selection the loop body never runs.
      		Map<String,Object> map=selectList.get(i);
      		String fol_fina_bill_subsidiary_id_loan=CommonUtils.getO(map, "fol_fina_bill_subsidiary_id_loan");
      		String selectfol_fina_bill_subsidiary_id_loan=CommonUtils.getO(list.get(position), "fol_fina_bill_subsidiary_id_loan");
      		if(fol_fina_bill_subsidiary_id_loan.equals(selectfol_fina_bill_subsidiary_id_loan)){
      			holder.figb_icon_corner.setChecked(true);
      			holder.figb_corner.setText(""+(i+1));
      			break;
      		}else{
      			holder.figb_icon_corner.setChecked(false);
      			holder.figb_corner.setText("");
      		}
      	}
        
        
        holder.fllm_ll_details.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same label-driven toggle as the goods rows: 展开 opens the text to 10000 lines,
				// anything else caps it at 2.
				if("展开".equals(holder.fllm_tv_details.getText())){
					holder.fllm_tv_details.setText("收起");
					holder.fllm_cb_details.setChecked(false);
					holder.fllm_details.setMaxLines(10000);
				}else{
					holder.fllm_tv_details.setText("展开");
					holder.fllm_cb_details.setChecked(true);
					holder.fllm_details.setMaxLines(2);
				}
			}
		});
        
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//取消勾选，取消关联
				if(holder.figb_icon_corner.isChecked()){
					for(int i=0;i<selectList.size();i++){
						Map<String,Object> map=selectList.get(i);
						// Deselecting removes the first selection entry whose id matches this row,
						// then redraws every row so later badges shift down by one. Removing B
						// from [A, B, C] makes C show "2".
						if(CommonUtils.getO(map, "fol_fina_bill_subsidiary_id_loan").equals(CommonUtils.getO(list.get(position), "fol_fina_bill_subsidiary_id_loan"))){
							selectList.remove(i);
							notifyDataSetChanged();
							break;
						}
					}
				//打勾，关联
				}else{
					// Selecting appends this row's map and labels the badge with the new size,
					// which is its place at the end; a third pick shows "3". Only this row
					// changes, since no other badge number moves.
					holder.figb_icon_corner.setChecked(true);
					selectList.add(list.get(position));
					holder.figb_corner.setText(""+(selectList.size()));
				}
			}
		});
		return view;
	}
	/**
	 * 根据手机的分辨率从 dp 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		// Converts dp to pixels, rounding half up; 20 dp at density 3 gives 60.5, which truncates
		// to 60.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
