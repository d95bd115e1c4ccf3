/*
 * Shows the user's documents as list rows and opens a detail screen when a row is tapped. Each
 * row's title, applicant line and date come from a MyDocumentVo. A status icon is chosen from the
 * numeric order state, then replaced by a notice icon for copied-in documents. The empty flag, set
 * by a constructor or by setDataList, makes the last row show a no-data hint. Views are reused
 * through a tagged ViewHolder, so every bind resets the hint visibility, the icon and the click
 * listener.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.activity.CheckDocumentActivity;
import com.velroto.moa.ioa.document.activity.LeaveOfficeDetailActivity;
import com.velroto.moa.ioa.document.vo.MyDocumentVo;

import java.util.List;

public class MyDocumentAdapter extends BaseAdapter {

	private List<MyDocumentVo> list;
	private Context context;
	/**
	 * When true, the row at the last position shows tv_my_document_data; it stays false with the
	 * two-argument constructor.
	 */
	private boolean empty;

	public MyDocumentAdapter(Context context, List<MyDocumentVo> list) {
		this.context = context;
		this.list = list;
	}

	public MyDocumentAdapter(Context context, List<MyDocumentVo> list,
			boolean empty) {
		this.context = context;
		this.list = list;
		this.empty = empty;
	}

	/**
	 * Swaps in a new list and flag, then notifyDataSetChanged makes the list view call getCount
	 * and getView again.
	 */
	public void setDataList(List<MyDocumentVo> dataList, Boolean empty) {
		this.list = dataList;
		this.empty = empty;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ioa_my_document, null);
			viewHolder.tv_home_item_title = (TextView) convertView
					.findViewById(R.id.tv_home_item_title);
			viewHolder.tv_home_item_name = (TextView) convertView
					.findViewById(R.id.tv_home_item_name);
			viewHolder.tv_home_item_date = (TextView) convertView
					.findViewById(R.id.tv_home_item_date);
			viewHolder.iv_home_item_pic = (ImageView) convertView
					.findViewById(R.id.iv_home_item_pic);
			viewHolder.iv_approval_state = (ImageView) convertView
					.findViewById(R.id.iv_approval_state);
			viewHolder.tv_my_document_data = (TextView) convertView
					.findViewById(R.id.tv_my_document_data);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 给控件付值
		viewHolder.tv_home_item_title.setText(list.get(position)
				.getApply_type_name());
		// Joins name, number, a colon and the content with no spaces, e.g. name "A", number "12"
		// and content "Trip" give "A12:Trip".
		viewHolder.tv_home_item_name.setText(list.get(position)
				.getOriginal_apply_personnel_name()
				+ list.get(position).getOriginal_apply_personnel_no()
				+ ":"
				+ list.get(position).getContent());
		viewHolder.tv_home_item_date.setText(list.get(position)
				.getCreate_timestamp());
		// 单据状态1、待审核 2、待签收 3、已拒绝 4、已签收 5待签收 6、审批中 7、已取消
		String str_order_state = list.get(position).getOrder_state();
		int order_state = 0;
		// The state may arrive as a decimal string: "3.0" has ".0" removed and parses as 3, while
		// "3" parses directly. A value that is still not an integer after this throws
		// NumberFormatException.
		if (str_order_state.contains(".0")) {
			order_state = Integer.parseInt(str_order_state.replace(".0", ""));
		} else {
			order_state = Integer.parseInt(str_order_state);
		}

		// Both branches are needed because a recycled row may still have the hint visible from
		// another position.
		if (empty && position == list.size() - 1) {
			viewHolder.tv_my_document_data.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_my_document_data.setVisibility(View.GONE);
		}

		// States 2 and 5 share the wait_sign icon. Any state outside 1 to 7 clears the background,
		// so a reused row keeps no stale icon.
		switch (order_state) {
		case 1:// 待审核
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.wait_approval_icon));
			break;
		case 2:// 待签收
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.wait_sign));
			break;
		case 3:// 已拒绝
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.reject));
			break;
		case 4:// 已签收
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.has_sign));
			break;
		case 5:// 待签收
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.wait_sign));
			break;
		case 6:// 审批中
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.appaoval_ing));
			break;
		case 7:// 已取消
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.has_cancel));
			break;
		default:
			viewHolder.iv_approval_state.setBackground(null);
			break;
		}
		String reltionship = "";
		String order_relationship = list.get(position).getOrder_relationship();
		// Uses the same ".0" stripping as the state, so "1.0" and "1" both count as a copied-in
		// document.
		if (order_relationship.contains(".0")) {
			reltionship = order_relationship.replace(".0", "");
		} else {
			reltionship = order_relationship;
		}
		// 判断是否是抄送过来的单据
		if ("1".equals(reltionship)) {

			// Runs after the switch, so for copied-in documents the notice icon replaces whatever
			// state icon was set.
			viewHolder.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.notice));
		}

		// A new listener is attached on every bind, so a reused row opens the item at its current
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断点击项目的类型
				Intent intent = new Intent();
				// The detail screen receives the order ID and type name as extras. Apply type 60
				// opens LeaveOfficeDetailActivity, and every other type opens
				// CheckDocumentActivity.
				intent.putExtra("order_id", list.get(position).getOrder_id());
				intent.putExtra("apply_type_name", list.get(position)
						.getApply_type_name());
				// 如果是离职单详情页
				if (list.get(position).getApply_type_id() == 60) {
					intent.setClass(context, LeaveOfficeDetailActivity.class);
				} else {
					intent.setClass(context, CheckDocumentActivity.class);
				}
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	public static class ViewHolder {
		// 申请类型
		public TextView tv_home_item_title;
		// 申请人
		public TextView tv_home_item_name;
		// 申请时间
		public TextView tv_home_item_date;
		// 图片
		public ImageView iv_home_item_pic;
		/**
		 * Receives either a state icon or the notice icon as its background in getView.
		 */
		public ImageView iv_approval_state;
		// 无数据提示
		public TextView tv_my_document_data;
	}
}
