/*
 * Shows a full-width choice dialog anchored to the bottom of the screen, with a title, a wheel
 * over a list of strings, and cancel and confirm buttons. Each call builds a fresh dialog and
 * resets the shared index field to the start selection. The wheel listener overwrites index as the
 * user scrolls, and the confirm handler converts it back to a list position for the caller's
 * onPosition.
 */
package com.velroto.moa.ioa.project.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.callback.DialogCallback;
import com.velroto.moa.util.widget.WheelView;

import java.util.List;

public class BottomChoiceDialog {

	private Context context;

	/**
	 * Set from the start selection on each call and then updated by the wheel's reports. It is
	 * shifted one above the list position; see the confirm handler.
	 */
	private int index = -1;

	public BottomChoiceDialog(Context context) {
		this.context = context;
	}

	public void showBottomChioceDialog(String tip,int i,List<String> list,final DialogCallback callBack) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
		View content = LayoutInflater.from(context).inflate(
				R.layout.ioa_dialog_bottom_slide_choice, null);
		TextView idbsc_cancel = (TextView) content
				.findViewById(R.id.idbsc_cancel);
		TextView idbsc_sure = (TextView) content.findViewById(R.id.idbsc_sure);
		TextView idbsc_title = (TextView) content
				.findViewById(R.id.idbsc_title);
		WheelView idbsc_wheelview = (WheelView) content
				.findViewById(R.id.idbsc_wheelView);
		
		// A negative start selection is clamped to the first item. For example, i = -1 gives j =
		// 0, so index starts at 1, and confirming without scrolling reports position 0.
		int j = i;
		if(i < 0) {
			j = 0;
		}

		idbsc_wheelview.setOffset(1);
		idbsc_wheelview.setItems(list);
		idbsc_wheelview.setSeletion(j);
		index = j + 1;
		idbsc_wheelview.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				index = selectedIndex;
			}
		});
		idbsc_title.setText(tip);
		idbsc_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		idbsc_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An index below 1 has no list position, so the dialog closes without calling
				// back.
				if(index>=1){
					callBack.onPosition(index-1);
				}
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true); // 外部点击取消

		dialog.setContentView(content);
		dialog.show();

		// The window is adjusted after show(): bottom gravity, zero decor padding and MATCH_PARENT
		// width let it span the bottom edge of the screen.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(params);
	}

}
