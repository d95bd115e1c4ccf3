/*
 * Shows a dialog that lists loan contracts and lets the user link the checked ones. On confirm,
 * send() collects every row whose "check" value is "1". It builds the joined contract numbers, the
 * comma-joined ids and the combined house lists into re_map. If nothing was chosen, it shows a
 * toast; otherwise it dismisses and posts message 541 carrying re_map to the caller's handler.
 * After the dialog is shown, a one-time layout listener caps its height at two-thirds of the
 * screen.
 */
package com.velroto.moa.ioa.mortgagePackSearch.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackageMakeProtocolAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MortgagePackMakeProtocolDialog {
	private Context mContext;
	private Dialog alertDialog;
	private LinearLayout ll_mpmp;
	private ListView nslv_mpmp;
	private Button dialog_mpmp_blue, dialog_mpmp_gray;
	/**
	 * Replaced by the caller's list in the constructor and shared with the adapter. send() reads
	 * each row's "check", "protocol_id_year_num", "ifc_cre_loan_protocol_info_id" and "houseList"
	 * from it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Handler handler;
	private MortgagePackageMakeProtocolAdapter adapter = null;
	private String nums = "";
	private List<Map<String, Object>> relist = new ArrayList<Map<String, Object>>(); // 合同下房间集合
	/**
	 * The same map instance is refilled by every send() and is the object posted to the caller. A
	 * caller that keeps it sees later selections overwrite its keys.
	 */
	private Map<String, Object> re_map = new HashMap<String, Object>();
	private Map<String, Object> check_map = new HashMap<String, Object>();
	/**
	 * Measured height of ll_mpmp, set in the layout listener.
	 */
	private int count = 0;

	public MortgagePackMakeProtocolDialog(Context context,
                                          List<Map<String, Object>> list, Handler handler) {
		// The cast throws ClassCastException unless the context is an Activity.
		mContext = (Activity) context;
		this.list = list;
		this.handler = handler;
	}

	public void showDialog() {
		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_mortage_pack_make_protocol, null);

		ll_mpmp = (LinearLayout) mView.findViewById(R.id.ll_mpmp);
		nslv_mpmp = (ListView) mView.findViewById(R.id.nslv_mpmp);
		dialog_mpmp_blue = (Button) mView.findViewById(R.id.dialog_mpmp_blue);
		dialog_mpmp_gray = (Button) mView.findViewById(R.id.dialog_mpmp_gray);

		adapter = new MortgagePackageMakeProtocolAdapter(mContext, list);
		nslv_mpmp.setAdapter(adapter);

		dialog_mpmp_blue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// send() must run first because the emptiness check reads the "nums" value it has
				// just rebuilt.
				send();
				// nums is empty when no row is checked. It is also empty when the only checked
				// row's number is empty, since the lone trailing separator is then cut.
				if("".equals(CommonUtils.getO(re_map, "nums"))){
					ToastUtils.getInstance(mContext).showShortToast("请选择要关联的合同");
				}else{
					alertDialog.dismiss();
					Message sg = Message.obtain();
					sg.what = 541;
					sg.obj = re_map;
					handler.sendMessage(sg);
				}
				
			}
		});

		dialog_mpmp_gray.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();

			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(mView);
		alertDialog.show();
		// 设置控件
		final Window win = alertDialog.getWindow();
		Display d = win.getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Screen height in pixels. It is read before layout and captured by the listener below.
		final int sum = d.getHeight();
		win.setAttributes(lp);
		// 获取自适应高度
		ViewTreeObserver vto = ll_mpmp.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint({ "NewApi", "CutPasteId" })
			@Override
			public void onGlobalLayout() {
				// Removed at once, so the height is adjusted only on the first layout pass.
				ll_mpmp.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				count = ll_mpmp.getHeight();
				// Integer division runs first. Example: sum 1000 gives 1000/3 = 333, times 2 =
				// 666, so a 700px list is capped at 666.
				if (count > sum / 3 * 2) {
					lp.height = sum / 3 * 2;
				} else {
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				}
				win.setAttributes(lp);
			}
		});

	}

	//获取合同编号和合同下房间信息
	@SuppressWarnings("unchecked")
	private Map<String, Object> send() {
		String ids = "";
		nums = "";
		// A fresh list each time, so houses from an earlier confirm are not carried over.
		relist = new ArrayList<Map<String, Object>>();

		// 循环 选中的合同信息
		for (int i = 0; i < list.size(); i++) {
			if ("1".equals(list.get(i).get("check"))) {
				// Each number gets a trailing "、" and each id a trailing ",". Example: two checked
				// rows give "N1、N2、" and "7,9,", and the last character is cut below.
				nums = nums + CommonUtils.getO(list.get(i), "protocol_id_year_num") + "、";
				ids = ids + CommonUtils.getO(list.get(i), "ifc_cre_loan_protocol_info_id") + ",";
				// Each checked row must hold a List under "houseList". A missing one makes addAll
				// fail with a NullPointerException.
				relist.addAll((List<Map<String, Object>>) list.get(i).get("houseList"));
			}
		}

		if (nums.length() > 0)
			nums = nums.substring(0, nums.length() - 1);

		if (ids.length() > 0)
			ids = ids.substring(0, ids.length() - 1);

		re_map.put("info_id", ids.trim());
		re_map.put("nums", nums.trim());
		re_map.put("hou_list", relist);

		return re_map;
	}
}
