/*
 * Base screen for approval pages that shows a payee bank card in read-only fields and lists the
 * attachments. getContentViewId forwards to the abstract getChildContentViewId, and onCreate binds
 * the views and sets up the attachment click handling. Callers fill initMap and cardList and then
 * call switchCard; they fill list_path and then call setEnclosure. setEnclosure posts message 5,
 * which rebuilds the image lists and refreshes the adapter. Tapping an image opens a pager at its
 * index, and any other file is opened from local storage or downloaded first, both through message
 * 1.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.business.fol.util.FomatEditText;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FolApprovalActivity extends BaseActivity{

	//发放单附件的列表
	private NoScrollListView flua_list;
	//上传附件 
	private TextView flua_scfj;
	//所在银行支行
	private EditText flpm_sszh;
	//银行卡号
	private FomatEditText flpm_skzh;
	//银联号
	private EditText flpm_ylh;
	//所在银行
	private EditText flpm_skyh;
	//省
	private EditText flpm_province;
	//市
	private EditText flpm_city;
	//持卡人
	private EditText flpm_skr;
	//已有银行卡
	private TextView flpm_cb_card;
	//新开卡
	private TextView flpm_cb_newcard;
	//箭头省
	private TextView flpm_arrow_province;
	//箭头市
	private TextView flpm_arrow_city;
	//箭头银联号
	private TextView flpm_arrow_ylh;
	//基本信息
	public Map<String, Object> initMap = new HashMap<String, Object>();
	//银行卡信息
	public List<Map<String,Object>> cardList = new ArrayList<Map<String,Object>>();
	//图片附件的地址集合
	private ArrayList<String> imgList = null;

	//图片附件的完整URL集合
	private ArrayList<String> imglist = null;
	//附件集合
	public  List<Map<String,Object>> list_path = new ArrayList<Map<String,Object>>();
	
	//附件列表的adapter
	private EnclosureAdapter adapter = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//打开本地文件
				String path = msg.obj+"";
				File file = new File(path);
				CommonUtils.getIntentForOpenFile(FolApprovalActivity.this, file);
				break;
			case 5:
				if(list_path != null && list_path.size() > 0){
					// imgList keeps raw addresses and imglist the full URLs, added in step, so
					// index i in one matches index i in the other; the click listener uses this to
					// pick the pager's start index.
					imgList = new ArrayList<String>();

					imglist = new ArrayList<String>();

					int size = list_path.size();

					for(int i = 0; i < size; i++){
						String attachment_type = CommonUtils.getO(list_path.get(i), "attachment_type");

						// endsWith is case-sensitive, so a type such as "JPG" is not treated as an
						// image and goes down the file-preview path when tapped.
						if(attachment_type.endsWith("png") || attachment_type.endsWith("jpg") || attachment_type.endsWith("jpeg")){
							imgList.add(CommonUtils.getO(list_path.get(i), "attachment_address"));
							imglist.add(HttpUtil.getFOLImageUrlWithPath(CommonUtils.getO(list_path.get(i), "attachment_address"),"1"));
						}

					}
				}
				else{
					// A null or empty list_path is replaced by an empty list so the adapter gets
					// non-null data; imgList and imglist keep whatever they held before.
					list_path = new ArrayList<Map<String,Object>>();
				}
				setAdapter();
				break;
			}
		}
	};

	/**
	 * 获取银行卡信息
	 * @return
	 */
	public Map<String,Object> getCard(){
		//银行卡信息
		Map<String, Object> map = new HashMap<String, Object>();
		//默认银联卡，不上传
		if("1".equals(CommonUtils.getO(initMap, "card_default"))){
			// Returning null here, rather than a map, is how callers learn that no card details
			// are to be sent when card_default is "1".
			return null;
		}
		map.put("receivables_name", flpm_skr.getText()+"");
		//所在银行
		map.put("receivables_bank", flpm_skyh.getText()+"");
		//所在银行支行
		map.put("receivables_bank_branch", flpm_sszh.getText()+"");
		//收款银行账号
		map.put("receivables_bank_number", (flpm_skzh.getText()+"").replaceAll(" ", ""));
		//所在省
		map.put("receivables_bank_pro_name", flpm_province.getText()+"");
		//所在市
		map.put("receivables_bank_city_name", flpm_city.getText()+"");
		//银联号
		map.put("bank_num", flpm_ylh.getText()+"");
		return map;
	}
	
	//set显示
	private void setAdapter() {
		// The adapter is created and attached once; later calls only pass the current list_path to
		// it.
		if (adapter == null) {
			adapter = new EnclosureAdapter(this,list_path,null);
			flua_list.setAdapter(adapter);
			// 0x0000 has zero alpha, so tapping a row shows no highlight.
			flua_list.setSelector(new ColorDrawable(0x0000));
		} else {
			adapter.setData(list_path);
		}

	}
	
	/**
	 * 初始化方法
	 */
	private void init() {
		// Views must be bound before the listener and the card-number formatter below use them.
		findviewbyid();

		//屏蔽附件上传
		flua_scfj.setVisibility(View.GONE);
		//注册点击事件
		flua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// position indexes list_path directly, so the adapter's rows must be in the same
				// order as list_path.
				String attachment_type = CommonUtils.getO(list_path.get(position), "attachment_type");
				if(attachment_type.endsWith("png") || attachment_type.endsWith("jpg") || attachment_type.endsWith("jpeg")){
					for (int i = 0; i < imgList.size(); i++) {
						String string = imgList.get(i);

						// Addresses are compared to find the pager index; with duplicate addresses
						// the first match is used.
						if(CommonUtils.getO(list_path.get(position), "attachment_address").equals(string)){

							Intent intent = new Intent(FolApprovalActivity.this,ImagePagerActivity.class);
							intent.putExtra("image_urls", imglist);
							intent.putExtra("image_index", i);
							startActivity(intent);

							return;
						}
					}

				}
				else{
					String file_name = CommonUtils.getO(list_path.get(position), "attachment_old_name");

					previewFile(file_name, position);
				}
			}
		});

		//银行卡号输入时每4位自动加空格
		flpm_skzh.bankCardNumAddSpace(flpm_skzh);
	}
	
	public void switchCard(){
		// The arrows are hidden because every field below is filled and disabled, so none can be
		// picked.
		flpm_arrow_province.setVisibility(View.INVISIBLE);
		flpm_arrow_city.setVisibility(View.INVISIBLE);
		flpm_arrow_ylh.setVisibility(View.INVISIBLE);
		Map<String, Object> cardMap;
		String shlxFlag = CommonUtils.getO(initMap, "card_default");
		// No card leaves the fields empty, and a single card is shown whatever the flag; otherwise
		// flag "2" shows the second entry and any other flag the first.
		if(cardList == null || cardList.isEmpty()){
			cardMap = null;
			setCardType(1);
		}else if(cardList.size() == 1){
			//如果只有一个银行卡，那么直接显示
			cardMap =  cardList.get(0);
			setCardType(1);
		}else if("2".equals(shlxFlag)){
			//选择新开卡
			cardMap =  cardList.get(1);
			setCardType(2);
		}else{
			//默认显示的为银联卡
			cardMap =  cardList.get(0);
			setCardType(1);
		}
		// Each field is disabled and filled from the chosen card map, which is null when cardList
		// is empty.
		setEnableText(flpm_ylh, false,CommonUtils.getO(cardMap, "bank_num"));
		setEnableText(flpm_sszh, false,CommonUtils.getO(cardMap, "receivables_bank_branch"));
		setEnableText(flpm_skyh, false,CommonUtils.getO(cardMap, "receivables_bank"));
		String resetStr = CommonUtils.getO(cardMap, "receivables_bank_pro_name");
		setEnableText(flpm_province, false,resetStr);
		setEnableText(flpm_city, false,CommonUtils.getO(cardMap, "receivables_bank_city_name"));
		String bankNum = CommonUtils.getO(cardMap, "receivables_bank_number");
		//卡号每4位加一个空格显示
		bankNum = bankNum.replaceAll("(.{4})", "$1 ");
		setEnableText(flpm_skzh, false,bankNum);
		setEnableText(flpm_skr, false,CommonUtils.getO(cardMap, "receivables_name"));
	}
	/**
	 * Setting enabled and text together keeps every card field read-only while it shows the card's
	 * value.
	 */
	private void setEnableText(EditText et,boolean flag,String text){
		et.setEnabled(flag);
		et.setText(text);
	}
	private void setCardType(int cardType){
		// Type 1 highlights the existing-card box, and any other value highlights the new-card
		// box.
		if(cardType == 1){
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_selection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_unselection_box);
		}else{
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_unselection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_selection_box);
		}
	}
	
	/***
	 * 寻找组建函数
	 */
	private void findviewbyid() {
		flua_scfj = (TextView) findViewById(R.id.flua_scfj);
		flua_list = (NoScrollListView) findViewById(R.id.flua_list);
		flpm_ylh = (EditText) findViewById(R.id.flpm_ylh);
		flpm_sszh = (EditText) findViewById(R.id.flpm_sszh);
		flpm_skyh = (EditText) findViewById(R.id.flpm_skyh);
		flpm_city = (EditText) findViewById(R.id.flpm_city);
		flpm_province = (EditText) findViewById(R.id.flpm_province);
		flpm_skzh = (FomatEditText) findViewById(R.id.flpm_skzh);
		flpm_skr = (EditText) findViewById(R.id.flpm_skr);
		
		flpm_cb_card = (TextView) findViewById(R.id.flpm_cb_card);
		flpm_cb_newcard = (TextView) findViewById(R.id.flpm_cb_newcard);
		flpm_arrow_province = (TextView) findViewById(R.id.flpm_arrow_province);
		flpm_arrow_city = (TextView) findViewById(R.id.flpm_arrow_city);
		flpm_arrow_ylh = (TextView) findViewById(R.id.flpm_arrow_ylh);
	}
	@Override
	protected int getContentViewId() {
		// Each subclass chooses the layout, which must contain every id that findviewbyid looks
		// up.
		return getChildContentViewId();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	protected abstract int getChildContentViewId();
	
	public void setEnclosure() {
		// The handler rebuilds the lists from list_path as it stands when message 5 is handled, so
		// list_path should be filled before this call.
		handler.sendEmptyMessage(5);
	}
	
	/***
	 * 预览文件，本地没有时从网络下载
	 * @param fileName 附件原文件名
	 * @param position 附件在列表中的下标
	 */
	private void previewFile(String fileName, int position) {


		// A non-null result is taken as the local path of an already saved copy, which is opened
		// directly.
		String result = CommonUtils.getFile(fileName);
		if (result != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			getFileByNet(fileName, position);
		}

	}

	/**
	 * 根据地址获取文件
	 * @param fileName
	 * @param position
	 */
	private void getFileByNet(final String fileName, final int position) {
		// The download URL is built from the attachment's address in the same way as the image
		// URLs, and the file is saved under its original name.
		HttpUtil.downloadFile(HttpUtil.getFOLImageUrlWithPath(CommonUtils.getO(list_path.get(position), "attachment_address"),"1"), this, new HttpStreamCallbackImpl() {

			@Override
			public void onSuccess(InputStream inputStream) {
				// The saved path goes into message 1 so that handleMessage opens the file in the
				// same way as a local hit.
				String result = CommonUtils.saveFile(inputStream, fileName);

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}
}
