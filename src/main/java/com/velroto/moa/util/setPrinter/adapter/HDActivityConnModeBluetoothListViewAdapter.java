/*
 * Supplies the rows of an Android list of Bluetooth devices, where each row is a map of string
 * keys to values. getView inflates a row or reuses a recycled one, and keeps its child views in a
 * ViewHolder stored as the row's tag. It then picks an icon from "deviceType" and a title from
 * "mName", falling back to "mAddress". It shows the close button only when "isConnSate" is "1". A
 * tap on close reads the row position from the button's tag and hands it, with that row's map, to
 * the listener given to setClicklistener, so that listener must be set before any tap.
 */
package com.velroto.moa.util.setPrinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 蓝牙列表适配器
 */
public class HDActivityConnModeBluetoothListViewAdapter extends BaseAdapter{

    /**
     * Used only to obtain the LayoutInflater in getView; the no-argument constructor leaves it
     * null.
     */
    private Context context;

    /**
     * Holds the caller's own list object, since the constructor and setDataList assign the
     * reference directly.
     */
    private List<Map<String, Object>> list;

    /**
     * 无参构造器
     */
    public HDActivityConnModeBluetoothListViewAdapter(){}

    /**
     * 有参构造器
     * @param context
     * @param list
     */
    public HDActivityConnModeBluetoothListViewAdapter(Context context, List<Map<String, Object>> list){
        this.context = context;
        this.list = list;
    }

    /**
     * 点击事件
     */
    public interface ClickListenerInterface {
        /**
         * 关闭按钮点击事件
         * @param position
         */
        public void onCloseViewClick(int position, Map<String, Object> map);
    }
    /**
     * Called from every row's close button; stays null until setClicklistener runs.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * 返回数据数量
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * 返回对象
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Position must lie between 0 and getCount()-1, otherwise List.get throws.
        return list.get(position);
    }

    /**
     * 返回id
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same device gets a different id once rows before it
        // are added or removed.
        return position;
    }

    /**
     * 返回视图
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HDActivityConnModeBluetoothListViewAdapter.ViewHolder viewHolder = null;
        // Inflation, view lookup and listener setup happen only for new views; a recycled view
        // already carries its ViewHolder in its tag.
        if(convertView == null){
            viewHolder = new HDActivityConnModeBluetoothListViewAdapter.ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.hd_item_activity_conn_mode_bluetooth, null);

            viewHolder.imgIco = (ImageView)convertView.findViewById(R.id.hd_conn_mode_bluetooth_item_img);
            viewHolder.itemTitle = (TextView)convertView.findViewById(R.id.hd_conn_mode_bluetooth_item_title);
            viewHolder.itemClose = (TextView)convertView.findViewById(R.id.hd_conn_mode_bluetooth_item_close);

            //关闭按钮事件
            viewHolder.itemClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached once per inflated view, but that view is later
                    // reused for other rows, so the position is read from the tag at tap time
                    // rather than captured.
                    int pos = (Integer) v.getTag();
                    clickListenerInterface.onCloseViewClick(pos, list.get(pos));
                }
            });

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (HDActivityConnModeBluetoothListViewAdapter.ViewHolder)convertView.getTag();
        }
        // Runs for both new and recycled views, so a tap always reports the row currently shown,
        // not the row the view was first built for.
        viewHolder.itemClose.setTag(position);

        if(list.size() > 0){
            //BluetoothClass类的属性值
            if(CommonUtils.getO(list.get(position), "deviceType").equals("256")){ //电脑
                viewHolder.imgIco.setImageResource(R.drawable.bluetooth_type_bluetooth);
            }else if(CommonUtils.getO(list.get(position), "deviceType").equals("512")){ //手机
                viewHolder.imgIco.setImageResource(R.drawable.bluetooth_type_phone);
            }else if(CommonUtils.getO(list.get(position), "deviceType").equals("1536")){ //打印机
                viewHolder.imgIco.setImageResource(R.drawable.bluetooth_type_printer);
            }else{//其他
                viewHolder.imgIco.setImageResource(R.drawable.bluetooth_type_bluetooth);
            }
            //列表蓝牙名称
            if(CommonUtils.getO(list.get(position), "mName").isEmpty()){
                viewHolder.itemTitle.setText(CommonUtils.getO(list.get(position), "mAddress"));
            }else {
                viewHolder.itemTitle.setText(CommonUtils.getO(list.get(position), "mName"));
            }

            //关闭按钮
            if("1".equals(CommonUtils.getO(list.get(position), "isConnSate"))){
                viewHolder.itemClose.setVisibility(View.VISIBLE);
            }else{
                viewHolder.itemClose.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 点击事件
     * @param clickListenerInterface
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Replaces the backing list only; the list view redraws with it once the caller notifies the
     * adapter.
     */
    public void setDataList (List<Map<String, Object>> list){
        this.list = list;
    }

    /**
     * Caches a row's three child views so recycled rows skip repeated lookups.
     */
    class ViewHolder{
        public ImageView imgIco;
        public TextView itemTitle;
        public TextView itemClose; //关闭按钮
    }

}
