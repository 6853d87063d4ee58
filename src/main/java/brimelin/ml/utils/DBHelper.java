/*
 * Wraps a SQLite bookmark table that stores a title, a URL and a creation time under an
 * autoincrement id. Callers build it with a Context and call open before any query; open creates
 * or opens the writable database through the nested SQLiteOpenHelper. Every other method uses the
 * mDb handle that open sets, and close releases it through the same helper.
 */
package brimelin.ml.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库工具类
 *
 */
public class DBHelper
{

	//这些变量都是定义好数据库的字段值，以后再操作数据库时调用
	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "_title";
	public static final String KEY_URL = "_url";
	public static final String KEY_CRETIME = "_cretime";
	private static final String TAG = "DBHelper";
	private static final String DATABASE_NAME = "bookmark.db";
	private static final String DATABASE_TABLE = "bookmark";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Column names in this statement must stay equal to the KEY constants, which the queries and
	 * cursor lookups use.
	 */
	private static final String DATABASE_CREATE =
			"create table bookmark (_id integer primary key autoincrement,_title text not null, _url text not null, _cretime date)";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * 构造函数
		 * */
		DatabaseHelper(Context context)
		{
			// Raising DATABASE_VERSION makes the framework call onUpgrade on the next open of an
			// older database.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 创建数据库
		 * */
		@Override
		public void onCreate(SQLiteDatabase db)
		{

			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * 升级数据库
		 * */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Upgrading drops the table and recreates it empty, so every stored bookmark is lost.
			db.execSQL("DROP TABLE IF EXISTS bookmark");
			onCreate(db);
		}
	}

	/**
	 * 构造函数，用来保存Context
	 * */
	public DBHelper(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * 打开数据库，如果没有则创建
	 * */
	public DBHelper open() 
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();//以后对数据库的操作就可以直接通过Mdb来执行了
		return this;
	}

	public void close()
	{
		// mDbHelper is set only in open, so close must come after open.
		mDbHelper.close();
	}

	/**
	 * 插入数据
	 * */
	public long add(String title, String url)
	{
		//获取当前的时间
		long creationTime = new Date().getTime();

		ContentValues map = new ContentValues();
		map.put(KEY_TITLE, title);
		map.put(KEY_URL, url);
		map.put(KEY_CRETIME, creationTime);
		// Returns the new row id, or -1 if the insert fails; _cretime holds milliseconds since the
		// epoch.
		return mDb.insert(DATABASE_TABLE, null, map);
	}

	/**
	 * Returns -2 for a null url, -1 when no row matches, and otherwise the id of the first
	 * matching row, since URLs may repeat.
	 */
	public long isExist(String url)
	{
		if (url == null)
		{
			return -2;
		}

		Cursor cursor = this.mDb.query(DATABASE_TABLE, null, KEY_URL + " =?",
				new String[] { url}, null, null, null);

		if (cursor.moveToFirst())
		{
			long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));

			cursor.close();
			return id;
		}

		cursor.close();
		return -1;
	}

	public String getTitleByUrl(String url)
	{

		Cursor cursor = this.mDb.query(DATABASE_TABLE, null, KEY_URL + " =?",
				new String[] { url}, null, null, null);
		if (cursor.moveToFirst())
		{
			String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
			cursor.close();
			return title;
		}
		cursor.close();
		return null;
	}

	public boolean update(long rowId, String title, String url)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_URL, url);
		// Returns true when at least one row changed; the creation time is left as it was.
		return mDb.update(DATABASE_TABLE, args, KEY_ID + "=?", new String[] { "" + rowId }) > 0;
	}

	/**
	 * 删除行
	 * */
	public boolean delete(long rowId)
	{
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Deletes every id marked true and stops at the first delete that removes no row; an empty map
	 * returns true. For {3:true, 5:false, 9:true}, rows 3 and 9 are deleted, but if 3 is missing,
	 * false returns before 9 is tried, and HashMap order decides which ids come first.
	 */
	public boolean delete(HashMap<Integer, Boolean> mMap)
	{
		boolean boo = true;

		Set<Map.Entry<Integer, Boolean>> sets = mMap.entrySet();

		for (Map.Entry<Integer, Boolean> entry : sets)
		{
			if (entry.getValue())
			{
				boo = delete(entry.getKey());

			}
			if (!boo)
			{
				break;
			}
		}
		return boo;

	}

	/**
	 * Returns the bookmarks newest first by id, each as a map with the keys id, title, address and
	 * cretime, where cretime is read back as a string.
	 */
	public List<HashMap<String, Object>> getBookmarks()
	{
		List<HashMap<String, Object>> bookmarks = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = mDb.rawQuery("select * from " + DATABASE_TABLE
				+ " order by " + KEY_ID + " desc", null);

		while (cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
			String address = cursor.getString(cursor.getColumnIndex(KEY_URL));
			String cretime = cursor.getString(cursor.getColumnIndex(KEY_CRETIME));

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("title",title);
			map.put("address", address);
			map.put("cretime", cretime);
			Log.i("Other", title);
			bookmarks.add(map);
		}
		cursor.close();
		return bookmarks;
	}

}
