/*
 * Reviews performance salary bills: it loads the details for the ids passed in the intent, shows
 * them in an expandable list with a submit footer, and sends one approval request per row. getMsg
 * fetches the data; handler message 1001 parses it and setData builds list_approval (one decision
 * map per row) and list_close (row open states) for the adapter. The adapter reports edited
 * decisions through AchievementCallBack, which enables or disables submit. After a confirm dialog,
 * sendMsg posts every row on a worker thread between messages 1002 and 1003, which show and close
 * the loading dialog and decide whether to finish.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.AchievementDocumentAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.AchievementCallBack;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绩效工资审核
 * 
 */
public class AchievementDocumentActivity extends BaseActivity {

	/**
	 * Footer with the submit button; init adds it before setData calls setAdapter, which older
	 * ListView versions require.
	 */
	private View foot_commit;

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	@BindView(id = R.id.head_image)
	private TextView head_image = null;

	/**
	 * Current expand state; the head_image label always names the action the next tap performs.
	 */
	private boolean open = false;

	@BindView(id = R.id.lv_achievement_list)
	private ListView lv_achievement_list = null;

	private TextView tv_agree = null;
	
    @BindView(id = R.id.scrollView1)
    private ScrollView scrollView1;
    
	@BindView(id = R.id.lv_approval_list)
	private ListView lv_approval_list = null;

	private String wms_inve_salary_pre_total_ids = "";

	private String bill_attr = "";
	
	private String base_rule_type = "";
	/**
	 * Raw rows from ret_data; list_approval holds one request map per row and list_close one map
	 * per row keyed by its index, "1" open and "0" closed.
	 */
	private List<Map<String, Object>> list = null;
	private AchievementDocumentAdapter adapter = null;
	private List<Map<String, Object>> list_approval = null;
	private List<Map<String, Object>> list_close = null;
	/**
	 * Set to true by worker-thread callbacks in sendMsg and read by the handler on message 1003.
	 */
	private boolean isDefult = false;

	private SharedPreferences sp;
	@BindView(id = R.id.rl_msg)
	private RelativeLayout rl_msg;
	
	@BindView(id = R.id.tv_close)
	private TextView tv_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();



		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the details load there is no adapter, so the toggle does nothing.
				if (adapter == null) {
					return;
				}
				if (!open) {
					head_image.setText("全部闭合");
					open = true;
				} else {
					head_image.setText("全部展开");
					open = false;
				}
				adapter.open(open, 1);
				adapter.notifyDataSetChanged();

			}
		});

		tv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_msg.setVisibility(View.GONE);
				// Storing "1" under achi_msg makes init hide the notice on later visits.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("achi_msg", "1");
				edit.commit();
				
			}
		});

		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				CommonUtils.hideSoftKeyboard(AchievementDocumentActivity.this,
						getWindow().peekDecorView());
				
				if(CommonUtils.filter()){
					return;
				}
				
				// Counts rows whose pass is "1"; the second dialog reports that count as rejected
				// teams, e.g. two such rows of five gives 2.
				int number = 0;
				
				for (int i = 0; i < list_approval.size(); i++) {
					if ("1".equals(list_approval.get(i).get("pass"))) {
						number = number + 1;
					}
				}
				
				// Both dialogs call sendMsg on confirm; only the wording differs.
				if(number == 0){
					 CommonUtils.setDialogTwoButton("提示", "请确认是否提交审批单据？", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sendMsg();
							}
						},"确认" ,AchievementDocumentActivity.this);
					
				}else{
					 CommonUtils.setDialogTwoButton("提示", "请确认是否提交审批单据,其中"+number+"个团队审批结果为驳回", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sendMsg();
							}
						},"确认" ,AchievementDocumentActivity.this);
				}
				
			
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		head_title.setText("绩效工资审核");
		head_image.setText("全部展开");
		rl_msg.setVisibility(View.GONE);
		wms_inve_salary_pre_total_ids = getIntent().getStringExtra(
				"wms_inve_salary_pre_total_ids");
		base_rule_type = getIntent().getStringExtra(
				"base_rule_type");
		bill_attr = getIntent().getStringExtra(
				"bill_attr");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		foot_commit = LayoutInflater.from(this).inflate(R.layout.footview_commit, null);
		lv_achievement_list.addFooterView(foot_commit);
		tv_agree = (TextView) foot_commit.findViewById(R.id.tv_agree);
		 
		String msg = sp.getString("achi_msg", "");
		System.out.println("msg : "+msg);
        // The notice shows only when achi_msg is absent (default ""); "1" or any other value
        // leaves it hidden as set above.
        if ("1".equals(msg)) {
            rl_msg.setVisibility(View.GONE);
        }else if("".equals(msg)){


            rl_msg.setVisibility(View.VISIBLE);

        }
		
		getMsg();
	}

	/**
	 * 获取工资明细
	 */
	private void getMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wms_inve_salary_pre_total_ids",
				wms_inve_salary_pre_total_ids);
		params.put("bill_attr",
				bill_attr);
		
		
		// The callback forwards the raw return_msg string as message 1001 so parsing happens in
		// handler.
		HttpUtil.asyncPostMsg("/inve/getPerformanceSalaryApproveInfo.do", this,
				params, new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						String return_msg = map.get("return_msg") + "";
						System.out.println(return_msg);
						Message msg = Message.obtain();
						msg.what = 1001;
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Map<String, Object> map = CommonUtils.handleMsg(msg.obj + "",
						Map.class);
				// On "000" the rows are shown; otherwise ret_msg is toasted and the list stays
				// empty.
				if ("000".equals(map.get("ret_code"))) {
					list = (List<Map<String, Object>>) map.get("ret_data");
					setData(list);
				}else{
					 ToastUtils.getInstance(AchievementDocumentActivity.this)
					 .showShortToast(""+map.get("ret_msg"));
				}
				break;
			case 1002:
				HttpUtil.showDialog(AchievementDocumentActivity.this);
				break;
			case 1003:
				HttpUtil.closeDialog(AchievementDocumentActivity.this);
				
				// isDefult is set when any reply failed. It stays false, and the screen closes
				// with result 100, only when every item succeeded.
				if(!isDefult){
					setResult(100);
					finish();
				}else{
					CommonUtils.oneButtonDialog(AchievementDocumentActivity.this, "网络连接异常，请重新从业务单据列表进入。谢谢！", "确定");
				}
				break;
			}

		};
	};

	private void sendMsg() {

		// syncPostMsg is run off the main thread and the requests go one after another. Messages
		// to handler are queued in order, so 1002 opens the dialog before 1003 closes it after the
		// last request returns.
		new Thread(new Runnable() {

			@Override
			public void run() {

				//loading;
				handler.sendEmptyMessage(1002);
				// Reset before the loop so a failure from an earlier submit does not block this
				// one.
				isDefult = false;
				for (int i = 0; i < list_approval.size(); i++) {
					System.out.println("list_approval.get(i):"+list_approval.get(i));
					HttpUtil.syncPostMsg("/inve/approvePerformanceSalaryPre.do", AchievementDocumentActivity.this,
							list_approval.get(i), new HttpCallbackImpl() {

								@Override
								public void onSuccess(Map<String, Object> map) {

									// Any reply whose ret_code is not "000" counts as a failure,
									// like an onError call.
									if (!"000".equals(CommonUtils.getO(CommonUtils.handleMsg(map.get("return_msg") + "", Map.class), "ret_code"))) {
										isDefult = true;
									}
								}

								@Override
								public void onError(Map<String, Object> map) {
									super.onError(map);
									isDefult = true;
								}
							});
				}
				handler.sendEmptyMessage(1003);
			}
		}).start();
	}

	/**
	 * Builds default decisions: for three rows, list_approval gets three maps with pass "2", empty
	 * advice and dept_ids, and the row's approve_type, and list_close becomes
	 * [{"0":"1"},{"1":"0"},{"2":"0"}], so only the first row starts open.
	 */
	private void setData(List<Map<String, Object>> list) {
		// 是否通过
		list_approval = new ArrayList<>();
		list_close = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> item = new HashMap<>();
			item.put("pass", "2");
			item.put("advice", "");
			item.put("dept_ids", "");
			item.put("approve_type", CommonUtils.getO(list.get(i), "approve_type"));
			list_approval.add(item);

			Map<String, Object> item_close = new HashMap<>();
			if (i == 0) {
				item_close.put(i + "", "1");
			} else {
				item_close.put(i + "", "0");
			}
			list_close.add(item_close);
		}
		adapter = new AchievementDocumentAdapter(list, list_approval,
				list_close, this, new AchievementCallBack() {

					@Override
					public void achievement(
							List<Map<String, Object>> list_approval_) {
						System.out.println("callBack");
						System.out.println(list_approval_);
						// The guard checks the current field, not the argument, before replacing
						// it with the adapter's list.
						if (list_approval == null
								|| list_approval.size() == 0) {
							return;
						}
						
						list_approval = list_approval_;
						
						System.out.println("list_approval"+list_approval);
						
						// Scans rows in order and stops at the first one that is undecided (pass
						// "2") or has pass "1" with empty advice, disabling submit; submit stays
						// enabled only if every row passes. E.g. ["1" with advice, "2"] enables on
						// row 0, then disables on row 1.
						for (int i = 0; i < list_approval.size(); i++) {
							if ("2".equals(list_approval.get(i).get("pass"))) {
								
									tv_agree.setBackgroundResource(R.color.newtask_voice_gray);
									tv_agree.setTextColor(Color.parseColor("#ededed"));
									tv_agree.setEnabled(false);
									break;
							}else if(   "1".equals(list_approval.get(i).get("pass"))    &&   ( ""+list_approval.get(i).get("advice")).length() == 0 ){
								
								tv_agree.setBackgroundResource(R.color.newtask_voice_gray);
								tv_agree.setTextColor(Color.parseColor("#ededed"));
								tv_agree.setEnabled(false);
								break;
							}else{
								
								tv_agree.setBackgroundResource(R.color.font_blue);
								tv_agree.setTextColor(Color.parseColor("#ffffff"));
								tv_agree.setEnabled(true);
							}
						}


					}
				},base_rule_type);
		lv_achievement_list.setAdapter(adapter);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_achievements_approval;
	}

}
