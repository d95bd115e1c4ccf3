/*
 * Adapter for the list of loan documents. Each row shows the item's number and name and the count
 * of images picked so far. Its button opens ImageSelector with the row's num as the request code.
 * The list is shared with the hosting page, which is expected to put the returned paths into the
 * matching bean through setList. The page then refreshes the adapter.
 */
package com.velroto.moa.wms.loan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.wms.loan.bean.LoanApplicationBean;

import java.util.List;

/**
 * 贷款申请补件列表：每行一种资料，显示已选图片张数，点击"添加图片"选图，
 * 请求值为该行序号，结果（select_result）由页面的 onActivityResult 放回该行
 */
public class LoanApplicationListAdapter extends BaseAdapter {
	private Activity activity;
	private List<LoanApplicationBean> list;
	private ListView listView;

	public LoanApplicationListAdapter(Activity activity, List<LoanApplicationBean> list, ListView listView) {
		this.activity = activity;
		this.list = list;
		this.listView = listView;
	}

	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout attributes in the item XML do not
			// get parent layout params.
			convertView = LayoutInflater.from(activity).inflate(R.layout.wms_item_loan_application, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_loan_application_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.item_loan_application_count);
			holder.button = (Button) convertView.findViewById(R.id.item_loan_application_button);
			// The holder is stored on the view so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LoanApplicationBean bean = list.get(position);
		// Shown as the number, a Chinese enumeration comma, then the name, for example "2、身份证".
		holder.tv_name.setText(bean.getNum() + "、" + bean.getName());
		// A bean with no list yet counts as 0 images.
		int count = bean.getList() == null ? 0 : bean.getList().size();
		holder.tv_count.setText("已选" + count + "张");
		// Reset on every bind because rows are recycled; the listener captures this position's
		// bean, so a reused row opens the selector for the correct document.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求值 = 序号，页面用 requestCode - 1 找回这一行
				ImageSelector.builder()
						.useCamera(true)
						.setSingle(false)
						.setViewImage(true)
						.setMaxSelectCount(9)
						.start(activity, bean.getNum(), 2);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name;
		private TextView tv_count;
		private Button button;
	}
}
