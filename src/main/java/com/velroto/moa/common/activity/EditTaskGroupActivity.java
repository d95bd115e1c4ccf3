/*
 * Creates a new personnel group or edits an existing one, chosen by the groupId extra, where 0
 * means a new group. For an edit, getHttp loads the group, and the handler's case 0 fills the name
 * field and replaces list, the member rows that the adapter shows. Adding people opens a selection
 * screen, and its returned rows are appended unless their personnel_id is already present. Saving
 * needs a non-blank name and at least one member, then posts the name and the member ids. The
 * handler's case 1 closes the screen when the reply's ret_code is "000".
 */
package com.velroto.moa.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.EditTaskGroupAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.SlidingView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑任务分组
 */
public class EditTaskGroupActivity extends BaseActivity {

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.edit_task_group_view)
	private SlidingView listView = null;
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	@BindView(id = R.id.editor)
    private EditText editor = null;
	@BindView(id = R.id.ll_add_person)
    private LinearLayout ll_add_person = null;

	private EditTaskGroupAdapter adapter;
	/**
	 * Holds the member rows, each read for its personnel_id. It is shared with the adapter and
	 * replaced as a whole when an existing group loads.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * 0 means a new group; any other value is sent as group_id when saving.
	 */
	private int groupID;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
	    imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_image = (TextView)findViewById(R.id.head_image);
		head_image.setText("保存");
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The checks run in order: both missing, then a blank trimmed name, then no
			    // members. Each shows its own toast and stops, so only a name plus at least one
			    // member reaches saveNewGroup.
			    if(editor.getText().toString().trim().equals("") && list.size() == 0){
			        ToastUtils.getInstance(getApplicationContext()).showShortToast("请填写分组信息");
			        return;
			    }else {
                    if(editor.getText().toString().trim().equals("")){
                        ToastUtils.getInstance(getApplicationContext()).showShortToast("请填写组名");
                        return;
                    }else {
                        if(list.size() == 0){
                            ToastUtils.getInstance(getApplicationContext()).showShortToast("请添加分组人员");
                            return;
                        } else {
                            saveNewGroup();
                        }
                    }
                }
			}
		});
		editor = (EditText) findViewById(R.id.editor);
		listView = (SlidingView) findViewById(R.id.edit_task_group_view);
		ll_add_person = (LinearLayout) findViewById(R.id.ll_add_person);
		ll_add_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加人员
				Intent intent=new Intent(EditTaskGroupActivity.this,SelectFeedBackPersonActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		groupID = getIntent().getIntExtra("groupId", 0);
		if (groupID != 0) {
			head_title.setText("编辑分组");
			getHttp();
		}else {
		    head_title.setText("新建分组");
		    setListViewData();
		}
		 // The keyboard is hidden on a drag or a fling so it does not cover the list while
		 // scrolling; other scroll states leave it alone.
		 listView.setOnScrollListener(new AbsListView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(AbsListView view, int scrollState) {
                 switch(scrollState){
                 case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                     // 当拖动界面滚动时，隐藏下方的软键盘
                     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                     break;
                 case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                     // 当拖动界面惯性移动时，隐藏下方的软键盘
                     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                     break;
                 }
             }
             @Override
             public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                     int totalItemCount) {
             }
         });
	}

	// 保存新建的分组数据
    protected void saveNewGroup() {
        // Only personnel_id is copied from each row, in list order, so the server gets a JSON
        // array of single-key objects of the form [{"personnel_id":...}, ...].
        List<Map<String,Object>> listJson=new ArrayList<Map<String,Object>>();
        for (int i = 0; i < list.size(); i++) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("personnel_id", list.get(i).get("personnel_id"));
            listJson.add(map);
        }
        Map<String,Object> params=new HashMap<String, Object>();
        // A new group is sent with an empty group_id string; the key itself is kept.
        if(groupID != 0){
            params.put("group_id", groupID);
        }else {
            params.put("group_id", "");
        }
        params.put("group_name", editor.getText().toString().trim());
        // personnelList travels as one JSON string field among the form parameters.
        params.put("personnelList",new Gson().toJson(listJson));
        HttpUtil.asyncPostMsg("ioa/createGroupInfo.do", this, params, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> info) {
                // The raw return_msg text is passed on as a string and parsed in the handler's
                // case 1.
                String resultStr = info.get("return_msg") + "";
                Message mes = Message.obtain();
                mes.what = 1;
                mes.obj = resultStr;
                handler.sendMessage(mes);
            }
        });
    }

    /**
     * Collects the current member ids for the duplicate check in onActivityResult; each
     * personnel_id is cast to Integer.
     */
    private List<Integer> getListPersonnelId() {
        int size = list.size();
        List<Integer> listPerId=new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            Integer personnel_id = (Integer) list.get(i).get("personnel_id");
            listPerId.add(personnel_id);
        }
        return listPerId;
    }


    /**
     * The first call binds list to a new adapter. Later calls hand list over again, which is
     * needed because loading replaces the list object, and scroll back to the top.
     */
    private void setListViewData() {
        if(adapter == null){
            adapter = new EditTaskGroupAdapter(EditTaskGroupActivity.this, list);
            listView.setAdapter(adapter);
        }else {
            adapter.setData(list);
            listView.setSelection(0);
        }
    }

    private void getHttp() {
		Map<String, Object> map = new HashMap<>();
		map.put("group_id", groupID);
		HttpUtil.asyncGetMsg("ioa/getPersonnelInfoByGroup.do", this,map, new product_listener());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = "";
			Map<String, Object> returnMap = new HashMap<String, Object>();
			switch (msg.what) {
			case 0:
				result = msg.obj.toString();
				returnMap = CommonUtils.handleMsg(result, Map.class);
				// Any ret_code other than "000" leaves the screen as it was.
				if (CommonUtils.getO(returnMap, "ret_code").equals("000")) {
					Map<String,Object> map = (Map<String,Object>)returnMap.get("ret_data");
					 // The loaded members replace the list object itself, so setListViewData has
					 // to run afterwards to point the adapter at it.
					 list = (List<Map<String, Object>>)map.get("personnelList");
					 String group_name = (String)map.get("group_name");
					 editor.setText(group_name);
					 //editor获取光标位置
					 Editable et = editor.getText();
					 //设置光标位置
					 Selection.setSelection(et, et.length());
					 setListViewData();
				}
				break;
			case 1:
			    returnMap = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                if (CommonUtils.getO(returnMap, "ret_code").equals("000")) {
                    // Only a successful save closes the screen; any other ret_code keeps the
                    // entered name and members on screen.
                    finish();
                }
				break;
			}
	    }
	};

	/**
	 * Forwards the load reply's return_msg as message 0, so parsing and view updates run on the
	 * handler's main thread.
	 */
	class product_listener extends HttpCallbackImpl {
		@Override
		public void onSuccess(Map<String, Object> msg) {
			String backString = msg.get("return_msg").toString();
			Message message = new Message();
			message.obj = backString;
			message.what = 0;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Map<String,Object>> listPers=new ArrayList<Map<String,Object>>();
		// Only RESULT_OK is handled, and the chosen people come back as a SerializableList under
		// selectedList.
		if(resultCode==RESULT_OK){
			SerializableList  personList = (SerializableList) data.getSerializableExtra("selectedList");
			listPers = personList.getList();
			List<Integer> listPerId=getListPersonnelId();
			if(listPers!=null){
				int size = listPers.size();
				if(size > 0){
					for (int i = 0; i < size; i++) {
						Map<String, Object> map = listPers.get(i);
						Object personnel_id = map.get("personnel_id");
						// Example: with members 3 and 5 and returned ids 5 and 8, only the row for
						// 8 is appended. contains compares with equals, so ids match only when
						// they have the same boxed type.
						if(!listPerId.contains(personnel_id)){//已经存在的不添加
						    list.add(listPers.get(i));
						}
					}
				}
				// The adapter is refreshed whenever a non-null list came back, even an empty one.
				setListViewData();
			}
		}
	}

    @Override
    protected int getContentViewId() {
        return R.layout.edit_task_group_activity;
    }
}
