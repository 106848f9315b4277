/*
 * Static builders for the server request URLs. Each one includes the ConfigVersion.getVersion()
 * string, and all but getCommentUrl log the result under the "url" tag. Arguments go in as given
 * unless a method runs them through URLEncoder.
 */
package com.norvemex.common;

import android.util.Log;

import com.sq.sdk.version.ConfigVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Urls {

	/**XML乱码解析错误URL*/
	public static String getSendXMLErrorURL(String[] params){
		String url="";
		// params[0] goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset. params[1] is appended without encoding, so it must already be
		// query-safe.
		url="http://updates.bellserver.example/android/bug.php?bugurl="+URLEncoder.encode(params[0])+params[1];
		Log.i("url", "XML乱码错误反馈"+url);
		// The version part is added after logging, so the log line does not include it.
		return url+"&"+ConfigVersion.getVersion();
	}
	
	/**
	 * @return 软件更新连接
	 */
	public static String getAppUpdateUrl(){
		// Logs and returns the same string, built twice from SOFT_ID and ConfigVersion.ANSITEID.
		Log.i("url", "软件升级"+"http://updates.bellserver.example/android/update.php?softid="+Config.SOFT_ID+"&siteid="+ConfigVersion.ANSITEID+"&"+ConfigVersion.getVersion());
		return "http://updates.bellserver.example/android/update.php?softid="+Config.SOFT_ID+"&siteid="+ConfigVersion.ANSITEID+"&"+ConfigVersion.getVersion();
	}
	/**
	 * @return PV统计接口
	 */
	public static String getPVUrl(int sum,int download,int online,  int setting,int[]classes){
		// Each class id is followed by an underscore, so {3,5} gives classes=3_5_ and an empty
		// array leaves classes= with no value.
		String url="http://data.bellserver.example/statistics.php?sum="+sum+"&download="+download+"&setting="+setting+"&classes=";
		for (int i : classes) {
			url +=i+"_";
		}
		url +="&"+ConfigVersion.getVersion();
		Log.i("url", "pv统计"+url);
		return url;
	}
	
	/**
	 * @return 合计列表接口
	 */
	public static String getListUrl(int page){
		// Requests page "page" of a list with 12 entries per page, for a fixed artist id.
		String url="http://data.bellserver.example/apk_artist_album.php?artistid=13&p="+page+"&pagenum=12";
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", "合计列表"+url);
		return  url;
	}
	
	/**
	 * @return 专辑列表接口
	 */
	public static String getSongUrl(String albumid){
		// albumid is inserted as is, so it must already be query-safe.
		String url="http://data.bellserver.example/apk_artist_album_song.php?albumid="+albumid;
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", "专辑列表"+url);
		return url;
	}
	
	/**
	 * @return 分类信息接口
	 */
	public static String getBellClassesUrl(){
		String url="http://data.bellserver.example/apk_ring_classification.php";
		// Uses "?" because the base URL has no query yet.
		url+="?"+ConfigVersion.getVersion();
		Log.i("url", "分类接口"+url);
		return  url;
	}
	
	/**
	 * @return 分类索引接口
	 */
	public static String getBellClassUrl(String tag,int page){
		// tag is inserted unencoded; each page holds 20 entries.
		String url="http://data.bellserver.example/apk_ring_type_songs.php?tagvalue="+tag+"&p="+page+"&pagenum=20";
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", "分类索引接口l"+url);
		return  url;
	}
	
	/**
	 * @return TOP20接口
	 */
	public static String getTop20Url(){
		String url="http://data.bellserver.example/apk_ring_top.php?top=20";
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", "top20"+"-----"+url);
		return  url;
	}
	
	/**
	 * @return 搜索接口
	 */
	public static String getSearchUrl(String q,int p){
		String url="";
		try {
			// The query is encoded as GBK. If that charset were unsupported, url would stay empty
			// and the result would be only "&" plus the version.
			url="http://data.bellserver.example/apk_ring_search.php?q="+URLEncoder.encode(q,"GBK")+"&p="+p+"&pagenum=20";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", "搜索接口"+url);
		return  url;
	}
	
	/**
	 * @return 反馈接口
	 */
	public static String getFeedbackUrl(String[] params){
		String url="";
		try {
		// Both params must be non-null, since URLEncoder.encode throws on null. Content comes from
		// params[0] and contact from params[1], both encoded as UTF-8.
		url="http://data.bellserver.example/ring_user_opinion.php?type=4&content="+URLEncoder.encode(params[0],"UTF-8")+"&contact="+URLEncoder.encode(params[1],"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url+="&"+ConfigVersion.getVersion();
		Log.i("url", " 反馈接口"+url);
		return url;
	}
	
	/**
	 * @return  铃声信息
	 */
	public static String getNewUpdateUrl(int page){
		String url="http://data.bellserver.example/apk_ring_newupdates.php?p="+page;
		url+="&"+ConfigVersion.getVersion();
		
		Log.i("url", url);
		return url;
	}
	
	
	/**
	 * @return  获取反馈信息
	 */
	public static String getFbContent(){
		String url="";
		try {
			// The version string is appended directly after imei=, with no "&" before it.
			url="http://data.bellserver.example/apk_ring_reply.php?imei="+ConfigVersion.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("url", "获取反馈信息"+url);
		return url;
	}

	/**
	 * @return  获取热门铃声
	 */
	public static String getCallsRandom(){
		String url="";
		try {
			url="http://data.bellserver.example/apk_ring_client.php?class=calls&"+ConfigVersion.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("url", "获取热门铃声"+url);
		return url;
	}
	
	/**
	 * @return  获取随机铃声
	 */
	public static String getRandom(){
		String url="";
		try {
			url="http://data.bellserver.example/apk_ring_client.php?class=random&"+ConfigVersion.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("url", "获取随机铃声"+url);
		return url;
	}
	
	/**
	 * @return  每日铃声
	 */
	public static String getEverydayBellUrl(String time){
		String url="";
		try {
			 // time is passed unencoded as the date value.
			 url="http://data.bellserver.example/apk_ring_rec.php?date="+time+"&"+ConfigVersion.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("url", "每日一铃"+url);
		return url;
	}
	
	/**
	 * @return  每日一铃点赞
	 */
	public static String getCommentUrl(String id,String comment){
		String url="";
		try {
			 // Unlike the other builders, this one does not log its URL; id and comment are
			 // inserted unencoded.
			 url="http://data.bellserver.example/apk_ring_rec_evaluate.php?id="+id+"&comment="+comment+"&"+ConfigVersion.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
