/*
 * Loads rows from getLoanRelatedList with no query parameters. When the reply arrives, the handler
 * builds an adapter from those rows and the "selectList" extra the caller passed in. The confirm
 * button hands the adapter's list back to the caller and closes the screen. Each reply replaces
 * the adapter, so confirm reads the latest one.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.RelatedLoanBillAdapter;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请单关联借款单
 * 
 */
public class RelatedLoanBillActivity extends BaseActivity {
	@BindView(id = R.id.farl_List)
	private ListView farl_List;
	@BindView(id = R.id.farl_btn_sure)
	private TextView farl_btn_sure;

	/**
	 * List holds the server's rows. selectList stays an empty list until a reply arrives and is
	 * then taken from the intent.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private RelatedLoanBillAdapter adapter = null;
	private List<Map<String, Object>> selectList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关联借款单");

		init();
	}

	private void init() {
		// The request goes out before the confirm button is wired up.
		getHttp();
		farl_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter exists only after the list response has arrived; until then the tap
				// does nothing.
				if (adapter == null) {
					return;
				}
				Intent i = new Intent();
				// Returns the adapter's list under "loanbillList" with result code 500.
				i.putExtra("loanbillList", (Serializable) adapter.getList());
				// 设定结果，并进行返回。
				setResult(500, i);
				finish();
			}
		});

	}

	private void getHttp() {
		// No query map is sent; the reply reaches the handler tagged 200.
		HttpUtil.asyncGetMsg("folm/getLoanRelatedList.do", RelatedLoanBillActivity.this, null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				handler.sendMessage(msg);
			}

		}, 0);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				List = (List<Map<String, Object>>) msg.obj;
				// Read from the intent on every reply; it is null when the caller passed no
				// selectList.
				selectList = (List<Map<String, Object>>) getIntent().getSerializableExtra("selectList");
				setList();
				
				break;
			}
		}
	};

	private void setList() {
		// A fresh adapter is built on every reply, and the confirm handler reads this field.
		adapter = new RelatedLoanBillAdapter( RelatedLoanBillActivity.this, List,selectList);
		farl_List.setAdapter(adapter);
		
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_related_loanbill;
	}

}
