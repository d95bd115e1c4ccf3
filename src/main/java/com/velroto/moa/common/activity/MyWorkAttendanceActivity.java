/*
 * Shows the user's attendance list for the current or previous month, fetched from the server and
 * cached in SharedPreferences so that a failed request falls back to the last list saved for that
 * month. A popup on the sort label picks the month, updates present_month and sends a new request
 * whose month parameter comes from the label's text. Each request callback records the month it
 * was made for, and the handler drops replies whose month no longer matches the selection. A
 * static reference to the live instance lets updateData trigger a refresh from elsewhere; it is
 * cleared on destroy.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WorkAttendanceListAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkAttendanceActivity extends BaseActivity {
	@BindView(id=R.id.head_title)
	private TextView head_title = null;
	@BindView(id=R.id.tv_work_attandance_sort)
	private TextView tv_work_attandance_sort = null;
	@BindView(id=R.id.ll_work_attandance_sort)
	private LinearLayout ll_work_attandance_sort = null;
	@BindView(id=R.id.tv_work_attendance_message_text)
	private TextView tv_message = null;
	@BindView(id=R.id.ioa_activity_work_attendance_listview)
	private ListView listView;
	private WorkAttendanceListAdapter adapter;
	
	/**
	 * Rows currently shown; the handler replaces the whole list with the server data on success or
	 * with the cached copy on failure.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Popup labels; select(p) treats index 0 as the current month and any other index as the
	 * previous month, so this order must match.
	 */
	private List<String> list_sort = new ArrayList<String>();
	@SuppressWarnings("unused")
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private Gson gson;
	/**
	 * Month the user has selected; it picks the cache key and is compared with each reply's month
	 * to discard stale ones.
	 */
	private boolean present_month=true;//默认显示当月 
	public static MyWorkAttendanceActivity activity;
	
	public static MyWorkAttendanceActivity getActivity(){
		return activity;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_work_attendance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		init();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so destroying an older instance does
		// not clear a newer one.
		if (activity == this)
			activity = null;
		super.onDestroy();
	}
	
	private void init(){
		activity=this;
		
		this.head_title.setText("我的考勤");
		list_sort.add("当月");
		list_sort.add("上月");
		this.initListViewDate();
		
		this.tv_work_attandance_sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyWorkAttendanceActivity.this.setPopupWindow(MyWorkAttendanceActivity.this.list_sort, MyWorkAttendanceActivity.this.ll_work_attandance_sort
						, MyWorkAttendanceActivity.this.tv_work_attandance_sort, new PopUpWindowCallBack() {
							
							@Override
							public void select(int p) {
								// The label is changed before initListViewDate runs, because that
								// method reads the month from this text.
								MyWorkAttendanceActivity.this.tv_work_attandance_sort.setText(MyWorkAttendanceActivity.this.list_sort.get(p));
								if (p==0){
									present_month=true;
								}
								else
									present_month=false;
								MyWorkAttendanceActivity.this.initListViewDate();
								
							}
						}, null);
			}
		});
	}
	
	/**
	 * 请求数据列表内容
	 */
	private void initListViewDate(){
		Map<String, Object> maps = new HashMap<String, Object>();
		if (this.tv_work_attandance_sort!=null){
			// The label "当月" sends month_add 0, and any other text sends -1; if the view is null,
			// no month_add is sent at all.
			if (this.tv_work_attandance_sort.getText().toString().equals("当月"))
				maps.put("month_add", "0");
				else
					maps.put("month_add", "-1");
		}
		HttpUtil.asyncGetMsg("ioa/getMyAttendancelList.do", this, maps, new product_listener());	
	}
	
	/**
	 * 配置ListView
	 */
	private void setListViewData(){
		// A null or empty list hides the ListView and shows the message text instead.
		if (null != this.list && this.list.size() > 0){
			this.tv_message.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			
			// The adapter is created once; later results reuse it through setDataList and scroll
			// back to the first row.
			if (adapter == null) {
				adapter = new WorkAttendanceListAdapter(MyWorkAttendanceActivity.this, list);
				listView.setAdapter(adapter);
			} else{
				adapter.setDataList(list);
				listView.setSelection(0);
			}
		} else {
			this.tv_message.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求监听.
	 *
	 */
	class product_listener extends HttpCallbackImpl {
		/**
		 * Captured when the callback is built, that is at request time. If the user asks for the
		 * current month and then switches to the previous one before the reply arrives,
		 * requestMonth stays true, present_month becomes false, and the handler drops the reply.
		 */
		private final boolean requestMonth = present_month;

		public product_listener() {
			super();
		}

		@Override
		public void onSuccess(Map<String, Object> map) {
			String returnMsg = map.get("return_msg").toString();
			Message msg = new Message();
			msg.obj = returnMsg;
			msg.what = 1001;
			// what 1001 marks success with the raw reply in obj; arg1 carries the requested month
			// as 1 for current and 0 for previous.
			msg.arg1 = requestMonth ? 1 : 0;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Map<String, Object> map) {
			// An error carries no month, so the fallback loads the cache for whichever month is
			// selected when the message is handled.
			handler.sendEmptyMessage(1002);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			switch (msg.what) {
			case 1001:
				// Discards a reply whose month differs from the current selection, so a late reply
				// cannot overwrite the list for the other month.
				if ((msg.arg1 == 1) != present_month)
					break;
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				// Only ret_code "000" counts as success; any other code takes the 1002 path and
				// shows the cached list.
				if (CommonUtils.getO(map, "ret_code").equals("000")) {
					list = CommonUtils.getList(map, "ret_data");
					// Each month has its own cache key, present_data or old_data, holding the list
					// as Gson JSON text that getInfo parses back.
					if (present_month)
						saveInfo(MyWorkAttendanceActivity.this, "present_data", gson.toJson(list));
					else
						saveInfo(MyWorkAttendanceActivity.this, "old_data", gson.toJson(list));
					setListViewData();
				} else {
					handler.sendEmptyMessage(1002);
				}
				break;
			
			case 1002:
				if (present_month)
					list = getInfo(getApplicationContext(), "present_data");
				else
					list = getInfo(getApplicationContext(),"old_data");
				
				setListViewData();
				break;
				
			}
		}

	};
	
	/**
	 * 刷新页面
	 */
	public static void updateData(){
		if (getActivity()!=null)
			getActivity().initListViewDate();
	}
	/**
	 * 缓存列表，以便请求失败时显示
	 * @param mContext
	 * @param key
	 * @param value
	 */
	@SuppressLint("CommitPrefEdits")
	public  void saveInfo (Context mContext, String key,String value) {


		// Same preference file and keys that getInfo reads; commit writes synchronously.
		SharedPreferences preferences = mContext.getSharedPreferences("attendance_list",  Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = preferences.edit();
		        editor.putString(key,value);
		        editor.commit();

	}
	/**
	 * 读取缓存的列表
	 * @param mContext
	 * @param key
	 * @return
	 */
	public  List<Map<String, Object>> getInfo (Context mContext, String key) {
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		SharedPreferences preferences = mContext.getSharedPreferences("attendance_list",  Context.MODE_PRIVATE);
		        // If parsing fails at any point, the exception is swallowed and whatever rows were
		        // collected before the failure are returned.
		        String result = preferences.getString(key, "");
		        try {
					JSONArray array = new JSONArray(result);
					JSONObject object;
					
					for(int i=0;i<array.length();i++){
						object= array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();	
						JSONArray jsonArray = object.names ();  
			            if (jsonArray != null) {  
			                for (int j = 0; j < jsonArray.length(); j++) {  
			                    String jsonKey = jsonArray.getString(j);
			                    // Every value is read back with getString, so numbers and booleans
			                    // saved by Gson come back as strings, and nested objects come back
			                    // as JSON text.
			                    String value = object.getString(jsonKey);  
			                    map.put(jsonKey, value); 
			                }  
			            } 
			            list.add(map); 
					}
					
				} catch (JSONException e1) {
				}
		        
		       return list;
	}
}
