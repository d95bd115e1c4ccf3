/*
 * Creates the app's SQLite tables. onCreate runs every statement of tableNameValue in array order,
 * and onUpgrade runs the same statements again. Each statement uses "if not exists", so an upgrade
 * only adds tables missing from the file; tables already present keep their columns and rows.
 */
package com.velroto.moa.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建SQLite数据库的表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 表名，与tableNameValue中的建表语句一一对应（列名即实体类的字段名）
	 */
	public static String[] tableNameKey = {
			"user_login_info",
			"task_contacts_info",
			"task_final_contacts_info_new",
			"task_message_info",
			"bank_name_table",
			"task_base_detail_info",
			"bluetooth_paired_device_info" };

	/**
	 * Slot i must hold the create statement for tableNameKey[i]. Adding a table means appending to
	 * both arrays at the same position.
	 */
	public static String[] tableNameValue = {
			"create table if not exists user_login_info (user_code text, alias text, parent_deptname text,"
					+ " personnel_deptname text, personnel_id text, personnel_sex text, personnel_postname text, superuser text)",
			"create table if not exists task_contacts_info (contact_name text, dept text, sortLetters text, picture_url text,"
					+ " local_url text, contact_shortnumber text, user_shortnumber text, personnel_id integer, personnel_sex text)",
			"create table if not exists task_final_contacts_info_new (sortLetters text, contact_name text, dept text,"
					+ " picture_url text, local_url text, contact_shortnumber text, user_shortnumber text, personnel_id integer,"
					+ " person_type integer, call_phone_count integer, personnel_sex text)",
			"create table if not exists task_message_info (task_message_id integer, task_id integer, message_type integer,"
					+ " message_info_type integer, create_datetime text, create_id integer, create_user_name text,"
					+ " message_info text, message_date text, is_read text)",
			"create table if not exists bank_name_table (smiler integer, bank_name text)",
			"create table if not exists task_base_detail_info (task_id integer, task_base_info text, task_describe text)",
			"create table if not exists bluetooth_paired_device_info (mAddress text, mName text, deviceType text, isConnSate text)" };

	/**
	 * name is the database file name. version is what SQLiteOpenHelper compares with the stored
	 * version to choose between onCreate and onUpgrade.
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : tableNameValue) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-running the create statements leaves existing data untouched; a column added to an
		// existing table's statement does not reach databases that already have that table.
		onCreate(db);
	}
}
