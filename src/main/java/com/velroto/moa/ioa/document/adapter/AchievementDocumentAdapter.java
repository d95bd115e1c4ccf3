/*
 * Builds one expandable row per team record, showing the team title and amounts, a nested list of
 * per-person details, and an approval section with agree/reject buttons and an opinion field.
 * Three lists are read at the same position: list holds the team data, list_approval holds the
 * editable "pass", "advice" and "dept_ids" values, and list_close holds each row's expanded flag.
 * Changes to the radio group or the opinion field are written into list_approval, and the whole
 * list is then passed to the callback. open() chooses whether rows follow their own list_close
 * flag or one shared open state, and rows are rebuilt from these lists on every getView.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.http.AchievementCallBack;

import java.util.List;
import java.util.Map;

public class AchievementDocumentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = null;
	/**
	 * One map per row, indexed like list; getView reads "pass" and "advice" from it to restore the
	 * row, and the listeners write "pass", "advice" and "dept_ids" back into it.
	 */
	private List<Map<String, Object>> list_approval = null;
	/**
	 * Overwritten on every getView with the current row's "team_pay_detailInfo", so it only ever
	 * refers to the details of the last row built.
	 */
	private List<Map<String, Object>> list_info = null;
	/**
	 * Per-row map holding "0" (collapsed) or "1" (expanded) under the row's own position as a
	 * string, so row 3 uses key "3"; any other value leaves visibility as the layout inflates it.
	 */
	private List<Map<String, Object>> list_close = null;
	
	/** 展开模式 0：按每项记录的状态展开或收起 1：按 open 统一展开或收起 */
	private int mode = 0;
	/**
	 * Read only when mode is 1: true expands every row built, false collapses it.
	 */
	private boolean open;
	
	/**
	 * Both nested adapters are replaced on every getView; base_rule_type decides which one is
	 * attached.
	 */
	private AchievementApprovalAdapter adapter;
	private AchievementApprovalProAdapter proAdapter;
	
	private AchievementCallBack callback = null;
	/**
	 * "0" attaches AchievementApprovalAdapter and "1" attaches AchievementApprovalProAdapter to
	 * the nested list; any other value leaves the nested list without an adapter.
	 */
	private String base_rule_type;

	/**
	 * list_approval and list_close need at least as many entries as list, because getView indexes
	 * all three by the same position.
	 */
	public AchievementDocumentAdapter(List<Map<String, Object>> list, List<Map<String, Object>> list_approval, List<Map<String, Object>> list_close, Context context,
			AchievementCallBack callback, String base_rule_type) {
		this.list = list;
		this.list_approval = list_approval;
		this.list_close = list_close;
		this.context = context;
		this.callback = callback;
		this.base_rule_type = base_rule_type;
	}

	/**
	 * Only stores the values, which getView reads while building each row, so rows already on
	 * screen keep their current look until they are built again.
	 */
	public void open(boolean type, int mode) {
		this.mode = mode;
		this.open = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored, so the listeners below
		// always go onto fresh views and are never added twice to the same view.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_achievements_info_out, null);
				
		holder.rl_achievement = itemView.findViewById(R.id.rl_achievement);
		holder.title_icon = itemView.findViewById(R.id.title_icon);
		holder.achievement_team_title = itemView.findViewById(R.id.achievement_team_title);
		holder.achievement_pay_num = itemView.findViewById(R.id.achievement_pay_num);
		holder.achievement_total_num = itemView.findViewById(R.id.achievement_total_num);
		holder.iv_achievement_arrow = itemView.findViewById(R.id.iv_achievement_arrow);
		holder.ll_achievement = itemView.findViewById(R.id.ll_achievement);
		
		// 审批
		holder.rl_approval = itemView.findViewById(R.id.rl_approval);
		holder.et_achievement_opinion = itemView.findViewById(R.id.et_achievement_opinion);
		holder.rBtnGroup = itemView.findViewById(R.id.rBtnGroup);
		holder.rb_agree = itemView.findViewById(R.id.rb_agree);
		holder.rb_reject = itemView.findViewById(R.id.rb_reject);
		
		
		// The record's "team_pay_detailInfo" must be a list of maps; that list feeds both nested
		// adapters below.
		list_info = (List<Map<String, Object>>) list.get(position).get("team_pay_detailInfo");
	
		
		holder.et_achievement_opinion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.et_achievement_opinion.requestFocus();
				holder.et_achievement_opinion.findFocus();
			}
		});
			
		adapter = new AchievementApprovalAdapter(list_info, context);
		proAdapter = new AchievementApprovalProAdapter(list_info, context);
		
		if ("0".equals(base_rule_type)) {
			holder.ll_achievement.setAdapter(adapter);
		} else if ("1".equals(base_rule_type)) {
			holder.ll_achievement.setAdapter(proAdapter);
		}
		
		
		holder.achievement_team_title.setText(""+list.get(position).get("team_title"));
		holder.achievement_pay_num.setText(""+list.get(position).get("pay_num"));
		holder.achievement_total_num.setText(""+list.get(position).get("total_num"));
		
		// Restores the radio state: "0" checks agree, "1" checks reject, and anything else checks
		// neither; this runs before the change listener is attached, so restoring does not write
		// back or call the callback.
		if ("0".equals(list_approval.get(position).get("pass"))) {
			holder.rb_agree.setChecked(true);
			holder.rb_reject.setChecked(false);
		} else if ("1".equals(list_approval.get(position).get("pass"))) {
			holder.rb_agree.setChecked(false);
			holder.rb_reject.setChecked(true);
		} else {
			holder.rb_agree.setChecked(false);
			holder.rb_reject.setChecked(false);
		}
		
		// Filled before the TextWatcher is added, so restoring the saved advice does not trigger
		// the write-back below.
		if (!"".equals(list_approval.get(position).get("advice"))) {
			holder.et_achievement_opinion.setText(""+list_approval.get(position).get("advice"));
		}
		
		
		// Mode 0 applies each row's own list_close flag; the position 0 branch and the other
		// branch apply the same rule.
		if (mode == 0) {
			if (position == 0) {
				if ("0".equals(list_close.get(position).get(""+position))) {
					holder.title_icon.setBackgroundResource(R.drawable.title_close);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_gray);
					holder.ll_achievement.setVisibility(View.GONE);
					holder.rl_approval.setVisibility(View.GONE);
					
				} else if ("1".equals(list_close.get(position).get(""+position))) {
					holder.title_icon.setBackgroundResource(R.drawable.title_open);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_blue);
					holder.ll_achievement.setVisibility(View.VISIBLE);
					holder.rl_approval.setVisibility(View.VISIBLE);
				}
				
			} else {
				if ("0".equals(list_close.get(position).get(""+position))) {
					holder.title_icon.setBackgroundResource(R.drawable.title_close);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_gray);
					holder.ll_achievement.setVisibility(View.GONE);
					holder.rl_approval.setVisibility(View.GONE);
					
				} else if ("1".equals(list_close.get(position).get(""+position))) {
					holder.title_icon.setBackgroundResource(R.drawable.title_open);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_blue);
					holder.ll_achievement.setVisibility(View.VISIBLE);
					holder.rl_approval.setVisibility(View.VISIBLE);
				}
			}
			
		} else if (mode == 1) {
			// Mode 1 forces every row into the shared state and records it in list_close, so a
			// later mode 0 rebuild keeps that state.
			if (!open) { //关闭
				list_close.get(position).put(""+position, "0");
				holder.title_icon.setBackgroundResource(R.drawable.title_close);
				holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_gray);
				holder.ll_achievement.setVisibility(View.GONE);
				holder.rl_approval.setVisibility(View.GONE);
				
			} else {
				list_close.get(position).put(""+position, "1");
				holder.title_icon.setBackgroundResource(R.drawable.title_open);
				holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_blue);
				holder.ll_achievement.setVisibility(View.VISIBLE);
				holder.rl_approval.setVisibility(View.VISIBLE);
			}
		}
		
		
		// Tapping the header toggles only this row and resets mode to 0, so later rebuilds use the
		// per-row flags rather than the shared open value; the row expands only if both sections
		// are GONE, otherwise it collapses.
		holder.rl_achievement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 0;
				if (holder.ll_achievement.getVisibility() == View.GONE 
						&& holder.rl_approval.getVisibility() == View.GONE) {
					list_close.get(position).put(""+position, "1");
					holder.title_icon.setBackgroundResource(R.drawable.title_open);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_blue);
					holder.ll_achievement.setVisibility(View.VISIBLE);
					holder.rl_approval.setVisibility(View.VISIBLE);
				} else {
					list_close.get(position).put(""+position, "0");
					holder.title_icon.setBackgroundResource(R.drawable.title_close);
					holder.iv_achievement_arrow.setBackgroundResource(R.drawable.bill_point_gray);
					holder.ll_achievement.setVisibility(View.GONE);
					holder.rl_approval.setVisibility(View.GONE);
				}
				
			}
		});
		
		// 增加监听
		holder.et_achievement_opinion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input is stored as "", so "   " becomes "" and the row shows
				// blank when it is rebuilt.
				String content = s.toString();
				if (content.trim().length() == 0) {
					content = "";	
				}
				
				list_approval.get(position).put("advice", content);
				// The callback receives the whole list_approval on every text change, not just
				// this row's entry.
				callback.achievement(list_approval);
			}
		});
		
		holder.rBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				System.out.println("position:"+position);
				// On either choice the team's "dept_id" is copied into "dept_ids", so the approval
				// entry carries the department along with its decision.
				if (R.id.rb_agree == checkedId) {
					list_approval.get(position).put("pass", "0");
					list_approval.get(position).put("dept_ids", list.get(position).get("dept_id"));
					callback.achievement(list_approval);
					
				} else if (R.id.rb_reject == checkedId) {
					list_approval.get(position).put("pass", "1");
					list_approval.get(position).put("dept_ids", list.get(position).get("dept_id"));
					callback.achievement(list_approval);
				}
			}
		});
		
		
		return itemView;
	}
	
	/**
	 * Here the holder only groups the lookups for one getView call; it is not kept as the view's
	 * tag.
	 */
	public static class ViewHolder {
		private RelativeLayout rl_achievement; 		// 部门标题布局
		private TextView title_icon; 				// 提成明细小标题
		private TextView achievement_team_title; 	// 团队标题
		private TextView achievement_pay_num; 		// 提成金额
		private TextView achievement_total_num; 	// 合计金额
		private ImageView iv_achievement_arrow; 	// 是否展开箭头
		private NoScrollListView ll_achievement;	// 人员提成列表
		
		private RelativeLayout rl_approval; 		// 审批人意见布局
		private EditText et_achievement_opinion;	// 意见
		private RadioGroup rBtnGroup;				// 单选按钮组
		private RadioButton rb_agree;				// 同意
		private RadioButton rb_reject;				// 驳回
	}
	
}
