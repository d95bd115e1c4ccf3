/*
 * Binds a list of SortModel rows to a ListView, each with name, department, short number, avatar
 * and an optional group header. Rows whose sortLetters is "@" are hotlines: they show a fixed icon
 * and, on click, offer to dial the entry's name. Every other row shows a sex-based icon, loads its
 * picture if it has one, and opens the contact detail screen on click. A header appears only on
 * the first row of each sortLetters group, found by scanning the list, so the list must be grouped
 * by letter.
 */
package com.velroto.moa.thirdLib.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.activity.ContactPeopleDetailActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.imageLoaderManager.SimpleImageLoadingCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;

import java.util.List;

/**
 * 简单适配器
 */
public class SortAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount, getView and getPositionForLetter read it directly; each
     * element also needs non-null sortLetters and personnel_sex.
     */
    private List<SortModel> list = null;
    private Context mContext;
    private String picture_url;
    private String sex = "";
    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    /**
     * Replaced on every getView call, so it always refers to the most recently built row, not to
     * any given position.
     */
    ViewHolder viewHolder = null;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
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
    public View getView(final int position, View view, ViewGroup arg2) {
        final SortModel sortModel = list.get(position);
        // A new row is inflated on each call and the view argument is not reused, so each returned
        // view has its own holder.
        viewHolder = new ViewHolder();
        View inflate = LayoutInflater.from(mContext).inflate(
                R.layout.item, null);
        viewHolder.tv_name = (TextView) inflate.findViewById(R.id.tv_person_name);
        viewHolder.tv_shortcode = (TextView) inflate.findViewById(R.id.tv_shortcode);
        viewHolder.tv_dept = (TextView) inflate.findViewById(R.id.tv_dept);
        viewHolder.tvLetter = (TextView) inflate.findViewById(R.id.catalog);
        viewHolder.iv_contact = (ImageView) inflate.findViewById(R.id.iv_contact);

        final String letterStart = list.get(position).getSortLetters();
        picture_url = sortModel.getPicture();
        sex = sortModel.getPersonnel_sex();

        if (letterStart.equals("@")) {
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.font_blue));
            viewHolder.tv_shortcode.setVisibility(View.GONE);
            viewHolder.tv_name.setText(list.get(position).getName());
            viewHolder.tv_dept.setText(list.get(position).getDept());
            viewHolder.iv_contact.setImageResource(R.drawable.moa);
        } else {
            viewHolder.tv_shortcode.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.font_black));
            viewHolder.tv_shortcode.setText(list.get(position).getContact_shortnumber());
            viewHolder.tv_name.setText(list.get(position).getName());
            viewHolder.tv_dept.setText(list.get(position).getDept());
            // Only "0" selects the boy icon; any other value, including the empty default, selects
            // the girl icon.
            if (sex.equals("0")) {
                viewHolder.iv_contact.setImageResource(R.drawable.sex_boy_icon);
            } else {
                viewHolder.iv_contact.setImageResource(R.drawable.sex_girl_icon);
            }
            if (!TextUtils.isEmpty(picture_url)) {
                // Local copies are taken because the fields sex, picture_url and viewHolder may be
                // overwritten by later getView calls before the load callback runs.
                final String rowSex = sex;
                final ImageView rowIcon = viewHolder.iv_contact;
                MyImageLoaderManager.getInstance(mContext).loadDisplayImage(picture_url, viewHolder.iv_contact, new SimpleImageLoadingCallBack() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // On failure the icon chosen from the captured sex is put back.
                        if (rowSex.equals("0")) {
                            rowIcon.setImageResource(R.drawable.sex_boy_icon);
                        } else {
                            rowIcon.setImageResource(R.drawable.sex_girl_icon);
                        }

                    }
                });
            }
        }
        //获取该分类首字母第一次出现的位置
        int section = getPositionForLetter(letterStart);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == section) {
            // e.g. sortLetters ?, ?, @, A, A: position 3 is where A first appears, so it shows the
            // header, while position 4 finds A at 3 and hides it.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // Groups "?" and "@" get fixed titles (frequent contacts and service hotline); the
            // rest show their letter.
            if (letterStart.equals("?")) {
                viewHolder.tvLetter.setText("常用联系人");
            } else if (letterStart.equals("@")) {
                viewHolder.tvLetter.setText("服务热线");
            } else {
                viewHolder.tvLetter.setText(sortModel.getSortLetters());
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.filter()) {
                    return;
                }
                if (list.get(position).getSortLetters().equals("@")) {
                    BaseActivity.showDialogTwoButtonNotip(
                            mContext,
                            sortModel.getName(),
                            "拨打", "取消",
                            new PopUpWindowCallBack() {

                                @Override
                                public void select(int position) {
                                    // Without call permission the request is started and this tap
                                    // ends, so the user must choose dial again after granting; the
                                    // cast needs the adapter to have been built with an Activity
                                    // context.
                                    if (!requestPermissions.checkPermissionAllGranted(mContext, PermissionsUtils.BaseCallPermissions)) {
                                        requestPermissions.requestPermissions((Activity) mContext, PermissionsUtils.BaseCallPermissions, PermissionsUtils.codeCall);
                                        return;
                                    }
                                    // The entry's name is used as the number to dial, so hotline
                                    // rows must carry a dialable string as their name.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sortModel.getName()));
                                    mContext.startActivity(intent);

                                }
                            });
                } else {

                    // The detail screen receives the row's group letter, id and picture URL as
                    // extras.
                    Intent intent = new Intent(mContext, ContactPeopleDetailActivity.class);
                    intent.putExtra("letter_start", list.get(position).getSortLetters());
                    intent.putExtra("personnel_id", list.get(position).getPersonnel_id());
                    intent.putExtra("image_mini_url", list.get(position).getPicture());
                    mContext.startActivity(intent);
                    // 打开联系人信息界面
                }

            }
        });
        return inflate;
    }

    final static class ViewHolder {
        TextView tvLetter;

        ImageView iv_contact;
        TextView tv_name;
        TextView tv_shortcode;
        TextView tv_dept;
    }


    /**
     * 获取该首字母在列表中第一次出现的位置，没有则返回-1
     */
    public int getPositionForLetter(String s) {
        // Linear scan from the top, so each call costs up to the list length and getView repeats
        // it for every row; -1 comes back only when no row has that letter.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().equals(s)) {
                return i;
            }
        }
        return -1;
    }

}
