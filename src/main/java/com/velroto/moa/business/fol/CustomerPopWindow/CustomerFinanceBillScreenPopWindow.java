/*
 * Shows a drop-down filter popup with two grids of selectable options: bill types under key "5"
 * and bill states under key "1" of a map supplied by the caller, where each option map carries a
 * "check" flag of "0" or "1". The caller builds the object, whose constructor fixes the popup
 * height, and then calls setPopupWindowFinanceList, which binds the views, loads and snapshots
 * both lists, and shows the popup. Taps on grid items come back through the handler and toggle
 * flags in place. Confirm writes the live lists into the map and passes it to the callback, while
 * the other closing paths put the snapshots back.
 */
package com.velroto.moa.business.fol.CustomerPopWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.BillTypeScreenAdapter;
import com.velroto.moa.business.fol.adapter.ReimburseTypeScreenAdapter;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopWindowCallBackMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerFinanceBillScreenPopWindow {

	private Context context;
	private PopupWindow pop;
	
	private NoScrollGridView gv_bill_type,gv_bill_state;
	private TextView tv_sure;
	
	/**
	 * When the host page has a top option row, actionBarHeight and screeningHeight are summed (45
	 * + 45 = 90) and that sum is passed to CommonUtils.getPopHeight.
	 */
	private int popHeight = 0, actionBarHeight = 45, 
			   screeningHeight = 45, screenSecondHeight = 45;
	
	private List<Map<String, Object>> bill_type_list = new ArrayList<Map<String, Object>>();
	/**
	 * Deep copies taken by setData after the flags are normalized; they are written back into
	 * map_screen when the popup closes without confirm.
	 */
	private List<Map<String, Object>> bill_type_list_copy = new ArrayList<Map<String, Object>>();
	
	private List<Map<String, Object>> bill_state_list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> bill_state_list_copy = new ArrayList<Map<String, Object>>();
	
	private TextView tv_reset;
	
	private BillTypeScreenAdapter bt_adapter = null;
	private ReimburseTypeScreenAdapter rt_adapter = null;
	
	
	private Map<String, Object> map_screen = new HashMap<String, Object>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The adapters send what 0 with a map holding "position" and "key", and the key picks
			// the list: "0" becomes "1" and any other value becomes "0". Example: key "5",
			// position "2", item 2 at "0" becomes "1", and bt_adapter is refreshed with the same
			// list.
			switch (msg.what) {
			case 0:{
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				// Position arrives as text and is parsed here, so a non-numeric value throws
				// NumberFormatException.
				int position = Integer.valueOf(CommonUtils.getO(map, "position"));
				
				if("5".equals(CommonUtils.getO(map, "key"))){
					if("0".equals(bill_type_list.get(position).get("check"))){
						bill_type_list.get(position).put("check", "1");
					}else{
						bill_type_list.get(position).put("check", "0");
					}
					bt_adapter.setdata(bill_type_list);
				}else if("1".equals(CommonUtils.getO(map, "key"))){
					if("0".equals(bill_state_list.get(position).get("check"))){
						bill_state_list.get(position).put("check", "1");
					}else{
						bill_state_list.get(position).put("check", "0");
					}
					rt_adapter.setdata(bill_state_list);
				}
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @param context 上下文
	 * @param pop
	 * @param flag 页面是否有顶部选项行
	 */
	public CustomerFinanceBillScreenPopWindow(Context context, PopupWindow pop, boolean flag) {
		this.context = context;
		this.pop = pop;
		if(flag){
			popHeight = CommonUtils.getPopHeight(context, actionBarHeight+screeningHeight);
		}else{
			popHeight = CommonUtils.getPopHeight(context, 0);
		}
		
	}
	
	
	public void setPopupWindowFinanceList(Map<String, Object> map_screen,
			View parent, final PopWindowCallBackMap callBack){
		// 将子布局加载到布局
		this.map_screen = map_screen;
		LayoutInflater inflater = LayoutInflater.from(context);  //创建视图容器并设置上下文   

		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.pop_window_finance_bill_list, null);

		LinearLayout ll_finance_screen =   (LinearLayout) contentView.findViewById(R.id.ll_finance_screen);
		
		init(contentView);
		
		setData();
		
		int pop_width  = parent.getWidth();

		// Sized to the parent's width and the height fixed in the constructor; the background
		// drawable is set so the outside-touch and focus settings can dismiss the popup.
		pop = new PopupWindow();

		pop.setWidth(pop_width);
		pop.setHeight(popHeight);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setContentView(contentView);
		
		pop.showAsDropDown(parent, 0, 0);
		
		// Any close other than confirm puts back the snapshots taken when the popup opened.
		final boolean[] confirmed = {false};
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!confirmed[0]) {
					CustomerFinanceBillScreenPopWindow.this.map_screen.put("5", bill_type_list_copy);
					CustomerFinanceBillScreenPopWindow.this.map_screen.put("1", bill_state_list_copy);
				}
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomerFinanceBillScreenPopWindow.this.map_screen.put("5", bill_type_list);
				CustomerFinanceBillScreenPopWindow.this.map_screen.put("1", bill_state_list);
				callBack.select(CustomerFinanceBillScreenPopWindow.this.map_screen);
				// The flag must be set before dismiss, because dismiss runs onDismiss; in the
				// other order, the snapshots would overwrite the confirmed lists in the map the
				// callback already holds.
				confirmed[0] = true;
				pop.dismiss();
			}
		});
		
		tv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset only clears the flags shown in the grids; it takes effect only if confirm
				// is tapped afterwards, otherwise dismissing restores the snapshots.
				resetData();
			}
		});
		
		ll_finance_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping this layout cancels: the snapshots go back into the map, and the dismiss
				// listener then writes them again.
				CustomerFinanceBillScreenPopWindow.this.map_screen.put("5", bill_type_list_copy);
				CustomerFinanceBillScreenPopWindow.this.map_screen.put("1", bill_state_list_copy);
				pop.dismiss();
			}
		});
	}

	
	private void init(LinearLayout contentView) {
		gv_bill_type = (NoScrollGridView) contentView
				.findViewById(R.id.gv_bill_type);
		
		gv_bill_state = (NoScrollGridView) contentView
				.findViewById(R.id.gv_bill_state);
		
		tv_sure = (TextView) contentView
				.findViewById(R.id.tv_sure);
		
		tv_reset =  (TextView) contentView
                 .findViewById(R.id.tv_reset);
		
	}
	
	

	/**
	 * 初始化筛选列表数据
	 * 
	 */
	private void setData() {
		// Only the keys "5" and "1" are handled and any other key is ignored; if one of them is
		// absent, its grid gets no adapter.
		Iterator<String> it = map_screen.keySet().iterator();
		String key = "";
		while (it.hasNext()) {
			key = it.next();
			if("5".equals(key)){
				bill_type_list = CommonUtils.getList(map_screen, key);
				for (int i = 0; i < bill_type_list.size(); i++) {
                    // An empty "check" is normalized to "0" so the toggle in the handler and the
                    // snapshot both start from "0".
                    if("".equals(CommonUtils.getO(bill_type_list.get(i), "check"))){
                    	bill_type_list.get(i).put("check", "0");
                    }
                }
                // The snapshot is taken after normalization, so later toggles on the live list
                // leave it unchanged.
                bill_type_list_copy =  CommonUtils.deepCopy(bill_type_list);
				bt_adapter = new BillTypeScreenAdapter(context,bill_type_list,handler,key);
				gv_bill_type.setAdapter(bt_adapter);
			}else if("1".equals(key)){
				bill_state_list = CommonUtils.getList(map_screen, key);
				for (int i = 0; i < bill_state_list.size(); i++) {
	                    if("".equals(CommonUtils.getO(bill_state_list.get(i), "check"))){
	                    	bill_state_list.get(i).put("check", "0");
	                    }
	            }
				bill_state_list_copy =  CommonUtils.deepCopy(bill_state_list);
				rt_adapter = new ReimburseTypeScreenAdapter(context,bill_state_list,handler,key);
				gv_bill_state.setAdapter(rt_adapter);
			}
		}
	}

	private void resetData() {
		Iterator<String> it = map_screen.keySet().iterator();
        String key = "";
        while (it.hasNext()) {
                key = it.next();
                if("5".equals(key)){
                        // The list is reloaded from map_screen, every flag is set to "0", and new
                        // adapters get the same handler and key so toggling keeps working.
                        bill_type_list = CommonUtils.getList(map_screen, key);
                        for (int i = 0; i < bill_type_list.size(); i++) {
                            bill_type_list.get(i).put("check", "0");
                        }
                        bt_adapter = new BillTypeScreenAdapter(context,bill_type_list,handler,key);
                        gv_bill_type.setAdapter(bt_adapter);
                }else if("1".equals(key)){
                        bill_state_list = CommonUtils.getList(map_screen, key);
                        for (int i = 0; i < bill_state_list.size(); i++) {
                            bill_state_list.get(i).put("check", "0");
                        }
                        rt_adapter = new ReimburseTypeScreenAdapter(context,bill_state_list,handler,key);
                        gv_bill_state.setAdapter(rt_adapter);
                }
        }
	}
}
