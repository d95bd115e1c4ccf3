/*
 * Runs a two-button approval dialog whose confirm button sends the typed text to a caller-supplied
 * Handler. type 0 makes the text optional and shows an e-signature tip picked by is_sign. type 1
 * hides the tip and refuses an empty text. On confirm, a Message with obj set to the text and what
 * set to 1000 (type 0) or 999 (type 1) is posted to the Handler, and then the dialog closes. The
 * gray button only closes it.
 */
package com.velroto.moa.business.fol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;

public class FinanceApprovalDialog
{
	private String title="";
	/**
	 * Only 0 and 1 are handled. Any other value sets no hint, and the confirm button then does
	 * nothing and leaves the dialog open.
	 */
	private int type=0;
	private String reason="";		// 输入的的内容
	/**
	 * Only "1" and "0" choose a tip text and colour. Any other value leaves the tip view showing
	 * whatever the layout gives it.
	 */
	private String is_sign="";		// 审批专用
	private Dialog alertDialog;

	private Button dialog_two_button_blue;
	private Button dialog_two_button_gray;

	private TextView tv_reason_title;
	private TextView tv_reason_star;
	private TextView tv_is_sign_tip;
	private EditText et_overtime_reason;
	private Handler re_handler;
	private Context mContext;

	public FinanceApprovalDialog(Context context, int type, String title, String is_sign, Handler re_handler)
	{
		this.mContext = (Activity) context;
		this.type=type;
		this.title=title;
		this.is_sign=is_sign;
		this.re_handler=re_handler;
	}

	public void showDialog()
	{
		// A new Dialog is built on every call, so showing twice creates two separate windows that
		// share this object's fields.
		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_finance_approval, null);
		Window window = alertDialog.getWindow();

		// 去除padding
		window.getDecorView().setPadding(0,0,0,0);
		WindowManager.LayoutParams lp = window.getAttributes();
		/**宽度填满，高度自适应内容*/
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		//这里把属性设置弹窗的lp 中
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		tv_reason_title = (TextView) v.findViewById(R.id.tv_reason_title);
		tv_reason_star = (TextView) v.findViewById(R.id.tv_reason_star);
		et_overtime_reason = (EditText) v.findViewById(R.id.et_overtime_reason);
		tv_is_sign_tip = (TextView) v.findViewById(R.id.tv_is_sign_tip);

		dialog_two_button_blue = (Button) v.findViewById(R.id.dialog_two_button_blue);
		dialog_two_button_gray = (Button) v.findViewById(R.id.dialog_two_button_gray);

		tv_reason_title.setText(title);
		if(type==0)		// 通过
		{
			et_overtime_reason.setHint("请输入审批意见");
			tv_reason_star.setVisibility(View.GONE);
			tv_is_sign_tip.setVisibility(View.VISIBLE);
			if("1".equals(this.is_sign))
			{
				tv_is_sign_tip.setText("您已设置电子签名；单据打印时将使用该签名");
				tv_is_sign_tip.setTextColor(mContext.getResources().getColor(R.color.font_green));
			}
			else if("0".equals(this.is_sign))
			{
				tv_is_sign_tip.setText("暂未设置电子签名，请联系IT部门设置");
				tv_is_sign_tip.setTextColor(mContext.getResources().getColor(R.color.font_red));
			}
		}
		else if(type==1)		// 驳回
		{
			tv_is_sign_tip.setVisibility(View.GONE);
			et_overtime_reason.setHint("请输入驳回原因");
			tv_reason_star.setVisibility(View.VISIBLE);
		}

		dialog_two_button_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Appending "" turns the Editable into a String. Spaces-only input is therefore
				// not empty and passes the check below.
				reason = et_overtime_reason.getText() + "";
				if(type==0)		// 通过
				{
					Message message = new Message();
					message.obj = reason;
					message.what = 1000;
					// sendMessage queues the message on the Handler's Looper, so the caller
					// handles it after this click returns.
					re_handler.sendMessage(message);
					alertDialog.dismiss();
				}
				else if(type==1)		// 驳回
				{
					// An empty reason in reject mode shows a toast and keeps the dialog open so
					// the user can type one.
					if("".equals(reason))
					{
						Toast.makeText(mContext, "请输入拒件原因", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Message message = new Message();
						message.obj = reason;
						message.what = 999;
						re_handler.sendMessage(message);
						alertDialog.dismiss();
					}
				}
			}
		});

		dialog_two_button_gray.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// Touching outside is disabled, so only the two buttons or the back key close the dialog.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(v);
		alertDialog.show();
	}
}
