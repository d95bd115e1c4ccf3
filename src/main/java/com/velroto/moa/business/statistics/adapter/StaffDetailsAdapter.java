/*
 * Binds one detail row per map into bus_statistics_item_medetails. It sets customer, amounts,
 * product, term, dates and a labelled bill code. An overdue marker takes one of three visibility
 * states from is_overdate. The constructor gives the list and context to RewriteAdapter and also
 * keeps its own references, which getView reads. Rows are reused through a ViewHolder stored as
 * the view's tag, so lookups happen once per inflated row.
 */
package com.velroto.moa.business.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.RewriteAdapter;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 统计支撑
 * 员工业绩详情
 */
public class StaffDetailsAdapter extends RewriteAdapter{

    /**
     * The same list is passed to the superclass. getView indexes this field by position.
     */
    private List<Map<String, Object>> list;
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;

    public StaffDetailsAdapter(Context context,
                                      List<Map<String, Object>> list) {
        super( context, list);
        this.list = list;
        this.context = context;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        StaffDetailsAdapter.ViewHolder holder ;

        // A new row is inflated and its nine views found once, then the holder is tagged. A reused
        // row returns its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bus_statistics_item_medetails, null);
            holder.tv_Customername = (TextView) convertView.findViewById(R.id.tv_Customername);
            holder.tv_Signingamount =(TextView) convertView.findViewById(R.id.tv_Signingamount);
            holder.tv_Productname =(TextView) convertView.findViewById(R.id.tv_Productname);
            holder.tv_Redemptionamount =(TextView) convertView.findViewById(R.id.tv_Redemptionamount);
            holder.tv_productmonths =(TextView) convertView.findViewById(R.id.tv_productmonths);
            holder.tv_Calldate =(TextView) convertView.findViewById(R.id.tv_Calldate);

            holder.tv_Documentnumber =(TextView) convertView.findViewById(R.id.tv_Documentnumber);
            holder.tv_Signingdate =(TextView) convertView.findViewById(R.id.tv_Signingdate);

            holder.im_overdue =(TextView) convertView.findViewById(R.id.im_overdue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
//cus_name 客户名称 bill_code 单据编号
//product_name 签约产品 date_of_payment 打款日期
//product_account_fmt 签约金额
//redeem_amount_fmt 赎回金额
//product_deadline 产品期限 --》产品月限
//redeem_date 赎回日期
        holder.tv_Customername.setText(CommonUtils.getO(list.get(position),
                "cus_name"));

        // Every text view is rewritten on each call, so a reused row never shows values from its
        // earlier position.
        holder.tv_Signingamount.setText(CommonUtils.getO(list.get(position),
                "product_account_fmt"));
        holder.tv_Productname.setText(CommonUtils.getO(list.get(position),
                "product_name"));

        holder.tv_Redemptionamount.setText(CommonUtils.getO(list.get(position),
                "redeem_amount_fmt"));
        holder.tv_productmonths.setText(CommonUtils.getO(list.get(position),
                "product_deadline"));

        holder.tv_Calldate.setText(CommonUtils.getO(list.get(position),
                "redeem_date"));
        // A fixed label and a tab are put in front of the bill code, so one view shows both. For
        // example, code "X1" is shown as the label followed by "\tX1".
        holder.tv_Documentnumber.setText("单据编号\t" + CommonUtils.getO(list.get(position),
                "bill_code"));
        holder.tv_Signingdate.setText(CommonUtils
                .getO(list.get(position), "date_of_payment"));
        // Three outcomes. "0" hides the marker but keeps its space (INVISIBLE), "1" shows it, and
        // any other value, including an empty one, removes it from the layout (GONE). All branches
        // set visibility, so a reused row never keeps an earlier state.
        String is_overdate=CommonUtils.getO(list.get(position), "is_overdate");
        if("0".equals(is_overdate)){
            holder.im_overdue.setVisibility(View.INVISIBLE);
        }else if("1".equals(is_overdate)){
            holder.im_overdue.setVisibility(View.VISIBLE);
        }else{
            holder.im_overdue.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Static holder for one row's nine views, stored as the row's tag for reuse.
     */
    public static class ViewHolder {

        public TextView tv_Customername;
        public TextView tv_Signingamount;
        public TextView tv_Productname;
        public TextView tv_Redemptionamount;
        public TextView tv_productmonths;
        public TextView tv_Calldate;
        public TextView tv_Documentnumber;
        public TextView tv_Signingdate;
        public TextView im_overdue;

    }

}
