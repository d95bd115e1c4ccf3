/*
 * Shows a full-width dialog holding a wheel picker, filled with the given strings, and a confirm
 * button. Each showSelectDialog call builds a new Dialog and presets the wheel to position. The
 * wheel's reported index is tracked in the shared index field. On the button click the dialog
 * passes index minus one to the callback and dismisses itself. Closing the dialog any other way
 * never calls the callback.
 */
package com.velroto.moa.wms.business1_9_0.dialog;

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

import java.util.List;

/**
 * 中间的滚轮弹出框
 */
public class CenterWheelViewDialog {
	Context context;
	/**
	 * Set from the preset position on each call and then updated by onSelected.
	 */
	private int index = -1;
	private String text = "";
	public CenterWheelViewDialog(Context context){
		this.context = context;
	}
	
	public void showSelectDialog(List<String> list,int position, final PopUpWindowCallBack callBack) {
		final Dialog dialog = new Dialog(context, R.style.dialog_corner);
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_view, null);
		WheelView select_wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
		select_wv.setOffset(1);
		select_wv.setItems(list);
		select_wv.setSeletion(position);
		// Stored one above position so that the click handler's index-1 gives position back.
		// Example: position 3 stores 4, and an untouched wheel reports 3.
		index = position + 1;
		select_wv
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						index = selectedIndex;
						text = item;
					}
				});
		Button button = (Button) view.findViewById(R.id.wheel_view_button); 
		button.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) {
				// The callback gets selectedIndex minus one. If the wheel never reported a
				// selection, this is the preset position.
				callBack.select(index-1);
				dialog.dismiss();

			} 
		});
	
		
		dialog.setContentView(view);
		
		// The window attributes are changed after show(). The width becomes MATCH_PARENT and the
		// height WRAP_CONTENT, and the decor padding is cleared so the content spans the full
		// width.
		dialog.show();
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

}
