/*
 * An abstract screen that collects the bank card a payment goes to and lets the user attach files
 * to the request. Province and city lists are fetched from the server, with cities fetched again
 * after each province pick. A Handler on the main thread takes each network reply by message code
 * and updates the lists and views. The card mode in initMap under "card_default" decides the form:
 * "1" shows the stored card from cardList index 0 read-only, and "2" shows an editable new card.
 * The subclass supplies the layout and must fill initMap and cardList before calling setChildView,
 * and fill list_path before calling setEnclosure.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.activity.SelectUnionpayNumberActivity;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.business.fol.util.FomatEditText;
import com.velroto.moa.business.fol.util.GetPathFromUri4kitkat;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.callback.DialogCallback;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FolActivity extends BaseActivity {

	/**
	 * Holds the request's starting values; "card_default" is read here and written back by
	 * setCardType, so isEmpty, getCard and the card-row click all follow the current mode.
	 */
	public Map<String, Object> initMap = new HashMap<String, Object>();
	/**
	 * Index 0 is the stored card shown in mode "1"; index 1, when present, keeps the new-card
	 * inputs saved when the user switches back to the stored card.
	 */
	public List<Map<String, Object>> cardList = new ArrayList<Map<String, Object>>();
	// 省份id
	public String provinceId = "";
	// 城市id
	public String cityId = "";

	/**
	 * Raw province and city rows from the server; each has "value_meaning" (display name) and
	 * "value_code" (id), and the name lists below follow the same order.
	 */
	private List<Map<String, Object>> list_province;
	private List<Map<String, Object>> list_city;
	private List<String> provinceListString = new ArrayList<String>();
	private List<String> cityListString = new ArrayList<String>();
	/**
	 * The last province picked, so picking the same one again does not clear the city or fetch
	 * cities again.
	 */
	private String origProvinceStr = ""; // 原来选择的省

	private TextView flpm_xh;
	private TextView flpm_cb_card;
	private TextView flpm_cb_newcard;
	private TextView flpm_arrow_city;
	private TextView flpm_arrow_ylh;
	private TextView flpm_arrow_province;

	private EditText flpm_province;
	private EditText flpm_city;
	private EditText flpm_sszh;
	private EditText flpm_skyh;
	private FomatEditText flpm_skzh;
	private EditText flpm_skr;
	private EditText flpm_ylh;

	private TextView flua_scfj;
	private NoScrollListView flua_list;
	private LinearLayout flpm_ll_card;
	private LinearLayout flpm_ll_newcard;
	/**
	 * Raw attachment addresses of image attachments only; used to find which image was tapped.
	 */
	private ArrayList<String> imgList = null;
	/**
	 * Full image URLs in the same order as imgList, so an index found in imgList also indexes this
	 * list for the image pager.
	 */
	private ArrayList<String> imglist = null;
	/**
	 * Each attachment row holds "attachment_old_name", "attachment_address" and "attachment_type";
	 * the adapter shows this list.
	 */
	public List<Map<String, Object>> list_path = new ArrayList<Map<String, Object>>();

	private EnclosureAdapter adapter = null;
	/**
	 * Set after an upload so the next adapter refresh scrolls to the bottom, where the new row
	 * appears.
	 */
	private boolean isEdite = false;
	private ScrollView falb_sc;

	/**
	 * Message codes: 1 opens a local file path, 2 takes the province reply, 3 the city reply, 5
	 * rebuilds the attachment list, 404 shows msg.obj as a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String path = msg.obj + "";
				File file = new File(path);
				CommonUtils.getIntentForOpenFile(FolActivity.this, file);
				break;
			case 2:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// The reply is keyed by the data_code that was sent, so the province list is under
				// "101".
				list_province = (List<Map<String, Object>>) (map.get("101"));
				provinceListString.clear();
				for (int i = 0; i < list_province.size(); i++) {
					Map<String, Object> tmp_map = new HashMap<String, Object>();
					tmp_map = list_province.get(i);
					provinceListString.add(tmp_map.get("value_meaning")
							.toString());
				}
				break;
			case 3:
				Map<String, Object> map2 = (Map<String, Object>) msg.obj;
				// The key "102" matches the city data_code. An empty reply leaves no city names.
				list_city = (List<Map<String, Object>>) (map2.get("102"));
				cityListString.clear();
				if (list_city != null && list_city.size() > 0) {
					for (int i = 0; i < list_city.size(); i++) {
						Map<String, Object> tmp_map = list_city.get(i);
						cityListString
								.add(tmp_map.get("value_meaning").toString());
					}
				}
				break;
			case 5:
				// Images are picked by suffix, case-sensitive. Example: rows typed "pdf", "jpg",
				// "png" give imgList and imglist two entries each, and the "jpg" row is image
				// index 0.
				if (FolActivity.this.list_path != null
						&& FolActivity.this.list_path.size() > 0) {
					imgList = new ArrayList<String>();
					imglist = new ArrayList<String>();
					for (int i = 0, len = FolActivity.this.list_path.size(); i < len; i++) {
						String pathtype = CommonUtils.getO(
								FolActivity.this.list_path.get(i),
								"attachment_type");
						if (pathtype.endsWith("png")
								|| pathtype.endsWith("jpg")
								|| pathtype.endsWith("jpeg")) {
							imgList.add(CommonUtils.getO(
									FolActivity.this.list_path.get(i),
									"attachment_address"));
							imglist.add(HttpUtil.getFOLImageUrlWithPath(CommonUtils
									.getO(FolActivity.this.list_path.get(i),
											"attachment_address"), "1"));
						}
					}
				} else
					FolActivity.this.list_path = new ArrayList<Map<String, Object>>();

				setAdapter();
				break;
			case 404:
				ToastUtils.getInstance(FolActivity.this).showShortToast(
						msg.obj + "");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Call after filling list_path; the list is drawn on the next handler pass.
	 */
	public void setEnclosure() {
		handler.sendEmptyMessage(5);
	}

	/**
	 * 为空时，true；不为空，false
	 */
	public boolean isEmpty() {
		// Only mode "2" (new card) is checked; the stored card in mode "1" always counts as filled
		// in. Province and city are checked by id, so a name with no id behind it counts as empty.
		if ("2".equals(CommonUtils.getO(initMap, "card_default"))) {
			if (TextUtils.isEmpty(flpm_skr.getText()))
				return true;
			if (TextUtils.isEmpty(flpm_skyh.getText()))
				return true;
			if (TextUtils.isEmpty(flpm_sszh.getText()))
				return true;
			if (TextUtils.isEmpty(flpm_skzh.getText()))
				return true;
			if (TextUtils.isEmpty(provinceId))
				return true;
			if (TextUtils.isEmpty(cityId))
				return true;
			if (TextUtils.isEmpty(flpm_ylh.getText()))
				return true;
		}
		return false;
	}

	/**
	 * Returns null in mode "1", so callers must allow for null when the stored card is in use.
	 */
	public Map<String, Object> getCard() {
		Map<String, Object> map = new HashMap<String, Object>();
		if ("1".equals(CommonUtils.getO(initMap, "card_default")))
			return null;
		map.put("receivables_name", flpm_skr.getText() + "");
		map.put("receivables_bank", flpm_skyh.getText() + "");// 开户银行
		map.put("receivables_bank_branch", flpm_sszh.getText() + "");// 开户支行
		// The card field shows digits in groups of four, so spaces are removed before sending:
		// "6222 0000 1111" becomes "622200001111".
		String bank_number = (flpm_skzh.getText() + "").replaceAll(" ", "");
		map.put("receivables_bank_number", bank_number);// 银行卡号
		map.put("receivables_bank_pro", provinceId);
		map.put("receivables_bank_city", cityId);
		map.put("receivables_bank_pro_name", flpm_province.getText() + "");
		map.put("receivables_bank_city_name", flpm_city.getText() + "");
		map.put("bank_num", flpm_ylh.getText() + "");// 银联号
		return map;
	}

	private void setAdapter() {

		// The adapter is made once and later only given new data, so the delete callback and
		// selector are set a single time.
		if (adapter == null) {
			adapter = new EnclosureAdapter(this, list_path,
					new DialogCallback() {
						@Override
						public void onPosition(int htmlType) {
							// The callback's int is the row position to remove; sending 5 rebuilds
							// the image index lists so they stay in step with list_path.
							list_path.remove(htmlType);
							handler.sendEmptyMessage(5);
						}
					});
			flua_list.setAdapter(adapter);

			flua_list.setSelector(new ColorDrawable(0));
		} else
			adapter.setData(list_path);
		// The scroll is posted so it runs after the list has laid out its new row.
		if (isEdite) {
			isEdite = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					falb_sc.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

	}

	private void init() {
		findviewbyid();
		flpm_xh.setVisibility(View.VISIBLE);
		// 获取当前省份和城市的数据
		getHttpProvinceCity(101, "");
		// =========== 上传附件========================
		flua_scfj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 1);
			}
		});

		// =========== 银联号点击事件========================
		flpm_ylh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("branches_bank", flpm_skyh.getText().toString());
				intent.setClass(FolActivity.this,
						SelectUnionpayNumberActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		// When leaving new-card mode, the current inputs are saved into cardList slot 1 so
		// switchCard can restore them later. With one stored card, add puts them at index 1; with
		// two or more entries, index 1 is replaced.
		flpm_ll_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(CommonUtils.getO(initMap, "card_default")))
					return;
				if (cardList.size() > 1) {
					cardList.set(1, getCard());
				} else {
					cardList.add(getCard());
				}
				setCardType("1");
				switchCard("1");
			}
		});
		// switchCard refills the fields from slot 1 when cardList has exactly two entries,
		// otherwise it starts them blank.
		flpm_ll_newcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCardType("2");
				switchCard("2");
			}
		});
		// =========== 省份点击事件========================
		flpm_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No choices until the province reply has arrived.
				if (provinceListString == null
						|| provinceListString.size() <= 0) {
					return;
				}
				showSelectDialog(
						provinceListString,
						provinceListString.indexOf(flpm_province.getText() + ""),
						new PopUpWindowCallBack() {

							@Override
							public void select(int position) {
								// -1 means the current text is not in the list, so the first
								// province is used.
								if (position == -1)
									position = 0;
								String tmp_HZ = provinceListString.get(position);
								// A new province clears the city text and asks for that province's
								// cities, which arrive as message 3.
								if (!origProvinceStr.equals(tmp_HZ)) {
									origProvinceStr = tmp_HZ;
									// 根据省份的name 取出相对应的 id值
									provinceId = getSamePropertyVal(
											list_province, "value_meaning",
											tmp_HZ, "value_code");
									flpm_province.setText(tmp_HZ);
									flpm_city.setText("");
									getHttpProvinceCity(102, provinceId);
								}
							}

						});

			}
		});

		// =========== 市点击事件========================
		flpm_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast only warns; the dialog still opens if an older city list is loaded.
				if (TextUtils.isEmpty(provinceId)) {
					ToastUtils.getInstance(FolActivity.this)
							.showShortToast("请选择银行所属省份!");
				}
				if (cityListString == null || cityListString.size() <= 0) {
					return;
				}
				showSelectDialog(
						cityListString,
						cityListString.indexOf(flpm_city.getText() + ""),
						new PopUpWindowCallBack() {

							@Override
							public void select(int position) {
								// -1 means the current city text is not in the list, so the first
								// city is used.
								if (position == -1)
									position = 0;

								String tmp_HZ = cityListString.get(position);
								// 根据城市的name 取出相对应的 id值
								cityId = getSamePropertyVal(list_city,
										"value_meaning", tmp_HZ, "value_code");
								flpm_city.setText(tmp_HZ);
							}

						});

			}
		});
		// =========== listview点击事件========================
		flua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String typee = CommonUtils.getO(
						FolActivity.this.list_path.get(position),
						"attachment_type");
				// The tapped row's address is looked up in imgList to get its place among images
				// only, since list positions and image positions differ when non-image rows are
				// present.
				if (typee.endsWith("png") || typee.endsWith("jpg")
						|| typee.endsWith("jpeg")) {
					for (int i = 0; i < imgList.size(); i++) {
						String tmp_path = imgList.get(i);
						if (CommonUtils.getO(
								FolActivity.this.list_path.get(position),
								"attachment_address").equals(tmp_path)) {
							Intent intent = new Intent(FolActivity.this,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", imglist);
							intent.putExtra("image_index", i);
							startActivity(intent);
							break;
						}
					}

				} else {
					// Non-image rows open from a local copy by their original name, downloading
					// first if needed.
					String files = CommonUtils.getO(
							FolActivity.this.list_path.get(position),
							"attachment_old_name");
					previewFile(files, position);
				}
			}
		});

		flpm_skzh.bankCardNumAddSpace(flpm_skzh);

	}

	/**
	 * Applies the mode read from initMap to the switch boxes and the fields; needs initMap and,
	 * for mode "1", cardList index 0 set first.
	 */
	public void setChildView() {
		String type = CommonUtils.getO(initMap, "card_default");
		setCardType(type);
		switchCard(type);
	}

	/**
	 * Mode "2" enables the fields and shows the picker arrows; any other mode uses cardList index
	 * 0 read-only. A loaded province also fetches its cities so the city dialog has choices.
	 */
	public void switchCard(String type) {
		Map<String, Object> cardMap;
		boolean flag = false;
		if ("2".equals(type)) {
			if (cardList.size() == 2) {
				cardMap = cardList.get(1);
			} else {
				cardMap = new HashMap<String, Object>();
			}
			flpm_arrow_province.setVisibility(View.VISIBLE);
			flpm_arrow_city.setVisibility(View.VISIBLE);
			flpm_arrow_ylh.setVisibility(View.VISIBLE);
			flag = true;
		} else {
			cardMap = cardList.get(0);
			flpm_arrow_province.setVisibility(View.GONE);
			flpm_arrow_city.setVisibility(View.GONE);
			flpm_arrow_ylh.setVisibility(View.GONE);
		}
		setEnableText(flpm_ylh, flag, CommonUtils.getO(cardMap, "bank_num"));
		setEnableText(flpm_sszh, flag,
				CommonUtils.getO(cardMap, "receivables_bank_branch"));
		setEnableText(flpm_skyh, flag,
				CommonUtils.getO(cardMap, "receivables_bank"));
		String province = CommonUtils.getO(cardMap,
				"receivables_bank_pro_name");
		setEnableText(flpm_province, flag, province);
		if (!"".equals(province)) {
			origProvinceStr = province;
			provinceId = CommonUtils.getO(cardMap, "receivables_bank_pro");
			getHttpProvinceCity(102, provinceId);
		} else {
			origProvinceStr = "";
			provinceId = "";
		}
		String city = CommonUtils.getO(cardMap, "receivables_bank_city_name");
		setEnableText(flpm_city, flag,
				CommonUtils.getO(cardMap, "receivables_bank_city_name"));
		if (!"".equals(city)) {
			cityId = CommonUtils.getO(cardMap, "receivables_bank_city");
		} else {
			cityId = "";
		}
		String cardNumber = CommonUtils.getO(cardMap,
				"receivables_bank_number").replaceAll("(.{4})", "$1 ");
		setEnableText(flpm_skzh, flag, cardNumber);
		setEnableText(flpm_skr, flag,
				CommonUtils.getO(cardMap, "receivables_name"));
	}

	private void setEnableText(EditText ed, boolean flag, String text) {
		ed.setEnabled(flag);
		ed.setText(text);
	}

	/**
	 * Writes the mode back to initMap and swaps the selected and unselected box images between the
	 * two rows.
	 */
	private void setCardType(String type) {
		initMap.put("card_default", type);
		if ("1".equals(type)) {
			flpm_cb_card
					.setBackgroundResource(R.drawable.releaser_selection_box);
			flpm_cb_newcard
					.setBackgroundResource(R.drawable.releaser_unselection_box);
		} else {
			flpm_cb_card
					.setBackgroundResource(R.drawable.releaser_unselection_box);
			flpm_cb_newcard
					.setBackgroundResource(R.drawable.releaser_selection_box);
		}
	}

	private void findviewbyid() {
		falb_sc = (ScrollView) findViewById(R.id.falb_sc);
		flpm_xh = (TextView) findViewById(R.id.flpm_xh);
		flua_scfj = (TextView) findViewById(R.id.flua_scfj);
		flua_list = (NoScrollListView) findViewById(R.id.flua_list);
		flpm_ylh = (EditText) findViewById(R.id.flpm_ylh);// 银联号
		flpm_sszh = (EditText) findViewById(R.id.flpm_sszh);// 开户支行
		flpm_skyh = (EditText) findViewById(R.id.flpm_skyh);// 开户银行
		flpm_city = (EditText) findViewById(R.id.flpm_city);// 开户银城市
		flpm_province = (EditText) findViewById(R.id.flpm_province);// 开户银行省份
		flpm_skzh = (FomatEditText) findViewById(R.id.flpm_skzh);// 收款帐号
		flpm_skr = (EditText) findViewById(R.id.flpm_skr);// 收款人
		flpm_ll_card = (LinearLayout) findViewById(R.id.flpm_ll_card);
		flpm_ll_newcard = (LinearLayout) findViewById(R.id.flpm_ll_newcard);
		flpm_cb_card = (TextView) findViewById(R.id.flpm_cb_card);
		flpm_cb_newcard = (TextView) findViewById(R.id.flpm_cb_newcard);
		flpm_arrow_province = (TextView) findViewById(R.id.flpm_arrow_province);
		flpm_arrow_city = (TextView) findViewById(R.id.flpm_arrow_city);
		flpm_arrow_ylh = (TextView) findViewById(R.id.flpm_arrow_ylh);

	}

	// 获取省份或城市数据
	private void getHttpProvinceCity(final int dataCode,
			final String parent_code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data_code", dataCode);
		map.put("data_code_detailed", parent_code);
		HttpUtil.asyncGetMsg("/folm/getSysDataInfoList.do", FolActivity.this,
				map, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						if (TextUtils.isEmpty(parent_code))
							msg.what = 2;
						else
							msg.what = 3;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Unionpay number is set whenever data comes back, without checking the result code.
		if (requestCode == 2 && data != null) {
			String number = data.getStringExtra("unionpay_number");
			this.flpm_ylh.setText(number);
		}
		// Request 1 is the file picker; the file is uploaded on a worker thread.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			final String img_path = GetPathFromUri4kitkat.getPath(this, data.getData());
			if (img_path == null) {
				ToastUtils.getInstance(FolActivity.this).showShortToast("无法读取所选文件");
				return;
			}
			final File file = new File(img_path);
			new Thread() {
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						// Every file is sent with the "image/jpeg" type, whatever its real type.
						String response = HttpUtil.uploadFile(
								"/folm/saveFileInfo.do", file, "image/jpeg");
						map = CommonUtils.handleMsg(response, Map.class);
					} catch (Exception e1) {
						Message msg = new Message();
						msg.what = 404;
						msg.obj = "附件上传失败！";
						handler.sendMessage(msg);
					}
					// "000" means success, and "ret_data" is the stored name on the server. The
					// type is the text after its last dot ("abc.pdf" gives "pdf"), and the old
					// name is the last part of the local path ("/sdcard/Download/a.pdf" gives
					// "a.pdf").
					if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
						String files = CommonUtils.getO(map, "ret_data");// 新的name
						String[] f = files.split("[.]");
						String type = f[f.length - 1];
						String[] old_path = img_path.split("/");
						final Map<String, Object> map_path = new HashMap<String, Object>();
						map_path.put("attachment_old_name",
								old_path[old_path.length - 1]);
						map_path.put("attachment_address", files);
						map_path.put("attachment_type", type);
						// list_path is changed on the main thread through the handler, where the
						// adapter also reads it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								list_path.add(map_path);
								isEdite = true;
								handler.sendEmptyMessage(5);
							}
						});
					} else {
						Message msg = new Message();
						msg.what = 404;
						msg.obj = CommonUtils.getO(map, "ret_data");
						handler.sendMessage(msg);
					}
				}

			}.start();
		}
	}

	/**
	 * The subclass's layout must contain every view id looked up in findviewbyid.
	 */
	protected abstract int getChildContentViewId();

	@Override
	protected int getContentViewId() {
		return getChildContentViewId();
	}

	/**
	 * Returns getKey's value as text from the first row whose findKey equals findValue, or "" when
	 * none match. Example: the row with "value_meaning" of the picked province gives that row's
	 * "value_code".
	 */
	private String getSamePropertyVal(List<Map<String, Object>> list,
			String findKey, Object findValue, String getKey) {
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> tmp_map = list.get(i);
			if (tmp_map.get(findKey).equals(findValue)) {
				return tmp_map.get(getKey).toString();
			}
		}
		return "";
	}

	/**
	 * A non-null result from CommonUtils.getFile is used as the local path and opened through
	 * message 1; otherwise the file is downloaded.
	 */
	private void previewFile(String fileName, int position) {
		String res = CommonUtils.getFile(fileName);
		if (res != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = res;
			handler.sendMessage(msg);
		} else {
			getFileByNet(fileName, position);
		}
	}

	/**
	 * Downloads the attachment by its server address and saves it under the original name, then
	 * opens the saved path through message 1.
	 */
	private void getFileByNet(final String fileName, int position) {

		String path = HttpUtil.getFOLImageUrlWithPath(
				CommonUtils.getO(list_path.get(position), "attachment_address"),
				"1");

		HttpUtil.downloadFile(path, FolActivity.this, new HttpStreamCallbackImpl() {
					@Override
					public void onSuccess(InputStream stream) {
						String updateApkPath = CommonUtils.saveFile(stream,
								fileName);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = updateApkPath;
						handler.sendMessage(msg);
					}
				});
	}
}
