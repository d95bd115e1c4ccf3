/*
 * Collects static helpers used across the app's screens: a shared Gson parser with its own number
 * rules, null-tolerant readers for loosely typed Map data, text and number checks, and screen and
 * text measurement. It also covers file saving and opening through a FileProvider, ready-made
 * dialogs, and a one-shot location lookup. The list helpers and the revoke dialog build on getO,
 * so missing keys become empty strings rather than nulls. The only mutable static state is the
 * last-click time used by filter.
 */
package com.velroto.moa.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;
import com.google.gson.stream.JsonReader;
import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.http.HttpCallback;
import com.velroto.moa.util.http.HttpInterface.IOAInterface;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.mapLocation.GeocodeAddressCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CommonUtils {

	/**
	 * Whole JSON numbers come back as Integer (Long when too big), others as Double, so callers can
	 * cast ids to Integer.
	 */
	private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(new ToNumberStrategy() {
		@Override
		public Number readNumber(JsonReader in) throws IOException {
			// The raw number text goes into BigDecimal, so no precision is lost before a type is
			// chosen.
			BigDecimal value = new BigDecimal(in.nextString());
			// A value counts as whole if it has no fraction digits or only zeros after the point.
			// For example, "42" and "42.00" both become Integer 42, "1e3" has scale -3 and becomes
			// 1000, and "42.5" becomes a Double.
			if (value.scale() <= 0 || value.stripTrailingZeros().scale() <= 0) {
				try {
					// intValueExact throws outside the int range, so 3000000000 falls through to
					// Long. A whole value beyond long, such as 1e20, ends as a Double.
					return value.intValueExact();
				} catch (ArithmeticException e) {
					try {
						return value.longValueExact();
					} catch (ArithmeticException e2) {
						return value.doubleValue();
					}
				}
			}
			return value.doubleValue();
		}
	}).create();

	// 两次点击的最短间隔
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	// Uptime in milliseconds of the last click that filter let through, shared by every caller, so
	// the one-second window spans all buttons on all screens.
	private static long lastClickTime = 0;

	/**
	 * 取Map中的值，空值返回""
	 */
	public static String getO(Map map, String key) {
		// A missing key and a key mapped to null both give "". Other values go through string
		// concatenation, so Integer 5 gives "5" and Double 5.0 gives "5.0".
		if (map == null || map.get(key) == null) {
			return "";
		}
		return "" + map.get(key);
	}

	/**
	 * 解析json字符串
	 */
	public static <T> T handleMsg(String json, Class<T> clazz) {
		// Blank input returns null without calling Gson, and malformed JSON is logged and also
		// returns null, so callers need only one null check.
		if (json == null || "".equals(json.trim())) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取Map中的列表，没有时返回空列表
	 */
	public static List<Map<String, Object>> getList(Map map, String key) {
		// The instanceof check also covers a missing key or a non-list value. In that case the
		// returned list is new and detached from the map, so additions to it are not stored back.
		if (map != null && map.get(key) instanceof List) {
			return (List<Map<String, Object>>) map.get(key);
		}
		return new ArrayList<Map<String, Object>>();
	}

	/**
	 * 防止重复点击：间隔过短时返回true
	 */
	public static boolean filter() {
		long time = SystemClock.uptimeMillis();
		// Taps within 1000 ms of the last allowed one return true without moving lastClickTime, so
		// a burst is measured from its first tap. For example, after an allowed tap at 5000, taps
		// at 5600 and 6100 give true and then false.
		if (time - lastClickTime < MIN_CLICK_DELAY_TIME && time >= lastClickTime) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 列表为空时显示提示，隐藏列表
	 */
	public static void setTip(List list, TextView tip, View view) {
		// A null list counts as empty, so the tip shows and the list view is hidden.
		if (list == null || list.size() == 0) {
			tip.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
	}

	public static boolean isEmpty(String str) {
		// The literal text "null" only counts when written in lower case, which catches values
		// that went through string concatenation of a null.
		return str == null || "".equals(str.trim()) || "null".equals(str);
	}

	/**
	 * 金额保留两位小数
	 */
	public static String m4(String value) {
		// Blank or unparseable input formats as "0.00", and commas are removed first, so "1,234.5"
		// gives "1234.50".
		return new DecimalFormat("0.00").format(getDouble(value));
	}

	public static double getDouble(String value) {
		if (isEmpty(value)) {
			return 0;
		}
		try {
			return Double.parseDouble(value.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* 版本信息 */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// Both version getters fall back to "" or 0 when the package lookup throws.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		try {
			Context context = MyApp.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static boolean isNetWorkConnected() {
		ConnectivityManager manager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which reads as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 数据库中的登录信息，没有时返回null；username即登录名user_code
	 */
	public static Map<String, Object> getUserInfoFromDB() {
		List<UserLoginInfo> rows = DataBaseUtil.queryAllData(UserLoginInfo.class);
		if (rows.size() == 0 || rows.get(0) == null) {
			return null;
		}
		// The first row is serialized and read back as a Map, so its fields become entries under
		// the parser's number rules. The username entry is added after this round trip, so it
		// replaces any field of that name.
		Map<String, Object> map = gson.fromJson(gson.toJson(rows.get(0)), Map.class);
		map.put("username", rows.get(0).getUser_code());
		return map;
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Compares only the language code, so every Chinese region and script variant reads as
		// Chinese.
		return locale.getLanguage().endsWith("zh");
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 导航栏高度
	 */
	public static int getNaviBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, which gives a height of
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 弹出框高度：屏幕高度减去给定高度
	 */
	public static int getPopHeight(Context context, int height) {
		// For example, a 1920-pixel screen with 300 given gives 1620.
		return getScreenHeight(context) - height;
	}

	/**
	 * 文本在给定宽度下的行数
	 */
	public static int getTextViewLines(TextView textView, int width) {
		measure(textView, width);
		return textView.getLineCount();
	}

	public static int getTextViewHeight(TextView textView, int width) {
		measure(textView, width);
		return textView.getMeasuredHeight();
	}

	private static void measure(TextView textView, int width) {
		// AT_MOST lets the text wrap within the given width, while the unbounded height lets all
		// wrapped lines count. Each call measures again and changes the view's measured size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthSpec, heightSpec);
	}

	public static Uri getUriForFile(Context context, File file) {
		// The authority is the package name plus ".fileprovider" and must match a provider
		// declared in the manifest; otherwise FileProvider throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * 本月第一天
	 */
	public static String getBeginMonthStr(String date) {
		// Keeps the first seven characters, so a value shaped yyyy-MM-dd keeps its year and month
		// and gets day 01. Shorter input, including null, comes back unchanged.
		if (date != null && date.length() >= 7) {
			return date.substring(0, 7) + "-01";
		}
		return date;
	}

	public static String getNowTimeFormat() {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 号码中间隐藏
	 */
	public static String idInto(String str) {
		// Keeps the first 3 and last 4 characters and stars the rest; an 11-character number gives
		// 3 characters, 4 stars and 4 characters.
		if (str == null || str.length() < 8) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, 3));
		for (int i = 3; i < str.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(str.length() - 4)).toString();
	}

	public static boolean isSpecialChar(String str) {
		// find() makes a single ASCII or full-width punctuation mark, whitespace character or
		// hyphen anywhere enough to return true.
		return Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\s-]").matcher(str).find();
	}

	public static boolean isContainWord(String str) {
		// True when any character falls in the basic CJK ideograph range.
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 身份证号校验：15位数字或18位（最后一位可为X），18位校验码正确
	 */
	public static boolean idCardNumber(String id) {
		if (id == null) {
			return false;
		}
		// A 15-digit number is accepted with no checksum.
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight and summed, and sum % 11 indexes
		// check. A remainder of 2 demands 'X' and a remainder of 0 demands '1'; a lowercase x
		// passes through toUpperCase.
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		char[] check = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weight[i];
		}
		return Character.toUpperCase(id.charAt(17)) == check[sum % 11];
	}

	/**
	 * 只能是数字和小数点，最多两位小数
	 */
	public static boolean isOnlyPointNumber(String number) {
		// At least one digit must come before the point, so "12", "12." and "12.50" pass while
		// ".5" and "12.345" fail.
		return number.matches("^\\d+(\\.\\d{0,2})?$");
	}

	/**
	 * 深拷贝
	 */
	public static <T> T deepCopy(T src) {
		// Copies through Java serialization, so every object in the graph must be Serializable;
		// otherwise the error is logged and null is returned.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 字典列表转为显示值列表
	 */
	public static List<String> translateList(List<Map<String, Object>> list) {
		List<String> result = new ArrayList<String>();
		for (Map<String, Object> map : list) {
			// A missing value_meaning adds "", so the result keeps the input's length and order.
			result.add(getO(map, "value_meaning"));
		}
		return result;
	}

	/**
	 * 列表转为labelKey的值列表；initKey为"1"的一项写入textView
	 */
	public static List<String> translateList_Param(List<Map<String, Object>> list, TextView textView, String labelKey, String initKey) {
		List<String> result = new ArrayList<String>();
		for (Map<String, Object> map : list) {
			String label = getO(map, labelKey);
			result.add(label);
			// Each flagged entry overwrites the text, so when several have "1" the last one shows.
			if (textView != null && initKey != null && "1".equals(getO(map, initKey))) {
				textView.setText(label);
			}
		}
		return result;
	}

	/**
	 * 未上传（state不为"0"）的图片个数
	 */
	public static int getAllsize(List<Map<String, Object>> list) {
		int count = 0;
		for (Map<String, Object> map : list) {
			// Entries with no state also count, because getO gives "" and that is not "0".
			if (!"0".equals(getO(map, "state"))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * state等于给定值的图片个数
	 */
	public static int getAllStatesize(List<Map<String, Object>> list, String state) {
		int count = 0;
		for (Map<String, Object> map : list) {
			// Compared as text, so an Integer 1 from the parser matches "1" but a Double 1.0 would
			// give "1.0".
			if (state.equals(getO(map, "state"))) {
				count++;
			}
		}
		return count;
	}

	/* 文件 */
	public static String getFile(String fileName) {
		return FileCacheUtil.findFileInCache(fileName);
	}

	public static String saveFile(InputStream in, String fileName) {
		// Written under the app's internal files directory, replacing any existing file of the
		// same name.
		File file = new File(MyApp.getContext().getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing here lets a failed flush surface as IOException; the finally block closes
			// both streams again on every path and ignores errors.
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return file.getAbsolutePath();
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	public static String getImageName(String url) {
		return FileCacheUtil.getFileName(url);
	}

	public static String interceptFileName(String fileName) {
		if (fileName == null) {
			return "";
		}
		return FileCacheUtil.getFileName(fileName);
	}

	/**
	 * 按扩展名取MIME类型
	 */
	public static String getFileType(String path) {
		String name = path.toLowerCase(Locale.ROOT);
		String[][] types = {{".doc", "application/msword"}, {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
				{".xls", "application/vnd.ms-excel"}, {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
				{".ppt", "application/vnd.ms-powerpoint"}, {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
				{".pdf", "application/pdf"}, {".txt", "text/plain"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"},
				{".png", "image/png"}, {".gif", "image/gif"}, {".bmp", "image/bmp"}, {".zip", "application/zip"},
				{".rar", "application/x-rar-compressed"}, {".mp3", "audio/mpeg"}, {".amr", "audio/amr"}, {".mp4", "video/mp4"}};
		for (String[] type : types) {
			if (name.endsWith(type[0])) {
				return type[1];
			}
		}
		return "*/*";
	}

	/**
	 * 系统能否打开此类文件
	 */
	public static boolean judgeSysCanOpenFile(String fileName) {
		// Only checks the extension table, not whether any installed app handles the type.
		return !"*/*".equals(getFileType(fileName));
	}

	/**
	 * 打开文件
	 */
	public static void getIntentForOpenFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-activity context, and the read grant lets the
		// receiving app open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUriForFile(context, file), getFileType(file.getName()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.getInstance(context).showShortToast("没有可以打开此文件的应用");
		}
	}

	/* 对话框 */
	public static void setDialogTwoButton(String title, String message, final View.OnClickListener listener, String sure, Context context) {
		// The confirm button dismisses the dialog before running the listener, while the cancel
		// button only dismisses it.
		final Dialog dialog = new Dialog(context, R.style.dialog_corner);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null);
		((TextView) layout.findViewById(R.id.dialog_two_title)).setText(title);
		((TextView) layout.findViewById(R.id.dialog_two_message)).setText(message);
		Button bt_sure = (Button) layout.findViewById(R.id.dialog_two_button_sure);
		bt_sure.setText(sure);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		layout.findViewById(R.id.dialog_two_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	public static void oneButtonDialog(Context context, String message, String button) {
		final Dialog dialog = new Dialog(context, R.style.dialog_corner);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_one_button_notitle, null);
		((TextView) layout.findViewById(R.id.dobn_tv_tips)).setText(message);
		Button bt_sure = (Button) layout.findViewById(R.id.dobn_btn_sure);
		bt_sure.setText(button);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	public static void showDialogTwoButtonNotipnew(Context context, String message, String blue, String gray, PopUpWindowCallBack callBack) {
		BaseActivity.showDialogTwoButtonNotipnew(context, message, blue, gray, callBack);
	}

	/**
	 * 撤销申请：确认后提交，成功发送what 2，失败发送what 3（提示信息）
	 */
	public static void showCheXiaoDialog(final Activity activity, final String orderId, final Handler handler) {
		BaseActivity.showDialogTwoButtonNotipnew(activity, "确定撤销此申请吗？", "确定", "取消", new PopUpWindowCallBack() {
			@Override
			public void select(int position) {
				// Only position 0 goes on to submit; any other choice simply closes.
				if (position != 0) {
					return;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("order_id", orderId);
				HttpUtil.asyncPostMsg(IOAInterface.MOA_OUT_RevokeOrder, activity, params, new HttpCallback() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						// The reply's return_msg is itself a JSON string, so it is parsed a second
						// time. If it is unparseable, result is null and getO gives "", which
						// leads to what 3 with empty text.
						Map<String, Object> result = handleMsg(getO(map, "return_msg"), Map.class);
						Message msg = Message.obtain();
						if ("000".equals(getO(result, "ret_code"))) {
							msg.what = 2;
						} else {
							msg.what = 3;
							msg.obj = getO(result, "ret_msg");
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Map<String, Object> map) {
						// Transport failures also use what 3, taking the text from the failure
						// map's error_msg.
						handler.sendMessage(handler.obtainMessage(3, getO(map, "error_msg")));
					}
				});
			}
		});
	}

	/**
	 * 选择地图应用导航到地址
	 */
	public static void showHDMapAppDialog(Context context, String address) {
		// A geo URI with coordinates 0,0 and a query lets any installed map app search the
		// address; when none is found, a toast is shown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.getInstance(context).showShortToast("未找到地图应用");
		}
	}

	/**
	 * 定位当前城市：成功时msg.obj为AMapLocation
	 */
	public static void getLocationCityCode(Context context, final GeocodeAddressCallBack callBack) {
		try {
			// The application context keeps the client from holding an activity, and once-location
			// mode asks for a single fix.
			final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setOnceLocation(true);
			client.setLocationOption(option);
			client.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					// The client is stopped and destroyed as soon as the first result arrives.
					client.stopLocation();
					client.onDestroy();
					if (location != null && location.getErrorCode() == 0) {
						Message msg = Message.obtain();
						msg.obj = location;
						callBack.onSuccess(msg);
					} else {
						// The error map stores its text under ret_msg, the same key server replies
						// use.
						callBack.onError(locationError(location == null ? "定位失败" : location.getErrorInfo()));
					}
				}
			});
			client.startLocation();
		} catch (Throwable e) {
			callBack.onError(locationError("定位失败"));
		}
	}

	private static Map<String, Object> locationError(String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ret_msg", message);
		return map;
	}
}
