/*
 * Shows approval stages, each with an optional mode tag above a nested list of its approval steps.
 * The tag reads "level_flag": "1" shows 单审 in blue, "2" shows 全审 in orange, anything else hides
 * it. The steps come from the stage's "level_list" and are handed to a new
 * FinanceAboutProcessAdapter on every bind, which draws them in the nested list.
 */
package com.velroto.moa.business.fol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: FinanceAboutProcessTypeAdapter 
 */
@SuppressLint("NewApi")
public class FinanceAboutProcessTypeAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Overwritten on every getView with the steps of the row being bound, so it only holds the
	 * last bound row's steps.
	 */
	private List<Map<String, Object>> history;
	
	/**
	 * Also replaced on every bind; each nested list keeps its own adapter, and this field points
	 * only at the most recent one.
	 */
	private FinanceAboutProcessAdapter adapter = null;

	public FinanceAboutProcessTypeAdapter(Context context, List<Map<String, Object>> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount(){
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position){
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;

		// Recycles the row view, so the tag text, visibility and the nested adapter are all set
		// again below for each position.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_proccess_type, null);

			holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name); ;// 任务类型
			holder.nslv_proccess = (NoScrollListview) convertView.findViewById(R.id.nslv_proccess);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets visibility explicitly because a recycled row may have been shown or
		// hidden for another stage.
		if ("1".equals(CommonUtils.getO(list.get(position), "level_flag"))) {
			holder.tv_task_name.setVisibility(View.VISIBLE);
			holder.tv_task_name.setText("单审");
			holder.tv_task_name.setBackgroundResource(R.drawable.bg_corner_light_blue_10dp);
			holder.tv_task_name.setTextColor(context.getResources().getColor(R.color.font_blue));
		}else if("2".equals(CommonUtils.getO(list.get(position), "level_flag"))){
			holder.tv_task_name.setVisibility(View.VISIBLE);
			holder.tv_task_name.setText("全审");
			holder.tv_task_name.setBackgroundResource(R.drawable.bg_corner_light_orange_10dp);
			holder.tv_task_name.setTextColor(context.getResources().getColor(R.color.font_light_orange));
		}else{
			holder.tv_task_name.setVisibility(View.GONE);
		}
		// 报销审核时间
		String tiempo_t = list.get(position).get("approval_timestamp") + "";
		
		// 报销流程流水和加签流水
		history = CommonUtils.getList(list.get(position), "level_list");
		
		// 加载详细流程
		adapter = new FinanceAboutProcessAdapter(context, history);
		// Setting a new adapter replaces whatever steps a recycled row showed, so the nested list
		// matches this position.
		holder.nslv_proccess.setAdapter(adapter);
		
		return convertView;
	}

	public static class ViewHolder{
		public TextView tv_task_name; // 任务
		public NoScrollListview nslv_proccess;//详细信息
	}
}
