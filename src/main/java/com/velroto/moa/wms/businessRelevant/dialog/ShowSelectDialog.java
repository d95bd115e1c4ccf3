/*
 * Shows a full-width wheel picker over a list of strings and reports the chosen position through
 * callBack.select when the button is pressed. index holds the wheel position, which is one higher
 * than the list position because of the offset row. It is seeded from defaut, so confirming
 * without scrolling returns defaut.
 */
package com.velroto.moa.wms.businessRelevant.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velroto.moa.R;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectDialog {
	private Context mContext;
	private PopUpWindowCallBack callBack;
	private List<String> list = new ArrayList<>();
	/**
	 * Holds -1 only until showDialog sets it to defaut + 1.
	 */
	private int index = -1;
	private String text = "";
	private int defaut;
	public ShowSelectDialog(Context context,List<String> list,int defaut,PopUpWindowCallBack callBack) {
		this.mContext = (Activity) context;
		this.list = list;
		this.defaut = defaut;
		this.callBack = callBack;
	}
	public void showDialog(){
		final Dialog dialog = new Dialog(mContext, R.style.dialog_corner);
		View view = LayoutInflater.from(mContext).inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(list);
		wv.setSeletion(defaut);
		// With defaut 2, index becomes 3, so an untouched wheel reports select(2). A later
		// onSelected replaces index with the wheel's own position.
		index = defaut + 1;
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				index = selectedIndex;
				text = item;
			}
		});
		Button button = (Button) view.findViewById(R.id.wheel_view_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the wheel index includes the offset row
				callBack.select(index-1);
				dialog.dismiss();
			}
		});
		
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp); 
		dialog.setContentView(view);
		dialog.show();
	}
}
