/*
 * Lists protocol maps, each row showing the protocol number, a selection box drawn as a background
 * image, and a nested non-scrolling list of that protocol's houses. Selection is kept in each
 * map's "check" entry as "0" or "1"; the box, a tap on any house and a tap on the row itself all
 * flip that entry with the same rule. Every getView call inflates a new row and builds a new house
 * adapter, and the fields adapter and house_list hold whatever the latest call built.
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MortgagePackageMakeProtocolAdapter extends BaseAdapter {
	/** 数据源 */
	List<Map<String, Object>> list = null;

	/** 上下文 */
	Context context;
	
	/** 里面包含的房产list数据 */
	private MortgagePackageMakeProtocolListAdapter adapter = null;
	
	/** 房产list数据 */
	private List<Map<String, Object>> house_list = new ArrayList<Map<String, Object>>();
	
	private Drawable dw_noselect;//没选择
	private Drawable dw_select;//选择
	
	public MortgagePackageMakeProtocolAdapter(Context ctx,
			List<Map<String, Object>> list) {
		this.context = ctx;
		this.list = list;
		
		// Both images are loaded once and shared by every row; setCheck and the listeners only
		// switch between these two instances.
		dw_noselect = ctx.getResources().getDrawable(R.drawable.cb_bg_enable_uncheck);
		dw_select = ctx.getResources().getDrawable(R.drawable.cb_bg_enable_check);
	}
	
	/**
	 * 数据源改变时使用
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list) {
		// Replaces the list reference and asks the view to redraw; the old list is left as it was.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 维护Item的View
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view is recycled, so each listener below captures the map and holder of exactly this
		// position.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_make_protocol, null);
		
		holder.tv_mpmp_mun = (TextView) convertView
				.findViewById(R.id.tv_mpmp_mun);
		holder.tv_mpmp_check = (TextView) convertView
				.findViewById(R.id.tv_mpmp_check);
		holder.nslv_mpmp_house_list = (NoScrollListView) convertView
				.findViewById(R.id.nslv_mpmp_house_list);//房产list
		
		convertView.setTag(holder);
		
		final Map<String, Object> map = list.get(position);
		holder.tv_mpmp_mun.setText(CommonUtils.getO(map, "protocol_id_year_num"));//协议编号
		// The box is drawn from the stored value before any tap happens.
		setCheck(CommonUtils.getO(map, "check"), holder.tv_mpmp_check);//点击显示状态
		holder.tv_mpmp_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle rule: "0" becomes "1" with the selected image, and "1" becomes "0" with
				// the unselected one; any other value is put back under "check" as read and the
				// image is not redrawn.
				String check = CommonUtils.getO(map, "check");
				if ("0".equals(check)) {
					check = "1";
					holder.tv_mpmp_check.setBackground(dw_select);
				}else if ("1".equals(check)) {
					check = "0";
					holder.tv_mpmp_check.setBackground(dw_noselect);
				}
				map.put("check", check);
			}
		});
		// Tapping a house inside the nested list toggles the whole protocol, the same way the box
		// does.
		holder.nslv_mpmp_house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				String check = CommonUtils.getO(map, "check");
				if ("0".equals(check)) {
					check = "1";
					holder.tv_mpmp_check.setBackground(dw_select);
				}else if ("1".equals(check)) {
					check = "0";
					holder.tv_mpmp_check.setBackground(dw_noselect);
				}
				map.put("check", check);
			}
		});
		// A tap elsewhere on the row toggles the protocol as well.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String check = CommonUtils.getO(map, "check");
				if ("0".equals(check)) {
					check = "1";
					holder.tv_mpmp_check.setBackground(dw_select);
				}else if ("1".equals(check)) {
					check = "0";
					holder.tv_mpmp_check.setBackground(dw_noselect);
				}
				map.put("check", check);
			}
		});
		// The cast expects "houseList" to hold a list of maps; a null value gives a nested adapter
		// whose getCount returns 0.
		house_list = (List<Map<String, Object>>) list.get(position).get("houseList");
		adapter = new MortgagePackageMakeProtocolListAdapter(context,house_list);
		holder.nslv_mpmp_house_list.setAdapter(adapter);
		return convertView;
	}

	/**
	 * 设置点击显示问题
	 */
	private void setCheck(String check,TextView tv_mpmp_check) {
		// Anything other than "1", including null or an unknown string, shows the unselected
		// image, so a protocol with no "check" entry appears unselected.
		if ("0".equals(check)) {
			tv_mpmp_check.setBackground(dw_noselect);
		}else if ("1".equals(check)) {
			tv_mpmp_check.setBackground(dw_select);
		}else {
			tv_mpmp_check.setBackground(dw_noselect);
		}
	}

	public class ViewHolder {
		/** 协议编号 */
		private TextView tv_mpmp_mun;
		/** 选择 */
		private TextView tv_mpmp_check;
		/** 里面包含的房产数据 */
		private NoScrollListView nslv_mpmp_house_list;
	}
}
