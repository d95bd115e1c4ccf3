/*
 * Renders each card map as a swipeable row, since the inflated root is a SlideLayout, with bank,
 * address, date, a card number and menu actions. Which number shows, "card_no" or "customer_card",
 * is stored in each map's "isOpen" value and flipped by the eye icon, so it survives rebinding.
 * Menu taps pass the row position to the registered addClidkListener and then close the open menu.
 * The state listener tracks the one open SlideLayout, so dragging another row closes it.
 */
package com.velroto.moa.business.customermanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.utils.SlideLayout;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class ProfitCardAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * The row whose menu is open, set by onOpen and cleared by onClose; the menu handlers close it
	 * after dispatching.
	 */
	public SlideLayout slideLayout = null;
	/**
	 * A scratch value shared by all rows; the per-row state lives in each map's "isOpen" entry.
	 */
	private String isOpen;
	private addClidkListener cusClickListener;
	public void setCusClickListener(addClidkListener cusClickListener) {
		this.cusClickListener = cusClickListener;
	}


	public ProfitCardAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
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

	@SuppressLint("ResourceType")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view and holder are inflated on each call, ignoring convertView, so the listeners
		// and the captured map belong to this position.
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_profit_card, null);
		holder.tv_bankname = (TextView) view.findViewById(R.id.tv_bankname);
		holder.tv_bankaddress = (TextView) view.findViewById(R.id.tv_bankaddress);
		holder.tv_create_date_str = (TextView) view.findViewById(R.id.tv_create_date_str);
		holder.menu_edit = (TextView) view.findViewById(R.id.menu_edit);
		holder.menu_delete = (TextView) view.findViewById(R.id.menu_delete);
		holder.iv_card = (ImageView) view.findViewById(R.id.iv_card);
		holder.tv_cardNo = (TextView) view.findViewById(R.id.tv_cardNo);
		holder.iv_eye = (ImageView) view.findViewById(R.id.iv_eye);
		holder.menu_take = (TextView) view.findViewById(R.id.menu_take);

		final Map<String, Object> map = list.get(position);
		// 开户银行
		holder.tv_bankname.setText(CommonUtils.getO(map, "bank_of_deposit"));
		// 银行地址
		String bank_address = CommonUtils.getO(map, "bank_of_deposit_pro") + CommonUtils.getO(map, "bank_of_deposit_city")
				+ CommonUtils.getO(map, "bank_branch") + " (" + CommonUtils.getO(map, "bank_num") + ")";
		// Province, city and branch are joined without separators, followed by the bank number in
		// parentheses; for example "A", "B", "C" and "102" give "ABC (102)".
		holder.tv_bankaddress.setText(bank_address);
		// 发布日期
		holder.tv_create_date_str.setText(CommonUtils.getO(map, "create_timestamp_str"));
		// 是否上传图片
        final String bank_card_file_path = CommonUtils.getO(list.get(position), "bank_card_file_path");
        // With no stored image path the action button offers a photo in blue; with a path it
        // offers viewing in orange. The path is captured for the click handler below.
        if(TextUtils.isEmpty(bank_card_file_path)) {
        	holder.iv_card.setBackgroundResource(R.drawable.no_profit_card);
        	holder.menu_take.setText("拍照");
        	holder.menu_take.setBackgroundColor(context.getResources().getColor(R.color.font_blue));
		} else {
			holder.iv_card.setBackgroundResource(R.drawable.have_profitcard);
			holder.menu_take.setText("查看");
			holder.menu_take.setBackgroundColor(context.getResources().getColor(R.color.font_light_orange));
		}
        // 眼睛是否睁开
        isOpen = CommonUtils.getO(map, "isOpen");
        // Only "1" shows card_no with the open eye; any other value shows customer_card.
        if(isOpen.equals("1")) {
			holder.iv_eye.setBackgroundResource(R.drawable.on_eye);
			holder.tv_cardNo.setText(CommonUtils.getO(map, "card_no"));
		} else {
			holder.iv_eye.setBackgroundResource(R.drawable.off_eye);
			holder.tv_cardNo.setText(CommonUtils.getO(map, "customer_card"));
		}
		// 删除按钮
		String is_del = CommonUtils.getO(list.get(position), "is_del");
		// Delete is hidden only when is_del is exactly "0".
		if("0".equals(is_del)){
			holder.menu_delete.setVisibility(View.GONE);
		}else{
			holder.menu_delete.setVisibility(View.VISIBLE);
		}
		// 预留手机号
		String reserved_phone = CommonUtils.getO(list.get(position), "reserved_phone");
		// Edit is offered only while no reserved phone is stored.
		if(TextUtils.isEmpty(reserved_phone)) {
			holder.menu_edit.setVisibility(View.VISIBLE);
		} else {
			holder.menu_edit.setVisibility(View.GONE);
		}
        
		holder.iv_eye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the current flag from the map rather than the field, and writes the
				// flipped value back into the same row map (list.get(position) is map), so the
				// next getView shows the same state.
				isOpen = CommonUtils.getO(map, "isOpen");
				if(isOpen.equals("1")) {
					isOpen = "0";
					list.get(position).put("isOpen", "0");
					holder.iv_eye.setBackgroundResource(R.drawable.off_eye);
					holder.tv_cardNo.setText(CommonUtils.getO(map, "customer_card"));
				} else {
					isOpen = "1";
					list.get(position).put("isOpen", "1");
					holder.iv_eye.setBackgroundResource(R.drawable.on_eye);
					holder.tv_cardNo.setText(CommonUtils.getO(map, "card_no"));
				}
			}
			
		});
		
		holder.menu_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cusClickListener != null) {
					// Chooses photo or view by the path captured when this row was bound, matching
					// the button label.
					if(TextUtils.isEmpty(bank_card_file_path)) {
						cusClickListener.takePictureClick(position);
					} else {
						cusClickListener.lookcardClick(position);
					}
					
				}
				slideLayout.closeMenu();
			}
		});
		holder.menu_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cusClickListener != null) {
					cusClickListener.editCardClick(position);
				}
				slideLayout.closeMenu();
			}
		});
		holder.menu_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cusClickListener != null) {
					cusClickListener.deleteClick(position);
				}
				slideLayout.closeMenu();
			}
		});

		((SlideLayout) view).setOnStateChangeListener(new MyOnStateChangeListener());
		return view;
	}

	/**
	 * Lets the owner close whichever row menu is open; does nothing when none is.
	 */
	public void closeMenu() {
		if (slideLayout != null) {
			slideLayout.closeMenu();
		}
	}

	/**
	 * At most one row stays open: dragging another row closes the recorded one, opening records
	 * the new one, and closing clears the record only for the recorded row.
	 */
	class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

		@Override
		public void onOpen(SlideLayout layout) {
			slideLayout = layout;
		}

		@Override
		public void onMove(SlideLayout layout) {
			if (slideLayout != null && slideLayout != layout) {
				slideLayout.closeMenu();
			}

		}

		@Override
		public void onClose(SlideLayout layout) {
			// The identity check stops a late close of an old row from clearing a newly opened
			// one.
			if (slideLayout == layout) {
				slideLayout = null;
			}
		}

	}

	public static class ViewHolder {
		private TextView tv_bankname;
		private TextView tv_bankaddress;
		private TextView tv_create_date_str;
		private TextView menu_edit;
		private TextView menu_delete;
		private ImageView iv_card;
		private TextView tv_cardNo;
		private ImageView iv_eye;
		private TextView menu_take;
	}

	/**
	 * Each callback receives the row position in the adapter's current list.
	 */
	public interface addClidkListener {
		public void lookcardClick(int position);
		public void takePictureClick(int position);
		public void editCardClick(int position);
		public void deleteClick(int position);
	}

}
