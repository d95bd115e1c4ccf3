/*
 * Maps plain objects to SQLite rows by reflection over one shared database handle. A class names
 * its table with @TableName, and its declared field names serve as column names. save writes every
 * non-static field as text, and the query methods read rows back through cursorToObject, which
 * fills a new instance or returns a scalar or a map. Every method goes through getSQLiteDatabase,
 * which reopens the database from MyApp's context if create_SQLite was not called or closeDatabase
 * cleared the handle. tableIsExits creates a missing table from DatabaseHelper's preset
 * statements.
 */
package com.velroto.moa.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velroto.moa.util.android.MyApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于SQLite数据库的通用工具
 * 
 *
 */
@SuppressWarnings("unchecked")
public class DataBaseUtil {

	// 数据库
	public static SQLiteDatabase db;

	/**
	 * Opens MOASQLite.db through DatabaseHelper with version 5 and keeps the handle in the static
	 * db that every method shares; MyApp.onCreate calls it.
	 */
	public static void create_SQLite(Context context) {
		// 创建SQLite数据库
		DatabaseHelper helper = new DatabaseHelper(context, "MOASQLite.db", null, 5);
		db = helper.getReadableDatabase();
	}

	public static SQLiteDatabase getSQLiteDatabase() {
		// Lazily reopens the database after closeDatabase or before create_SQLite has run. This
		// relies on MyApp.getContext, which MyApp.onCreate sets.
		if (db == null) {
			DatabaseHelper helper = new DatabaseHelper(MyApp.getContext(), "MOASQLite.db", null, 5);
			db = helper.getReadableDatabase();
		}
		return db;
	}

	/**
	 * 关闭数据库链接
	 */
	public static void closeDatabase() {
		if (db != null) {
			db.close();
			// Clearing the field makes the next getSQLiteDatabase call open a new handle rather
			// than reuse a closed one.
			db = null;
		}
	}

	/**
	 * 通用数据插入数据库
	 * 
	 * @param object
	 * @return 插入的数据ID
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static long save(Object object) throws IllegalArgumentException, IllegalAccessException {
		if (object == null) {
			throw new NullPointerException();
		}
		TableName tableNameAnnotation = object.getClass().getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}

		ContentValues values = new ContentValues();
		String tableName = tableNameAnnotation.name();
		Field[] columnFields = object.getClass().getDeclaredFields();
		for (Field field : columnFields) {
			// Static fields are skipped so constants do not become columns. Every other declared
			// field, private ones included through setAccessible, is written under its own name,
			// so each must match a column or insert fails.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			String key = field.getName();
			// Each value is stored as its toString text, and null as an empty string. For example,
			// an object with id 7 and name null is inserted as id '7' and name ''.
			String value = field.get(object) == null ? "" : field.get(object).toString();
			values.put(key, value);
		}
		long lineId = getSQLiteDatabase().insert(tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure rather than throwing; the id is returned
		// either way, so callers must check it.
		if (lineId == -1) {
			Log.i("userInfoSave", "Save fial");
		} else {
			Log.i("userInfoSave", "Save Sussess");
		}
		return lineId;
	}
	
	/**
	 * 查询所有数据
	 * 
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> queryAllData(Class<T> clazz) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		Cursor cursor = getSQLiteDatabase().query(tableName, null, null, null, null, null, null);
		List<T> objects = new ArrayList<T>();
		// A row that cursorToObject cannot convert is still added, as null. Example: an int field
		// saved as null was stored as '', and parseInt('') throws NumberFormatException. That is a
		// subclass of IllegalArgumentException, so the catch below turns the row into a null
		// element.
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 条件查询数据库中所有的满足条件的数据
	 * 
	 * @param clazz
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static <T> List<T> queryDataByCondition(Class<T> clazz, String selection, String[] selectionArgs) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// selection is a where clause with ? placeholders that are filled in order from
		// selectionArgs; passing null for both matches every row.
		Cursor cursor = getSQLiteDatabase().query(tableName, null, selection, selectionArgs, null, null, null);
		List<T> objects = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 查询符合条件的唯一数据，返回时必须唯一，否则返回结果有误。
	 * 例如userinfo表里面的数据，根据id查询，返回唯一结果，否则将返回最后值。
	 * @param clazz
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static <T> T querySingleData(Class<T> clazz, String selection, String[] selectionArgs) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		Cursor cursor = getSQLiteDatabase().query(tableName, null, selection, selectionArgs, null, null, null);
		T object = null;
		// Every matching row is converted, but each one overwrites the previous. The result is the
		// final row, or null when nothing matches or the last row fails to convert.
		while (cursor.moveToNext()) {
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * 删除整张表中的数据
	 * 
	 * @param clazz
	 * @return
	 */
	public static <T> int deleteAllInfo(Class<T> clazz) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// A null where clause deletes every row, and the return value is the number of rows
		// removed.
		return getSQLiteDatabase().delete(tableName, null, null);
	}

	/**
	 * 根据条件删除单个表数据
	 * 
	 * @param clazz
	 * @param column
	 * @param value
	 * @return
	 */
	public static <T> int deleteInfoByCondition(Class<T> clazz, String column, String[] value) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// column is a whole where clause such as 'id = ?', not just a column name, and value fills
		// its placeholders.
		return getSQLiteDatabase().delete(tableName, column, value);
	}

	/**
	 * Sets column key to value on the rows matched by the where clause column with args, and
	 * returns how many rows changed. The String overload below differs only in the type of value.
	 */
	public static <T> int update(Class<T> clazz, String key, int value, String column, String[] args) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		String tableName = "";
		ContentValues cv = new ContentValues();
		if (tableNameAnnotation != null) {
			tableName = tableNameAnnotation.name();
			cv.put(key, value);
		}
		return getSQLiteDatabase().update(tableName, cv, column, args);
	}

	public static <T> int update(Class<T> clazz, String key, String value, String column, String[] args) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		String tableName = "";
		ContentValues cv = new ContentValues();
		if (tableNameAnnotation != null) {
			tableName = tableNameAnnotation.name();
			cv.put(key, value);
		}
		return getSQLiteDatabase().update(tableName, cv, column, args);
	}

	/**
	 * 一个游标变量转换成一个对象变量,此函数需要有无参构造函数
	 * 
	 * @param cursor
	 *            数据库查询结果游标集
	 * @param clazz
	 *            具体转换的类
	 * @return
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static <T> T cursorToObject(Cursor cursor, Class<T> clazz) throws IllegalArgumentException, IllegalAccessException {

		if (clazz == null) {
			throw new NullPointerException();
		}

		// The class name suffix picks a scalar result read from the first column only, so a query
		// for String or Integer should return a single column. Boolean.valueOf gives true only for
		// the text true, in any case. Integer goes through parseInt, so an empty or non-numeric
		// cell throws NumberFormatException.
		String className = clazz.getName();
		if (className.endsWith("String") || className.endsWith("char")) {
			return (T) cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
		}

		if (className.endsWith("float")) {
			return (T) Float.valueOf(cursor.getFloat(cursor.getColumnIndex(cursor.getColumnName(0))));
		}
		if (className.endsWith("long")) {
			return (T) Long.valueOf(cursor.getLong(cursor.getColumnIndex(cursor.getColumnName(0))));
		}
		if (className.endsWith("boolean")) {
			return (T) Boolean.valueOf(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))));
		}
		if (className.endsWith("Integer") || className.endsWith("int")) {
			return (T) Integer.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)))));
		}

		// Any class whose name ends in Map gets a new HashMap of every column name to its text
		// value, whatever map type was requested.
		if (className.endsWith("Map")) {
			@SuppressWarnings("rawtypes")
			Map resultsMap = new HashMap();

			int columnCount = cursor.getColumnCount(); // 返回结果集中的栏目数量
			for (int i = 0; i < columnCount; i++) {
				String string = cursor.getColumnName(i); // 返回执行查询后的结果集中某列的栏目
				resultsMap.put(string, cursor.getString(cursor.getColumnIndex(string)));
			}
			return (T) resultsMap;
		}

		T object = null;
		try {
			// clazz needs an accessible no-argument constructor. Any failure here is rethrown as
			// IllegalArgumentException, which the query methods catch and record as a null
			// element.
			object = clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}

		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; ++i) {

			Field field = fields[i];
			field.setAccessible(true);
			String fieldType = field.getType().toString();
			// A field with no same-named column is logged and left at its default, so the class
			// may hold more fields than the query returns.
			if (cursor.getColumnIndex(field.getName()) == -1) {
				Log.i("GetColumnError", "Don't hava column" + field.getName() + ", Please check your code");
				continue;
			}

			// field.getType().toString() gives 'int' for the primitive and 'class
			// java.lang.Integer' for the box, and the suffix test matches both. Every other field
			// receives the raw String, so its type must accept a String.
			if (fieldType.endsWith("int") || fieldType.endsWith("Integer")) {

				field.set(object,
						Integer.parseInt(cursor.getString(cursor.getColumnIndex(field.getName()))));

			} else {

				field.set(object,
						cursor.getString(cursor.getColumnIndex(field.getName())));
			}
		}
		return object;

	}

	/**
	 * 条件查询模糊查询
	 *
	 * @param clazz
	 * @param column
	 * @param value
	 * @return
	 */
	public static <T> List<T> queryLikeDataByCondition(Class<T> clazz, String column, String value) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// column is spliced into the SQL text while the value is bound as an argument. Wrapping
		// the value in % gives a substring match, so 'ab' becomes '%ab%' and matches 'cab'.
		String selection = column + " like ? ";
		String[] selectionArgs = new String[]{
				"%" + value + "%"
		};
		Cursor cursor = getSQLiteDatabase().query(tableName, null, selection, selectionArgs, null, null, null);
		List<T> objects = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 条件查询：column1等于value1，且column2模糊匹配value2
	 * 
	 * @param clazz
	 * @param column1
	 * @param column2
	 * @param value2
	 * @param value1
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> queryLikeDataByCondition(Class<T> clazz, String column1, String column2, String value2,
			String value1) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// value1 is paired with column1 for equality and value2 with column2 for the substring
		// match, even though value1 is the last parameter.
		Cursor cursor = getSQLiteDatabase().query(tableName, null, column1 + " = ? and " + column2 + " like ? ", new String[]{value1, "%" + value2 + "%"}, null, null, null);
		List<T> objects = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 多条件查询
	 *
	 * @param clazz
	 * @param column1
	 * @param column2
	 * @param value2
	 * @param value1
	 * @return
	 */
	public static <T> List<T> queryDataByCondition(Class<T> clazz, String column1, String column2, String value2,
			String value1) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// Both conditions are exact matches joined with and; as in the overload above, value1
		// binds to column1 and value2 to column2.
		Cursor cursor = getSQLiteDatabase().query(tableName, null, column1 + " = ? and " + column2 + " = ?", new String[]{value1, value2}, null, null, null);
		List<T> objects = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 条件查询数据库中所有的满足条件的数据   排序
	 *
	 * @param clazz
	 * @param selection
	 * @param orderBy
	 * @return
	 */
	public static <T> List<T> queryDataByConditionOrderBy(Class<T> clazz, String selection, String orderBy) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// selection gets no argument array, so any values must be written into the clause itself.
		// orderBy is an ORDER BY clause without the keywords, such as 'time desc'.
		Cursor cursor = getSQLiteDatabase().query(tableName, null, selection, null, null, null, orderBy);
		List<T> objects = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T object = null;
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			objects.add(object);
		}
		cursor.close();
		return objects;
	}

	/**
	 * 根据多条件搜索单个表数据
	 * @param clazz
	 * @param column1:字段名字
	 * @param column2
	 * @param value2
	 * @param value1
	 * @param <T>
	 * @return
	 */
	public static <T> T querySingleData(Class<T> clazz, String column1, String column2, int value2,
								  String value1) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		String tableName = tableNameAnnotation.name();
		// The int value2 is bound as its decimal text, so 3 becomes '3'. As in the other
		// querySingleData, the last matching row wins.
		Cursor cursor = getSQLiteDatabase().query(tableName, null, column1 + " = ? and " + column2 + " = ?", new String[]{value1, String.valueOf(value2)}, null, null, null);
		T object = null;
		while (cursor.moveToNext()) {
			try {
				object = cursorToObject(cursor, clazz);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * 判断表是否存在，不存在时按预设的建表语句创建
	 * 
	 * @return
	 */
	public static <T> boolean tableIsExits(Class<T> clazz) {
		TableName tableNameAnnotation = clazz.getAnnotation(TableName.class);
		if (tableNameAnnotation == null) {
			throw new NullPointerException();
		}
		// Reads every table name from sqlite_master and compares each one exactly with the
		// annotation name.
		Cursor cursor = getSQLiteDatabase().rawQuery("select name from sqlite_master where type='table'", null);
		String name = tableNameAnnotation.name();
		boolean isExit = false;
		while (cursor.moveToNext()){
			if (cursor.getString(0).equals(name))
				isExit = true;
		}
		cursor.close();
		if (! isExit) {
			// tableNameKey and tableNameValue are parallel arrays: the create statement at index i
			// belongs to the table name at index i. The method returns true after creating the
			// table, and returns false only when the table is absent and has no preset statement.
			int tableNameKeyLength = DatabaseHelper.tableNameKey.length;
			for (int i = 0; i < tableNameKeyLength; i++) {
				String key = DatabaseHelper.tableNameKey[i];
				if (name.equals(key)){
					String tableNameSql = DatabaseHelper.tableNameValue[i];
					getSQLiteDatabase().execSQL(tableNameSql);
					return true;
				}
			}
		}
		return isExit;
	}
}
