/*
 * Lets the user look up a bank number and hand it back to the caller. A search term is sent to a
 * paged server query, and its rows fill the list; the term is the "branches_bank" extra on entry,
 * or the typed text when Search is tapped. Scrolling to the bottom fetches the next page into the
 * same list. Server replies reach the UI through the handler: what 0 carries the row list to
 * setList, and what 14 undoes a failed page. Tapping a row, or the digits-only tip shown while
 * typing, finishes with result code 200 and the number in the "unionpay_number" extra.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.adapter.UnionpayNumberAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectUnionpayNumberActivity extends BaseActivity implements View.OnClickListener{
	@BindView(id = R.id.et_unionpay_number)
	private EditText et_unionpay_number;
	@BindView(id = R.id.tv_number_tip)
	private TextView tv_number_tip;
	@BindView(id = R.id.lv_unionpay)
	private ListView lv_unionpay;
	@BindView(id = R.id.rl_delete)
	private RelativeLayout rl_delete;
	@BindView(id = R.id.rl_search_content)
	private RelativeLayout rl_search_content;
	@BindView(id = R.id.tv_tip)
	private TextView tv_tip;
	@BindView(id = R.id.tv_search)
	private TextView tv_search;
	
	/**
	 * True until the user types or searches. While true, page-1 queries use the intent's branch
	 * text, and an empty result shows no tip message.
	 */
	private boolean isFirstIn = true;
	private String branches_bank;
	private UnionpayNumberAdapter adapter = null;
	private List<Map<String, Object>> listUnionpay = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based page sent to the server. Page 1 replaces the list and sets query_params; later pages
	 * append and reuse the stored query_params.
	 */
	private int page = 1;
	private String query_params;
	/**
	 * Set by onScroll: last_index is one past the last visible item, and total_index counts the
	 * footer too, so the two are equal once the footer is on screen.
	 */
	private int last_index;
	private int total_index;
	private View loadmoreView;
	/**
	 * Set when a load-more request starts and cleared on success or failure, so a second idle
	 * scroll at the bottom does not request the same page again.
	 */
	public boolean isLoading = false;
	/**
	 * 1 while loadmoreView is attached to the list, 0 after an empty result removed it; the Search
	 * button re-adds it before a new query.
	 */
	private int mFooterViewInfos = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle("搜索联行号");
        et_unionpay_number.setFocusable(true);
        et_unionpay_number.requestFocus();
        et_unionpay_number.setFocusableInTouchMode(true);
        branches_bank = getIntent().getStringExtra("branches_bank");
        
        // Only a non-empty branch extra triggers an automatic first query; otherwise the list
        // stays empty until Search is tapped.
        if(!TextUtils.isEmpty(branches_bank)) {
        	isFirstIn = true;
            getHttp();
        }
        
        et_unionpay_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s + "")) {
					isFirstIn = false;
					// matches() needs the whole text to be digits. For example "1023" hides the
					// results and offers the typed digits as a choice, while "10a3" hides the tip.
					Pattern pattern = Pattern.compile("[0-9]*");
			        Matcher isNum = pattern.matcher(s+"");
			        if(isNum.matches()) {
			        	rl_search_content.setVisibility(View.GONE);
						tv_number_tip.setVisibility(View.VISIBLE);
			        	tv_number_tip.setText(s + "");
			        } else {
			        	tv_number_tip.setVisibility(View.GONE);
			        }
				} else {
					// Clearing the text after the user has typed hides both the tip and the
					// results.
					if(!isFirstIn) {
						tv_number_tip.setVisibility(View.GONE);
						rl_search_content.setVisibility(View.GONE);
					}
				}
			    
			}
		});
        
        lv_unionpay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The footer is registered as not selectable, so clicked positions are rows of
				// listUnionpay.
				intent.putExtra("unionpay_number", CommonUtils.getO(listUnionpay.get(position), "bank_num"));
				setResult(200, intent);
				
				finish();
				
			}
		});
        
        rl_delete.setOnClickListener(this);
		tv_number_tip.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// The footer starts invisible and is shown only while a next page loads.
		loadmoreView = LayoutInflater.from(this).inflate(R.layout.more_footview, null);
		loadmoreView.setVisibility(View.INVISIBLE);
		lv_unionpay.addFooterView(loadmoreView, null, false);
		
		lv_unionpay.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the footer in view. For example, 100 rows plus
				// the footer give total_index 101, and last_index reaches 101 only when the footer
				// shows.
				if(last_index == total_index && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
					isLoading = true;
					loadmoreView.setVisibility(View.VISIBLE);
					page ++;
					getHttp();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				last_index = firstVisibleItem + visibleItemCount;
				total_index = totalItemCount;
			}
		});
    }
    
    /**
     * On page 1 it picks the search term (the intent's branch text while isFirstIn, otherwise the
     * edit text) and stores it, so later pages keep that term even if the text has changed. Each
     * request asks for 100 rows; success messages are forwarded unchanged to the handler, and
     * errors become what 14.
     */
    private void getHttp() {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("page", page);
		if(page == 1) {
			if(isFirstIn) {
				query_params = branches_bank;
			} else {
				query_params = et_unionpay_number.getText().toString();
			}
		}
		map.put("query_params", query_params);
		map.put("page_size", 100);
		HttpUtil.asyncGetMsg("/wfc/inve/getCustomerCardBankNumMoa.do",SelectUnionpayNumberActivity.this, map, 
				new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Map<String, Object> map) {
				super.onError(map);
				handler.sendEmptyMessage(14);
			}
		}, 0);
    }

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The success message is relayed as is, so its obj is cast to the row list here.
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				setList(list);
				break;

			// Clears the loading state, steps back a failed load-more page and hides the footer,
			// so a later scroll can request again.
			case 14:
				if(isLoading && page > 1) {
					page --;
				}
				isLoading = false;
				loadmoreView.setVisibility(View.GONE);
				break;
			}
		}
	};
    
    /**
     * Shows the result area and merges a page: page 1 clears the old rows first, and later pages
     * append. With rows, the adapter is created once and afterwards refreshed with the same list.
     * With no rows, the list is hidden, and the no-data tip appears only after the user has typed
     * or searched. The footer is also detached, so load-more cannot trigger until Search re-adds
     * it.
     */
    public void setList(List<Map<String, Object>> list) {
    	rl_search_content.setVisibility(View.VISIBLE);
    	tv_number_tip.setVisibility(View.GONE);
    	isLoading = false;
	    loadmoreView.setVisibility(View.GONE);
	    if(page == 1) {
	    	if(listUnionpay != null) {
	    		listUnionpay.clear();
			}
		}
		listUnionpay.addAll(list);
		if(listUnionpay != null && listUnionpay.size() != 0) {
			tv_tip.setVisibility(View.GONE);
			lv_unionpay.setVisibility(View.VISIBLE);
			if(adapter == null) {
				adapter = new UnionpayNumberAdapter(this, listUnionpay);
		    	lv_unionpay.setAdapter(adapter);
			} else {
				adapter.setData(listUnionpay);
			}
		} else {
			if(isFirstIn) {
				tv_tip.setVisibility(View.GONE);
			} else {
				tv_tip.setVisibility(View.VISIBLE);
			}
			lv_unionpay.setVisibility(View.GONE);
			if(mFooterViewInfos > 0) {
				lv_unionpay.removeFooterView(loadmoreView);
				mFooterViewInfos = 0;
			}
		}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_delete:
			et_unionpay_number.setText("");
			break;
		case R.id.tv_number_tip:
			Intent intent = new Intent();
			// Returns the typed digits shown in the tip, trimmed, instead of a server row.
			intent.putExtra("unionpay_number", tv_number_tip.getText().toString().trim());
			setResult(200, intent);
			finish();
			break;
		case R.id.tv_search:
			// Empty text is rejected with a toast; otherwise a fresh search restarts at page 1
			// with the typed term.
			if(TextUtils.isEmpty(et_unionpay_number.getText().toString())) {
				Toast.makeText(SelectUnionpayNumberActivity.this, "查询条件不能为空", Toast.LENGTH_SHORT).show();
			} else {
				isFirstIn = false;
				// Re-attaches the footer that an empty result removed, so the next results can
				// load more.
				if(mFooterViewInfos <= 0) {
					lv_unionpay.addFooterView(loadmoreView, null, false);
					mFooterViewInfos = 1;
				}
				page = 1;
				getHttp();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
    protected int getContentViewId() {
        return R.layout.activity_unionpay_number;
    }

}
