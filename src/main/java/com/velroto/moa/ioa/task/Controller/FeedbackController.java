/*
 * Static helpers shared by the selection screens. The two ChangeSelecedList overloads add one
 * entry of a source list to the caller's selected list unless its id is already there. They then
 * refresh the adapter, or post message 800 when it is still null so the caller builds it, and
 * write the new count on the confirm button. setPopupWindow shows a drop-down list under an
 * anchor, highlights the entry matching the current text, and on a pick calls back, sets the text
 * and dismisses. The open window is kept in the static pop so its listeners can close it.
 */
package com.velroto.moa.ioa.task.Controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.DeptChoicePersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowAdapter;
import com.velroto.moa.util.android.PopUpWindowCallBack;

import java.util.List;
import java.util.Map;

public class FeedbackController {
	
	/**
	 * Holds only the latest window; each setPopupWindow call replaces it.
	 */
	public static PopupWindow pop;


	/**
	 * 已选人员修改
	 * */
	public static List<Map<String, Object>> ChangeSelecedList(List<Map<String, Object>> selecedList,List<Map<String, Object>> personList,int position,SelectedListAdapter selecedAdapter,TextView view,RecyclerView recyclerView,Handler handler) {
		// The selected list is changed in place and also returned. Matching compares personnel_id
		// as text; e.g. selected ids 5 and 7 with a clicked id of 7 sets status and nothing is
		// added.
		boolean status=false;//状态  true：在集合中搜索到相同的personnel_id

		//如果当前选中的人员列表中含有人员，就要把新的数据与之前有的数据进行比较，相同的就不加入了
		if (selecedList.size()>0) {
			for (int j = 0; j < selecedList.size(); j++) {
				
				String userid = CommonUtils.getO(selecedList.get(j), "personnel_id");					

				//一旦相同，就提前结束比较
				if (CommonUtils.getO(personList.get(position), "personnel_id").equals(userid)) {
					status = true;
					break;
				}					
			}
			
			//如果对比完全没有相同的就加入
			if (status == false) {
				selecedList.add(personList.get(position));
				//判断是否是第一次加入
				if (selecedAdapter != null) {
					selecedAdapter.setDataList(selecedList);
					// Scrolls to the newly added last item, index size-1.
					recyclerView.scrollToPosition(selecedList.size()-1);//滚动到刚添加进去的任务人员
				}else {
					// With no adapter the entry is added but nothing draws it yet; the handler
					// receiving 800 must set up the recycler.
					handler.sendEmptyMessage(800); //第一次加入数据，就要重新设置recycler
				}

			}
			
		}else {
			//第一次加入会选中人员集合
			selecedList.add(personList.get(position));
			// An empty list takes the entry with no duplicate check and no scrolling.
			if (selecedAdapter != null) {
				selecedAdapter.setDataList(selecedList);
			}else {
				handler.sendEmptyMessage(800); //第一次加入数据，就要重新设置recycler
			}
		}
		
		//动态改变确定按钮的数字
		view.setText("确定\n（"+selecedList.size()+"）");
		
		return selecedList;
	}
	
	/**
	 * 如果为单位选中人员
	 * */
	public static List<Map<String, Object>> ChangeSelecedList(List<Map<String, Object>> selecedList,List<Map<String, Object>> personList,int position,DeptChoicePersonAdapter Adapter,TextView view,RecyclerView recyclerView,Handler handler) {
		// Chosen when a DeptChoicePersonAdapter is passed; same flow as the overload above, but
		// entries are matched by dept_id.
		boolean status=false;//状态  true：在集合中搜索到相同的dept_id

		//如果当前选中的人员列表中含有人员，就要把新的数据与之前有的数据进行比较，相同的就不加入了
		if (selecedList.size()>0) {
			for (int j = 0; j < selecedList.size(); j++) {
				
				String userid = CommonUtils.getO(selecedList.get(j), "dept_id");					

				//一旦相同，就提前结束比较
				if (CommonUtils.getO(personList.get(position), "dept_id").equals(userid)) {
					status = true;
					break;
				}					
			}
			
			//如果对比完全没有相同的就加入
			if (status == false) {
				selecedList.add(personList.get(position));
				//判断是否是第一次加入
				if (Adapter != null) {
					Adapter.setDataList(selecedList);
					recyclerView.scrollToPosition(selecedList.size()-1);//滚动到刚添加进去的任务人员
				}else {
					handler.sendEmptyMessage(800); //第一次加入数据，就要重新设置recycler
				}

			}
			
		}else {
			//第一次加入会选中人员集合
			selecedList.add(personList.get(position));
			if (Adapter != null) {
				Adapter.setDataList(selecedList);
			}else {
				handler.sendEmptyMessage(800); //第一次加入数据，就要重新设置recycler
			}
		}
		
		//动态改变确定按钮的数字
		view.setText("确定\n（"+selecedList.size()+"）");
		
		return selecedList;
	}
	
	/**
	 * 下拉选择popupwindow
	 * 	
	 */
	public static void setPopupWindow(Context context, final List<String> dateList,
			View parent, final TextView tv, final PopUpWindowCallBack callBack,String nowlocation) {
		//创建PoPupWindow对象，指定宽度和高度

		LinearLayout list_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.contactlist_spinner_list_view, null);
		LinearLayout layout = (LinearLayout) list_layout
				.findViewById(R.id.contactlist_spinner_list_listView_layout);

		ListView listView = (ListView) list_layout
				.findViewById(R.id.contactlist_spinner_list_listView);
		// index is the row the popup adapter highlights. When nowlocation is given, the first
		// entry equal to it or to tv's text wins, and index stays 0 if none matches.
		Integer index=0;
		if (nowlocation != null) {
			for (int i = 0; i < dateList.size(); i++) {
				if (nowlocation.equals(dateList.get(i)) || tv.getText().toString().equals(dateList.get(i))) {
					index= i;
					break;
				}
			}
		}else {
			// Without nowlocation each miss sets index to null until a match; e.g. list [A, B]
			// with text B gives 1, text C gives null, and an empty list keeps 0.
			for (int i = 0; i < dateList.size(); i++) {
				if (tv.getText().toString().equals(dateList.get(i))) {
					index = i;
					break;
				}else {
					index = null;
				}

			}
		}
		listView.setAdapter(new PopUpWindowAdapter(context, dateList, index));

		int w = parent.getWidth();

		// The window starts with tv as its content; setContentView below replaces it with
		// list_layout.
		pop = new PopupWindow(tv);

		// Height comes from CommonUtils.getPopHeight with 125, and the width matches the anchor.
		int h = CommonUtils.getPopHeight(context, 125);

		pop.setWidth(w);
		pop.setHeight(h);

		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the window close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		pop.setContentView(list_layout);
		// 设置PopupWindow显示在anchor的下方，并且不平移
		pop.showAsDropDown(parent, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				/**
				 * 下面利用传递过来的callBack接口进行回调，实现多次调用此方法实现自定义处理不同的业务
				 */
				callBack.select(position);
				// The callback runs before tv's text changes, so it can still read the previous
				// value.
				tv.setText(dateList.get(position));

				pop.dismiss();

			}
		});
		// A click on the outer layout, around the list, dismisses the window.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				pop.dismiss();

			}
		});
	}
	
}
