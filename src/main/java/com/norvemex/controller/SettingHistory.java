/*
 * Shows the setting history stored in the local database as an expandable list with one group each
 * for the ringtone, notification and alarm types, and lets the user apply an entry again. Each
 * onResume rebuilds everything through initPage. Each history type adds one group header to list
 * and one child list to expandableList at the same index. setInfoToRing stores the chosen entry
 * and opens dialog 1, whose buttons apply it and rebuild the page 800 ms later.
 */
package com.norvemex.controller;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.norvemex.adapter.SettingHistoryExpandableAdapter;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  设置记录 
 */
public class SettingHistory extends ActivityBase{
	/**
	 * Replaced by a new adapter on every initPage call.
	 */
	private SettingHistoryExpandableAdapter adapter;
	private Handler handler;
	/**
	 * Rows of the latest fetchDataDB call; each call reassigns it, and the list it held stays
	 * referenced from expandableList.
	 */
	private List<MusicInfo> tempList;
	/**
	 * Group headers, one per history type, index-aligned with expandableList.
	 */
	private List<MusicInfo> list;
	private List<List<MusicInfo>> expandableList;
	/**
	 * Read only when a dialog button is clicked, so the dialog built once for id 1 still applies
	 * the most recent choice.
	 */
	private MusicInfo musicInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinghistory);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new Handler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((Main) getParent()).setMainBgAndlogo(3);
		// Reloading on every resume, not just in onCreate, shows settings made while this activity
		// was in the background.
		initPage();
	}
	/**
	 * 初始化页面
	 */
	public void initPage(){
		ExpandableListView expandable = (ExpandableListView) findViewById(R.id.historyexpandable);
		// Must run before the adapter is built, since it replaces both list objects.
		getInfos();
		System.out.println("expandableList--------"+expandableList.size());
		adapter = new SettingHistoryExpandableAdapter(this, expandableList, list,
				 ((Main) getParent()).mediaPlayService);
		expandable.setAdapter(adapter);
	}
	
	/**
	 * 得到数据
	 */
	private void getInfos(){
		
		// Fresh lists on every load keep a reload from appending a second set of groups.
		list = new ArrayList<MusicInfo>();
		expandableList = new ArrayList<List<MusicInfo>>();
		// The call order fixes the group order: ringtone, then notification, then alarm.
		fetchDataDB(Config.RING_TYPE);	
		fetchDataDB(Config.NOTIFY_TYPE);
		fetchDataDB(Config.ALARM_TYPE);
			
	}
	private void fetchDataDB(int dbMode){
		tempList = DBUtil.fetchHistoryList(this, dbMode);
		// With four ringtone records, the first becomes the header in list and the other three
		// stay in tempList as its children. With none, a placeholder header is added and the empty
		// list becomes its children. Either way each call adds exactly one item to both lists.
		if (tempList.size() > 0) {//有数据
			int f = tempList.size();
			// Acts only at i == 0 and breaks at i == 1, so the stale bound f never indexes past
			// the shortened list.
			for (int i = 0; i < f; i++) {// 第一条作为分组标题，其余为子项
				if (i == 0) {
					list.add(tempList.get(i));
					tempList.remove(i);
					
				}else{
					break;
				}
			}
			
			expandableList.add(tempList);
			
		} else {//无数据
			MusicInfo info = new MusicInfo();
			info.setBellName(" 还没有设置记录哦");
			list.add(info);
			// The empty child list keeps expandableList aligned with the placeholder header.
			expandableList.add(tempList);
		}
	}
	

	/**
	 * 用户点击单个条目时出现这个弹出框,可以设置铃声，短信等....
	 */
	public void setInfoToRing(MusicInfo info){

		this.musicInfo = info;
		showDialog(1);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogDownloading = null;
		switch (id) {
		case 1:
			dialogDownloading = new Dialog(this);
			dialogDownloading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogDownloading.setContentView(R.layout.dialoglayout);
			dialogDownloading.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialogDownloading.findViewById(R.id.dialog_setring)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.useToRing(musicInfo, Config.RING_TYPE, SettingHistory.this);
							dismissDialog(1);

							// The handler was created on the main thread, so initPage runs there
							// after the delay.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									initPage();
								}
							}, 800);
						}
					});
			dialogDownloading.findViewById(R.id.dialog_setsms)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.useToRing(musicInfo, Config.NOTIFY_TYPE, SettingHistory.this);
							dismissDialog(1);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									initPage();
								}
							}, 800);
						}
					});
			dialogDownloading.findViewById(R.id.dialog_setalarm)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.useToRing(musicInfo, Config.ALARM_TYPE, SettingHistory.this);
							dismissDialog(1);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									initPage();
								}
							}, 800);
						}
					});
			dialogDownloading.findViewById(R.id.dialog_setall).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes 3, the value that Top.setInfoToRing handles next to the three
							// type constants.
							Utils.useToRing(musicInfo, 3, SettingHistory.this);
							dismissDialog(1);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									initPage();
								}
							}, 800);
						}
					});
			break;
		default:
			dialogDownloading = super.onCreateDialog(id);
			break;
		}

		return dialogDownloading;
	}

	@Override
    protected void onDestroy() {
		// An exception from super.onDestroy is printed instead of propagating.
		try{
			
			super.onDestroy();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:// menu
			((Main)getParent()).initPopMenu();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Returning without calling super keeps the default back handling from finishing this
			// activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
