/*
 * Builds a two-level menu list in which each parent record becomes a row with an icon picked from
 * its menu_code, its menu_name and an arrow. The parent's children are shown in a nested
 * NewBusinessSonAdapter list. Children come from the separate list_son list: a child belongs to a
 * parent when the first four characters of its menu_code equal the parent's code and its
 * menu_is_show is "1". A parent's expanded state is stored in its map under "open", read when the
 * row is drawn and written when the header is clicked. getView inflates a fresh row on every call.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewBusinessAdapter extends BaseAdapter{
	private List<Map<String, Object>> list_father = null;
	private List<Map<String, Object>> list_son = null;
	/**
	 * Children of the parent most recently shown expanded or clicked open. Each expansion fills a
	 * new list for its NewBusinessSonAdapter, so rows already shown keep their own list.
	 */
	private List<Map<String, Object>> list_son_one = new ArrayList<>();
	private Context context;
	private NewBusinessSonAdapter adapter = null;
	private int flag = 0;
	
	public NewBusinessAdapter(Context c,List<Map<String, Object>> l_f,List<Map<String, Object>> l_s) {
		context = c;
		list_father = l_f;
		list_son = l_s;
	}
	/**
	 * Only the parent list is replaced; the child list passed to the constructor stays in use.
	 */
	public void setdata(List<Map<String, Object>> l_f){
		list_father = l_f;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_father == null ? 0 : list_father.size();
	}

	@Override
	public Object getItem(int position) {
		return list_father.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.item_business_new, null);
		holder.rl_business_new = (RelativeLayout) view.findViewById(R.id.rl_business_new);
		holder.iv_business_new_icon = (ImageView) view.findViewById(R.id.iv_business_new_icon);
		holder.iv_business_new_name = (TextView) view.findViewById(R.id.iv_business_new_name);
		holder.iv_business_new_arrow = (ImageView) view.findViewById(R.id.iv_business_new_arrow);
		holder.lv_business_new_son = (NoScrollListView) view.findViewById(R.id.lv_business_new_son);
		holder.business_new_line = view.findViewById(R.id.business_new_line);
		
		view.setTag(holder);
		// Maps the parent codes 0301 to 0307 to their icons. Any other code leaves the icon
		// background as the inflated layout set it.
		if("0301".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.business_bill);
		}else if("0302".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.customer);
		}else if("0303".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.mortgage_pack_manager);
		}else if("0304".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.my_performance);
		}else if("0305".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.group_performance);
		}else if("0306".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.dept_performance);
		}else if("0307".equals(CommonUtils.getO(list_father.get(position), "menu_code"))){
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.company_performance);
		}
		holder.iv_business_new_name.setText(CommonUtils.getO(list_father.get(position), "menu_name"));
		// 判断展开关闭
		if("0".equals(CommonUtils.getO(list_father.get(position), "open"))){
			holder.lv_business_new_son.setVisibility(View.GONE);
			holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_open);
			
		}else{
			holder.lv_business_new_son.setVisibility(View.VISIBLE);
			holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_close);
			list_son_one = new ArrayList<>();
			String father_code = CommonUtils.getO(list_father.get(position), "menu_code");
			for (int i = 0; i < list_son.size(); i++) {
				// substring(0, 4) takes the child's parent prefix, so child codes need at least
				// four characters. For example, parent "0304" takes child "030401" when its
				// menu_is_show is "1", but not "030501".
				if(father_code.equals(CommonUtils.getO(list_son.get(i), "menu_code").substring(0, 4)) && "1".equals(CommonUtils.getO(list_son.get(i), "menu_is_show"))){
					list_son_one.add(list_son.get(i));
				}
			}
			adapter = new NewBusinessSonAdapter(context, list_son_one);
			holder.lv_business_new_son.setAdapter(adapter);
		}
		
		// The click changes the views directly and stores the new state in the parent map without
		// calling notifyDataSetChanged, so the stored value only matters the next time this row is
		// drawn. Expanding repeats the same child filtering as the drawing code above.
		holder.rl_business_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.lv_business_new_son.getVisibility() == View.VISIBLE){
					holder.lv_business_new_son.setVisibility(View.GONE);
					holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_open);
					list_father.get(position).put("open", "0");
				}else{
					holder.lv_business_new_son.setVisibility(View.VISIBLE);
					holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_close);
					list_father.get(position).put("open", "1");
					list_son_one = new ArrayList<>();
					String father_code = CommonUtils.getO(list_father.get(position), "menu_code");
					for (int i = 0; i < list_son.size(); i++) {
						if(father_code.equals(CommonUtils.getO(list_son.get(i), "menu_code").substring(0, 4)) && "1".equals(CommonUtils.getO(list_son.get(i), "menu_is_show"))){
							list_son_one.add(list_son.get(i));
						}
					}
					adapter = new NewBusinessSonAdapter(context, list_son_one);
					holder.lv_business_new_son.setAdapter(adapter);
				}
			}
		});
		
		// The divider under the row is hidden on the last parent only.
		if(position == list_father.size() - 1){
			holder.business_new_line.setVisibility(View.GONE);
		}else{
			holder.business_new_line.setVisibility(View.VISIBLE);
		}
		return view;
	}
	/**
	 * Holds the views of one row. A new holder is made on each getView call and is captured by
	 * that row's click listener.
	 */
	public class ViewHolder {
		RelativeLayout rl_business_new;
		ImageView iv_business_new_icon, iv_business_new_arrow;
		TextView iv_business_new_name;
		NoScrollListView lv_business_new_son;
		View business_new_line;
	}

}
