/*
 * Saves and loads plain objects in a local SQLite database by reflection, taking the table name
 * from each class's TableName annotation and using field names as column names. save writes every
 * declared field as text, and the query methods run a table query and turn each row into an object
 * through cursorToObject. The delete methods find the table the same way, while update takes a
 * table name directly. All of them share the static db connection, opened lazily by
 * getSQLiteDatabase or ahead of time by create_SQLite.
 */
package com.velroto.moa.util.greenDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.db.DatabaseHelper;
import com.velroto.moa.util.db.TableName;

import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Note;
import de.greenrobot.daoexample.NoteDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreenDaoUtil {

    private Note note;

    private DaoSession daoSession;

    // 获取Dao对象  完成数据插入操作
    private NoteDao noteDao;

    public void greenDao_insert() {
        noteDao.insert(note);
    }

    // 静态变量保存数据库连接
    public static SQLiteDatabase db;

    /**
     * 在调用SQL方法前，执行此方法
     *
     * @param c
     */
    public static void create_SQLite(Context c) {
        // Opens the shared connection only when none is open. The file name and version here must match
        // getSQLiteDatabase so both paths open the same database.
        if (db == null || !db.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(c, "MOASQLite.db", null, 5);
            // getReadableDatabase normally returns the same writable database as
            // getWritableDatabase, so writes work on this handle; it is read-only only when the
            // file cannot be opened for writing.
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * 获取数据库连接
     *
     * @return
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        // Only null is checked here, so a connection closed elsewhere is returned as is until
        // create_SQLite reopens it. Opening here uses MyApp's context, so no Context argument is
        // needed.
        if (db == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(MyApp.getContext(), "MOASQLite.db", null, 5);
            db = dbHelper.getReadableDatabase();
        }

        return db;
    }

    /**
     * 新增保存数据
     *
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public static long save(Object t) throws IllegalArgumentException, IllegalAccessException {
        // A null object, or a class without TableName, fails with NullPointerException before
        // anything is written.
        if (t == null) {
            throw new NullPointerException();
        }
        TableName tableName = t.getClass().getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        ContentValues contentValues = new ContentValues();

        // getDeclaredFields lists only fields declared on the class itself, not inherited ones,
        // and it includes static fields, so each of them becomes a column.
        Field[] fields = t.getClass().getDeclaredFields();

        String objectName = tableName.name();
        for (Field field : fields) {
            // Every value is stored as its toString text, and null is stored as an empty string.
            // So an Integer field holding null is saved as "", and a later read of it through
            // cursorToObject fails in parseInt.
            field.setAccessible(true);
            contentValues.put(field.getName(), field.get(t) == null ? "" : field.get(t).toString());
        }

        return getSQLiteDatabase().insert(objectName, null, contentValues);
    }

    /**
     * 查询数据库数据
     *
     * @param cls        这对应类
     * @return
     */
    public static <T> List<T> queryAllData(Class<T> cls) {
        TableName tableName = cls.getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        String objectName = tableName.name();

        Cursor cursor = getSQLiteDatabase().query(objectName, null, null, null, null, null, null);

        List<T> lists = new ArrayList<>();

        // One entry is added per row. A row that fails conversion is logged and added as null;
        // this includes non-numeric text in an int field, since NumberFormatException is an
        // IllegalArgumentException. An empty table yields an empty list.
        while (cursor.moveToNext()) {
            T t = null;
            try {
                t = cursorToObject(cursor, cls);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            lists.add(t);
        }
        cursor.close();

        return lists;
    }

    /**
     * 按条件查询数据
     *
     * @return
     */
    public static <T> List<T> queryDataByCondition(Class<T> cls, String selection,
                                                   String[] selectionArgs) {
        TableName tableName = cls.getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        String objectName = tableName.name();

        // Each ? in selection is bound in order to a selectionArgs value; a null selection matches
        // every row.
        Cursor cursor = getSQLiteDatabase().query(objectName, null, selection, selectionArgs,
                null, null, null);


        List<T> lists = new ArrayList<>();

        while (cursor.moveToNext()) {
            T t = null;
            try {
                t = cursorToObject(cursor, cls);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            lists.add(t);
        }
        cursor.close();

        return lists;
    }

    public static <T> T querySingleData(Class<T> cls, String selection, String[] selectionArgs) {
        TableName tableName = cls.getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        String objectName = tableName.name();

        Cursor cursor = getSQLiteDatabase().query(objectName, null, selection, selectionArgs,
                null, null, null);

        T t = null;

        // Each matching row overwrites the previous result, so with several matches the last row
        // wins and with none the result is null. If the last row fails conversion, the earlier
        // row's object is kept.
        while (cursor.moveToNext()) {
            try {
                t = cursorToObject(cursor, cls);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return t;
    }

    /**
     * 删除数据库中所有数据
     *
     * @return
     */
    public static <T> int deleteAllInfo(Class<T> cls) {
        TableName tableName = cls.getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        String objectName = tableName.name();

        int result = getSQLiteDatabase().delete(objectName, null, null);

        return result;
    }

    /**
     * 根据条件删除数据库中数据
     *
     * @param cls
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public static <T> int deleteInfoByCondition(Class<T> cls, String whereClause, String[] whereArgs) {
        TableName tableName = cls.getAnnotation(TableName.class);
        if (tableName == null) {
            throw new NullPointerException();
        }
        String objectName = tableName.name();

        // whereArgs fill the ? placeholders in whereClause in order; the method returns the
        // deleted row count.
        int result = getSQLiteDatabase().delete(objectName, whereClause, whereArgs);

        return result;
    }

    /**
     * 根据条件修改数据库数据
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public static int update(String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        // Takes a raw table name rather than an annotated class, so no TableName lookup happens;
        // it returns the number of updated rows.
        return getSQLiteDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * 将数据库查询的结果放入类对象
     *
     * @param cursor
     * @param cls
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T cursorToObject(Cursor cursor, Class<T> cls) throws IllegalArgumentException,
            IllegalAccessException {
        if (cls == null) {// 类为空，抛出异常
            throw new NullPointerException();
        }
        // getName gives the fully qualified name, such as java.lang.String, or just int or long
        // for primitives; the suffix checks below are case-sensitive.
        String name = cls.getName();

        // These scalar types read only the first column, as text. Because matching is by suffix,
        // java.lang.Long and java.lang.Boolean, which end in Long and Boolean, do not match here
        // and fall through to the reflective path.
        if (name.endsWith("String") || name.endsWith("char") || name.endsWith("float") || name.endsWith("long") || name.endsWith("boolean")) {
            int index = cursor.getColumnIndex(cursor.getColumnName(0));
            return (T) cursor.getString(index);
        }

        if (name.endsWith("Integer") || name.endsWith("int")) {
            int index = cursor.getColumnIndex(cursor.getColumnName(0));
            // parseInt throws NumberFormatException on null or non-numeric text such as "12a", and
            // the query methods catch it as an IllegalArgumentException.
            return (T) Integer.valueOf(Integer.parseInt(cursor.getString(index)));
        }

        // Names ending in Map, such as java.util.Map or java.util.HashMap, get a HashMap from each
        // column name to its text value.
        if (name.endsWith("Map")) {
            Map<String, String> map = new HashMap<String, String>();
            int ColumnCount = cursor.getColumnCount();
            for (int i = 0; i < ColumnCount; i++) {
                String columnName = cursor.getColumnName(i);
                String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
                map.put(columnName, columnValue);
            }

            return (T) map;
        }
        T object = null;
        try {
            // Needs a reachable no-argument constructor; any failure here becomes an
            // IllegalArgumentException without the original cause.
            object = cls.newInstance();

        } catch (Exception e) {
            throw new IllegalArgumentException();
        }

        Field[] fields = cls.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            String type = field.getType().toString();
            int index = cursor.getColumnIndex(field.getName());
            // A field with no matching column is logged and keeps its default value, so objects
            // may be only partly filled.
            if (index == -1) {
                Log.i("GetColumnError",
                        "Don't hava column" + field.getName() + ", Please check your code");
                continue;
            }
            // int and Integer fields, whose type strings are int and class java.lang.Integer, are
            // parsed. Every other field gets the column text, so its type must accept a String or
            // field.set throws IllegalArgumentException.
            if (type.endsWith("int") || type.endsWith("Integer")) {
                field.set(object, Integer.parseInt(cursor.getString(cursor.getColumnIndex(field
                        .getName()))));
            } else {
                field.set(object, cursor.getString(cursor.getColumnIndex(field.getName())));
            }
        }

        return (T) object;
    }
}
