/*
 * Base screen class that the app's activities extend: onCreate requests a no-title portrait
 * window, inflates the layout the subclass names, binds its views, and adds the activity to a
 * static list that onDestroy prunes and exitApp walks to finish every live screen. The
 * getResources override pins the font scale back to the default, so layouts ignore the system
 * text-size setting. Other members are shared UI helpers: dialogs that report a choice as an int
 * code through PopUpWindowCallBack.select, custom toasts, a single progress dialog, popup windows
 * delegated to CustomPopupwindow, header title setters, soft-keyboard hiding, and small formatting
 * and decimal-input helpers.
 */
package com.velroto.moa.util.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.puzzle.until.DensityUtil;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.bindview.BindViewM;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.CustomProgressDialog;
import com.velroto.moa.util.widget.WheelView;
import com.velroto.moa.util.widget.WheelView.OnWheelViewListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Activity基类：所有Activity继承此类
 */
@SuppressLint("WrongConstant")
public abstract class BaseActivity extends Activity{
    /**
     * 管理运行的Activity
     */
    private static List<Activity> activityList = new ArrayList<Activity>();


    /**
     * 判断是否动态获取权限的工具类
     */
    public static IRequestPermissions requestPermissions = RequestPermissions.getInstance();

    /**
     * 权限请求结果处理工具类
     */
    public static IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

    //进度对话框
    private CustomProgressDialog customProgressDialog = null;

    /**
     * Built once in onCreate and used by every popup wrapper below, so those wrappers must not run
     * before onCreate.
     */
    private CustomPopupwindow customPopupwindow;

    /**
     * 底部从屏幕中间弹出的PopUpWindow窗口
     */
    private PopupWindow pop = null;

    /**
     * 滑动窗口选择内容项索引
     */
    private int index = -1;

    /**
     * 滑动窗口选择内容文本
     */
    private String text = "";

    /**
     * Layout resource that onCreate inflates; it is set before BindViewM and findViewById run, so
     * those lookups see this layout's views.
     */
    protected abstract int getContentViewId();

    /**
     * Looked up in onCreate; it stays null when the subclass layout has no view with this id, so
     * subclasses should check it before use.
     */
    public TextView head_image = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏(这个属性必须在setContentview之前设置，不然会报错)
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d("activity_name", getClass().getName());

        // The window features above must be requested before this call, and view binding and
        // lookups below must come after it.
        setContentView(getContentViewId());
        // Registers this screen in the static list that exitApp walks; onDestroy removes it again.
        activityList.add(this);
        BindViewM.initBindView(this);
        head_image = (TextView) findViewById(R.id.head_image);
        // The pop field is still null here, so the helper receives null, and later assignments to
        // pop do not reach it.
        customPopupwindow = new CustomPopupwindow(this, pop, true);
        // Cached for onTouchEvent, which needs it to hide the soft keyboard.
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {

        // Calling getResources here re-applies the default font scale before the new configuration
        // reaches super.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // When the system font scale is not 1, setToDefaults resets the scale to 1 and the rebuilt
        // configuration is pushed into these Resources. For example, a system font scale of 1.3
        // still renders text at 1.0 in this activity.
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            int defaultDensity = getDefaultDisplayDensity();
            // The initial display density is used when reflection found one (a positive value);
            // otherwise the current density is kept, so a failed lookup returning -1 never reaches
            // the configuration.
            newConfig.densityDpi = defaultDensity > 0 ? defaultDensity : res.getConfiguration().densityDpi;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }

        return res;
    }

    public static int getDefaultDisplayDensity() {
        int density = -1;
        try {
            // Reaches hidden framework classes through reflection; any missing class or method,
            // access error or failed call lands in the catch block.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method windowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            windowManagerServiceMethod.setAccessible(true);

            // getWindowManagerService is static, so the receiver passed to invoke is ignored.
            Object windowManagerService = windowManagerServiceMethod.invoke(windowManagerGlobalClass);

            Method getInitialDisplayDensityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", new Class[]{int.class});
            getInitialDisplayDensityMethod.setAccessible(true);

            density = (Integer) getInitialDisplayDensityMethod.invoke(windowManagerService, Display.DEFAULT_DISPLAY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays -1 when any reflective step failed, which getResources treats as not available.
        return density;
    }

    /**
     * 返回按钮点击事件，关闭当前界面
     * 
     * @param v
     */
    public void back(View v) {
        this.finish();
    }

    // 将-1，值改称中文
    public String getApplylimit(String check, int checkType) {
        // Turns a limit value into display text: "-1" becomes the unlimited label, an empty string
        // stays empty, and any other value gets a unit appended, hours when checkType is 0 and
        // times otherwise. For example, ("24", 0) gives "24小时" and ("3", 1) gives "3次".
        if ("-1".equals(check)) {
            check = "无限制";
        } else if ("".equals(check)) {
            check = "";
        } else {
            if (checkType == 0) {
                check += "小时";
            } else {
                check += "次";
            }
        }
        return check;
    }

    // 两点一按钮弹出框
    public void setDialogTwoButton(String title, String context,
                                   final PopUpWindowCallBack pCallBack, String sureFont) {
        // Only the confirm button calls the callback, with 0; the back link and the cancel button
        // just dismiss.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        View layout = inflater.inflate(R.layout.dialog_two_button, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.dialog_two_title); // 弹出框的title
        TextView tv_back = (TextView) layout.findViewById(R.id.dialog_two_back);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_two_message); // 弹出框的内容
        Button bt_sure = (Button) layout.findViewById(R.id.dialog_two_button_sure); // 弹出框的确定按钮
        Button bt_cancel = (Button) layout .findViewById(R.id.dialog_two_button_cancel); // 弹出框的取消按钮
        // Padding is cleared and the width forced to full screen so the dialog spans the display
        // width.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        // A null title, message or button label keeps the text from the layout.
        if (title != null) {
            tv_title.setText(title);
        }

        // 返回键点击事件监听
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        if (context != null) {
            tv_notice.setText(context);
        }
        if (sureFont != null) {
            bt_sure.setText(sureFont);
        }
        // 确定按钮点击事件监听
        bt_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // pCallBack is used without a null check, so it must be non-null whenever this
                // button can be tapped.
                pCallBack.select(0);
                dialog.dismiss();
            }
        });
        // 取消按钮点击事件监听
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    public void showSelectDialog(List<String> items, int offset,
                                 final PopUpWindowCallBack pCallBack) {
        // Shows a wheel picker in a dialog and reports the chosen item's position in items when
        // the button is tapped.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        View layout = inflater.inflate(R.layout.wheel_view, null);
        WheelView wvEvent = (WheelView) layout.findViewById(R.id.wheel_view_wv);
        // One blank padding row sits above the items, so indexes coming from the wheel are one
        // higher than positions in items.
        wvEvent.setOffset(1);
        wvEvent.setItems(items);
        wvEvent.setSeletion(offset);
        // Seeds the shared index field from offset, clamped to the item range and shifted by the
        // padding row. For example, offset 3 with 5 items gives 4, and offset 9 with 5 items gives
        // 5; an empty list gives 1, so confirming reports 0.
        index = Math.max(0, Math.min(offset, items.size() - 1)) + 1;
        // 滑动窗口点击事件监听事件
        wvEvent.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("选中", "[Dialog]selectedIndex: " + selectedIndex
                        + ", item: " + item);
                // selectedIndex counts the padding row, which the confirm handler subtracts before
                // reporting.
                index = selectedIndex;
                text = item;
            }
        });

        Button bt_ok = (Button) layout.findViewById(R.id.wheel_view_button);
        // 确定按钮点击事件监听
        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The wheel has one padding row above the items (offset 1), so the stored index is
                // shifted down by one before it is reported. index starts at the initial selection
                // of this dialog, so confirming without scrolling reports that selection.
                pCallBack.select(index - 1);
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 弹出进度条
     *
     * @param message
     */
    public void setProgressDialog(String message) {
        // At most one progress dialog exists at a time; while one is held, a new call does nothing
        // and its message is not shown.
        if (customProgressDialog == null) {//波浪等待框不能重复创建，不能重复show
            customProgressDialog = new CustomProgressDialog(BaseActivity.this, message);
            customProgressDialog.show();
        }
    }

    /**
     * 关闭进度条
     */
    public void closeProgressDialog() {
        // The field is cleared only when the dialog was still showing, which lets the next
        // setProgressDialog create a fresh one.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }

    /**
     * 弹出居中消息框
     */
    public void showToast_Center(int resId, String text) {
        // Shows the image resource and text in a custom layout centred on the screen.
        View customLayout = getLayoutInflater().inflate(R.layout.customtoast_center, (ViewGroup) findViewById(R.id.Toast_ll));
        ImageView imageview = (ImageView) customLayout.findViewById(R.id.Toast_Iv);
        imageview.setImageResource(resId);
        TextView textview = (TextView) customLayout.findViewById(R.id.Toast_Tv);
        textview.setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(500);
        toast.setView(customLayout);
        toast.show();
    }

    /**
     * 弹出从屏幕底部的消息框
     *
     * @param
     */
    public void showToast_Bottom(CharSequence cs) {
        // Shows the text in a custom layout anchored to the bottom of the screen.
        Toast toast = new Toast(this);
        int width = CommonUtils.getScreenWidth(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Sizing the inner layout to the screen width makes the toast span the full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT);
        View view = inflater.inflate(R.layout.customtoast_bottom, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.Toast_ll);
        layout.setLayoutParams(params);
        TextView textView = (TextView)view.findViewById(R.id.toast_tv);
        textView.setText(cs);
        toast.setView(view);
        // The toast sits 100 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(500);
        toast.show();
    }

    @Override
    public void setTitle(int arg0) {
        // Writes into the header TextView from the screen layout instead of the window title; when
        // the layout has no head_title view nothing changes. super is not called, so the window
        // title stays as it was.
        TextView head_title = (TextView) findViewById(R.id.head_title);// 获取头部标题
        if (head_title != null) {
            head_title.setText(arg0);
        }
    }

    public void setTitle(String arg0) {
        TextView head_title = (TextView) findViewById(R.id.head_title);
        if (head_title != null) {
            head_title.setText(arg0);
        }
    }

    //----------------------------------隐藏键盘----------------------------

    private InputMethodManager imm = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the soft keyboard on the down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (this.getCurrentFocus() != null ) {

                if(this.getCurrentFocus().getWindowToken()!=null){

                    // Both null checks are needed because a screen may have no focused view, or
                    // the focused view may not be attached to a window yet.
                    imm.hideSoftInputFromWindow(this.getCurrentFocus() .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }

        }

        return super.onTouchEvent(event);
    }

    //------------------------------------------popupwindow---------------------------------------


    /**
     * 调用CustomPopupwindow自定义工具类实现PopupWindow
     *
     */
    public void setPopupWindow(List<String> list, View view, TextView tv, PopUpWindowCallBack callBack, String id) {
        // Thin wrappers: all arguments go unchanged to the CustomPopupwindow created in onCreate.
        customPopupwindow.setPopupWindow(list, view, tv, callBack, id);
    }

    public void setPopupWindowId(List<String> ids, List<String> names,View view, TextView tv, PopUpWindowCallBack callBack, String id) {
        customPopupwindow.setPopupWindowId(ids, names, view, tv, callBack, id);
    }

    /**
     * 下方向从屏幕中间弹出的PopUpWindow窗口
     * @param view
     * @param list
     * @param tv
     * @param callBack
     * @param tv_id
     */
    public void setPopUpWindowAtBottom(View view, List<String> list, TextView tv, PopUpWindowCallBack callBack, String tv_id) {
        // Dims the whole activity window to half opacity before the popup shows.
        backgroundAlpha(0.5f);//PopupWindow弹出时，背景变暗
        customPopupwindow.setPopUpWindowAtBottom(view, list, tv, callBack, tv_id);
    }


    /**
     * 右侧的PopUpWindow
     * @param list
     * @param view
     * @param callBack
     */
    public void setPopupWindowAtRight(List<String> list, View view, PopUpWindowCallBack callBack) {
        customPopupwindow.setPopupWindowAtRight(list, view, callBack);
    }

    /**
     * 设置窗口背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // The alpha applies to the entire activity window; 1 is fully opaque and 0 fully
        // transparent.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    @SuppressLint("SimpleDateFormat")
    public static String time_difference(String begintime,
                                         String endtime) {
        // Both strings must match the full date-time pattern; a parse failure is printed and
        // leaves that Date null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date end = null;
        Date begin = null;
        try {
            begin = sdf.parse(begintime);
            end = sdf.parse(endtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long diff = 0;
        // The difference stays 0 when either string failed to parse or when end is not after
        // begin.
        if (begin != null && end != null && end.getTime() > begin.getTime()) {
            diff = end.getTime() - begin.getTime();
        }
        // 计算相差分钟数

        long minutes = diff / (1000) / 60;

        // For example, 90061000 ms gives 1501 minutes: 1501 / 1440 = 1 day, (1501 / 60) % 24 = 1
        // hour and 1501 % 60 = 1 minute, returned as "1天1小时1分钟".
        int d = (int) (minutes / (24 * 60));// 天数

        int h = (int) ((minutes / 60) % 24);// 小时

        int m = (int) (minutes % 60);// 分钟

        // A result of zero days, hours and minutes is raised to one minute, so under a minute, a
        // failed parse or a reversed range all give "0天0小时1分钟"; whole days with no hours or
        // minutes are not changed.
        if (d == 0 && h % 24 == 0 && m % 60 == 0) {
            m = 1;
        }



        String duration = d + "天" + h % 24 + "小时" + m + "分钟";
        // Also prints the result to standard output.
        System.out.println(duration);
        return duration;
    }

    /**
     * Bottom sheet with three actions: fdbs_tj reports 1, fdbs_zc reports 2, and fdbs_qx only
     * dismisses.
     */
    public void setBottomDialogFolSumbit( final PopUpWindowCallBack pCallBack) {
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        View layout = inflater.inflate(R.layout.fol_dialog_bottom_sumbit, null);
        TextView fdbs_tj = (TextView) layout.findViewById(R.id.fdbs_tj);
        TextView fdbs_zc = (TextView) layout.findViewById(R.id.fdbs_zc);
        TextView fdbs_qx = (TextView) layout.findViewById(R.id.fdbs_qx);
        // 返回键点击事件监听
        fdbs_qx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // 确定按钮点击事件监听
        fdbs_tj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pCallBack.select(1);
                dialog.dismiss();
            }
        });

        // 取消按钮点击事件监听
        fdbs_zc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pCallBack.select(2);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
        // 设置dialog弹出框的显示位置
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        // Gravity BOTTOM pins the sheet to the lower edge; these attributes are applied after
        // show.
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);
    }

    // 两点两按钮弹出框
    public void setDialogTwoButton(String title, String context,
                                   final PopUpWindowCallBack pCallBack_confirm, final PopUpWindowCallBack pCallBack_cancel, String sureFont, String cancelFont) {

        // The back link only closes the dialog. The cancel button reports 0 through pCallBack_cancel.
        // Both callbacks are called without null checks. A null title, message or label keeps the
        // layout's own text.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        View layout = inflater.inflate(R.layout.dialog_two_button, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.dialog_two_title); // 弹出框的title
        TextView tv_back = (TextView) layout.findViewById(R.id.dialog_two_back);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_two_message); // 弹出框的内容
        Button bt_sure = (Button) layout.findViewById(R.id.dialog_two_button_sure); // 弹出框的确定按钮
        Button bt_cancel = (Button) layout .findViewById(R.id.dialog_two_button_cancel); // 弹出框的取消按钮
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        if (title != null) {
            tv_title.setText(title);
        }

        // 返回键点击事件监听
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        if (context != null) {
            tv_notice.setText(context);
        }
        if (sureFont != null) {
            bt_sure.setText(sureFont);
        }
        if (cancelFont != null) {
            bt_cancel.setText(cancelFont);
        }
        // 确定按钮点击事件监听
        bt_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both buttons pass 0, so the caller can only tell them apart by which callback
                // object fires.
                pCallBack_confirm.select(0);
                dialog.dismiss();
            }
        });
        // 取消按钮点击事件监听
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pCallBack_cancel.select(0);
                dialog.dismiss();
            }
        });
    }

    // 单按钮弹出框
    public void setDialogOneButton(String title, String context,
                                   final PopUpWindowCallBack pCallBack, String sureFont) {


        // Single-button dialog that cannot be closed by tapping outside; both the button and the
        // back key report 0 when a callback is given.
        final Dialog dialog = new Dialog(BaseActivity.this, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        View layout = inflater.inflate(R.layout.dialog_one_button, null);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_one_message); // 弹出框的内容
        Button bt_sure = (Button) layout.findViewById(R.id.dialog_one_button_sure); // 弹出框的确定按钮
        TextView tv_title = (TextView)layout.findViewById(R.id.dialog_one_title);
        // TextView shows a null value as empty text, so a null title leaves the title blank, and a
        // null sureFont leaves the button blank.
        tv_title.setText(title);
        // Placeholder message that stays visible only when context is null.
        tv_notice.setText("message");
        tv_notice.setTextSize(18);
        bt_sure.setText(sureFont);
        if (title != null) {
            tv_title.setText(title);
        }
        if (context != null) {
            tv_notice.setText(context);
        }
        // 确定按钮点击事件监听
        bt_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(pCallBack!=null){
                    pCallBack.select(0);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
                // Back is treated like the confirm button, so a caller cannot tell the two apart.
                if(keyCode==KeyEvent.KEYCODE_BACK)
                {
                    if(pCallBack!=null)
                    {
                        pCallBack.select(0);
                    }
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own key
                // handling still runs.
                return false;
            }
            });
        // Together with the back-key listener, this leaves the button or back as the only ways
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
    }

    public static void SucessDialog(Context context,String countQueue, final PopUpWindowCallBack pCallBack) {
        // Static, so code without a BaseActivity instance can call it; the context must be able to
        // show a dialog window, such as an Activity.
        final Dialog dialog = new Dialog(context, R.style.CustomerDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_one_button_notitle, null);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dobn_tv_tips); // 内容
        Button bt_sure = (Button) layout.findViewById(R.id.dobn_btn_sure); // 确定按钮
        // countQueue goes straight into the HTML markup, where it shows as the coloured number
        // inside the sentence.
        tv_notice.setText(Html.fromHtml("您的前方正有<font color='#FF8D01'>"+countQueue+"</font>个等待办理业务，请关注窗口信息，过号则会重排！"));
        bt_sure.setText("知道了");
        // 确定按钮点击事件监听
        bt_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(pCallBack!=null){
                    pCallBack.select(0);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
                if(keyCode== KeyEvent.KEYCODE_BACK)
                {
                    if(pCallBack!=null)
                    {
                        pCallBack.select(0);
                    }
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Leaves a 60dp margin in total: screen width minus 60dp converted to pixels.
        lp.width = CommonUtils.getScreenWidth(context)- DensityUtil.dip2px(context,60);// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
    }
    // 两点一按钮弹出框
    public static void showDialogTwoButtonNotipMP(Context _context, String context,
                                                    String blue, String gray, final PopUpWindowCallBack pCallBack) {
        // Two-button dialog: the blue button reports 0 and the gray button reports 1; outside taps
        // are ignored.
        final Dialog dialog = new Dialog(_context, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View layout = inflater.inflate(R.layout.dialog_two_button_notip, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_message); // 弹出框的内容
        Button btn_blue = (Button) layout.findViewById(R.id.dialog_two_button_blue); // 弹出框的确定按钮
        Button btn_gray = (Button) layout.findViewById(R.id.dialog_two_button_gray);
        btn_blue.setText(blue);
        btn_gray.setText(gray);
        tv_notice.setText(context);
        btn_blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog does not stack it on this one.
                dialog.dismiss();
                pCallBack.select(0);
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pCallBack.select(1);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    // 两点一按钮弹出框
    public static void showDialogTwoButtonNotip(Context _context, String context,
                                                   String blue, String gray, final PopUpWindowCallBack pCallBack) {
        // Same shape as the dialog above with a different layout; only the blue button calls back,
        // with 0.
        final Dialog dialog = new Dialog(_context, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View layout = inflater.inflate(R.layout.dialog_two_button_notip_hotline, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_message); // 弹出框的内容
        Button btn_blue = (Button) layout.findViewById(R.id.dialog_two_button_blue); // 弹出框的确定按钮
        Button btn_gray = (Button) layout.findViewById(R.id.dialog_two_button_gray);
        btn_blue.setText(blue);
        btn_gray.setText(gray);
        tv_notice.setText(context);
        btn_blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pCallBack.select(0);
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The gray button only dismisses; pCallBack is never called from it.
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    // 两点一按钮弹出框
    public static void showDialogTwoButtonNotipnew(Context _context, String context,
                                                String blue, String gray, final PopUpWindowCallBack pCallBack) {
        // The blue button reports 0; the gray button reports 2 only when its label equals the
        // literal "返回首页", otherwise it just dismisses.
        final Dialog dialog = new Dialog(_context, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View layout = inflater.inflate(R.layout.dialog_two_btn_notip_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_message); // 弹出框的内容
        Button btn_blue = (Button) layout.findViewById(R.id.dialog_two_button_blue); // 弹出框的确定按钮
        Button btn_gray = (Button) layout.findViewById(R.id.dialog_two_button_gray);
        btn_blue.setText(blue);
        btn_gray.setText(gray);
        tv_notice.setText(context);
        btn_blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pCallBack.select(0);
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The comparison is on the exact label text passed in, so a different label turns
                // this button into a plain close.
                if (gray.equals("返回首页")) {
                    pCallBack.select(2);
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    // 两点一按钮弹出框
    public static void showDialogTwoButtonNoTipOrange(Context _context, String context,
                                                      String blue, String gray, final PopUpWindowCallBack pCallBack) {

        // Same behaviour as showDialogTwoButtonNotipnew, with the message drawn in the font_orange
        // colour.
        final Dialog dialog = new Dialog(_context, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View layout = inflater.inflate(R.layout.dialog_two_btn_notip_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_message); // 弹出框的内容
        Button btn_blue = (Button) layout.findViewById(R.id.dialog_two_button_blue); // 弹出框的确定按钮
        Button btn_gray = (Button) layout.findViewById(R.id.dialog_two_button_gray);
        btn_blue.setText(blue);
        btn_gray.setText(gray);
        tv_notice.setText(context);
        tv_notice.setTextColor(_context.getResources().getColor(R.color.font_orange));//更改字体颜色
        btn_blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pCallBack.select(0);
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (gray.equals("返回首页")) {
                    pCallBack.select(2);
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    // 两点一按钮弹出框
    public static void showDialogTwoButtonNotipColor(Context _context, String context,
                                                String blue, String gray, final PopUpWindowCallBack pCallBack, int fontstart, int fontend) {


        // Like showDialogTwoButtonNotip, but one character range of the message is styled with
        // font_style; the gray button only dismisses.
        final Dialog dialog = new Dialog(_context, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View layout = inflater.inflate(R.layout.dialog_two_button_notip, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        TextView tv_notice = (TextView) layout.findViewById(R.id.dialog_message); // 弹出框的内容
        Button btn_blue = (Button) layout.findViewById(R.id.dialog_two_button_blue); // 弹出框的确定按钮
        Button btn_gray = (Button) layout.findViewById(R.id.dialog_two_button_gray);
        btn_blue.setText(blue);
        btn_gray.setText(gray);


        SpannableString msp = new SpannableString(context);
        // The range is [fontstart, fontend), and it must satisfy 0 ≤ fontstart ≤ fontend ≤ message
        // length, or setSpan throws. For example, message "共3项" with 1 and 2 styles only "3".
        msp.setSpan(new TextAppearanceSpan(_context, R.style.font_style), fontstart, fontend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SPANNABLE keeps the span object so the styled range is drawn.
        tv_notice.setText(msp, TextView.BufferType.SPANNABLE);
        btn_blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pCallBack.select(0);
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }


    /**
     * 清除所有推送角标
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so push badge counts are cleared whenever any of these screens
        // comes to the foreground.
        PushUtil.clearAllBadgeNumber(this);
    }

    /**
     * 销毁Activity集合中的所有Activity
     */
    public static void exitApp() {
        // finish only schedules destruction, so onDestroy does not remove entries while this loop
        // runs and the index walk sees every registered activity.
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i);
                activity.finish();
            }
        }
        // The process is killed right after the finish calls, so pending onDestroy callbacks may
        // never run.
        android.os.Process.killProcess(android.os.Process.myPid());//退出整个app
        System.exit(0);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Keeps the static list to screens that are still alive, so it does not hold destroyed
        // activities.
        activityList.remove(this);
    }


    /**
     * 同意动态获取权限
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result straight to the platform; this class adds no permission handling of
        // its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Joins the value under key id from each map with commas, for example maps holding "a" and "b"
     * give "a,b". The list must not be empty: the final substring would then have end index -1 and
     * throw.
     */
    public String getStringId(List<Map<String, Object>> list,String id)
    {
        String idr = "";
        for (int i = 0; i < list.size(); i++) {
            idr+=CommonUtils.getO(list.get(i),id)+",";
        }
        return idr.substring(0,idr.length()-1);
    }
    /**
     * 根据手机分辨率从dp转成px(像素)
     * @param dp
     * @return
     */
    public int dip2px(float dp) {
        // Goes through the getResources override above. For example, density 2.0 and 10.5dp give
        // 10.5 × 2.0 + 0.5 = 21.5, which truncates to 21 px; the 0.5 rounds to the nearest pixel.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Text watcher for decimal input that allows at most one digit after the point and removes a
     * leading point.
     */
    public TextWatcher etchangeListener1 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            // 以小数点开头时删除小数点；小数点后最多保留一位
            int posDot = temp.indexOf(".");
            // "." alone is cleared and ".5" becomes "5".
            if (posDot == 0) {
                if (temp.length() == 1) {
                    s.clear();
                } else
                    s.delete(0, 1);
            }
            // For "12.34", posDot is 2, 2 digits follow (more than 1), and the character at index
            // 4 is removed, giving "12.3".
            if (posDot > 0) {
                int startPosition = posDot + 2;
                if (temp.length() - posDot - 1 > 1) {
                    // Only one character is deleted per call; editing the Editable re-enters
                    // afterTextChanged, which trims again until the limit holds.
                    s.delete(startPosition, startPosition + 1);
                }
            }
        }


    };

    /**
     * Same rules as etchangeListener1, but allows two digits after the point.
     */
    public TextWatcher etchangeListener2 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            // 以小数点开头时删除小数点；小数点后最多保留两位
            int posDot = temp.indexOf(".");
            if (posDot == 0) {
                if (temp.length() == 1) {
                    s.clear();
                } else
                    s.delete(0, 1);
            }
            if (posDot > 0) {
                // For "1.234", posDot is 1, 3 digits follow (more than 2), and the character at
                // index 4 is removed, giving "1.23".
                int startPosition = posDot + 3;
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(startPosition, startPosition + 1);
                }
            }
        }


    };

}
