/*
 * Builds the contact screen as one list with three sections: frequent contacts under "?", service
 * hotlines under "@", then every contact under its sort letter. A main-thread Handler is the hub:
 * network callbacks and worker threads post numbered messages, and each message rebuilds
 * SourceDateList and the adapter. With a network, the server lists are loaded, the local frequent
 * contacts are checked against them, and the result is uploaded. Without one, the list is rebuilt
 * from rows saved locally under the current user's short_code. initView must run first, because it
 * sets short_code and limitCount, which every database query uses.
 */
package com.velroto.moa.ioa.contact.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.CharacterParser;
import com.velroto.moa.thirdLib.contact.CircleView;
import com.velroto.moa.thirdLib.contact.PinyinComparator;
import com.velroto.moa.thirdLib.contact.SideBar;
import com.velroto.moa.thirdLib.contact.SortAdapter;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.FinalSortModel;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ContactFragment
 * @Description: 联系人V4Fragment
 */
@SuppressLint("HandlerLeak")
public class ContactFragment extends Fragment {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView tv_catalog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Sort letter of the first visible row, kept so a touch-scroll can re-highlight the side bar.
	 */
	private String sortString = "";
	// 右侧垂直导航;
	private CircleView circlebar;

	// 总的联系人的集合;
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Contact and hotline rows read back from the database in offline or refresh mode (message 5).
	 */
	private List<SortModel> SourceDateList_local = null;
	// 服务器上的常用联系人、热线和联系人集合;
	private List<Map<String, Object>> TopDateList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> HotLineDateList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> ContactDateList = new ArrayList<Map<String, Object>>();

	/**
	 * Cap on how many frequent contacts with a non-zero person_type are shown; read from
	 * preferences per user and replaced by the server's countBase.
	 */
	private int limitCount = 0;
	// 待存入数据库的集合;
	private List<SortModel> SourceDateList_temp = new ArrayList<SortModel>();

	/**
	 * Current user's id from preferences; every database read, delete and insert is filtered on
	 * user_shortnumber equal to this value.
	 */
	private String short_code = "";
	/**
	 * True while a finger is on the side bar, so onScroll does not fight the touch over which
	 * letter is highlighted.
	 */
	private boolean flag = false;
	private List<String> personnelIDList = new ArrayList<String>();
	/**
	 * Stays true until the first onPause, so onResume skips its refresh on the first display and
	 * only reloads when the user comes back.
	 */
	private boolean first_enter = true;
	private boolean isConnect = true;

	// 上传的集合;
	private List<Map<String, Object>> sendList = new ArrayList<Map<String, Object>>();
	// 常用联系人的集合;
	private List<FinalSortModel> list_collect = new ArrayList<FinalSortModel>();
	/**
	 * Whether the local frequent contacts still need uploading; when true, the server response
	 * leads to compare-and-upload (7), otherwise to a plain rebuild (8).
	 */
	private boolean is_send_flag = true;
	private View view = null;

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 server data, 1 server error, 2 upload reply, 3 no local frequent
			// contacts, 5 rebuild from the database, 6 upload an empty list, 7 prune and upload, 8
			// rebuild from the server lists.
			switch (msg.what) {
			case 0: {
				// msg.obj holds the return_msg string posted by getHttp; it is parsed as a JSON
				// map, and only ret_code "000" is processed.
				Map<String, Object> json_data = CommonUtils.handleMsg(""
						+ msg.obj, Map.class);
				Object ret_code = json_data.get("ret_code");
				if ("000".equals(ret_code)) {
					// 返回正常;
					Map<String, Object> ret_data = (Map<String, Object>) json_data
							.get("ret_data");
					// 包含当前联系人;
					List<Map<String, Object>> fav_List = (List<Map<String, Object>>) ret_data
							.get("topContactList");
					TopDateList = fav_List;

					// 包含热线;
					List<Map<String, Object>> hotline_list = (List<Map<String, Object>>) ret_data
							.get("hotLineList");
					HotLineDateList = hotline_list;
					// 包含总的联系人;
					List<Map<String, Object>> contact_list = (List<Map<String, Object>>) ret_data
							.get("contactList");
					ContactDateList = contact_list;
					// 包含维护的限制;
					List<Map<String, Object>> limit_list = (List<Map<String, Object>>) ret_data
							.get("limitCount");
					// limitCount arrives as a list and only its first countBase is used; the
					// preference is written only when the value changes, keyed by short_code.
					if (limit_list != null && limit_list.size() > 0) {
						String limitedC = CommonUtils.getO(limit_list.get(0),
								"countBase");
						if (TextUtils.isEmpty(limitedC)) {

						} else {
							int limitCountS = Integer.valueOf(limitedC);
							if (limitCount != limitCountS) {
								MySharedPreferences.getInstance(getActivity())
										.setLimitedCount(limitCountS, short_code);
							}
							limitCount = limitCountS;
						}
					}

					// Read before showContactList so the worker thread can choose between message
					// 7 and message 8.
					is_send_flag = MySharedPreferences.getInstance(
							getContext()).getIsNeedSendContact();
					showContactList();
				}

				break;
			}
			case 1: {
				// A failed request falls back to the same offline path initView uses when no
				// network is present.
				isConnect = false;
				setListAdapter();
				break;
			}
			case 2: {
				Map<String, Object> jsonData = CommonUtils.handleMsg(
						"" + msg.obj, Map.class);
				Object ret_code = jsonData.get("ret_code");
				// The list is rebuilt whether or not the upload succeeded; only success clears the
				// need-to-send preference.
				if ("000".equals(ret_code)) {
					Log.e("ContactFragment", "常用联系人上传服务器成功");
					MySharedPreferences.getInstance(getActivity())
							.setIsNeedSendContact(false);
				}
				SourceDateList.clear();
				transferBean(list_collect);
				setData();
				break;
			}
			case 3: {
				// No local frequent contacts, so they are built from the server's topContactList;
				// that also fills list_collect and saves it to the database.
				SourceDateList.clear();
				filledDataHot(TopDateList, 0);
				setData();
				break;
			}
			// 发送完刷新和请求网络走的;
			case 5:
				// 有序的常用联系人;
				SourceDateList.clear();
				// Frequent contacts come first with letter "?", then the saved hotline and contact
				// rows in stored order, matching the order setData builds online.
				transferBean(list_collect);
				// 本地的联系人;
				String local_code = short_code;
				SourceDateList_local = DataBaseUtil.queryDataByCondition(
						SortModel.class,
						"user_shortnumber = " + local_code, null);
				SourceDateList.addAll(SourceDateList_local);
				// The adapter is created only on the first rebuild; later rebuilds hand the
				// refilled list to the existing adapter.
				if (adapter == null) {
					adapter = new SortAdapter(getActivity(), SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					adapter.updateListView(SourceDateList);
				}

				break;
			case 6:
				// Reached from onResume when no frequent contacts are stored; sendAll(1) uploads
				// an empty person_list and then posts 5.
				sendAll(1);
				break;
			case 7:
				compareWithDataBase();
				break;
			case 8:
				SourceDateList.clear();
				transferBean(list_collect);
				setData();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the view is kept in a field because initView runs later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.contact_information_layout, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView(view);

	}

	private void initView(View view) {
		// 得到用户编号;
		String loc_code = MySharedPreferences.getInstance(getActivity())
				.getNoticeId();
		// Must be set before limitCount is read, because that preference is keyed by this user id.
		short_code = loc_code;
		// 限制数字;
		limitCount = MySharedPreferences.getInstance(getActivity())
				.getLimitedCount(short_code);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		circlebar = (CircleView) view.findViewById(R.id.circlebar);

		tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
		sortListView = (ListView) view.findViewById(R.id.listview);
		
		tv_catalog.setVisibility(View.GONE);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Set before the null check so scroll updates are blocked for the whole touch,
				// even before any data is loaded.
				flag = true;
				if (adapter == null) {
					return;
				}
				int position = adapter.getPositionForLetter(s);
				// -1 means no section exists for the letter; "?" still jumps to row 0, where
				// frequent contacts are placed when present.
				if (position != -1) {
					sortListView.setSelection(position);
					setTextView(s, 1);
					circlebar.setRightPattern(s);
				} else {
					circlebar.setRightPattern(s);
					if (s.equals("?")) {
						sortListView.setSelection(0);
						setTextView(s, 1);
					}
				}
			}

			@Override
			public void onTouchUp() {
				// Releasing the side bar lets onScroll drive the highlight again and clears the
				// circle indicator.
				flag = false;
				circlebar.setResetPaint();
			}
		});

		// 右边滑的监听;
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// When a manual scroll starts, the side bar is re-synced to the letter of the
					// top row.
					sideBar.setRightPattern(sortString);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					try {
						SortModel mContent = SourceDateList
								.get(firstVisibleItem);
						sortString = mContent.getSortLetters();
						// The side bar is left alone at row 0 and during a side-bar touch, but the
						// catalog header always follows the top row.
						if (!flag && firstVisibleItem > 0) {
							sideBar.setRightPattern(sortString);
						}
						setTextView(sortString, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The network check decides the first load: with no network, only locally stored data is
		// shown and no request is made.
		if (!CommonUtils.isNetWorkConnected()) {
			isConnect = false;
			setListAdapter();
		} else {
			isConnect = true;
			getHttp();
		}
	}

	/**
	 * 上传所有人员到服务器;
	 * 
	 * @param size_flag
	 */
	private void sendAll(final int size_flag) {
		// Only size_flag 0 fills sendList; any other value uploads an empty JSON array.
		sendList.clear();
		switch (size_flag) {
		case 0: {
			// Each frequent contact becomes a map of person_type, personnel_id and call_count, in
			// list_collect order.
			for (int i = 0; i < list_collect.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				FinalSortModel sort_model = list_collect.get(i);
				map.put("person_type", sort_model.getPerson_type());
				map.put("personnel_id", sort_model.getPersonnel_id());
				map.put("call_count", sort_model.getCall_phone_count());
				sendList.add(map);
			}

			break;
		}

		}
		Map<String, Object> map = new HashMap<String, Object>();
		// 以json的形式存到服务器;
		Gson gson = new Gson();
		// The list is sent as one JSON string in the person_list form field, not as separate
		// parameters.
		String temp_json = gson.toJson(sendList);
		map.put("person_list", temp_json);
		HttpUtil.asyncPostMsg("ioa/telList/uploadTopContacts.do",
				getActivity(), map, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> msgMap) {
						// Flag 0 (prune and upload) continues to message 2 with the reply text;
						// flag 1 goes straight to a database rebuild.
						if (size_flag == 0) {
							String return_msg = "" + msgMap.get("return_msg");
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = return_msg;
							handler.sendMessage(msg);
						} else if (size_flag == 1) {
							// 走这一步的目的是刷新操作;
							handler.sendEmptyMessage(5);
						}
					}

					@Override
					public void onError(Map<String, Object> msgMap) {
						super.onError(msgMap);
						// On error the screen is still refreshed from local data, so a failed
						// upload never leaves the list empty.
						handler.sendEmptyMessage(5);
					}
				});
	}

	private void setListAdapter() {
		// Database reads run off the main thread; list_collect is filled before message 5 is
		// posted, so the Handler sees the finished list.
		new Thread() {
			public void run() {
				// 本地的集合;
				getCollectList();
				handler.sendEmptyMessage(5);
			};
		}.start();
	}

	/**
	 * 设置保存焦点的textview;
	 * 
	 * @param sortString
	 * @param sel
	 *            1:为白色背景,其他:为灰色背景;
	 */
	private void setTextView(String sortString, int sel) {
		// An empty letter leaves the header unchanged. sel 1 gives a white background with blue
		// text, any other value gray with black; "?" and "@" show section titles instead of the
		// raw letter.
		if (TextUtils.isEmpty(sortString)) {

		} else {
			switch (sel) {
			case 1: {
				tv_catalog.setVisibility(View.VISIBLE);
				tv_catalog.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.bg_white));
				tv_catalog.setTextColor(getActivity().getResources().getColor(
						R.color.font_blue));
				if (sortString.equals("?")) {
					tv_catalog.setText("常用联系人");
				} else if (sortString.equals("@")) {
					tv_catalog.setText("服务热线");
				} else {
					tv_catalog.setText(sortString);
				}

				break;
			}
			default:
				tv_catalog.setVisibility(View.VISIBLE);
				tv_catalog.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.bg_gray));
				tv_catalog.setTextColor(getActivity().getResources().getColor(
						R.color.font_black));
				if (sortString.equals("?")) {
					tv_catalog.setText("常用联系人");
				} else if (sortString.equals("@")) {
					tv_catalog.setText("服务热线");
				} else {
					tv_catalog.setText(sortString);
				}
				break;

			}
		}
	}

	protected void compareWithDataBase() {
		// Does nothing unless the server sent a contact list and local frequent contacts exist;
		// otherwise no upload follows. Local entries whose personnel_id is not on the server are
		// deleted, then the rest are uploaded with sendAll(0).
		if (ContactDateList != null && list_collect.size() > 0) {
			personnelIDList.clear();
			for (int i = 0; i < ContactDateList.size(); i++) {
				String personnel_id = CommonUtils.getO(ContactDateList.get(i),
						"personnel_id");
				personnelIDList.add(personnel_id);
			}

			// Walks backwards so that removing an element does not skip the next one; the int id
			// is turned into a string to match the string ids collected above.
			for (int i = list_collect.size() - 1; i >= 0; i--) {
				FinalSortModel fianlSort = list_collect.get(i);
				// 服务端匹配不上用户id,把这条数据删除
				if (!personnelIDList.contains(fianlSort.getPersonnel_id() + "")) {
					int personID = fianlSort.getPersonnel_id();
					String local_short = short_code;
					DataBaseUtil.deleteInfoByCondition(FinalSortModel.class,
							"personnel_id = " + personID
									+ " and user_shortnumber = " + local_short,
							null);
					list_collect.remove(fianlSort);
				}
			}
			// 上传更新集合;
			sendAll(0);
		}

	}

	/**
	 * Fetches frequent contacts, hotlines, contacts and limit in one request with no parameters;
	 * the reply goes to message 0, and any error goes to message 1.
	 */
	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		HttpUtil.asyncGetMsg("ioa/telList/getContactsAndHotLines.do",
				getActivity(), map, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> msgMap) {
						String return_msg = "" + msgMap.get("return_msg");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Map<String, Object> msgMap) {
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only runs when returning to the screen and the need-to-send preference is set; with no
		// frequent contacts it uploads an empty list (6), otherwise it rebuilds locally (5).
		if (first_enter) {
		} else {
			// 比较;
			boolean isSend = MySharedPreferences.getInstance(getActivity())
					.getIsNeedSendContact();
			if (isSend) {
				new Thread() {
					public void run() {
						// 本地的集合;
						getCollectList();
						if (list_collect.size() == 0) {
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(5);
						}
					};
				}.start();
			}

		}

	}

	private void showContactList() {
		// 在子线程读取本地常用联系人;
		new Thread() {
			public void run() {
				// With an empty short_code the database is not queried, so list_collect keeps
				// whatever it already held.
				if (TextUtils.isEmpty(short_code)) {

				} else {
					getCollectList();
				}
				// An empty list_collect means the server's frequent contacts must be used (3);
				// otherwise local data wins, pruned and uploaded (7) or shown as is (8).
				if (list_collect.size() == 0) {
					handler.sendEmptyMessage(3);
				} else {
					if (is_send_flag) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				}
			};
		}.start();
	}

	private void getCollectList() {
		String local_shortcode = short_code;
		// Rows come sorted by call_phone_count descending, so the limitCount cap keeps the
		// most-called entries of non-zero type.
		List<FinalSortModel> list_allCollect = DataBaseUtil
				.queryDataByConditionOrderBy(FinalSortModel.class,
						"user_shortnumber = " + local_shortcode,
						"call_phone_count desc");
		List<FinalSortModel> o_other_list = new ArrayList<FinalSortModel>();
		list_collect.clear();
		if (list_allCollect != null && list_allCollect.size() > 0) {
			int Count = 0;
			// person_type不为0的联系人最多显示limitCount个;
			for (int i = 0; i < list_allCollect.size(); i++) {
				FinalSortModel fianlSort = list_allCollect.get(i);
				// Type-0 rows with no calls are sorted by name and placed at the end. Called
				// type-0 rows are always kept. Non-zero types are kept only if called, up to
				// limitCount. Example with limitCount 2 and rows (1,5),(0,4),(1,3),(1,2),(0,0) as
				// (type,count): the result is (1,5),(0,4),(1,3),(0,0), and (1,2) is dropped.
				if (fianlSort.getPerson_type() == 0
						&& fianlSort.getCall_phone_count() == 0) {
					o_other_list.add(fianlSort);
				} else if (fianlSort.getCall_phone_count() > 0) {
					if (fianlSort.getPerson_type() == 0) {
						list_collect.add(fianlSort);
					} else {
						if (Count < limitCount) {
							Count++;
							list_collect.add(fianlSort);
						}
					}
				}
			}
		}
		// 把名字按字母排序;
		Collections.sort(o_other_list, pinyinComparator);

		// Runs even when the query returns nothing, leaving list_collect empty.
		list_collect.addAll(o_other_list);
	}

	private void setData() {
		// Callers must first fill SourceDateList with the frequent contacts; this appends hotlines
		// and then contacts after them.
		SourceDateList_temp.clear();
		// 1;把热线加进去;
		filledDataHot(HotLineDateList, 1);
		// 2:再把总的联系人集合加进去;
		filledData(ContactDateList);

		// 用界面的方式显现出来;
		adapter = new SortAdapter(getActivity(), SourceDateList);
		// A new adapter is made on every call, replacing any adapter created by message 5.
		sortListView.setAdapter(adapter);

		// 把总的集合插进去数据库里面;
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(short_code)) {
					// 如果此用户对应有通讯录再删除确保不重复;
					String loc_code = short_code;
					// All of this user's stored contact and hotline rows are deleted before the
					// new ones are written, so repeated loads do not duplicate rows; a row that
					// fails to save is skipped.
					DataBaseUtil.deleteInfoByCondition(SortModel.class,
							"user_shortnumber = ? ", new String[] { loc_code });
					for (int i = 0; i < SourceDateList_temp.size(); i++) {
						try {
							DataBaseUtil.save(SourceDateList_temp.get(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the first pause matters; after it, every onResume may trigger a reload.
		if (first_enter) {
			first_enter = false;
		}
	}

	/**
	 * 总的联系人加入集合;
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<Map<String, Object>> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if (date != null) {
			for (int i = 0; i < date.size(); i++) {
				Map<String, Object> person_data = date.get(i);
				SortModel sortModel = new SortModel();

				// The section letter comes from the server's personnel_start field and is not
				// computed locally; the picture is empty unless img_mini_url is present.
				sortModel.setName(CommonUtils.getO(person_data,
						"personnel_name"));
				sortModel.setSortLetters(CommonUtils.getO(person_data,
						"personnel_start"));
				sortModel.setPicture("");
				if (!CommonUtils.isEmpty(CommonUtils.getO(person_data,
						"img_mini_url"))) {
					sortModel.setPicture(HttpUtil
							.getIOAImageUrlWithPath(CommonUtils.getO(
									person_data, "img_mini_url")));
				}
				sortModel.setUser_shortnumber(short_code);
				sortModel.setContact_shortnumber(CommonUtils.getO(person_data,
						"personnel_shortcode"));
				sortModel.setPersonnel_id(Integer.valueOf(CommonUtils.getO(
						person_data, "personnel_id")));
				sortModel.setPersonnel_sex(CommonUtils.getO(person_data,
						"personnel_sex"));

				// The department is "parent/dept/post" when a parent department exists, otherwise
				// "dept/post".
				if (TextUtils.isEmpty(CommonUtils.getO(person_data,
						"parent_dept_name"))) {
					sortModel.setDept(CommonUtils.getO(person_data, "dept_name")
							+ "/" + CommonUtils.getO(person_data, "post_name"));
				} else {
					sortModel.setDept(CommonUtils.getO(person_data,
							"parent_dept_name")
							+ "/"
							+ CommonUtils.getO(person_data, "dept_name")
							+ "/"
							+ CommonUtils.getO(person_data, "post_name"));
				}

				mSortList.add(sortModel);
				// Each contact goes into the returned list, the pending-save list and the
				// displayed list.
				SourceDateList_temp.add(sortModel);
				SourceDateList.add(sortModel);
			}
		}
		return mSortList;
	}

	/**
	 * 常用联系人(0)或服务热线(1)加入集合;
	 * 
	 * @param date
	 * @param selflag
	 */
	private void filledDataHot(List<Map<String, Object>> date, int selflag) {

		if (date != null) {
			switch (selflag) {
			// Each frequent-contact entry is matched to contacts by personnel_id; entries with no
			// match are skipped. The matches are then saved to the database on a worker thread.
			case 0: {
				for (int i = 0; i < date.size(); i++) {
					// 常用联系人;
					Map<String, Object> hotData = date.get(i);
					if (ContactDateList != null) {
						for (int j = 0; j < ContactDateList.size(); j++) {
							Map<String, Object> callData = ContactDateList
									.get(j);
							// The frequent-contact entry becomes setModel's callData (count, type,
							// id) and the matching contact supplies the name and other details.
							if (CommonUtils.getO(hotData, "personnel_id")
									.equals(CommonUtils.getO(callData,
											"personnel_id"))) {
								setModel(hotData, callData);
							}
						}
					}
				}
				// 把公共集合另外保存常用联系人;
				saveFinalContactData();
				break;
			}
			case 1:
				for (int i = 0; i < date.size(); i++) {
					// 服务热线;
					Map<String, Object> hotData = date.get(i);
					SortModel sortModel = new SortModel();
					sortModel.setName(CommonUtils.getO(hotData,
							"hotLine_phone"));
					// Hotlines use the phone number as the name, the fixed letter "@" and no
					// personnel_id.
					sortModel.setSortLetters("@");
					sortModel.setPicture("");
					sortModel.setUser_shortnumber(short_code);
					String strTemp = CommonUtils.getO(hotData,
							"hotLine_personName");
					// The contact person's name is appended in parentheses only when present, for
					// example "name(person)".
					if (TextUtils.isEmpty(strTemp)) {
						sortModel.setDept(CommonUtils.getO(hotData,
								"hotLine_name"));
					} else {
						sortModel.setDept(CommonUtils.getO(hotData,
								"hotLine_name")
								+ "("
								+ CommonUtils.getO(hotData,
										"hotLine_personName") + ")");
					}

					SourceDateList_temp.add(sortModel);
					SourceDateList.add(sortModel);
				}
				break;
			}

		}
	}

	/**
	 * 把转化的集合加入总的;
	 * 
	 * @param list
	 */
	private void transferBean(List<FinalSortModel> list) {
		for (int i = 0; i < list.size(); i++) {
			FinalSortModel finalModel = list.get(i);
			SortModel sortModel = new SortModel();
			sortModel.setName(finalModel.getName());
			// Every stored frequent contact is shown under "?", whatever its stored sort letter.
			sortModel.setSortLetters("?");
			sortModel.setPicture(finalModel.getPicture());
			sortModel.setUser_shortnumber(finalModel.getUser_shortnumber());
			sortModel.setPersonnel_id(finalModel.getPersonnel_id());
			sortModel.setPersonnel_sex(finalModel.getPersonnel_sex());
			sortModel.setContact_shortnumber(finalModel
					.getContact_shortnumber());
			sortModel.setLocal_url(finalModel.getLocal_url());
			sortModel.setDept(finalModel.getDept());
			SourceDateList.add(sortModel);
		}
	}

	/**
	 * 加入集合数据;
	 * 
	 * @param callData
	 *            常用联系人数据(拨打次数、类型、id);
	 * @param hotData
	 *            联系人信息;
	 */
	private void setModel(Map<String, Object> callData,
			Map<String, Object> hotData) {

		String personnel_name = CommonUtils.getO(hotData, "personnel_name");
		String personnel_start = CommonUtils.getO(hotData, "personnel_start");
		String picture_url = "";
		if (!CommonUtils.isEmpty(CommonUtils.getO(hotData, "img_mini_url"))) {
			picture_url = HttpUtil.getIOAImageUrlWithPath(CommonUtils.getO(
					hotData, "img_mini_url"));
		}

		// An empty call_count becomes 0; person_type and personnel_id are parsed with no such
		// default.
		String call_count = CommonUtils.getO(callData, "call_count");
		int person_type = Integer.valueOf(CommonUtils.getO(callData,
				"person_type"));
		int personnel_id = Integer.valueOf(CommonUtils.getO(callData,
				"personnel_id"));
		String personnel_shortcode = CommonUtils.getO(hotData,
				"personnel_shortcode");
		String personnel_sex = CommonUtils.getO(hotData, "personnel_sex");

		String dept = "";
		if (TextUtils.isEmpty(CommonUtils.getO(hotData, "parent_dept_name"))) {
			dept = CommonUtils.getO(hotData, "dept_name") + "/"
					+ CommonUtils.getO(hotData, "post_name");
		} else {
			dept = CommonUtils.getO(hotData, "parent_dept_name") + "/"
					+ CommonUtils.getO(hotData, "dept_name") + "/"
					+ CommonUtils.getO(hotData, "post_name");
		}

		int callCount = 0;
		if (!TextUtils.isEmpty(call_count)) {
			callCount = Integer.valueOf(call_count);
		}
		FinalSortModel sortModel_collect = new FinalSortModel();
		sortModel_collect.setName(personnel_name);
		sortModel_collect.setSortLetters(personnel_start);
		sortModel_collect.setPicture(picture_url);
		sortModel_collect.setPerson_type(person_type);
		sortModel_collect.setPersonnel_id(personnel_id);
		sortModel_collect.setContact_shortnumber(personnel_shortcode);
		sortModel_collect.setUser_shortnumber(short_code);
		sortModel_collect.setCall_phone_count(callCount);
		sortModel_collect.setPersonnel_sex(personnel_sex);
		sortModel_collect.setDept(dept);
		// The copy kept for the database keeps the real sort letter and call count, while the
		// displayed copy below uses "?".
		list_collect.add(sortModel_collect);

		SortModel sortModel = new SortModel();
		sortModel.setName(personnel_name);
		sortModel.setSortLetters("?");
		sortModel.setPicture(picture_url);
		sortModel.setPersonnel_id(personnel_id);
		sortModel.setContact_shortnumber(personnel_shortcode);
		sortModel.setUser_shortnumber(short_code);
		sortModel.setPersonnel_sex(personnel_sex);
		sortModel.setDept(dept);
		SourceDateList.add(sortModel);

	}

	/**
	 * 把公共集合另外保存;
	 */
	private void saveFinalContactData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Iterates the shared list_collect on a worker thread; save errors are printed and
				// that entry is skipped.
				for (int i = 0; i < list_collect.size(); i++) {
					try {
						DataBaseUtil.save(list_collect.get(i));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

}
