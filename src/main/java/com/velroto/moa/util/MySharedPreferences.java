/*
 * Wraps the app's main SharedPreferences file in a singleton with typed getters and setters for
 * the login name, push, gesture-password, first-run, sequence and cookie values. It opens the same
 * file name as the static util.file.MySharedPreferences, and delegates the notice, contact and
 * limited-count methods to that class, so both see the same stored data. Writes made here use
 * commit, and a missing string key reads as "".
 */
package com.velroto.moa.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类名：MySharedPreferences
 * @描述：sp操作（实例方法）；提示标记与计数沿用util.file.MySharedPreferences的存储
 */
public class MySharedPreferences {

	/**
	 * Rebuilt by getInstance whenever a different application context arrives.
	 */
	private static MySharedPreferences instance;

	private final Context context;
	private final SharedPreferences share;

	private static final String UNAME = "uname";
	private static final String NOTICE_ID = "notice_id";
	private static final String PERSONNEL_STATE = "personnel_state";
	private static final String SP_ENABLE_FLAG = "enable_flag";
	private static final String SP_HAND_WORD = "hand_word";
	private static final String SWITCH_HAND_WORD = "switch_hand_word";
	private static final String SAVE_HOME = "save_home";
	private static final String IS_FIRST_IN = "is_first_in";
	private static final String SEQUENCE = "sequence";
	private static final String COOKIE = "cookie";

	private MySharedPreferences(Context context) {
		// Keeping the application context stops the singleton from holding an activity.
		this.context = context.getApplicationContext();
		share = this.context.getSharedPreferences(com.velroto.moa.util.file.MySharedPreferences.MAIN_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized MySharedPreferences getInstance(Context context) {
		// The application context is normally one object per process, so after the first call the
		// same instance is reused. Synchronization keeps two threads from building two instances.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MySharedPreferences(context);
		}
		return instance;
	}

	private String getString(String key) {
		// A key that was never set and a key set to "" read the same.
		return share.getString(key, "");
	}

	private void setString(String key, String value) {
		// commit writes before returning and blocks the calling thread; its success result is
		// ignored.
		share.edit().putString(key, value).commit();
	}

	// 登录名
	public String getUname() {
		return getString(UNAME);
	}

	public void setUname(String uname) {
		setString(UNAME, uname);
	}

	// 推送接收人（登录名）
	public String getNoticeId() {
		return getString(NOTICE_ID);
	}

	public void setNoticeId(String noticeId) {
		setString(NOTICE_ID, noticeId);
	}

	// 人员状态
	public String getPersonnelState() {
		return getString(PERSONNEL_STATE);
	}

	public void setPersonnelState(String state) {
		setString(PERSONNEL_STATE, state);
	}

	// 手势密码开关
	public String getSpEnableFlag() {
		return getString(SP_ENABLE_FLAG);
	}

	public void setSpEnableFlag(String flag) {
		setString(SP_ENABLE_FLAG, flag);
	}

	// 手势密码
	public String getSpHandWord() {
		return getString(SP_HAND_WORD);
	}

	public void setSpHandWord(String handWord) {
		setString(SP_HAND_WORD, handWord);
	}

	// 切换账户后的手势密码标记
	public String getSwitchHandWord() {
		return getString(SWITCH_HAND_WORD);
	}

	public void setSwitchHandWord(String value) {
		setString(SWITCH_HAND_WORD, value);
	}

	public String getSaveHome() {
		return getString(SAVE_HOME);
	}

	public void setSaveHome(String value) {
		setString(SAVE_HOME, value);
	}

	// 是否第一次进入
	public boolean getIsFirstIn() {
		// Reads true until some caller stores false.
		return share.getBoolean(IS_FIRST_IN, true);
	}

	public void setIsFirstIn(boolean isFirstIn) {
		share.edit().putBoolean(IS_FIRST_IN, isFirstIn).commit();
	}

	// 推送别名设置序号
	public int getSequence() {
		// Reads 0 before the first write.
		return share.getInt(SEQUENCE, 0);
	}

	public void setSequence(int sequence) {
		share.edit().putInt(SEQUENCE, sequence).commit();
	}

	// 登录会话cookie（name=value; ...），由PersistentCookieStore写入
	public String getCookie() {
		return getString(COOKIE);
	}

	public void setCookie(String cookie) {
		setString(COOKIE, cookie);
	}

	public boolean getIsNeedShowFlag() {
		// The flag, contact and count methods below hand the stored application context to the
		// static class, which owns those keys.
		return com.velroto.moa.util.file.MySharedPreferences.getIsNeedShowFlag(context);
	}

	public void setIsNeedShowFlag(boolean flag) {
		com.velroto.moa.util.file.MySharedPreferences.setIsNeedShowFlag(context, flag);
	}

	public void setIsNeedShowNoticeFlag(boolean flag, String key) {
		com.velroto.moa.util.file.MySharedPreferences.setIsNeedShowNoticeFlag(context, flag, key);
	}

	public boolean getIsNeedSendContact() {
		return com.velroto.moa.util.file.MySharedPreferences.getIsNeedSendContact(context);
	}

	public void setIsNeedSendContact(boolean flag) {
		com.velroto.moa.util.file.MySharedPreferences.setIsNeedSendContact(context, flag);
	}

	public int getLimitedCount(String key) {
		return com.velroto.moa.util.file.MySharedPreferences.getLimitedCount(context, key);
	}

	public void setLimitedCount(int count, String key) {
		com.velroto.moa.util.file.MySharedPreferences.setLimitedCount(context, count, key);
	}
}
