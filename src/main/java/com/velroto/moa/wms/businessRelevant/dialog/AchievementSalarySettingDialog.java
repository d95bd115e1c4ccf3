/*
 * Shows a full-width dialog for editing one staff member's salary figures and writes the edited
 * values back into the caller's map. The constructor only stores the map, the rule type and the
 * callback. showDialog builds the visible window, fills each input from the map, and wires the
 * clear icons and the save button. On save the map is updated in place and handed to
 * callBack.onSuccess before the window closes, so the caller sees the new values through both the
 * callback and its own reference. An entry whose value is "--" is shown as plain text instead of
 * an input and is left unchanged on save.
 */
package com.velroto.moa.wms.businessRelevant.dialog;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.wms.businessRelevant.util.CustomTextWatcher;
import com.velroto.moa.wms.loan.handPassword.MainDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * showDialog builds and shows a separate Dialog, alertDialog. This instance gets no content view
 * here, so the window appears only through showDialog.
 */
public class AchievementSalarySettingDialog extends Dialog{
	private Context mContext;
	private HttpCallbackImpl callBack;
	private Dialog alertDialog;
	/**
	 * The constructor replaces this map with its argument, so the save handler's edits change the
	 * caller's map object itself.
	 */
	private Map<String, Object> map_sign = new HashMap<String, Object>();
	
	private TextView tv_staff_name,tv_basic_salary,tv_manager_salary,tv_manager_salary_right,
		tv_good_salary,tv_perfect_salary;
	
	private RelativeLayout ll_basic_salary,ll_manager_salary,ll_good_salary,ll_perfect_salary;
	private LinearLayout ll_base_rule_type;
	
	private EditText ed_basic_salary,ed_manager_salary,ed_good_salary,ed_perfect_salary;
	
	private ImageView finish1,finish2,finish3,finish4;
	
	private Button btn_save;
	/**
	 * Compared with "0" when laying out the rows and with "1" when saving, so it decides whether
	 * the two team bonus rows are used.
	 */
	private String base_rule_type;

	public AchievementSalarySettingDialog(Context context, Map<String, Object> map_sign,String base_rule_type,HttpCallbackImpl callBack) {
		super(context);
		// The cast makes construction throw ClassCastException unless context is an Activity.
		// setOnDismissListener depends on this when it casts mContext again.
		this.mContext = (Activity) context;
		this.map_sign = map_sign;
		this.base_rule_type = base_rule_type;
		this.callBack = callBack;
	}
	/**
	 * Each call inflates a fresh layout and replaces alertDialog and every view field.
	 */
	public void showDialog(){
		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_salary_setting, null);
		tv_staff_name = (TextView) view.findViewById(R.id.tv_staff_name);
		ll_basic_salary = (RelativeLayout) view.findViewById(R.id.ll_basic_salary);
		ed_basic_salary = (EditText) view.findViewById(R.id.ed_basic_salary);
		tv_basic_salary = (TextView) view.findViewById(R.id.tv_basic_salary);
		finish1 = (ImageView) view.findViewById(R.id.finish1);
		tv_manager_salary = (TextView) view.findViewById(R.id.tv_manager_salary);
		ll_manager_salary = (RelativeLayout) view.findViewById(R.id.ll_manager_salary);
		ed_manager_salary = (EditText) view.findViewById(R.id.ed_manager_salary);
		tv_manager_salary_right = (TextView) view.findViewById(R.id.tv_manager_salary_right);
		finish2 = (ImageView) view.findViewById(R.id.finish2);
		ll_base_rule_type = (LinearLayout) view.findViewById(R.id.ll_base_rule_type);
		ll_good_salary = (RelativeLayout) view.findViewById(R.id.ll_good_salary);
		ed_good_salary = (EditText) view.findViewById(R.id.ed_good_salary);
		tv_good_salary = (TextView) view.findViewById(R.id.tv_good_salary);
		finish3 = (ImageView) view.findViewById(R.id.finish3);
		ll_perfect_salary = (RelativeLayout) view.findViewById(R.id.ll_perfect_salary);
		ed_perfect_salary = (EditText) view.findViewById(R.id.ed_perfect_salary);
		tv_perfect_salary = (TextView) view.findViewById(R.id.tv_perfect_salary);
		finish4 = (ImageView) view.findViewById(R.id.finish4);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		
		// Each of the four inputs gets its own CustomTextWatcher. Its focus listener shows its
		// clear icon (finish1 to finish4) only while that input has focus.
		ed_basic_salary.addTextChangedListener(new CustomTextWatcher(ed_basic_salary));
		ed_basic_salary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					finish1.setVisibility(View.VISIBLE);
				}else{
					finish1.setVisibility(View.GONE);
				}
			}
		});
		ed_manager_salary.addTextChangedListener(new CustomTextWatcher(ed_manager_salary));
		ed_manager_salary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					finish2.setVisibility(View.VISIBLE);
				}else{
					finish2.setVisibility(View.GONE);
				}
			}
		});
		ed_good_salary.addTextChangedListener(new CustomTextWatcher(ed_good_salary));
		ed_good_salary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					finish3.setVisibility(View.VISIBLE);
				}else{
					finish3.setVisibility(View.GONE);
				}
			}
		});
		ed_perfect_salary.addTextChangedListener(new CustomTextWatcher(ed_perfect_salary));
		ed_perfect_salary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					finish4.setVisibility(View.VISIBLE);
				}else{
					finish4.setVisibility(View.GONE);
				}
			}
		});
		String salesman_postName = CommonUtils.getO(map_sign, "salesman_postName");
		String salesman_name = CommonUtils.getO(map_sign, "salesman_name");
		String salesman_shortCode = CommonUtils.getO(map_sign, "salesman_shortCode");
		// The post name, a space, then the name and short code joined with no separator: post "P",
		// name "N" and code "C" give "P NC".
		tv_staff_name.setText(salesman_postName+" "+salesman_name+salesman_shortCode);
		// "--" marks a figure that cannot be edited here. The input row is hidden and the text
		// view shown instead, and the input stays empty, which the save handler relies on.
		if("--".equals(CommonUtils.getO(map_sign,"base_salary"))){
			ll_basic_salary.setVisibility(View.GONE);
			tv_basic_salary.setVisibility(View.VISIBLE);
		}else{
			ll_basic_salary.setVisibility(View.VISIBLE);
			ed_basic_salary.setText(CommonUtils.getO(map_sign,"base_salary"));
			tv_basic_salary.setVisibility(View.GONE);
		}
		if("--".equals(CommonUtils.getO(map_sign,"performance_salary"))){
			ll_manager_salary.setVisibility(View.GONE);
			tv_manager_salary_right.setVisibility(View.VISIBLE);
		}else{
			ll_manager_salary.setVisibility(View.VISIBLE);
			ed_manager_salary.setText(CommonUtils.getO(map_sign,"performance_salary"));
			tv_manager_salary_right.setVisibility(View.GONE);
		}
		// Rule type "0" relabels the second figure and hides the team bonus block. Any other value
		// shows the block and fills its two rows the same way as above.
		if("0".equals(base_rule_type)){
			tv_manager_salary.setText("绩效工资");
			ll_base_rule_type.setVisibility(View.GONE);
		}else{
			tv_manager_salary.setText("管理津贴");
			ll_base_rule_type.setVisibility(View.VISIBLE);
			if("--".equals(CommonUtils.getO(map_sign,"team_work_bonus"))){
				ll_good_salary.setVisibility(View.GONE);
				tv_good_salary.setVisibility(View.VISIBLE);
			}else{
				ll_good_salary.setVisibility(View.VISIBLE);
				ed_good_salary.setText(CommonUtils.getO(map_sign,"team_work_bonus"));
				tv_good_salary.setVisibility(View.GONE);
			}
			if("--".equals(CommonUtils.getO(map_sign,"team_perfect_bonus"))){
				ll_perfect_salary.setVisibility(View.GONE);
				tv_perfect_salary.setVisibility(View.VISIBLE);
			}else{
				ll_perfect_salary.setVisibility(View.VISIBLE);
				ed_perfect_salary.setText(CommonUtils.getO(map_sign,"team_perfect_bonus"));
				tv_perfect_salary.setVisibility(View.GONE);
			}
		}
		// Zero decor padding and MATCH_PARENT width make the dialog span the screen width, with
		// its height following the content.
		Window window = alertDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();  
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(lp); 
		alertDialog.setContentView(view);
		// Tapping outside closes the window without running the save handler, so callBack is not
		// called and map_sign is unchanged.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnKeyListener(MainDialog.keylistener);
	    alertDialog.show();
	    // The clear icons only empty their input; the map is not touched until save.
	    finish1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_basic_salary.setText("");
			}
		});
	    finish2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_manager_salary.setText("");
			}
		});
	    finish3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_good_salary.setText("");
			}
		});
	    finish4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_perfect_salary.setText("");
			}
		});
	    btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty input is parsed and rewritten with two decimals: "1234.5" becomes
				// "1234.50" and "0.126" becomes "0.13". Text that Double.parseDouble cannot read
				// throws NumberFormatException here.
				DecimalFormat df = new DecimalFormat("0.00");
				if(!"".equals(ed_basic_salary.getText().toString().trim())){
					
					map_sign.put("base_salary", df.format(Double.parseDouble(""+ed_basic_salary.getText())));
				
				}else{
					// An emptied input stores "0.00", except when the value was "--". That row's
					// input was hidden and left empty, so this branch keeps "--" as it was.
					if(!"--".equals(CommonUtils.getO(map_sign, "base_salary"))){
						map_sign.put("base_salary", "0.00");
					}
				}
				if(!"".equals(ed_manager_salary.getText().toString().trim())){
					
					map_sign.put("performance_salary", df.format(Double.parseDouble(""+ed_manager_salary.getText())));
				}else{
					if(!"--".equals(CommonUtils.getO(map_sign, "performance_salary"))){
						map_sign.put("performance_salary", "0.00");
					}
				}
				// Team bonus keys are written only when base_rule_type is exactly "1", while the
				// layout step shows those rows for any value other than "0".
				if("1".equals(base_rule_type)){
					if(!"".equals(ed_good_salary.getText().toString().trim())){
							map_sign.put("team_work_bonus", df.format(Double.parseDouble(""+ed_good_salary.getText())));
					}else{
						if(!"--".equals(CommonUtils.getO(map_sign, "team_work_bonus"))){
							map_sign.put("team_work_bonus", "0.00");
						}
					}
					if(!"".equals(ed_perfect_salary.getText().toString().trim())){
						map_sign.put("team_perfect_bonus", df.format(Double.parseDouble(""+ed_perfect_salary.getText())));
					}else{
						if(!"--".equals(CommonUtils.getO(map_sign, "team_perfect_bonus"))){
							map_sign.put("team_perfect_bonus", "0.00");
						}
					}
				}
				// The map given to the constructor is passed back first, and the window is
				// dismissed after the callback returns.
				callBack.onSuccess(map_sign);
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Hides the soft keyboard from the host Activity's window when its decor view exists. Only
	 * when there is no decor view does it call dismiss(), and then on this instance, not on
	 * alertDialog.
	 */
	@Override
	public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
		View view =((Activity) mContext).getWindow().peekDecorView();
		if (view != null) {
		    InputMethodManager inputmanger = (InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
		    dismiss();
		}
	}
    
}
