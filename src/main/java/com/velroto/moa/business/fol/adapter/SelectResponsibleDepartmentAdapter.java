/*
 * Shows a department tree as a flat list whose branches open and close in place. list holds the
 * rows in the tree view, and alllist holds the whole department set; rows are linked by dept_id
 * and dept_pid. The per-row flags isshow, isopen, ischoice, isgetdata and open_id live inside the
 * row maps themselves, and once a child is loaded its map is shared by both lists. getView indents
 * each row by dept_level and hides rows whose isshow is not true. The open/close button flips
 * these flags, inserts children on the first open, and redraws.
 */
package com.velroto.moa.business.fol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择责任部门
 */
public class SelectResponsibleDepartmentAdapter extends BaseAdapter {
	
	Context context = null;
	List<Map<String,Object>> list = null;
	List<Map<String,Object>> alllist = null;
	/**
	 * Colors are resolved once in the constructor so each row only applies them; icon_open marks
	 * an opened row and icon_close a closed one.
	 */
	int font_color_blue;
	int font_color_black;
	int icon_open;
	int icon_close;

	@SuppressLint("ResourceType") 
	public SelectResponsibleDepartmentAdapter(Context context, List<Map<String, Object>> list,
			List<Map<String, Object>> alllist) {
		this.context = context;
		this.list = list;
		this.alllist = alllist;
		font_color_blue = context.getResources().getColor(R.color.font_blue);
		font_color_black = context.getResources().getColor(R.color.font_black);
		icon_open = R.drawable.jianhao;
		icon_close = R.drawable.jiahao;
	}
	
	/**
	 * Replaces both lists and redraws. Toggles later mutate the maps in these lists, so the
	 * caller's data carries the open, shown and loaded state.
	 */
	public void setData(List<Map<String, Object>> list,List<Map<String, Object>> alllist) {
		this.list = list;
		this.alllist = alllist;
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
		private RelativeLayout fid_rl;
		private TextView fid_view;
		private TextView fid_open;
		private TextView fid_dept_name;
		private TextView fid_choice;
		private TextView fid_line1;
		private TextView fid_line2;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.fol_item_department, null);
		holder.fid_rl = (RelativeLayout) view.findViewById(R.id.fid_rl);
		holder.fid_view = (TextView) view.findViewById(R.id.fid_view);
		holder.fid_open = (TextView) view.findViewById(R.id.fid_open);
		holder.fid_dept_name = (TextView) view.findViewById(R.id.fid_dept_name);
		holder.fid_choice = (TextView) view.findViewById(R.id.fid_choice);
		holder.fid_line1 = (TextView) view.findViewById(R.id.fid_line1);
		holder.fid_line2 = (TextView) view.findViewById(R.id.fid_line2);
		
		//部门层级，决定缩进和分隔线
		final int dept_level = Integer.valueOf(CommonUtils.getO(list.get(position),"dept_level"));
		
		// dept_level is parsed with Integer.valueOf, so non-numeric level text throws
		// NumberFormatException. Levels 2 to 6 indent by 20 dp per level below 2 (0, 20, 40, 60
		// and 80 dp). Levels 2 and 3 get a 36 dp row height and deeper levels 30 dp. Other levels
		// match no case and keep the layout's sizes. At level 6 the button is INVISIBLE, so it
		// still takes space and names stay aligned.
		switch (dept_level) {
		case 2:
			holder.fid_open.setVisibility(View.VISIBLE);
			setWidth(1,holder.fid_view,0);
			setWidth(2,holder.fid_rl,36);
			holder.fid_line1.setVisibility(View.VISIBLE);
			holder.fid_line2.setVisibility(View.GONE);
			break;
		case 3:
			holder.fid_open.setVisibility(View.VISIBLE);
			setWidth(1,holder.fid_view,20);
			setWidth(2,holder.fid_rl,36);
			holder.fid_line1.setVisibility(View.GONE);
			holder.fid_line2.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.fid_open.setVisibility(View.VISIBLE);
			setWidth(1,holder.fid_view,40);
			setWidth(2,holder.fid_rl,30);
			holder.fid_line1.setVisibility(View.GONE);
			holder.fid_line2.setVisibility(View.GONE);
			break;
		case 5:
			holder.fid_open.setVisibility(View.VISIBLE);
			setWidth(1,holder.fid_view,60);
			setWidth(2,holder.fid_rl,30);
			holder.fid_line1.setVisibility(View.GONE);
			holder.fid_line2.setVisibility(View.GONE);
			break;
		case 6:
			holder.fid_open.setVisibility(View.INVISIBLE);
			setWidth(1,holder.fid_view,80);
			setWidth(2,holder.fid_rl,30);
			holder.fid_line1.setVisibility(View.GONE);
			holder.fid_line2.setVisibility(View.GONE);
			break;
		}
		
		holder.fid_dept_name.setText(CommonUtils.getO(list.get(position),"dept_name"));
		
		// Boolean.valueOf gives true only for the text "true" in any letter case; null or any
		// other text counts as false. A row without isshow is therefore hidden, and a row without
		// isopen or ischoice is shown closed and unchosen.
		if(Boolean.valueOf(CommonUtils.getO(list.get(position),"isshow"))){
			holder.fid_rl.setVisibility(View.VISIBLE);
		}else{
			holder.fid_rl.setVisibility(View.GONE);
		}
		
		if(Boolean.valueOf(CommonUtils.getO(list.get(position),"isopen"))){
			holder.fid_open.setBackgroundResource(icon_open);
		}else{
			holder.fid_open.setBackgroundResource(icon_close);
		}
		
		//判断是否选中 文字和符号是否显示
		if(Boolean.valueOf(CommonUtils.getO(list.get(position),"ischoice"))){
			holder.fid_dept_name.setTextColor(font_color_blue);
			holder.fid_choice.setVisibility(View.VISIBLE);
		}else{
			holder.fid_dept_name.setTextColor(font_color_black);
			holder.fid_choice.setVisibility(View.INVISIBLE);
		}
		
		//展开 启闭点机时触发
		holder.fid_open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isopen decides the direction of the toggle. The captured position stays valid,
				// because rows are only ever inserted after it.
				if(Boolean.valueOf(CommonUtils.getO(list.get(position),"isopen"))){
					holder.fid_open.setBackgroundResource(icon_close);
					Map<String,Object> map = list.get(position);
					map.put("isopen", false);
					list.set(position, map);
					// Hides following rows while they are deeper than this one, stopping at the
					// first row at the same or a shallower level, which ends the subtree. Each
					// descendant shown until now gets this dept_id as open_id, so a later expand
					// finds the same rows; rows already hidden keep their open_id.
					for(int i = position+1; i < list.size(); i++){
						if(Integer.valueOf(CommonUtils.getO(list.get(i),"dept_level")) > dept_level){
							Map<String,Object> map2 = list.get(i);
							// Example: A (level 2) contains B (3), which contains C (4). Closing B
							// stamps C with open_id B. Closing A then stamps B with A but leaves C
							// with B, so reopening A shows B while C stays hidden until B is
							// reopened.
							if(Boolean.valueOf(CommonUtils.getO(map2,"isshow"))){
								map2.put("isshow", false);
								map2.put("open_id", CommonUtils.getO(list.get(position),"dept_id"));
							}
							list.set(i, map2);
							notifyDataSetChanged();
						}else{
							notifyDataSetChanged();
							break;
						}
					}
				}else{
					holder.fid_open.setBackgroundResource(icon_open);
					//从缓存中拿数据
					if(Boolean.valueOf(CommonUtils.getO(list.get(position),"isgetdata"))){
						// Children were loaded before, so reopening scans the whole list for rows
						// stamped with this dept_id as open_id and shows them. Nothing is
						// inserted, so rows never appear twice.
						for(int i = 0; i < list.size(); i++){
							if(CommonUtils.getO(list.get(i),"open_id").equals(CommonUtils.getO(list.get(position),"dept_id"))){
								Map<String,Object> map2 = list.get(i);
								map2.put("isshow", true);
								list.set(i, map2);
							}
						}
					//第一次点击取出下一级数据
					}else{
						// The first open takes each alllist row whose dept_pid equals this
						// dept_id, in alllist order, and inserts them right after this row. Only
						// direct children come in; grandchildren load when their own parent is
						// opened. The inserted maps are the same objects as in alllist. A
						// department with no children inserts nothing but is still marked open.
						List<Map<String,Object>> listpage = new ArrayList<Map<String,Object>>();
						for(int i = 0; i < alllist.size(); i++){
							if(CommonUtils.getO(list.get(position),"dept_id").equals(CommonUtils.getO(alllist.get(i),"dept_pid"))){
								Map<String,Object> map2 = alllist.get(i);
								map2.put("isshow", true);
								listpage.add(map2);
							}
						}
						list.addAll(position+1,listpage);
					}
					// Setting isgetdata sends later opens down the cached path above instead of
					// inserting the children again.
					Map<String,Object> map = list.get(position);
					map.put("isopen", true);
					map.put("isgetdata", true);
					list.set(position, map);
					notifyDataSetChanged();
				}
			}
		});
		
		return view;
	}
	
	/**
	 * 根据手机的分辨率从 dp 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		// Converts dp to pixels, rounding half up; 36 dp at density 3 gives 108.5, which truncates
		// to 108.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	//type 1:相对布局   2：线性布局
	public void setWidth(int type,View v,int width){
		// Type 1 sets the width of a view inside a RelativeLayout; any other type sets the height
		// of a view inside a LinearLayout, whatever the parameter is named. The view's layout
		// params must be of the matching kind, or the cast throws ClassCastException.
		if(type == 1){
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			linearParams.width = dip2px(width);
			v.setLayoutParams(linearParams);
		}else{
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			linearParams.height = dip2px(width);
			v.setLayoutParams(linearParams);
		}
	}

}
