/*
 * Binds a list of contract records, each a map, to rows showing contract type, account, date and
 * month, each read by key through CommonUtils.getO. Each getView call inflates a new row instead
 * of reusing convertView, and the divider line is hidden on the last row. setData swaps the
 * backing list and asks the list view to redraw.
 */
package com.velroto.moa.ioa.mwf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.wms.enroll.adapter.RecordInfoAdapter;

import java.util.List;
import java.util.Map;

//合同信息适配器
public class ContractInfoAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = null;
	private RecordInfoAdapter adapter = null;
	private List<Map<String, Object>> list_info = null;
	
	public ContractInfoAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**刷新list内容*/
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives and
		// filled later through setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is rebuilt and the row inflated on every call; convertView is overwritten, so
		// the tag set below is never read back here.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_contract_info, null);
		holder.tv_contract_type = (TextView) convertView.findViewById(R.id.tv_contract_type);
		holder.tv_contract_account = (TextView) convertView.findViewById(R.id.tv_contract_account);
		holder.tv_contract_date = (TextView) convertView.findViewById(R.id.tv_contract_date);
		holder.tv_contract_month = (TextView) convertView.findViewById(R.id.tv_contract_month);
		holder.line_contract = convertView.findViewById(R.id.line_contract);
		convertView.setTag(holder);
		
		holder.tv_contract_type.setText(CommonUtils.getO(list.get(position), "contract_type"));
		holder.tv_contract_account.setText(CommonUtils.getO(list.get(position), "contract_account"));
		holder.tv_contract_date.setText(CommonUtils.getO(list.get(position), "contract_date"));
		holder.tv_contract_month.setText(CommonUtils.getO(list.get(position), "contract_month"));
		
		// Only the last row hides its divider: with 3 items, positions 0 and 1 show it and
		// position 2 hides it.
		if (position == list.size() - 1) {
			holder.line_contract.setVisibility(View.GONE);
		} else {
			holder.line_contract.setVisibility(View.VISIBLE);
		}

		
		return convertView;

	}

	public static class ViewHolder {
		private TextView tv_contract_type;
		private TextView tv_contract_account;
		private TextView tv_contract_date;
		private TextView tv_contract_month;
		private View line_contract;
	}

}
