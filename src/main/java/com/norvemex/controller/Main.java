/*
 * Runs the app's tabbed shell as an ActivityGroup. switchActivity picks a sub-activity by index,
 * starts it through the LocalActivityManager, and puts its window's view into the container, while
 * a slider image and a bold label mark the selected top tab. onCreate starts and binds the music
 * player and download services, and a background thread waits for the download binding before
 * loading the home page. The search box keeps up to three recent queries in shared preferences,
 * written in turn through the counter i, and offers them as tappable suggestions while text is
 * typed. The static flags, together with Config.params[0], record which page and route are active:
 * setMainBgAndlogo reads them to pick a background and logo, and the back key reads them to choose
 * where to go. The menu key opens a popup with feedback, share, download help, about and exit
 * actions; feedback is sent and loaded on worker threads whose results are handed back to the UI
 * thread.
 */
package com.norvemex.controller;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.norvemex.adapter.MyFbListAdapter;
import com.norvemex.app.MyFbListApp;
import com.norvemex.beans.MyFbListInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;
import com.sq.sdk.update.UpdateUtil;
import com.sq.sdk.version.ConfigVersion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 主 Activity
 */
public class Main extends ActivityGroup implements OnClickListener
{
	private LinearLayout container;
	private ImageView iv;
	private TextView maintv;
	private TextView classestv;
	private TextView top20tv;
	private TextView moretv;
	/**
	 * Set true only by switchActivity(7), the Search page; cases 0-3 and 6-9 clear it and cases 4
	 * and 5 leave it as it was. The search button reads it to decide whether a tap submits the
	 * query at once.
	 */
	public static boolean isShowSearch = false;
	/**
	 * Read with isBellList2 by setMainBgAndlogo case 4. If isBellList2 is false the list gets the
	 * home style; otherwise, if isBellList is false, it gets the classes style; if both are true
	 * it gets the search-results style.
	 */
	public static boolean isBellList = false;				//是否是bell列表界面的布尔值
	public static boolean isBellList2 = true;				//判断是否是bell列表界面的布尔值
	/**
	 * Filled by mediaPlayerServiceConnection once the bind completes and reset to null on
	 * disconnect; onDestroy stops playback only while it is non-null.
	 */
	public MusicPlayerService mediaPlayService;			// 播放服务
	/**
	 * Polled by the startup thread in onCreate, so the home page is not loaded until this is
	 * non-null.
	 */
	public DownloadService downloadService;				// 下载服务
	/**
	 * One fifth of the display width, the size of one tab slot. On a 720-pixel-wide display it is
	 * 144, so tab index 3 places the slider at 432.
	 */
	public int width;									// iv的偏移量
	/**
	 * True only while the DownloadManager page (switchActivity(1)) is shown; the back key then
	 * goes to the settings page, index 3.
	 */
	private boolean isDownloadManagerShow = false;		//下载管理是否被显示
	/**
	 * Target tab slot, 0 to 4, that setBtnSelectAnim slides to; it stays -1 until a tab is tapped.
	 */
	private int idx = -1;								// top偏移位置
	/**
	 * X offset the next slider animation starts from; set to the target slot each time an
	 * animation starts.
	 */
	private int left = 0;								// 上一个偏移的左边参数
	private RelativeLayout rlRoot;                      //整体
	private Dialog aboutDialog;
	private Dialog feelBackdialog;
	private Dialog myFeelBackDialog;
	private PopupWindow mPop;
	private ListView feedback_listView;              //意见反馈Dialog中的列表
	private MyFbListInfo[] infos;                    //文本信息的分开存储，也便于今后的接口的改变
	private Handler handler;
	private List<MyFbListInfo> list;
	private MyFbListAdapter adapter;
	/**
	 * Preferences file "searchname" and one long-lived editor, both created in findViews. The
	 * clear-history action uses this editor, while the search submit paths open a local editor of
	 * their own.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Last text read from the search box, either when the search button is tapped or when the
	 * Search page opens.
	 */
	private String searchtext = null;
	private EditText ed;
	private LinearLayout popupedLayout;
	private TextView popuped1,popuped2,popuped3,popupedDel;
	/**
	 * Saved queries under keys num1 to num3, loaded by textpopu; an empty string stands for no
	 * entry.
	 */
	private String lastSearch1,lastSearch2,lastSearch3;
	private TextView searchtv;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only on a restore does setTelInfos run before setContentView; the same call runs again
		// for every launch once the services are bound.
		if (savedInstanceState != null)
		{
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, 0);
		}
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new Handler();
		// 启动显示音频播放器的服务
		Intent intentService = new Intent(Main.this, MusicPlayerService.class);
		// The services are started as well as bound, so under Android's rules they keep running
		// after this activity unbinds until they are stopped.
		startService(intentService);
		bindService(intentService, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		// 启动下载服务
		Intent intentDownload = new Intent(Main.this, DownloadService.class);
		startService(intentDownload);
		bindService(intentDownload, downloadServiceConnection, Context.BIND_AUTO_CREATE);
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, 0);
		// findViews must run before bindListener, textpopu and the TextWatcher below, because all
		// of them use the views and preferences it assigns.
		findViews();
		bindListener();
		// The handler was created on the main thread, so the waiting overlay is hidden on that
		// thread about 2000 ms after creation.
		handler.postDelayed(new Runnable()
		{ // 停留约2秒移除waitingView
			public void run()
			{
				findViewById(R.id.waitingview).setVisibility(View.GONE);
			}
		}, 2000);
		// Binding callbacks are delivered on the main thread, so the wait runs on its own thread.
		// It checks every 100 ms until downloadService is set, then posts switchActivity(0) to the
		// UI thread to load the home page.
		new Thread()
		{ // 等待与DownloadService建立连接
			public void run()
			{
				while (downloadService == null)
				{
					try
					{
						sleep(100);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						switchActivity(0); //默认start的是CollectionBell
					}
				});
			}
		}.start();
		// Divided by 5 because the top bar has five tab slots: home, classes, search, Top20 and
		// more.
		width = this.getWindowManager().getDefaultDisplay().getWidth() /5;	//屏幕的宽除以5
        //程序内更新功能
		UpdateUtil updateUtil=new UpdateUtil(this,Urls.getAppUpdateUrl(), Config.VERSION_INFO);
		updateUtil.checkUpdate(false);		
		// Loads the saved queries into the suggestion rows before the user types anything.
		textpopu();
		ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the clear button and, if any saved query is non-empty, the
				// suggestion panel with just the rows that hold text. Empty text hides both. Rows
				// are only ever made visible here, never hidden.
				String edText = ed.getText().toString();
				if( edText != null && !edText.equals("")){
					findViewById(R.id.searchdel).setVisibility(View.VISIBLE);
					if((lastSearch1 != null && !lastSearch1.equals("") )||(lastSearch2 != null && !lastSearch2.equals("") )||(lastSearch3 != null && !lastSearch3.equals(""))){
						popupedLayout.setVisibility(View.VISIBLE);
						if(lastSearch1 != null && !lastSearch1.equals("") ){
							popuped1.setVisibility(View.VISIBLE);
						}
						if(lastSearch2 != null && !lastSearch2.equals("")){
							popuped2.setVisibility(View.VISIBLE);
						}
						if(lastSearch3 != null && !lastSearch3.equals("")){
							popuped3.setVisibility(View.VISIBLE);
						}
						
					}
				}else{
					findViewById(R.id.searchdel).setVisibility(View.GONE);
					popupedLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	//设置搜索框弹出的内容
	private void textpopu() {
		// A missing key yields "", and a row's text is set only when its value is non-empty, so a
		// row whose key is empty keeps whatever text it had.
		lastSearch1 = sharedPreferences.getString("num1", "");
		lastSearch2 = sharedPreferences.getString("num2", "");
		lastSearch3 = sharedPreferences.getString("num3", "");
		if(lastSearch1 != null && !lastSearch1.equals("")){
			popuped1.setText(lastSearch1);
		}
		if(lastSearch2 != null && !lastSearch2.equals("")){
			popuped2.setText(lastSearch2);
		}
		if(lastSearch3 != null && !lastSearch3.equals("")){
			popuped3.setText(lastSearch3);
		}
	}
	
	/**
	 * Next history slot to overwrite, cycling 1, 2, 3. It lives only in memory and starts at 1 for
	 * each new instance, so after a restart the first search overwrites num1.
	 */
	int i = 1;
	@Override
	public void onClick(View v)
	{
		// Every click routed to this listener first calls Utils.setPV with "sum".
		Utils.setPV(this, "sum");
		switch (v.getId())
		{
		case R.id.searchdel:
			// Clearing the box fires the TextWatcher with empty text, which hides the clear button
			// and the suggestion panel.
			ed.setText(null);
			ed.setHint("填名称搜铃声");
			
			break;
		// The search button takes one of three paths. On the Search page, non-empty text is saved
		// and opens results, and empty text does nothing. Elsewhere, if the box is visible, empty
		// text hides it and non-empty text is saved and opens results. If the box is hidden, it is
		// revealed.
		case R.id.search:
			System.out.println("----------search  onClick--------"+findViewById(R.id.searchtext).isShown());
			searchtext = ((EditText)findViewById(R.id.searchtext)).getText().toString();
			if(isShowSearch){
				System.out.println("searchtext-----------------"+searchtext);
				if(searchtext != null && !searchtext.equals("")){
					findViewById(R.id.searchdel).setVisibility(View.VISIBLE);
					Config.params[0] = "search";
					Config.params[1] = searchtext;
						popupedLayout.setVisibility(View.GONE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Writes the query into slot i and mirrors it into the matching row. With i=1
					// it writes num1 and i becomes 2. With i=3 this case also increments, so i
					// passes 4, reaches 5, and then wraps back to 1.
					switch (i) {
					case 1:
						editor.putString("num1", searchtext);
						popuped1.setText(searchtext);
						break;
					case 2:
						editor.putString("num2", searchtext);
						popuped2.setText(searchtext);
						break;
					case 3:
						editor.putString("num3", searchtext);
						popuped3.setText(searchtext);
						i++;
						break;
					}
					editor.commit();
					i++;
					if(i > 3){
						i = 1;
					}
					// Both flags true make setMainBgAndlogo case 4 pick the search-results style
					// for the BellList that switchActivity(4) opens.
					isBellList = true;
					isBellList2 = true;
					switchActivity(4);
					
				}
				// 继续执行下面的刷新逻辑
			}else{
			if(findViewById(R.id.searchtext).isShown()){
				System.out.println("searchtext-----------------"+searchtext);
				if(searchtext == null || searchtext.equals("")){
					findViewById(R.id.searchdel).setVisibility(View.GONE);
					findViewById(R.id.searchtext).setVisibility(View.GONE);
				}else{
					findViewById(R.id.searchdel).setVisibility(View.VISIBLE);
					Config.params[0] = "search";
					Config.params[1] = searchtext;
						popupedLayout.setVisibility(View.GONE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Same rotation as above without the extra increment in case 3: i goes 1,
						// 2, 3, then wraps to 1, and the current slot is logged.
						switch (i) {
						case 1:
							editor.putString("num1", searchtext);
							popuped1.setText(searchtext);
							break;
						case 2:
							
							editor.putString("num2", searchtext);
							popuped2.setText(searchtext);
							break;
						case 3:
							
							editor.putString("num3", searchtext);
							popuped3.setText(searchtext);
							break;
						}
						editor.commit();
						i++;
						if(i > 3){
							i = 1;
						}
						Log.i("aa", "---"+i);
						isBellList = true;
						isBellList2 = true;
					switchActivity(4);
					// idx is set before setBtnSelectAnim because the slide target is read from
					// idx, not from the argument.
					idx = 2;
					setBtnSelectAnim(2);
				}
			}else{
				// The box is shown with its enter animation; the clear button appears only if text
				// is left over from before.
				findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
				findViewById(R.id.searchtext).setAnimation(AnimationUtils.loadAnimation(this, R.anim.search_enter));
				if(searchtext != null && !searchtext.equals("")){
					findViewById(R.id.searchdel).setVisibility(View.VISIBLE);
				}
			}
			// The break sits inside the else branch, so only that path stops here; with
			// isShowSearch true, control runs on into the main_refresh block below.
			break;
			}
		case R.id.main_refresh: // 刷新
		{
			String str = this.getCurrentActivity().getComponentName().toString();
			// ComponentName.toString() has the form ComponentInfo{package/class}. The text after
			// the last dot, less the closing brace, is the simple class name:
			// ComponentInfo{com.norvemex.controller/com.norvemex.controller.CollectionBell}
			// gives CollectionBell. Refresh acts only on that page.
			String ac = str.substring((str.lastIndexOf(".") + 1),str.length() - 1 );
			System.out.println("str-------------" + str);
			System.out.println("ac-------------" + ac);
			if(ac.equals("CollectionBell")){
				// The cast is reached only after the name check, so other page classes are never
				// cast.
				CollectionBell collectionBell = (CollectionBell)this.getCurrentActivity();
				collectionBell.initPage();
			}
		}
			break;
		// Each tab case sets idx, slides the slider, switches the page and hides or shows the
		// search box.
		case R.id.main: // 主页
			idx = 0;
			setBtnSelectAnim(0);
			switchActivity(0);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case R.id.classes: // 分类
			idx = 1;
			setBtnSelectAnim(1);
			switchActivity(2);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
			
		// The search tab opens the Search page (index 7) and shows the box, where the search
		// button submits at once.
		case R.id.search_layout:
			idx = 2;
			setBtnSelectAnim(2);
			switchActivity(7);
			findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
			
		break;
		case R.id.top20: // Top20
			idx = 3;
			setBtnSelectAnim(3);
			switchActivity(6);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case R.id.more: // 更多
			// Toggles the more panel; switchActivity also hides it after any page switch, and
			// tapping the panel itself hides it.
			if(findViewById(R.id.ll_main_more).getVisibility()==View.GONE){
				findViewById(R.id.ll_main_more).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.ll_main_more).setVisibility(View.GONE);
	
			}
			break;
		case R.id.popuped_1:
			// Copying a suggestion into the box fires the TextWatcher, which keeps the suggestion
			// panel visible.
			ed.setText(popuped1.getText().toString());
			break;
		case R.id.popuped_2:
			ed.setText(popuped2.getText().toString());
			break;
		case R.id.popuped_3:
			ed.setText(popuped3.getText().toString());
			break;
		case R.id.popuped_del:
			// Putting null into a SharedPreferences editor removes the key. textpopu then reads ""
			// for all three, so the panel no longer opens while typing. The counter i is not
			// reset.
			editor.putString("num1", null);
			editor.putString("num2", null);
			editor.putString("num3", null);
			popuped1.setVisibility(View.GONE);
			popuped1.setText(null);
			popuped2.setVisibility(View.GONE);
			popuped2.setText(null);
			popuped3.setVisibility(View.GONE);
			popuped3.setText(null);
			editor.commit();
			textpopu();
			popupedLayout.setVisibility(View.GONE);
			showMsg("删除成功");
			break;
		case R.id.ll_main_more:
			if(findViewById(R.id.ll_main_more).getVisibility() == View.VISIBLE){
				findViewById(R.id.ll_main_more).setVisibility(View.GONE);
			}
			break;
		case R.id.tv_main_everydaybell:
			// The four entries of the more panel each set idx to 4, so the slider moves to the
			// more tab slot.
			idx = 4;          
			setBtnSelectAnim(4);
			switchActivity(9);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case R.id.tv_main_download:
			idx = 4;          
			setBtnSelectAnim(4);
			switchActivity(1);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case R.id.tv_main_setbell:
			idx = 4;
			setBtnSelectAnim(4);
			switchActivity(3);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case R.id.tv_main_history:
			idx = 4;
			setBtnSelectAnim(4);
			switchActivity(8);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;

		}
	}

	// 绑定监听器
	private void bindListener()
	{
		// The first eight views are wired only if present; the more-panel entries and the
		// suggestion rows are wired unconditionally, so they must exist and findViews must already
		// have run.
		if(findViewById(R.id.more)!=null){
			findViewById(R.id.more).setOnClickListener(this);
		}
		if(findViewById(R.id.top20)!=null){
			findViewById(R.id.top20).setOnClickListener(this);
		}
		if (findViewById(R.id.main) != null )
		{
			findViewById(R.id.main).setOnClickListener(this);
		}
		if (findViewById(R.id.classes) != null)
		{
			findViewById(R.id.classes).setOnClickListener(this);
		}
		if (findViewById(R.id.search) != null)
		{
			findViewById(R.id.search).setOnClickListener(this);			
		}
		if(findViewById(R.id.main_refresh)!=null){
			findViewById(R.id.main_refresh).setOnClickListener(this);
		}
		if(findViewById(R.id.search_layout)!=null) {
			findViewById(R.id.search_layout).setOnClickListener(this);
		}
		if(findViewById(R.id.searchdel) != null){
			findViewById(R.id.searchdel).setOnClickListener(this);
		}
		findViewById(R.id.tv_main_everydaybell).setOnClickListener(this);
		findViewById(R.id.tv_main_download).setOnClickListener(this);
		findViewById(R.id.tv_main_setbell).setOnClickListener(this);
		findViewById(R.id.tv_main_history).setOnClickListener(this);
		findViewById(R.id.ll_main_more).setOnClickListener(this);
		popuped1.setOnClickListener(this);
		popuped2.setOnClickListener(this);
		popuped3.setOnClickListener(this);
		popupedDel.setOnClickListener(this);
	}

	// 获取控件
	@SuppressWarnings("deprecation")
	private void findViews()
	{
		// Search history lives in the preferences file "searchname" under keys num1 to num3.
		sharedPreferences = getSharedPreferences("searchname", Context.MODE_PRIVATE);
		// Field editor shared by later edits; each commit writes whatever has been put on it.
		editor = sharedPreferences.edit();
		container = (LinearLayout) findViewById(R.id.container);
		iv = (ImageView) findViewById(R.id.move_view);
		maintv = (TextView)findViewById(R.id.main_tv);
		// The home label starts bold and white to match the home page loaded at startup.
		maintv.getPaint().setFakeBoldText(true); 
		maintv.setTextColor(Color.WHITE);
		classestv = (TextView)findViewById(R.id.classes_tv);
		top20tv = (TextView)findViewById(R.id.top20_tv);
		moretv = (TextView)findViewById(R.id.more_tv); 
		searchtv = (TextView)findViewById(R.id.search_tv);
		rlRoot = (RelativeLayout) findViewById(R.id.main_layout);			
		ed = (EditText)findViewById(R.id.searchtext);
		popupedLayout = (LinearLayout)findViewById(R.id.popuped_layout);
		popuped1 = (TextView)findViewById(R.id.popuped_1);
		popuped2 = (TextView)findViewById(R.id.popuped_2);
		popuped3 = (TextView)findViewById(R.id.popuped_3);
		popupedDel = (TextView)findViewById(R.id.popuped_del);
	}

	// subActivity
	public void switchActivity(int id)
	{
		// Clears the container and shows the window of the sub-activity chosen by id, which must
		// be 0 to 9. Any other id leaves intent null, and the addFlags call then throws a
		// NullPointerException. Each case also sets the route flags and the visibility of the
		// refresh button, search box and suggestions.
		container.removeAllViews();
		Intent intent = null;
		// Ids passed to LocalActivityManager.startActivity, indexed by the id argument except for
		// BellList, whose label is chosen by hasStart.
		String[] subActivityLabel = new String[] { "CollectionBell",  //主页面
		"DownloadManager", 
		"BellClasses", 
		"SettingHistory",
		"BellList0",
		"BellList1",
		"Top",
		"Search",
		"LatelyList",
		"EverydayBell",
		}; // 当前classname
		switch (id)
		{
		case 0: // 主页
			intent = new Intent(this, CollectionBell.class);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			isDownloadManagerShow = false;
			isShowSearch = false;
			// Clearing params[0] makes the back key show the exit dialog from this page.
			Config.params[0] = null;
			isBellList2 = false;
			isBellList = false;
			findViewById(R.id.main_refresh).setVisibility(View.VISIBLE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			break;
		case 1: // 下载管理
			intent = new Intent(this, DownloadManager.class);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			isDownloadManagerShow = true;
			isShowSearch = false;
			Config.params[0] = null;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			break;
		case 2: // 分类
			intent = new Intent(this, BellClasses.class);
			Config.params[0] = null;
			isDownloadManagerShow = false;
			isShowSearch = false;
			isBellList2 = true;
			isBellList = false;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			break;
		case 3: // 设置
			intent = new Intent(this, SettingHistory.class);
			isDownloadManagerShow = false;
			isShowSearch = false;
			Config.params[0] = null;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			
			break;
		case 4: // BellList0
			intent = new Intent(this, BellList.class);
			// hasStart flips on every BellList open, so opens alternate between the labels
			// BellList1 and BellList0. The first open sets it true and uses BellList1; the next
			// uses BellList0.
			hasStart = !hasStart;
			isDownloadManagerShow = false;
			textpopu();
			
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			break;
		case 5: // BellList1
			intent = new Intent(this, BellList.class);
			// The BellList1 case differs from case 4 only by the extra isisBellClassesNum=1.
			intent.putExtra("isisBellClassesNum", 1);
			hasStart = !hasStart;
			isDownloadManagerShow = false;
			textpopu();
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			break;
		case 6:
			intent = new Intent(this, Top.class);		
			isDownloadManagerShow = false;
			isShowSearch = false;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			break;
		case 7:
			intent = new Intent(this, Search.class);
			isDownloadManagerShow = false;
			isShowSearch = true;
			isBellList2 = true;
			isBellList = true;
			textpopu();
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
			popupedLayout.setVisibility(View.GONE);
			// The box may keep text from an earlier search; if so, its clear button is shown
			// again.
			searchtext = ((EditText)findViewById(R.id.searchtext)).getText().toString();
			if(searchtext != null && !searchtext.equals("")){
				findViewById(R.id.searchdel).setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			intent = new Intent(this, LatelyList.class);
			isDownloadManagerShow = false;
			isShowSearch = false;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			break;
		case 9:
			intent = new Intent(this, EverydayBell.class);
			isDownloadManagerShow = false;
			isShowSearch = false;
			findViewById(R.id.main_refresh).setVisibility(View.GONE);
			findViewById(R.id.searchtext).setVisibility(View.GONE);
			popupedLayout.setVisibility(View.GONE);
			findViewById(R.id.searchdel).setVisibility(View.GONE);
			break;
		}
		// Any page switch closes the more panel.
		if(findViewById(R.id.ll_main_more).getVisibility() ==  View.VISIBLE){
			findViewById(R.id.ll_main_more).setVisibility(View.GONE);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String subString;
		if (id == 4 || id == 5)
		{
			subString = (hasStart ? subActivityLabel[5] : subActivityLabel[4]);
		} else
		{
			subString = subActivityLabel[id];
		}

		// startActivity returns the sub-activity's window; its decor view fills the container.
		Window subActivity = getLocalActivityManager().startActivity(subString, intent);
		View enterView = subActivity.getDecorView();
		container.addView(enterView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	// 主界面Logo移动的动画
	public void setAnim(View view)
	{
		// Drops the view from twice its height above its place to rest over 1000 ms with a bounce.
		// A 50-pixel view starts at y=-100. fillAfter holds the end state until the listener
		// clears the animation.
		Animation animation = new TranslateAnimation(0, 0, view.getHeight() * (-2), 0);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setInterpolator(AnimationUtils.loadInterpolator(Main.this, android.R.anim.bounce_interpolator));
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				view.clearAnimation();
			}
		});
	}

	// 对话框
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Id 0 is the loading dialog that InfoThread dismisses; id 1 is the exit confirmation
		// shown by the back key, whose positive button finishes the activity.
		switch (id)
		{
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中，请稍候......");
			dialog = progressDialog;
			break;
		case 1: // 前提是按下“返回键”
			dialog = new AlertDialog.Builder(Main.this).setMessage("想要退出吗?").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					return;
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// 顶部标签滑块的移动动画
	public void setBtnSelectAnim(int btnindex)
	{
		// Slides from left to idx*width; btnindex only chooses the label styling. With width 144,
		// left 0 and idx 3, the slider moves from 0 to 432.
		TranslateAnimation animation = new TranslateAnimation(left, idx * width, 0, 0);// 从上一个位置移动到当前标签位置
		animation.setDuration(300);// 设置每个动画的持续时间
		animation.setFillAfter(true);// 动画播放完毕保留在当前位置
		animation.setFillBefore(true);
		iv.startAnimation(animation);
		// The target is captured now, because idx may change before the listener runs.
		final int startIdx = idx;
		// 动画监听
		animation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				System.out.println("ainm    is   start");
				RelativeLayout.LayoutParams lp = (LayoutParams) iv
						.getLayoutParams();
				// The left margin is reset to 0 so that the translation offsets are measured from
				// the bar's origin. left then records the new start for the next slide.
				lp.leftMargin = 0;
				iv.setLayoutParams(lp);
				left = startIdx * width;
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{

			}
		});
		// Each case bolds only the chosen tab's label. maintv is set to white in every case, and
		// the other four labels get the shared 0xffe4e4e5 color.
		switch (btnindex)
		{
		case 0:
			maintv.getPaint().setFakeBoldText(true);
			classestv.getPaint().setFakeBoldText(false);
			searchtv.getPaint().setFakeBoldText(false);
			top20tv.getPaint().setFakeBoldText(false);
			moretv.getPaint().setFakeBoldText(false);
			
			maintv.setTextColor(Color.WHITE);
			classestv.setTextColor(0xffe4e4e5);
			searchtv.setTextColor(0xffe4e4e5);
			top20tv.setTextColor(0xffe4e4e5);
			moretv.setTextColor(0xffe4e4e5);
			break;
		case 1:
			maintv.getPaint().setFakeBoldText(false);
			classestv.getPaint().setFakeBoldText(true);
			searchtv.getPaint().setFakeBoldText(false);
			top20tv.getPaint().setFakeBoldText(false);
			moretv.getPaint().setFakeBoldText(false);
			maintv.setTextColor(Color.WHITE);
			classestv.setTextColor(0xffe4e4e5);
			searchtv.setTextColor(0xffe4e4e5);
			top20tv.setTextColor(0xffe4e4e5);
			moretv.setTextColor(0xffe4e4e5);
			break;
		case 2:
			maintv.getPaint().setFakeBoldText(false);
			classestv.getPaint().setFakeBoldText(false);
			searchtv.getPaint().setFakeBoldText(true);
			top20tv.getPaint().setFakeBoldText(false);
			moretv.getPaint().setFakeBoldText(false);
			maintv.setTextColor(Color.WHITE);
			classestv.setTextColor(0xffe4e4e5);
			searchtv.setTextColor(0xffe4e4e5);
			top20tv.setTextColor(0xffe4e4e5);
			moretv.setTextColor(0xffe4e4e5);
			break;
		case 3:
			maintv.getPaint().setFakeBoldText(false);
			classestv.getPaint().setFakeBoldText(false);
			searchtv.getPaint().setFakeBoldText(false);
			top20tv.getPaint().setFakeBoldText(true);
			moretv.getPaint().setFakeBoldText(false);
			maintv.setTextColor(Color.WHITE);
			classestv.setTextColor(0xffe4e4e5);
			searchtv.setTextColor(0xffe4e4e5);
			top20tv.setTextColor(0xffe4e4e5);
			moretv.setTextColor(0xffe4e4e5);
			break;
		case 4:
			maintv.getPaint().setFakeBoldText(false);
			classestv.getPaint().setFakeBoldText(false);
			searchtv.getPaint().setFakeBoldText(false);
			top20tv.getPaint().setFakeBoldText(false);
			moretv.getPaint().setFakeBoldText(true);
			maintv.setTextColor(Color.WHITE);
			classestv.setTextColor(0xffe4e4e5);
			searchtv.setTextColor(0xffe4e4e5);
			top20tv.setTextColor(0xffe4e4e5);
			moretv.setTextColor(0xffe4e4e5);
			break;
		}
	}

	// 按下“返回键”时：下载管理回到设置界面，列表回到对应的上一级界面，否则弹出退出提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Returning true for the back and menu keys consumes them, so the default back action of
		// finishing the activity does not run.
		boolean hand = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			if (isDownloadManagerShow)
			{
				switchActivity(3);
			} else
			{
				// params[0] records the route into the current list: "tagvalue" returns to classes
				// (2), "albumid" to home (0), and "search" to the Search page (7) and clears the
				// route. Any other value, or null, asks to exit.
				if (Config.params[0] != null)
				{
					if (Config.params[0].equals("tagvalue"))
					{
						switchActivity(2);
					} else if (Config.params[0].equals("albumid"))
					{
						switchActivity(0);
					} else if( Config.params[0].equals("search")){
						switchActivity(7);
						Config.params[0] = null;
					}else
					{
						showDialog(1);
					}
				} else
				{
					showDialog(1);
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU: // 按下menu键弹出popMenu
			// The menu key toggles the popup menu.
			initPopMenu();
			break;
			default:
				hand = super.onKeyDown(keyCode, event);
		}
		return hand;
	}

	// 解除绑定 && 退出程序
	@Override
	protected void onDestroy()
	{
		try
		{
			// Playback is stopped through stop(true) before unbinding, and each service is unbound
			// only while its connection is live.
			if (mediaPlayService != null)
			{
				mediaPlayService.stop(true);
				unbindService(mediaPlayerServiceConnection);
			}
			if (downloadService != null)
			{
				unbindService(downloadServiceConnection);
			}
			super.onDestroy();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 连接MusicPlayerService
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service)
		{
			// The binder is cast to the service's LocalBinder, which requires the service to run
			// in this process.
			mediaPlayService = ((MusicPlayerService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			mediaPlayService = null;
		}
	};
	/**
	 * Alternates between the two BellList labels in switchActivity.
	 */
	private boolean hasStart = false;
	// 连接DownloadService
	private ServiceConnection downloadServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service)
		{
			downloadService = ((DownloadService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			downloadService = null;
		}
	};
	
	// 控制主界面的背景和Logo
	public void setMainBgAndlogo(int param)
	{
		// Sets the window background and logo for the page code passed, 0 to 5.
		switch (param)
		{
		case 0: // 背景：显示主界面的背景和Logo
				findViewById(R.id.searchtext).setVisibility(View.GONE);
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
				findViewById(R.id.other_logo).setVisibility(View.GONE);
				setAnim(findViewById(R.id.main_logo));
			break;
		case 1: // 背景：显示分类的背景和Logo
				findViewById(R.id.searchtext).setVisibility(View.GONE);
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
				findViewById(R.id.main_logo).setVisibility(View.GONE);
				if(!findViewById(R.id.other_logo).isShown()){
					findViewById(R.id.other_logo).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.other_logo).setBackgroundResource(R.drawable.classes_logo);
				break;
		case 2: // 背景：显示top20的背景和Logo
				findViewById(R.id.searchtext).setVisibility(View.GONE);
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
				findViewById(R.id.main_logo).setVisibility(View.GONE);
				if(!findViewById(R.id.other_logo).isShown()){
					findViewById(R.id.other_logo).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.other_logo).setBackgroundResource(R.drawable.top_logo);
				break;
		case 3: // 背景：显示设置和下载管理的背景和Logo
				findViewById(R.id.searchtext).setVisibility(View.GONE);
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
				findViewById(R.id.main_logo).setVisibility(View.GONE);
				if(!findViewById(R.id.other_logo).isShown()){
					findViewById(R.id.other_logo).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.other_logo).setBackgroundResource(R.drawable.menu_logo);
				break;
		case 4: // 背景：显示bell列表的背景
			// The first branch sets isBellList2 true, so a later call without a new route takes
			// one of the other branches.
			if(!isBellList2){						//从主界面进入的bell列表，使用主界面背景
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
				findViewById(R.id.other_logo).setVisibility(View.GONE);
				findViewById(R.id.searchtext).setVisibility(View.GONE);
				setAnim(findViewById(R.id.main_logo));
				isBellList2 = true;
			}else if(!isBellList){				//从分类进入的bell列表，使用分类背景和Logo
					findViewById(R.id.searchtext).setVisibility(View.GONE);
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
					findViewById(R.id.main_logo).setVisibility(View.GONE);
				findViewById(R.id.other_logo).setVisibility(View.VISIBLE);
				findViewById(R.id.other_logo).setBackgroundResource(R.drawable.classes_logo);
					
			}else{								//搜索结果列表，显示搜索框
				findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
				getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
				findViewById(R.id.main_logo).setVisibility(View.GONE);
			}
			break;
			
		case 5: // 搜索界面
			findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
			getWindow().setBackgroundDrawableResource(R.drawable.main_bg1);
			findViewById(R.id.main_logo).setVisibility(View.GONE);
		
			break;
		}
	}

	/**
	 * Menu layout, inflated once together with mPop.
	 */
	private View view = null;
	// 初始化弹出菜单
	public void initPopMenu()
	{
		// The first call inflates the menu and creates the popup. Each later call dismisses it if
		// showing and otherwise shows it at the bottom of rlRoot. Menu actions call this first so
		// the popup closes before their dialog opens.
		if (mPop == null)
		{
			view = getLayoutInflater().inflate(R.layout.menu, null); // 获取菜单Layout文件
			mPop = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);// 设置popMenu弹出框的宽与高
		}
		if (mPop.isShowing())
		{
			// 隐藏菜单
			if (mPop != null)
			{
				mPop.dismiss();
			}

		} else
		{
			if (mPop.isShowing())
			{
				mPop.dismiss();
			}
			mPop.showAtLocation(rlRoot, Gravity.BOTTOM, 0, 0);
		}
		// 意见反馈
		if (view.findViewById(R.id.feedback) != null
				|| view.findViewById(R.id.myfeedback) != null
				|| view.findViewById(R.id.downloadhelp) != null)
		{
			// Listeners are attached again on every call. The block also uses the about and
			// rl_break ids, so the menu layout must contain all five views.
			view.findViewById(R.id.feedback).setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							initPopMenu();
							showFeedbackDialog();
						}
					});
			//分享
			view.findViewById(R.id.myfeedback).setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Shares the share_hint text as text/plain through the system chooser.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT,
									getResources().getString(
											R.string.share_hint));
							intent.setType("text/plain");
							startActivity(Intent.createChooser(intent,
									getResources().getString(
											R.string.share_title)));
							
						}
					});
			//下载帮助（下载管理器 FAQ）
			view.findViewById(R.id.downloadhelp).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							initPopMenu();
							LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
									R.layout.download_help, null); 
							// Shows the download_help layout in a plain dialog whose "返回" button
							// only closes it.
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									Main.this);
							dialog.setTitle("下载帮助");
							dialog.setView(layout);
							dialog.setNegativeButton("返回",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							dialog.show();
						}
					});

			//更多界面关于
			view.findViewById(R.id.about).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					initPopMenu();
					aboutDialog();
				}
			});
			//退出
			view.findViewById(R.id.rl_break).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}

	}

	// 关于dialog
	public void aboutDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.about, null);
		// A new dialog is built on each call, and aboutDialog points at the latest one.
		aboutDialog = new Dialog(Main.this, R.style.dialog);
		aboutDialog.setContentView(layout);
		layout.findViewById(R.id.tv_about_update).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						UpdateUtil updateUtil=new UpdateUtil(Main.this,
								Urls.getAppUpdateUrl(), Config.VERSION_INFO);
						// This update check uses the no-argument checkUpdate, while onCreate
						// passes false.
						updateUtil.checkUpdate();
						aboutDialog.dismiss();
					}
				});
		layout.findViewById(R.id.tv_about_confirm).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						aboutDialog.dismiss();
					}
				});
		//显示版本号
		String placeid = getResources().getString(R.string.placeid);
		((TextView) layout.findViewById(R.id.tv_about_version)).setText(Config.VERSION_INFO+" " + placeid);
		aboutDialog.show();
	}

   //意见反馈中“我的反馈“Dialog
	public void myFeedbackDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_feel_back, null);
		feedback_listView = (ListView) layout
				.findViewById(R.id.feedback_listView);
		list = new ArrayList<MyFbListInfo>();
		// list and adapter must be assigned before the InfoThread below is constructed, because
		// its field initializers copy these fields at that moment.
		adapter = new MyFbListAdapter(Main.this,list );
		feedback_listView.setAdapter(adapter);		
		// 在子线程中加载反馈内容，加载完成后添加到适配器并刷新显示
		new InfoThread(Urls.getFbContent()).start();
		myFeelBackDialog = new Dialog(Main.this, R.style.dialog);
		myFeelBackDialog.setContentView(layout);
		// This link closes this dialog and reopens the feedback form.
		layout.findViewById(R.id.yjfeedback_tv2).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						myFeelBackDialog.dismiss();
						showFeedbackDialog();
					}
				});
		myFeelBackDialog.show();
	}

	// 意见反馈
	public void showFeedbackDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.feel_back, null);
		final EditText et1 = (EditText) layout.findViewById(R.id.feedback_et1);
		final EditText et2 = (EditText) layout.findViewById(R.id.feedback_et2);
		feelBackdialog = new Dialog(Main.this, R.style.dialog);
		feelBackdialog.setContentView(layout);
		layout.findViewById(R.id.myfeedback_tv).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						feelBackdialog.dismiss();
						myFeedbackDialog();
					}
				});
		layout.findViewById(R.id.positive).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Both fields are passed to Urls.getFeedbackUrl, but only the first is
						// required. Input of "   " trims to empty and gets the prompt instead.
						final String params[] = { et1.getText().toString(),
								et2.getText().toString() };
						if (params[0].trim().equals(""))
						{
							showMsg("请输入反馈内容");
						} else
						{
							new Thread()
							{
								public void run()
								{
									final Runnable r0 = new Runnable()
									{
										
										@Override
										public void run()
										{
											showMsg("提交失败");
										}
									};
									final Runnable r1 = new Runnable()
									{

										@Override
										public void run()
										{
											showMsg("提交成功");
											feelBackdialog.dismiss();
										}
									};
									try
									{
										URL url = new URL(Urls
												.getFeedbackUrl(params));
										System.out.println("url --------------"
												+ url);
										// The send counts as successful once the connection's
										// input stream opens; the response body is not read.
										Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
										runOnUiThread(r1);
									} catch (MalformedURLException e)
									{
										e.printStackTrace();
									} catch (Exception e)
									{
										runOnUiThread(r0);
									}
								};
							}.start();
						}
					}
				});
		layout.findViewById(R.id.negative).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						feelBackdialog.dismiss();
					}
				});
		feelBackdialog.show();
	}
	
	// 显示需要提示的内容
	public void showMsg(String msg)
	{
		// A new Toast is built around the toastlayout view on each call and shown centered for the
		// short duration.
		Toast toast = null;
		if (toast == null)
		{
			toast = new Toast(this);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.toastlayout,
				null);
		TextView tv = (TextView) view.findViewById(R.id.toasttext);
		tv.setText(msg);
		if (toast != null)
		{
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.cancel();
				toast.show();
			}
		}
	}
	
	//子线程来接在文本，解决主线程停顿的现象也为了以后的扩展做接口
	public class InfoThread extends Thread
	{
		/**
		 * Address given to MyFbListApp.getInfos.
		 */
		String url;
		// The list and adapter of the dialog that started this load; a later dialog has its own.
		List<MyFbListInfo> list = Main.this.list;
		MyFbListAdapter adapter = Main.this.adapter;

		public InfoThread(String url)
		{
			this.url = url;
		}

		@Override
		public void run()
		{
			MyFbListApp myFeedbackApp = new MyFbListApp();
			// The fetch runs on this worker thread; if it returns null, nothing is posted and the
			// list stays empty.
			final MyFbListInfo[] infos = (MyFbListInfo[]) myFeedbackApp.getInfos(url);
			if (infos != null)
			{
				// handler belongs to the main thread, so the list is filled and the adapter
				// notified on the UI thread that owns the ListView.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						for (MyFbListInfo info : infos)
						{
							list.add(info);
						}
						adapter.notifyDataSetChanged();
						Log.i("cc", infos.length + "");
						try
						{
							// dismissDialog throws if dialog 0 was never shown; that exception is
							// swallowed here.
							dismissDialog(0);
						} catch (Exception e)
						{

						}
					};
				});
			}
		}
	}
}
