/*
 * Edits a list of redemption bill rows in place: each row map holds product_name, product_account
 * and card_info, shown as a product picker, an amount field and a card picker. Picker clicks open
 * ShowSelectDialog over the product or card string lists, and the chosen string is written both to
 * the row view and into the row's map. Amount edits and deletions likewise change the caller's
 * list object directly. The flag field carries the row index from an event to its handler and is
 * reset to -1 afterwards. When is_original is true, rows are locked for editing and the delete and
 * arrow views are hidden.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.wms.businessRelevant.dialog.ShowSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedeemBillAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = null;
	private Context context;
	/**
	 * Row index being edited, set at each click or text change and reset to -1 once the map has
	 * been updated.
	 */
	private int flag = 0;
	private boolean is_original = false;
	
	
	/** 选择产品*/
	private List<Map<String, Object>> product_list= null;
	private List<String> product = new ArrayList<String>();
	/**
	 * Last chosen product index, shared by all rows and passed to every product dialog as its
	 * starting index.
	 */
	private int index1 = 0;
	
	/**选择收益卡*/
	private List<Map<String, Object>> card_list= null;
	private List<String> card = new ArrayList<String>();
	/**
	 * Last chosen card index, shared by all rows in the same way as index1.
	 */
	private int index2 = 0;

	public RedeemBillAdapter(Context context, List<Map<String, Object>> list,
			List<String> product,List<String> card,boolean is_original) {
		super();
		this.context = context;
		this.list = list;
		this.product = product;
		this.card = card;
		this.is_original = is_original;
	}

	/**
	 * Replaces the rows and the locked mode together, then redraws.
	 */
	public void setdata(List<Map<String, Object>> list, boolean is_original) {
		this.list = list;
		this.is_original = is_original;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View member_view = LayoutInflater.from(context).inflate(
				R.layout.item_redeem_bill, null);

		holder.tv_delete_bill = (TextView) member_view
				.findViewById(R.id.tv_delete_bill);
		holder.tv_product = (TextView) member_view.findViewById(R.id.tv_product);
		holder.tv_arrow = (TextView) member_view.findViewById(R.id.tv_arrow);
		holder.et_product = (EditText) member_view
				.findViewById(R.id.et_product);
		holder.ll_delete_bill = (LinearLayout) member_view
				.findViewById(R.id.ll_delete_bill);
		holder.tv_choose_card = (TextView)member_view.findViewById(R.id.tv_choose_card);
		member_view.setTag(holder);
		holder.tv_product.setText(CommonUtils.getO(list.get(position),
				"product_name"));
		String product_account = CommonUtils.getO(list.get(position),
				"product_account");
		// An amount containing the unit loses its last two characters, e.g. "50万元" becomes "50",
		// so the field holds only the number.
		if(product_account.contains("万元")){
			holder.et_product.setText(product_account.substring(0, product_account.length()-2));
		}else
		{
			holder.et_product.setText(product_account);
		}
		holder.tv_choose_card.setText(CommonUtils.getO(list.get(position),"card_info"));
		// Locked rows cannot be deleted and their product and amount cannot be changed.
		if (is_original) {
			holder.ll_delete_bill.setVisibility(View.GONE);
			holder.tv_arrow.setVisibility(View.GONE);
			holder.tv_product.setEnabled(false);
			holder.et_product.setEnabled(false);
		} else {
			holder.ll_delete_bill.setVisibility(View.VISIBLE);
			holder.tv_arrow.setVisibility(View.VISIBLE);
			holder.tv_product.setEnabled(true);
			holder.et_product.setEnabled(true);
		}
		holder.tv_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				flag = position;
				new ShowSelectDialog(context,product,index1,new PopUpWindowCallBack() {
					@Override
					public void select(int index) {
						index1 = index;
						holder.tv_product.setText(product.get(index1));
						// The pick is stored in the row map as well as on screen, so the list the
						// caller holds carries the new product name.
						list.get(flag).put("product_name", product.get(index1));
						flag = -1;
					}
				}).showDialog();
			}
		});

		holder.tv_choose_card.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no bound income cards, no dialog opens and a toast is shown instead.
				if(card.size()>0){
					flag=position;
					new ShowSelectDialog(context,card,index2, new PopUpWindowCallBack() {
						@Override
						public void select(int index) {
							index2 = index;
							holder.tv_choose_card.setText(card.get(index2));
							list.get(flag).put("card_info", card.get(index2));
							flag = -1;
						}
					}).showDialog();
				}else{
					ToastUtils.getInstance(context).showShortToast("未获取到已绑定收益卡，请联系客服！");
				}
			}
		});
		holder.et_product.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				flag = position;
				// matches needs the whole text to match, so only exactly "0" is cleared while "05"
				// is stored. Clearing fires this watcher again with empty text, which then writes
				// an empty product_account into the row map.
				if(holder.et_product.getText().toString().matches("^0")){
					holder.et_product.setText("");
				}else{
					// Skipped when the list is empty, since get(flag) would throw.
					if(list.size() > 0){
						list.get(flag).put("product_account", s.toString().trim());
					}
				}
				flag = -1;
			}
		});
		holder.tv_delete_bill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = position;
				// Removes the map from the list object held here, which is the one passed to the
				// constructor or setdata, then redraws so later rows move up by one.
				list.remove(flag);
				flag = -1;
				notifyDataSetChanged();
			}
		});

		return member_view;

	}

	public class ViewHolder {
		TextView tv_delete_bill;// 删除
		TextView tv_product;// 选择产品
		TextView tv_arrow;// 向下箭头
		EditText et_product;// 金额
		LinearLayout ll_delete_bill;
		TextView tv_choose_card;//选择收益卡
	}
}
