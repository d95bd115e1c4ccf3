/*
 * Shows image thumbnails in a grid of square cells, each a third of the screen width. Unless edit
 * is 1, it adds one extra cell at the end that shows only the add icon. Each image comes from a
 * local file path when the map has one, and otherwise from a URL built from pic_address. A badge
 * marks the entry whose is_cover is "1". setData replaces the list together with the refresh flag
 * and the edit mode, then redraws.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinanceGridImageAdapter extends BaseAdapter {
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private LayoutInflater mInflater;
    private ViewHolder holder;
    private int width = 0;
    private Context context;
    /**
     * When false, getView skips loading images, so recycled cells keep whatever picture they
     * already show.
     */
    private boolean is_refresh = true;
    /**
     * A value of 1 hides the trailing add cell; any other value shows it.
     */
    private int edit = 0;  // 0  1  编辑 查看

    public FinanceGridImageAdapter(Context context, List<Map<String, Object>> list, int edit) {
        this.context = context;
        this.is_refresh = true;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        // This is the cell side in pixels; for example, a 1080-pixel-wide screen gives 360.
        width = CommonUtils.getScreenWidth(context) / 3;
        this.edit = edit;
    }

    public void setData(List<Map<String, Object>> list, boolean is_refresh, int edit) {
        this.list = list;
        this.is_refresh = is_refresh;
        this.edit = edit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In mode 1 there is no add cell. Otherwise one extra position, index list.size(), is
        // reserved for it, so three images give four cells.
        if (edit == 1) {
            return list.size();
        }
        return list.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike the list adapters here, recycled views are reused, so every branch below must set
        // each child's visibility explicitly.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_grid_image, null);
            holder.mImg = (ImageView) convertView.findViewById(R.id.imageview_photo);
            holder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
            holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The existing layout params are changed in place to make the cell a width-by-width
        // square.
        ViewGroup.LayoutParams para = holder.rl_image.getLayoutParams();
        para.width = width;
        para.height = width;

        // The position just past the last image is the add cell, so its image and badge are
        // hidden.
        if (position == list.size()) {
            holder.iv_add.setVisibility(View.VISIBLE);
            holder.mImg.setVisibility(View.GONE);
            holder.tv_top.setVisibility(View.GONE);
        } else {
            holder.iv_add.setVisibility(View.GONE);
            holder.mImg.setVisibility(View.VISIBLE);
            if (is_refresh) {
                String path = CommonUtils.getO(list.get(position), "file_address");// 路径
                if (!TextUtils.isEmpty(path)) {
                    path = "file://" + path;
                    MyImageLoaderManager.getInstance(context).loadDisplayImage(path, holder.mImg);
                } else {
                    String url = HttpUtil.getFOLImageUrlWithPath(CommonUtils.getO(list.get(position), "pic_address"), "1");
                    MyImageLoaderManager.getInstance(context).loadDisplayImage(url, holder.mImg);
                }
            }
            // An is_cover value of "1" shows the top badge on that image; every other image hides
            // it.
            if (CommonUtils.getO(list.get(position), "is_cover").equals("1")) {
                holder.tv_top.setVisibility(View.VISIBLE);
            } else {
                holder.tv_top.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView mImg;
        public RelativeLayout rl_image;
        public ImageView iv_add;
        public TextView tv_top;
    }
}
