/*
 * Lists the tasks for which_tab 2 with paging and pull-to-refresh, filtered by task type and a
 * show-all checkbox. Requests go out through HttpUtil, and each callback forwards the raw reply
 * text to the fragment's handler. Message 1001 carries a task page, which setList merges into
 * data, the adapter's backing list. Message 1002 carries the task-type dictionary, which fills
 * typeList and the popup labels in type_list. Picking a type, toggling the checkbox or pulling
 * down reloads from page 1, while load-more moves pager forward and appends.
 */
package com.velroto.moa.ioa.task.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.ioa.task.adapter.TaskListAdapter;
import com.velroto.moa.search.activity.TaskListSearchActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsAssignFragment extends Fragment {
	private TaskListAdapter adapter;
	private PullableListView pull_listview = null;
	private PullToRefreshLayout layout = null;
	private int pager = 1;// 当前页
	private int pagerSize = 10;// 每页显示多少条
	/**
	 * data is the adapter's backing list and grows across pages; list is replaced by every
	 * successful reply.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private RefreshViewListener listener = new RefreshViewListener();

	private ImageView bt_seach;// 搜索
	private CheckBox ck_isall;// 显示全部
	private TextView task_list_type = null;
	private RelativeLayout task_list_re = null;
	private boolean netword = true;// 网络验证

	private int task_id;

	/**
	 * typeList row i matches popup position i + 1, because "全部" takes position 0.
	 */
	private List<Map<String, Object>> typeList = null;// 任务类型
	/**
	 * 0 stands for no filter and is sent as an empty task_type_id.
	 */
	private int drop = 0;// 任务类型编码
	private Boolean empty;//是否刷新
	/**
	 * Popup labels; null until the 1002 reply has been handled.
	 */
	private List<String> type_list = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("fragmentGreate", "已指派列表初始化onCreateView()");
		return inflater.inflate(R.layout.ioa_tab_task_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checked once; decides in initView whether the first page is requested.
		netword = CommonUtils.isNetWorkConnected();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 任务类型查询
	 */
	private void typeSearch() {
		FeedbackController.setPopupWindow(getActivity(), type_list, task_list_re, task_list_type, new PopUpWindowCallBack() {
			@Override
			public void select(int index) {
				// Position 0 is "全部"; other positions are shifted by one, so position 1 reads
				// typeList row 0.
				if (index != 0) {
					drop = Integer.valueOf(typeList.get(index - 1).get("value_code")+"");
				} else {
					drop = 0;
				}
				// A type change always restarts paging and clears the old rows.
				pager = 1;
				getHttp(true);
			}

		}, task_list_type.getText().toString());
	}

	@SuppressLint({"HandlerLeak", "ShowToast"})
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, Object> temp;
			switch (msg.what) {
				case 1001:
					temp = new HashMap<String, Object>();
					Map retMap1 = CommonUtils.handleMsg(msg.obj.toString(),Map.class);
					// Any ret_code other than "000" shows ret_msg and keeps the existing rows.
					if(CommonUtils.getO(retMap1,"ret_code").equals("000")){
						// 获取成功
						Map retData1 = (Map) retMap1.get("ret_data");
						// The page sits under ret_data twice: the outer value is a map holding the
						// row list.
						list = CommonUtils.getList(retData1,"ret_data");
						// The mode comes from arg1, set when the request was sent, rather than
						// from the field, which a later call may already have overwritten.
						empty = msg.arg1 == 1;
						setList();
					}else{
						ToastUtils.getInstance(getActivity()).showShortToast(
								CommonUtils.getO(retMap1, "ret_msg"));
					}
					break;
				case 1002:
					temp = new HashMap<String, Object>();
					Map retMap = CommonUtils.handleMsg(msg.obj.toString(),Map.class);
					if(CommonUtils.getO(retMap,"ret_code").equals("000")){
						// 获取成功
						List retData = (List) retMap.get("ret_data");
						// Only the first dictionary entry's datas become the type list.
						Map dataMap = (Map) retData.get(0);
						typeList = CommonUtils.getList(dataMap,"datas");
						List<String> translateList = CommonUtils.translateList(typeList);
						type_list = new ArrayList<String>();
						type_list.add("全部");
						type_list.addAll(translateList);
					}else{
						ToastUtils.getInstance(getActivity()).showShortToast(
								CommonUtils.getO(retMap, "ret_msg"));
					}
					break;
				default:
					break;
			}
		}
	};

	private void gettasktypelist() {
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("dict_code", "DATA00027");
		HttpUtil.asyncGetMsg("ioa/getDictData.do", getActivity(),data, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> objMap) {
				String result = objMap.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1002;
				handler.sendMessage(msg);
			}
		});
	}

	private void initView() {
		bt_seach = (ImageView) getView().findViewById(R.id.bt_seach);
		ck_isall = (CheckBox) getView().findViewById(R.id.ck_isall);
		// Reset before the listener is attached at the next step, so it does not fire a request.
		ck_isall.setChecked(false);
		// Type labels load once per view; until then typeSearch passes null labels.
		gettasktypelist();
		layout = (PullToRefreshLayout) getView().findViewById(
				R.id.ioa_activity_task_list_refresh_view);
		layout.setOnRefreshListener(listener);
		pull_listview = (PullableListView) getView().findViewById(
				R.id.ioa_activity_task_list_content_view);

		task_list_type = (TextView) getView().findViewById(R.id.task_list_type);
		task_list_re = (RelativeLayout) getView().findViewById(R.id.task_list_re);

		task_list_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				typeSearch();
			}});
		ck_isall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton isChecked,
					boolean onOff) {
				pager = 1;
				getHttp(true);
			}
		});

		bt_seach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						TaskListSearchActivity.class);
				// which_tab 2 tells the search screen which list it was opened from.
				intent.putExtra("which_tab", 2);
				getActivity().startActivity(intent);
			}
		});

		// Offline, the first load is skipped and the checkbox and search button are disabled.
		if (netword) {
			pager = 1;
			getHttp(true);
		} else {
			ck_isall.setEnabled(false);
			bt_seach.setEnabled(false);
		}
	}

	/**
	 * 访问服务器数据
	 *
	 *  @param empty 是否清空原有数据
	 */
	private void getHttp(final Boolean empty) {
		// The mode also travels with the reply, so each reply is set with the mode of its own call.
		this.empty = empty;
		// 设置请求参数 创建map
		Map<String,Object> data = new HashMap<String, Object>();

		// "1" when show-all is checked, otherwise "2".
		if (ck_isall.isChecked()) {
			data.put("type", "1");
		} else {
			data.put("type", "2");
		}
		data.put("which_tab", 2);
		data.put("page", pager);
		data.put("size", pagerSize);
		// No filter is sent as an empty string rather than 0.
		if (drop == 0) {
			data.put("task_type_id", "");
		} else {
			data.put("task_type_id", drop);
		}
		// 访问接口 查询任务列表
		HttpUtil.asyncGetMsg("ioa/taskListSearch.do",getActivity(), data,
				new HttpCallbackImpl() {
					public void onSuccess(Map<String, Object> objMap) {
						// The raw return_msg text is handed over for the handler to parse.
						String result = objMap.get("return_msg").toString();
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1001;
						// empty is the final parameter captured when this request was made, so
						// each reply reports its own mode.
						msg.arg1 = empty ? 1 : 0;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(netword){

		}
	}

	/**
	 * 设置数据
	 * 
	 */
	private void setList() {
		// Replace mode clears the merged rows first.
		if (empty) {
			data.clear();
		}

		// An empty page adds no rows.
		if (list.size() > 0) {
			data.addAll(list);
		}
		if (empty || adapter == null) {
			// The adapter is created by the first load that arrives, whether it replaces or
			// appends.
			if (adapter == null) {
				adapter = new TaskListAdapter(getActivity(), data, false);
				pull_listview.setAdapter(adapter);
			} else {
				adapter.setDataList(data, false);
			}
		} else {
			// true is passed only when an appended page is empty; for example, load-more returning
			// no rows.
			if (list != null && list.size() > 0) {
				adapter.setDataList(data, false);
			} else {
				adapter.setDataList(data, true);
			}
		}
		// Set again on every load; the row is read from data at click time.
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ChatContentActivity.class);
				intent.putExtra("task_id", data.get(position).get("task_id")
						.toString());
				// Unlike the created-tasks list, no is_create extra is added here.
				intent.putExtra("which_tab", 2);

				if(task_id != 0){
                    intent.putExtra("is_child_list", "1");
                }

				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 下拉刷新、加载更多管理器
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements
			PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A handler is made per gesture, and message 1 is posted right after the request
			// starts, so the refresh completes before the reply is in.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;

					default:
						break;
					}
				}
			};
			pager = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;

					default:
						break;
					}
				}
			};
			// Moves to the next page; getHttp(false) appends its rows.
			pager = pager + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}

	}

}
