/*
 * Loads the attendance-application menu from the server when the screen is created and lists the
 * returned entries. The HTTP callback hands the raw reply string to the handler, which parses it
 * with CommonUtils.handleMsg and binds the entries to an AttendanceManagementAdapter.
 */
package com.velroto.moa.ioa.document.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.AttendanceManagementAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考勤申请
 */
public class AttendanceManagementActivity extends BaseActivity{
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	private ListView listview;
	/**
	 * Replaced by the ret_data list from the reply; it stays the empty initial list until a
	 * successful response arrives.
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	@Override
	protected int getContentViewId() {
		return R.layout.activity_attendance_management;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		head_title.setText("考勤申请");
		// Looked up directly rather than through @BindView; the handler later assumes it is set.
		listview = (ListView) findViewById(R.id.attendance_listview);
		
		getHttp();
	}
	
	private void getHttp(){
		HttpUtil.asyncGetMsg("ioa/getAttendanceApplyMenu.do",
				AttendanceManagementActivity.this, null, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> success) {
						String return_msg = success.get("return_msg") + "";
						Message m = Message.obtain();
						m.what = 0;
						m.obj = return_msg;
						handler.sendMessage(m);
					}
				});
	}
	
	/**
	 * Message 0 carries the menu reply; an adapter is set only for ret_code "000" with a non-null
	 * ret_data, so otherwise the list stays empty.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> return_Map = CommonUtils.handleMsg(msg.obj+"", Map.class);
				if ("000".equals(return_Map.get("ret_code"))) {
					list_data = (List<Map<String, Object>>) return_Map.get("ret_data");
					if(list_data != null){
						AttendanceManagementAdapter adapter = new AttendanceManagementAdapter(AttendanceManagementActivity.this, list_data);
						listview.setAdapter(adapter);
					}
					
				}
				
				break;

			default:
				break;
			}
			
			
		}
	};
	
	
}
