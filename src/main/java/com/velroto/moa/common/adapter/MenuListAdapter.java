/*
 * Top-level business menu. Each parent map becomes a row whose icon and arrow depend on its
 * "menu_code". When expanded, the row holds a nested list of child maps whose code starts with the
 * parent code and whose "is_show" is "1". Expansion state lives in the parent map's "open" key, so
 * a rebind redraws it; the click handler flips that key and rebuilds the children. Code "0203"
 * never expands inline: its click collects its children and passes them to
 * FinanceManagerMenuActivity. Child rows are drawn and routed by MenuListSonAdapter.
 */
package com.velroto.moa.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.FinanceManagerMenuActivity;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list_father = null;
	/**
	 * Flat list of every child menu across all parents; each row selects its own children by code
	 * prefix.
	 */
	private List<Map<String, Object>> list_son = null;
	private Context context;
	/**
	 * Replaced with a fresh list on each expansion and on the 0203 click. Each child adapter keeps
	 * the instance that was current when it was created.
	 */
	private List<Map<String, Object>> list_son_one = new ArrayList<Map<String, Object>>();

	private MenuListSonAdapter adapter = null;
	private int flag = 0;

	public MenuListAdapter(Context context, List<Map<String, Object>> text_list_father,
			List<Map<String, Object>> text_list_son) {
		this.context = context;
		this.list_father = text_list_father;
		this.list_son = text_list_son;
	}

	/**
	 * Only the parent list is replaced; the child list given to the constructor stays in use.
	 */
	public void setdata(List<Map<String, Object>> text_list_father) {
		list_father = text_list_father;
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

		// A new row is inflated on every call and convertView is ignored, so no nested list or
		// listener from another row is carried over.
		final ViewHolder holder = new ViewHolder();

		convertView = LayoutInflater.from(context).inflate(R.layout.item_business_new, null);
		holder.rl_business_new = (RelativeLayout) convertView.findViewById(R.id.rl_business_new);
		holder.iv_business_new_icon = (ImageView) convertView.findViewById(R.id.iv_business_new_icon);
		holder.iv_business_new_name = (TextView) convertView.findViewById(R.id.iv_business_new_name);
		holder.iv_business_new_arrow = (ImageView) convertView.findViewById(R.id.iv_business_new_arrow);
		holder.iv_business_new_arrow1 = (ImageView) convertView.findViewById(R.id.iv_business_new_arrow1);

		holder.lv_business_new_son = (NoScrollListView) convertView.findViewById(R.id.lv_business_new_son);
		holder.business_new_line = convertView.findViewById(R.id.business_new_line);

		convertView.setTag(holder);

		// A code outside these four keeps whatever icon and arrow visibility the layout declares.
		if ("0201".equals(CommonUtils.getO(list_father.get(position), "menu_code"))) {
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.icon_project_manage);
			holder.iv_business_new_arrow.setVisibility(View.VISIBLE);
			holder.iv_business_new_arrow1.setVisibility(View.GONE);
		} else if ("0202".equals(CommonUtils.getO(list_father.get(position), "menu_code"))) {
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.person_manager);
			holder.iv_business_new_arrow.setVisibility(View.VISIBLE);
			holder.iv_business_new_arrow1.setVisibility(View.GONE);
		} else if ("0203".equals(CommonUtils.getO(list_father.get(position), "menu_code"))) {
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.ico_money_manager);
			holder.iv_business_new_arrow.setVisibility(View.GONE);
			holder.iv_business_new_arrow1.setVisibility(View.VISIBLE);
		} else if ("0204".equals(CommonUtils.getO(list_father.get(position), "menu_code"))) {
			holder.iv_business_new_icon.setBackgroundResource(R.drawable.menu_question);
			holder.iv_business_new_arrow.setVisibility(View.GONE);
			holder.iv_business_new_arrow1.setVisibility(View.VISIBLE);
		}

		holder.iv_business_new_name.setText(CommonUtils.getO(list_father.get(position), "menu_name"));

		// Only the exact string "0" collapses the row; any other "open" value draws it expanded.
		if ("0".equals(CommonUtils.getO(list_father.get(position), "open"))) {
			holder.lv_business_new_son.setVisibility(View.GONE);
			holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_open);
		} else {
			holder.lv_business_new_son.setVisibility(View.VISIBLE);
			holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_close);
			// Each expansion fills a new list_son_one, so rows already shown keep their own list.
			list_son_one = new ArrayList<Map<String, Object>>();
			String code = CommonUtils.getO(list_father.get(position), "menu_code");
			// substring(0, 4) needs each child code to be at least four characters long. For
			// example, child "020103" has the prefix "0201", so it lands under parent "0201".
			for (int j = 0; j < list_son.size(); j++) {
				if (code.equals(CommonUtils.getO(list_son.get(j), "menu_code").substring(0, 4))
						&& "1".equals(CommonUtils.getO(list_son.get(j), "is_show"))) {
					list_son_one.add(list_son.get(j));
				}
			}

			adapter = new MenuListSonAdapter(context, list_son_one);
			holder.lv_business_new_son.setAdapter(adapter);
		}

		holder.rl_business_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This branch never touches "open", so a 0203 row keeps whatever state the map
				// held.
				if ("0203".equals(CommonUtils.getO(list_father.get(position), "menu_code"))) {
					list_son_one = new ArrayList<Map<String, Object>>();
					for (int j = 0; j < list_son.size(); j++) {
						if ("0203".equals(CommonUtils.getO(list_son.get(j), "menu_code").substring(0, 4))
								&& "1".equals(CommonUtils.getO(list_son.get(j), "is_show"))) {
							list_son_one.add(list_son.get(j));
						}
					}
					Intent intent = new Intent();
					intent.setClass(context, FinanceManagerMenuActivity.class);
					intent.putExtra("list_son_one", (Serializable) list_son_one);
					context.startActivity(intent);
				} else {
					if (holder.lv_business_new_son.getVisibility() == View.VISIBLE) {
						holder.lv_business_new_son.setVisibility(View.GONE);
						holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_open);
						// Writing "open" back into the map makes the next getView, after a scroll
						// or setdata, redraw the same state.
						list_father.get(position).put("open", "0");
					} else {
						holder.lv_business_new_son.setVisibility(View.VISIBLE);
						holder.iv_business_new_arrow.setBackgroundResource(R.drawable.business_close);
						list_father.get(position).put("open", "1");
						list_son_one = new ArrayList<Map<String, Object>>();
						String code = CommonUtils.getO(list_father.get(position), "menu_code");
						for (int j = 0; j < list_son.size(); j++) {
							if (code.equals(CommonUtils.getO(list_son.get(j), "menu_code").substring(0, 4))
									&& "1".equals(CommonUtils.getO(list_son.get(j), "is_show"))) {
								list_son_one.add(list_son.get(j));
							}
						}
						adapter = new MenuListSonAdapter(context, list_son_one);
						holder.lv_business_new_son.setAdapter(adapter);
					}
				}
			}
		});

		// The divider is hidden only under the last row.
		if (position == list_father.size() - 1) {
			holder.business_new_line.setVisibility(View.GONE);
		} else {
			holder.business_new_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Per-row view references, filled once per inflate and read by that row's click listener.
	 */
	public class ViewHolder {
		RelativeLayout rl_business_new;
		ImageView iv_business_new_icon;
		TextView iv_business_new_name;
		ImageView iv_business_new_arrow;
		ImageView iv_business_new_arrow1;
		NoScrollListView lv_business_new_son;
		View business_new_line;
	}
}
