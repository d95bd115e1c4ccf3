/*
 * Searches the locally stored contacts of the current user by work number or by name. The search
 * starts from the keyboard's search action or the search button; keyWorldSearch classifies the
 * text, runs a LIKE query on SortModel rows on a background thread and replaces list_info. It then
 * posts message 0, and the handler switches between the empty view and the list, showing the
 * result count. The adapter is created on the first non-empty result and refreshed with setData
 * afterwards.
 */
package com.velroto.moa.ioa.contact.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.adapter.DeptPersonAdapter;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * @类描述： 通讯录关键字搜索界面
 * 
 */

public class ContactSearchActivity extends BaseActivity {
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;//搜索框布局
	@BindView(id = R.id.head_back)
	private ImageView head_back = null;// 返回
	@BindView(id = R.id.head_input)
	private EditText et_search_primary_word = null;// 关键字搜索文本框
	@BindView(id = R.id.head_search)
	private TextView head_search = null;// 关键字搜索按钮
	private InputMethodManager imm;// 键盘监听
	private List<SortModel> list_info = new ArrayList<SortModel>();//联系人信息集合
	/**
	 * Taken from the intent and passed as the user_shortnumber filter, so only this user's
	 * contacts are searched.
	 */
	private String short_number = "";// 用户工号
	String key_str = "";//搜索关键字
	/**
	 * Set by getInputType on each search; value 2 is never queried and always yields an empty
	 * list.
	 */
	private int type = 0;//关键字类型 1是数字 2是字母 3是中文
	private ListView listView_search_contact;//联系人列表
	private TextView tv_nodata= null;// 显示为空时显示
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;// 提示信息
	@BindView(id = R.id.tv_search_count)
	private TextView tv_search_count = null;//找到的联系人个数
	private DeptPersonAdapter adapter = null;//联系人适配器
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				// An empty result hides both the count and the list and shows only the no-data
				// text.
				if(list_info.size() == 0){
					tv_nodata.setVisibility(View.VISIBLE);
					tv_search_count.setVisibility(View.GONE);
					listView_search_contact.setVisibility(View.GONE);
				}else {
					tv_search_count.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					listView_search_contact.setVisibility(View.VISIBLE);
					tv_search_count.setText("找到" + list_info.size() + "个联系人");
					// The adapter is built once and later searches only hand it the new list.
					if(adapter == null){
						adapter = new DeptPersonAdapter(ContactSearchActivity.this, list_info);
						listView_search_contact.setAdapter(adapter);
					}else {
						adapter.setData(list_info);
					}
					
					
				}
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.layout_contact_search_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 
	 * 方法描述：初始化方法
	 * 
	 */
	private void init() {
		short_number = getIntent().getStringExtra("short_number");
		imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		et_search_primary_word.setHint("请输入姓名/工号");
		listView_search_contact = (ListView) findViewById(R.id.listview_search_contact);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// 关闭软键盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 实现搜索
					keyWorldSearch();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
		head_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 搜索
				keyWorldSearch();
			}
		});
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 
	 * 方法描述：关键字搜索
	 * 
	 */
	private void keyWorldSearch(){
		// Concatenating with "" turns the editable text into a plain String for the background
		// thread.
		key_str = (et_search_primary_word.getText()) + "";
		type = getInputType(key_str);
		CommonUtils.hideSoftKeyboard(ContactSearchActivity.this, getWindow().getDecorView());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (type == 1) {// 按工号查询
					list_info = DataBaseUtil.queryLikeDataByCondition(SortModel.class, 
							"user_shortnumber", "contact_shortnumber", key_str, short_number);
				} else if (type == 3) {// 按姓名查询
					list_info = DataBaseUtil.queryLikeDataByCondition(SortModel.class, 
							"user_shortnumber", "contact_name", key_str, short_number);
				}else {
					// Empty input or a single letter produces an empty list, which the handler
					// shows as no data.
					list_info = new ArrayList<SortModel>();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * 
	 * 方法描述：根据输入的内容，判断是查询工号还是人员名称
	 * 
	 * @param str
	 * @return 1为数字，2 为空或单个字母，3为人员名称
	 * 
	 */
	private int getInputType(String str) {
		// Worked cases: "" gives 2, "1024" gives 1, "a" gives 2, "ab" gives 3 because the letter
		// pattern matches exactly one character, and a Chinese name gives 3.
		if (TextUtils.isEmpty(str)) {
			return 2;
		} else if (Pattern.compile("[0-9]*").matcher(str).matches()) {
			return 1;
		} else {
			Pattern pattern = Pattern.compile("[a-zA-Z]");
			if (pattern.matcher(str).matches()) {
				return 2;
			} else {
				return 3;
			}
		}
	}
	
}
