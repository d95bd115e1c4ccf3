/*
 * Screen for choosing the people who receive feedback. Started with type 200 and an initial
 * selected list, it loads frequent contacts and groups from ioa/getTaskUserList.do. The user adds
 * people by tapping a contact, marking a group or returning from the search screen. Each addition
 * goes through FeedbackController.ChangeSelecedList, which updates the shared SelectedList and the
 * horizontal recycler, or posts 800 to groupHandler to build it. groupHandler messages 333 and 334
 * carry a group id and fetch its members; the reply reaches feedbackHandler as 2000, which then
 * removes or adds them. The confirm button returns SelectedList with result code 200.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.ChoiceCroupAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ChoiceFeedbackPersonActivity extends BaseActivity {
	
	/**findViewById**/
	@BindView(id=R.id.head_image)						  private TextView head_image;
	@BindView(id=R.id.TV_Search)						  private TextView TV_Search;
	@BindView(id=R.id.feedback_recycler_view)				 RecyclerView recyclerView;
	
	@BindView(id=R.id.feedback_person)             private RelativeLayout Selected_feedback_person;
	@BindView(id=R.id.feedback_determine)          private TextView determine;

	private NoScrollListView list_feedback_Common;//常用联系人列表
	private NoScrollListView list_feedback_Croup;//分组列表

	private ChoiceCommonPersonAdapter Commomadapter;
	private ChoiceCroupAdapter        CroupAdapter;//分组列表适配器
	private SelectedListAdapter SelectedAdapter;//已选人员适配器
	private List<Map<String, Object>> oftenList = new ArrayList<Map<String,Object>>();//常用联系人数据
	private List<Map<String, Object>> groupList = new ArrayList<Map<String,Object>>();//分组数据

	private List<Map<String, Object>> SelectedList = new ArrayList<Map<String,Object>>();//选中人员数据

	/**
	 * Launch mode from the type extra; only 200 is accepted.
	 */
	private int choicer = 0;//启动界面
	/**
	 * The type_id extra, sent to the server as type and passed on to the search screen.
	 */
	private int TYPE    = 0;

	/**
	 * Members of the last group fetched; addperson and deleteperson read it.
	 */
	private List<Map<String, Object>> pList = new ArrayList<Map<String, Object>>();//人员分组结果
	/**
	 * Holds the what of the last message groupHandler handled, 800 included.
	 */
	private int Pstatus = 0;


	//软键盘
	private InputMethodManager imm;

	@Override
	protected int getContentViewId() {
		return R.layout.moa_activity_choice_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TYPE    = getIntent().getIntExtra("type_id", 0);
		choicer = getIntent().getIntExtra("type", 0);
		setTitle(getIntent().getStringExtra("title_name"));

		//先判断启动方式
		LinearLayoutManager linearlayout = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearlayout);

		// Any other launch mode shows an error and calls finish, but the rest of onCreate still
		// runs and the request is still sent.
		if (choicer == 200) {
			//动态绑定任务执行人
			recyclerView.setHasFixedSize(true);
			// The list extra must be present here. If it is empty the bar stays hidden and
			// SelectedAdapter stays null, so the first addition goes through message 800.
			SelectedList = ((SerializableList)getIntent().getSerializableExtra("list")).getList();

			if (SelectedList.size() <= 0) {
				Selected_feedback_person.setVisibility(View.GONE);
			}else {
				Selected_feedback_person.setVisibility(View.VISIBLE);
				createRecycler();

			}

		}else {
			showToast_Bottom("连接失败，请重试");
			finish();
		}

		// Found after the launch branch but before getHttp and setOnclick, which both use these
		// views.
		list_feedback_Common = (NoScrollListView) findViewById(R.id.Nolist_feedback_Common);
		list_feedback_Croup = (NoScrollListView) findViewById(R.id.Nolist_feedback_Croup);

		getHttp();

		setOnclick();
	}
	/**
	 * 动态生成
	 * */
	private void createRecycler() {
		// A single horizontal row, replacing the LinearLayoutManager set in onCreate. Each call
		// makes a new SelectedListAdapter over the current SelectedList.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		SelectedAdapter = new SelectedListAdapter(this, SelectedList,determine);
		recyclerView.setAdapter(SelectedAdapter);
		determine.setText("确定\n（"+SelectedList.size()+"）");
	}
	/**
	 * 获取初始数据
	 * */
	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", TYPE);
		// The reply comes back to feedbackHandler as message 200.
		HttpUtil.asyncGetMsg("ioa/getTaskUserList.do", this, map, new ChoiceFeedbackCallBack());
	}

	class ChoiceFeedbackCallBack extends HttpCallbackImpl{

		@Override
		public void onSuccess(Map<String, Object> map) {
			Message msg = new Message();
			msg.obj = map.get("return_msg");
			msg.what = 200;
			feedbackHandler.sendMessage(msg);
		}
	}


	private Handler feedbackHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> RMap = new HashMap<String, Object>();

			switch (msg.what) {

			case 200:

				// return_msg is parsed into a map. ret_code "000" means success, and ret_data then
				// holds the often and group_info lists.
				RMap = CommonUtils.handleMsg((String) msg.obj, Map.class);
				Object ret_code = RMap.get("ret_code");


				if (ret_code.equals("000")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map = (Map<String, Object>)RMap.get("ret_data");

					// Both lists are replaced by the server's lists before new adapters are made.
					oftenList  = (List<Map<String, Object>>)map.get("often");
					groupList = (List<Map<String, Object>>)map.get("group_info");

					initializationOften();

				}else {
					showToast_Bottom((String) RMap.get("ret_msg"));
				}
				break;

			// Group-member reply. arg1, the groupHandler message code captured when the request was
			// sent, decides the action: 333 removes the members and 334 adds them.
			case 2000:
				//点击分组获取分组结果回来
				RMap = CommonUtils.handleMsg((String) msg.obj, Map.class);
				Object ret_code2 = RMap.get("ret_code");

				if ( ret_code2.equals("000")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map = (Map<String, Object>)RMap.get("ret_data");

					// Each reply replaces pList, which addperson or deleteperson then walk.
					pList = (List<Map<String, Object>>)map.get("personnelList");

					//判断是选中还是取消
					if (msg.arg1 == 333) {
						deleteperson();

					}else if(msg.arg1==334){
						addperson();

					}else {
						showToast_Bottom("人员分组操作失败，请重试");
					}

				}else {
					showToast_Bottom((String) RMap.get("ret_msg"));
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * 分组选中操作
	 * */
	private void addperson() {
		
		// Members go through the same duplicate check as a single pick. While SelectedAdapter is
		// null, every new member posts another 800.
		Selected_feedback_person.setVisibility(View.VISIBLE);
		for (int i = 0; i < pList.size(); i++) {

			FeedbackController.ChangeSelecedList(SelectedList, pList, i, SelectedAdapter, determine, recyclerView, groupHandler);
			
		}
		
		
		

	}
	/**
	 * 分组删除操作
	 * */
	private void deleteperson() {
		// Matches by personnel_shortcode and removes only the first selected entry for each
		// member; e.g. members a and b with selected a, c, b leaves c.
		for (int i = 0; i < pList.size(); i++) {
			
			String userid = CommonUtils.getO(pList.get(i), "personnel_shortcode");					

			//一旦相同，就提前结束比较
			for (int j = 0; j < SelectedList.size(); j++) {
				
				if (CommonUtils.getO(SelectedList.get(j), "personnel_shortcode").equals(userid)) {
					
					SelectedList.remove(j);
					break;
				}				
			}	
			
			
		}
		
		// One adapter refresh after all removals.
		SelectedAdapter.setDataList(SelectedList);
		
	}
	
	
	class ChoiceGroupCallBack extends HttpCallbackImpl{

		@Override
		public void onSuccess(Map<String, Object> map) {
			Message msg = new Message();
			msg.obj = map.get("return_msg");
			msg.what = 500;
			groupHandler.sendMessage(msg);
		}
	}

	private Handler groupHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// getGroupPersonList reads this value when sending the request, and the 2000 reply
			// carries it in arg1.
			Pstatus = msg.what;
			switch (msg.what) {
			case 800:
				//第一次加入数据，就要重新设置recycler
				createRecycler();
				break;

			//取消操作
			case 333:
				System.out.println("执行取消操作，取消分组id："+msg.obj);
				// msg.obj is the group id as text, parsed to an int.
				getGroupPersonList(Integer.valueOf(msg.obj.toString()));	
				break;
			//选中操作
			case 334:
				System.out.println("执行选中操作，取消分组id："+msg.obj);
				getGroupPersonList(Integer.valueOf(msg.obj.toString()));
				// Builds the adapter now, before the member reply arrives, so addperson then finds
				// one.
				createRecycler();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 获取分组结果
	 * */
	private void getGroupPersonList(int obj) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_id", obj);
		// Copied at send time, because the next groupHandler message changes Pstatus before the
		// reply arrives.
		final int status = Pstatus;
		
		HttpUtil.asyncGetMsg("ioa/getPersonnelInfoByGroup.do", this, map, new HttpCallbackImpl() {
			
			@Override
			public void onSuccess(Map<String, Object> map) {
				Message msg = new Message();
				msg.obj = map.get("return_msg");
				msg.what = 2000;
				msg.arg1 = status;
				feedbackHandler.sendMessage(msg);
			}
		});
		
		
	}
	/**
	 * 初始化listview
	 * */
	private void initializationOften() {

		// Runs on each successful 200 reply, replacing both adapters. The group adapter gets
		// groupHandler so it can post to it.
		Commomadapter = new ChoiceCommonPersonAdapter(this, oftenList,false);
		list_feedback_Common.setAdapter(Commomadapter);

		CroupAdapter  = new ChoiceCroupAdapter(this, groupList,groupHandler);
		list_feedback_Croup.setAdapter(CroupAdapter);

	}
	/**
	 * 绑定监听
	 * */
	private void setOnclick() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		TV_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(ChoiceFeedbackPersonActivity.this, SearchFeedbackActivity.class);
				intent.putExtra("type_id", TYPE);
				// Request code 8000 is matched in onActivityResult.
				startActivityForResult(intent, 8000);
			}
		});

		determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SerializableList listdata = new SerializableList();
				listdata.setList(SelectedList);

				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList",listdata);

				Intent intent = new Intent();
				intent.putExtras(bundle);

				// Result code 200 with the list under selectedList.
				setResult(200, intent);
				finish();
			}
		});

		//监听常用联系人
		list_feedback_Common.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Shows the bar first, since it is hidden while the list is empty.
				Selected_feedback_person.setVisibility(View.VISIBLE);

				FeedbackController.ChangeSelecedList(SelectedList, oftenList, position, SelectedAdapter, determine, recyclerView,groupHandler);
			}
		});
	}


	/**
	 * 回调数据
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A search closed without data returns here; otherwise search_selectedList must be in the
		// extras.
		if (data == null) {
			return;
		}

		switch (requestCode) {
		case 8000:
			
			List<Map<String, Object>> mlist = new ArrayList<Map<String,Object>>();
			mlist = ((SerializableList)data.getSerializableExtra("search_selectedList")).getList();
			
			if (mlist != null && mlist.size() > 0) {
				Selected_feedback_person.setVisibility(View.VISIBLE);

				// Each person found by the search goes through the same duplicate check, so people
				// already chosen are not added twice.
				for (int i = 0; i < mlist.size(); i++) {

					FeedbackController.ChangeSelecedList(SelectedList, mlist, i, SelectedAdapter, determine, recyclerView,groupHandler);
				}
			}
			break;

		default:
			break;
		}
	}

}
