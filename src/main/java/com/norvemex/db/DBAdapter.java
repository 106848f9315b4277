package com.norvemex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvemex.common.Config;

/**
 * 数据库操作的核心工具类
 */
public class DBAdapter {
	/**
	 * Raising this calls onUpgrade, which does nothing; the schema comes only from the create
	 * statements in open().
	 */
	private static final int DATABASE_VERSION = 1;
	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private boolean isOpen = false;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Supplies the connection to norvemex.db only; both callbacks are empty and the tables are
	 * created in open().
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {

			super(context, Config.DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 表在 open() 中创建
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 当数据库需要更新的时候来执行
		}
	}

	/**
	 * Opens a writable connection and creates any missing table and the notes trigger on every
	 * call; "if not exists" makes repeated calls harmless. Exceptions are only printed, so a
	 * failed open leaves db as it was. Returns this so calls can be chained.
	 */
	public DBAdapter open() {
		try {
			db = DBHelper.getWritableDatabase();
			// The flag is set before the create statements run, so a failing statement still
			// reports the adapter as open.
			isOpen = true;
			db.execSQL("create table if not exists music_downloaded_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,totaltime varchar)");
			db.execSQL("create table if not exists music_downloading_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,totallength integer,currentlength integer,state integer,totaltime varchar)");
			db.execSQL("create table if not exists music_history_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,rong_type integer)");  
			// music_notes_list is capped at 30 rows by the trigger below. With 30 rows present,
			// inserting another first deletes the row with the smallest id, which leaves 30.
			db.execSQL("create table if not exists music_notes_list(id integer primary key,bellId integer,bellName varchar,httpPath varchar,totaltime varchar)");
			//创建触发器，达到30条时插入前删除最早的一条数据
			db.execSQL("Create  Trigger if not exists music_notes_list_delete before insert on [music_notes_list] FOR EACH ROW begin " +
					" delete from music_notes_list where (select count(id) from music_notes_list) >=30 " +
					" and id in (select id from music_notes_list order by id asc limit 1); " +
					"end; "); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Closing the helper closes db, but the field keeps the closed reference, so open() must be
	 * called again before further use.
	 */
	public void close() {
		try {
			DBHelper.close();
			isOpen = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isOpened() {
		return isOpen;
	}

	/**
	 * 向表中插入一条数据
	 * 
	 * @param table
	 *            table名
	 * @param cv
	 *            列名和要插入的值
	 * @return 插入数据行的id
	 */
	public long insert(String table, ContentValues cv) {
		return db.insert(table, null, cv);
	}

	/**
	 * 删除表中的记录
	 * 
	 * @param table
	 *            table名
	 *  
	 * @param whereClause
	 *            删除的条件
	 * @return 是否删除成功
	 */
	public boolean delete(String table, String whereClause) {
		int result = db.delete(table, whereClause, null);
		return result >= 0;
	}
	
	
	public boolean delete(String table, String whereClause,String[] info) {
		int result = db.delete(table, whereClause, info);
		return result >= 0;
	}

	/**
	 * 按条件查询表中的数据，按id降序排列
	 * 
	 * @param table
	 *            table名
	 * @param columns
	 *            查询的列名
	 * @param selection
	 *            查询的条件
	 * @return 查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection) {
		// Newest rows first, by descending id.
		return db.query(table, columns, selection, null, null, null, "id DESC");
	}

	/**
	 * 更新数据表的记录数据
	 * 
	 * @param table
	 *            table名
	 * @param cv
	 *            要更新的列名和修改后的值
	 * @param where
	 *            更新条件
	 * @return 是否更新成功
	 */
	public boolean update(String table, ContentValues cv, String where) {
		int result = db.update(table, cv, where, null);
		return result >= 0;
	}

	/**
	 * 对表中的数据进行复杂查询
	 * 
	 * @param table
	 *            table名
	 * @param columns
	 *            查询的列名
	 * @param selection
	 *            查询的条件
	 * @param orderBy
	 *            排序的条件
	 * @param limit
	 *            返回的最大行数
	 * @return 查询的结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String orderBy,String limit) {
		return db.query(table, columns, selection, null, null, null, orderBy,limit);
	}
	
	public Cursor query(String table, String[] columns, String selection,String limit) {
		// Oldest rows first; a null limit returns every row.
		return db.query(table, columns, selection, null, null, null, "id ASC",limit);
	}

	/**
	 * The transaction calls do nothing while db is still null, that is, before a successful
	 * open().
	 */
	public void beginTransaction() {
		if (db != null) {
			db.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}
}
