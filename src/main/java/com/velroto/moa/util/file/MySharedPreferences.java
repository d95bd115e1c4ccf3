/*
 * Static helpers that read and write booleans and ints in one preferences file opened in
 * multi-process mode; each call reopens the file, and each setter writes with commit, which blocks
 * until the write finishes.
 */
package com.velroto.moa.util.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类名：MySharedPreferences
 * @描述：sp操作
 */

public class MySharedPreferences {
	public static boolean getIsNeedShowNoticeFlag(Context context,String flag){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		return share.getBoolean(flag, true);
	}
	
	/**
	 * Here flag is the stored value and key the preference name, whereas the getter above takes
	 * the name as flag.
	 */
	public static void setIsNeedShowNoticeFlag(Context context,boolean flag,String key){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		share.edit().putBoolean(key, flag).commit();
	}
	
	/**
	 * Uses a fixed key and yields true until something is written.
	 */
	public static boolean getIsNeedShowFlag(Context content){
		SharedPreferences share = content.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		return share.getBoolean(IS_NEED_SHOW_FLAG,true);
	}
	
	public static void setIsNeedShowFlag(Context context, boolean flag){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		share.edit().putBoolean(IS_NEED_SHOW_FLAG, flag).commit();
	}
	
	/**
	 * A key never written yields 0.
	 */
	public static int getLimitedCount(Context context, String key){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		return share.getInt(key, 0);
	}
	
	public static void setLimitedCount(Context context, int count, String key){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES, Context.MODE_MULTI_PROCESS);
		share.edit().putInt(key, count).commit();
	}
	
	
	/**
	 * Unlike the other boolean readers, this one yields false when the key is unset.
	 */
	public static boolean getIsNeedSendContact(Context content){
		SharedPreferences share = content.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		return share.getBoolean(IS_SEND_FLAG,false);
	}
	
	public static void setIsNeedSendContact(Context context, boolean flag){
		SharedPreferences share = context.getSharedPreferences(MAIN_PREFERENCES,Context.MODE_MULTI_PROCESS);
		share.edit().putBoolean(IS_SEND_FLAG, flag).commit();
	}
	
	/**
	 * Every method uses this file name, so changing it leaves values already stored under the old
	 * name unread.
	 */
	public static final String MAIN_PREFERENCES = "com.velroto.moa";
	private static final String IS_NEED_SHOW_FLAG = "is_need_show_flag";
	private static final String IS_NEED_SHOW_NOTICE_FLAG = "is_need_show_notice_flag";
	private static final String IS_SEND_FLAG = "is_send_flag";
	
}
