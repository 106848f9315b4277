/*
 * Loads today's featured ringtone on a background thread and shows its editor name, note and
 * good/bad counts inside a parent Main activity. From this screen the user can rate the ringtone
 * once, share its name and link, or browse the picks of past months. init starts and binds the
 * music player and download services, borrowing the parent's instances until the bind callbacks
 * arrive, then starts an InfoThread that fills infos and posts updateUI to the UI thread. The
 * history dialog chains yearList, monthList and historyList, which swaps the main panel for a
 * history list fed by a second InfoThread. The fetched arrays, the service fields and the rating
 * flags are shared between background threads, UI callbacks and click handlers.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.adapter.EverydayBellHistoryAdapter;
import com.norvemex.adapter.EverydayBellYearAdapter;
import com.norvemex.app.EveryDayBellApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;
import com.sq.sdk.version.ConfigVersion;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @包路径 :com.norvemex.controller
 * @描述  :每日一铃的主布局
 */
public class EverydayBell extends ActivityBase implements View.OnClickListener {

	/**
	 * 代表本类的tag
	 */
	private final String TAG = "xjl_EverydayBell";

	/**
	 * 每日一铃年的适配器.
	 */
	private EverydayBellYearAdapter yearAdapter;
	/**
	 * 每日一铃历史的适配器
	 */
	private EverydayBellHistoryAdapter historyAdapter;

	/**
	 * 每日一铃中年的list
	 */
	private List<String> yearData = null;
	/**
	 * 滚动条的适配器
	 */
	private BellListAdapter adapter;

	/**
	 * 滚动条的内容
	 */
	private List<MusicInfo> info = null;
	/**
	 * 某天最新的的音乐的资源
	 */
	private MusicInfo[] infos = null;
	/**
	 * 某天历史的音乐资源
	 */
	private MusicInfo[] infosHistory = null;

	/**
	 * 评论的url
	 */
	private URL url;

	/**
	 * 音乐播放服务
	 */
	public MusicPlayerService mediaPlayService;

	/**
	 * 评论数
	 */
	private int comment = 0;

	/**
	 * 是否作过评论了
	 */
	private boolean isComment = false;

	/**
	 * Created on the first history click and reused for every later one; onDestroy dismisses it if
	 * it exists.
	 */
	private Dialog dialog;
	/**
	 * Inflated once and reused each time the dialog opens; its close button is routed to onClick
	 * as tv_everydaybelldialog.
	 */
	private LinearLayout historyDialogLayout;

	/** The download service. */
	public DownloadService downloadService;

	/**
	 * Set by setInfoToRing and read by the positive button of dialog 1 to queue the download.
	 */
	private MusicInfo musicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ConfigVersion.setTelInfos is called here only when the activity is re-created from saved
		// state.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid,
					R.string.fr, R.string.klink,Config.ROOT_PATH,Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION,0L);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.everydaybell);
		init();
		setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		((Main)getParent()).setMainBgAndlogo(3);
	}
	/**
	 * @描述:设置监听
	 * @调用方法:onCreate()
	 */
	private void setListener() {
		findViewById(R.id.tv_everydaybell_history).setOnClickListener(this);
		findViewById(R.id.tv_everydaybell_good).setOnClickListener(this);
		findViewById(R.id.tv_everydaybell_bad).setOnClickListener(this);
		findViewById(R.id.tv_everydaybell_share).setOnClickListener(this);
	}

	/**
	 * @描述:初始化
	 * @调用方法:onCreate()
	 */
	private void init() {

		// Dialog 0 is not built in this class; onCreateDialog passes every id but 1 to the
		// superclass. InfoThread.run dismisses it when the fetch ends.
		showDialog(0); // 显示加载的提示.

		// 启动音乐播放服务
		Intent it = new Intent(this, MusicPlayerService.class);
		// startService keeps each service running apart from this binding. bindService delivers
		// the instance later, through the matching ServiceConnection.
		startService(it);
		bindService(it, mediaPlayerServiceConnection, Service.BIND_AUTO_CREATE);

		//启动DownloadService
		Intent it2 = new Intent(this, DownloadService.class);
		startService(it2);
		bindService(it2, downloadServiceConnection, Service.BIND_AUTO_CREATE);

		// The bind callbacks run later on the main thread, so these fields are still null here.
		// The parent Main's instances stand in so that setActivity and the adapter get a service
		// now.
		if(mediaPlayService == null) {
			mediaPlayService = ((Main)getParent()).mediaPlayService;
		}

		if(downloadService == null) {
			downloadService = ((Main)getParent()).downloadService;
		}
		downloadService.setActivity(this);

		// Owned by this activity and handed to the adapter; updateUI appends today's item to it.
		info = new ArrayList<MusicInfo>();

		// Mode 1 fetches today's data with an empty time argument. The adapter below is created
		// before the result arrives and receives it through setData in updateUI.
		new InfoThread(Urls.getEverydayBellUrl(""),1).start(); // 加载数据.
		ListView lv = (ListView) findViewById(R.id.listview);
		// Java passes the service references the fields hold at this moment. Later bind callbacks
		// replace the fields but not what the adapter already received.
		adapter = new BellListAdapter(this, info, lv, mediaPlayService, downloadService, false,3,false);
		lv.setAdapter(adapter);
		adapter.setSelectPosition(0);
		((TextView) findViewById(R.id.tv_everydaybell_share)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.tv_everydaybell_share)).getPaint().setAntiAlias(true);
	}

	/**
	 * @描述:更新界面
	 * @调用方法:InfoThread.run()
	 */
	private void updateUI() {
		// Runs on the UI thread only after infos was fetched and non-null. It reads only element
		// 1, so the fetched array needs at least two entries.
		if(!TextUtils.isEmpty(infos[1].getEditName())) {
			((TextView)findViewById(R.id.tv_everydaybell_editname)).setText(infos[1].getEditName());
		}
		if(!TextUtils.isEmpty(infos[1].getEditContent())) {
			((TextView)findViewById(R.id.tv_everydaybell_content)).setText("编语：" + infos[1].getEditContent());
			Log.i(TAG, infos[1].getEditContent());
		}
		if (!TextUtils.isEmpty(infos[1].getGood())) {
			((TextView)findViewById(R.id.tv_everydaybell_good)).setText("很好：" + infos[1].getGood());
		}
		if (!TextUtils.isEmpty(infos[1].getBad())) {
			((TextView)findViewById(R.id.tv_everydaybell_bad)).setText("一般：" + infos[1].getBad());
		}
		if (!TextUtils.isEmpty(infos[1].getComment())) {
			// Integer.valueOf needs numeric text here. Any non-zero count makes the good and bad
			// handlers refuse a new rating.
			comment = Integer.valueOf(infos[1].getComment());
		}
		// Each call appends infos[1] to the shared list before the adapter is refreshed.
		info.add(infos[1]);
		if(info != null && info.size()>0)
			adapter.setData(info);
	}

	/**
	 *
	 * @描述:年和月的对话框
	 * @调用方法:onClick()
	 */
	private void historyDialog() {

		if(dialog == null) dialog = new Dialog(this,R.style.dialog3);

		if(historyDialogLayout == null) {
			historyDialogLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.everyday_dialog, null);
			historyDialogLayout.findViewById(R.id.tv_everydaybelldialog).setOnClickListener(this);
		}
		// Rebuilt on every open so the year and month lists follow the current date; it also fills
		// the month grid for the newest year.
		yearList();
		dialog.setContentView(historyDialogLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * @param time
	 * @描述:数据列表
	 * @调用方法:monthList()
	 */
	private void historyList(String time) {
		// 加载数据.
		new InfoThread(Urls.getEverydayBellUrl(time),2).start();
		// The adapter is created at once from whatever infosHistory holds now. The thread's result
		// later arrives through historyAdapter.setData, posted to the UI thread after this method
		// returns.
		ListView lv = (ListView) findViewById(R.id.lv_ehistory);
		historyAdapter = new EverydayBellHistoryAdapter(this, infosHistory,lv, mediaPlayService, downloadService);
		lv.setAdapter(historyAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				historyAdapter.setSelectPosition(position);
				Utils.setPV(EverydayBell.this, "sum");
			}
		});
	}

	/**
	 *
	 * @描述:年份列表
	 * @调用方法:historyDialog()
	 */
	private void yearList() {
		// 取得当前年
		SimpleDateFormat sdfYear = new SimpleDateFormat("yy");
		// The two-digit year, e.g. 2025 formats as "25" and gives 25.
		int year = Integer.valueOf(sdfYear.format(new Date()));
		Log.d(TAG, "year--->" + Integer.toString(year));
		// 添加到数据中.
		yearData = new ArrayList<String>();
		// For year 25 the list is 25, 24, … down to 12, which is 14 entries with the current year
		// first. At 12 or below only the current year is listed.
		if (year > 12) {
			for (int i = year; i >= 12; i--) {
				yearData.add(Integer.toString(i));
			}
		} else {
			yearData.add(Integer.toString(year));
		}
		// 设置listview的数据源.
		ListView yearList = (ListView)historyDialogLayout.findViewById(R.id.lv_everydaybelldialog_year);

		if (yearData.size() != 0) {
			if(yearAdapter == null) {
				yearAdapter = new EverydayBellYearAdapter(EverydayBell.this, yearData);
			}
			yearList.setAdapter(yearAdapter);
			yearAdapter.setSelectPosition(0);
			// The first entry is the current year, so it is preselected and passed both as the
			// clicked year and as the current year.
			monthList(Integer.valueOf(yearData.get(0)), year);
		}
		// 点击的时候.
		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				yearAdapter.setSelectPosition(position);
				// 点击时,跳出月份的列表.
				monthList(Integer.valueOf(yearData.get(position)), Integer.valueOf(yearData.get(0)));
			}
		});
	}

	/**
	 *
	 * @描述:月份列表
	 * @调用方法:yearList()
	 */
	private void monthList(final int clickYear, final int year) {
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
		// The current month, e.g. "03" gives 3.
		final int month = Integer.valueOf(sdfMonth.format(new Date()));
		List<Map<String, String>> monthData = new ArrayList<Map<String, String>>();
		monthData.clear();
		//-----
		if(clickYear == 12) {
			if(year == 12) {
				setMonthData(monthData, 10, month);
			}else {
				setMonthData(monthData, 10, 12);
			}
		}
		//-----点击年份跟当年年份一致
		else if(clickYear == year) {
			setMonthData(monthData, 1, month);
		}
		//-----其他年份
		else {
			setMonthData(monthData, 1, 12);
		}
		GridView monthGrid = (GridView) (historyDialogLayout.findViewById(R.id.gv_everydaybelldialog_month));
		// A new adapter is built on each call; each row map supplies the "month" key shown in
		// tv_everydaybellyear.
		SimpleAdapter monthAdapter = new SimpleAdapter(EverydayBell.this,
				monthData, R.layout.item_everydaybellyear,
				new String[] { "month" },
				new int[] { R.id.tv_everydaybellyear });
		monthGrid.setAdapter(monthAdapter);

		monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 2012年的月份从10月开始,其他年份个位数月份补0
				if(clickYear == 12) {
					((TextView)(findViewById(R.id.tv_everydaybell_editname))).setText("20" + clickYear + "年" + (position+10) + "月回顾");
					historyList("20" + clickYear + (position+10));
				}
				else if(position < 9) {
					((TextView)(findViewById(R.id.tv_everydaybell_editname))).setText("20" + clickYear + "年" + "0" + (position+1) + "月回顾");
					historyList("20" + clickYear + "0" + (position+1));
				}else {
					((TextView)(findViewById(R.id.tv_everydaybell_editname))).setText("20" + clickYear + "年" + (position+1) + "月回顾");
				historyList("20" + clickYear + (position+1));
				}
				// Hides today's panel and shows the history list, then stops any playback started
				// from today's list.
				findViewById(R.id.ll_everydaybell).setVisibility(View.GONE);
				findViewById(R.id.lv_ehistory).setVisibility(View.VISIBLE);
				dialog.dismiss();
				if(mediaPlayService!=null)
					mediaPlayService.stop(true);
			}

		});
	}
	/**
	 *
	 * @描述:设置月份数据
	 * @调用方法:monthList()
	 */
	private void setMonthData(List<Map<String, String>> monthData,int start,int end) {
		// Both ends are inclusive; if start exceeds end, nothing is added.
		Map<String, String> monthMap;
		for (int i = start; i <= end; i++) {
			monthMap = new HashMap<String, String>();
			monthMap.put("month", i + "月");
			monthData.add(monthMap);
		}
	}

	@Override
	public void onClick(View v) {
		// Today's pick is rated and shared only once it has loaded.
		if (infos == null && (v.getId() == R.id.tv_everydaybell_good || v.getId() == R.id.tv_everydaybell_bad
				|| v.getId() == R.id.tv_everydaybell_share)) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_everydaybell_history:
			historyDialog();
			break;
		// Close button inside the dialog: returns to today's panel and restores today's editor
		// name over the history title.
		case R.id.tv_everydaybelldialog:
			findViewById(R.id.ll_everydaybell).setVisibility(View.VISIBLE);
			findViewById(R.id.lv_ehistory).setVisibility(View.GONE);
			if(infos != null && !TextUtils.isEmpty(infos[1].getEditName())) {
				((TextView)findViewById(R.id.tv_everydaybell_editname)).setText(infos[1].getEditName());
			}
			if(mediaPlayService!=null){
				mediaPlayService.stop(true);
			}
			dialog.dismiss();
			break;
		case R.id.tv_everydaybell_good:
			// 点击让点赞数加1.
			if(comment == 0 && !isComment) {
				// 如果已经有点数才会显示.....
				if (!TextUtils.isEmpty(infos[1].getGood())) {
					((TextView)findViewById(R.id.tv_everydaybell_good)).setText("很好：" + (Integer.valueOf(infos[1].getGood()) + 1));
					// The request runs off the UI thread, and the response is only opened and
					// closed. A failure is just printed, and the displayed count stays
					// incremented.
					new Thread() {
						public void run() {
							try {
								// Comment type "1" is sent for the good button and "2" for the bad
								// button below.
								url = new URL(Urls.getCommentUrl(infos[1].getId(), "1"));
								Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				showMsg("评论成功了");
				isComment = true;
			}else {
				showMsg("您已经评论过");
			}
			break;
		case R.id.tv_everydaybell_bad:
			if(comment == 0 && !isComment) {
				// 如果已经有点数才会显示.....
				if (!TextUtils.isEmpty(infos[1].getBad())) {
					((TextView)findViewById(R.id.tv_everydaybell_bad)).setText("一般：" + (Integer.valueOf(infos[1].getBad()) + 1));
					new Thread() {
						public void run() {
							try {
								url = new URL(Urls.getCommentUrl(infos[1].getId(), "2"));
								Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				showMsg("评论成功");
				isComment = true;
			}else {
				showMsg("您已经评论过了");
			}
			break;
		case R.id.tv_everydaybell_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Sharing happens only when both the name and the path are non-empty; otherwise the
			// click does nothing.
			if(!TextUtils.isEmpty(infos[1].getBellName()) && !TextUtils.isEmpty(infos[1].getHttpPath())) {
				intent.putExtra(Intent.EXTRA_TEXT, "你的好友在“铃声下载吧”相中了铃声：" + infos[1].getBellName()
						+ "，下载地址:" + infos[1].getHttpPath() + "，特别与你分享！");
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));
			}
			break;
		}
	}

	// 开启线程加载数据.
	public class InfoThread extends Thread {
		String url;
		/**
		 * Selects which field receives the result and which UI update is posted.
		 */
		int mode;//1为当天，其他为历史记录

		public InfoThread(String url,int mode) {
			this.url = url;
			this.mode = mode;
		}

		@Override
		public void run() {
			//今天最新的数据
			if(mode == 1) {
				// A null result skips updateUI, so today's panel keeps its layout text.
				infos = (MusicInfo[]) new EveryDayBellApp().getInfos(this.url);
				if (infos != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUI();
						}
					});
				}
			}else {
				//历史的数据
				infosHistory = (MusicInfo[]) new EveryDayBellApp().getInfos(this.url);
				if (infosHistory != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//跳过infosHistory的第一条,取出其余数据
							MusicInfo [] everydayBellInfos = new MusicInfo[infosHistory.length -1];
							for(int i = 1;i<infosHistory.length;i++) {
								everydayBellInfos[i-1] = infosHistory[i];
							}
							historyAdapter.setData(everydayBellInfos);
						}
					});
				}
			}
			try {
				// Dialog 0 is shown only once, from init. A later history thread's dismissDialog
				// throws because the dialog is no longer showing, and the empty catch absorbs it.
				dismissDialog(0);// 任务运行完了之后,删除等待的界面.
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Built only the first time dialog 1 is shown; onPrepareDialog replaces the message on
			// every showing.
			return new AlertDialog.Builder(EverydayBell.this).setMessage(
					"若设为来电需下载").setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Downloads whichever item setInfoToRing stored last.
							downloadService.addNewDownloadTask(musicInfo,
									null);
						}
					}).setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					}).create();
		}
		return super.onCreateDialog(id);

	}
	@Override
	protected void onDestroy() {
		try {
			// Both were bound in init, so both are unbound whatever the fields hold now.
			unbindService(mediaPlayerServiceConnection);
			unbindService(downloadServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 关闭对话框.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}


	//监听-mediaPlayService
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname,
				IBinder service) {
			mediaPlayService = ((MusicPlayerService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaPlayService = null;
		}
	};

	//监听-downloadService
	private ServiceConnection downloadServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			downloadService = ((DownloadService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
		}
	};
	/**
	 * Written by setInfoToRing and read by onPrepareDialog to name the ring type in dialog 1.
	 */
	private String message;

	public void setInfoToRing(MusicInfo musicInfo,int type) {

		switch (type) {
			case Config.RING_TYPE:
				message = "铃声";
				break;
			case Config.NOTIFY_TYPE:
				message = "短信";
				break;
			case Config.ALARM_TYPE:
				message = "闹钟";
				break;
			// The literal 3 selects the "all" label; unmatched types leave the previous message in
			// place.
			case 3:
				message = "全部";
				break;
			default:
				break;
		}

		this.musicInfo = musicInfo;
		// The first call triggers onCreateDialog; every call then goes through onPrepareDialog
		// with the new message.
		showDialog(1);
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
			case 1:
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setMessage("若设为"+message+"需下载");
				break;
			default:
				break;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever this screen leaves the foreground.
		if (mediaPlayService != null) {
			mediaPlayService.stop(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The menu key is consumed here and opens the parent's popup menu.
			case KeyEvent.KEYCODE_MENU:
			{
				((Main) getParent()).initPopMenu();
				return true;
			}
			case KeyEvent.KEYCODE_BACK:
			// Standalone, back finishes this activity and returns true. Inside the parent it
			// returns false, so the key is not consumed here.
			if (getParent() == null) {
				finish();
			} else {
				return false;
			}
			break;
			default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
