/*
 * Lists ringtones fetched from the server: either the newest updates, loaded page by page, or a
 * single top-20 list. It can also queue a download of a chosen entry. Each InfoThread fetches one
 * URL off the main thread and posts its rows back through handler. Only the load recorded in
 * latestLoad may append them to list, which the BellListAdapter shows. In newest mode, scrolling
 * to the bottom requests the next page up to maxPage. The update and top buttons clear list and
 * start a fresh load. The player and download services are bound here, and the parent Main's
 * instances are used until the bindings connect.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.app.ListApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单
 *
 */
public class Top extends ActivityBase implements OnClickListener{

	private Handler handler;
	private ListView listView;
	/**
	 * Shared with the adapter and changed only on the main thread, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<MusicInfo> list = new ArrayList<MusicInfo>();
	private MusicInfo[] infos;
	
	private BellListAdapter adapter;
	
	/**
	 * Set in InfoThread's constructor on the main thread and cleared only by the latest load's
	 * posted result, so a scroll cannot start a second load while one is pending.
	 */
	private boolean isLoading = false; // 是否正在加载数据
	/**
	 * Next page to request in newest mode; raised before each scroll load and lowered again if
	 * that load returns nothing.
	 */
	private int page = 1;
	private LinearLayout footer;

	private int mode = 0; //0：最新更新、1：Top20
	/** The newest load; rows from an older one belong to a list since cleared. */
	private InfoThread latestLoad;

	public MusicPlayerService mediaPlayService;
	public DownloadService downloadService;
	private MusicInfo musicInfo;
	/**
	 * Page count worked out from the total carried by the first element of a load.
	 */
	private int maxPage;
	/**
	 * Label that setInfoToRing sets and onPrepareDialog puts into dialog 1's message.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.toplist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intentService = new Intent(this, MusicPlayerService.class);
		// startService keeps each service running apart from this binding; bindService delivers
		// the binder later through the connection callbacks.
		startService(intentService);
		bindService(intentService, mediaPlayerServiceConnection,
				Context.BIND_AUTO_CREATE);
		
		Intent intentService2 = new Intent(this, DownloadService.class);
		startService(intentService2);
		bindService(intentService2, downloadServiceConnection,
				Context.BIND_AUTO_CREATE);
		
		handler = new Handler();
		
		// This class builds only dialog 1, so dialog 0 comes from the superclass's onCreateDialog;
		// each load's posted result dismisses it.
		showDialog(0);
		// Binding completes asynchronously, so the field is normally still null here and the
		// parent Main's instance is used.
		if(downloadService == null){
			downloadService = ((Main) getParent()).downloadService;
		}
		downloadService.setActivity(this);
		bindListener();
		initPage();
		
		
	}
	
	/**
	 * Each button is bound only if the layout contains it.
	 */
	private void bindListener() {
		if(findViewById(R.id.update)!=null){
			findViewById(R.id.update).setOnClickListener(this);
		}
		if(findViewById(R.id.top)!=null){
			findViewById(R.id.top).setOnClickListener(this);
		}
	
	}
	/**
	 * 播放服务连接与断开时的回调。
	 */
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			mediaPlayService = 
					((MusicPlayerService.LocalBinder)service).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mediaPlayService = null;
		}
	};
	private ServiceConnection downloadServiceConnection= new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			downloadService = ((DownloadService.LocalBinder)service).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
			downloadService = null;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		((Main) getParent()).setMainBgAndlogo(2);
	}

	private void initPage() {
		// Same fallback as in onCreate, for whichever binding has not connected yet.
		if(mediaPlayService == null){
			mediaPlayService = ((Main) getParent()).mediaPlayService;
		}
		if(downloadService == null){
			downloadService = ((Main) getParent()).downloadService;
		}
		// Inflated once and reused, so addOrDelFooter always adds and removes the same view.
		if(footer == null){
			footer = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.footer, null);
		}
		listView = (ListView) this.findViewById(R.id.listview);
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footer);
		}
		
		// The adapter reads list directly, so rows the load threads append show after
		// notifyDataSetChanged.
		adapter = new BellListAdapter(this,list, listView, mediaPlayService,
				downloadService,false,1,false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelectPosition(position);
				Utils.setPV(Top.this, "sum");
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, counting the footer. For example, with
				// maxPage 3 and page 3 loaded, the next bottom scroll raises page to 4. That fails
				// the check below, so the footer is removed instead of loading.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					// Top-20 mode has no further pages.
					if(!isLoading && mode==0){ //最新更新
						page++;
						System.out.println("maxPage--------------"+maxPage);
						if(page<=maxPage){
							addOrDelFooter(true);
			 				String url = Urls.getNewUpdateUrl(page);
			 				new InfoThread(url).start();
						}else{
							addOrDelFooter(false);
						}
					}
				}
			}
		});
		
		// Starts the first page load; its constructor sets isLoading before any scroll can fire.
		String url = Urls.getNewUpdateUrl(page);
		new InfoThread(url).start();
	}

	
	/**
	 * Runs only the first time an id is shown; the dialog is then reused, which is why
	 * onPrepareDialog rewrites the message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 1:
			dialog = new AlertDialog.Builder(this).setMessage("若设为来电需下载").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads musicInfo at click time, so the reused dialog acts on the
							// entry from the latest setInfoToRing call.
							downloadService.addNewDownloadTask(musicInfo,null);
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * A type not matched below leaves message as the previous call set it. For example,
	 * Config.NOTIFY_TYPE makes the dialog read "若设为短信需下载".
	 */
	public void setInfoToRing(MusicInfo info,int i) {
		switch (i) {
		case Config.RING_TYPE:
			message = "铃声";
			break;
		case Config.NOTIFY_TYPE:
			message = "短信";
			break;
		case Config.ALARM_TYPE:
			message = "闹钟";
			break;
		case 3:
			message = "全部";
			break;
		}
		
		this.musicInfo = info;
		showDialog(1);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			AlertDialog alert=(AlertDialog)dialog;
			alert.setMessage("若设为"+message+"需下载");
			break;
		}
	}

	
	
	
	@Override
	protected void onPause() {
		// Playback stops whenever this activity leaves the foreground.
		super.onPause();
		
		if(mediaPlayService!=null){
			mediaPlayService.stop(true);
		}
	}
	
	@Override
    protected void onDestroy() {
		try{
			// Both were bound in onCreate, so both are unbound whatever the fields hold now.
			unbindService(mediaPlayerServiceConnection);
			unbindService(downloadServiceConnection);
			super.onDestroy();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * true adds the footer only if none is attached; false removes it. Either failure is printed
	 * and ignored.
	 */
	public void addOrDelFooter(boolean bl) {
		try{
			if (bl) {
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footer);
				}
			} else {
				listView.removeFooterView(footer);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * The constructor runs on the thread that creates it, the main thread in every call here. It
	 * marks this load as loading and as the latest, so any earlier load's result is ignored from
	 * then on.
	 */
	public class InfoThread extends Thread {

		String url;

		public InfoThread(String url) {
			this.url = url;
			isLoading = true;
			latestLoad = this;
		}

		@Override
		public void run() {
			// Runs on this worker thread; the result reaches the main thread only through handler.
			final MusicInfo[] infos = (MusicInfo[]) new ListApp().getInfos(url);
			Log.e("----", "infos----------"+infos);
			if(infos!=null){
				if(infos.length>0){
					if(infos[0]!=null){
						if(infos[0].getTotalPage()!=null){
							 // Turns the total into pages of 20, rounded up: 45 gives 3, and 40
							 // gives 2.
							 maxPage = (Integer.valueOf(infos[0].getTotalPage())+19)/20;
						}
					}
				}
			
			
				// Posting keeps every change to list and isLoading on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Rows of a list that was cleared while they loaded are dropped.
						if(latestLoad!=InfoThread.this){
							return;
						}
						// Only the latest load clears isLoading, so a stale result cannot unlock
						// scrolling while a newer load is pending.
						isLoading = false;
						int f=0;
						// Skips the first element, the one whose total set maxPage, and appends
						// every other element as a row.
						for (MusicInfo info : infos) {
							f++;
							if(f!=1){
								list.add(info);
							}
						}
						System.out.println("list-------------"+list.size());
						
						adapter.notifyDataSetChanged();
						// Dialog 0 may not be showing, for example after a scroll load, so the
						// dismiss failure is swallowed.
						try {
							dismissDialog(0);
						} catch (Exception e) {
						}
					}
				});
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed page is asked for again at the next scroll.
						if(latestLoad==InfoThread.this){
							isLoading = false;
							page--;
							try {
								dismissDialog(0);
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Utils.setPV(this, "sum");
		switch (v.getId()) {
		case  R.id.update:
			showDialog(0);
			addOrDelFooter(true);
			mode=0;
			list.clear();
			adapter.notifyDataSetChanged();
			findViewById(R.id.update).setBackgroundResource( R.drawable.downloaded_f);
			findViewById(R.id.top).setBackgroundResource(R.drawable.downloading_n );
			// Reset before building the URL, so newest mode restarts at page 1.
			page=1;
			new InfoThread(Urls.getNewUpdateUrl(page)).start();
			footer.setVisibility(View.VISIBLE);
			
			if(mediaPlayService!=null){
				mediaPlayService.stop(true);
			}
			
			break;
		case R.id.top:
			showDialog(0);
			// The top-20 list is loaded once, so no loading footer is shown.
			addOrDelFooter(false);
			mode=1;
			list.clear();
			adapter.notifyDataSetChanged();
			findViewById(R.id.update).setBackgroundResource( R.drawable.downloaded_n);
			findViewById(R.id.top).setBackgroundResource(R.drawable.downloading_f );
			new InfoThread(Urls.getTop20Url()).start();
			footer.setVisibility(View.GONE);
			if(mediaPlayService!=null){
				mediaPlayService.stop(true);
			}
			break;
		}

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:// menu
			((Main)getParent()).initPopMenu();
			return true;
		case KeyEvent.KEYCODE_BACK:
			
			// Without a parent this activity finishes itself and consumes the key; inside Main it
			// returns false without calling super.
			if(getParent() == null){
				finish();
				return true;
			}else{
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
