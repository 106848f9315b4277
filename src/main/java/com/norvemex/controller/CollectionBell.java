/*
 * Shows a paged grid of collections above a list of hot or random tones, and the tabs switch
 * between them on a click or a sideways swipe. onCreate starts and binds the player and download
 * services, using the parent activity's instances until binding completes. initPage then sets up
 * both views and starts an InfoThread for grid page 1 and a ListInfoThread for the hot list. Each
 * thread fetches off the UI thread and posts its results to handler, where latestLoad and
 * latestListLoad drop results from loads that were replaced. isLoading, index and maxPage gate
 * grid paging, and isUnfold records which of three heights the top area has.
 */
package com.norvemex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.adapter.BellListAdapter;
import com.norvemex.adapter.ListGridAdapter;
import com.norvemex.app.BellListApp;
import com.norvemex.app.RandomListApp;
import com.norvemex.base.ActivityBase;
import com.norvemex.beans.BellListInfo;
import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.common.Urls;
import com.norvemex.common.Utils;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐 集团曲
 */
public class CollectionBell extends ActivityBase implements OnClickListener, OnTouchListener {
    private GridView gridView;
    private ListView listView;
    private Handler handler;
    private MusicInfo[] listInfos;
    /**
     * Only onClick and the list's scroll listener change it. State 3 is reached only from state 1
     * by bottommore_bt.
     */
    private int isUnfold = 1;  // 1-上方区域展开 2-上方区域收起 3-上方区域完全拉开
    private TextView hotBellsTV, randomBellsTV;
    /**
     * These are the hot or random rows shown in listView, refilled by ListInfoThread.
     */
    private List<MusicInfo> listData = new ArrayList<MusicInfo>();
    /**
     * Decides which tab a click or swipe may switch to, so selecting the current tab again starts
     * no load.
     */
    private int isHotAndRandom = 1; // 1、2分别表示 热门和随机
    private BellListInfo[] infos;
    /**
     * Rows of the grid. Each ListGridAdapter created in onClick is given this same list, so loaded
     * pages survive a mode switch.
     */
    private List<BellListInfo> list;
    /**
     * Passed to every new ListGridAdapter; it is true only while the top area is fully open (state
     * 3).
     */
    private Boolean isModel = false;
    private LinearLayout footer;
    private ListGridAdapter adapter;
    /**
     * 1-based number of the last requested grid page. onScroll raises it before a request, and a
     * failed load lowers it again.
     */
    private int index = 1;
    /**
     * Taken from the first element of each successful page. It starts at 1, so no second page is
     * asked for until page 1 reports more.
     */
    private int maxPage = 1;
    /**
     * True from an InfoThread's construction until its posted result runs; onScroll requests no
     * page while it is true.
     */
    private boolean isLoading = false;
    /**
     * The newest grid page load and hot or random list load; what an older one loaded belongs to
     * a list since replaced.
     */
    private InfoThread latestLoad;
    private ListInfoThread latestListLoad;
    private BellListAdapter listAdapter;
    /**
     * Filled by the connection callback or taken from the parent; it may be null, so every stop
     * call checks it first.
     */
    public MusicPlayerService mediaPlayService;
    public DownloadService downloadService;
    public AlphaAnimation animation;
    /**
     * Word that onPrepareDialog puts into dialog 1's text; setInfoToRing sets it.
     */
    private String message;
    /**
     * Tone that dialog 1's confirm button hands to addNewDownloadTask.
     */
    private MusicInfo musicInfo;
    /**
     * 点下时的 X, Y坐标值
     */
    public float dx, dy;
    /**
     * 抬起时的X, Y坐标值
     */
    public float ux, uy;

    /**
     * bindService only completes later through this callback, so mediaPlayService is still null
     * while onCreate and initPage run.
     */
    private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
        /**
         * 拿到服务实例。
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlayService = ((MusicPlayerService.LocalBinder) service).getService();
        }

        /**
         * 释放服务实例。
         */
        public void onServiceDisconnected(ComponentName name) {
            mediaPlayService = null;
        }
    };

    /**
     * Like the player connection, this fills downloadService only after onCreate has returned.
     */
    private ServiceConnection downloadServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownloadService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview);
        //使用一个 Intent，开启服务（音乐播放服务）
        Intent mediaPlayServiceIntent = new Intent(this, MusicPlayerService.class);
        startService(mediaPlayServiceIntent);
        //绑定服务
        bindService(mediaPlayServiceIntent, mediaPlayerServiceConnection, BIND_AUTO_CREATE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //开启服务（下载服务DownloadService）
        Intent downloadServiceIntent = new Intent(this, DownloadService.class);
        startService(downloadServiceIntent);
        bindService(downloadServiceIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
        handler = new Handler();
        // The binding cannot have delivered yet at this point, so the parent Main's instance is
        // used, which keeps the setActivity call below from running on null.
        if (downloadService == null) {
            downloadService = (((Main) getParent()).downloadService);
        }
        downloadService.setActivity(this);
        initPage();
        setListener();
        setAlpha1();
    }

    /**
     * Fades topmore_bt between 0.2 and 0.9 alpha over 3000 ms and back, endlessly, because REVERSE
     * is combined with INFINITE. It is called again whenever the top area returns to state 1, and
     * clearAnimation stops it when the area folds.
     */
    private void setAlpha1() {
        // 创建一个AlphaAnimation对象，透明度在0.2到0.9之间变化
        animation = new AlphaAnimation(0.2f, 0.9f);
        // 设置动画执行的时间
        animation.setDuration(3000);
        // 设置动画重复模式
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // 让VIEW启动Alpha动画
        findViewById(R.id.topmore_bt).setAnimation(animation);
        animation.startNow();
    }

    protected void onResume() {
        super.onResume();
        ((Main) getParent()).setMainBgAndlogo(0);
        // Cleared on every resume, so a flag left true by a load that never posted back no longer
        // blocks paging.
        isLoading = false;
    }

    // 对 Actvity界面显示后要进行的动作
    public void initPage() {
        // Dialog 0 stays up until a thread's posted result dismisses it. dismissDialog throws when
        // the dialog is not showing, which is why each call is wrapped in try.
        showDialog(0);  // 显示进度对话框
        gridView = (GridView) findViewById(R.id.gridview);
        hotBellsTV = (TextView) findViewById(R.id.hotbells_tv);
        randomBellsTV = (TextView) findViewById(R.id.randombells_tv);
        // A fresh list and page 1 on every call, with the adapter rebuilt around it.
        list = new ArrayList<BellListInfo>();   // 这个是“集团曲”显示的列表
        listData.clear();
        index = 1;
        adapter = new ListGridAdapter(CollectionBell.this, list, gridView, isModel);
        gridView.setAdapter(adapter);
        // The constructor sets isLoading and latestLoad on this thread before start, so any result
        // from an earlier load is ignored.
        new InfoThread(Urls.getListUrl(index)).start(); // 开启了一个线程，去请求并解析网络数据
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is empty until page 1 arrives, so a tap before that only shows the
                // slow-network message.
                if (list.size() != 0) {
                    // The album id travels to the activity selected by switchActivity(4) through
                    // the shared Config.params slots, which are filled before the switch.
                    Config.params[0] = "albumid";
                    Config.params[1] = list.get(position).getAlbumid();
                    Main.isBellList2 = false;
                    ((Main) getParent()).switchActivity(4);
                    Utils.setPV(CollectionBell.this, "sum");
                } else {
                    showMsg("网速过慢，请刷新");
                }
            }

        });
        gridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到底部时加载下一页
                if (totalItemCount > 3
                        && ((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && totalItemCount != 0) {
                    if (!isLoading) {
                        // The page number is raised first and then checked. With maxPage 3, index
                        // goes from 2 to 3 and page 3 loads; from 3 it goes to 4 and only the
                        // footer is hidden.
                        index = index + 1;
                        if (index <= maxPage) {
                            // The footer shows before the thread starts, which hides it when done.
                            findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
                            // 开启了一个线程，去请求并解析网络数据
                            new InfoThread(Urls.getListUrl(index)).start();
                        } else {
                            findViewById(R.id.ll_footer).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // The connections may not have delivered yet, so the parent's services are used.
        // listAdapter receives whatever these fields hold at this moment.
        if (mediaPlayService == null) {
            mediaPlayService = (((Main) getParent()).mediaPlayService);
        }
        if (downloadService == null) {
            downloadService = (((Main) getParent()).downloadService);
        }
        if (footer == null) {
            footer = (LinearLayout) LayoutInflater.from(CollectionBell.this).inflate(R.layout.footer, null);
        }

        listView = (ListView) findViewById(R.id.listview);
        // listData is passed by reference, so rows that ListInfoThread adds appear after
        // notifyDataSetChanged.
        listAdapter = new BellListAdapter(CollectionBell.this, listData, listView, mediaPlayService, downloadService,
                false, 4, false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                listAdapter.setSelectPosition(position);
                Utils.setPV(CollectionBell.this, "sum");
            }
        });
        // setOnTouchListener
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling the list drives the top area: going idle at the top expands it again,
                // and a fling folds it.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // 停止滚动且回到顶部时展开上方区域
                        if (view.getFirstVisiblePosition() == 0) {
                            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) findViewById(R.id.relativeLayout1)
                                    .getLayoutParams();
                            final float scale = getResources().getDisplayMetrics().density;
                            // Converts 160 dp to pixels, rounding to nearest. At density 1.5 this
                            // is 240 + 0.5 = 240.5, which becomes 240.
                            params.height = (int) (160 * scale + 0.5f);
                            findViewById(R.id.relativeLayout1).setLayoutParams(params);
                            setAlpha1();
                            isUnfold = 1;
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // A fling folds the area only from state 1, so a fling in state 3 leaves
                        // the fully open area as it is.
                        if (isUnfold == 1) {
                            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) findViewById(R.id.relativeLayout1)
                                    .getLayoutParams();
                            params.height = 0;
                            findViewById(R.id.relativeLayout1).setLayoutParams(params);
                            gridView.setPadding(0, 0, 0, 0);
                            findViewById(R.id.topmore_bt).clearAnimation();// 停止闪烁动画
                            isUnfold = 2;
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // 开启InfoThread2线程去请求并解析网络数据
        new ListInfoThread(Urls.getCallsRandom()).start();
    }

    /**
     * Fetches one grid page in the background and appends it on the UI thread. It must be
     * constructed on the UI thread, because the constructor writes isLoading and latestLoad, which
     * the posted code compares against.
     */
    public class InfoThread extends Thread {
        String url = "";

        public InfoThread(String url) {
            super();
            this.url = url;
            // This is set on the creating thread, so the flag is already true when onScroll runs
            // next.
            isLoading = true;
            latestLoad = this;
        }

        public void run() {
            // The network request and parsing run on this thread; a null result counts as failure.
            final BellListInfo[] infos = (BellListInfo[]) new BellListApp().getInfos(url);
            if (infos != null) {
                // maxPage is read from the first element only, and only when that element exists
                // and carries a value.
                if (infos.length > 0 && infos[0] != null && infos[0].getMaxpage() != null) {
                    maxPage = Integer.valueOf(infos[0].getMaxpage());
                }
                // list and the adapter are changed only inside this post to the handler created on
                // the UI thread in onCreate.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A page of a grid that was refreshed while it loaded is dropped.
                        if (latestLoad != InfoThread.this) {
                            return;
                        }
                        isLoading = false;
                        // 第一条数据不加入列表
                        int index = 0;
                        for (BellListInfo info : infos) {
                            index++;
                            if (index != 1) {
                                list.add(info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        try {
                            dismissDialog(0);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed page is asked for again at the next scroll.
                        if (latestLoad == InfoThread.this) {
                            isLoading = false;
                            // Example: page 3 fails, so index goes from 3 back to 2 and the next
                            // bottom scroll raises it to 3 again.
                            index--;
                            try {
                                dismissDialog(0);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
            // The footer is hidden after either outcome. The hiding itself is posted to the UI
            // thread.
            if (findViewById(R.id.ll_footer).getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.ll_footer).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * This loads the hot or random list into listData. It never touches isLoading, so it does not
     * block grid paging.
     */
    public class ListInfoThread extends Thread {
        String url = "";

        /**
         * Marking itself latest here causes results of any earlier list load to be dropped.
         */
        public ListInfoThread(String url) {
            super();
            this.url = url;
            latestListLoad = this;
        }

        public void run() {
            // Parsed by RandomListApp for both the hot and the random URLs; null means the fetch
            // failed.
            final MusicInfo[] listInfos = (MusicInfo[]) new RandomListApp().getInfos(url);
            Log.e("----", "infos----------" + infos);

            if (listInfos != null) {

                handler.post(new Runnable() {
                    public void run() {
                        // Rows loaded for a tab that was left while they loaded are dropped.
                        if (latestListLoad != ListInfoThread.this) {
                            return;
                        }
                        // 第一条数据不加入列表
                        int index = 0;
                        // The first item is skipped, as in InfoThread. notifyDataSetChanged runs
                        // once for each added row.
                        for (MusicInfo info : listInfos) {
                            index++;
                            if (index != 1) {
                                listData.add(info);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        System.out.println("listData-------------" + listData.size());
                        try {
                            dismissDialog(0);
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        // Only the latest load closes the dialog, so a replaced load that failed
                        // does not close the dialog shown for the newer one.
                        if (latestListLoad == ListInfoThread.this) {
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(CollectionBell.this)
                        .setMessage("若设为来电需下载")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Reads musicInfo at click time, so it is the tone from the latest
                                // setInfoToRing call.
                                downloadService.addNewDownloadTask(musicInfo, null);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage("若设为" + message + "需下载");
                break;

            default:
                break;
        }
    }

    /**
     * Maps the type to a word and shows dialog 1. Example: ALARM_TYPE gives "若设为闹钟需下载". The
     * literal 3 stands for all types, and an unmatched type keeps the previous message.
     */
    public void setInfoToRing(MusicInfo info, int type) {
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
            case 3:
                message = "全部";
                break;

            default:
                break;
        }
        musicInfo = info;
        showDialog(1);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch; it is used only when bottommore_bt opens the area fully, where
        // it sets that full height.
        int height = findViewById(R.id.collection_layout).getHeight();
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) findViewById(R.id.relativeLayout1)
                .getLayoutParams();
        switch (v.getId()) {
            case R.id.topmore_bt:
                if (isUnfold == 1) {
                    params.height = 0;
                    findViewById(R.id.relativeLayout1).setLayoutParams(params);

                    findViewById(R.id.topmore_bt).clearAnimation();
                    isUnfold = 2;
                } else if (isUnfold == 3) {
                    params.height = dip2px(CollectionBell.this, 160);
                    findViewById(R.id.relativeLayout1).setLayoutParams(params);
                    isModel = false;
                    gridView.setPadding(0, 0, 0, 0);
                    // The adapter is rebuilt because isModel is fixed at construction. It reuses
                    // list, so the rows stay.
                    adapter = new ListGridAdapter(CollectionBell.this, list, gridView, isModel);
                    gridView.setAdapter(adapter);
                    setAlpha1();
                    isUnfold = 1;
                }
                break;
            case R.id.bottommore_bt:
                if (isUnfold == 1) {
                    params.height = height;
                    findViewById(R.id.relativeLayout1).setLayoutParams(params);
                    isModel = true;
                    adapter = new ListGridAdapter(CollectionBell.this, list, gridView, isModel);
                    gridView.setPadding(0, 0, 0, 25);
                    gridView.setAdapter(adapter);
                    findViewById(R.id.topmore_bt).clearAnimation();// 停止闪烁动画
                    // Sets the background alpha to 200 out of 255, so the button stays partly
                    // transparent once blinking stops.
                    findViewById(R.id.topmore_bt).getBackground().setAlpha(200);
                    isUnfold = 3;
                } else if (isUnfold == 2) {
                    params.height = dip2px(CollectionBell.this, 160);
                    setAlpha1();
                    findViewById(R.id.relativeLayout1).setLayoutParams(params);
                    isUnfold = 1;
                }
                break;
            case R.id.hotbells_tv:
                // Clicking the tab that is already selected does nothing. listData is cleared
                // before the new load so results are not appended to the other tab's rows, and
                // playback is stopped on every switch.
                if (isHotAndRandom == 2) {
                    showDialog(0);
                    listData.clear();
                    listAdapter.notifyDataSetChanged();
                    hotBellsTV.setTextColor(Color.WHITE);
                    hotBellsTV.setBackgroundResource(R.drawable.downloaded_f);
                    randomBellsTV.setBackgroundResource(R.drawable.downloading_n);
                    randomBellsTV.setTextColor(Color.BLACK);
                    new ListInfoThread(Urls.getCallsRandom()).start();
                    isHotAndRandom = 1;
                    if (mediaPlayService != null) {
                        mediaPlayService.stop(true);
                    }
                }
                break;
            case R.id.randombells_tv:
                if (isHotAndRandom == 1) {
                    showDialog(0);
                    listData.clear();
                    listAdapter.notifyDataSetChanged();
                    hotBellsTV.setTextColor(Color.BLACK);
                    randomBellsTV.setTextColor(Color.WHITE);
                    hotBellsTV.setBackgroundResource(R.drawable.downloaded_n);
                    randomBellsTV.setBackgroundResource(R.drawable.downloading_f);
                    // The random tab loads getRandom, while the hot tab loads getCallsRandom.
                    new ListInfoThread(Urls.getRandom()).start();
                    isHotAndRandom = 2;
                    if (mediaPlayService != null) {
                        mediaPlayService.stop(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Back returns false without calling super, so this activity does not handle it. Menu calls
     * the parent's initPopMenu and is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            case KeyEvent.KEYCODE_MENU:
                ((Main) getParent()).initPopMenu();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after initPage, which assigns hotBellsTV and randomBellsTV.
     */
    private void setListener() {
        findViewById(R.id.bottommore_bt).setOnClickListener(this);
        findViewById(R.id.topmore_bt).setOnClickListener(this);
        hotBellsTV.setOnClickListener(this);
        randomBellsTV.setOnClickListener(this);
    }

    /**
     * Rounds dp to the nearest pixel. Example: 160 dp at density 2.0 gives 320.5, which becomes
     * 320.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever this screen pauses, not only when it is destroyed.
        if (mediaPlayService != null) {
            mediaPlayService.stop(true);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Both connections were bound in onCreate, so both are unbound whatever the fields
            // hold now. Exceptions are printed, not rethrown.
            unbindService(mediaPlayerServiceConnection);
            unbindService(downloadServiceConnection);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = evt.getX();
                dy = evt.getY();
                break;
            case MotionEvent.ACTION_UP:
                ux = evt.getX();
                uy = evt.getY();
                // A vertical move over 60 px either way cancels the swipe. Example: down at
                // (100,200) and up at (180,230) moves 30 px vertically and 80 px right, which
                // switches to random.
                if ((uy - dy > 60) || (dy - uy > 60)) {
                    break;
                } else if (ux - dx > 60) {
                    Log.i("aa", "向右划" + isHotAndRandom);
                    if (isHotAndRandom == 1) {
                        showDialog(0);
                        listData.clear();
                        listAdapter.notifyDataSetChanged();
                        hotBellsTV.setTextColor(Color.BLACK);
                        randomBellsTV.setTextColor(Color.WHITE);
                        hotBellsTV.setBackgroundResource(R.drawable.downloaded_n);
                        randomBellsTV.setBackgroundResource(R.drawable.downloading_f);
                        new ListInfoThread(Urls.getRandom()).start();
                        isHotAndRandom = 2;
                        if (mediaPlayService != null) {
                            mediaPlayService.stop(true);
                        }
                    }
                    break;
                } else if (dx - ux > 60) {
                    Log.i("aa", "向左划" + isHotAndRandom);
                    if (isHotAndRandom == 2) {
                        showDialog(0);
                        listData.clear();
                        listAdapter.notifyDataSetChanged();
                        hotBellsTV.setTextColor(Color.WHITE);
                        hotBellsTV.setBackgroundResource(R.drawable.downloaded_f);
                        randomBellsTV.setBackgroundResource(R.drawable.downloading_n);
                        randomBellsTV.setTextColor(Color.BLACK);
                        new ListInfoThread(Urls.getCallsRandom()).start();
                        isHotAndRandom = 1;
                        if (mediaPlayService != null) {
                            mediaPlayService.stop(true);
                        }
                    }
                    break;
                }

                break;
        }
        return false;
    }
}
