/*
 * Binds a list of string-keyed maps, one per bank account, to rows of the customer_card_item
 * layout for a list view. getView inflates a row once, caches its six TextViews in a ViewHolder
 * stored as the row's tag, and reads that holder back when the row is reused. Each TextView is
 * then filled from the map at that position using a fixed key. getCount treats a null list as
 * having no rows.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;

import java.util.List;
import java.util.Map;

/**
 * 银行账户信息显示页面Adapter
 */
public class CustomerProfitCardAdapter extends BaseAdapter {

    /**
     * Each map holds one account, read in getView by the keys bank_of_deposit_pro,
     * bank_of_deposit_city, bank_of_deposit, bank_branch, card_owner_name and card_no.
     */
    private List<Map<String, Object>> list;
    private Context context;

    public CustomerProfitCardAdapter(Context context,
                                     List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView for any position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable IDs, so the position serves as the ID.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) { // 创建视图
            viewHolder = new ViewHolder();
            // Inflating with a null parent drops the layout parameters of the row's root element;
            // the lint warning for that is suppressed above.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.customer_card_item, null);
            viewHolder.bank_of_deposit_pro = (TextView) convertView
                    .findViewById(R.id.bank_of_deposit_pro);// 开立银行省
            viewHolder.bank_of_deposit_city = (TextView) convertView
                    .findViewById(R.id.bank_of_deposit_city);// 开立银行市
            viewHolder.bank_of_deposit = (TextView) convertView
                    .findViewById(R.id.bank_of_deposit);
            viewHolder.bank_branch = (TextView) convertView
                    .findViewById(R.id.bank_branch);// 开户支行
            viewHolder.card_owner_name = (TextView) convertView
                    .findViewById(R.id.card_owner_name);// 银行账户名
            viewHolder.card_no = (TextView) convertView.findViewById(R.id.card_no);// 账号
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was first inflated, so the
            // findViewById lookups are not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.d("getView_position", "" + position);

        for (int i = 0; i < list.size(); i++) {
            // Concatenating with "" turns any value into its string form, so a missing key or a
            // null value shows as the text "null".
            viewHolder.bank_of_deposit_pro.setText(""
                    + list.get(position).get("bank_of_deposit_pro"));
            viewHolder.bank_of_deposit_city.setText(""
                    + list.get(position).get("bank_of_deposit_city"));
            viewHolder.bank_of_deposit.setText(""
                    + list.get(position).get("bank_of_deposit"));
            viewHolder.bank_branch.setText(""
                    + list.get(position).get("bank_branch"));
            viewHolder.card_owner_name.setText(""
                    + list.get(position).get("card_owner_name"));
            viewHolder.card_no.setText("" + list.get(position).get("card_no"));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView bank_of_deposit_pro, bank_of_deposit_city, card_no,
                bank_of_deposit, card_owner_name, bank_branch;
    }

}
