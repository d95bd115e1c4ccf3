/*
 * Lets the user choose responsible departments from lists passed in by the caller, and returns the
 * choice. allList holds every department, showList the rows the list displays, and navigationList
 * the level-2 departments offered in a horizontal bar that scrolls the list. Tapping a row toggles
 * its ischoice flag and adds it to or removes it from SelectedList, which a horizontal strip shows
 * along with a count on the confirm button. Confirming returns both SelectedList and showList with
 * result code 200, so a caller can pass showList back later to restore the rows.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.DeptChoicePersonAdapter;
import com.velroto.moa.business.fol.adapter.DeptNavigationAdapter;
import com.velroto.moa.business.fol.adapter.SelectResponsibleDepartmentAdapter;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SelectResponsibleDepartmentAcivity extends BaseActivity {
	
	@BindView(id = R.id.fasrd_listview)
	private ListView fasrd_listview;
	@BindView(id = R.id.fasrd_h_listview)
	private HorizontalListView fasrd_h_listview;
	private DeptNavigationAdapter dv_adapter = null;
	/**
	 * Entries are the same map objects as in allList, so the "choice" flag is written into those
	 * department maps as well.
	 */
	private List<Map<String, Object>> navigationList = new ArrayList<Map<String, Object>>();// 导航数据
	private SelectResponsibleDepartmentAdapter deptAdapter = null;
	
	private List<Map<String, Object>> SelectedList=new ArrayList<Map<String, Object>>();
	
	private List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();// 所有部门列表
	private List<Map<String, Object>> showList = new ArrayList<Map<String, Object>>();// 展示列表
	
	@BindView(id = R.id.feedback_person)
	private RelativeLayout Selected_feedback_person;
	@BindView(id = R.id.feedback_recycler_view)
	RecyclerView recyclerView;
	@BindView(id = R.id.feedback_determine)
	private TextView determine;
	private DeptChoicePersonAdapter SelectedAdapter;

	// 700：取消选中某部门；800：重建已选列表
	private Handler groupHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what=msg.what;
			if (what == 700) {
				String dept_id=msg.obj.toString();
				for(int i=0;i<showList.size();i++){
					if(dept_id.equals(CommonUtils.getO(showList.get(i), "dept_id"))){
						Map<String, Object> map = showList.get(i);
						map.put("ischoice", false);
						showList.set(i,map);
						break;
					}
				}
				deptAdapter.setData(showList, allList);
			}else if(what==800){
				createRecycler();
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择责任部门");
		init();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_select_responsible_department;
	}

	private void init() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		//获取之前已经选中的部门
		SelectedList = ((SerializableList) getIntent()
				.getSerializableExtra("SelectedList")).getList();
		
		if(SelectedList.size()>0){
			 Selected_feedback_person.setVisibility(View.VISIBLE);
			 createRecycler();
	     }else{
	    	 Selected_feedback_person.setVisibility(View.GONE);
	     }
		
		showList = ((SerializableList) getIntent().getSerializableExtra(
				"showList")).getList();
		allList = ((SerializableList) getIntent().getSerializableExtra(
				"allList")).getList();
		// isAdd stays true only when the caller sent no showList. In that case showList is rebuilt
		// from the level-2 departments and the choices are seeded from SelectedList. A non-empty
		// showList is reused as it is, keeping its own flags.
		boolean isAdd=true;
		if(showList==null||showList.size()==0){
			showList = new ArrayList<Map<String,Object>>();
		}else{
			isAdd=false;
		}
		// Every department in allList gets its choice, open and fetched flags reset to false.
		for (int i = 0; i < allList.size(); i++) {
			Map<String, Object> allmap = allList.get(i);
			Map<String, Object> navagationmap = allList.get(i);
			allmap.put("ischoice", false);// 是否选中
			allmap.put("isopen", false);// 是否展开
			allmap.put("isgetdata", false);// 是否请求数据

			// A department is marked chosen when any preselected entry has the same dept_id; for
			// example, a SelectedList holding ids A and B marks only those two.
			if (isAdd&&SelectedList.size()>0) {
				for(int k=0;k<SelectedList.size();k++){
					if(CommonUtils.getO(SelectedList.get(k), "dept_id").equals(CommonUtils.getO(allList.get(i), "dept_id"))){
						allmap.put("ischoice", true);// 是否选中
					}
				}
			}

			// dept_level must be numeric text, or Integer.valueOf throws NumberFormatException.
			// Level-2 departments always join the navigation bar, but join showList only while it
			// is being rebuilt.
			if (Integer.valueOf(CommonUtils.getO(allmap, "dept_level")) == 2) {// 第二级展示
				if (isAdd) {
					allmap.put("isshow", true);// 是否展示
					showList.add(allmap);
				}
				navagationmap.put("choice", false);
				navigationList.add(navagationmap);
			} else {// 其它隐藏
				allmap.put("isshow", false);// 是否展示
			}
			allList.set(i, allmap);

		}

		deptAdapter = new SelectResponsibleDepartmentAdapter(this, showList,
				allList);
		fasrd_listview.setAdapter(deptAdapter);
		dv_adapter = new DeptNavigationAdapter(this, navigationList);
		fasrd_h_listview.setAdapter(dv_adapter);

		determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SerializableList slist = new SerializableList();
				slist.setList(SelectedList);
				SerializableList slist2 = new SerializableList();
				slist2.setList(showList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", slist);
				bundle.putSerializable("showList", slist2);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(200, intent);
				finish();
			}
		});

		fasrd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> showMap1 = showList.get(position);
				boolean isSelected = Boolean.valueOf(CommonUtils
						.getO(showList.get(position), "ischoice"));
				// Removal unmarks the row, drops only the first SelectedList entry with the same
				// dept_id, and refreshes the strip. Adding goes through ChangeSelecedList with the
				// row's position in showList.
				if (isSelected) {// 如果已经被选中
					showMap1.put("ischoice", false);
					for(int s=0;s<SelectedList.size();s++){
						if(CommonUtils.getO(showMap1, "dept_id").equals(CommonUtils.getO(SelectedList.get(s), "dept_id"))){
							SelectedList.remove(s);
							break;
						}
					}
					SelectedAdapter.setDataList(SelectedList);
				} else {
					showMap1.put("ischoice", true);
					Selected_feedback_person.setVisibility(View.VISIBLE);
					FeedbackController.ChangeSelecedList(SelectedList,showList, position, SelectedAdapter, determine, recyclerView, groupHandler);
				}
				// showMap1 was changed in place; the adapter then redraws from showList and
				// allList.
				showList.set(position, showMap1);
				deptAdapter.setData(showList, allList);
			}

		});

		fasrd_h_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Afterwards exactly one entry, the tapped one, has choice set to true.
				for (int i = 0; i < navigationList.size(); i++) {
					Map<String, Object> naviMap = navigationList.get(i);
					if (i == position) {
						naviMap.put("choice", true);
					} else {
						naviMap.put("choice", false);
					}
					navigationList.set(i, naviMap);
				}
				dv_adapter.setData(navigationList);
				String dept_id = CommonUtils.getO(navigationList.get(position),
						"dept_id");

				// Scrolls to the first shown row with the tapped department's dept_id; if no row
				// matches, the list stays where it is.
				for (int i = 0; i < showList.size(); i++) {
					String ddept_id = CommonUtils.getO(showList.get(i),
							"dept_id");
					if (dept_id.equals(ddept_id)) {
						fasrd_listview.smoothScrollToPosition(i);
						break;
					}
				}

			}
		});

	}
	/**
	 * 创建布局
	 */
	private void createRecycler(){
		// One horizontal row; the adapter also receives groupHandler. For example, two chosen
		// departments show 确定, a line break, then （2）.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		SelectedAdapter = new DeptChoicePersonAdapter(this, SelectedList,determine,groupHandler);
		recyclerView.setAdapter(SelectedAdapter);
		determine.setText("确定"+"\n"+"（"+SelectedList.size()+"）");
	};

}
