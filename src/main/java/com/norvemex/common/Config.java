/*
 * Static app settings: mutable flags shared across the app, storage paths under external storage,
 * numeric codes, and the SQLite table names, column arrays and CREATE statements for the notes,
 * download and history lists.
 */
package com.norvemex.common;

import android.graphics.Color;
import android.os.Environment;

public class Config {
	
	/**
	 * Public and mutable, so any class can read or change this shared flag.
	 */
	public static boolean ISIOEXCEPTION=false;
	
	///////////////////////////////网络类型//////////////////////////////////
	public static String NET_TYPE="wifi";
	///////////////////////////////上传参数//////////////////////////////////
	public static String[] params=new String[2];
	///////////////////////////////数据库结构///////////////////////////////
	public static final String SOFT_ID="14"; //渠道标示/////////////////////////
	public static final String VERSION_INFO="121115";  //版本修改日期.////////////
	public static final String MIN_SDK_VERSION="4"; //最小SDK版本号
	public static final String DB_NAME="norvemex.db";
	/**
	 * These paths are computed once, at class load, from the external storage directory.
	 * SAVE_IMAGE_PATH is where AsyncImageLoader keeps downloaded images.
	 */
	public static final String ROOT_PATH=Environment.getExternalStorageDirectory()+"/lsxzb";
	public static final String SAVE_IMAGE_PATH=Environment.getExternalStorageDirectory()+"/lsxzb/image";
	public static final String DEFAULT_DOWNLOAD_PATH=Environment.getExternalStorageDirectory()+"/lsxzb/download";
	public static final int APP_UPDATE=1;
	/**
	 * Table names; each matches the table named in the corresponding CREATE statement below.
	 */
	public static final String music_notes_list="music_notes_list";
	public static final String music_history_list="music_history_list";
	public static final String music_downloaded_list="music_downloaded_list";
	public static final String music_downloading_list="music_downloading_list";
	public static final int DOWNLOAD_PAUSE=0;
	public static final int DOWNLOAD_LOADING=1;
	public static final int DOWNLOAD_WAITING=2;
	public static final int DOWNLOAD_FAIL=3;
	public static final int DOWNLOAD_NEW_VERSION_INFO_UPDATE=3;
	public static final int ALREADY_LASTED=4;
	public static final int NEW_VERSION_APP_DOWNLOAD_FINISHED=2;
	public static final int RING_TYPE=0;
	public static final int NOTIFY_TYPE=1;
	public static final int ALARM_TYPE=2;
	/**
	 * Mutable int flag shared through static state, 0 by default.
	 */
	public static int isBellClass=0;//是否从分类索引分来的
	
	/////////////////////////列表属性///////////////////////////////////////////
	public static final String id="id";
	public static final String bellId="bellId";
	public static final String bellName="bellName";
	public static final String localPath="localPath";
	public static final String httpPath="httpPath";
	public static final String totallength="totallength";
	public static final String currentlength="currentlength";
	public static final String state="state";
	public static final String totaltime="totaltime";
	public static final String rong_type="rong_type";
	/**
	 * Column order matches TABLE_DOWNLOADING_LIST, so index i names the i-th column of that table.
	 */
	public static final String[]  downloading={id,bellId,bellName,localPath,httpPath,totallength,currentlength,state,totaltime};
	/**
	 * Same columns and order as TABLE_DOWNLOADED_LIST.
	 */
	public static final String[] downloaded={id,bellId,bellName,localPath,httpPath,totaltime};
	/**
	 * Same columns and order as TABLE_HISTORY_LIST.
	 */
	public static final String[] history={id,bellId,bellName,localPath,httpPath,rong_type};
	/**
	 * Same columns and order as the notes table created by TABLE_NOTES_LIST.
	 */
	public static final String[] historyBell={id,bellId,bellName,httpPath,totaltime};
	
	///////////////////////////表///////////////////////////////////////////////
	public static final String TABLE_NOTES_LIST="create table if not exists music_notes_list(id integer primary key,bellId integer,bellName varchar,httpPath varchar,totaltime varchar)";
	/**
	 * Before each insert into music_notes_list, deletes the row with the lowest id once the table
	 * holds 30 or more rows. For example, with 30 rows, adding one first removes the lowest id, so
	 * the table stays at 30.
	 */
	public static final String TABLE_NOTES_LIST_DELETE="Create  Trigger if not exists music_notes_list_delete before insert on [music_notes_list] FOR EACH ROW begin  delete from music_notes_list where (select count(id) from music_notes_list) >=30  and id in (select id from music_notes_list order by id asc limit 1); end; ";
	/**
	 * Each download row keeps a total length, a current length and an integer state.
	 */
	public static final String TABLE_DOWNLOADING_LIST="create table if not exists music_downloading_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,totallength integer,currentlength integer,state integer,totaltime varchar)";
	/**
	 * These statements use "if not exists", so running them again leaves existing tables in place.
	 */
	public static final String TABLE_DOWNLOADED_LIST="create table if not exists music_downloaded_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,totaltime varchar)";
	public static final String TABLE_HISTORY_LIST="create table if not exists music_history_list(id integer primary key,bellId integer,bellName varchar,localPath varchar,httpPath varchar,rong_type integer)";
	
	////////////////////////背景及字体/////////////////////////////////////////////

	public static int defaultColor=Color.WHITE;

}
