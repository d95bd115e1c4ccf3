/*
 * Shows a bottom-anchored dialog that lists the given department entries through
 * DeptSelectAdapter. Tapping the confirm view passes that same list to the caller's callback and
 * then closes the dialog. Each showDialog call builds a new dialog and view, and the only state
 * kept between calls is the context stored at construction.
 */
package com.velroto.moa.ioa.joinbill.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.adapter.DeptSelectAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.ScreenCallbackImpl;

import java.util.List;
import java.util.Map;

public class SelectDeptDialog {
    private Context context;


    public SelectDeptDialog(Context context) {
        this.context = context;
    }

    /**
     * 部门选择
     */
    public void showDialog(final List<Map<String, Object>> deptCopyList, final ScreenCallbackImpl scb) {
        final Dialog alertDialog = new Dialog(context, R.style.dd);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent because the dialog becomes its container through
        // setContentView below.
        View view = inflater.inflate(R.layout.joinbill_dialog_select_receiving_dept, null);

        TextView jdsrd_sure = (TextView) view.findViewById(R.id.jdsrd_sure);
        ListView jdsrd_listview = (ListView) view.findViewById(R.id.jdsrd_listview);

        DeptSelectAdapter adapter = new DeptSelectAdapter(context, deptCopyList);
        jdsrd_listview.setAdapter(adapter);

        jdsrd_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The callback gets the same list instance that backs the adapter, not a copy.
                // Closing the dialog by touching outside it skips this listener, so the callback
                // does not fire.
                scb.oncallback(deptCopyList);
                alertDialog.dismiss();

            }
        });

        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setContentView(view);

        alertDialog.show();
        // The window is sized after show(). The decor padding is cleared so that MATCH_PARENT
        // fills the whole screen width, and the height is half the screen, for example 960 px on a
        // screen 1920 px tall.
        Window window = alertDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = CommonUtils.getScreenHeight(context) / 2;

        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);


    }
}
