/*
 * Shows one page of a shortcut-menu grid in a RecyclerView, where each page holds up to eight
 * entries taken from a shared list of maps. The caller picks the page through the constructor or
 * setData, and each adapter position is turned into an absolute list index by adding the page
 * offset. Binding reads each entry's count and icon keys for the badge and image. It also attaches
 * a click handler that opens a screen chosen by that absolute index, checking camera permission
 * first for two of the entries.
 */
package com.velroto.moa.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.activity.ContactActivity;
import com.velroto.moa.ioa.document.activity.AttendanceManagementActivity;
import com.velroto.moa.ioa.document.activity.MyDocumentActivity;
import com.velroto.moa.ioa.document.activity.WaitApprovalActivity;
import com.velroto.moa.ioa.task.activity.NewTaskInputActivity;
import com.velroto.moa.ioa.task.activity.NewTaskListActivity;
import com.velroto.moa.puzzle.activity.PuzzlePickerActivity;
import com.velroto.moa.queue.activity.LineUpQueueActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.wms.enroll.activity.EnrollNewActivity;
import com.velroto.moa.zxing.activity.CaptureActivity;

import java.util.List;
import java.util.Map;

public class QuickMenuAdapter extends RecyclerView.Adapter<QuickMenuAdapter.QuickMenuViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context context;
    private List<Map<String, Object>> menu_list;
    /**
     * Zero-based page number; page n covers list indexes n*8 through n*8+7.
     */
    private int mIndex;
    private int mPageSize = 8;
    /**
     * Shared permission helper used by the camera-gated entries in the click handler.
     */
    private IRequestPermissions requestPermissions = RequestPermissions.getInstance();

    public QuickMenuAdapter(Context context, List<Map<String, Object>> list, int index) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.menu_list = list;
        this.context = context;
        this.mIndex = index;
    }

    /**
     * Swaps in a new list and page together and redraws everything, so the item count and index
     * mapping below are worked out again for the new page.
     */
    public void setData(List<Map<String, Object>> list, int index) {
        this.menu_list = list;
        this.mIndex = index;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A full page of eight unless this is the last page, which gets the remainder; for
        // example, with 10 entries page 0 shows 8 and page 1 shows 10 - 8 = 2. mIndex is expected
        // to point at a page that starts inside the list.
        return (menu_list.size() > ((mIndex + 1) * mPageSize)) ? mPageSize : (menu_list.size() - (mIndex * mPageSize));
    }

    @Override
    public long getItemId(int position) {
        // Ids are absolute list indexes, so position 2 on page 1 gets id 2 + 1 * 8 = 10, keeping
        // ids distinct across pages.
        return position + mIndex * mPageSize;
    }

    @Override
    public QuickMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuickMenuViewHolder(mLayoutInflater.inflate(R.layout.item_quick_menu, null));
    }

    @Override
    public void onBindViewHolder(QuickMenuViewHolder holder, int position) {
        // Absolute index into menu_list; the click switch below keys on it, so the order of
        // entries in the list decides which screen each icon opens.
        final int pos = position + mIndex * mPageSize;
        // Read once per bind and captured by the click listener, so a tap uses the value stored
        // when this item was last bound.
        final String personnel_state = MySharedPreferences.getInstance(context).getPersonnelState();

        //未读消息数
        String wait_count = CommonUtils.getO(menu_list.get(pos), "count");
        //当未读消息为0或空，隐藏未读消息提示
        if (TextUtils.isEmpty(wait_count) || "0".equals(wait_count)) {
            holder.tv_wait_count.setVisibility(View.GONE);
        } else {
            holder.tv_wait_count.setVisibility(View.VISIBLE);
            //当未读消息数大于0小于99时
            int wait_count_num = Integer.valueOf(wait_count);
            // Counts 1 to 98 are shown as they are; 99 and above, or a negative value, show 99+,
            // so 120 displays as 99+.
            if (wait_count_num > 0 && wait_count_num < 99) {
                holder.tv_wait_count.setText("" + wait_count_num);
            } else {
                holder.tv_wait_count.setText("99+");
            }
        }
        //设置图标点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Cases 8 and 9 are reached only from the second page, since the first page covers
                // indexes 0 to 7. Entries 0 to 3, 6, 8 and 9 do nothing when the personnel state
                // is 7; entries 4, 5 and 7 do not check it.
                switch (pos) {
                    case 0: {
                        //审批
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, WaitApprovalActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 1: {
                        //文档
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, MyDocumentActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 2: {
//                      任务
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, NewTaskInputActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 3: {
                        //交办
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, NewTaskListActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 4: {
                        //扫一扫
                        //检查照相机权限
                        if (!requestPermissions.checkPermissionAllGranted(context, PermissionsUtils.BaseCamPermissions)) {
                            requestPermissions.requestPermissions((Activity) context, PermissionsUtils.BaseCamPermissions, PermissionsUtils.codeCam);
                            return;
                        }
                        // Started for a result with request code 100, so the hosting Activity gets
                        // the scan result back in onActivityResult.
                        intent.setClass(context, CaptureActivity.class);
                        ((Activity) context).startActivityForResult(intent, 100);
                    }
                    break;
                    case 5: {
                        intent.setClass(context, LineUpQueueActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                    case 6: {
                        //考勤
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, AttendanceManagementActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 7: {
                        intent.setClass(context, EnrollNewActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                    case 8: {
//                        	通讯录
                        if (!"7".equals(personnel_state)) {
                            intent.setClass(context, ContactActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case 9: {
                        //拼图
                        if (!"7".equals(personnel_state)) {
                            // Same request-then-return pattern as entry 4, here with the
                            // BaseCameraPermissions set and the codeCamera request code.
                            if (!requestPermissions.checkPermissionAllGranted(context, PermissionsUtils.BaseCameraPermissions)) {
                                requestPermissions.requestPermissions((Activity) context, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
                                return;
                            }
                            intent.setClass(context, PuzzlePickerActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        // The icon value is a drawable resource id stored as a string and parsed with
        // Integer.valueOf; an empty or 0 value skips setting the background.
        String picUrl = CommonUtils.getO(menu_list.get(pos), "icon");
        if (!TextUtils.isEmpty(picUrl) && !"0".equals(picUrl)) {
            holder.quickMenuImageView.setBackgroundResource(Integer.valueOf(picUrl));
        }

    }

    /**
     * Holds the icon and badge views, looked up once per inflated item so rebinding does not
     * search the layout again.
     */
    class QuickMenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView quickMenuImageView;
        private TextView tv_wait_count;

        public QuickMenuViewHolder(View itemView) {
            super(itemView);
            quickMenuImageView = (ImageView) itemView.findViewById(R.id.iv_quick_menu);
            tv_wait_count = (TextView) itemView.findViewById(R.id.tv_wait_count);
        }
    }

}
