/*
 * Lets the user search people by keyword and collect a selection to return to the calling screen.
 * A search from the icon or an editor action calls getHttp, and the response reaches the handler
 * as message 200; the handler stores that page in searchList, and updateSearchUI merges it into
 * searchData for the list. Tapping a result adds it to SelectedList, which is shown in a
 * horizontal strip. The confirm button returns that list as a serializable extra. page, searchList
 * and searchData are shared by the search, load-more and tap paths, so page must be set before
 * each request.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择反馈人界面
 */
public class SelectFeedBackPersonActivity extends BaseActivity implements View.OnClickListener{

	@BindView(id = R.id.ET_Search)
	private EditText ET_Search;
	@BindView(id = R.id.IV_SearchButton)
	private ImageView IV_SearchButton;
	@BindView(id = R.id.moa_activity_choice_release_cancle)
	private TextView cancleButton;
	private InputMethodManager imm;
	/**无搜索结果时显示*/
	private TextView no_search_result;
	@BindView(id=R.id.release_PullableListView)
	PullableListView release_PullableListView;
	private ChoiceCommonPersonAdapter SearchAdapter;
	@BindView(id = R.id.release_refresh_view)
	PullToRefreshLayout release_refresh_view;
	/**
	 * Page number sent with each request; it is reset to 1 for a new search and raised by
	 * load-more.
	 */
	private int page = 1;
	private boolean isSearch = false;
	/**
	 * Last page the server returned; load-more reads it to decide whether another page exists.
	 */
	private List<Map<String,Object>> searchList = new ArrayList<Map<String,Object>>();
	/**
	 * All pages merged so far; it backs the result list, and item click positions index into it.
	 */
	private List<Map<String,Object>> searchData = new ArrayList<Map<String,Object>>();
	@BindView(id = R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(id = R.id.shanglaView)
	private View shanglaView;
	/***确定布局**/
	@BindView(id = R.id.Selected_feedback_person)
	private RelativeLayout Selected_feedback_person;
	/***选中数据源**/
	private List<Map<String,Object>> SelectedList = new ArrayList<Map<String,Object>>();
	/**
	 * Stays null until the first selection; ChangeSelecedList uses that to decide whether to build
	 * the strip.
	 */
	private SelectedListAdapter SelectedAdapter;
	@BindView(id = R.id.determine)
	private TextView determine;
	/***请求类型**/
	private int TYPE = 0;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only ret_code "000" counts as success, and the page is applied only while isSearch
			// is set by getHttp; any other code shows ret_msg as a toast.
			if(msg.what==200){
				Map<String, Object> map = new HashMap<String, Object>();
				map = CommonUtils.handleMsg((String)msg.obj, Map.class);
				if(map.get("ret_code").equals("000")){
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2 = (Map<String, Object>) map.get("ret_data");
					if(isSearch){
						shanglaView.setVisibility(View.VISIBLE);
						// "search" may be missing or empty; updateSearchUI handles both null and
						// empty.
						searchList = (List<Map<String, Object>>) map2.get("search");
						updateSearchUI();
					}
				}else{
					showToast_Bottom((String)map.get("ret_msg"));
				}
			}
		};
	};

	@Override
	protected int getContentViewId() {
		return R.layout.select_feedback_person_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancleButton.setVisibility(View.GONE);
		((TextView)findViewById(R.id.head_title)).setText("添加组成员");
		no_search_result = (TextView) findViewById(R.id.no_search_result);
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		setOnclick();
	}

	/**
	 * Page 1 starts from an empty searchData and later pages append. For example, if page 1 gives
	 * 10 people and page 2 gives 4, searchData holds 14 and the adapter is rebound with all 14.
	 * The adapter is made once and afterwards only given the list.
	 */
	private void updateSearchUI(){
		if(page==1){
			searchData.clear();
		}
		if(searchList!=null&&searchList.size()>0){
			searchData.addAll(searchList);
		}
		if(page==1){
			if(SearchAdapter==null){
				SearchAdapter=new ChoiceCommonPersonAdapter(SelectFeedBackPersonActivity.this, searchData, false);
				release_PullableListView.setAdapter(SearchAdapter);
			}else{
				SearchAdapter.setDataList(searchData, false);
			}
		}else{
			if(searchList!=null&&searchList.size()>0){
				SearchAdapter.setDataList(searchData, false);
			}else{
				SearchAdapter.setDataList(searchData, false);
			}
		}

		/**检测空界面*/
		CommonUtils.setTip(searchData, no_search_result, release_PullableListView);

		// The listener is set again on every update; position indexes searchData, which holds
		// every loaded page.
		release_PullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyword is cleared and the confirm layout shown before the item is added;
				// ChangeSelecedList then refreshes the count on the button.
				ET_Search.setText("");
				Selected_feedback_person.setVisibility(View.VISIBLE);
				ChangeSelecedList(searchData, position);
			}
		});
	}

	/**
	 * Built on the first selection. It replaces the vertical LinearLayoutManager set in onCreate
	 * with a one-row horizontal layout, binds SelectedList and passes determine to the adapter.
	 */
	private void createRecycler(){
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		SelectedAdapter = new SelectedListAdapter(this, SelectedList, determine);
		recyclerView.setAdapter(SelectedAdapter);
		// The label shows the current count, e.g. one selected person gives "确定\n（1）".
		determine.setText("确定\n（"+SelectedList.size()+"）");
	}

	/**
	 * 改变选中的联系人，将list中第i项加入选中列表（已选中则忽略）
	 */
	private void ChangeSelecedList(List<Map<String,Object>> list,int i){
		// Duplicates are found by equals on "personnel_id". Example: with ids A and B selected,
		// tapping A leaves two entries, while tapping C appends it as the third and scrolls the
		// strip to position 2.
		if(SelectedList.size()>0){
			boolean isexit = false;
			for (int j = 0; j < SelectedList.size(); j++) {
				Object temp = SelectedList.get(j).get("personnel_id");
				if(list.get(i).get("personnel_id").equals(temp)){
					isexit = true;
					break;
				}
			}
			if(!isexit){
				SelectedList.add(list.get(i));
				if(SelectedAdapter!=null){
					SelectedAdapter.setDataList(SelectedList);
					recyclerView.scrollToPosition(SelectedList.size()-1);
				}else{
					// On the first add the adapter doesn't exist yet, so createRecycler builds it
					// from SelectedList, which already holds the new entry.
					createRecycler();
				}
			}
		}else{
			SelectedList.add(list.get(i));
			if(SelectedAdapter!=null){
				SelectedAdapter.setDataList(SelectedList);
			}else{
				createRecycler();
			}
		}
		// Also runs when the tap was a duplicate, so the label always matches SelectedList.size().
		determine.setText("确定\n（"+SelectedList.size()+"）");
	}

	/**
	 * Called from onCreate after the views are bound; imm must be set here before any click or
	 * editor action uses it.
	 */
	private void setOnclick(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		IV_SearchButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
		determine.setOnClickListener(this);

		RefreshViewListener listener = new RefreshViewListener();
		release_refresh_view.setOnRefreshListener(listener);

		// The cancel button is visible only while the search field has focus.
		ET_Search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cancleButton.setVisibility(View.VISIBLE);
				}else{
					cancleButton.setVisibility(View.GONE);
				}
			}
		});
		ET_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Editor action ids 5 or 6 start a new search from page 1, like the search icon;
				// returning false leaves the default editor handling in place.
				if(actionId == 5 || actionId == 6 ){
					page = 1;
					release_refresh_view.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(SelectFeedBackPersonActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					getHttp(true);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The search icon resets paging, shows the pullable list and hides the keyboard before the
		// request.
		case(R.id.IV_SearchButton):
			page = 1;
			release_refresh_view.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(ET_Search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			getHttp(true);
			break;
		// Clearing focus also fires the focus listener, which hides the button; the text is
		// emptied so the next search starts fresh.
		case(R.id.moa_activity_choice_release_cancle):
			ET_Search.clearFocus();
			ET_Search.setText("");
			cancleButton.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(ET_Search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case(R.id.determine):
			// The selection is wrapped in SerializableList under "selectedList" with RESULT_OK,
			// and the caller reads it from that extra.
			SerializableList selectedList = new SerializableList();
			selectedList.setList(SelectedList);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedList", selectedList);
			Intent it = new Intent();
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		}
	}

	/**
	 * isSearch is stored before the keyword check, so an empty keyword sends nothing but still
	 * leaves the screen marked as searching. A request carries TYPE (only ever 0 here), page, size
	 * 10 and the keyword.
	 */
	private void getHttp(boolean isSearch){
		this.isSearch = isSearch;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", TYPE);
		// An empty keyword returns without a request, so load-more on a blank field does nothing.
		if(TextUtils.isEmpty(ET_Search.getText())||ET_Search.getText()==null||ET_Search.getText().toString().equals("")){
			return;
		}
		map.put("page", page);
		map.put("size", 10);
		map.put("search",ET_Search.getText());
		HttpUtil.asyncGetMsg("ioa/getTaskUserList.do", SelectFeedBackPersonActivity.this, map,
				new ChoiceReleasePersonCallBack(isSearch));
	}

	/**搜索人员请求回调**/
	class ChoiceReleasePersonCallBack extends HttpCallbackImpl{
		/**记录是否是在搜索逻辑里面**/
		boolean IsSearch = false;
		public ChoiceReleasePersonCallBack(boolean IsSearch) {
			this.IsSearch = IsSearch;
		}
		@Override
		public void onSuccess(Map<String, Object> map) {
			// Hands the raw "return_msg" string to the handler as message 200, where the parsing
			// and all view changes happen.
			Message msg = new Message();
			msg.obj = map.get("return_msg");
			msg.what =  200;
			handler.sendMessage(msg);
		}
	}

	/**刷新，加载更多*/
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down refresh sends no request; it only ends the refresh animation through a
			// message on a new handler.
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.what==1)
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			};
			handler.sendEmptyMessage(1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.what==1)
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			};

			// The next page is requested only when the last page had rows. Example: page 2 with 4
			// rows allows page 3; if page 3 comes back empty, searchList is empty and page stays
			// at 3 on later pulls.
			if(searchList!=null&&searchList.size()>0){
				page ++;
				getHttp(true);
			}

			// The load-more indicator ends right away, not when the response arrives.
			handler.sendEmptyMessage(1);
		}
	}
}
