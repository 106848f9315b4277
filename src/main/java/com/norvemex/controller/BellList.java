/*
 * Lists ringtones page by page for whatever Config.params selects: an album ("albumid", one
 * request), a category ("tagvalue") or a search ("search"), with the last two paged by index up to
 * maxPage. Each InfoThread constructor marks its load as the latest and in progress; its run()
 * fetches off the UI thread and posts to handler. The posted code appends the songs to the list
 * shared with BellListAdapter, or drops them if a newer load has begun. Scrolling to the end
 * requests the next page while the footer shows. When launched with extra isisBellClassesNum set
 * to 1, the screen also fills a category panel through ClassesThread, shows a one-time help dialog
 * and opens or hides that panel with swipes. MusicPlayerService and DownloadService are started
 * and bound here, with the parent Main's instances used until the bindings connect.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.adapter.BellclassesAdapter;
import com.norvemex.app.BellClassesApp;
import com.norvemex.app.ListApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.BellClassesInfo;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

public class BellList extends ActivityBase implements View.OnTouchListener {
	private ListView listView;
	private LinearLayout footer;
	/**
	 * The same list object the adapter wraps. It is created once in initPage, then only cleared or
	 * appended in place, each time followed by notifyDataSetChanged.
	 */
	private List<MusicInfo> list;
	private BellListAdapter adapter;
	private BellclassesAdapter classesAdapter;
	private MusicInfo[] infos;
	private BellClassesInfo[] classesInfos;
	/**
	 * True from an InfoThread's construction until its page is added or fails; onScroll starts no
	 * page while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Last page number requested for the paged kinds: 0 before the first request and 1 once it
	 * starts.
	 */
	private int index = 0;
	private int maxPage;
	private int total;
	private TextView sumTV;
	private Dialog helpdialog;
	/**
	 * Row of the selected category; clicking the same row again reloads nothing.
	 */
	private int positions=0;
	/** The newest page load; a page from an older one belongs to a list since replaced. */
	private InfoThread latestLoad;

	/**
	 * Created on the UI thread in onCreate; both loader threads post their view updates through
	 * it.
	 */
	private Handler handler;

	// MusicPlayerService implements
	public MusicPlayerService mediaPlayService;
	// DownloadService implements
	public DownloadService downloadService;
	private String message;
	/**
	 * Song waiting for the download confirmation in dialog 1.
	 */
	private MusicInfo musicInfo;
	private List<String> btnList;
	/**
	 * Pointer position at ACTION_DOWN (dx, dy) and at ACTION_UP (ux, uy), compared by onTouch.
	 */
	public float dx, dy, ux, uy;

	/**
	 * Binding is asynchronous, so the field stays null until onServiceConnected runs; onResume and
	 * initPage fall back to Main's instance meanwhile.
	 */
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			mediaPlayService = ((MusicPlayerService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaPlayService = null;
		}
	};

	private ServiceConnection downloadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			downloadService = ((DownloadService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.belllist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// start MusicPlayerService
		Intent startServiceIntent = new Intent(BellList.this,
				MusicPlayerService.class);
		// Started as well as bound, so the service keeps running after onDestroy unbinds it.
		startService(startServiceIntent);
		bindService(startServiceIntent, mediaPlayerServiceConnection,
				Context.BIND_AUTO_CREATE);
		// start DownloadService
		startServiceIntent = new Intent(BellList.this, DownloadService.class);
		startService(startServiceIntent);
		bindService(startServiceIntent, downloadServiceConnection,
				Context.BIND_AUTO_CREATE);
		handler = new Handler();

		if (getIntent().getIntExtra("isisBellClassesNum", 0) == 1) {
			SharedPreferences spf = getSharedPreferences("share",
					Context.MODE_PRIVATE);
			// The help dialog appears until the user taps through it once, which stores isBCHelp =
			// 1.
			int i = spf.getInt("isBCHelp", 0);
			if (i != 1) {
				bellClassesHelp();
			}
			btnList = new ArrayList<String>();
			new ClassesThread(Urls.getBellClassesUrl()).start(); // 获得铃声分类
			ListView bellClassesLV = (ListView) findViewById(R.id.bellclasses_lv);
			classesAdapter = new BellclassesAdapter(this, btnList);
			bellClassesLV.setAdapter(classesAdapter);
			// Preselects the row recorded in Config.isBellClass and stores it in positions as
			// well, so clicking that row does not reload.
			classesAdapter.setSelectPosition(Config.isBellClass);
			positions=Config.isBellClass;
			bellClassesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(positions!=position){
						positions=position;
						
					// Same reset as in onResume, except that index is set straight to 1 because
					// page 1 is requested at once.
					showDialog(0);
					isLoading = false;
					try {
						if (listView != null && footer != null
								&& listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footer);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list != null) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					index = 1;
					// classesInfos[position] matches the clicked row because ClassesThread fills
					// btnList in the same order.
					Config.params[1] = classesInfos[position].getTagvalue();
					new InfoThread(Urls.getBellClassUrl(Config.params[1], index)).start();
					classesAdapter.setSelectPosition(position);
					Utils.setPV(BellList.this, "sum");
					if (mediaPlayService != null) {
						// Stops whatever was playing from the previous category.
						mediaPlayService.stop(true);
					}
					findViewById(R.id.bellclasses_ll).setVisibility(View.GONE);
				}
				}
			});
		}
	}

	private void bellClassesHelp() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bellclasses_help, null);
		helpdialog = new Dialog(this, R.style.dialog2);
		helpdialog.setContentView(layout);
		// A tap stores the flag, closes the dialog and opens the panel.
		layout.findViewById(R.id.bellclass_di).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						SharedPreferences spf = getSharedPreferences("share",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spf
								.edit();
						editor.putInt("isBCHelp", 1);
						editor.commit();
						helpdialog.dismiss();
						findViewById(R.id.bellclasses_ll)
								.setVisibility(View.VISIBLE);
					}
				});
		helpdialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		((Main) getParent()).setMainBgAndlogo(4);

		// Every resume reloads from scratch: dialog 0 is shown, the flag and index are reset, and
		// the footer and list are cleared before the new request.
		showDialog(0);
		isLoading = false;

		index = 0;
		try {
			if (listView != null && footer != null
					&& listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		if (findViewById(R.id.nodata) != null) {
			findViewById(R.id.nodata).setVisibility(View.GONE);
		}

		// "albumid" makes one unpaged request, while the two paged kinds raise index from 0 to 1
		// first; any other params[0] value starts no load.
		if (Config.params[0].equals("albumid")) {
			new InfoThread(Urls.getSongUrl(Config.params[1])).start(); // 专辑铃声
		} else if (Config.params[0].equals("tagvalue")) {
			index++;
			new InfoThread(Urls.getBellClassUrl(Config.params[1], index))
					.start(); // 铃声分类下的所有铃声
		} else if (Config.params[0].equals("search")) {
			index++;
			new InfoThread(Urls.getSearchUrl(Config.params[1], index)).start(); // 搜索结果的铃声
		}

		if (downloadService == null) {
			downloadService = ((Main) getParent()).downloadService;
		}
		downloadService.setActivity(this);

		// The InfoThread result is posted to this same UI thread, so it can only run after
		// initPage has set sumTV, listView and adapter.
		initPage();
	}

	private void initPage() {
		sumTV = (TextView) findViewById(R.id.sonungnum);
		if (mediaPlayService == null)
			mediaPlayService = ((Main) getParent()).mediaPlayService;
		if (downloadService == null) {
			downloadService = ((Main) getParent()).downloadService;
		}

		// footer and listView are created once and reused across resumes.
		if (footer == null) {
			footer = (LinearLayout) LayoutInflater.from(BellList.this).inflate(
					R.layout.footer, null);
		}
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
		}

		// The footer is added only for the paged kinds, since an album list has no further pages.
		if (listView.getFooterViewsCount() <= 0) {
			System.out.println("footer ---------------" + footer);
			if (Config.params[0].equals("tagvalue")
					|| Config.params[0].equals("search")) {
				listView.addFooterView(footer);
			}
		}
		if (list == null) {
			list = new ArrayList<MusicInfo>();
		}

		// The adapter is built once, with the service references current at that moment.
		if (adapter == null) {
			adapter = new BellListAdapter(this, list, listView,
					mediaPlayService, downloadService, false, 0, true);
			listView.setAdapter(adapter);

		}
		System.out.println("footer ----1-----------" + footer);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("on  item  click  listener");
				adapter.setSelectPosition(position);
				Utils.setPV(BellList.this, "sum");
			}
		});
		// Swipes are handled only in panel mode; onTouch returns false, so the list still scrolls
		// and takes clicks.
		if (getIntent().getIntExtra("isisBellClassesNum", 0) == 1) {
			listView.setOnTouchListener(this);
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row, which is the footer when present, is visible. A
				// totalItemCount of 0 means nothing is laid out yet.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (totalItemCount != 0) {
						if (!isLoading) {
							if (Config.params[0].equals("tagvalue")) {
								index++;
								// Example: with maxPage 3 and page 3 loaded, the next scroll to
								// the end makes index 4, so the footer is removed instead of a
								// page being loaded.
								if (index <= maxPage) {
									new InfoThread(Urls.getBellClassUrl(
											Config.params[1], index)).start();
								} else {
									listView.removeFooterView(footer);
								}
							} else if (Config.params[0].equals("search")) {
								index++;
								if (index <= maxPage) {
									new InfoThread(Urls.getSearchUrl(
											Config.params[1], index)).start();
								} else {
									try {
										listView.removeFooterView(footer);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Dialog 1 confirms a download, and its positive button queues the musicInfo stored by
	 * setInfoToRing. Every other id, including dialog 0, comes from the base class.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {

		case 1:
			AlertDialog.Builder obuilder = new AlertDialog.Builder(this).setMessage("若设为来电需下载")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									downloadService.addNewDownloadTask(
											musicInfo, null);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			d = obuilder.create();
			break;

		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	/**
	 * Maps the type to a label for the confirmation text, with type 3 labelling all; an unmatched
	 * type keeps the previous label.
	 */
	public void setInfoToRing(MusicInfo info, int setToType) {
		switch (setToType) {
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
		showDialog(1);
	}

	/**
	 * Managed dialogs are created once and reused, so the message is rewritten here before each
	 * showing with the latest label.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			AlertDialog oAlertDialog = (AlertDialog) dialog;
			oAlertDialog.setMessage("若设为" + message + "需下载");
			break;
		default:
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever this screen leaves the foreground.
		if (mediaPlayService != null) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			((Main) getParent()).initPopMenu();
			flag = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			Log.i("aa", "back--------------");
			// When embedded in a parent, back is left unconsumed here; when standalone, the
			// activity finishes.
			if (getParent() != null) {
				flag = false;
			} else {
				finish();
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	public class InfoThread extends Thread {
		String url;

		public InfoThread(String url) {
			this.url = url;
			// Set in the constructor, which runs on the caller's UI thread before start(). A
			// scroll event that follows sees the load at once, and any earlier load is superseded.
			isLoading = true;
			latestLoad = this;
		}

		public void run() {
			// Fetched on this thread; the local array is captured by the posted Runnable.
			final MusicInfo[] infos = (MusicInfo[]) new ListApp().getInfos(url);
			if (infos != null) {
				handler.post(new Runnable() {
					public void run() {
						// A page of a list that was replaced while it loaded is dropped.
						if (latestLoad != InfoThread.this) {
							return;
						}
						// The first element carries the total count as a string, in pages of 20
						// rounded up. Example: total "45" gives maxPage 3 and total 45.
						if (infos.length > 0 && infos[0] != null && infos[0].getTotalPage() != null ) {
							maxPage = (Integer.valueOf(infos[0].getTotalPage()) + 19) / 20;
							total=Integer.valueOf(infos[0].getTotalPage());
						}
						// Cleared only once this page is in the list, so no other page starts
						// before it.
						isLoading = false;
						int i=0;
						// With Main.isBellList set, a result holding only the header element shows
						// the no-data view and drops the footer; otherwise the count line shows
						// the total. With the flag clear, the count stays hidden.
						if (Main.isBellList) {
							if (infos.length < 2) {
								findViewById(R.id.nodata).setVisibility(View.VISIBLE);
								showMsg("没有所搜到数据哦");
								listView.removeFooterView(footer);
								sumTV.setVisibility(View.GONE);
							} else {
								sumTV.setVisibility(View.VISIBLE);
								sumTV.setText("共计"+total+"条");
							}
						} else {
							sumTV.setVisibility(View.GONE);
						}
						// 第一项只带总数信息，不加入列表
						for (MusicInfo info : infos) {
							if(++i!= 1){
								list.add(info);
							}
						}
						adapter.notifyDataSetChanged();
						dismissDialog(0);
					}	
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						// A failed page is asked for again at the next scroll.
						if (latestLoad == InfoThread.this) {
							isLoading = false;
							// Example: a failed request for page 4 sets index back to 3, so the
							// next scroll raises it to 4 again.
							index--;
							dismissDialog(0);
						}
					}
				});
			}
		}
	}

	public class ClassesThread extends Thread {
		String url;

		public ClassesThread(String url) {
			this.url = url;
		}

		public void run() {
			// Written on this thread, then read by the posted Runnable and by the panel's click
			// handler, which maps a row position to classesInfos[position].
			classesInfos = (BellClassesInfo[]) new BellClassesApp().getInfos(url);
			// On null the panel stays empty.
			if (classesInfos != null) {
				handler.post(new Runnable() {
					public void run() {
						for (int i = 0; i < classesInfos.length; i++) {
							btnList.add(classesInfos[i].getTagname());
							Log.i("aa", "----" + classesInfos[i].getTagname());
						}
						classesAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Hides the category panel if it shows; otherwise does nothing.
	 */
	public void setVis() {
		if (findViewById(R.id.bellclasses_ll).getVisibility() == View.VISIBLE) {
			findViewById(R.id.bellclasses_ll).setVisibility(View.GONE);
		}
	}

	/**
	 * A drag of more than 60 px down, up or left hides the panel, and one to the right shows it.
	 * The vertical tests come first, so a drag 90 right and 70 down hides it. Example: down at
	 * (100,200) and up at (190,230) gives a vertical change of 30 and a horizontal change of 90,
	 * so the panel is shown.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			ux = event.getX();
			uy = event.getY();
			if (uy - dy > 60) {
				if (findViewById(R.id.bellclasses_ll).getVisibility() == View.VISIBLE) {
					findViewById(R.id.bellclasses_ll).setVisibility(View.GONE);
				}
			} else if (dy - uy > 60) {
				if (findViewById(R.id.bellclasses_ll).getVisibility() == View.VISIBLE) {
					findViewById(R.id.bellclasses_ll).setVisibility(View.GONE);
				}
			} else if (ux - dx > 60) {
				if (findViewById(R.id.bellclasses_ll).getVisibility() == View.GONE) {
					findViewById(R.id.bellclasses_ll).setVisibility(
							View.VISIBLE);
				}
			} else if (dx - ux > 60) {
				if (findViewById(R.id.bellclasses_ll).getVisibility() == View.VISIBLE) {
					findViewById(R.id.bellclasses_ll).setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
}
