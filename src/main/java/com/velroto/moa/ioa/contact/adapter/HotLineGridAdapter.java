/*
 * Shows hot lines in a grid, each cell built from a map with the keys hotLine_name,
 * hotLine_personName and hotLine_phone. A tap opens a confirm dialog showing the phone number;
 * pressing its dial button checks the call permission. Without the permission it asks for it
 * through the Activity and stops; with it, it starts a direct call to the number.
 */
package com.velroto.moa.ioa.contact.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;

import java.util.List;
import java.util.Map;

public class HotLineGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then returns 0, so getItem and getView are not reached.
     */
    private List<Map<String, Object>> hot_line_list;
    // 运行时权限工具类
    private IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    Holder holder = null;

    public HotLineGridAdapter(Context context, List<Map<String, Object>> hot_line_list) {
        this.context = context;
        this.hot_line_list = hot_line_list;
    }

    @Override
    public int getCount() {
        return hot_line_list == null ? 0 : hot_line_list.size();
    }

    @Override
    public Object getItem(int position) {
        return hot_line_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, so the holder is only a grouping of this call's
        // views.
        holder = new Holder();
        convertView = LayoutInflater.from(context)
                .inflate(R.layout.hot_line_gridview_item, null);

        holder.tv_hot_line_name = (TextView) convertView.findViewById(R.id.tv_hot_line_name);
        holder.tv_hot_line_telephone = (TextView) convertView.findViewById(R.id.tv_hot_line_telephone);
        // 如果人员姓名存在，在热线名称后显示
        String personName = CommonUtils.getO(hot_line_list.get(position), "hotLine_personName");
        if(TextUtils.isEmpty(personName)){
            holder.tv_hot_line_name.setText(CommonUtils.getO(hot_line_list.get(position), "hotLine_name"));
        } else {
            // For example, a name of "Desk" and a person of "Duty" display as "Desk(Duty)", with
            // no space before the parenthesis.
            holder.tv_hot_line_name.setText(CommonUtils.getO(hot_line_list.get(position), "hotLine_name") + "(" + personName + ")");
        }

        holder.tv_hot_line_telephone.setText(CommonUtils.getO(hot_line_list.get(position), "hotLine_phone"));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提示对话框，是否拨打电话
                BaseActivity.showDialogTwoButtonNotip(context, CommonUtils.getO(hot_line_list.get(position), "hotLine_phone"),
                        "拨打", "取消",
                        new PopUpWindowCallBack() {

                            @SuppressLint("MissingPermission")
                            @Override
                            public void select(int tag) {
                                if (!requestPermissions.checkPermissionAllGranted(context,
                                        PermissionsUtils.BaseCallPermissions)) {
                                    // 如果没有立即拨打电话的权限，请求立即拨打电话的权限
                                    requestPermissions.requestPermissions((Activity) context,
                                            PermissionsUtils.BaseCallPermissions, PermissionsUtils.codeCall);
                                    return;
                                }
                                // 进入到拨打电话的界面
                                Intent intent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + CommonUtils.getO(hot_line_list.get(position), "hotLine_phone")));
                                context.startActivity(intent);
                            }
                        });

            }
        });
        return convertView;
    }

    /**
     * Caches the two text views of the cell being built.
     */
    static class Holder {
        public TextView tv_hot_line_name;
        public TextView tv_hot_line_telephone;
    }
}
