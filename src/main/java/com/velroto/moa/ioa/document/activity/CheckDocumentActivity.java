/*
 * Shows one approval document. init reads the order id and title from the launching Intent, hides
 * the suggestion area, wires the header button to the revoke dialog and calls obtinMsg, which
 * posts ioa/getOrderInfo.do and hands the raw reply to the Handler. The Handler parses the reply,
 * and on ret_code "000" setData fills the header fields, the sign-bill row, the attachment links
 * and images, and four adapter-backed lists. Attachment taps go through previewFile, which opens a
 * local copy or downloads one first, again through the Handler. The static activity and order_id
 * let updateData and getOrderID reach the last-initialised screen from other classes.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyCheckAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyReceiveAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalSubmitterAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.ListViewDialog;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据信息
 */
@SuppressLint("NewApi")
public class CheckDocumentActivity extends BaseActivity implements OnClickListener {

    /**
     * Set in init and read by getActivity and updateData; onDestroy clears it only when it still
     * points at the instance being destroyed.
     */
    private static CheckDocumentActivity activity;
    /**
     * Shared by all instances. It holds the id from the last init, after any ".0" is stripped, and
     * is what obtinMsg sends and getOrderID returns.
     */
    private static String order_id;

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	@BindView(id = R.id.head_image)
	private TextView head_image = null;

	@BindView(id = R.id.tv_apply_person_name)
	private TextView tv_apply_person_name = null;

	@BindView(id = R.id.tv_document_number)
	private TextView tv_document_number = null;

    /** 请假日期的动态添加布局*/
    @BindView(id = R.id.rl_date_layout)
    private LinearLayout rl_date_layout = null;

    @BindView(id = R.id.tv_date)
	private TextView tv_date = null;

	@BindView(id = R.id.tv_info)
	private TextView tv_info = null;

	@BindView(id = R.id.ll_attachment_layout)
	private LinearLayout ll_attachment_layout = null;

	@BindView(id = R.id.iv_attachment_pic)
	private ImageView iv_attachment_pic  = null;

    @BindView(id = R.id.tv_suggestion_name)
    private TextView tv_suggestion_name = null;

    @BindView(id = R.id.rl_suggestion_layout)
    private RelativeLayout rl_suggestion_layout = null;

    /** 发起人员阶层列表*/
    @BindView(id = R.id.lv_approval_hierarchy_submitter)
    private NoScrollListview lv_approval_hierarchy_submitter = null;

    /** 审批历史*/
    @BindView(id = R.id.lv_approval_hierarchy_history)
    private NoScrollListview lv_approval_hierarchy_history = null;

    /** 审批层级*/
    @BindView(id = R.id.lv_approval_hierarchy_check)
    private NoScrollListview lv_approval_hierarchy_check = null;

    /** 领用物品列表*/
    @BindView(id = R.id.lv_approval_hierarchy_receive)
    private NoScrollListview lv_approval_hierarchy_receive = null;

    /**签样单*/
    @BindView(id = R.id.rl_sign_bill)
    private RelativeLayout rl_sign_bill = null;

    @BindView(id = R.id.iv_sign_bill_pic)
    private ImageView iv_sign_bill_pic = null;

    private String apply_type_name = null;

    /**审批历史适配器*/
    private ApprovalHierarchyAdapter history_adapter = null;
    private ApprovalSubmitterAdapter submitter_adapter = null;
    /**审批层级适配器*/
    private ApprovalHierarchyCheckAdapter check_adapter = null;
    /**领用物品列表适配器*/
    private ApprovalHierarchyReceiveAdapter receive_adapter = null;

    /** 申请附件*/
	List<Map<String, Object>> list_path = null;

    /** 发起人员阶层列表*/
    List<Map<String, Object>> submitter_list = null;

    /** 审批历史*/
    List<Map<String, Object>> list_history = null;

    /**审批层级*/
    List<Map<String, Object>> list_check = null;

    /**领用物品列表*/
    List<Map<String, Object>> list_receive = null;

	/**
	 * Full image URLs built with HttpUtil.getIOAImageUrlWithPath for png, jpg and jpeg
	 * attachments, handed to ImagePagerActivity. A new list is created only when the reply has at
	 * least one attachment.
	 */
	private ArrayList<String> imgList = null;
    private List<String> fileList = null;

    /** 动态添加的附件链接*/
    private final List<View> attachment_views = new ArrayList<View>();

    /** 签样单列表*/
    private List<Map<String, Object>> signBill_list = null;

    /** 动态添加TextView*/
	private final ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public static CheckDocumentActivity getActivity(){
		return activity;
	}

	public static String getOrderID(){
		return order_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		// If a newer screen has already run init, activity points to that screen, so this check
		// keeps the field from being cleared by an older instance.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_approval_info;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 查看详情
				String return_msg = msg.obj+"";
				Map<String, Object> return_data = CommonUtils.handleMsg(return_msg, Map.class);
				Object ret_code = return_data.get("ret_code");
				// Any other ret_code, including a missing one, leaves the screen unchanged.
				if ("000".equals(ret_code)) {
					Map<String, Object> obj = (Map<String, Object>) return_data.get("ret_data");
					setData(obj);
				}
				break;
			case 1:// 打开附件
				String msg_str = msg.obj + "";
				// msg.obj is the path from CommonUtils.getFile or CommonUtils.saveFile.
				CommonUtils.getIntentForOpenFile(CheckDocumentActivity.this,new File(msg_str));
				break;
            case 2://撤销申请
                finish();
                break;
            case 3://撤销提示
                // what 3 must carry a String; the cast fails on any other object.
                String warnMsg = (String)msg.obj;
                ToastUtils.getInstance(CheckDocumentActivity.this).showLongToast(warnMsg);
                break;
			default:
				break;
			}
		}
	};

	private void init() {
		activity = this;
		
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
        apply_type_name = intent.getStringExtra("apply_type_name");
        // clearRelation gets the id exactly as it came in the Intent. The ".0" strip below runs
        // afterwards, so only obtinMsg and getOrderID see the stripped form.
        PushUtil.clearRelation(order_id, 1);
		head_title.setText(apply_type_name);

        // Turns an id that arrived as decimal text, e.g. "123.0", into "123". order_id must be
        // present in the Intent, since contains is called on it.
        if(order_id.contains(".0")){
            order_id = order_id.replace(".0","");
        }

        tv_suggestion_name.setVisibility(View.GONE);
        rl_suggestion_layout.setVisibility(View.GONE);

        //撤销
        head_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftKeyboard(CheckDocumentActivity.this,getWindow().peekDecorView());
                // When CommonUtils.filter returns true, the tap is ignored.
                if(CommonUtils.filter()){
                    return;
                }
                // The dialog receives the stripped order_id and this screen's Handler.
                CommonUtils.showCheXiaoDialog(CheckDocumentActivity.this,order_id,handler);
            }
        });

		// First load; later refreshes come through updateData.
		obtinMsg();
	}

	/**
	 * Refreshes whichever instance ran init last. getActivity() is null until one has, and again
	 * once that instance is destroyed.
	 */
	public static void updateData() {
		if (getActivity() != null) {
			getActivity().obtinMsg();
		}
	}

	private void obtinMsg() {
		Map<String, Object> commitData = new HashMap<String, Object>();
		// Reads the static order_id, so it always requests the id from the most recent init.
		commitData.put("order_id", order_id);
		HttpUtil.asyncGetMsg("ioa/getOrderInfo.do", this, commitData,
				new HttpCallbackImpl() {
					public void onSuccess(Map<String, Object> re_data) {
						// The callback does not touch views; it passes the reply text to the
						// Handler. A missing return_msg becomes the text "null".
						String return_msg = re_data.get("return_msg") + "";
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 赋值
	 * @param obj
	 */
    private void setData(Map<String, Object> obj) {
        //需要撤销的做特殊处理
        if("1".equals(CommonUtils.getO(obj,"revoke_type"))){
            // revoke_type "1" shows the header button with its revoke label, and "2" hides and
            // blanks it. Any other value leaves the button as it was.
            head_image.setVisibility(View.VISIBLE);
            head_image.setText("撤销");
        }else if("2".equals(CommonUtils.getO(obj,"revoke_type"))){
            head_image.setVisibility(View.GONE);
            head_image.setText("");
        }
		tv_apply_person_name.setText(obj.get("original_apply_personnel_name")+"  "+obj.get("original_apply_personnel_no"));
		tv_document_number.setText(obj.get("order_no") + "");

		// Null or empty attendance_info hides the whole date row; otherwise its text fills
		// tv_date.
		if ("".equals(obj.get("attendance_info")) || null == obj.get("attendance_info")) {
			rl_date_layout.setVisibility(View.GONE);
		} else {
			String attendance_info = obj.get("attendance_info") + "";
			tv_date.setText(attendance_info);
		}

		tv_info.setText(obj.get("content") + "");

		// A missing img_path becomes the text "null". Gson parses that to null, and the null is
		// replaced by an empty list below.
		String img_path = obj.get("img_path") + "";
		Gson gson = new Gson();

        //签样单
        signBill_list = (List<Map<String, Object>>) obj.get("signList");
        // The sign-bill row shows only for a non-empty signList. The click handler reads the
        // field, so it uses the list from the latest setData.
        if(signBill_list!=null&&signBill_list.size()!=0){
            rl_sign_bill.setVisibility(View.VISIBLE);
            iv_sign_bill_pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListViewDialog.showListViewDialogSignBill(activity,signBill_list);
                }
            });
        }else{
            rl_sign_bill.setVisibility(View.GONE);
        }

        // Parses the JSON array of attachments. Each element becomes a Map that is read for
        // attachment_type, attachment_address and the two names.
        list_path = gson.fromJson(img_path, List.class);
        if (list_path == null) {
            list_path = new ArrayList<Map<String, Object>>();
        }
        // If any value is not a List, its cast throws and the exception is swallowed. The lists
        // after it keep their earlier values, which are null on the first load.
        try{
            submitter_list = (List<Map<String, Object>>)obj.get("submitter_list");
            list_history = (List<Map<String, Object>>)obj.get("history");
            list_check = (List<Map<String, Object>>)obj.get("check_list");
            list_receive = (List<Map<String, Object>>)obj.get("receive_list");
        }catch(Exception e){}

        // Both lists are rebuilt only when there are attachments, which is also the only case in
        // which the loop below adds to them.
        if (list_path.size() > 0) {
            imgList = new ArrayList<String>();
            fileList = new ArrayList<String>();
        }

        // Removes links left by a previous setData, so a refresh through updateData does not
        // duplicate them.
        for (View v : attachment_views) {
            ll_attachment_layout.removeView(v);
        }
        attachment_views.clear();

        int size = list_path.size();

        for(int i = 0; i < size; i++) {
            String suffix = list_path.get(i).get("attachment_type")+"";

            // The type check is a case-sensitive suffix match. "jpeg" and "png" go to the image
            // list, while e.g. "pdf" or "PNG" become a text link.
            if(suffix.endsWith("png") || suffix.endsWith("jpg") || suffix.endsWith("jpeg")) {
            	String img_url = list_path.get(i).get("attachment_address")+"";
                imgList.add(HttpUtil.getIOAImageUrlWithPath(img_url));
                // All images share one thumbnail, which is made visible when an image is found;
                // tapping it opens the whole list.
                iv_attachment_pic.setVisibility(View.VISIBLE);
            } else {
                String file_address = list_path.get(i).get("attachment_address") + "";
                fileList.add(file_address);
                String old_name = list_path.get(i).get("attachment_old_name") + "";
                String new_name = list_path.get(i).get("attachment_new_name") + "";
                // Passes i so a later download can look up this entry's attachment_address in
                // list_path.
                addView(old_name, i,new_name);
            }
        }

        // Adapters are recreated on every setData. The history adapter receives all four lists,
        // the others only the ones they display.
        submitter_adapter = new ApprovalSubmitterAdapter(this,submitter_list);
        history_adapter = new ApprovalHierarchyAdapter(this,list_history,list_check,list_receive,submitter_list);
        check_adapter = new ApprovalHierarchyCheckAdapter(this,list_check,list_receive);
        receive_adapter = new ApprovalHierarchyReceiveAdapter(this,list_history,list_receive);
        lv_approval_hierarchy_submitter.setAdapter(submitter_adapter);
        lv_approval_hierarchy_history.setAdapter(history_adapter);
        lv_approval_hierarchy_check.setAdapter(check_adapter);
        lv_approval_hierarchy_receive.setAdapter(receive_adapter);

        // The thumbnail tap is routed to this activity's onClick.
        iv_attachment_pic.setOnClickListener(this);
	}

	/**
	 * Adds one blue link for a non-image attachment and records it in attachment_views for later
	 * removal. The cached name is new_name plus old_name's extension: old "report.pdf" and new
	 * "file42" give "file42.pdf", and an old name with no dot gives just "file42".
	 */
	private void addView(String old_name, final int position, final String new_name) {

		TextView tv = new TextView(this);
		tv.setLayoutParams(LP);
		tv.setPadding(0, 5, 0, 0);
		tv.setText(CommonUtils.interceptFileName(old_name));
		tv.setTextColor(getResources().getColor(R.color.font_blue));
		int dot = old_name.lastIndexOf(".");
		final String new_fileName = new_name + (dot >= 0 ? old_name.substring(dot, old_name.length()) : "");
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previewFile(new_fileName, position);
			}
		});
		ll_attachment_layout.addView(tv);
		attachment_views.add(tv);
	}

	/**
	 * Opens a cached copy when CommonUtils.getFile returns a path; a null path starts a download
	 * instead. Either way the file is opened through what 1 on the Handler.
	 */
	private void previewFile(String fileName, int position) {
		String path = CommonUtils.getFile(fileName);
		if (path != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = path;
			handler.sendMessage(msg);
		}else {
			getFileByNet(fileName, position);
		}
	}

	private void getFileByNet(final String fileName, int position) {
		// position is the index given in addView, and it is read against list_path as it stands
		// when the download starts.
		String address = CommonUtils.getO(list_path.get(position), "attachment_address");
		HttpUtil.downloadFile(HttpUtil.getIOAImageUrlWithPath(address), this,
				new HttpStreamCallbackImpl() {
					@Override
					public void onSuccess(InputStream result) {
						// Saves the stream under fileName and posts the returned path to the
						// Handler to open it.
						String path = CommonUtils.saveFile(result, fileName);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = path;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onClick(View view) {

		// Only the thumbnail registers this listener, and the pager always starts at the first
		// image.
		if(view.getId() == R.id.iv_attachment_pic) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", imgList);
			intent.putExtra("image_index", 0);
			startActivity(intent);
		}
	}
	
}
