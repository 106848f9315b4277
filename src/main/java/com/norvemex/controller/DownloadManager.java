/*
 * Shows, inside a parent Main activity, one ListView that switches between a downloaded tab and a
 * downloading tab, both fed by the parent's downloadService. Each tab's init registers this
 * activity with the service through setActivity, so the service's onUpdateDownload callback
 * reloads whichever adapters already exist. Deleting a downloaded item runs setInfo, then
 * showDialog(1), then onCreateDialog, then deleteOneDownloadTask, with the info field and isChoice
 * flag carrying state between those steps. A help dialog opens at start until the user ticks its
 * checkbox and confirms, which stores a flag in the "is" preferences.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.adapter.DownloadingAdapter;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.db.DBUtil;

import java.io.File;
import java.util.List;

public class DownloadManager extends ActivityBase implements OnClickListener {

	private ListView listView;
	private DownloadingAdapter adapter;
	private BellListAdapter downedAdapter;
	/**
	 * Holds the item passed to setInfo so the delete dialog's confirm button can act on it later.
	 */
	private MusicInfo info;
	/**
	 * Mirrors the delete dialog's checkbox and decides whether the file itself is removed too.
	 */
	boolean isChoice = false;
	/**
	 * Help dialog checkbox state, read only when that dialog's positive button is pressed.
	 */
	boolean ischecked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmanage);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		listView = (ListView)findViewById(R.id.listview);
		bindListener();
		initDownloadedPage();
		// A missing key reads as 0, so help appears until exactly 1 has been saved.
		if(getSharedPreferences("is", Context.MODE_PRIVATE).getInt("isChecked",0)!=1){
			loadHelp();
		}

	}

	private void loadHelp(){

		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.download_help, null);
		CheckBox no_prompt = (CheckBox) layout.findViewById(R.id.no_prompt);
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("下载帮助");
		no_prompt.setVisibility(View.VISIBLE);
		no_prompt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				ischecked=isChecked;
			}
		});
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The negative button and an unticked box both leave the flag unsaved, so help
				// shows again on the next start.
				if(ischecked){
					SharedPreferences shp = getSharedPreferences("is", Context.MODE_PRIVATE);
					Editor editor = shp.edit();
					editor.putInt("isChecked",1);
					editor.commit();
				}
			}
		});

		dialog.setNegativeButton("返回", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((Main)getParent()).setMainBgAndlogo(3);
		// Each adapter stays null until its tab has been opened once, so only tabs already built
		// are reloaded here.
		if(adapter!=null){
			adapter.setData(((Main)getParent()).downloadService.getDownloadList());
		}
		if(downedAdapter!=null){
			downedAdapter.setData(((Main)getParent()).downloadService.getDownloadedList());
		}
	}

	@Override
	public void onUpdateDownload(boolean isFinished) {

		// Reached through the service after setActivity, and refreshes both lists whichever tab is
		// showing.
		if(((Main)getParent()).downloadService!=null){
			if(adapter!=null){
				List<MusicInfo> list = ((Main)getParent()).downloadService.getDownloadList();
				adapter.setData(list);	
			}
			if(downedAdapter!=null){

				List<MusicInfo> list = ((Main)getParent()).downloadService.getDownloadedList();
				downedAdapter.setData(list);
			}
		}
	}

	private void bindListener(){
		// Each tab button is wired only if the layout contains it.
		if(findViewById(R.id.downloaded)!=null)
			findViewById(R.id.downloaded).setOnClickListener(this);
		if(findViewById(R.id.downloading)!=null)
		findViewById(R.id.downloading).setOnClickListener(this);
	}


	private void initDownloadingPage(){
		((Main)getParent()).downloadService.setActivity(this);
		// The adapter is built once and reused on later tab switches, with its list replaced
		// through setData.
		if(adapter==null){
			adapter = new DownloadingAdapter(this, ((Main)getParent()).downloadService.getDownloadList(), listView, ((Main)getParent()).downloadService);
		}
		listView.setAdapter(adapter);
		// The downloaded tab's row taps would act on its own list, so they stop here.
		listView.setOnItemClickListener(null);
		listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));
	}
	private void initDownloadedPage(){
		((Main)getParent()).downloadService.setActivity(this);
		if(downedAdapter==null){
			downedAdapter = new BellListAdapter(this, ((Main)getParent()).downloadService.getDownloadedList(), listView,((Main)getParent()).mediaPlayService , ((Main)getParent()).downloadService, true, 0,false);
		}
		listView.setAdapter(downedAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// A tap marks the selected row in the adapter and counts a page view.
				downedAdapter.setSelectPosition(position);
				Utils.setPV(DownloadManager.this, "sum");
			}		
		});
		listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));

	}
	public void setInfo(MusicInfo info){
		this.info = info;
		// Activity-managed dialogs are built by onCreateDialog only the first time an id is shown
		// and reused afterwards.
		showDialog(1);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;	
		switch(id){
			case 1:
				isChoice = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("文件删除");
				// A fresh boolean[1] makes the single option start unticked when the dialog is
				// built.
				builder.setMultiChoiceItems(new String[]{"是否同时删除源文件"}, new boolean[1], new AlertDialog.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						isChoice = isChecked;
					}
				});
				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses info as last stored by setInfo when the button is pressed.
						deleteOneDownloadTask(info,isChoice);
					}
				});
				builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}


	public void deleteOneDownloadTask(final MusicInfo info,final boolean isChecked){
		// Returns without change when the name or URL is missing, or when the path does not begin
		// with exactly "http:"; a path starting "https:" also returns here.
		if(info ==null || info.getBellName()==null || info.getHttpPath()==null )
			return;
		if(!info.getHttpPath().startsWith("http:")){
			return;
		}
		// The record is removed first so the reload from the service's downloaded list reflects
		// the deletion.
		DBUtil.deleteOneFromDownloaded(this, info);
		downedAdapter.setData(((Main)getParent()).downloadService.getDownloadedList());
		downedAdapter.notifyDataSetChanged();
		if(isChecked){
			// Only the file delete runs on a background thread; the history and media-store
			// deletions below run at once on the calling thread, without waiting for it.
			new Thread(){
				public void run() {
					try {
						// The file is located from Config.DEFAULT_DOWNLOAD_PATH plus the bell
						// name, while the media-store row is matched by getLocalPath.
						File f = new File(Config.DEFAULT_DOWNLOAD_PATH,info.getBellName());
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			DBUtil.deleteAllFromHistoryList(this, info);
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(info.getLocalPath());
			// Deletes media-store rows whose DATA column equals the local path, from the audio URI
			// chosen for that path.
			getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{info.getLocalPath()});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		switch(keyCode){
			// Back only logs; bool stays false, so the key is reported as not handled.
			case KeyEvent.KEYCODE_BACK:
				System.out.println("downloadManager");
				break;
			case KeyEvent.KEYCODE_MENU:
				((Main)getParent()).initPopMenu();
			return true;
			default:
				bool = super.onKeyDown(keyCode, event);
				break;
		}
		return bool;
	}
	@Override
	public void onClick(View v) {
		// Each click counts a page view before the switch runs.
		Utils.setPV(this, "sum");
		switch(v.getId()){
			case R.id.downloaded:
				// The _f and _n backgrounds mark which tab is active.
				findViewById(R.id.downloaded).setBackgroundResource(R.drawable.downloaded_f);
				findViewById(R.id.downloading).setBackgroundResource(R.drawable.downloading_n);
				initDownloadedPage();
				break;
			case R.id.downloading:
				findViewById(R.id.downloaded).setBackgroundResource(R.drawable.downloaded_n);
				findViewById(R.id.downloading).setBackgroundResource(R.drawable.downloading_f);
				initDownloadingPage();
				break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen stops playback through the parent's media service when that service
		// exists.
		if(((Main)getParent()).mediaPlayService!=null)
			((Main)getParent()).mediaPlayService.stop(true);
	}
}
