/*
 * Binds a list of LoanBillListBean loan bills to list rows. Each row shows an image fetched from
 * the server, the bill code, status, time, submitter and customer, plus an optional return reason.
 * Callers supply the list and an isNULL flag through the constructor or setDataList; setDataList
 * swaps both and asks the view to redraw. getView reuses recycled rows through a ViewHolder and
 * sets every visibility on each call, so no row keeps state from the bill it showed before.
 * Tapping the supplement view starts LoanApplicationActivity for a result from the hosting
 * Activity.
 */
package com.velroto.moa.wms.loan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.wms.loan.activity.LoanApplicationActivity;
import com.velroto.moa.wms.loan.bean.LoanBillListBean;

import java.util.List;

public class LoanBillAdapter extends BaseAdapter {
    Context context;
    List<LoanBillListBean> list = null;
    /**
     * When true, the zanwu view of the last row is shown; when false, no row shows it.
     */
    boolean isNULL = true;
    public LoanBillAdapter(Context context, List<LoanBillListBean> list, boolean isNULL) {
        super();
        this.context = context;
        this.list = list;
        this.isNULL = isNULL;
    }

    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and the list.get calls
        // below are not reached.
        return  list==null?0:list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so the same bill gets a different id when setDataList puts it
        // at another index.
        return position;
    }

    /**
     * Replaces the whole list rather than appending to it; notifyDataSetChanged makes the host
     * view call getCount and getView again.
     */
    public void setDataList(List<LoanBillListBean> list, boolean isNULL) {
        this.list = list;
        this.isNULL = isNULL;
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        // On a row's first use, the layout is inflated once and its child views are cached in a
        // ViewHolder stored as the tag, so later recycles skip findViewById.
        if (convertView == null) {
            View layout ;
            holder = new ViewHolder();
            // Because the root is null, the layout_* attributes of the item's root element are not
            // applied against the list.
            layout = LayoutInflater.from(context).inflate(R.layout.wms_item_loanbill, null);
            holder.IV_Icon = (ImageView) layout.findViewById(R.id.IV_Icon);
            holder.zanwu = (TextView)layout.findViewById(R.id.zanwu);
            holder.TV_BillNumber = (TextView) layout.findViewById(R.id.TV_BillNumber);
            holder.TV_Status = (TextView) layout.findViewById(R.id.TV_Status);
            holder.Item_Time = (TextView)layout.findViewById(R.id.Item_Time);
            holder.Item_CommitPeople = (TextView)layout.findViewById(R.id.Item_CommitPeople);
            holder.Item_LoanPeople = (TextView)layout.findViewById(R.id.Item_LoanPeople);
            holder.Item_QuitBillReason = (TextView)layout.findViewById(R.id.Item_QuitBillReason);
            holder.Point_SupplementSign = (TextView)layout.findViewById(R.id.Point_SupplementSign);
            holder.RL_SupplementSign = (RelativeLayout) layout.findViewById(R.id.RL_SupplementSign);
            holder.TV_SupplementSign = (TextView)layout.findViewById(R.id.TV_SupplementSign);
            holder.LL_QuitBill = (LinearLayout)layout.findViewById(R.id.Linear_QuitBill);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Both branches set zanwu explicitly because a recycled row may still be VISIBLE from an
        // earlier last row; with 5 bills and isNULL true, only position 4 shows it.
        if(isNULL){
        	if (position == list.size()-1) {
            	holder.zanwu.setVisibility(View.VISIBLE);
    		}else{
    			holder.zanwu.setVisibility(View.GONE);
    		}
        }else{
        	holder.zanwu.setVisibility(View.GONE);
        }
        
        Log.i("图片地址：",HttpUtil.SERVER_NAME + "wms/getImg.do?url=" + list.get(position).getAttachment_address());
        // The attachment address is appended raw after the getImg.do query key on the server base.
        String loadUri = HttpUtil.SERVER_NAME + "wms/getImg.do?url=" + list.get(position).getAttachment_address();
        MyImageLoaderManager.getInstance(context).loadDisplayImage(loadUri, holder.IV_Icon);
        holder.TV_BillNumber.setText(list.get(position).getBill_code());
        holder.TV_Status.setText(list.get(position).getBill_status_name());
        holder.Item_Time.setText(list.get(position).getCreate_timestamp());
        holder.Item_CommitPeople.setText(list.get(position).getCreate_user_name());
        holder.Item_LoanPeople.setText(list.get(position).getCustomer_name());
        String returnReason = list.get(position).getReturn_reason();

        // A null reason hides the block with INVISIBLE, which still reserves its space, so a row
        // is the same height whether or not it has a reason.
        if(returnReason != null){
            holder.LL_QuitBill.setVisibility(View.VISIBLE);
            holder.Item_QuitBillReason.setText(returnReason);
        } else{
            holder.LL_QuitBill.setVisibility(View.INVISIBLE);
        }

        // "0".equals is null-safe: only the exact string "0" hides the three supplement views, and
        // any other value, null included, shows them.
        if("0".equals(list.get(position).getIs_show_button_flag())){
            holder.Point_SupplementSign.setVisibility(View.GONE);
            holder.RL_SupplementSign.setVisibility(View.GONE);
            holder.TV_SupplementSign.setVisibility(View.GONE);
        } else{
            holder.Point_SupplementSign.setVisibility(View.VISIBLE);
            holder.RL_SupplementSign.setVisibility(View.VISIBLE);
            holder.TV_SupplementSign.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind so that it captures this call's position; a
        // recycled view therefore never opens the bill of the row it showed before.
        holder.TV_SupplementSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LoanApplicationActivity.class);
                intent.putExtra("type",3);
                // The head id arrives as a string and must parse as an int, or Integer.parseInt
                // throws NumberFormatException on the click. The context must also be an Activity
                // for the cast that follows, and the result comes back to that Activity's
                // onActivityResult with request code 800.
                intent.putExtra("wms_cre_credit_head_id", Integer.parseInt(list.get(position).getWms_cre_credit_head_id()));
                ((Activity)context).startActivityForResult(intent,800);
            }

        });
        return convertView;
    }

    /**
     * Caches one row's child views, found once at inflation and reused on every later bind.
     */
    public class ViewHolder{
        ImageView  IV_Icon;
        TextView zanwu,TV_BillNumber, TV_Status,Item_Time,Item_LoanPeople,Item_CommitPeople,Item_QuitBillReason,Point_SupplementSign,TV_SupplementSign;
        RelativeLayout RL_SupplementSign;
        LinearLayout LL_QuitBill;
    }
}
