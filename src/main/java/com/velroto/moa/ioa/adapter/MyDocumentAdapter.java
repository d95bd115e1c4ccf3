/*
 * Shows the user's own documents. Each row has a type title, the applicant's name and number with
 * the content, a creation date and a state icon. getView reuses rows through a ViewHolder tag. It
 * picks the icon from order_state, then replaces it with the notice icon when order_relationship
 * is "1". Tapping a row opens CheckDocumentActivity with that row's order_id and apply_type_name.
 */
package com.velroto.moa.ioa.adapter;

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
import com.velroto.moa.ioa.activity.CheckDocumentActivity;
import com.velroto.moa.ioa.vo.MyDocumentVo;

import java.util.List;

/**
 * 我的文件列表适配器
 */
public class MyDocumentAdapter extends BaseAdapter {
	private Context context;

	private List<MyDocumentVo> list;
	
	/**
	 * 视图组件
	 */
	public static class ViewHolder {
		public TextView tv_home_item_title;// 标题
		public TextView tv_home_item_name;// 申请人姓名工号:内容
		public TextView tv_home_item_date;// 创建时间
		public ImageView iv_home_item_pic;// 图标
		public ImageView iv_approval_state;//申请单状态
	};

	public MyDocumentAdapter(Context context, List<MyDocumentVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Unlike the other list adapters, this does not check for null, so the list must be set
		// when the adapter is built.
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

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_my_document, null);
			
			holder.tv_home_item_title = (TextView) convertView.findViewById(R.id.tv_home_item_title);
			holder.tv_home_item_name = (TextView) convertView.findViewById(R.id.tv_home_item_name);
			holder.tv_home_item_date = (TextView) convertView.findViewById(R.id.tv_home_item_date);
			holder.iv_home_item_pic = (ImageView) convertView.findViewById(R.id.iv_home_item_pic);
			holder.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_home_item_title.setText(list.get(position).getApply_type_name());
		// The name and number are joined with no separator; a null part shows as "null".
		holder.tv_home_item_name.setText(list.get(position).getOriginal_apply_personnel_name()+""+list.get(position).getOriginal_apply_personnel_no()+":"+list.get(position).getContent());
		holder.tv_home_item_date.setText(list.get(position).getCreate_timestamp());
		
		// order_state must not be null. A value such as "3.0" becomes "3" before parseInt, and any
		// text that is not a number throws NumberFormatException.
		String temp = list.get(position).getOrder_state();
		if(temp.contains(".0")){
			temp=temp.replace(".0", "");
		}
		int order_state = Integer.parseInt(temp);
		
		// States 2 and 5 share the same icon. Values outside 1 to 7 clear the background, so a
		// recycled row does not keep the previous item's icon.
		switch(order_state){
		case 1 ://审核中
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.wait_approval_icon));
			break;
		case 2 ://审核通过待归档
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.wait_sign));
			break;
		case 3 ://驳回
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.reject));
			break;
		case 4 ://已归档
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.has_sign));
			break;
		case 5 ://待归档
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.wait_sign));
			break;
		case 6 ://审核中
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.appaoval_ing));
			break;
		case 7 ://取消
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.has_cancel));
			break;
		default:
			holder.iv_approval_state.setBackground(null);
			break;
		}
		
		// order_relationship gets the same ".0" strip. Its check runs after the switch, so for a
		// notice the notice icon replaces the state icon.
		temp = list.get(position).getOrder_relationship();
		if(temp.contains(".0")){
			temp=temp.replace(".0", "");
		}
		
		if("1".equals(temp)){//通知单
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.notice));
		}
		
		// A new listener is made on each bind and holds the final position, so a reused row opens
		// the item it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CheckDocumentActivity.class);
				intent.putExtra("order_id", list.get(position).getOrder_id());
				intent.putExtra("apply_type_name", list.get(position).getApply_type_name());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
