/*
 * Shows a list of maps in a separate inner Dialog that showDialog builds, not in this Dialog
 * instance itself. The constructor only stores the context and the list. showDialog inflates the
 * layout, binds the list to the ListView through the adapter, and makes the close text dismiss the
 * inner dialog. A dismiss listener can be given before or after showDialog, because it is kept in
 * a field and applied to the inner dialog either way.
 */
package com.velroto.moa.business.fol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.FinanceAboutProcessTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinanceAboutProcessDialog extends Dialog {
    private Dialog alertDialog;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * The constructor always replaces this empty list with the caller's list, which is passed to
     * the adapter as given.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Context mContext;
    private TextView tv_close;
    private ListView lv_history;
    FinanceAboutProcessTypeAdapter adapter = null;
    public FinanceAboutProcessDialog(Context context, List<Map<String, Object>> list) {
        super(context);
        // The context must be an Activity: a different Context fails this cast with
        // ClassCastException, and setOnDismissListener casts it again.
        this.mContext = (Activity) context;
        this.list = list;
    }

    public void showDialog() {
        // Each call builds a fresh inner dialog and overwrites the field, so later close clicks
        // and listeners reach only the newest one.
        alertDialog = new Dialog(mContext, R.style.dialog_corner);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_finance_about, null);
        tv_close = (TextView) v.findViewById(R.id.tv_close);
        lv_history = (ListView) v.findViewById(R.id.lv_history);
        adapter = new FinanceAboutProcessTypeAdapter(mContext, list);
        lv_history.setAdapter(adapter);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        Window window = alertDialog.getWindow();
        // 去除padding
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        /**宽度填满，高度自适应内容*/
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.setContentView(v);
        alertDialog.setCanceledOnTouchOutside(true);
        // This is null if setOnDismissListener has not been called yet, in which case the dialog
        // runs no dismiss callback.
        alertDialog.setOnDismissListener(dismissListener);
        alertDialog.show();
    }

    /**
     * Stores the listener for the shown dialog (set at once if already shown, else in showDialog),
     * then hides the soft keyboard when the activity window's decor view exists, and otherwise
     * dismisses this dialog.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(listener);
        }
        View view = ((Activity) mContext).getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            this.dismiss();
        }
    }
}
