/*
 * Lists privilege-fund application rows from a list of string-keyed maps, each row inflated as a
 * swipe-to-reveal SlideLayout. getView builds one of two sentences, chosen by whether product_name
 * is empty, and shows the cancel menu item only for rows with no product name. The shared
 * slideLayout field tracks the row whose menu is open: the state listener set on every row fills
 * and clears it, and both the cancel click and closeMenu use it to shut that menu. A tap on cancel
 * is passed to the registered addClickListener with the row position.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.utils.SlideLayout;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 发放特权金的申请
 *
 */

public class PrivilegesApplicationAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	//仿QQ左滑删除
	public SlideLayout slideLayout = null;

	public void setCusClickListener(addClickListener cusClickListener) {
		this.cusClickListener = cusClickListener;
	}

	private addClickListener cusClickListener;

	public PrivilegesApplicationAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;

	}

	/**
	 * Swaps in a new list reference and redraws; a null list shows zero rows through getCount.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	@SuppressLint("ResourceType")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the holder is only a local
		// bundle of this row's views.
		ViewHolder holder = new ViewHolder();
		View member_view = LayoutInflater.from(context).inflate(
				R.layout.item_privileges_application_list, null);
		holder.menu_cancel = (TextView) member_view.findViewById(R.id.menu_cancel);

		holder.tv_apply_date = (TextView) member_view.findViewById(R.id.tv_apply_date);
		holder.tv_data_title =  (TextView) member_view.findViewById(R.id.tv_data_title);
		holder.tv_data_detail =  (TextView) member_view.findViewById(R.id.tv_data_detail);

		Map<String, Object> map = list.get(position);

		holder.tv_apply_date.setText(CommonUtils.getO(map, "limit_date"));
		holder.tv_data_title.setText(CommonUtils.getO(map, "data_title"));
		String cusName = CommonUtils.getO(map, "cus_name");
		String productAccountValue = CommonUtils.getO(map, "product_account");
		String productNameValue = CommonUtils.getO(map, "product_name");
		String limitProductAccount = CommonUtils.getO(map, "limit_product_account");
		String name ="";
		// An empty product name marks a row with no signed bill yet, and only then is the cancel
		// action visible.
		if(TextUtils.isEmpty(productNameValue)){
			holder.menu_cancel.setVisibility(View.VISIBLE);
			name = "最大受让他项资产金额为"+limitProductAccount+"万元, 您暂未签单。";
		} else{
			holder.menu_cancel.setVisibility(View.GONE);
			name = "您的客户 "+cusName + " 签单 "+productNameValue+" "+productAccountValue+"万元";
		}

		SpannableString spannableString = new SpannableString(name);
		if(TextUtils.isEmpty(productNameValue)){
			// The fixed prefix before the limit is 11 characters and the unit after it is 2, so
			// with limit "50" the span runs from 11 to 15 and covers "50万元".
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style1), 11, 13+ limitProductAccount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else{
			// The prefix "您的客户 " is 5 characters, so the customer name spans 5 to 5+length; the
			// next span skips the 4 characters of " 签单 " and runs to the end, e.g. a name of
			// length 2 gives spans 5–7 and 11–end.
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style1), 5, 5 + cusName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style1), 5 + cusName.length()+4, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.tv_data_detail.setText(spannableString, TextView.BufferType.SPANNABLE);



		holder.menu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(cusClickListener != null) {
					cusClickListener.cancelClick(position);
				}
				// After the listener has been told, the menu recorded as open is closed through
				// the shared field.
				slideLayout.closeMenu();
			}
		});

		((SlideLayout) member_view).setOnStateChangeListener(new MyOnStateChangeListener());

		return member_view;

	}

	/**
	 * Closes the open menu if one is recorded; does nothing when none is open.
	 */
	public void closeMenu() {
		if (slideLayout!=null) {
			slideLayout.closeMenu();
		}
	}

	public interface addClickListener {
		void cancelClick(int position) ;
	}

	// 仿QQ左滑查看详情、删除
	class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

		@Override
		public void onOpen(SlideLayout layout) {//界面完全打开
			slideLayout = layout;
		}

		@Override
		public void onMove(SlideLayout layout) {//界面正在拖动
			// Dragging a different row shuts the menu that is already open, so a previously opened
			// row closes when another starts to move.
			if (slideLayout != null && slideLayout !=layout) {
				//移动的时候关闭当前menu
				slideLayout.closeMenu();
			}
		}

		@Override
		public void onClose(SlideLayout layout) {//界面完全关闭
			// The field is cleared only when the closing row is the recorded one, so a late close
			// from an older row does not forget a newer open row.
			if (slideLayout == layout) {
				slideLayout = null;
			}
		}
	}

	public static class ViewHolder {
		private TextView  menu_cancel;
		private TextView  tv_apply_date;
		private TextView  tv_data_title;
		private TextView  tv_data_detail;
	}
}
