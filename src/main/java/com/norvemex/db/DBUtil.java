/*
 * Static helpers that store and read ringtone records in four SQLite tables through DBAdapter: a
 * listen-notes list capped by a trigger, a downloaded list, an in-progress downloading list and a
 * listening history split by rong_type. Each method builds its own DBAdapter, calls open() first
 * so the tables and trigger exist, runs its statements and closes the adapter in a finally block,
 * so no connection is shared between calls. Most methods catch their failures and return an empty
 * list, 0 or false instead of throwing. Rows are matched by bellId and bellName, localPath or
 * httpPath, depending on the table.
 */
package com.norvemex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具类
 */
public class DBUtil {
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	public static void addHistoryBell(Context context,MusicInfo musicInfo) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// Removing an earlier row for the same bell before inserting moves it to the newest id
			// instead of keeping a duplicate. With 30 rows where one matches, the delete leaves
			// 29, so the trigger from DBAdapter.open() deletes nothing; with 30 rows and no match,
			// the trigger deletes the lowest id before the insert, keeping the list at 30.
			db.delete("music_notes_list", "bellId=? and bellName=?",new String[]{musicInfo.getBellId(),musicInfo.getBellName()});
			ContentValues cv = new ContentValues();
			cv.put("bellId", musicInfo.getBellId());
			cv.put("bellName", musicInfo.getBellName());
			cv.put("httpPath", musicInfo.getHttpPath());
			cv.put("totaltime", musicInfo.getTotleTime());
			db.insert("music_notes_list", cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
	}
	public static List<MusicInfo> getHistoryBell(Context context) {
		List<MusicInfo> listMusic = new ArrayList<MusicInfo>();
		Cursor c = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// Newest notes come first, and a null limit returns every row. Columns are read by
			// position below, so the indices depend on the column order of Config.historyBell.
			c = db.query("music_notes_list", Config.historyBell, null,"id desc",null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					MusicInfo musicInfo = new MusicInfo();
					// bellId is stored in an integer column, so it is read with getInt and turned
					// back into a string for MusicInfo.
					musicInfo.setBellId(c.getInt(1)+"");
					musicInfo.setBellName(c.getString(2));
					musicInfo.setHttpPath(c.getString(3));
					musicInfo.setTotleTime(c.getString(4));
					listMusic.add(musicInfo);
				}
			}
		}catch (Exception e) {
		}finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return listMusic;
	}
	public static boolean deleteAllHistoryBell(Context context) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// A null where clause deletes every row. DBAdapter.delete returns true for any count
			// of zero or more, so flag is true whenever the statement runs, even on an empty
			// table.
			flag = db.delete("music_notes_list", null);
		} catch (Exception e) {
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return flag;
	}
	public static boolean deleteHistoryBell(Context context,String bellId,String bellName) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			flag = db.delete("music_notes_list", "bellId=? and bellName=?",new String[]{bellId,bellName});
		} catch (Exception e) {
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return flag;
	}
	/**
	 * 添加一个已经下载的铃声到数据库
	 * 
	 * @param context
	 * @param m
	 */
	public static long addOneIntoMyDownload(Context context, MusicInfo m) {
		long result = 0L;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cursor = null;
		try {
			// sqlEscapeString quotes the path for the SQL text; String.valueOf turns a null path
			// into the text "null", which is then matched literally.
			cursor = db.query("music_downloaded_list",
					new String[] { "id" }, "localPath="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getLocalPath())));
			// The row is inserted only when no row has the same localPath. The result is 0 for a
			// duplicate, -1 when SQLiteDatabase.insert fails, and the new row id otherwise.
			if (!cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("bellId", m.getBellId());
				cv.put("bellName", m.getBellName());
				cv.put("localPath", m.getLocalPath());
				cv.put("httpPath", m.getHttpPath());
				cv.put("totaltime", m.getTotleTime());
				System.out.println("set time --------------------"+m.getTotleTime());
				result = db.insert("music_downloaded_list", cv);

			}

		} catch (Exception e) {
			Log.e("MusicDataBase:", "addMuiscFailed");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return result;
	}

	public static long addOneIntoDownloading(Context context, MusicInfo m) {
		long result = 0L;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {

			// Unlike the downloaded list, in-progress downloads are keyed on httpPath, so one URL
			// has at most one row when it is added through this method.
			Cursor cursor = db.query("music_downloading_list",
					new String[] { "id" }, "httpPath="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getHttpPath())));
			if (!cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("localPath", m.getLocalPath());
				cv.put("httpPath", m.getHttpPath());
				cv.put("totallength", m.getTotallength());
				cv.put("currentlength", m.getCurrentlength());
				cv.put("state", m.getState());
				cv.put("bellId", m.getBellId());
				cv.put("bellName", m.getBellName());
				cv.put("totaltime", m.getTotleTime());
				System.out.println("add  one time----------------"+m.getTotleTime());
				result = db.insert("music_downloading_list", cv);

			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MusicDataBase:", "addMuiscFailed");
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return result;
	}

	public static boolean deleteOneFromDownloading(Context context,
			MusicInfo m) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {

			// Every downloading row with this httpPath is removed; the result is true even when no
			// row matched.
			flag = db.delete("music_downloading_list", "httpPath="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getHttpPath())));
		} catch (Exception e) {
			Log.e("DataBase:", "deleteMuiscFailed");
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return flag;
	}

	public static void updateOneDownloadingMusic(Context context,
			MusicInfo musicInfo) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			ContentValues cv = new ContentValues();
			cv.put("localPath", musicInfo.getLocalPath());
			cv.put("totallength", musicInfo.getTotallength());
			cv.put("currentlength", musicInfo.getCurrentlength());

			// A download saved while running is stored as paused, so getDownloadingMusicList
			// reports it as paused rather than still loading. Every other state is written as
			// given.
			if (musicInfo.getState() == Config.DOWNLOAD_LOADING) {
				cv.put("state", Config.DOWNLOAD_PAUSE);
			} else {
				cv.put("state", musicInfo.getState());
			}
			// Only the path, the lengths and the state are updated; bellId, bellName and totaltime
			// keep their inserted values.
			db.update("music_downloading_list", cv, "httpPath="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(musicInfo.getHttpPath())));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
	}

	public static List<MusicInfo> getDownloadingMusicList(Context context) {
		List<MusicInfo> listMusic = new ArrayList<MusicInfo>();
		Cursor c = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// With no orderBy and no limit, SQLite returns rows in no guaranteed order. Indices 1
			// to 8 depend on the column order of Config.downloading.
			c = db.query("music_downloading_list", Config.downloading, null, null, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					MusicInfo m = new MusicInfo();
					m.setLocalPath(c.getString(3));
					m.setHttpPath(c.getString(4));
					m.setTotallength(c.getInt(5));
					m.setCurrentlength(c.getInt(6));
					m.setState(c.getInt(7));
					m.setBellId(c.getInt(1)+"");
					m.setBellName(c.getString(2));
					m.setTotleTime(c.getString(8));
					listMusic.add(m);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return listMusic;
	}

	public static List<MusicInfo> getMyDownloadMusicList(Context context,
			String bid) {
		List<MusicInfo> listMusic = new ArrayList<MusicInfo>();
		Cursor c = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// The three-argument query orders by id DESC, so the most recently added downloads
			// come first.
			c = db.query("music_downloaded_list", Config.downloaded, null);
			System.out.println("-----------c.movetonext-----------");
			
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					System.out.println("-----------c.movetonext-----------");
					MusicInfo m = new MusicInfo();
					m.setLocalPath(c.getString(3));
					m.setHttpPath(c.getString(4));
					m.setBellId(c.getInt(1)+"");
					m.setBellName(c.getString(2));
					m.setTotleTime(c.getString(5));
					System.out.println("time---------------"+c.getString(5));
					// Only rows whose file, named by bellName, exists in
					// Config.DEFAULT_DOWNLOAD_PATH are returned. Rows whose file is gone stay in
					// the table but are left out of the list.
					File file = new File(Config.DEFAULT_DOWNLOAD_PATH,
							m.getBellName());
					if (file.exists()) {
						listMusic.add(m);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return listMusic;
	}

	public static boolean deleteOneFromDownloaded(Context context,
			MusicInfo m) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// Every downloaded row with this bellId is removed, not only the first one.
			flag = db.delete("music_downloaded_list", "bellId="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getBellId())));
			System.out.println("--------------");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return flag;
	}

	public static boolean deleteAllFromDownloaded(Context context,
			MusicInfo m) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = null;
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null && db.isOpened()) {
			db.close();
			db = null;
		}
		return flag;
	}

	public static boolean deleteAllFromHistoryList(Context context,
			MusicInfo m) {
		boolean flag = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			// History rows for this bell are removed for every rong_type at once.
			flag = db.delete("music_history_list", "bellId="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getBellId())));
		} catch (Exception e) {
			Log.e("DataBase:", "deleteMuiscFailed");
		} finally {
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return flag;
	}

	/**
	 * 获取用户在线听的铃声的记录
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static List<MusicInfo> fetchHistoryList(Context context, int type) {
		List<MusicInfo> listMusic = new ArrayList<MusicInfo>();
		Cursor cursor = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		// i starts at -1 so the first row becomes position 0.
		int i = -1;
		try {
			// The three-argument query orders by id DESC, so positions 0 to 3 are the four newest
			// rows of this type.
			cursor = db.query("music_history_list", Config.history,
					"rong_type="+type);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					i++;
					// Of the first four rows, those whose file exists are returned and the others
					// are deleted; every row past the fourth is deleted. Example with ids 10 to 5
					// and the file for 9 missing: 10, 8 and 7 are returned, and 9, 6 and 5 are
					// deleted.
					if (i <= 3) {
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.setLocalPath(cursor.getString(3));
						musicInfo.setHttpPath(cursor.getString(4));
						musicInfo.setBellId(cursor.getInt(1)+"");
						musicInfo.setBellName(cursor.getString(2));
						musicInfo.setType(cursor.getInt(5));
						File file = new File(Config.DEFAULT_DOWNLOAD_PATH,
								musicInfo.getBellName());
						if (file.exists()) {
							listMusic.add(musicInfo);
						} else {
							db.delete("music_history_list", "id="
									+ cursor.getInt(0));
						}
					} else {
						db.delete("music_history_list", "id="
								+ cursor.getInt(0));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return listMusic;
	}

	/**
	 * 向数据库中添加一条收听的铃声历史记录
	 * 
	 * @param context
	 * @param m
	 * @param type
	 * @return
	 */
	public static long addOneIntoHistory(Context context, MusicInfo m, int type) {
		long result = 0L;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cursor = null;
		try {
			int j = -1;
			// Up to three rong_type values already stored for this bell are collected; j stops at
			// 2 so the array index never passes 2.
			int[] types = new int[3];
			try {
				cursor = db.query("music_history_list", Config.history,
						"bellId=" + DatabaseUtils.sqlEscapeString(String.valueOf(m.getBellId())));
				while (cursor != null && cursor.moveToNext()) {
					System.out.println("info.getBellId()------------"+m.getBellId());
					j++;
					types[j] = cursor.getInt(5);
					if (j == 2) {
						break;
					}
				}
				// Slots without a row stay 0, so a type of 0 always matches. The delete then runs,
				// and it removes nothing when no such row exists.
				for (int i : types) {
					System.out.println("j------------"+i);
					System.out.println("type------------"+type);
					if (type == i) {
						//已存在就删除数据
						db.delete("music_history_list", "bellId="+DatabaseUtils.sqlEscapeString(String.valueOf(m.getBellId())) + " and rong_type=" + type);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This insert has its own try block, so it still runs when the lookup above fails. The
			// result is the new row id, or -1 if SQLiteDatabase.insert fails.
			try {
				ContentValues cv = new ContentValues();
				cv.put("bellId", m.getBellId());
				cv.put("bellName", m.getBellName());
				cv.put("localPath", m.getLocalPath());
				cv.put("httpPath", m.getHttpPath());
				cv.put("rong_type", type);
				result = db.insert("music_history_list", cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null && db.isOpened()) {
				db.close();
				db = null;
			}
		}
		return result;
	}
}
