/*
 * Binds a list of maps, one per mortgage package, to rows of item_mortgage_pack, showing a person
 * name, a cover image, a status badge, an address and an action label. The adapter holds the
 * caller's list by reference: setDataList swaps it and asks the list view to redraw, and getView
 * reads every field from the map at the row's position. getView reuses rows through a ViewHolder
 * kept in the row's tag. A row tap opens MortgagePackMakeActivity or MortgagePackInfoActivity,
 * chosen by the same crpmaking_result value that sets the badge.
 */
package com.velroto.moa.wms.loan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.wms.loan.activity.MortgagePackInfoActivity;
import com.velroto.moa.wms.loan.activity.MortgagePackMakeActivity;

import java.util.List;
import java.util.Map;

/*
 * 说明：抵押包列表适配器
 */
public class MortgagePackListAdapter extends BaseAdapter {

    /**
     * May be null: getCount then reports zero rows, so no row is bound from it.
     */
    List<Map<String, Object>> data = null;
    Context context;
    public static int height;

    public MortgagePackListAdapter(Context context,
            List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    // ListView 数据集合的方法，当有新增数据的时候，刷新适配器
    public void setDataList(List<Map<String, Object>> list) {
        // The list is kept as passed, so later changes the caller makes to it show up on the next
        // redraw.
        this.data = list;
        notifyDataSetChanged();
    }

    // 返回总的list集合元素数量
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    // 根据索引取得对象
    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    // 根据索引得到 I D
    @Override
    public long getItemId(int position) {

        // The position doubles as the ID, so an item's ID changes when rows before it are added or
        // removed.
        return position;
    }

    // 返回视图
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 声明ViewHolder对象
        ViewHolder holder = null;

        // A row view is inflated only when the list view has none to recycle; the holder stored in
        // its tag means findViewById runs once per row view, not once per bind.
        if (convertView == null) {
            holder = new ViewHolder();

            // 新建视图 并且初始化
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_mortgage_pack, null);

            holder.iv_mortgage_pack_name = (TextView) convertView
                    .findViewById(R.id.iv_mortgage_pack_name);
            holder.iv_mortgage_pack_Icon = (ImageView) convertView
                    .findViewById(R.id.iv_mortgage_pack_Icon);
            holder.tv_mortgage_pack_state = (TextView) convertView
                    .findViewById(R.id.tv_mortgage_pack_state);
            holder.iv_mortgage_pack_address = (TextView) convertView
                    .findViewById(R.id.iv_mortgage_pack_address);
            holder.iv_mortgage_pack_next = (TextView) convertView
                    .findViewById(R.id.iv_mortgage_pack_next);
            holder.ll_baseline = (LinearLayout) convertView
                    .findViewById(R.id.ll_baseline);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The baseline shows only under the last row, and only when there are fewer than 10 items.
        // With 4 items, position 3 shows it and positions 0 to 2 hide it; with 10 or more it is
        // hidden everywhere. Every branch sets the visibility, because a recycled row keeps
        // whatever an earlier bind left.
        if (data.size() < 10) {
            if (data.size() - 1 == position) {
                holder.ll_baseline.setVisibility(View.VISIBLE);
            } else {
                holder.ll_baseline.setVisibility(View.GONE);
            }
        } else {
            holder.ll_baseline.setVisibility(View.GONE);
        }

        holder.iv_mortgage_pack_name.setText(CommonUtils.getO(data
                .get(position), "cre_per_name"));

        // 获取IFC图片的路径
        String ifcImagePath = HttpUtil.getIFCImageUrlWithPath(CommonUtils.getO(data
                .get(position), "cover_add"), "2");
        // 加载图片
        MyImageLoaderManager.getInstance(context).loadDisplayImage(ifcImagePath,
                holder.iv_mortgage_pack_Icon, 1);
        // Kept final so the click listener below can read the value captured for this row.
        final String operation = CommonUtils.getO(data
                .get(position), "crpmaking_result");
        // "1" gives a blue pending badge and "2" a green done badge. Any other value sets neither,
        // so the badge keeps the text and background from the layout or from an earlier bind of
        // this row.
        if ("1".equals(operation)) {
            holder.tv_mortgage_pack_state.setText("待处理");
            holder.tv_mortgage_pack_state
                    .setBackgroundResource(R.drawable.corners_blue_3);
        } else if ("2".equals(operation)) {
            holder.tv_mortgage_pack_state.setText("已完成");
            holder.tv_mortgage_pack_state
                    .setBackgroundResource(R.drawable.corners_green_3);
        }

        holder.iv_mortgage_pack_address.setText(CommonUtils.getO(data
                .get(position), "house_address"));
        if ("1".equals(operation)) {
            holder.iv_mortgage_pack_next.setText("制作抵押包");
            holder.iv_mortgage_pack_next.setTextColor(context.getResources()
                    .getColor(R.color.font_blue));
        } else if ("2".equals(operation)) {
            holder.iv_mortgage_pack_next.setText("查看详情");
            holder.iv_mortgage_pack_next.setTextColor(context.getResources()
                    .getColor(R.color.font_black));
        }

        // A new listener is attached on each bind, replacing the old one, so a recycled row opens
        // the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both target screens get the package identifier under the same key.
                intent.putExtra("crp_unique_identifier", CommonUtils.getO(data
                        .get(position), "crp_unique_identifier"));
                if ("1".equals(operation)) {
                    intent.putExtra("isback", "");
                    intent.setClass(context, MortgagePackMakeActivity.class);
                } else if ("2".equals(operation)) {
                    intent.setClass(context, MortgagePackInfoActivity.class);
                }
                // The component stays null when operation is neither "1" nor "2", and then a tap
                // does nothing.
                if (intent.getComponent() != null) {
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one row so getView can rebind them without looking them up again.
     */
    static class ViewHolder {

        /* 人名 */
        public TextView iv_mortgage_pack_name;
        /* 拍照图片 */
        public ImageView iv_mortgage_pack_Icon;
        /* 状态 */
        public TextView tv_mortgage_pack_state;
        /* 地址 */
        public TextView iv_mortgage_pack_address;
        /**
         * Action label: its text and colour follow the same operation value as the badge.
         */
        public TextView iv_mortgage_pack_next;
        /**
         * Footer line whose visibility getView sets on every bind.
         */
        public LinearLayout ll_baseline;

    }
}
