/*
 * Shows a paged list of tasks that need feedback, with filters for all/own tasks and task type.
 * When the activity is created, it checks the network once, wires the views, requests the
 * task-type dictionary and, if online, loads page 1. Each request runs through HttpUtil, and its
 * success callback posts the raw JSON to the handler as message 1001 (task page) or 1002 (types).
 * For pages, the handler stores the rows in list and calls setList, which merges them into data
 * behind the adapter. The fields pager, drop, empty, list and data are shared by the filters, the
 * pull-to-refresh listener and the reply handling.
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

/**
 * Fragment 工作 需反馈列表
 */
@SuppressLint("HandlerLeak")
public class NeedFeedbackFragment extends Fragment {

	private TaskListAdapter adapter;// 需反馈待办任务列表适配器
	private PullableListView pull_listview = null;
	private PullToRefreshLayout layout = null;
	/**
	 * Reset to 1 by refresh and by either filter change, and incremented by load-more.
	 */
	private int pager = 1;// 默认开始页数
	private int pagerSize = 10;// 每页显示数
	/**
	 * data accumulates every shown row and backs the adapter; list holds only the rows from the
	 * latest reply.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private RefreshViewListener listener = new RefreshViewListener();
	private TextView task_list_type = null;
	private ImageView bt_seach;
	private CheckBox ck_isall;
	private int task_id;
	private RelativeLayout task_list_re = null;
	/**
	 * Set by getHttp, then overwritten with the mode carried in the reply before setList reads it.
	 */
	private Boolean empty;// 是否清空列表数据
	private boolean netword = true;// 是否有网络
	private List<Map<String, Object>> typeList = null;// 任务类型
	/**
	 * 0 means no type filter; any other value is the value_code of the chosen type.
	 */
	private int drop = 0;// 类型筛选的值
	/**
	 * Index 0 is "全部", so a popup index i > 0 maps to typeList entry i - 1.
	 */
	private List<String> type_list = null;// 类型筛选
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("fragmentGreate", "需反馈列表初始化onCreateView()");
		return inflater.inflate(R.layout.ioa_tab_task_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checked only here; when offline, no list is requested and both the checkbox and the
		// search button are disabled.
		netword = CommonUtils.isNetWorkConnected();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 类型下拉框
	 */
	private void typeSearch() {
		PopUpWindowCallBack callback = new PopUpWindowCallBack() {

			@Override
			public void select(int selelct) {
				// For example, picking popup index 2 takes typeList.get(1)'s value_code and parses
				// it as an int; index 0 clears the filter.
				if (selelct != 0) {
					drop = Integer.valueOf(""
							+ typeList.get(selelct - 1).get(
									"value_code"));
				} else {
					drop = 0;
				}
				// A new filter restarts at page 1 and replaces the current rows.
				pager = 1;
				getHttp(true);
			}
		};
		// The label's current text is passed along with the popup choices.
		FeedbackController.setPopupWindow(getActivity(),
				type_list, task_list_re,
				task_list_type, callback,task_list_type.getText().toString());
	}

	
	/**
	 * 处理任务列表及任务类型的返回
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 任务列表
			case 1001:
				Map<String, Object> maplist = new HashMap<String, Object>();
				String list_json = msg.obj.toString();
				maplist = (Map<String, Object>) CommonUtils.handleMsg(
						list_json, Map.class);
				// "000" is the only ret_code handled as success; any other code shows ret_msg as a
				// toast.
				String list_code = CommonUtils.getO(maplist, "ret_code");
				if (list_code.equals("000")) {

					// The page rows sit two levels down, under ret_data inside ret_data.
					Map<String, Object> returnd = (Map<String, Object>) maplist
							.get("ret_data");
					list = CommonUtils.getList(returnd, "ret_data");
					// arg1 is 1 when the request was a replace, so a late reply is applied in the
					// mode of the request it answers.
					empty = msg.arg1 == 1;
					setList();
				} else {
					ToastUtils.getInstance(getActivity()).showShortToast(
							CommonUtils.getO(maplist, "ret_msg"));
				}
				break;
			// 任务类型
			case 1002:
				Map<String, Object> map = new HashMap<String, Object>();
				String json = msg.obj.toString();
				map = (Map<String, Object>) CommonUtils.handleMsg(json,
						Map.class);
				String code = CommonUtils.getO(map, "ret_code");
				if (code.equals("000")) {
					Map<String, Object> datas;
					// Here ret_data is a list, and the types are read from the "datas" entry of
					// its first element.
					datas = ((List<Map<String, Object>>) map
							.get("ret_data")).get(0);
					typeList = CommonUtils.getList(datas,
							"datas");
					// This local list shadows the field that holds task rows.
					List<String> list = CommonUtils.translateList(typeList);

					type_list = new ArrayList<String>();
					type_list.add("全部");
					type_list.addAll(list);

				} else {
					ToastUtils.getInstance(getActivity()).showShortToast(
							CommonUtils.getO(map, "ret_msg"));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取任务筛选类型
	 */
	private void gettasktypelist() {
		Map<String, Object> map = new HashMap();
		// Dictionary code of the task-type list.
		map.put("dict_code", "DATA00027");
		HttpUtil.asyncGetMsg("ioa/getDictData.do", getActivity(), map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						// 回调成功并在主线程修改ui
						String json = result.get("return_msg").toString();
						Message message = new Message();
						message.obj = json;
						message.what = 1002;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		bt_seach = (ImageView) getView().findViewById(R.id.bt_seach);
		ck_isall = (CheckBox) getView().findViewById(R.id.ck_isall);
		ck_isall.setChecked(false);
		// 获取任务类型
		gettasktypelist();
		// 刷新及加载view（头文件，尾文件）
		layout = (PullToRefreshLayout) getView().findViewById(
				R.id.ioa_activity_task_list_refresh_view);
		layout.setOnRefreshListener(listener);
		// 列表
		pull_listview = (PullableListView) getView().findViewById(
				R.id.ioa_activity_task_list_content_view);
		task_list_type = (TextView) getView().findViewById(
				R.id.task_list_type);
		task_list_re = (RelativeLayout) getView().findViewById(R.id.task_list_re);
		task_list_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 类型筛选
				typeSearch();
			}
		});
		ck_isall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				pager = 1; getHttp(true);
			}
		});
		bt_seach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TaskListSearchActivity.class);
				intent.putExtra("which_tab", 1);
				getActivity().startActivity(intent);
			}
		});
		// 网络
		if (netword) {
			pager = 1;
			getHttp(true);
		} else {
			ck_isall.setEnabled(false);
			bt_seach.setEnabled(false);
		}
	}

	/**
	 * 列表方法
	 */
	private void getHttp(Boolean isempty) {
		// Also carried in the reply message, so setList uses the mode of the request it answers.
		empty = isempty;
		// Copied into a final local so that the async callback can read it.
		final boolean replace = isempty;
		Map<String, Object> maplist = new HashMap<String, Object>();
		// "1" is sent when the checkbox is checked, "2" when it is not.
		if (ck_isall.isChecked()) {
			maplist.put("type","1");
		} else {
			maplist.put("type","2");
		}
		maplist.put("which_tab", 1);
		maplist.put("page", pager);
		maplist.put("size", pagerSize);
		// With no type filter, task_type_id is sent as an empty string, not as 0.
		if (drop == 0) {
			maplist.put("task_type_id","");
		} else {
			maplist.put("task_type_id", drop);
		}
		HttpUtil.asyncGetMsg("ioa/taskListSearch.do", getActivity(), maplist,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						// 回调成功并在主线程修改ui
						String json = result.get("return_msg").toString();
						Message message = new Message();
						message.obj = json;
						message.what = 1001;
						message.arg1 = replace ? 1 : 0;
						handler.sendMessage(message);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(netword){
		}
	}

	// 设定list的数据
	private void setList() {
		// A replace drops earlier rows first; an append keeps them and adds the new page after
		// them.
		if (empty) {
			data.clear();
		}
		if (list.size() > 0) {
			data.addAll(list);
		}
		if (empty || adapter == null) {
			// The adapter is created on a reset, or on the first reply if none exists yet.
			if (adapter == null) {
				adapter = new TaskListAdapter(getActivity(), data, false);
				pull_listview.setAdapter(adapter);
			} else {
				adapter.setDataList(data, false);
			}
		} else {
			// When appending, the adapter's second argument is true only if the page came back
			// with no rows.
			if (list != null && list.size() > 0) {
				adapter.setDataList(data, false);
			} else {
				adapter.setDataList(data, true);
			}
		}
		// The listener is set again on every reply; position indexes into data, so it matches the
		// rows shown.
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ChatContentActivity.class);
				i.putExtra("task_id", data.get(position).get("task_id").toString());
				i.putExtra("which_tab", 1);
				if (task_id != 0) {
					i.putExtra("is_child_list", "1");// 是否跳入的是子任务列表
				}
				getActivity().startActivity(i);
			}
		});
	}

	

	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * 下拉到刷新(PullToRefreshLayout pullToRefreshLayout)
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The finish message is posted right after the request starts, so the header closes
			// without waiting for the reply.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// Refresh always starts again from page 1 and replaces the list.
			pager = 1;
			getHttp(true);// 刷新
			handler.sendEmptyMessage(1);
		}

		/**
		 * 上拉到加载(PullToRefreshLayout pullToRefreshLayout)
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// As in onRefresh, the footer is finished immediately rather than when the page
			// arrives.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// For example, after page 1, the first load-more asks for page 2 with size 10 and
			// appends its rows.
			pager++;
			getHttp(false);// 加载
			handler.sendEmptyMessage(1);
		}
	}
}
