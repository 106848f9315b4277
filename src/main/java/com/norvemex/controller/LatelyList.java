/*
 * Shows the listening history read from the database as a list, and lets a long press delete one
 * row or the whole history. onCreate starts and binds the player and download services, borrows
 * the parent Main's service instances while the bindings are still pending, builds the list in
 * initPage, and shows a help dialog until the user opts out. setInfoToRing records a row and shows
 * a dialog that offers to download it. Dialogs 1 and 2 are built once by onCreateDialog, and the
 * fields selectItem, selectPosition, musicInfo and message carry state into their buttons.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Utils;
import com.norvemex.db.DBUtil;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;
import com.sq.sdk.version.ConfigVersion;

import java.util.List;

public class LatelyList extends ActivityBase {
	private ListView listView;
	private BellListAdapter adapter;
	/**
	 * Index of the choice picked in the delete dialog: 0 deletes the long-pressed row and 1
	 * deletes the whole history.
	 */
	private int selectItem = 0;
	/**
	 * List position of the last long-pressed row, read by the delete dialog's confirm button.
	 */
	private int selectPosition = 0;
	/**
	 * History rows as last loaded from DBUtil; list positions index into this list.
	 */
	private List<MusicInfo> info = null;
	/**
	 * Row handed to setInfoToRing, which dialog 1's confirm button passes to the download service.
	 */
	private MusicInfo musicInfo;
	public MusicPlayerService mediaPlayService;
	public DownloadService downloadService;
	/**
	 * Ring-type word set by setInfoToRing and written into dialog 1's text by onPrepareDialog.
	 */
	private String message;
	/**
	 * Becomes true once the no-prompt box in the help dialog is ticked.
	 */
	private boolean ischecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTelInfos runs only when the activity is recreated from saved state.
		if (savedInstanceState!=null) {
			ConfigVersion.setTelInfos(this, R.string.placeid,R.string.fr,R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION,0);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lately);
		// Starting the service as well as binding it keeps it running after onDestroy unbinds it.
		Intent intent = new Intent(this, MusicPlayerService.class);
		startService(intent);
		bindService(intent, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);

		intent = new Intent(this, DownloadService.class);
		startService(intent);
		bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
		// bindService delivers onServiceConnected later on the main thread, so the field is still
		// null here and the parent Main's instance is used instead; setActivity below then needs
		// getParent() to be a Main with a non-null downloadService.
		if (downloadService == null) {
			downloadService = ((Main) getParent()).downloadService;
		}
		downloadService.setActivity(this);
		initPage();
		// 提醒
		SharedPreferences shp = getSharedPreferences("ishelp", Context.MODE_PRIVATE);
		// The value 2 is stored only when help was confirmed with the no-prompt box ticked; the
		// default 0 or any other value shows the help again.
		int ishelp_ls = shp.getInt("isChecked", 0);
		if (ishelp_ls != 2) {
			loadHelp();
		}
	}

	/**
	 * Each time this screen returns, the parent is asked to set its background and logo with 3;
	 * getParent() must be a Main.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((Main) getParent()).setMainBgAndlogo(3);

	}

	private void loadHelp() {
		// Reuses the download help layout, replacing the first text and hiding the second.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.download_help, null);
		TextView tv1 = (TextView) layout.findViewById(R.id.tv_download_help1);
		tv1.setText("常按可删除记录");
		TextView tv2 = (TextView) layout.findViewById(R.id.tv_download_help2);
		tv2.setVisibility(View.GONE);
		CheckBox no_prompt = (CheckBox) layout.findViewById(R.id.no_prompt);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("试听记录帮助");
		no_prompt.setVisibility(View.VISIBLE);
		no_prompt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ischecked = true;
				}
			}
		});
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a confirm with the box ticked saves the opt-out; pressing 返回 leaves the
				// preference as it was, so the help shows again on the next onCreate.
				if (ischecked) {
					SharedPreferences shp = getSharedPreferences("ishelp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shp.edit();
					editor.putInt("isChecked", 2);
					editor.commit();
				}
			}
		});
		dialog.setNegativeButton("返回", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();

	}

	private void initPage() {
		if (mediaPlayService == null) {
			mediaPlayService = ((Main) getParent()).mediaPlayService;
		}
		if (downloadService == null) {
			downloadService = ((Main) getParent()).downloadService;
		}
		listView = (ListView) findViewById(R.id.listview);
		// An empty result shows the tv_latelylist text instead of rows; size() is called on the
		// result, so it must not be null.
		info = DBUtil.getHistoryBell(this);
		if (info.size() == 0) {
			findViewById(R.id.tv_latelylist).setVisibility(View.VISIBLE);
		} else {
			if (findViewById(R.id.tv_latelylist).getVisibility() == View.VISIBLE) {
				findViewById(R.id.tv_latelylist).setVisibility(View.GONE);
			}
		}
		// The adapter receives this same info list and the service references as they stand at
		// this moment.
		adapter = new BellListAdapter(this, info, listView, mediaPlayService, downloadService, false, 2, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only marks the position in the adapter and counts a page view under "sum".
				adapter.setSelectPosition(position);
				Utils.setPV(LatelyList.this, "sum");
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;
				showDialog(2);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the download prompt and id 2 the delete prompt; any other id goes to the
		// superclass.
		Dialog dialog = null;
		switch (id) {
		case 1:
			// This message is only the starting text; onPrepareDialog rewrites it with the current
			// type word before every showing.
			dialog = new AlertDialog.Builder(this).setMessage("若设为来电需下载").setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadService.addNewDownloadTask(musicInfo, null);
				}
			}).setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
			break;
		case 2:
			// The preselected choice 0 matches selectItem's starting value.
			dialog = new AlertDialog.Builder(this).setTitle("删除提示").setSingleChoiceItems(new String[] { "删除该条", "删除所有" }, 0, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectItem = which;
				}
			}).setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectItem == 0) {
						// With rows present, the row at selectPosition is deleted by its id and
						// name, then the list is reloaded so positions match the database; for
						// example, deleting position 2 of 5 rows leaves 4 rows.
						if (info.size() > 0) {
							DBUtil.deleteHistoryBell(LatelyList.this, info.get(selectPosition).getBellId(), info.get(selectPosition).getBellName());
							info = DBUtil.getHistoryBell(LatelyList.this);
							adapter.setData(info);
						}
					} else if (selectItem == 1) {
						DBUtil.deleteAllHistoryBell(LatelyList.this);
						// Clearing everything hands null to the adapter and shows the
						// empty-history text.
						adapter.setData(null);
						findViewById(R.id.tv_latelylist).setVisibility(View.VISIBLE);
					}
				}
			}).setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cached dialog shows the choice that selectItem holds the next time.
					selectItem = 0;
					((AlertDialog) dialog).getListView().setItemChecked(0, true);
					dialog.dismiss();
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
	 * 设置来电等
	 * 
	 * @param info
	 *            音乐信息
	 * @param id
	 *            id=0设置铃声，1短信，2闹钟，3设置全部
	 */
	public void setInfoToRing(MusicInfo info, int id) {
		// An id that matches no case leaves message as the previous call set it, or null on the
		// first call.
		switch (id) {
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
		musicInfo = info;
		// showDialog creates dialog 1 once through onCreateDialog and runs onPrepareDialog before
		// every showing.
		showDialog(1);
	}

	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service's binder must be a MusicPlayerService.LocalBinder for this cast to
			// succeed.
			mediaPlayService = ((MusicPlayerService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect the field is null, which is why onPause checks it before use.
			mediaPlayService = null;
		}
	};
	private ServiceConnection downloadServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder must be a DownloadService.LocalBinder; this replaces the instance
			// borrowed from Main.
			downloadService = ((DownloadService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only dialog 1 has text that changes between showings.
		switch (id) {
		case 1:
			AlertDialog ad = (AlertDialog) dialog;
			ad.setMessage("若设为" + message + "需下载");
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped whenever this screen leaves the foreground.
		if (mediaPlayService!=null) {
			mediaPlayService.stop(true);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Both were bound in onCreate, so both are unbound whatever the fields hold now.
			unbindService(mediaPlayerServiceConnection);
			unbindService(downloadServiceConnection);
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
